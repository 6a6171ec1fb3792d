/*
 * Shows the logged-in member's summary: avatar, display name, order counts by status and a
 * new-message badge, plus shortcuts to order lists, tables, messages and settings. On view
 * creation it reads the login user from the application object and finishes the host activity if
 * there is none. Otherwise it stores the member id and starts the count request. That request's
 * onFinished starts the profile request, which saves the profile in the application and renders
 * it. onResume repeats the message check, so the badge follows changes made in other screens.
 */
package com.elrarix.winebank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.activity.WineryOrderActivity;
import com.elrarix.winebank.activity.WineryTableActivity;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.Winery;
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

/**
 * 酒窖
 */
@ContentView(R.layout.fragment_mine2)
public class MineFragment2 extends BaseFragment {

    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    private View view;
    private PopupWindow popupWindow;
    private UserInfo userinfo;
    @ViewInject(R.id.wait_send)
    private TextView send;  //待发货
    @ViewInject(R.id.wait_receive)
    private TextView receive;  //待收货
    @ViewInject(R.id.complete)
    private TextView complete;  //已完成
    @ViewInject(R.id.image2)
    private ImageView image2;  //新消息
    /**
     * Member id of the login user, sent as the "mid" parameter on each request; it stays 0 when no
     * user is logged in.
     */
    private int mid;
    /**
     * Built once in init and read by fillData, which only runs after init has started the request
     * chain, so both are set by then.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private MyProgressDialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init touches injected views, so it must run after the superclass has finished view
        // setup.
        init();
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static MineFragment2 newInstance() {
        MineFragment2 fragment = new MineFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    private void init() {
        // 加载图像
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200)) // 设置成圆角图片 200角度
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // No login user means no session, so the host activity is closed and no request is sent.
        Myapplication myapplication = (Myapplication) getActivity().getApplication();
        User user = myapplication.getLoginUser();
        if (user == null) {
            getActivity().finish();
        } else {
                mid = user.getMid();

                face.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UserInfoActivity.class);
                        startActivity(intent);
                    }
                });
            // getnums chains getinfo from its onFinished, so the profile loads after the counts.
            // Because onResume follows onViewCreated, the message check below also runs a second
            // time at startup.
            getnums();
            ifhasnewnor();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the badge updates after the user reads messages
        // elsewhere.
        ifhasnewnor();
    }

    private void ifhasnewnor() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/ifhasnewnor/YOUR_API_KEY/11/");
        requestParams.addParameter("mid",mid);
        x.http().get(requestParams, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                // A null result leaves the badge in its previous state.
                if (result == null) {
                    return;
                }
                // Any positive count shows the badge, so 3 gives VISIBLE and 0 gives GONE.
                if (result.getNum() > 0){
                    image2.setVisibility(View.VISIBLE);
                }else {
                    image2.setVisibility(View.GONE);
                }
            }

            // Failures are ignored here, and the badge keeps whatever state it already had.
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
     * One handler is bound by xUtils to seven view ids, and the clicked view's id chooses the
     * target screen.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.order_rel, R.id.setting, R.id.table_rel, R.id.wait_send_lin, R.id.message,
            R.id.wait_receive_lin,R.id.complete_lin})
    private void doclick(View view) {
        // This intent is shared by the four order cases. Each adds a "type" extra that picks the
        // list: 0 for all orders, 1 for waiting to ship, 2 for waiting to receive, 3 for
        // completed.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WineryOrderActivity.class);
        switch (view.getId()) {
            case R.id.order_rel:    //订单
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            // Settings, messages and tables each build their own intent, so no "type" extra
            // reaches those screens.
            case R.id.setting:
                Intent intent3 = new Intent();
                intent3.setClass(getActivity(), SettingActivity.class);
                startActivity(intent3);
                break;
            case R.id.message:   //消息
                Intent intent4 = new Intent();
                intent4.setClass(getActivity(), Message1Activity.class);
                startActivity(intent4);
                break;
            case R.id.wait_send_lin:  //待发货
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.wait_receive_lin:  //待收货
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.complete_lin:   //已完成
                intent.putExtra("type",3);
                startActivity(intent);
                break;
            case R.id.table_rel:   //餐桌
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), WineryTableActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void getinfo() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                // The response can arrive after the fragment has detached, and without this check
                // the application cast below would fail on a null activity.
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    // The profile is stored both in the field and in the application object.
                    // fillData reads it back from the application.
                    userinfo = result;
                    Myapplication myapplication = (Myapplication) getActivity().getApplication();
                    myapplication.setUserInfo(userinfo);
                    fillData();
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

    private void fillData() {
        // Reading from the application means a profile stored there by another screen is rendered
        // too.
        Myapplication myapplication = (Myapplication) getActivity().getApplication();
        UserInfo userInfo = myapplication.getUserInfo();
        if (userInfo != null) {
            // A null or empty avatar path falls back to the bundled default image.
            if (userInfo.getFace() == null || "".equals(userInfo.getFace())) {
                face.setImageResource(R.mipmap.touxiang);
            } else {
                // 相对路径时补全主机地址
                if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                    userInfo.setFace("http://shop.example" + userInfo.getFace());
                }
                imageLoader.displayImage(userInfo.getFace(), face, options);
            }

            // The display name falls back from nickname to real name to email. Each step is
            // skipped only when the current value is null or empty.
            String name = userInfo.getNickname();
            if (name == null || "".equals(name)) {
                name = userInfo.getRealname();
            }
            if (name == null || "".equals(name)) {
                name = userInfo.getEmail();
            }
            tvname.setText(name);
        }
    }

    private void getnums() {
        // Sent as POST with identity 3, unlike the two GET requests above.
        RequestParams requestParams = new RequestParams("http://shop.example/?api/wineryCenter/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        requestParams.addParameter("identity",3);
        x.http().post(requestParams, new Callback.CommonCallback<Winery>() {
            @Override
            public void onSuccess(Winery result) {

                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                // A ret of 0 only shows a toast, and any value other than 0 or 1 is dropped
                // without notice.
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());

                }
                if (result.getRet() == 1) {
                    // Counts arrive as strings and are shown as they are, so "2" shows "2". A
                    // value of exactly "0" hides its label instead.
                    send.setText(result.getOne());
                    receive.setText(result.getTwo());
                    complete.setText(result.getThree());
                    if (result.getOne().equals("0")){
                        send.setVisibility(View.GONE);
                    }
                    if (result.getTwo().equals("0")){
                        receive.setVisibility(View.GONE);
                    }
                    if (result.getThree().equals("0")){
                        complete.setVisibility(View.GONE);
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
                // onFinished runs after success, error or cancel alike, so the profile is fetched
                // even when the count request fails.
                getinfo();
            }
        });
    }
}
