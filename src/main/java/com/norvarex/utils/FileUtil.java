/*
 * Turns a Uri into a filesystem path in three tiers. File or schemeless Uris give their path
 * directly. Content Uris first try the MediaStore DATA column, and otherwise the content is copied
 * into the cache folder and that copy's path is returned. Other schemes and any copy failure give
 * null.
 */
package com.norvarex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /** Uri 转本地文件路径；content:// 查不到路径时复制到缓存目录 */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A schemeless Uri is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            // The query can throw for providers without a DATA column. Such errors are swallowed
            // so that the copy fallback still runs.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A recorded path that no longer exists on disk falls through to copying.
        if (path != null && new File(path).exists()) {
            return path;
        }
        try {
            // The copy always gets a .jpg name, whatever the source type.
            File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + ".jpg");
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
