/*
 * Shows a confirmation screen after a submission and sends the user onward. One button closes both
 * this screen and the ProductDetailActivity2 instance held in that class's static field. Another
 * returns to MainActivity, and back simply closes this screen.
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

@ContentView(R.layout.activity_agent_success)
public class AgentSuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("提交成功");
    }
    @Event({R.id.upload_success_toorder,R.id.upload_success_toindex,R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_success_toorder:
                // The product detail screen is closed through its static reference before this one
                // finishes, so the user lands on whatever sat beneath both.
                ProductDetailActivity2.productDetailActivity2.finish();
                finish();
                break;
            case R.id.upload_success_toindex:
                Intent intent = new Intent();
                intent.setClass(this,MainActivity.class);
                // CLEAR_TOP closes every activity stacked above an existing MainActivity in the
                // task, so home does not pile on another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.a_back:
                finish();
                break;
        }
    }
}
