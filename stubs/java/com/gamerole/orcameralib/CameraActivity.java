// Stand-in for the ID-card camera device (com.gamerole.orcameralib.CameraActivity), written for this app: writes a
// plain solid-colour placeholder photo (JPEG) to the extra outputFilePath and returns RESULT_OK with its Uri as data.
package com.gamerole.orcameralib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("outputFilePath");
        boolean back = "IDCardBack".equals(getIntent().getStringExtra("contentType"));
        int result = RESULT_CANCELED;
        Intent data = new Intent();
        if (path != null) {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Bitmap photo = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
            // contentType only picks the fill colour here; the library's camera screen uses it to
            // choose the card frame drawn over its preview.
            photo.eraseColor(back ? 0xFFD8DEE8 : 0xFFBFD7EA);
            try (OutputStream os = new FileOutputStream(file)) {
                if (photo.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    result = RESULT_OK;
                    data.setData(Uri.fromFile(file));
                }
            } catch (IOException e) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result, data);
        finish();
    }
}
