/*
 * Takes one frame from CameraFrames, shows it and tries to read a QR code from it; on success it
 * finishes with RESULT_OK and an intent carrying the decoded text and the frame. With no frame or
 * no code it stays open, showing a hint and a toast. The views are injected by xUtils from the
 * annotated layout, and the back button finishes the activity through an @Event handler.
 */
package com.elrarix.winebank.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.BaseActivity;
import com.elrarix.winebank.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import camera.CameraFrames;

/**
 * 扫一扫：从相机画面中识别二维码，结果以 "codedContent"(String) 和 "codedBitmap"(Bitmap) 返回
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity {
    /**
     * Extra keys under which the caller reads the decoded text and the frame from the result
     * intent.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.capture_frame)
    private ImageView capture_frame;
    @ViewInject(R.id.capture_hint)
    private TextView capture_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("扫一扫");
        // Decoding runs once, as soon as the injected views are ready.
        scan();
    }

    @Event(value = R.id.a_back, type = View.OnClickListener.class)
    private void back(View view) {
        finish();
    }

    private void scan() {
        Bitmap frame = CameraFrames.nextFrame();
        // A null frame falls through to the not-found hint, the same as a frame without a code.
        if (frame != null) {
            capture_frame.setImageBitmap(frame);
            String content = decode(frame);
            if (content != null) {
                Intent intent = new Intent();
                intent.putExtra(DECODED_CONTENT_KEY, content);
                // The Bitmap itself goes into the result as a Parcelable extra.
                intent.putExtra(DECODED_BITMAP_KEY, frame);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }
        capture_hint.setText("未发现二维码");
        ToastUtil.showToast("未发现二维码", this);
    }

    //识别画面中的二维码，没有则返回 null
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, rows of width ints; a 640 x 480 frame fills 307200 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns the luminance values into the black-and-white matrix the reader
        // scans.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are tried, TRY_HARDER trades speed for a more thorough search, and the
        // code's bytes are read as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
