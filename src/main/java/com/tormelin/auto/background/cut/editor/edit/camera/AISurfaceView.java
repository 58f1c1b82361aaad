/*
 * Wraps a caller's Renderer: setRenderer keeps it and registers this view instead, so every GL
 * callback passes through here before being forwarded. Draw actions can be added from any thread.
 * They run in the order they were added, before the wrapped renderer's frame, and they stay for
 * every later frame. The view measures itself square only when the EDITOR processor is set.
 */
package com.tormelin.auto.background.cut.editor.edit.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** A GLES 2 surface, itself the Renderer: each frame runs its draw actions, then the given renderer. */
public class AISurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** How the view measures itself; EDITOR: the largest square that fits the space offered. */
    public enum DimensionProcessors {
        EDITOR
    }

    public interface DrawAction {
        void onDraw(GL10 gl10);
    }

    // Added from the UI thread, run on the GL thread.
    private final List<DrawAction> drawActions = new CopyOnWriteArrayList<>();
    private DimensionProcessors dimensionProcessor;
    private Renderer renderer;

    public AISurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This has to come before setRenderer, because GLSurfaceView fixes the context version
        // when setRenderer starts its GL thread.
        setEGLContextClientVersion(2);
    }

    public void setDimensionProcessor(DimensionProcessors dimensionProcessor) {
        this.dimensionProcessor = dimensionProcessor;
    }

    public void addDrawAction(DrawAction drawAction) {
        this.drawActions.add(drawAction);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Stored before super.setRenderer starts the GL thread, so the forwarding callbacks find
        // it set.
        this.renderer = renderer;
        super.setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.renderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.renderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // CopyOnWriteArrayList iterates over a snapshot, so an action added during a frame first
        // runs in the next frame.
        for (DrawAction drawAction : this.drawActions) {
            drawAction.onDraw(gl);
        }
        this.renderer.onDrawFrame(gl);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.dimensionProcessor == DimensionProcessors.EDITOR) {
            // E.g. an offer of 1080 wide by 1500 high measures 1080 by 1080; the spec modes are
            // not consulted.
            int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
