package com.tormelin.auto.background.cut.editor.edit.controls;

import android.opengl.GLES20;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.auto.background.cut.editor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.editor.edit.listner.AIListner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The GLES 2 program that draws a texture on a quad, scaled to keep the image's aspect ratio. */
public class ControlProgramPipeLine {
    public interface AppProgramProtocol {
        AppCompatActivity getHostActivity();

        AISurfaceView getSurfaceView();

        void showFragment(android.app.Fragment fragment);

        void registerMenuActions(AIListner<MenuItem> listner, Runnable... actions);
    }

    private static final String VERTEX_SHADER = "attribute vec2 aPos;attribute vec2 aTex;uniform vec2 uScale;varying vec2 vTex;"
            + "void main(){gl_Position=vec4(aPos*uScale,0.0,1.0);vTex=aTex;}";
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTex;varying vec2 vTex;"
            + "void main(){gl_FragColor=texture2D(uTex,vTex);}";
    // x, y, s, t per corner; t runs down, as the bitmap's rows do.
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private int program;

    /** Builds the program; needs the GL context, so it runs when the surface is created. */
    public void init() {
        this.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(this.program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(this.program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(this.program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Draws the texture over the viewport, scaled by scaleX and scaleY. */
    public void draw(int texture, float scaleX, float scaleY) {
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(this.program, "uTex"), 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(this.program, "uScale"), scaleX, scaleY);
        attribute("aPos", 0);
        attribute("aTex", 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void attribute(String name, int offset) {
        int location = GLES20.glGetAttribLocation(this.program, name);
        this.quad.position(offset);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 16, this.quad);
        GLES20.glEnableVertexAttribArray(location);
    }
}
