// Stand-in for the device camera used by the QR scanner (zxing.android.CaptureActivity):
// it hands over one frame, a Bitmap decoded from the image file named by setFrameFile(path).
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraFrames {

    private static String frameFile;

    public static void setFrameFile(String path) {
        frameFile = path;
    }

    /** The current frame, or null when no frame is available. */
    public static Bitmap nextFrame() {
        if (frameFile == null) {
            return null;
        }
        return BitmapFactory.decodeFile(frameFile);
    }
}
