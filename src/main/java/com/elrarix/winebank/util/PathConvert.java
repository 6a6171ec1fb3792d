/*
 * Turns an image Uri returned by a picker into a filesystem path. Document Uris are resolved by
 * provider authority. External-storage ids map onto the primary storage root. Download and media
 * ids are looked up through the content resolver's data column. Other content Uris are queried
 * directly, file Uris yield their own path, and anything unrecognised gives null.
 */
package com.elrarix.winebank.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的Uri转换成图片文件的绝对路径
 */
public class PathConvert {

    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        // A null context or Uri returns null instead of throwing.
        if (context == null || imageUri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String authority = imageUri.getAuthority();
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // External-storage ids have the form "volume:relative/path"; only the "primary"
                // volume is mapped, so "primary:DCIM/a.jpg" becomes the storage root plus
                // "/DCIM/a.jpg", and other volumes fall through to the final null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // The download document id is parsed as a number and appended to the public
                // downloads Uri; a non-numeric id makes Long.valueOf throw NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like "type:rowId"; the type picks the image, video or audio table
                // and the row id is bound to the _ID selection, while an unknown type leaves
                // contentUri null, which getDataColumn turns into null.
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            // Google相册
            if ("com.google.android.apps.photos.content".equals(imageUri.getAuthority())) {
                // For this photos provider authority the last path segment itself is returned as
                // the path, with no query.
                return imageUri.getLastPathSegment();
            }
            return getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        return null;
    }

    /**
     * Queries only the DATA column of the Uri with the optional selection and returns the first
     * row's value, or null when the Uri is null, the resolver returns no cursor, or there are no
     * rows; the finally block closes the cursor on every path, including the early return.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
