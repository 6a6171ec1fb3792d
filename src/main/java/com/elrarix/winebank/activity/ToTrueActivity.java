/*
 * Runs the screen for submitting a cash application to a bank card. On start it requires a
 * logged-in user and cached user info, then loads the default card and after that the user's
 * balance for the amount hint. Confirming asks for a transaction password in a dialog. Amounts of
 * 2000 or more first open a code panel with a cover, and a second confirm sends the request with
 * the SMS code. The send-code button drives a background countdown thread that posts TIMER
 * messages to the handler, while the isQuering and issub flags keep duplicate code requests and
 * submissions out while one is running.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Card;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.NewCardRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.ClearEditText;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.necer.ndialog.NDialog;

import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_to_true)
public class ToTrueActivity extends BaseActivity {
    /**
     * Cached profile from the application object; its mobile number is where verification codes
     * are sent, and init leaves the screen if it is absent.
     */
    private UserInfo userInfo;
    @ViewInject(R.id.card)
    private TextView tvcard;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.bank_name)
    private TextView bank_name;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.agree)
    private TextView agree;
    @ViewInject(R.id.totrue_money)
    private ClearEditText get_money;
    @ViewInject(R.id.lin1)
    private LinearLayout linearLayout;
    @ViewInject(R.id.send_code)
    private TextView send_code;
    @ViewInject(R.id.checkcode)
    private EditText code;
    @ViewInject(R.id.code_layout)
    private LinearLayout code_lin;
    @ViewInject(R.id.close)
    private ImageView close;
    @ViewInject(R.id.card_rel)
    private RelativeLayout card_rel;
    @ViewInject(R.id.certify_cover)
    private View cover;
    /**
     * Progress dialog built in init; the ERROR branch of the handler dismisses it.
     */
    private MyProgressDialog dialog;
    /**
     * Amount passed in by the caller; when nonzero it prefills and locks the amount field.
     */
    private double balance;
    /**
     * Sent as the type parameter of the cash request; it is 1 when the starting intent carries no
     * value.
     */
    private int type;
    /*短信定时**/
    private boolean issub = false;
    /**
     * True from the moment a code request starts until the countdown reaches zero, so extra taps
     * on the send button are ignored.
     */
    private boolean isQuering = false;
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int TIMER = 12;
    private static final int VALID = 13;
    private static final int STOP = 14;
    private static final int GET_VALID_CODE = 20;
    //记录当前线程是否被中断
    private boolean isInterrupted = false;
    /**
     * Id of the logged-in user, sent as mid with the card, balance and cash requests.
     */
    private int mid;
    /**
     * Last text typed into the password dialog, kept so the second confirm on the code panel can
     * send it again.
     */
    private String psw;
    private PopupWindow popupWindow;
    private View view;
    /**
     * Card used for the request; it stays 0 until the default card loads or a card is picked in
     * CardActivity2.
     */
    private int cardid;
    /**
     * Balance text from the user-info response, shown only in the amount hint.
     */
    private String sbalance;
    /**
     * Remark from the starting intent, forwarded as the note parameter.
     */
    private String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        note = intent.getStringExtra("note");
        type = intent.getIntExtra("type", 1);
        balance = intent.getDoubleExtra("balance", 0);
        // For example, a balance extra of 150.0 shows "150.0" in the field, and touch can no
        // longer focus the field, so the amount stays as passed in.
        if (balance != 0) {
            get_money.setFocusableInTouchMode(false);
            get_money.setText(balance + "");
        }
        init();
    }

    /**
     * Wires the click handlers and starts the load chain. Both user checks send the user to
     * LoginActivity and close this screen, so nothing below them runs without a mid and a mobile
     * number.
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("提现");
        User user2 = ((Myapplication) getApplication()).getLoginUser();
        if (user2 == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            mid = user2.getMid();
            userInfo = ((Myapplication) getApplication()).getUserInfo();
            if (userInfo == null) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Tapping the cover or the close icon hides the code panel again, which makes the
                // next confirm go back through the password dialog.
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        code_lin.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cover.setVisibility(View.GONE);
                        code_lin.setVisibility(View.GONE);
                    }
                });
                // Request code 1 here is matched in onActivityResult to take the picked card.
                card_rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(ToTrueActivity.this, CardActivity2.class);
                        startActivityForResult(intent, 1);
                    }
                });
                /**设置确定按钮**/
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm button has two stages. While the code panel is hidden it
                        // opens the password dialog; once the panel is shown, it re-reads the
                        // amount and submits with the stored password and the code flag set to 1.
                        if (code_lin.getVisibility() != View.VISIBLE) {
                            totrue(view);
                            return;
                        }
                        String input = get_money.getText().toString().trim();
                        if(input.equals("")||input.equals(".")){
                            ToastUtil.showToast("请填写提现金额",ToTrueActivity.this);
                        }else{
                            // Float.valueOf takes text such as "12.5"; an empty field or a lone
                            // dot is stopped by the check above.
                            Float money = Float.valueOf(input);
                            gettrue(psw,money,1);
                        }
                    }
                });
                // Loads the default card; its completion callback then fetches the balance, so the
                // two requests run one after the other.
                getdefaultcard();
            }
        }
    }
    /**获取验证码**/
    @Event(R.id.send_code)
    private void getcode(View view) {
        // The guard is cleared only by the countdown reaching zero or by the STOP and ERROR
        // handler branches, not by the request callbacks.
        if (!isQuering) {
            isQuering = true;
            String account = userInfo.getMobile();
            send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
            send_code.setText("正在发送");
            // Sends the user's mobile number with identity 2 and source 2; the server's message is
            // shown as a toast whatever its result code.
            RequestParams params = new RequestParams("http://api.service.example/?api/sendsmscode/API_KEY_PLACEHOLDER/11/");
            params.addParameter("identity", 2);
            params.addParameter("mobile", account);
            params.addParameter("source", 2);
            x.http().get(params, new Callback.CommonCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    showToast(result.getMsg());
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
                    // Runs after success and after error alike, so the button starts its 40-second
                    // countdown once the request finishes.
                    countDown(40);
                }
            });
        }
    }

    /**验证码倒计时**/
    private void countDown(final int setTime) {
        // Sets the guard again, so a countdown started from the SEND branch also blocks new code
        // requests.
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        // The sleeping runs on a separate thread, and each tick is handed to the main thread
        // through the handler, which is the only place the button is changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isInterrupted = false;
                int time = setTime;
                // Trace for setTime 40: the counter drops before each one-second sleep, so the
                // messages carry 39, 38 and so on down to 0 and then -1, about 41 seconds in all.
                // Setting isInterrupted ends the loop after its current tick.
                while (time >= 0 && !isInterrupted) {
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);

                }
            }
        }).start();
    }

    /**
     * Applies the code button's state changes on the main thread, one case per message kind.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND:
                    showToast("已发送验证码到手机");
                    countDown(40);
                    break;

                case TIMER:
                    int time = msg.arg1;
                    // At 0 or below the button returns to its idle style and text and the guard is
                    // cleared; above that it shows the seconds left.
                    if (time <= 0) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    } else {
                        send_code.setText(time + "秒");
                    }
                    break;
                // Shows the error text from the bundle when present, dismisses the progress dialog
                // and ends the countdown loop after its current tick. The button is reset only
                // when arg1 is GET_VALID_CODE.
                case ERROR:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String error = bundle.getString("error");
                        if (!TextUtils.isEmpty(error)) {
                            showToast("发送验证失败," + error);
                        } else {
                            showToast("发送验证失败");
                        }
                    } else {
                        showToast("发送验证失败");
                    }
                    dialog.dismiss();
                    isInterrupted = true;
                    if (msg.arg1 == GET_VALID_CODE) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }
                    break;
                // Resets the button and both flags, so a later countdown can run.
                case STOP:
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
            }
        }
    };

    /**点击确定**/
    @Event(type = View.OnClickListener.class,value = R.id.agree)
    private void totrue(View view) {
        // Empty text or a lone dot is rejected before parsing.
        String oldmoney = get_money.getText().toString().trim();
        if(oldmoney.equals("")||oldmoney.equals(null)||oldmoney.equals(".")){
            ToastUtil.showToast("请填写提现金额",ToTrueActivity.this);
        }else {
            /**转换成浮点数**/
            final Float money = Float.valueOf(oldmoney);
            // The password dialog's callback decides the path. which 0 is the forgot-password
            // button and opens SettingPswActivity with type 1; any other value treats the input as
            // the password. For example, 2500 shows the code panel and waits for the second
            // confirm, while 1500 is submitted at once with the code flag 0.
            NDialog nDialog = new NDialog(ToTrueActivity.this);
            nDialog.setTitle("输入交易密码")
                    .setTitleColor(Color.parseColor("#363636"))
                    .setTitleSize(13)
                    .setTitleCenter(true)
                    .setInputTextColor(Color.parseColor("#363636"))
                    .setInputHintText("请输入交易密码")
                    .setInputHintTextColor(Color.parseColor("#333333"))
                    .setInputTextSize(13)
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .setInputLineColor(Color.parseColor("#ffffff"))
                    .setPositiveButtonText("确定")
                    .setNegativeButtonText("忘记密码？")
                    .setNegativeTextColor(Color.parseColor("#c1c1c1"))
                    .setOnInputListener(new NDialog.OnInputListener() {
                        @Override
                        public void onClick(String s, int which) {
                            // Stored for the forgot-password button too, so the field holds the
                            // latest dialog input.
                            ToTrueActivity.this.psw = s;
                            switch (which) {
                                case 0:
                                    Intent intent1 = new Intent(ToTrueActivity.this, SettingPswActivity.class);
                                    intent1.putExtra("type", 1);
                                    startActivity(intent1);
                                    break;
                                case 1:
                                    if (money >= 2000) {
                                        code_lin.setVisibility(View.VISIBLE);
                                        cover.setVisibility(View.VISIBLE);
                                    } else {
                                        gettrue(psw,money,0);
                                    }
                                    break;
                                default:
                                    if (money >= 2000) {
                                        code_lin.setVisibility(View.VISIBLE);
                                        cover.setVisibility(View.VISIBLE);
                                    } else {
                                        gettrue(psw,money,0);
                                    }
                                    break;
                            }
                        }
                    }).create(200).show();
        }
    }


    /**
     * Posts the cash application. isRealname 1 adds the SMS code and refuses to send when it is
     * empty; 0 sends without it.
     */
    private void gettrue(String psw,Float money,int isRealname) {
        // issub drops repeated taps while a request is in flight. It is cleared in onFinished, or
        // before returning when the code is missing.
        if (!issub) {
            issub = true;
            // The pattern has no required integer digit and rounds to two decimals, so 1500.5
            // becomes "1500.50" and 0.5 becomes ".50".
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String newmoney = decimalFormat.format(money);
            RequestParams params = new RequestParams("http://api.service.example/?api/cashapply/API_KEY_PLACEHOLDER/11/");
            params.addParameter("mid", mid);
            params.addParameter("cardid", cardid);
            params.addParameter("money", newmoney);
            params.addParameter("withdraw", psw);
            /**备注**/
            params.addParameter("note", note);
            params.addParameter("type",type);
            if(isRealname==1){
                params.addParameter("checkcode", code.getText().toString().trim());
                // The code parameter is added first, but an empty code returns here before
                // anything is posted.
                if(code.getText().toString().trim().equals("")||code.getText().toString().trim()==null){
                    ToastUtil.showToast("请输入验证码",ToTrueActivity.this);
                    issub = false;
                    return;
                }
            }
            x.http().post(params, new Callback.CommonCallback<Result>() {
                @Override
                public void onSuccess(Result result) {

                    // Result code 1 shows a success toast and closes the screen, 0 shows the
                    // server message, and a null result shows a connection error. Any other code
                    // changes nothing.
                    if (result == null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                    } else if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), ToTrueActivity.this);
                    } else if (result.getRet() == 1) {
                        ToastUtil.showToast("提交成功", ToTrueActivity.this);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    issub = false;
                }
            });
        }

    }





    /**
     * Handles only request code 1 with RESULT_OK; the card is read from the returned intent's
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Card card = (Card) data.getSerializableExtra("card");
                    bank_name.setText(card.getBank_name());

                    // Shows the last four characters of the card number, so a number ending in
                    // 5678 appears as "尾号5678"; the number needs at least four characters.
                    tvcard.setText("尾号" + card.getCard_num().substring(card.getCard_num().length() - 4, card.getCard_num().length()));
                    cardid = card.getId();
                }
                break;
        }
    }

    /**
     * Fetches the profile again only to show the balance in the amount field's hint; it does not
     * replace userInfo.
     */
    private void getuserinfo(int mid) {
        RequestParams params = new RequestParams("http://api.service.example/?api/getuserinfo/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                } else {
                    sbalance = result.getBalance();
                    get_money.setHint("本次最多提现" + sbalance + "元");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Asks for the user's default card. Result 1 fills in the bank name, the tail digits and
     * cardid. Result 2 shows the server message, opens AddCardActivity with from set to 2 and
     * closes this screen.
     */
    private void getdefaultcard() {
        RequestParams params = new RequestParams("http://api.service.example/?api/getuserdefaultbankcard/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NewCardRet>() {
            @Override
            public void onSuccess(NewCardRet result) {
                {
                    if (result == null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                    } else if (result.getRet() == 0) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                    } else if (result.getRet() == 1) {
                        cardid = result.getCard().getId();
                        bank_name.setText(result.getCard().getBank_name());
                        tvcard.setText("尾号" + result.getCard().getCard_num().substring(result.getCard().getCard_num().length() - 4, result.getCard().getCard_num().length()));

                    } else if (result.getRet() == 2) {
                        ToastUtil.showToast(result.getMsg(), ToTrueActivity.this);
                        Intent intent = new Intent();
                        intent.setClass(ToTrueActivity.this, AddCardActivity.class);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs whatever the outcome, so the balance hint is requested even when no card
                // was loaded.
                getuserinfo(mid);
            }
        });

    }

    /**
     * Long toast centered on screen, used for the code button's messages.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
