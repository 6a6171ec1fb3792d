package com.elrarix.winebank.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrarix.winebank.AppTestBase;
import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Area;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the account tests: a photo from the album or the camera, an area picked from a list. */
abstract class Steps extends AppTestBase {
    /** The size of the test photo, unlike any drawable of the app. */
    static final int W = 123, H = 77;

    static File jpeg(File f) throws IOException {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static void tap(Activity a, int id) {
        click(a, id);
    }

    /** The content of the pop-up window the screen showed last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the photo options with the view picker, chooses the album and returns a JPEG file from it. */
    static void pickFromAlbum(Activity a, int picker) throws IOException {
        grantPhotoPermissions();
        tap(a, picker);
        popup().findViewById(R.id.popup_from_album).performClick();
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        File f = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "album/licence.jpg"));
        shadowOf(a).receiveResult(it.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitForPhoto(a, picker);
    }

    /** Opens the photo options with the view picker, chooses the camera and "takes" a photo into its output file. */
    static void takePhoto(Activity a, int picker) throws IOException {
        grantPhotoPermissions();
        tap(a, picker);
        popup().findViewById(R.id.popup_from_camera).performClick();
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        Uri out = it.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()));
        shadowOf(a).receiveResult(it.intent, Activity.RESULT_OK, null);
        waitForPhoto(a, picker);
    }

    private static void waitForPhoto(Activity a, int view) {
        waitUntil("the photo shown", () -> {
            Drawable d = ((ImageView) a.findViewById(view)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == W;
        });
    }

    /** Waits for the area list to hold the name, then taps it. */
    static void pickArea(Activity a, int list, String name) {
        ListView l = (ListView) a.findViewById(list);
        int[] pos = {-1};
        waitUntil(name, () -> {
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                if (name.equals(((Area) l.getAdapter().getItem(i)).getName())) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(l).performItemClick(pos[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
