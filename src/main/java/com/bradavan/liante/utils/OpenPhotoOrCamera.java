package com.bradavan.liante.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Picks a picture from the gallery or takes one with the camera, and hands back the bitmap and its
 * file path.
 */
public class OpenPhotoOrCamera {

    public static OpenPhotoOrCamera getSpInstance(Activity activity) {
        // pending [screens]
        return new OpenPhotoOrCamera();
    }

    public void setOnPickerBitmapReques(OnPickerBitMapReques listener) {
        // pending [screens]
    }

    public void openPhoto() {
        // pending [screens]
    }

    public void openCamera() {
        // pending [screens]
    }

    public void resultCallBack(int requestCode, int resultCode, Intent data) {
        // pending [screens]
    }

    public void requestPermissionCallBack(int requestCode, String[] permissions, int[] grantResults) {
        // pending [screens]
    }

    public void toNull() {
        // pending [screens]
    }

    public interface OnPickerBitMapReques {
        void onBitMap(Bitmap bitmap, String headPath);
    }
}
