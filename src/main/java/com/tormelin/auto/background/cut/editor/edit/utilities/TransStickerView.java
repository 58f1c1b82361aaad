/*
 * Draws one bitmap through a Matrix and changes that matrix by touch. In edit mode onDraw maps the
 * corners to the screen, outlines them, and places the delete icon at the top left, duplicate at
 * the top right and the scale/rotate handle at the bottom right. onTouchEvent hit-tests those same
 * corners. A press inside the bitmap drags it, and a press on the handle scales and rotates it
 * about its centre. Delete, duplicate and edit presses go to the OperationListener. setBitmap must
 * be called before the first layout, and the listener must be set before the first touch.
 */
package com.tormelin.auto.background.cut.editor.edit.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.auto.background.cut.editor.R;

/** A bitmap under a matrix; in edit mode with a border and delete, duplicate and scale/rotate controls. */
public class TransStickerView extends View {
    public interface OperationListener {
        void onEdit(TransStickerView stickerView);

        void onDelete();

        void onDuplicate(TransStickerView stickerView);
    }

    /**
     * The touch mode is set on ACTION_DOWN, read on ACTION_MOVE and reset by any other action.
     */
    private static final int NONE = 0, MOVE = 1, TURN = 2;
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint();
    private final Bitmap deleteIcon, duplicateIcon, handleIcon;
    // The bitmap's corners on screen: top left, top right, bottom right, bottom left.
    private final float[] corners = new float[8];
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public TransStickerView(Context context) {
        super(context);
        this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        this.duplicateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_duplicate);
        this.handleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On the first layout: half the shorter side, centred, so the corner controls stay in view.
        if (oldw == 0 && oldh == 0) {
            // E.g. a 1000x800 view and a 400x200 bitmap: scale = 800/2/400 = 1, so the bitmap
            // stays 400x200 and is moved to (300, 300).
            float scale = Math.min(w, h) / 2f / Math.max(this.bitmap.getWidth(), this.bitmap.getHeight());
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate((w - scale * this.bitmap.getWidth()) / 2, (h - scale * this.bitmap.getHeight()) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.matrix, null);
        if (this.inEdit) {
            mapCorners();
            // Joins corner i to the next one; the modulo closes the outline from the bottom left
            // back to the top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(this.corners[i], this.corners[i + 1], this.corners[(i + 2) % 8], this.corners[(i + 3) % 8], this.borderPaint);
            }
            drawIcon(canvas, this.deleteIcon, 0);
            drawIcon(canvas, this.duplicateIcon, 2);
            drawIcon(canvas, this.handleIcon, 4);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, int corner) {
        canvas.drawBitmap(icon, this.corners[corner] - icon.getWidth() / 2f, this.corners[corner + 1] - icon.getHeight() / 2f, null);
    }

    private void mapCorners() {
        float w = this.bitmap.getWidth(), h = this.bitmap.getHeight();
        // Corners follow the matrix, so they are mapped again before every draw and every hit
        // test.
        this.matrix.mapPoints(this.corners, new float[]{0, 0, w, 0, w, h, 0, h});
    }

    /** Whether the point is on the control drawn at the corner; the controls are all one size. */
    private boolean onControl(float x, float y, int corner) {
        // Outside edit mode no control can be hit, only the bitmap's body.
        return this.inEdit && Math.hypot(x - this.corners[corner], y - this.corners[corner + 1]) <= this.deleteIcon.getWidth() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The corners may be stale since the last draw; mapping them here refreshes them
                // before onControl reads them.
                mapCorners();
                float[] point = {x, y};
                Matrix inverse = new Matrix();
                // Mapped back through the inverse matrix, the touch lands in bitmap pixels. The
                // inside test is then a plain rectangle check, whatever the scale or rotation.
                this.matrix.invert(inverse);
                inverse.mapPoints(point);
                // Controls are tested before the body, delete first, so a point on both a control
                // and the bitmap triggers the control.
                if (onControl(x, y, 0)) {
                    this.operationListener.onDelete();
                } else if (onControl(x, y, 2)) {
                    this.operationListener.onDuplicate(this);
                } else if (onControl(x, y, 4)) {
                    this.mode = TURN;
                } else if (point[0] >= 0 && point[1] >= 0 && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight()) {
                    this.mode = MOVE;
                    this.operationListener.onEdit(this);
                } else {
                    // Not this sticker's: the touch goes on to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MOVE) {
                    // The delta comes from lastX and lastY, which ACTION_DOWN also sets, so the
                    // first move is measured from the press point.
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.mode == TURN) {
                    // Scale and rotate about the centre, following the finger's distance and angle.
                    float cx = (this.corners[0] + this.corners[4]) / 2, cy = (this.corners[1] + this.corners[5]) / 2;
                    // E.g. centre (500, 400), finger last at distance 100 and now at 150: the
                    // scale is 1.5. The rotation is the change in the finger's angle around the
                    // centre. Neither step moves the centre, so cx and cy stay valid between
                    // moves.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(this.lastX - cx, this.lastY - cy));
                    this.matrix.postScale(scale, scale, cx, cy);
                    this.matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(this.lastY - cy, this.lastX - cx)), cx, cy);
                }
                invalidate();
                break;
            default:
                // UP, CANCEL and every other action end the gesture, so later moves do nothing
                // until the next press.
                this.mode = NONE;
        }
        this.lastX = x;
        this.lastY = y;
        // Claiming the press keeps the rest of the gesture, its MOVE and UP events, coming to this
        // view.
        return true;
    }
}
