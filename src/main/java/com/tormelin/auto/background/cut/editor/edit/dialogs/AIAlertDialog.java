/*
 * Builds an AlertDialog from texts and an action that the setters store. onCreateDialog reads
 * these fields, so the setters must be called before the fragment creates its dialog.
 */
package com.tormelin.auto.background.cut.editor.edit.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A question with two answers: the negative one only dismisses, the positive one runs its action. */
public class AIAlertDialog extends DialogFragment {
    private String titleText, messageText, negativeText, positiveText;
    private Runnable positiveAction;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveAction(String positiveText, Runnable positiveAction) {
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setTitle(this.titleText).setMessage(this.messageText)
                .setNegativeButton(this.negativeText, null)
                .setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread when the positive button is tapped, before the
                        // dialog is dismissed.
                        AIAlertDialog.this.positiveAction.run();
                    }
                }).create();
    }
}
