/*
 * Shows a full-screen advert image, whose address comes from the "url" intent extra, with a
 * three-second countdown before moving on to MainActivity. A Timer ticks once a second on a
 * background thread and posts each tick to the UI thread, where the number is updated and, when it
 * reaches zero, MainActivity is started and this screen finishes. The skip area and the image each
 * leave early and cancel the timer, and tapping the image also adds the "advert" extra.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.winebank.R;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_advert)
public class AdvertActivity extends BaseActivity {

    @ViewInject(R.id.back_img)
    private ImageView back;
    @ViewInject(R.id.skip_lin)
    private LinearLayout skiplin;
    @ViewInject(R.id.wait_time)
    private TextView tvtime;
    private String url;
    Timer timer = new Timer();
    /**
     * Seconds left on the countdown; the first tick shows 2, so the label reads 2, 1 and then 0
     * before leaving.
     */
    private int stime=3;

    TimerTask timerTask=new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the view update and navigation are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stime--;
                    tvtime.setText(stime+"");
                    // With stime starting at 3, this becomes true on the third tick, about three
                    // seconds after scheduling; cancelling stops later ticks from starting
                    // MainActivity again.
                    if(stime<1){
                        timer.cancel();
                        Intent intent=new Intent();
                        intent.setClass(AdvertActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        hideBottomUIMenu();
    }

    private void init() {

        url=getIntent().getStringExtra("url");
        // Glide loads the image at url into the back ImageView, which also serves as the tap
        // target below.
        Glide.with(this).load(url).into(back);

        skiplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                Intent intent=new Intent();
                intent.setClass(AdvertActivity.this,MainActivity.class);
                startActivity(intent);
                finish();


            }
        });

        // Same exit as skip, but MainActivity also receives "advert" set to 1, telling it the
        // advert image was tapped.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                Intent intent=new Intent();
                intent.setClass(AdvertActivity.this,MainActivity.class);
                intent.putExtra("advert",1);
                startActivity(intent);
                finish();

            }
        });

                // First tick after one second, then one every second until cancelled.
                timer.schedule(timerTask,1000,1000);

    }

    @Override
    protected void onDestroy() {
        // Stops the timer if the screen is closed another way, so a later tick does not start
        // MainActivity after this activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Hides the system bars: API levels 12 to 18 pass View.GONE's value as the visibility flags,
     * and API 19 and up use fullscreen with sticky immersive mode.
     */
    protected void hideBottomUIMenu() {
        //全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
