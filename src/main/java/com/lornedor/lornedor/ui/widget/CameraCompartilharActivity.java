package com.lornedor.lornedor.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.ui.Imagens;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the camera app and shares it, then finishes.
 */
public class CameraCompartilharActivity extends Activity {
    private static final int CAMERA_REQUEST = 1;
    private static final String STATE_PATH = "path";

    private String mPathFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPathFoto = savedInstanceState.getString(STATE_PATH);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        try {
            File photoFile = new Imagens().createTempFile();
            // The camera app writes the photo to this file, read back in onActivityResult.
            mPathFoto = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        } catch (IOException ex) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, mPathFoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                Imagens clsImagens = new Imagens();
                Bitmap bitmap = clsImagens.getImagemRotacionada(mPathFoto);
                startActivity(Intent.createChooser(clsImagens.getIntentCompartilhar(bitmap),
                        getString(R.string.share_with)));
            } catch (IOException ignore) { }
        }
        finish();
    }
}
