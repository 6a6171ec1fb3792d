/*
 * Reads a photo's EXIF orientation as degrees and rotates a bitmap by a given angle. The degree
 * returned by readPictureDegree can be passed directly as the angle to rotaingImageView to turn a
 * photo upright.
 */
package com.elrarix.winebank.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片旋转角度处理
 */
public class ImageDispose {

    // 读取照片exif中的旋转角度
    public static int readPictureDegree(String path) {
        // Stays 0 when the tag is missing or normal, when it holds a mirrored value that no case
        // matches, or when the file cannot be read, so callers then skip rotation.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 把图片旋转angle度
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // A null bitmap or an angle of 0 returns the same object, not a copy, so callers must not
        // recycle the input expecting a new bitmap back.
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true as the filter argument smooths the rotated pixels. For 90 or 270 degrees,
        // the result's width and height are swapped compared with the input.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
