package com.tormelin.auto.background.cut.editor.edit.utilities;

import com.tormelin.auto.background.cut.editor.edit.camera.UniRenderer;

public class AIRequestSender {
    private UniRenderer renderer;

    public void attachRenderer(UniRenderer renderer) {
        this.renderer = renderer;
    }

    /** Handled at once; only for the GL thread, since the renderer may touch GL state. */
    public void sendRequest(AIRequest request) {
        this.renderer.handleRequest(request);
    }

    /** Safe from any thread: the renderer handles it at the start of its next frame. */
    public void postRequest(AIRequest request) {
        this.renderer.postRequest(request);
    }
}
