/*
 * Holds the path of one image picked from the album; being Serializable, it can be stored in a
 * Bundle or Intent extra.
 */
package com.elrarix.winebank.util;

import java.io.Serializable;

/**
 * 相册中选中的一张图片
 */
public class PhotoUpImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
