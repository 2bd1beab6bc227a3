/*
 * Gets a picture in two steps. openPhoto or openCamera either requests its permission or starts
 * the gallery or camera for a result. The owning activity must forward its permission and activity
 * results to requestPermissionCallBack and resultCallBack. A granted permission retries the same
 * open. A returned picture is written as a JPEG to the files directory and passed with its path to
 * the listener. After toNull, opens and results are ignored.
 */
package com.bradavan.liante.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the gallery or takes one with the camera, and hands back the bitmap and its
 * file path. Each source asks for its runtime permission first; the picture is saved as a JPEG in
 * the app's files directory.
 */
public class OpenPhotoOrCamera {

    /**
     * The request codes tie permission and activity results back to their source; MAX_SIDE bounds
     * the gallery bitmap's longer side in pixels.
     */
    private static final int PHOTO = 201, CAMERA = 202, MAX_SIDE = 800;
    private Activity activity;
    private OnPickerBitMapReques listener;

    /**
     * Returns a new picker on every call; keep this instance, since only it holds the listener for
     * its results.
     */
    public static OpenPhotoOrCamera getSpInstance(Activity activity) {
        OpenPhotoOrCamera picker = new OpenPhotoOrCamera();
        picker.activity = activity;
        return picker;
    }

    public void setOnPickerBitmapReques(OnPickerBitMapReques listener) {
        this.listener = listener;
    }

    public void openPhoto() {
        open(PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    public void openCamera() {
        open(CAMERA, Manifest.permission.CAMERA, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private void open(int code, String permission, Intent intent) {
        if (activity == null) return;
        // Without the permission only the request is made; the open runs again from
        // requestPermissionCallBack once it is granted.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
        } else if (code == PHOTO) {
            activity.startActivityForResult(intent.setType("image/*"), code);
        } else {
            activity.startActivityForResult(intent, code);
        }
    }

    public void resultCallBack(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result is ignored without a message.
        if (activity == null || resultCode != Activity.RESULT_OK || data == null) return;
        try {
            Bitmap bitmap = null;
            if (requestCode == PHOTO && data.getData() != null) {
                bitmap = decode(data.getData());
            } else if (requestCode == CAMERA && data.getExtras() != null) {
                // without EXTRA_OUTPUT the camera returns its picture in the "data" extra
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            if (bitmap == null) {
                Init.showToast("图片读取失败");
                return;
            }
            // The millisecond timestamp gives each picture its own file; earlier files are not
            // deleted here.
            File file = new File(activity.getFilesDir(), "head_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (listener != null) listener.onBitMap(bitmap, file.getAbsolutePath());
        } catch (Exception e) {
            Init.showToast("图片读取失败");
        }
    }

    /** Reads the picture at most MAX_SIDE pixels on its longer side, sampled down by powers of 2. */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Doubles the sample until the longer side fits. For 3000x2000: 3000, then 1500, then 750,
        // so sample 4 decodes about 750x500. If the bounds could not be read the sizes are -1, the
        // loop never runs and the null decode is reported as a read failure.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The stream is opened again because the bounds pass consumed the first one.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public void requestPermissionCallBack(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PHOTO && requestCode != CAMERA) return;
        // Only the first result is checked, as each request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PHOTO) openPhoto();
            else openCamera();
        } else {
            Init.showToast("没有权限,无法选择图片");
        }
    }

    /**
     * Clears both references so later calls stop before touching the activity.
     */
    public void toNull() {
        activity = null;
        listener = null;
    }

    public interface OnPickerBitMapReques {
        void onBitMap(Bitmap bitmap, String headPath);
    }
}
