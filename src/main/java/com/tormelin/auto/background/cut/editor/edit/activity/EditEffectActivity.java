/*
 * Runs the effect editor for the composed image whose path arrives in the "ChangeBackround" extra.
 * onCreate decodes it into sourceBitmap and attaches a UniRenderer to requestSender and to the GL
 * surface view; a draw action then sends the bitmap to the renderer as an image request. Two
 * toggle buttons switch between an image panel and a filter panel. showFragment and showMainPanel
 * swap that panel strip for a fragment area and back, with fragmentShown tracking which mode is
 * active. The options menu runs the Runnables in menuActions; saving posts a save request, and
 * onImageReady stores the result, posts a notification and opens ShareAIImageActivity.
 */
package com.tormelin.auto.background.cut.editor.edit.activity;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tormelin.auto.background.cut.editor.R;
import com.tormelin.auto.background.cut.editor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.editor.edit.camera.UniRenderer;
import com.tormelin.auto.background.cut.editor.edit.controls.ControlProgramPipeLine;
import com.tormelin.auto.background.cut.editor.edit.dialogs.AIAlertDialog;
import com.tormelin.auto.background.cut.editor.edit.listner.AIListner;
import com.tormelin.auto.background.cut.editor.edit.listner.ImageMainProto;
import com.tormelin.auto.background.cut.editor.edit.utilities.AIAnimated;
import com.tormelin.auto.background.cut.editor.edit.utilities.AIRequest;
import com.tormelin.auto.background.cut.editor.edit.utilities.AIRequestSender;
import com.tormelin.auto.background.cut.editor.edit.utilities.Utils;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EditEffectActivity extends AppCompatActivity implements ImageMainProto, ControlProgramPipeLine.AppProgramProtocol {
    /**
     * Static and incremented for each notification, so every success notification gets its own id
     * and does not replace an earlier one.
     */
    private static int notificationId = 1;
    /**
     * Set in onImageReady before the UI-thread runnable reads its path.
     */
    private static File savedFile = null;
    private MenuItem saveMenuItem;
    private MenuItem doneMenuItem;
    private ToggleButton imageToggle;
    private ToggleButton filterToggle;
    /**
     * The toggles and their panels share the same order: index 0 is the image pair and index 1 the
     * filter pair.
     */
    private ToggleButton[] toggleButtons;
    private View imageContainer;
    private View filterContainer;
    private View[] containers;
    private Bitmap sourceBitmap;
    private final AIRequestSender requestSender = new AIRequestSender();
    private Fragment currentFragment = null;
    private boolean fragmentShown = false;
    /**
     * Actions run when either menu item is chosen. refreshMenu resets the list to just saveAction,
     * hideSaveMenu empties it, and registerMenuActions appends to it.
     */
    private final List<Runnable> menuActions = new ArrayList();
    private final Runnable saveAction = new Runnable() {
        public void run() {
            EditEffectActivity.this.requestSender.postRequest(new AIRequest(UniRenderer.REQUEST_SAVE));
        }
    };

    /**
     * Checks only the given toggle and unchecks all the others, so the toggles behave like a radio
     * group.
     */
    private void selectToggle(ToggleButton toggleBtn) {
        for (ToggleButton toggleButton : this.toggleButtons) {
            if (toggleButton == toggleBtn) {
                toggleBtn.setChecked(true);
            } else {
                toggleButton.setChecked(false);
            }
        }
    }

    private void closeActivity() {
        // Calls the superclass back handling directly, bypassing this class's onBackPressed, which
        // would otherwise open the exit dialog again.
        super.onBackPressed();
        finish();
    }

    private static void showSuccessNotification(Context context, String fileName) {
        String title = context.getResources().getString(R.string.text_notification_success);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{0});
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.applogo);
        builder.setTicker("");
        builder.setContentTitle(title);
        builder.setContentText(fileName);
        builder.setContentInfo("");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId++, builder.build());
    }

    /**
     * Does nothing until the menu exists. It resets menuActions to the save action alone, shows
     * the save item and hides the done item, so any actions a fragment registered are dropped
     * here.
     */
    private void refreshMenu() {
        if (this.saveMenuItem != null) {
            this.menuActions.clear();
            this.menuActions.add(this.saveAction);
            this.saveMenuItem.setVisible(true).setEnabled(true);
            this.saveMenuItem.setIcon(R.drawable.icon_save_image);
            this.doneMenuItem.setVisible(false).setEnabled(false);
        }
    }

    /**
     * Shows the given panel and hides every other one; a view that isn't in containers leaves all
     * panels hidden.
     */
    private void showOnlyPanel(View view) {
        for (View container : this.containers) {
            if (container == view) {
                view.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    private void showExitDialog() {
        AIAlertDialog dialog = new AIAlertDialog();
        dialog.setTitleText(getResources().getString(R.string.dialog_msg_exit));
        dialog.setMessageText(getResources().getString(R.string.dialog_exit_msg));
        dialog.setNegativeText(getResources().getString(R.string.dialog_title_decline));
        // Only the accept button gets an action, which closes the editor; decline is given just a
        // label.
        dialog.setPositiveAction(getResources().getString(R.string.dialog_titile_accept), new Runnable() {
            @Override
            public void run() {
                EditEffectActivity.this.closeActivity();
            }
        });
        dialog.show(EditEffectActivity.this.getSupportFragmentManager(), "ExitDialog");
    }

    private void animateFilterToggle(View view) {
        AIAnimated.animateClick(this, view, new Runnable() {
            @Override
            public void run() {
                // A ToggleButton flips its checked state on click before this runs. A filter
                // toggle that was off is now on, so its panel is shown. Tapping it when it was
                // already on turns it off, so the panel stays as it is, and selectToggle then
                // checks it again.
                if (EditEffectActivity.this.filterToggle.isChecked()) {
                    EditEffectActivity.this.showOnlyPanel(EditEffectActivity.this.filterContainer);
                }
                EditEffectActivity.this.selectToggle(EditEffectActivity.this.filterToggle);
            }
        });
    }

    private void animateImageToggle(View view) {
        AIAnimated.animateClick(this, view, new Runnable() {
            @Override
            public void run() {
                // Same logic as the filter toggle, applied to the image panel.
                if (EditEffectActivity.this.imageToggle.isChecked()) {
                    EditEffectActivity.this.showOnlyPanel(EditEffectActivity.this.imageContainer);
                }
                EditEffectActivity.this.selectToggle(EditEffectActivity.this.imageToggle);
            }
        });
    }

    /**
     * Hides the save item and empties menuActions, so a fragment can register its own actions in
     * their place.
     */
    private void hideSaveMenu() {
        if (this.saveMenuItem != null) {
            this.saveMenuItem.setEnabled(false).setVisible(false);
            this.menuActions.clear();
        }
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        ImageView bitmapImg = new ImageView(this);
        bitmapImg.setImageBitmap(bitmap);
        // The name is "cut_" plus a 14-digit timestamp down to the second, so two saves within the
        // same second share a name.
        String fileName = "cut_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        savedFile = Utils.saveBitmap(bitmap, fileName, this);
        showSuccessNotification(this, fileName);
        // Navigation is posted to the UI thread so it runs there, whichever thread delivers this
        // callback.
        runOnUiThread(new Runnable() {
            public void run() {
                // CLEAR_TOP together with SINGLE_TOP reuses an existing ShareAIImageActivity in
                // the task and clears the activities above it, instead of stacking a new one. The
                // extra carries the saved path.
                EditEffectActivity.this.startActivity(new Intent(EditEffectActivity.this, ShareAIImageActivity.class).putExtra("FinalImage", EditEffectActivity.savedFile.getAbsolutePath()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                EditEffectActivity.this.finish();
            }
        });
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public AISurfaceView getSurfaceView() {
        // Looked up on every call; it is the same view onCreate sets up.
        return findViewById(R.id.ai_surface_view);
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Only one fragment is shown at a time: calls made while one is showing are ignored until
        // showMainPanel runs. A null fragment still switches the screen into fragment mode.
        if (!this.fragmentShown) {
            hideSaveMenu();
            if (fragment != null) {
                // Uses the framework fragment manager, the same one showMainPanel uses to remove
                // the fragment.
                getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            }
            findViewById(R.id.horizontal_scrollview).setVisibility(View.GONE);
            findViewById(R.id.fragmentSubContainer).setVisibility(View.VISIBLE);
            for (ToggleButton toggleButton : this.toggleButtons) {
                toggleButton.setVisibility(View.GONE);
            }
            this.fragmentShown = true;
            this.currentFragment = fragment;
        }
    }

    @Override
    public void registerMenuActions(AIListner<MenuItem> listner, Runnable... runnableArr) {
        // Appends to the list rather than replacing it, then hands the done item to the listener;
        // that item is null if the menu hasn't been created yet.
        Collections.addAll(this.menuActions, runnableArr);
        listner.onResult(this.doneMenuItem);
    }

    public void onBackPressed() {
        // Back leaves fragment mode first. On the main panel it moves from the filter panel to the
        // image panel, and it only asks to exit when the image panel is already active.
        if (!this.fragmentShown) {
            if (this.imageToggle.isChecked()) {
                showExitDialog();
            } else {
                showOnlyPanel(this.imageContainer);
                selectToggle(this.imageToggle);
            }
        } else {
            showMainPanel();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiimage_editor);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar(findViewById(R.id.action_toolbar));
        // Decoded from the path ChangeBackImageActivity saved; decodeFile yields null when the
        // file can't be decoded.
        this.sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("ChangeBackround"));

        NativeAdLayout nativeAdLayout = findViewById(R.id.fb_banner_native_view);

        this.imageToggle = findViewById(R.id.btn_toggle_Image);
        this.filterToggle = findViewById(R.id.btn_toggle_Filter);
        this.toggleButtons = new ToggleButton[]{this.imageToggle, this.filterToggle};
        this.imageContainer = findViewById(R.id.imageToggleContainer);
        this.filterContainer = findViewById(R.id.filterToggleContainer);
        this.containers = new View[]{this.imageContainer, this.filterContainer};
        this.imageToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEffectActivity.this.animateImageToggle(view);
            }
        });
        this.filterToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditEffectActivity.this.animateFilterToggle(view);
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_dark));
            findViewById(R.id.fragmentSubContainer).setElevation(0.0f);
        }
        UniRenderer renderer = new UniRenderer(this, new ControlProgramPipeLine());
        // The renderer is attached to the sender so that the requests sent below reach it.
        this.requestSender.attachRenderer(renderer);
        AISurfaceView surfaceView = findViewById(R.id.ai_surface_view);
        surfaceView.setDimensionProcessor(AISurfaceView.DimensionProcessors.EDITOR);
        surfaceView.setRenderer(renderer);
        surfaceView.addDrawAction(new AISurfaceView.DrawAction() {

            @Override
            public void onDraw(GL10 gl10) {
                // Each time this draw action runs, it sends the source bitmap as an image request.
                EditEffectActivity.this.requestSender.sendRequest(new AIRequest(UniRenderer.REQUEST_IMAGE, EditEffectActivity.this.sourceBitmap));
            }
        });
        // Starts in main-panel mode. The menu step of showMainPanel does nothing until
        // onCreateOptionsMenu creates the items and calls refreshMenu itself.
        showMainPanel();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches the ids 2137 and 7321 to run menuActions, so these ids
        // must stay in step with it.
        this.saveMenuItem = menu.add(0, 2137, 0, "");
        this.saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        this.doneMenuItem = menu.add(0, 7321, 0, "");
        this.doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        refreshMenu();
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up button works differently from back: outside fragment mode it always asks to exit,
        // whichever panel is shown.
        if (menuItem.getItemId() == android.R.id.home) {
            if (!this.fragmentShown) {
                showExitDialog();
            } else {
                showMainPanel();
            }
        } else if (menuItem.getItemId() == 2137 || menuItem.getItemId() == 7321) {
            // Both items run the same list, in the order the actions were added.
            for (Runnable run : this.menuActions) {
                run.run();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Removes any shown fragment, restores the panel strip and toggles, clears the fragment state
     * and resets the menu to save only. With no fragment shown, it only resets the views and the
     * menu.
     */
    public void showMainPanel() {
        if (this.currentFragment != null) {
            getFragmentManager().beginTransaction().remove(this.currentFragment).commit();
        }
        findViewById(R.id.horizontal_scrollview).setVisibility(View.VISIBLE);
        findViewById(R.id.fragmentSubContainer).setVisibility(View.GONE);
        for (ToggleButton toggleButton : this.toggleButtons) {
            toggleButton.setVisibility(View.VISIBLE);
        }
        this.fragmentShown = false;
        this.currentFragment = null;
        refreshMenu();
    }
}
