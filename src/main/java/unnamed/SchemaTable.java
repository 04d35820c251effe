package unnamed;

/**
 * Table of the available message schemas.
 */
public abstract class SchemaTable {

    public static final MessageSchema[] DESCRIPTORS =
        {SchemaSource.FIRST, SchemaSource.SECOND};
}
