/*
 * Confirmation screen shown after a submission, offering two ways out: back or the centre button
 * closes it, and the home button returns to MainActivity.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_submit_success)
public class SubmitSuccessActivity extends BaseActivity {
	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("提交成功");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
	}

	@Event(type = OnClickListener.class, value = { R.id.toindex, R.id.to_center})
	private void dosome(View v){
		switch (v.getId()){
			// Closes this screen and returns to whichever screen started it.
			case R.id.to_center:
				finish();
				break;
			case R.id.toindex:
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity in the task, so
				// home is reached without them left behind it; this screen then finishes as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
		}
	}
}
