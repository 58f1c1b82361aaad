/*
 * Shows the image whose path arrives in the "FinalImage" extra above a share button, with the
 * layout built in code. The File is created once in onCreate and captured by the click handler. On
 * a click the handler turns the File into a content Uri through FileProvider and offers it to
 * other apps through a chooser.
 */
package com.tormelin.auto.background.cut.editor.edit.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tormelin.auto.background.cut.editor.R;

import java.io.File;

/** Shows the saved image at "FinalImage" and shares it through a content Uri. */
public class ShareAIImageActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File file = new File(getIntent().getStringExtra("FinalImage"));
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        Button shareButton = new Button(this);
        shareButton.setText(R.string.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read grant lets the chosen app open the content Uri. The authority is the
                // package name plus ".provider", and it must match a FileProvider declared for the
                // app, or getUriForFile throws IllegalArgumentException.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareAIImageActivity.this, getPackageName() + ".provider", file));
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Width -1 is MATCH_PARENT; height 0 with weight 1 gives the image all the height the
        // button leaves.
        layout.addView(imageView, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(shareButton);
        setContentView(layout);
    }
}
