/*
 * Renders one bitmap through ControlProgramPipeLine, letterboxed on black. AIRequests either go
 * into a queue through postRequest, from any thread, or are handled at once through handleRequest
 * on the GL thread. The queue is drained at the start of each frame, so a posted image or save
 * takes effect in the next frame drawn. A save makes that frame read the image back at the
 * bitmap's own pixel size and hand it to ImageMainProto. onSurfaceCreated must run first, because
 * it creates the texture and builds the pipeline that the later steps use.
 */
package com.tormelin.auto.background.cut.editor.edit.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.tormelin.auto.background.cut.editor.edit.controls.ControlProgramPipeLine;
import com.tormelin.auto.background.cut.editor.edit.listner.ImageMainProto;
import com.tormelin.auto.background.cut.editor.edit.utilities.AIRequest;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the image keeping its aspect ratio; on request reads it back at its own size. */
public class UniRenderer implements GLSurfaceView.Renderer {
    /**
     * Compared with AIRequest.code in handleRequest; a request with any other code is ignored.
     */
    public static final int REQUEST_IMAGE = 233938111;
    public static final int REQUEST_SAVE = 24823153;
    private final ImageMainProto imageMainProto;
    private final ControlProgramPipeLine pipeLine;
    private final Queue<AIRequest> postedRequests = new ConcurrentLinkedQueue<>();
    private Bitmap bitmap;
    private int texture;
    private int viewWidth, viewHeight;
    /**
     * Set by a save request and cleared by the next frame that has a bitmap. A frame without a
     * bitmap returns early, so the flag waits until an image has arrived.
     */
    private boolean saveRequested;

    public UniRenderer(ImageMainProto imageMainProto, ControlProgramPipeLine pipeLine) {
        this.imageMainProto = imageMainProto;
        this.pipeLine = pipeLine;
    }

    public void postRequest(AIRequest request) {
        this.postedRequests.add(request);
    }

    /** On the GL thread; a bitmap is uploaded only when it isn't the one already shown. */
    public void handleRequest(AIRequest request) {
        if (request.code == REQUEST_SAVE) {
            this.saveRequested = true;
        } else if (request.code == REQUEST_IMAGE && request.bitmap != null && request.bitmap != this.bitmap) {
            this.bitmap = request.bitmap;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
            // The upload replaces the contents and size of the texture created in
            // onSurfaceCreated; its id stays the same.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context has none of the old textures: the next image request uploads again.
        this.bitmap = null;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        this.texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
        // GL's default minifying filter uses mipmaps, and none are built here, so without LINEAR
        // the texture would be incomplete. GLES 2 also requires clamping for bitmaps whose sides
        // aren't powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        this.pipeLine.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        AIRequest request;
        while ((request = this.postedRequests.poll()) != null) {
            handleRequest(request);
        }
        // Reset on every frame because readImage leaves the viewport at the image's size.
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (this.bitmap == null) {
            return;
        }
        float imageRatio = (float) this.bitmap.getWidth() / this.bitmap.getHeight();
        float viewRatio = (float) this.viewWidth / this.viewHeight;
        // A wider image than the view gets the full width and a shorter height. E.g. a 200x100
        // image (ratio 2.0) in a 300x200 view (ratio 1.5) draws with scaleY 0.75. A 100x100 image
        // in that view takes the other branch, with scaleX 1/1.5 ≈ 0.67.
        if (imageRatio > viewRatio) {
            this.pipeLine.draw(this.texture, 1, viewRatio / imageRatio);
        } else {
            this.pipeLine.draw(this.texture, imageRatio / viewRatio, 1);
        }
        if (this.saveRequested) {
            this.saveRequested = false;
            // Runs after the on-screen draw in the same frame, on the GL thread.
            this.imageMainProto.onImageReady(readImage());
        }
    }

    /** Draws the image at its own size into a framebuffer and reads it back as an ARGB bitmap. */
    private Bitmap readImage() {
        int width = this.bitmap.getWidth(), height = this.bitmap.getHeight();
        int[] ids = new int[2];
        GLES20.glGenTextures(1, ids, 0);
        // ids[0] holds the target texture and ids[1] the framebuffer; both are deleted before
        // returning.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, ids, 1);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, ids[0], 0);
        GLES20.glViewport(0, 0, width, height);
        // A scale of 1 on both axes fills the image-sized viewport, so the result has the bitmap's
        // dimensions, not the view's.
        this.pipeLine.draw(this.texture, 1, 1);
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, ids, 1);
        GLES20.glDeleteTextures(1, ids, 0);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // GL's rows run bottom-up, the bitmap's top-down.
            int j = ((height - 1 - i / width) * width + i % width) * 4;
            // GL gives R, G, B, A bytes, packed here into one ARGB int. E.g. in a 100x100 image, i
            // = 0 (the bitmap's top left) reads from j = (99*100+0)*4 = 39600, the start of GL's
            // last row.
            pixels[i] = (rgba.get(j + 3) & 255) << 24 | (rgba.get(j) & 255) << 16 | (rgba.get(j + 1) & 255) << 8 | rgba.get(j + 2) & 255;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
