// Stands in for top.zibin.luban.OnCompressListener (Luban image compression callbacks).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called on the main thread before an image is compressed. */
    void onStart();

    /** Called on the main thread with the compressed file (or the original if it was small). */
    void onSuccess(File file);

    /** Called on the main thread when an image could not be read or written. */
    void onError(Throwable e);
}
