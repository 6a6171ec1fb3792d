/*
 * Confirmation screen after an application is submitted. Both of its buttons open MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above it in the task, then close this
 * screen.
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

@ContentView(R.layout.activity_apply_success)
public class ApplySuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("提交成功");
    }
    /**
     * Back is bound here too, so it returns home instead of to the previous screen.
     */
    @Event(value = {R.id.toindex,R.id.a_back},type = View.OnClickListener.class)
    private void toindex(View view) {
        Intent intent = new Intent();
        intent.setClass(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
