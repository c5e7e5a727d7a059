// Replacement for the TCompress library (com.jkt.tcompress), written for this app: scales an image file to fit
// the max width/height (never enlarging) and writes it as a new file at the given quality and format.
package com.jkt.tcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TCompress {
    private final int maxWidth, maxHeight, quality;
    private final Bitmap.CompressFormat format;
    private final Bitmap.Config config;

    private TCompress(Builder b) {
        maxWidth = b.maxWidth;
        maxHeight = b.maxHeight;
        quality = b.quality;
        format = b.format;
        config = b.config;
    }

    /** Returns the compressed copy (next to the source, or in java.io.tmpdir), or null if the image can't be read or written. */
    public File compressedToFile(File source) {
        if (source == null || !source.isFile()) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        int sample = 1;
        while (o.outWidth / (sample * 2) >= maxWidth && o.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        o.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), o);
        if (bitmap == null) return null;
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        String name = source.getName().replaceFirst("\\.[^.]*$", "") + "_tc" + System.currentTimeMillis() + ext;
        File dir = source.getParentFile();
        if (dir == null || !dir.canWrite()) dir = new File(System.getProperty("java.io.tmpdir"));
        File out = new File(dir, name);
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(format, quality, os) ? out : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static class Builder {
        private int maxWidth = 720, maxHeight = 1280, quality = 80;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private Bitmap.Config config = Bitmap.Config.ARGB_8888;

        public Builder setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; return this; }

        public Builder setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; return this; }

        public Builder setQuality(int quality) { this.quality = quality; return this; }

        public Builder setFormat(Bitmap.CompressFormat format) { this.format = format; return this; }

        public Builder setConfig(Bitmap.Config config) { this.config = config; return this; }

        public TCompress build() { return new TCompress(this); }
    }
}
