/*
 * Message type with five fields (session id, name, mode, label and retry count), each set through
 * a static setter that also records a presence bit: 1 session id, 2 name, 4 mode, 8 label, 16
 * retry count. One default instance is created and registered when the class loads; builders and
 * the message info are built from it.
 */
package unnamed;

import java.util.Objects;

public final class ProtoSettings extends ProtoMessageBase {
    /**
     * Bits recording which fields have been set.
     */
    private int bitField;
    
    private int mode;
    
    private int retryCount;
    
    private int sessionId;
    
    private String label = "";
    
    private String name = "";
    
    private static final ProtoSettings DEFAULT_INSTANCE;
    
    public ProtoSettings() {
    }
    
    /**
     * Each builder starts from the shared default instance.
     */
    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }
    
    static {
        ProtoSettings defaultInstance = new ProtoSettings();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessageBase.registerDefaultInstance(ProtoSettings.class, defaultInstance);
    }
    
    public static void setLabel(final ProtoSettings settings, final String label) {
        settings.bitField |= 8;
        settings.label = label;
    }
    
    @Override
    public final Object dynamicMethod(final int methodToInvoke) {
        // Dispatch uses methodToInvoke minus one, e.g. 1 gives Byte 1, 3 the message info, 4 a new
        // empty message, 5 a builder and 6 the default instance; any other value throws
        // NullPointerException.
        switch (methodToInvoke - 1) {
            case 0:
                byte b = 1;
                return Byte.valueOf(b);
            case 2:
                Object[] objects = {"", "", "", "", ModeVerifier.INSTANCE, "", ""};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 4:
                ProtoBuilder protoBuilder = new ProtoBuilder(DEFAULT_INSTANCE);
                return protoBuilder;
            case 3:
                ProtoSettings protoSettings = new ProtoSettings();
                return protoSettings;
            case 5:
                ProtoSettings protoSettings2 = DEFAULT_INSTANCE;
                return protoSettings2;
            default:
                throw null;
        }
    }
    
    public static void setName(final ProtoSettings settings, final String name) {
        // A null name throws NullPointerException before its presence bit is set.
        Objects.requireNonNull(name);
        settings.bitField |= 2;
        settings.name = name;
    }
    
    public static void setRetryCount(final ProtoSettings settings, final int retryCount) {
        settings.bitField |= 16;
        settings.retryCount = retryCount;
    }
    
    public static void setMode(final ProtoSettings settings, final int mode_) {
        // The stored mode is the value returned by StringFormatter.toFieldValue, not the raw
        // argument, and bit 4 is set only after that call returns.
        settings.mode = StringFormatter.toFieldValue(mode_);
        settings.bitField |= 4;
    }
    
    public static void setSessionId(final ProtoSettings settings, final int sessionId) {
        settings.bitField |= 1;
        settings.sessionId = sessionId;
    }
}
