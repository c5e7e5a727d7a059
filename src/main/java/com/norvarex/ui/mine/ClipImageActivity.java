/*
 * Loads the bitmap once in init, keeps the square crop in clip, and the confirm button saves that
 * same bitmap. A missing Uri or an unreadable image ends the screen with a toast before the
 * confirm button is wired.
 */
package com.norvarex.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre square of the image at the intent's data Uri; "确定" writes it as a JPEG in
 * the cache folder and returns its file Uri as the result data.
 */
public class ClipImageActivity extends BaseActivity {
    private Bitmap clip;

    @Override
    public int getLayout() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void init() {
        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView im_clip = (ImageView) findViewById(R.id.im_clip);
        Button bt_ok = (Button) findViewById(R.id.bt_ok);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bitmap src = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            // try-with-resources closes the stream even when decoding throws. decodeStream returns
            // null for data it cannot decode, and the check below catches that case too.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                src = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                src = null;
            }
        }
        if (src == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The side is the shorter edge, and each offset is half of what the longer edge has left
        // over. For 1200×800, side is 800, x is 200 and y is 0, giving the centre 800×800 square.
        int side = Math.min(src.getWidth(), src.getHeight());
        clip = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        im_clip.setImageBitmap(clip);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external cache is preferred; the internal cache is used when
                // getExternalCacheDir returns null.
                File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                // A millisecond timestamp in the name keeps repeated saves from overwriting one
                // another.
                File file = new File(dir, "clip_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    Toast.makeText(ClipImageActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    // On a write failure the screen stays open and no result is set.
                    return;
                }
                // The caller receives a file-scheme Uri through getData on the result intent.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                finish();
            }
        });
    }
}
