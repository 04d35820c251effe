/*
 * Writes a TimeRange as two fields, startMs then endMs, through an ObjectWriter. The field
 * descriptors are built once in the static block, each carrying a FieldTag property that holds an
 * IntTagger numbered 1 or 2.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

/** Encoder for {@link TimeRange}, serializing its startMs/endMs fields. */
public final class ObjectEncoderImpl implements ObjectEncoder {

    public static final ObjectEncoderImpl INSTANCE = new ObjectEncoderImpl();

    public static final FieldDescriptor START_MS_FIELD;
    public static final FieldDescriptor END_MS_FIELD;

    static {
        IntTagger startTag = new IntTagger(1);
        HashMap<Class<?>, Object> startProperties = new HashMap<>();
        startProperties.put(FieldTag.class, startTag);
        // The property map is copied and wrapped as unmodifiable, so later changes to the local
        // map cannot reach the descriptor.
        START_MS_FIELD = new FieldDescriptor("startMs",
                Collections.unmodifiableMap(new HashMap<>(startProperties)));
        IntTagger endTag = new IntTagger(2);
        HashMap<Class<?>, Object> endProperties = new HashMap<>();
        endProperties.put(FieldTag.class, endTag);
        END_MS_FIELD = new FieldDescriptor("endMs",
                Collections.unmodifiableMap(new HashMap<>(endProperties)));
    }

    @Override
    public final void encode(Object value, Object sink) throws IOException {
        // Throws ClassCastException if value is not a TimeRange or sink is not an ObjectWriter.
        TimeRange range = (TimeRange) value;
        ObjectWriter writer = (ObjectWriter) sink;
        writer.add(START_MS_FIELD, range.startMs);
        writer.add(END_MS_FIELD, range.endMs);
    }
}
