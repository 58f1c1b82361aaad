/*
 * Robolectric tests that drive the app's screens end to end. StartApp.launch returns the
 * change-background screen, given an optional image path. Stickers are moved by touch events sent
 * to the frame, and pictures reach the gallery picker as MediaStore rows. The editor is built
 * directly with a "ChangeBackround" extra. The save test calls the surface's GL callbacks on the
 * test thread, and pixel checks draw views into bitmaps.
 */
package com.tormelin.auto.background.cut.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.editor.edit.activity.ChangeBackImageActivity;
import com.tormelin.auto.background.cut.editor.edit.activity.EditEffectActivity;
import com.tormelin.auto.background.cut.editor.edit.activity.ShareAIImageActivity;
import com.tormelin.auto.background.cut.editor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.editor.edit.listner.AIListner;
import com.tormelin.auto.background.cut.editor.gallery.utilities.GalleryPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Each feature, through the screens that the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** A 100x100 PNG of one colour. */
    static String png(int color) throws Exception {
        // A solid colour makes any pixel inside the image a reliable probe for the checks below.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("cut", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Sends one full gesture: DOWN, a single MOVE and UP. Idling the main looper afterwards runs
     * any work the gesture posted before the checks.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view at its current size, so the view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void withoutCutImageNoStickerAndBackCloses() throws Exception {
        // A null path launches with no cut image, and the sticker container must then be empty.
        ChangeBackImageActivity activity = (ChangeBackImageActivity) StartApp.launch(null);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.iv_stickerview)).getChildCount());
        activity.onBackClick(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerMovesScalesDuplicatesDeletesAndFrameTapEndsEdit() throws Exception {
        ChangeBackImageActivity activity = (ChangeBackImageActivity) StartApp.launch(png(Color.BLUE));
        View frame = activity.findViewById(R.id.squre_frame_background);
        ViewGroup stickers = activity.findViewById(R.id.iv_stickerview);
        View sticker = stickers.getChildAt(0);
        assertEquals(1, stickers.getChildCount());
        // Fitted to half the shorter side, centred; in edit mode a white border.
        int m = Math.min(sticker.getWidth(), sticker.getHeight()) / 4, x = sticker.getWidth() / 2, y = sticker.getHeight() / 2;
        // One pixel left of the left edge falls inside the 3-pixel-wide white border line.
        assertEquals(Color.WHITE, pixel(sticker, x - m - 1, y));
        drag(frame, x, y, x + 10, y + 20);
        // x+m+5 lay outside the right edge before; after the shift of 10 the edge is at x+m+10, so
        // the point must now be blue.
        assertEquals(Color.BLUE, pixel(sticker, x + m + 5, y));
        x += 10;
        y += 20;
        // The handle dragged to 1.5 times its distance from the centre.
        drag(frame, x + m, y + m, x + 1.5f * m, y + 1.5f * m);
        // 1.2m lies between the old half-width m and the new 1.5m, so this pixel is blue only if
        // the scaling worked.
        assertEquals(Color.BLUE, pixel(sticker, x + 6 * m / 5, y + 6 * m / 5));
        // A tap on the scaled sticker's top-right corner (x+1.5m, y-1.5m), where the duplicate
        // control sits.
        drag(frame, x + 3 * m / 2, y - 3 * m / 2, x + 3 * m / 2, y - 3 * m / 2);
        assertEquals(2, stickers.getChildCount());
        // The copy is on top, in edit mode: its delete control removes it, not the sticker below.
        drag(frame, x - 10 - m, y - 20 - m, x - 10 - m, y - 20 - m);
        assertEquals(1, stickers.getChildCount());
        // The original keeps index 0, so the view removed was the copy.
        assertSame(sticker, stickers.getChildAt(0));

        // A tap at the centre selects the sticker again, and its border is now at the scaled left
        // edge x-1.5m.
        drag(frame, x, y, x, y);
        assertEquals(Color.WHITE, pixel(sticker, x - 3 * m / 2 - 1, y));
        // A tap at (2, 2), outside the sticker, must end edit mode and remove the border.
        drag(frame, 2, 2, 2, 2);
        assertNotEquals(Color.WHITE, pixel(sticker, x - 3 * m / 2 - 1, y));
    }

    @Test
    public void savesTappedFrameWithStickerAndOpensEditor() throws Exception {
        ChangeBackImageActivity activity = (ChangeBackImageActivity) StartApp.launch(png(Color.BLUE));
        RecyclerView list = activity.findViewById(R.id.rv_backgroundcut);
        assertEquals(40, list.getAdapter().getItemCount());
        ImageView item = (ImageView) list.findViewHolderForAdapterPosition(1).itemView;
        // Picks frame 1 of the list of 40 before saving.
        item.performClick();
        View save = activity.findViewById(R.id.background_iv_Save);
        // A folder in the file's place: saving fails.
        File temp = new File(Environment.getExternalStorageDirectory(), "tempChangeBackround.png");
        temp.mkdir();
        save.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        temp.delete();
        save.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("EditEffectActivity"));
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("ChangeBackround"));
        // Pixel (1, 1) is in a corner, away from the centred sticker, so it must show the tapped
        // frame; the centre must show the blue sticker.
        assertEquals(((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(0, 0), saved.getPixel(1, 1));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(activity.isFinishing());
    }

    /** Adds an image of these bytes to MediaStore and opens the picker, tapping that image if asked. */
    private static Activity pick(ChangeBackImageActivity activity, byte[] image, boolean tap) throws Exception {
        // Inserts a row with empty ContentValues, then writes the bytes through the returned Uri.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(image);
        }
        activity.onGalleryClick(null);
        // Built from the Intent that onGalleryClick started, so its extras reach the picker's
        // onCreate.
        Activity picker = Robolectric.buildActivity(GalleryPickerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getNumColumns());
        if (tap) { // the newest image, first
            // Rows sort newest first, so position 0 is the image just inserted.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            assertTrue(picker.isFinishing());
        }
        return picker;
    }

    @Test
    public void pickedImageBecomesBackgroundUndecodableOneNoneAndBackCancels() throws Exception {
        ChangeBackImageActivity activity = (ChangeBackImageActivity) StartApp.launch(null);
        View frame = activity.findViewById(R.id.squre_frame_background);
        pick(activity, Files.readAllBytes(Paths.get(png(Color.RED))), true);
        assertEquals(Color.RED, ((BitmapDrawable) frame.getBackground()).getBitmap().getPixel(50, 50));
        // Three bytes decode to no bitmap, so the frame is expected to have no background at all.
        pick(activity, new byte[]{1, 2, 3}, true);
        assertNull(frame.getBackground());
        // Without a tap the picker stays open, and back takes its cancel path.
        Activity picker = pick(activity, new byte[]{1}, false);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    private static EditEffectActivity openEditor() throws Exception {
        Intent intent = new Intent().putExtra("ChangeBackround", png(Color.GREEN));
        return Robolectric.buildActivity(EditEffectActivity.class, intent).setup().get();
    }

    private static void tap(View view) {
        view.performClick();
        // Idles a second of main-looper time, so work the click posted up to a second ahead has
        // run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static AlertDialog exitDialog(EditEffectActivity activity) {
        ShadowLooper.idleMainLooper();
        // Found by its "ExitDialog" tag after the looper has shown it.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExitDialog")).getDialog();
    }

    @Test
    public void savedImageIsStoredNotifiedAndShared() throws Exception {
        EditEffectActivity activity = openEditor();
        AISurfaceView surface = activity.findViewById(R.id.ai_surface_view);
        assertEquals(surface.getMeasuredWidth(), surface.getMeasuredHeight());
        // Plays the GL thread's part.
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, 300, 200);
        surface.onDrawFrame(null);
        shadowOf(activity).clickMenuItem(2137);
        // Two frames after the click. The later one must not save again, as the check below
        // asserts.
        surface.onDrawFrame(null);
        surface.onDrawFrame(null);

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.text_notification_success), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent share = shadowOf(activity).getNextStartedActivity();
        File saved = new File(share.getStringExtra("FinalImage"));
        // The notification text is the file name without ".png", and the name is "cut_" followed
        // by 14 digits.
        assertEquals(notification.extras.getString(Notification.EXTRA_TEXT) + ".png", saved.getName());
        assertTrue(saved.getName().matches("cut_\\d{14}\\.png"));
        // 100 is the green PNG's width, not the 300-pixel viewport's.
        assertEquals(100, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertNull(shadowOf(activity).getNextStartedActivity()); // once, not again on the later frame

        ShareAIImageActivity shareActivity = Robolectric.buildActivity(ShareAIImageActivity.class, share).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) shareActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
        layout.getChildAt(1).performClick();
        // The chooser carries the actual send Intent in EXTRA_INTENT.
        Intent send = shadowOf(shareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A content scheme rather than file means the Uri came from FileProvider.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void togglesSwitchPanelsAndLeavingAsksFirst() throws Exception {
        EditEffectActivity activity = openEditor();
        View imagePanel = activity.findViewById(R.id.imageToggleContainer);
        ToggleButton image = activity.findViewById(R.id.btn_toggle_Image), filter = activity.findViewById(R.id.btn_toggle_Filter);
        // The filter toggle hides the image panel, shows the filter panel and unchecks the image
        // toggle.
        tap(filter);
        assertEquals(View.GONE, imagePanel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filterToggleContainer).getVisibility());
        assertFalse(image.isChecked());
        // Tapping a toggle that is already checked must leave it checked.
        tap(filter);
        assertTrue(filter.isChecked());

        // The first back returns to the image panel instead of leaving; the second opens the exit
        // dialog.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, imagePanel.getVisibility());
        assertTrue(image.isChecked());
        activity.onBackPressed();
        // The negative button only dismisses, so the activity stays open.
        tap(exitDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());
        // The home item opens the same dialog, and its positive button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        tap(exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentHasItsOwnMenuActionsUntilBack() throws Exception {
        EditEffectActivity activity = openEditor();
        Fragment fragment = new Fragment();
        // A one-element array lets the anonymous callbacks change the count.
        final int[] runs = new int[1];
        activity.showFragment(fragment);
        activity.registerMenuActions(new AIListner<MenuItem>() {
            @Override
            public void onResult(MenuItem item) {
                runs[0] += item.getItemId();
            }
        }, new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        ShadowLooper.idleMainLooper();
        assertSame(fragment, activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));
        // While the fragment shows, item 2137 is hidden and the image toggle is gone; back must
        // restore both.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(2137).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_toggle_Image).getVisibility());
        shadowOf(activity).clickMenuItem(7321);
        // 7322 is the item id 7321 that the listener adds plus the runnable's 1, so each must have
        // run once.
        assertEquals(7322, runs[0]);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(2137).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_toggle_Image).getVisibility());
    }
}
