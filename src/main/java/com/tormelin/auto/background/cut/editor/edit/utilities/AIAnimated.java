package com.tormelin.auto.background.cut.editor.edit.utilities;

import android.content.Context;
import android.view.View;

public class AIAnimated {
    /** Presses the view in and out, then runs the action once the animation has ended. */
    public static void animateClick(Context context, final View view, final Runnable action) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction(action);
            }
        });
    }
}
