/*
 * Tests the review screen for a received order item: star ratings, text, and photos from the
 * camera or the album. Photo content comes from a content provider registered for tests under the
 * media store authority and from JPEGs generated on disk. Each photo is uploaded as soon as it is
 * added. The screen's private list of uploaded URLs is read by reflection to wait for those
 * uploads. The submitted review is checked on the server, including the item's reviewed flag, a
 * compressed camera upload, behaviour while an upload fails or is pending, and removal of the
 * photo receiver on destroy.
 */
package com.elrarix.winebank.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AlbumsActivity;
import com.elrarix.winebank.activity.MyEvaluateActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ReviewTest extends OrdersBase {

    /** The device's image store as the album picker reads it. */
    public static class Images extends ContentProvider {
        /**
         * Shared and static, so each test must clear it; each path becomes one row of the DATA
         * column.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and sort order, and always returns every path
            // in insertion order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : PATHS) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A JPEG photo; noisy ones are large (several hundred KB), plain ones small. */
    private static File photo(File f, int w, int h, boolean noisy) throws IOException {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes each generated image repeatable between runs.
        Random r = new Random(w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A random colour per pixel keeps JPEG from compressing well; a single colour
                // compresses to very little.
                img.setRGB(x, y, noisy ? r.nextInt(0xffffff) : 0x336699);
            }
        }
        ImageIO.write(img, "jpg", f);
        return f;
    }

    private static void popup(int id) {
        // Picks the latest popup window, the photo source chooser the screen just opened, and taps
        // one of its entries.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(content.findViewById(id));
    }

    /** Touches a star row at its n-th star (1-5). */
    private static void star(Activity a, int row, int n) {
        View stars = a.findViewById(row);
        // Aims at the centre of star n: with a 250 px wide row, n = 2 gives 250 / 5 × 1.5 = 75 px.
        float x = stars.getWidth() / 5f * (n - 0.5f);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, 5, 0);
        stars.dispatchTouchEvent(e);
    }

    @Test
    public void reviewWithCameraAndAlbumPhotosIsKeptAndTheItemCountsAsReviewed() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        // Cleared so paths from an earlier test do not appear in the album.
        Images.PATHS.clear();
        for (int i = 0; i < 9; i++) {
            Images.PATHS.add(photo(new File(dir, "p" + i + ".jpg"), 200 + i, 150, false).getPath());
        }
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // Granting camera and storage permissions lets the screen start the camera and read the
        // album without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject order = seedOrder(5, "4");
        JSONObject line = order.getJSONArray("orderproduct").getJSONObject(0);

        login("13800000001", "123456");
        MyOrder1Activity orders = open(MyOrder1Activity.class, new Intent().putExtra("type", 4));
        ListView list = (ListView) orders.findViewById(R.id.my_ordder_list);
        waitUntil("the order to review", () -> list.getAdapter().getCount() == 1);
        View item = row((ListView) row(list, 0).findViewById(R.id.my_order_list_list), 0);
        tap(item.findViewById(R.id.text_button));
        MyEvaluateActivity review = follow(orders, MyEvaluateActivity.class);
        assertEquals(line.getString("name"), text(review, R.id.text_pname));
        GridView grid = (GridView) review.findViewById(R.id.evaluate_image_gridview);

        // a camera photo, large enough for Luban to compress it
        click(review, R.id.evaluate_image);
        popup(R.id.popup_from_camera);
        Intent camera = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Written where the screen expects the camera output before the result arrives; the result
        // carries no data.
        File shot = photo(new File(Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg"),
                1600, 1200, true);
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the camera photo", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The screen's private list of uploaded image URLs; its size shows how many uploads have
        // finished.
        List<?> urls = ReflectionHelpers.getField(review, "fileUrl");
        waitUntil("its upload", () -> urls.size() == 1);

        // the album: nothing chosen, then 9 chosen of which 8 are allowed; 7 fit beside the camera photo
        click(review, R.id.evaluate_image);
        popup(R.id.popup_from_album);
        AlbumsActivity albums = follow(review, AlbumsActivity.class);
        click(albums, R.id.handle);
        waitForToast("请选择图片");
        GridView pics = (GridView) albums.findViewById(R.id.albums_grid);
        for (int i = 0; i < 9; i++) {
            // Tapping all nine pictures: the ninth exceeds the limit of 8 and is refused with a
            // toast.
            pics.performItemClick(row(pics, i), i, i);
        }
        waitForToast("最多只能选择8张图片");
        assertEquals("完成(8/8)", text(albums, R.id.handle));
        click(albums, R.id.handle);
        assertTrue(albums.isFinishing());
        waitUntil("8 photos", () -> grid.getAdapter().getCount() == 8);
        waitUntil("8 uploads", () -> urls.size() == 8);

        star(review, R.id.xing_list1, 2);
        star(review, R.id.xing_list2, 4);
        click(review, R.id.sure);
        waitForToast("请填写评价内容");
        // An empty text stops the submit before anything reaches the server.
        assertEquals(0, state().comments.size());
        type(review, R.id.text, "酒很好，物流也快");
        click(review, R.id.sure);
        waitForToast("评价成功");
        assertTrue(review.isFinishing());

        JSONObject c = state().comments.get(0);
        assertEquals("酒很好，物流也快", c.getString("content"));
        assertEquals(2, c.getIntValue("star1"));
        assertEquals(4, c.getIntValue("star2"));
        JSONArray images = c.getJSONArray("images");
        assertEquals(8, images.size());
        assertEquals(1, line.getIntValue("iscomment"));
        // the camera photo went up compressed: a smaller JPEG, at most 1280 px wide
        byte[] up = state().upload(images.getString(0).replaceAll(".*/", ""));
        assertNotNull(up);
        assertTrue(up.length < shot.length());
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(up));
        assertTrue(sent.getWidth() <= 1280);
    }

    /** Takes a camera photo on the review screen. */
    private static void shoot(MyEvaluateActivity review) throws IOException {
        click(review, R.id.evaluate_image);
        popup(R.id.popup_from_camera);
        Intent camera = shadowOf(review).getNextStartedActivityForResult().intent;
        // Same 1600 × 1200 noisy photo as in the first test, large enough to be compressed.
        photo(new File(Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg"), 1600, 1200, true);
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void reviewWaitsForItsUploadsAndDeletingAFailedPhotoKeepsTheOthers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seedOrder(5, "4");
        login("13800000001", "123456");
        MyOrder1Activity orders = open(MyOrder1Activity.class, new Intent().putExtra("type", 4));
        ListView list = (ListView) orders.findViewById(R.id.my_ordder_list);
        waitUntil("the order to review", () -> list.getAdapter().getCount() == 1);
        tap(row((ListView) row(list, 0).findViewById(R.id.my_order_list_list), 0).findViewById(R.id.text_button));
        ActivityController<MyEvaluateActivity> screen = Robolectric.buildActivity(MyEvaluateActivity.class,
                waitForStart(orders)).setup();
        MyEvaluateActivity review = screen.get();
        GridView grid = (GridView) review.findViewById(R.id.evaluate_image_gridview);
        // With the proxy on port 1 the first photo's upload fails; the photo still stays in the
        // grid.
        System.setProperty("http.proxyPort", "1");
        try {
            shoot(review);
            waitForToast("无法上传图片，请检查网络连接");
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        shoot(review);
        waitUntil("the second photo", () -> grid.getAdapter().getCount() == 2);
        type(review, R.id.text, "好酒");
        click(review, R.id.sure);
        // The failed photo has no URL yet, so submitting is held back with a please-wait toast.
        assertEquals("图片上传中，请稍后", ShadowToast.getTextOfLatestToast());
        List<?> urls = ReflectionHelpers.getField(review, "fileUrl");
        waitUntil("its upload", () -> urls.size() == 1);

        // Deleting the failed photo, row 0, leaves only the uploaded one, so the submit succeeds
        // with one image.
        tap(row(grid, 0).findViewById(R.id.delete));
        click(review, R.id.sure);
        waitForToast("评价成功");
        assertEquals(1, state().comments.get(0).getJSONArray("images").size());
        // Destroying the screen must unregister its receiver for the photo broadcast.
        screen.destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.elrarix.weikepaikehu.MY_PHOTO")));
    }
}
