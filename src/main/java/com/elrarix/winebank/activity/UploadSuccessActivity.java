/*
 * Confirmation screen shown after a payment proof is submitted, offering back, a route to the main
 * screen and a route to the order list; each route finishes this screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.winebank.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_upload_success)
public class UploadSuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("上传成功");
    }
    @Event({R.id.a_back,R.id.upload_success_toindex,R.id.upload_success_toorder})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.upload_success_toindex:
                Intent intent1=new Intent();
                intent1.setClass(UploadSuccessActivity.this,MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity in the task to the top and closes the
                // activities above it, rather than stacking a new one over them.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
            case R.id.upload_success_toorder:
                // The order list is started as a new instance; this screen finishes so Back does
                // not return here.
                Intent intent=new Intent();
                intent.setClass(UploadSuccessActivity.this,MyOrder1Activity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
