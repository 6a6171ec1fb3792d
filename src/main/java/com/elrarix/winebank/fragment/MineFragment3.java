/*
 * Shows the signed-in member's account page: avatar, name, points, coupon count, cowry and balance
 * figures, and a badge for each order status. Each of these is filled by its own GET request keyed
 * by the member id. init reads the logged-in user from Myapplication, stores its id in mid and
 * sends the requests, whose callbacks write straight into the injected views. getinfo also stores
 * the profile in Myapplication, and fillData reads it back from there. xUtils wires the views
 * through @ViewInject and the clicks through @Event, and most click handlers start another
 * activity, some passing an order type or the cached balance. A bottom popup offers to dial a
 * phone number and reports when it shows and when it is dismissed to the host activity through
 * OnButton2ClickListener.
 */
package com.elrarix.winebank.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AgencyActivity;
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.MyCommentActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.RechargeActivity;
import com.elrarix.winebank.activity.SellWineActivity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.activity.SignActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.NumsRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine3)
public class MineFragment3 extends BaseFragment {
    /**
     * Host activity, cast in onAttach; showPopupWindow calls it with 1 on show and 2 on dismiss,
     * so it must be set before the call button is pressed.
     */
    OnButton2ClickListener mListener;
    @ViewInject(R.id.inte)
    private TextView jifen;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    @ViewInject(R.id.my_baby_number)
    private TextView my_baby_number;
    @ViewInject(R.id.my_balance_number)
    private TextView my_balance_number;
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    /**
     * Balance row whose visibility is decided by onOffUser; tapping it opens MyBalanceActivity.
     */
    @ViewInject(R.id.my_balance)
    private RelativeLayout my_balance_layout;
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    /**
     * Anchor whose window the dial popup is shown in, at the bottom edge.
     */
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private UserInfo userinfo;
    /**
     * Created lazily on the first call tap and reused on every later tap.
     */
    private PopupWindow popupWindow;
    /**
     * Popup content inflated by initPhotoOptions.
     */
    private View view;
    @ViewInject(R.id.image2)
    private ImageView image2;
    @ViewInject(R.id.recharge)
    private LinearLayout recharge;

    /**
     * Balance text from the last getbalanceandcowy response with ret 1; null until then, and
     * forwarded as an extra to the balance and recharge screens.
     */
    private String my_balance;

    private MyProgressDialog dialog;

    /**
     * Member id sent as the mid parameter of every request; stays 0 until init finds a logged-in
     * user.
     */
    private int mid = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init also runs from onResume, so on first show it runs twice and on each return it
        // re-reads the user and re-sends every request, refreshing the page.
        init();
    }

    public static MineFragment3 newInstance() {
        MineFragment3 fragment = new MineFragment3();
        Bundle args = new Bundle();
        // Empty bundle; the fragment takes no arguments and reads the user from the application
        // object instead.
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        // Avatar options: cached in memory and on disk, the view is cleared before each load so an
        // old avatar does not linger, and the image is stretched to the view and drawn with a 200
        // px corner radius.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        initPhotoOptions();

        Myapplication myApplication = (Myapplication) getActivity().getApplication();
        User user = myApplication.getLoginUser();
        // With no logged-in user the host activity is finished before any listener or request is
        // set up, so mid stays 0; the dialog and popup view are already created by then.
        if (user == null) {
            getActivity().finish();
            return;
        }

        mid = user.getMid();

        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        // The four requests run concurrently and their callbacks may arrive in any order; each
        // writes only its own views, and getbalanceandcowy also sets my_balance.
        onOffUser();
        getinfo();
        getnums();
        getbalanceandcowy();//获取余额
    }

    //判断“我的余额”是否显示
    public void onOffUser() {
        // The response flag cy decides the balance row: 1 shows it, and any other value hides it.
        RequestParams params = new RequestParams("http://shop.example/?api/onOffUser/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet numsRet) {
                if (numsRet.getCy() == 1) {
                    my_balance_layout.setVisibility(View.VISIBLE);
                } else {
                    my_balance_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A toast on a failed request; the other requests in this class stay silent on
                // error.
                ToastUtil.showToast("未知错误", getActivity());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getbalanceandcowy() {
        RequestParams params = new RequestParams("http://shop.example/?api/getbalanceandcowy/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet numsRet) {
                // A null body shows a network-failure toast, while a ret other than 1 leaves the
                // figures unchanged without notice.
                if (numsRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    if (numsRet.getRet() == 1) {
                        my_baby_number.setText(numsRet.getCowry());
                        // Kept so that the myBalance and recharge clicks can forward this figure.
                        my_balance = numsRet.getBalance();
                        my_balance_number.setText(numsRet.getBalance());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initPhotoOptions() {
        // Inflated with a null parent, so it is attached only when the popup shows it.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView call = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow exists here because the cancel view is only reachable inside the
                // popup once it has been shown.
                popupWindow.dismiss();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with a fixed number filled in rather than placing
                // the call, so the call-phone permission is not needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


    @Event(value = R.id.call, type = View.OnClickListener.class)
    private void call(View v) {
        // Any exception raised while showing the popup, for example when mListener is unset, is
        // shown as a toast with its text instead of propagating.
        try {
            showPopupWindow();
        } catch (Exception e) {
            ToastUtil.showToast(String.valueOf(e), getActivity());
        }
    }

    @Event(value = R.id.to_order1, type = View.OnClickListener.class)
    private void toorder1(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrder1Activity.class);
        // Sends type 0; toorder sends 1 to 4 to the same activity for the four status entries.
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Event(value = R.id.my_balance, type = View.OnClickListener.class)
    private void myBalance(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyBalanceActivity.class);
        // Carries null if tapped before the balance response has arrived.
        intent.putExtra("my_balance", my_balance);
        startActivity(intent);
    }

    @Event(value = R.id.to_feedback, type = View.OnClickListener.class)
    private void tofeedback(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }

    @Event(value = R.id.to_mycomment, type = View.OnClickListener.class)
    private void tomycomment(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyCommentActivity.class);
        startActivity(intent);
    }

    @Event(value = R.id.to_collect, type = View.OnClickListener.class)
    private void tocollect(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CollectActivity.class);
        startActivity(intent);
    }

    @Event(value = {R.id.buy_lin, R.id.sell_lin, R.id.daili_lin}, type = View.OnClickListener.class)
    private void toto(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.buy_lin:
                intent.setClass(getActivity(), BuyWineActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_lin:
                intent.setClass(getActivity(), SellWineActivity.class);
                startActivity(intent);
                break;
            case R.id.daili_lin:
                intent.setClass(getActivity(), AgencyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Event(value = {R.id.setting, R.id.sign, R.id.message, R.id.my_boby1,R.id.recharge}, type = View.OnClickListener.class)
    private void headto(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.setting:
                intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                // These four entries start through the host activity, while recharge starts
                // through the fragment itself.
                getActivity().startActivity(intent);
                break;
            case R.id.sign:
                intent = new Intent();
                intent.setClass(getActivity(), SignActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.message:
                intent = new Intent();
                intent.setClass(getActivity(), Message1Activity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.my_boby1:
                intent = new Intent();
                intent.setClass(getActivity(), AlcoholDetailedActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.recharge://充值
                intent = new Intent(getActivity(), RechargeActivity.class);
                // The extra key here is "mybalance", unlike the "my_balance" key used by myBalance
                // for the same value.
                intent.putExtra("mybalance",my_balance);
                startActivity(intent);
                break;

        }
    }

    @Event(value = {R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin,
            R.id.wait_comment_lin}, type = View.OnClickListener.class)
    private void toorder(View v) {
        // Same target as toorder1, and only the type extra differs: 1 pay, 2 send, 3 receive, 4
        // comment, matching the order of the counts parsed in getnums.
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrder1Activity.class);
        switch (v.getId()) {
            case R.id.wait_pay_lin:
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.wait_send_lin:
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.wait_receive_lin:
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.wait_comment_lin:
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Called only from onResume; shows image2 when the server reports num above 0, hides it
     * otherwise, and ignores a null body.
     */
    private void ifhasnewnor() {
        RequestParams params = new RequestParams("http://shop.example/?api/ifhasnewnor/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo == null) {
                    return;
                }
                if (userInfo.getNum() > 0) {
                    image2.setVisibility(View.VISIBLE);
                } else {
                    image2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showPopupWindow() {
        // The host is told status 1 before the popup appears, on every show, not just the first.
        mListener.OnButton2ClickListener(1);
        if (popupWindow == null) {
            // Focusable, with a transparent background and outside touches enabled, so a tap
            // outside or the back key dismisses it; the dismiss listener then reports status 2.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener(2);
                }
            });
        }
        // Shown full width and at content height, at the bottom of the window that holds
        // linearLayout.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the interface; otherwise the failed cast is rethrown as a
            // ClassCastException naming the context, so attaching fails at once rather than at the
            // first tap.
            mListener = (OnButton2ClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnButton2ClickListener");
        }
    }

    public interface OnButton2ClickListener {
        /**
         * Receives 1 when the dial popup is about to show and 2 when it is dismissed.
         */
        void OnButton2ClickListener(int status);
    }

    //获取个人信息

    private void getinfo() {
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo uinfo) {
                // The response may arrive after the fragment has detached; getActivity is then
                // null, and the callback returns before it touches the application or the views.
                if (getActivity() == null) {
                    return;
                }
                if (uinfo == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    userinfo = uinfo;
                    Myapplication myapplication = (Myapplication) getActivity().getApplication();
                    // Stored in Myapplication because fillData reads the profile from there rather
                    // than from the field.
                    myapplication.setUserInfo(userinfo);

                    fillData();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void fillData() {
        Myapplication myApplication = (Myapplication) getActivity().getApplication();
        UserInfo info = myApplication.getUserInfo();
        if (info != null) {
            // A missing or empty face path shows the bundled default avatar.
            if (info.getFace() == null || "".equals(info.getFace())) {
                face.setImageResource(R.mipmap.touxiang);
            } else {
                // A relative path gets the site host prefixed, so "/up/a.jpg" becomes host plus
                // "/up/a.jpg"; setFace changes the stored object, so later calls see the full URL
                // and do not add the prefix again.
                if (!info.getFace().contains("http://") && !info.getFace().contains("https://")) {
                    info.setFace("http://shop.example" + info.getFace());
                }
                imageLoader.displayImage(info.getFace(), face, options);
            }
            String name = info.getNickname();
            // The name falls back from nickname to realname to email; if all three are empty, the
            // email value is shown as it is, even if it is null or empty.
            if (name == null || "".equals(name)) {
                name = info.getRealname();
            }
            if (name == null || "".equals(name)) {
                name = info.getEmail();
            }
            tvname.setText(name);
            jifen.setText(info.getIntegral());
            coupon_num.setText(String.valueOf(info.getCouponqu()));
        }

    }

    //获取订单数量
    private void getnums() {
        // ordercounts is expected to be a comma-separated string of at least four integers, in the
        // order pay, send, receive, comment.
        RequestParams params = new RequestParams("http://shop.example/?api/getordernumberbystatus/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet numsRet) {
                if (numsRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    // ret 0 shows the server message, and any value other than 0 or 1 changes
                    // nothing.
                    if (numsRet.getRet() == 0) {
                        ToastUtil.showToast(numsRet.getMsg(), getActivity());
                    } else if (numsRet.getRet() == 1) {
                        String body = numsRet.getOrdercounts();
                        // For example "2,0,1,0" shows the pay badge with 2 and the receive badge
                        // with 1 and hides the send and comment badges; a non-numeric entry makes
                        // Integer.valueOf throw NumberFormatException, and fewer than four entries
                        // make the array index throw.
                        String[] array = body.split(",");
                        if ((Integer.valueOf(array[0])) > 0) {
                            wait_pay_num.setVisibility(View.VISIBLE);
                            wait_pay_num.setText(array[0]);
                        } else {
                            wait_pay_num.setVisibility(View.GONE);
                        }
                        if ((Integer.valueOf(array[1])) > 0) {
                            wait_send_num.setVisibility(View.VISIBLE);
                            wait_send_num.setText(array[1]);
                        } else {
                            wait_send_num.setVisibility(View.GONE);
                        }
                        if ((Integer.valueOf(array[2])) > 0) {
                            wait_receive_num.setVisibility(View.VISIBLE);
                            wait_receive_num.setText(array[2]);
                        } else {
                            wait_receive_num.setVisibility(View.GONE);
                        }
                        if ((Integer.valueOf(array[3])) > 0) {
                            wait_comment_num.setVisibility(View.VISIBLE);
                            wait_comment_num.setText(array[3]);
                        } else {
                            wait_comment_num.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running init on each resume refreshes the profile, the counts and the balance after
        // the user returns from another screen.
        init();
        ifhasnewnor();
    }

}
