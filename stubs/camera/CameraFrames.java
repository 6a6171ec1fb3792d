// Stand-in for the device camera used by the QR scanner (zxing.android.CaptureActivity):
// it hands over one frame, a Bitmap decoded from the image file named by setFrameFile(path).
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        try {
            // Read as bytes: decodeFile's file-descriptor path needs reflective access the JVM refuses.
            byte[] data = Files.readAllBytes(Paths.get(frameFile));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }
}
