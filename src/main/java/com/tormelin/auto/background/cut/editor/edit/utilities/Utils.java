/*
 * Saves bitmaps to public storage for gallery apps: the method writes the file, then registers it
 * with the media scanner.
 */
package com.tormelin.auto.background.cut.editor.edit.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tormelin.auto.background.cut.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /** Writes name.png under Pictures/app name for the gallery; returns it, or null if it can't be written. */
    public static File saveBitmap(Bitmap bitmap, String name, Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // The result isn't checked: an existing folder is fine, and a real failure surfaces as the
        // stream's FileNotFoundException, which is an IOException.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }
}
