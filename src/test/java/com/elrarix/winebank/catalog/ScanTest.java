/*
 * Tests the QR scanner through a camera stub. CameraFrames.setFrameFile names a PNG that the
 * capture screen reads as its frame, and frame() draws that PNG from a text. scan() runs the
 * capture screen a caller started, checks its result, and hands that result back to the caller,
 * which shows the code as a toast. The After hook clears the frame file, so any later test starts
 * with none set.
 */
package com.elrarix.winebank.catalog;

import static com.elrarix.winebank.catalog.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.*;
import com.elrarix.winebank.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import camera.CameraFrames;

/** Job 11: the QR scanner, from the home page and from the search results. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {
    /**
     * The URL encoded in the successful frames, which is also the content expected in the result
     * and the toast.
     */
    private static final String CODE = "http://shop.example/?product/&pid=3";

    /** A camera frame: a PNG of this text as a QR code, blank for null. */
    private static String frame(String text) throws Exception {
        // The image is 300 by 300 RGB. For null text, new BitMatrix(300) has no bits set and the
        // frame comes out all white.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // A set bit becomes a black pixel and a clear bit a white one.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // The file is marked deleteOnExit and its path is handed to CameraFrames by the caller.
        File f = File.createTempFile("frame", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** Runs the capture screen the caller started and hands its result back. */
    private static void scan(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertStarts(CaptureActivity.class, started.intent);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // Given a readable frame, the capture screen decodes it during setup and finishes with
        // RESULT_OK, the decoded text and a bitmap.
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(CODE, result.getStringExtra("codedContent"));
        assertNotNull(result.<Bitmap>getParcelableExtra("codedBitmap"));
        // The result is fed back under the caller's own request code, and the caller then shows
        // the scanned code as a toast.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(CODE, ShadowToast.getTextOfLatestToast());
    }

    @After
    public void noCamera() {
        // Clears the frame so that the next test does not find a camera image left from this one.
        CameraFrames.setFrameFile(null);
    }

    @Test
    public void homeAndSearchResultsShowTheScannedCode() throws Exception {
        CameraFrames.setFrameFile(frame(CODE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.sys);
        // Without camera permission the tap requests it. That request is recorded as a start for
        // result whose intent names no component, and it is taken off here so that scan() later
        // reads the capture start.
        assertNull(shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The permission is granted in the shadow application and then the callback is called
        // directly, which makes the screen go on to start the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        scan(main);

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("key", "茅台")).setup().get();
        // Permission is already granted in this test, so the results screen's scan button goes
        // straight to capture.
        click(results, R.id.sys);
        scan(results);
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        // Both a blank frame and no frame file at all must give the not-found toast and hint while
        // the screen stays open.
        for (String file : new String[]{frame(null), null}) {
            CameraFrames.setFrameFile(file);
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
            assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
            assertEquals("未发现二维码", text(capture, R.id.capture_hint));
            assertFalse(capture.isFinishing());
        }
    }
}
