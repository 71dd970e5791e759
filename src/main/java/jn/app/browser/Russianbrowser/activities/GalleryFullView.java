package jn.app.browser.Russianbrowser.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import jn.app.browser.Russianbrowser.R;

/**
 * Shows one saved creation full screen. The "FileName" extra is a bare file name inside the
 * gallery folder that GalleryView lists.
 */
public class GalleryFullView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_full_view);

        ImageView imgFullView = findViewById(R.id.imgFullView);
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/PhotoLab/Gallery", getIntent().getStringExtra("FileName"));
        imgFullView.setImageURI(Uri.fromFile(file));
    }
}
