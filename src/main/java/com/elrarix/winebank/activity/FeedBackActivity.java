/*
 * Lets a logged-in user send free-text feedback and an optional phone number to the server. init
 * reads the logged-in user from the application and closes the screen at once if there is none;
 * otherwise it stores the member id. submit sends that id, the phone and the text in an HTTP GET,
 * then shows the server's verdict and closes the screen when it reports success.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.handle)
	private TextView handle;
	@ViewInject(R.id.detail)
	private EditText detail;
	@ViewInject(R.id.mobile)
	private EditText etmobile;

	/**
	 * Member id taken from the logged-in user in init; it is only sent by submit once init has
	 * found a user.
	 */
	private int mid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		User user = ((Myapplication) getApplication()).getLoginUser();
		// Without a login the screen toasts and finishes at once, so it never reaches the feedback
		// form.
		if (user == null) {
			ToastUtil.showToast("请登录", FeedBackActivity.this);
			FeedBackActivity.this.finish();
		} else {
			title.setText("意见反馈");
			handle.setText("提交");
			mid = user.getMid();
		}
	}

	@Event(value = R.id.handle, type = View.OnClickListener.class)
	private void submit(View view) {
		// Trimming means text made only of spaces counts as empty and is not sent.
		String msg = detail.getText().toString().trim();
		if (msg.equals("") || msg.equals(null)) {
			ToastUtil.showToast("请填写意见", FeedBackActivity.this);
		} else {
			// The phone field has no check and is sent as typed, even when empty.
			String mobile = etmobile.getText().toString().trim();
			
			RequestParams params = new RequestParams("http://app-server.example/?api/userfeedback/YOUR_API_KEY/11/");
			params.addParameter("mid", mid);
			params.addParameter("mobile", mobile);
			params.addParameter("content", msg);
			
			// The response body is parsed into a Result: ret 0 shows the server's msg and keeps
			// the screen open for another try, ret 1 closes it, and any other ret shows nothing.
			x.http().get(params, new CommonCallback<Result>() {

		    	 @Override  
		         public void onSuccess(Result result) {  
		    		/* 返回参数
		    		 * msg 所需的msg信息
		    		 * ret 0-提交失败 1-提交成功
		    		 * */
		    		if (result==null) {
						ToastUtil.showToast("网络连接失败，请稍后再试", FeedBackActivity.this);
					} else {
						if (result.getRet()==0) {
							ToastUtil.showToast(result.getMsg(), FeedBackActivity.this);
						} else if (result.getRet()==1) {
						ToastUtil.showToast("提交成功", FeedBackActivity.this);
						FeedBackActivity.this.finish();
					}
				}
						
		         } 
				@Override
				public void onCancelled(CancelledException cex) {
					
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}
				@Override
				public void onFinished() {
					
				}
		    });
		}
	}

}
