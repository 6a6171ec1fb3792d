/*
 * Decides whether a path names an image using only its extension: the text after the last dot is
 * lowercased and must equal one of a fixed list of image suffixes.
 */
package com.elrarix.winebank.util;

/**
 * 按扩展名判断文件类型
 */
public class MediaFileUtil {

    private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp"};

    public static boolean isImageFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Example: "a/b.PNG" yields "png" and matches; a path ending in a dot yields an empty
        // extension and fails.
        String ext = path.substring(dot + 1).toLowerCase();
        for (String type : IMAGE_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
