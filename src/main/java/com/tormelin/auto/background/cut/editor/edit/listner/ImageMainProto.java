package com.tormelin.auto.background.cut.editor.edit.listner;

import android.graphics.Bitmap;

/** Receives the image that the renderer read back for saving; called on the GL thread. */
public interface ImageMainProto {
    void onImageReady(Bitmap bitmap);
}
