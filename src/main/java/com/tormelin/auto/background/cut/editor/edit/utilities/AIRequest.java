/*
 * An immutable request code with an optional bitmap; the one-argument constructor leaves the
 * bitmap null.
 */
package com.tormelin.auto.background.cut.editor.edit.utilities;

import android.graphics.Bitmap;

public class AIRequest {
    public final int code;
    public final Bitmap bitmap;

    public AIRequest(int code) {
        this(code, null);
    }

    public AIRequest(int code, Bitmap bitmap) {
        this.code = code;
        this.bitmap = bitmap;
    }
}
