/*
 * Screen for setting or changing the withdrawal password. It reads the logged-in user's mobile
 * number, asks the server to send an SMS verification code to it, and then posts the new password
 * together with that code. The send button is guarded by isQuering, which stays true from the tap
 * until a background countdown thread has posted TIMER messages down to zero through the
 * main-thread handler. That thread starts when the SMS request finishes. The save path checks the
 * stored mobile, the code and both password fields in order before posting, and isRegisting blocks
 * a second post until a callback clears it.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.UserInfo;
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

@ContentView(R.layout.activity_setting_psw)
public class SettingPswActivity extends BaseActivity {

	private static final int SEND = 11;// 发送成功
	private static final int TIMER = 12;// 倒计时
	private static final int VALID = 13;// 验证码是否正确
	private static final int STOP = 14;// 中断线程
	private static final int ERROR = 10;// 发送失败
	private static final int GET_VALID_CODE = 20;// 获取验证码
	/**
	 * Set when a code request starts. It is cleared when the countdown reaches zero, on a handled
	 * ERROR with arg1 GET_VALID_CODE, on STOP, or when the mobile fails validation. While it is
	 * true, taps on the send button do nothing.
	 */
	private boolean isQuering = false;

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.et_psw)
	private EditText psw;
	@ViewInject(R.id.et_code)
	private EditText code;
	@ViewInject(R.id.et_repsw)
	private EditText re_psw;
	@ViewInject(R.id.send_code)
	private TextView send_code;
	@ViewInject(R.id.psw_see)
	private ImageView psw_see;

	private boolean see;
	private UserInfo userInfo;
	private String mobile;// 手机号
	/**
	 * Holds the number a code was sent to after a ret 1 send response, and null after a rejected
	 * one.
	 */
	private String tel;// 验证码发送成功的手机号
	/**
	 * 1 修改 
	 * 2 设置
	 */
	private int type;// 判断是修改还是设置

	private String validCode;// 验证码
	private String password;// 提现密码
	private String repsw;// 重复输入提现密码
	private int types;
	/**
	 * Guards the save request: it is set before posting and cleared in every callback, so repeated
	 * taps on save send at most one request at a time.
	 */
	private boolean isRegisting = false;
	/**
	 * Stop flag that the countdown loop polls once per second; writing true ends the loop after
	 * its current sleep.
	 */
	private boolean isInterrupted = false;
	private MyProgressDialog dialog;
	private boolean isApplying = false;// 是否申请验证码
	/**
	 * Built on the main thread, so messages posted from the countdown thread are handled here and
	 * may touch views. TIMER carries the remaining seconds in arg1, and ERROR also resets the send
	 * button when arg1 equals GET_VALID_CODE.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERROR:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String message = bundle.getString("error");
					if (!TextUtils.isEmpty(message)) {
						showToast("发送验证失败," + message);
					} else {
						showToast("发送验证失败");
					}
				} else {
					showToast("发送验证失败");
				}
				dialog.dismiss();
				isApplying = false;
				isInterrupted = true;
				if (msg.arg1 == GET_VALID_CODE) {
					send_code.setBackgroundResource(R.drawable.text_style);
					send_code.setText("立即获取");
					isQuering = false;// 重置查询状态
				}
				break;
			case SEND:
				showToast("已发送验证码到手机");
				countDown(40);// 40秒倒计时
				break;
			case TIMER:// 倒计时
				int time = msg.arg1;
				// A countdown started at 40 posts 39, 38, and so on down to 0 and then -1, so the
				// button is restored at 0 and the -1 message repeats the same reset.
				if (time <= 0) {
					send_code.setBackgroundResource(R.drawable.text_style);
					send_code.setText("立即获取");
					isQuering = false;// 重置查询状态
				} else {
					send_code.setText(time + "秒");
				}
				break;
			case STOP:// 中断倒计时
				send_code.setBackgroundResource(R.drawable.text_style);
				send_code.setText("立即获取");
				isQuering = false;
				isInterrupted = false;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is absent, which init and the save callback treat like any
		// value other than 1, that is, the setup flow.
		type = getIntent().getIntExtra("type", 0);
		init();
	}

	@Event(type = OnClickListener.class, value = { R.id.psw_see })
	private void psw_see(View v) {
		// Only the first password field is toggled; the confirmation field keeps its own
		// transformation.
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

	/**
	 * Called from both onCreate and onResume, so the dialog is rebuilt and the user info reread
	 * each time the screen returns. Without a logged-in user it opens LoginActivity and finishes,
	 * leaving mobile unset.
	 */
	private void init() {
		dialog = MyProgressDialog.createDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (type == 1) {
			title.setText("修改交易密码");
		} else {
			title.setText("设置交易密码");
		}

		userInfo = ((Myapplication) getApplication()).getUserInfo();
		if (userInfo == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		mobile = userInfo.getMobile();
	}

	@Event(type = OnClickListener.class, value = { R.id.save })
	private void getback(View v) {
		changepsw();
	}

	@Event(value = { R.id.send_code })
	private void getcode(View v) {
		if (!isQuering) {
			isQuering = true;
			if ("".equals(mobile)) {
				showToast("账号信息异常");
				isQuering = false;
			} else {
				// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
				// Anything else shows a toast and clears the guard so the user can tap again.
				String regExp = "^1[3-9]\\d{9}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(mobile);
				if (!m.matches()) {
					showToast("账号信息异常");
					isQuering = false;
				} else {
					send_code.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_style4));
					send_code.setText("正在发送");

					RequestParams params = new RequestParams(
							"http://shop.example/?api/sendsmscode/YOUR_API_KEY/11/");
					params.addParameter("identity", 1);
					params.addParameter("mobile", mobile);
					params.addParameter("smstype", 2);
					params.addParameter("source", 2);
					// The response is parsed into Result and its message is always shown. A ret of
					// 1 records the number in tel; any other value clears it.
					x.http().get(params, new CommonCallback<Result>() {

						@Override
						public void onSuccess(Result result) {
							showToast(result.getMsg());
							if (result.getRet() == 1) {
								tel = mobile;
							} else {
								tel = null;
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							showToast("服务器异常，请稍后再试" + ex);
						}

						@Override
						public void onCancelled(CancelledException cex) {

						}

						@Override
						public void onFinished() {
							// Runs after success and after error alike, so the 40-second lockout
							// on the send button starts whatever the outcome.
							countDown(40);
						}
					});

				}
			}
		}
	}

	/**
	 * 倒数
	 * 
	 * @param setTime
	 */
	private void countDown(final int setTime) {
		// Set here as well so a countdown started from the SEND message also keeps the button
		// locked.
		isQuering = true;
		send_code.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_style4));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Cleared when the thread starts, so a stop requested before this thread runs is
				// discarded.
				isInterrupted = false;
				int time = setTime;
				// Decrements before sleeping, so each message reports the seconds left once that
				// second has passed. An interrupted sleep is only logged, and the loop carries on.
				while (time >= 0 && !isInterrupted) {
					--time;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("threadException",
								"thread interrupted when sleep", e);
					}
					Message msg = new Message();
					msg.what = TIMER;
					msg.arg1 = time;
					handler.sendMessage(msg);
				}
			}
		}).start(); // 启动倒计时线程
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a toast. The order is: mobile
	 * format, non-empty code, non-empty password of 6 to 18 characters after trimming (5 fails, 18
	 * passes), non-empty confirmation, and both passwords equal.
	 */
	private void changepsw() {
		String regExp = "^1[3-9]\\d{9}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobile);
		if (!m.matches()) {
			showToast("账号信息异常");
		} else {
			validCode = code.getText().toString().trim();
			if ("".equals(validCode)) {
				showToast("请输入验证码");
			} else {
				password = psw.getText().toString().trim();
				if ("".equals(password)) {
					showToast("请输入提现密码");
				} else {
					if (password.length() < 6 || password.length() > 18) {
						showToast("提现密码限制为6-18位");
					} else {
						repsw = re_psw.getText().toString().trim();
						if ("".equals(repsw)) {
							showToast("请再次输入提现密码");
						} else {
							if (!password.equals(repsw)) {
								showToast("两次密码输入不一致");
							} else {
								if (!isRegisting) {
									isRegisting = true;
									RequestParams params = new RequestParams(
											"http://shop.example/?api/agentupdatewithdrawal/YOUR_API_KEY/11/");
									params.addParameter("withdrawal", password);
									params.addParameter("code", validCode);
									params.addParameter("source", 2);
									params.addParameter("mid",
											userInfo.getId());
									x.http().post(params,
											new CommonCallback<Result>() {

												@Override
												public void onSuccess(
														Result result) {
													// For a change (type 1), success just closes the
													// screen. For a first setup, it sets withdraw to 1
													// on the shared UserInfo, stores it back in the
													// application and opens ToTrueActivity, passing type
													// along.
													if (result.getRet() == 1) {
														if (type == 1) {
															finish();
														} else {
															showToast("设置成功");
															userInfo.setWithdraw(1);
															((Myapplication) getApplication())
																	.setUserInfo(userInfo);
															Intent intent = new Intent();
															intent.setClass(
																	SettingPswActivity.this,
																	ToTrueActivity.class);
															intent.putExtra("type", type);
															startActivity(intent);
															finish();
														}
													} else {
														showToast(result
																.getMsg());
														isRegisting = false;
													}
												}

												@Override
												public void onError(
														Throwable ex,
														boolean isOnCallback) {
													showToast(String
															.valueOf(ex));
													isRegisting = false;
												}

												@Override
												public void onCancelled(
														CancelledException cex) {
													isRegisting = false;
												}

												@Override
												public void onFinished() {
													// Runs after every outcome, so save becomes usable
													// again even after a successful response.
													isRegisting = false;
												}
											});

								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Long toast centred on the screen, used for every message in this activity.
	 */
	private void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}
}
