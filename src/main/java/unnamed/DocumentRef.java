/*
 * Holds a context and a document uri as plain Object fields, for code that later opens the
 * document.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * A document found or created in a folder the user picked (kind 9: a child of a document tree).
 */
public final class DocumentRef {
    public final Object context;
    public final Object uri;

    public DocumentRef(Context context, Uri uri, byte kind) {
        this.context = context;
        this.uri = uri;
    }
}
