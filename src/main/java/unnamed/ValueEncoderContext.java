package unnamed;

import java.io.IOException;

/**
 * Encodes a single primitive value into a {@link ValueSink}; a second value
 * is rejected.
 */
public final class ValueEncoderContext implements ValueEncoder {

    /** Sink that receives the encoded value. */
    public final ValueSink sink;

    /** {@code true} once a value has been written to the sink. */
    public boolean hasValue = false;

    /** Field being written. */
    public FieldDescriptor field;

    /** Flag passed through to the sink with each value. */
    public boolean inline = false;

    public ValueEncoderContext(final ValueSink sink) {
        this.sink = sink;
    }

    @Override
    public final ValueEncoder encodeString(final String string) throws IOException {
        if (hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        hasValue = true;
        sink.writeString(field, string, inline);
        return this;
    }

    @Override
    public final ValueEncoder encodeBoolean(final boolean b) throws IOException {
        if (hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        hasValue = true;
        sink.writeInt(field, b ? 1 : 0, inline);
        return this;
    }
}
