/*
 * Prepares images for upload: compressScale shrinks a bitmap to fit 480x800, saveImage writes it
 * as a JPEG into a cache directory and returns the path, and imageToBase64 reads a file back as
 * one unwrapped Base64 string.
 */
package com.milevia.tyt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能:图片压缩、保存与转Base64
 */
public class BitmapUtil {

    //压缩后的最大宽高
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 图片文件转Base64（不换行），读取失败返回null
     */
    public static String imageToBase64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read() may return fewer bytes than asked, so the loop goes on until the buffer is
            // full or the stream ends early.
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len == -1) {
                    break;
                }
                read += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 按比例缩小到480x800以内，小图原样返回
     */
    public static Bitmap compressScale(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The smaller ratio wins so that both sides fit: 1080x1920 gives min(0.444, 0.417) = 0.417
        // and scales to 450x800, while 400x600 gives 1.2, so the same bitmap object comes back
        // unscaled.
        float scale = Math.min((float) MAX_WIDTH / width, (float) MAX_HEIGHT / height);
        if (scale >= 1) {
            return image;
        }
        // max(1, …) keeps a very thin image from rounding a side down to zero pixels, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    /**
     * 以JPEG存入缓存目录
     *
     * @return 图片的绝对路径
     */
    public static String saveImage(String name, Bitmap bitmap, Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
