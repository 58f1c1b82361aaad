/*
 * Queries MediaStore once in onCreate for image file paths and shows them in a GridView of square
 * cells. Each thumbnail is decoded at a reduced sample size. The theme and column count come from
 * the extras GalleryImagePicker puts. The result goes back through its static listener: a tap
 * sends one entry, back sends a cancel, and both finish the activity.
 */
package com.tormelin.auto.background.cut.editor.gallery.utilities;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.auto.background.cut.editor.gallery.model.GalleryImageEntry;

import java.util.ArrayList;
import java.util.Collections;

/** The device's images, newest first, in a grid; a tap picks one and closes the picker. */
public class GalleryPickerActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, because a theme set after the window is created doesn't
        // take effect.
        setTheme(getIntent().getIntExtra("theme", 0));
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, _id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        int columns = getIntent().getIntExtra("columns", 3);
        // E.g. a 1080-pixel-wide screen with 3 columns gives 360-pixel square cells.
        final int size = getResources().getDisplayMetrics().widthPixels / columns;
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded small: a thumbnail needs no more pixels than its cell.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(paths.get(position), options);
                // E.g. a 4000x3000 image in 360-pixel cells gives 3000/360 = 8, so it decodes at
                // about 500x375. An unreadable file reports -1 sizes, so the max keeps the sample
                // size at 1. The second decode then returns null and the cell stays empty.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryImagePicker.listener.onPickedSuccessfully(new ArrayList<>(Collections.singletonList(new GalleryImageEntry(paths.get(position)))));
                finish();
            }
        });
        setContentView(grid);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly rather than super.onBackPressed, so the listener hears the cancel
        // before the activity closes.
        GalleryImagePicker.listener.onCancel();
        finish();
    }
}
