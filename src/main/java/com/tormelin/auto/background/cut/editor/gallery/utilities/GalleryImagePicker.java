/*
 * Carries a listener, a theme and a column count from the caller to GalleryPickerActivity. The
 * theme and columns travel as Intent extras, and the listener goes through the static field. Each
 * startActivity overwrites that field, so the listener of the last picker started is the one
 * called.
 */
package com.tormelin.auto.background.cut.editor.gallery.utilities;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.auto.background.cut.editor.gallery.model.GalleryImageEntry;

import java.util.ArrayList;

/** Opens GalleryPickerActivity and hands what is picked there to the listener. */
public class GalleryImagePicker {
    public enum PickMode {
        SINGLE_IMAGE
    }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<GalleryImageEntry> entries);

        void onCancel();
    }

    // The open picker's listener: an Intent can't carry it.
    static PickListener listener;
    private final Builder builder;

    private GalleryImagePicker(Builder builder) {
        this.builder = builder;
    }

    public void startActivity() {
        // Set before the activity starts, so the picker finds it on its first tap or back press.
        listener = this.builder.listener;
        this.builder.activity.startActivity(new Intent(this.builder.activity, GalleryPickerActivity.class)
                .putExtra("theme", this.builder.themeResId).putExtra("columns", this.builder.columns));
    }

    public static class Builder {
        private final Activity activity;
        private final PickListener listener;
        private final int themeResId, columns;

        public Builder(Activity activity, PickListener listener, int themeResId, int columns) {
            this.activity = activity;
            this.listener = listener;
            this.themeResId = themeResId;
            this.columns = columns;
        }

        /** The picker picks one image, the only mode there is. */
        public Builder setPickMode(PickMode pickMode) {
            // The argument is ignored.
            return this;
        }

        public GalleryImagePicker build() {
            return new GalleryImagePicker(this);
        }
    }
}
