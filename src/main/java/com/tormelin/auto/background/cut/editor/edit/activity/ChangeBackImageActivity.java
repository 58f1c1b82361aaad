/*
 * Lets the user place a cut-out image as a movable sticker over a chosen background, then hands
 * the composed picture to the effect editor. onCreate decodes the image whose path arrives in the
 * "cut_image_path" extra and adds it as a sticker. A horizontal list of 40 shuffled frame
 * drawables, or a gallery pick, sets the background of backgroundFrame. stCurrentSelectedView
 * holds the one sticker in edit mode, and selecting, background taps and saving all update it.
 * Saving draws backgroundFrame into a bitmap, writes it as a PNG on external storage, then starts
 * EditEffectActivity with that file's path and finishes.
 */
package com.tormelin.auto.background.cut.editor.edit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.auto.background.cut.editor.R;
import com.tormelin.auto.background.cut.editor.edit.adapter.BackgroundAdapter;
import com.tormelin.auto.background.cut.editor.edit.utilities.TransStickerView;
import com.tormelin.auto.background.cut.editor.gallery.model.GalleryImageEntry;
import com.tormelin.auto.background.cut.editor.gallery.utilities.GalleryImagePicker;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeBackImageActivity extends AppCompatActivity implements GalleryImagePicker.PickListener {
    private BackgroundAdapter backgroundAdapter;
    private FrameLayout backgroundFrame;
    private RecyclerView backgroundRecycler;
    private ImageView saveButton;
    /**
     * The sticker currently in edit mode, or null before the first sticker is added. The listeners
     * in addSticker read it without a null check, so they rely on setActiveSticker having set it.
     */
    private TransStickerView stCurrentSelectedView;
    private RelativeLayout stickerContainer;
    private ProgressDialog loadingDialog;
    /**
     * Display size in pixels, filled in onCreate before any sticker is added; each sticker view is
     * laid out at this full size.
     */
    private int screenWidth,screenHeight;
    /**
     * Drawable ids for the background choices, in shuffled order. The adapter and the click
     * handler read this same list, so a clicked position maps back to the frame shown there.
     */
    private ArrayList<Integer> frameIds;
    /**
     * Sticker views added to stickerContainer; deleting a sticker removes its view from both.
     */
    private ArrayList<View> stickers = new ArrayList<>();

    /**
     * Wraps the bitmap in a new sticker view and wires its edit, delete and duplicate callbacks.
     * It then adds the view to the container and makes it the active sticker.
     */
    private void addSticker(final Bitmap bitmap) {
        TransStickerView stickerView = new TransStickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new TransStickerView.OperationListener() {

            @Override
            public void onEdit(TransStickerView stickerView) {
                // Moves edit mode from the previously active sticker to the one being edited, so
                // only one shows its edit state.
                ChangeBackImageActivity.this.stCurrentSelectedView.setInEdit(false);
                ChangeBackImageActivity.this.stCurrentSelectedView = stickerView;
                ChangeBackImageActivity.this.stCurrentSelectedView.setInEdit(true);
            }

            @Override
            public void onDelete() {
                ChangeBackImageActivity.this.stickers.remove(stickerView);
                ChangeBackImageActivity.this.stickerContainer.removeView(stickerView);
            }

            @Override
            public void onDuplicate(TransStickerView stickerView) {
                // Duplicating builds a fresh sticker from the same source bitmap, and that new
                // sticker becomes the active one.
                ChangeBackImageActivity.this.addSticker(bitmap);
                ChangeBackImageActivity.this.stickers.add(stickerView);
            }
        });
        // The sticker view is sized to the whole display, not to the bitmap.
        this.stickerContainer.addView(stickerView, new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight));
        this.stickers.add(stickerView);
        setActiveSticker(stickerView);
    }
    /**
     * Fills frameIds with the 40 frame drawables and shuffles them, so the order differs between
     * launches. This must run before the adapter is built from the list.
     */
    private void loadFrameIds() {
        this.frameIds = new ArrayList();
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_1));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_2));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_3));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_4));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_5));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_6));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_7));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_8));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_9));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_10));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_11));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_12));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_13));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_14));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_15));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_16));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_17));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_18));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_19));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_20));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_21));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_22));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_23));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_24));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_25));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_26));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_27));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_28));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_29));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_30));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_31));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_32));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_33));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_34));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_35));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_36));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_37));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_38));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_39));
        this.frameIds.add(Integer.valueOf(R.drawable.cutcuttingframe_40));
        Collections.shuffle(frameIds);
    }

    /**
     * Clears edit mode on the previous active sticker, if there is one, and then gives edit mode
     * to the new sticker. The null check covers the very first sticker.
     */
    private void setActiveSticker(TransStickerView stickerView) {
        if (this.stCurrentSelectedView != null) {
            this.stCurrentSelectedView.setInEdit(false);
        }
        this.stCurrentSelectedView = stickerView;
        this.stCurrentSelectedView.setInEdit(true);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onBackPressed() {
        // Back only finishes, and nothing is saved.
        finish();
    }

    public void onCancel() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_back_image);

        // Display metrics are read before any sticker is added, since addSticker sizes views from
        // screenWidth and screenHeight.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        NativeAdLayout nativeAdLayout = findViewById(R.id.fb_banner_native_view);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading Ads..");
        loadingDialog.setCanceledOnTouchOutside(true);

        backgroundFrame = findViewById(R.id.squre_frame_background);
        // Tapping the background turns off edit mode on the active sticker without changing which
        // sticker is active.
        backgroundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stCurrentSelectedView != null) {
                    stCurrentSelectedView.setInEdit(false);
                }
            }
        });
        this.saveButton = findViewById(R.id.background_iv_Save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is turned off first, so the sticker is drawn in its normal state
                // rather than its editing state.
                if (stCurrentSelectedView != null) {
                    stCurrentSelectedView.setInEdit(false);
                }
                // The bitmap matches backgroundFrame's laid-out size, and draw copies the frame
                // and everything it contains into it. createBitmap rejects a zero width or height,
                // so this relies on the frame having been laid out.
                Bitmap bitmap = Bitmap.createBitmap(backgroundFrame.getWidth(), backgroundFrame.getHeight(), Bitmap.Config.ARGB_8888);
                backgroundFrame.draw(new Canvas(bitmap));
                // Null when the file can't be written; the user is told.
                String savedFile = saveTempImage(bitmap);
                if (savedFile == null) {
                    Toast.makeText(ChangeBackImageActivity.this, "Could not save", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(loadingDialog == null){
                    loadingDialog = new ProgressDialog(ChangeBackImageActivity.this);
                    loadingDialog.setMessage("Loading Ads..");
                    loadingDialog.setCanceledOnTouchOutside(true);
                }
                Intent intent = new Intent(ChangeBackImageActivity.this, EditEffectActivity.class);
                // EditEffectActivity reads this same "ChangeBackround" key to decode the composed
                // image.
                intent.putExtra("ChangeBackround", savedFile);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so leaving the editor does not
                // return here.
                finish();
            }
        });
        this.stickerContainer = findViewById(R.id.iv_stickerview);

        this.loadFrameIds();
        backgroundRecycler = findViewById(R.id.rv_backgroundcut);
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        backgroundAdapter = new BackgroundAdapter(this,frameIds);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setOverlayClickListener(new BackgroundAdapter.OverlayClickLisner() {
            @Override
            public void onOverlayClick(int position) {
                // The tapped position indexes frameIds, and that drawable replaces any gallery
                // bitmap background.
                backgroundFrame.setBackgroundResource(frameIds.get(position));
            }
        });

        // Decodes the cut-out image named by the "cut_image_path" extra. When it can't be decoded,
        // no sticker is added and only the background shows.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("cut_image_path"),
                new BitmapFactory.Options());
        if (bitmap != null) {
            addSticker(bitmap);
            return;
        }

    }
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onGalleryClick(View view) {
        // Opens the gallery picker in single-image mode, with this activity receiving the result
        // through onPickedSuccessfully.
        new GalleryImagePicker.Builder(this, this, R.style.GalleryActionTheme, 3).setPickMode(GalleryImagePicker.PickMode.SINGLE_IMAGE).build().startActivity();
    }

    public void onPickedSuccessfully(ArrayList<GalleryImageEntry> arrayList) {
        // The frame drawable is cleared first, so if the picked file fails to decode the frame has
        // no background rather than the old frame.
        this.backgroundFrame.setBackgroundResource(0);
        // Only the first entry is used, which matches single-image mode; the list must hold at
        // least one entry.
        Bitmap bitmap = BitmapFactory.decodeFile(arrayList.get(0).path);
        if (bitmap != null) {
            this.backgroundFrame.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Writes the bitmap as a PNG to one fixed file in the external storage root, overwriting the
     * previous save. It returns that file's absolute path, or null if the file can't be opened or
     * written.
     */
    public String saveTempImage(Bitmap bitmap) {
        FileOutputStream fileOutputStream;
        File file = new File(Environment.getExternalStorageDirectory(), "tempChangeBackround" + ".png");
        try {
            fileOutputStream = new FileOutputStream(file);
            // try-with-resources closes the stream whether writing succeeds or fails.
            try (fileOutputStream) {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

}
