/*
 * Lets the user choose personal or enterprise sign-up and opens RegistActivity with "type" 5 or 1,
 * closing itself so back does not return here. On creation it sizes the header image from the
 * screen width.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrarix.winebank.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regist_identity)
public class RegistIdentityActivity extends BaseActivity {

    @ViewInject(R.id.beijing)
    private ImageView beijing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) beijing.getLayoutParams();
        // Height is two-thirds of the screen width, e.g. 1080 wide gives 720.
        params.height = (int) (width / 1.5);
        beijing.setLayoutParams(params);
    }

    @Event({R.id.personal, R.id.enterprise})
    private void onClick(View view) {
        // Both buttons share one handler, dispatched by view id.
        switch (view.getId()) {
            case R.id.personal:
                Intent intent = new Intent();
                intent.setClass(this, RegistActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                finish();
                break;
            case R.id.enterprise:
                Intent intent01 = new Intent();
                intent01.setClass(this,RegistActivity.class);
                intent01.putExtra("type",1);
                startActivity(intent01);
                finish();
                break;
        }
    }
}
