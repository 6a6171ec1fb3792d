/*
 * Resets a forgotten password in two steps: the user asks for an SMS code for a phone number, then
 * submits that number, the code and a new password. getcode checks the number, requests the code
 * and then starts countDown, whose background thread posts TIMER messages to handler so the send
 * button shows the seconds left and re-enables at zero. The flags isQuering and isRegisting keep a
 * second code request or reset request from starting while one is pending. tel links the steps:
 * once the server accepts a code request, changepsw only accepts that same number.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.widget.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_forget_psw)
public class ForgetPswActivity extends BaseActivity {

	@ViewInject(R.id.et_mobile)
	private EditText remobile;
	@ViewInject(R.id.et_code)
	private EditText code;
	@ViewInject(R.id.et_psw)
	private EditText psw;
	@ViewInject(R.id.et_repsw)
	private EditText re_psw;
	@ViewInject(R.id.send_code)
	private TextView send_code;
	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.psw_see)
	private ImageView psw_see;

	/**
	 * Values of msg.what read by handler; GET_VALID_CODE is instead compared with arg1 in the
	 * ERROR case.
	 */
	private static final int ERROR = 10;// 发送失败
	private static final int SEND = 11;// 发送成功
	private static final int TIMER = 12;// 计时器
	private static final int VALID = 13;
	private static final int STOP = 14;// 停止查询
	private static final int GET_VALID_CODE = 20;// 获取验证码

	private String mobile;
	private String repsw;
	private String validCode;
	private String password;
	private boolean see;
	private MyProgressDialog dialog;
	/**
	 * Set to the number only when the code request returns ret 1, and cleared on any other ret.
	 */
	private String tel;// 电话号码，防止修改手机号

	/**
	 * True from a code tap until the countdown reaches zero, or until a STOP message or an ERROR
	 * message with arg1 GET_VALID_CODE clears it.
	 */
	private boolean isQuering = false;
	private boolean isRegisting = false;

	/**
	 * Set true by the handler in the ERROR case; the countdown loop checks it once per second and
	 * stops.
	 */
	private boolean isInterrupted = false;
	private boolean isApplying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		dialog = MyProgressDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPswActivity.this.finish();
			}
		});
		title.setText("找回密码");
	}

	@Event(value = R.id.psw_see, type = View.OnClickListener.class)
	private void psw_see(View v) {
		// Toggles between masked and plain display of the new password field only; the confirm
		// field stays as it is.
		if (see) {
			see = false;
			psw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			see = true;
			psw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
	}

	@Event(value = R.id.find_bt, type = View.OnClickListener.class)
	private void getback(View view) {
		changepsw();
	}

	@Event(value = R.id.send_code)
	private void getcode(View view) {
		// Each early return clears isQuering again, so a bad number does not lock the button.
		if (!isQuering) {
			isQuering = true;
			final String account = remobile.getText().toString().trim();
			if ("".equals(account)) {
				showToast("请输入11位手机号码");
				isQuering = false;
				return;
			}
			// Eleven digits, starting with 1 and then 3 to 9: 13812345678 matches, 12812345678
			// does not.
			Pattern p = Pattern
					.compile("^1[3-9]\\d{9}$");
			Matcher m = p.matcher(account);
			if (!m.matches()) {
				showToast("电话号码格式不正确");
				isQuering = false;
				return;
			}

			send_code.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_style4));
			send_code.setText("正在发送");

			RequestParams params = new RequestParams("http://app-server.example/?api/sendsmscode/YOUR_API_KEY/11/");
			params.addParameter("identity", 1);
			params.addParameter("mobile", account);
			params.addParameter("smstype", 2);
			params.addParameter("source", 2);
			x.http().get(params, new CommonCallback<Result>() {

				@Override
				public void onSuccess(Result result) {
					showToast(result.getMsg());
					if (result.getRet()==1) {
						tel = account;
					}else{
						tel=null;
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast("服务器异常，请稍后再试" + ex);
				}

				// Runs after success, error or cancel alike, so the 40-second lockout starts
				// whatever the outcome.
				@Override
				public void onFinished() {
					countDown(40);
				}
			});
		}
	}

	/**
	 * Starting at 40, the loop decrements before each one-second sleep, so it posts 39, 38 … 0 and
	 * then -1 before the test time >= 0 fails.
	 */
	private void countDown(final int setTime) {
		isQuering = true;
		send_code.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_style4));
		new Thread(new Runnable() {

			@Override
			public void run() {
				isInterrupted = false;
				int time = setTime;
				while (time >= 0 && !isInterrupted) {
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("threadException", "thread interrupted when sleep", e);
					}
					Message msg = new Message();
					msg.what = TIMER;
					msg.arg1 = time;
					// Views may only be changed on the main thread, so the worker thread hands
					// each tick to handler.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void changepsw() {
		mobile = remobile.getText().toString().trim();
		Pattern p = Pattern
				.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobile);
		if (!m.matches()) {
			showToast("手机号码格式不正确");
			return;
		}
		// A null tel means no code has been accepted yet, so any well-formed number passes this
		// check.
		if (tel!=null && !tel.equals(mobile)) {
			showToast("手机号码输入不一致");
			return;
		}
		validCode = code.getText().toString().trim();
		if ("".equals(validCode)) {
			showToast("请输入验证码");
			return;
		}
		password = psw.getText().toString().trim();
		if ("".equals(password)) {
			showToast("请输入密码");
			return;
		}
		// Length is counted after trimming: a 5-character password fails, as does a 19-character
		// one.
		if (password.length() < 6 || password.length() > 18) {
			showToast("密码限制为6-18位");
			return;
		}
		repsw = re_psw.getText().toString().trim();
		if (!password.equals(repsw)) {
			showToast("两次密码输入不一致");
			return;
		}
		// Checks run before this guard, so a second tap while a reset is pending still shows
		// validation toasts but sends nothing.
		if (!isRegisting) {
			isRegisting = true;
			
			RequestParams params = new RequestParams("http://app-server.example/?api/resetpassword/YOUR_API_KEY/11/");
			params.addParameter("mobile", mobile);
			params.addParameter("password", password);
			params.addParameter("code", validCode);
			params.addParameter("identity", 1);
			params.addParameter("source", 2);
			// Unlike the code request, the reset is sent as a POST.
			x.http().post(params, new CommonCallback<Result>() {

				@Override
				public void onSuccess(Result result) {
					if (result.getRet()==1) {
						showToast("修改成功");
						ForgetPswActivity.this.finish();
					} else{
						showToast(result.getMsg());
						isRegisting = false;
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					showToast(ex + "");
					isRegisting = false;
				}

				@Override
				public void onCancelled(CancelledException cex) {
					isRegisting = false;
				}
					
				@Override
				public void onFinished() {
					// Runs after every outcome, so the flag is cleared even when the success
					// branch left it set.
					isRegisting = false;
				}
		   });
		}
		
	}

	 private void showToast(String msg) {  
	        Toast toast = Toast.makeText(ForgetPswActivity.this, msg,  
	                Toast.LENGTH_LONG);  
	        toast.setGravity(Gravity.CENTER, 0, 0);  
	        toast.show();  
	    } 

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Bundle data = msg.getData();
				if (data != null) {
					String error = data.getString("error");
					if (!TextUtils.isEmpty(error)) {
						 showToast("发送验证失败," + error);
					} else {
						 showToast("发送验证失败");
					}
				} else {
					 showToast("发送验证失败");
				}
				dialog.dismiss();
				isApplying = false;
				isInterrupted = true;
				// Only an error tagged as a code request re-enables the send button; other errors
				// just stop the countdown.
				if (msg.arg1 == GET_VALID_CODE) {
					send_code.setBackgroundResource(R.drawable.text_style);
					send_code.setText("立即获取");

					isQuering = false;
				}
				break;
			case SEND:
				 showToast("已发送验证码到手机");
				countDown(40);
				break;
			case TIMER:
				int time = msg.arg1;
				// At 0 the button is reset; the final -1 tick resets it again with no visible
				// change.
				if (time <= 0) {
					send_code.setBackgroundResource(R.drawable.text_style);
					send_code.setText("立即获取");

					isQuering = false;
				} else {
					send_code.setText(time + "秒");
				}
				break;
			case STOP:
				send_code.setBackgroundResource(R.drawable.text_style);
				send_code.setText("立即获取");

				isQuering = false;
				isInterrupted = false;
				break;
			}
		}
	};

}
