/*
 * Starts picture flows for one activity: picking from the gallery, shooting with the camera and
 * cropping to a square. Each flow starts an activity for result with its own request code (1
 * album, 2 camera, 3 crop), so the activity's onActivityResult can tell the results apart and pass
 * a picked image on to cropPhoto.
 */
package com.milevia.tyt.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 功能:相册、相机与剪裁，结果回到activity的onActivityResult
 */
public class PhotoUtil {

    //选择相册的requestCode
    private static final int ALBUM_REQUEST_CODE = 1;

    //相机的requestCode
    private static final int CAMERA_REQUEST_CODE = 2;

    //剪裁的requestCode
    private static final int CROP_REQUEST_CODE = 3;

    private Activity activity;

    private PhotoUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call is bound to the activity passed, so results always go to the current screen.
     */
    public static PhotoUtil getInstance(Activity activity) {
        return new PhotoUtil(activity);
    }

    //打开相册
    public void fromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * 打开相机，照片存入外部缓存目录
     *
     * @return 照片的Uri（FileProvider）
     */
    public Uri fromCamera() {
        // Named by the current time in milliseconds, so each shot gets a new file.
        File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, "com.milevia.tyt.FileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        // The camera writes to EXTRA_OUTPUT and returns no image data, so the caller must keep
        // this Uri to find the photo.
        return uri;
    }

    /**
     * 剪裁图片
     *
     * @param in  原图
     * @param out 剪裁后保存的文件
     */
    public void cropPhoto(Uri in, File out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop app writes the image to EXTRA_OUTPUT instead of putting
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
