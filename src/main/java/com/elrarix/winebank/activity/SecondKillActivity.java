/*
 * Shows the flash-sale screen with two tabs: sales running now (left panel, listview1) and the
 * next upcoming sale (right panel, listView2). init wires the back button and both countdowns,
 * then calls geting, whose onFinished chains into getwaiting, so the two lists load one after the
 * other. Each countdown calls init again when it expires, which re-fetches both lists so the
 * panels move to the next state. The flag field and doclear keep the two tab headers and panels in
 * step when the user switches tabs.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.KillAdapter1;
import com.elrarix.winebank.adapter.KillAdapter2;
import com.elrarix.winebank.bean.ret.KillsRet;
import com.elrarix.winebank.util.DateUtils;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 限时秒杀
 */
@ContentView(R.layout.activity_second_kill)
public class SecondKillActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.listview1)
    private ListView listview1;
    @ViewInject(R.id.listview2)
    private ListView listView2;

    @ViewInject(R.id.rel1)
    private RelativeLayout rel1;
    @ViewInject(R.id.rel2)
    private RelativeLayout rel2;
    @ViewInject(R.id.time1)
    private TextView time1;
    @ViewInject(R.id.time2)
    private TextView time2;
    @ViewInject(R.id.state1)
    private TextView state1;
    @ViewInject(R.id.state2)
    private TextView state2;
    @ViewInject(R.id.ingtext)
    private TextView ingtext;
    @ViewInject(R.id.ingtext2)
    private TextView ingtext2;
    @ViewInject(R.id.ing)
    private LinearLayout ing;
    @ViewInject(R.id.wait_in)
    private LinearLayout wait_in;
    @ViewInject(R.id.timedown1)
    private CountdownView timedown1;
    @ViewInject(R.id.timedown2)
    private CountdownView timedown2;

    /**
     * Selected tab: 1 for the running-sale header rel1, 2 for the upcoming header rel2. It starts
     * at 1, so the first tap on rel1 changes nothing.
     */
    private int flag =1;

    private KillAdapter1 adapter;
    private KillAdapter2 adapter2;
    /**
     * Taken from the "mode" intent extra, defaulting to 0. Only the value 1 changes what back
     * navigation does.
     */
    private int mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate and again each time a countdown ends. Each run re-reads mode, re-attaches
     * all listeners and requests both lists again from scratch.
     */
    private void init() {
        mode = getIntent().getIntExtra("mode",0);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With mode 1, leaving goes back to MainActivity instead of only closing this
                // screen.
                if(mode == 1){
                    Intent intent = new Intent();
                    intent.setClass(SecondKillActivity.this,MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and
                    // finishes the activities stacked above it, rather than pushing a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });
        //正在秒杀倒计时器监听
        timedown1.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // The running sale's time is up, so reload both panels to show the new server
                // state.
                init();
            }
        });
        //待开始倒计时器监听
        timedown2.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // The upcoming sale has started, so reload to move it into the running panel.
                init();
            }
        });
        geting();

    }

    /**
     * Tapping the tab that is already selected is ignored by the flag check. Otherwise doclear
     * first greys both headers, then the tapped one is highlighted and its panel shown while the
     * other panel is hidden.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.rel1,R.id.rel2})
    private void onTabClick(View v){
        switch (v.getId()){
            case R.id.rel1:
                if(flag != 1) {
                    flag = 1;
                    doclear();
                    rel1.setBackgroundColor(Color.parseColor("#f80019"));
                    time1.setTextColor(Color.WHITE);
                    state1.setTextColor(Color.WHITE);
                    ing.setVisibility(View.VISIBLE);
                    wait_in.setVisibility(View.GONE);
                }
                break;
            case R.id.rel2:
                if(flag != 2) {
                    flag = 2;
                    doclear();
                    rel2.setBackgroundColor(Color.parseColor("#f80019"));
                    time2.setTextColor(Color.WHITE);
                    state2.setTextColor(Color.WHITE);
                    ing.setVisibility(View.GONE);
                    wait_in.setVisibility(View.VISIBLE);
                }
                break;

        }
    }


    /**
     * 请求正在进行的秒杀特卖
     */
    private void geting(){
        RequestParams params = new RequestParams("http://shop.example/?api/getprokillnow/YOUR_API_KEY/11/");
        // The result is parsed into KillsRet. A null result shows a network-failure toast, and ret
        // 0 shows the server's message. Any other code fills the running panel.
        x.http().get(params, new Callback.CommonCallback<KillsRet>() {
            @Override
            public void onSuccess(KillsRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SecondKillActivity.this);
                } else if(result.getRet() == 0){
                    ToastUtil.showToast(result.getMsg(),SecondKillActivity.this);
                } else {
                    // Sale state handed to KillAdapter1. It stays 1 for every nonzero code except
                    // 2, which marks the sale as ended and relabels the header and both status
                    // texts.
                    int ret = 1;
                    time1.setText(DateUtils.timeMinute(result.getStarttime()));
                    if(result.getRet()==2){
                        ret = 2;
                        state1.setText("已结束");
                        ingtext.setText("已结束");
                        ingtext2.setText("已结束");
                    }
                    if(result.getRet()==1){
                        // Server times are epoch seconds, so the remaining time is end minus now,
                        // in seconds, and then times 1000 for the countdown's milliseconds. For
                        // example, an end 90 s away gives endtime 90 and a start(90000) call.
                        long now = System.currentTimeMillis()/1000;
                        int endtime = (int)(Integer.valueOf(result.getEndtime())-now);
                        timedown1.start(endtime*1000);
                    }
                    // The list is rebuilt with a new adapter each time, including the ended case,
                    // so ended items still appear.
                    adapter = new KillAdapter1(SecondKillActivity.this,R.layout.kill_item2,result.getPros(),ret);
                    listview1.setAdapter(adapter);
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
                // onFinished runs after success, error or cancellation alike, so the upcoming list
                // is requested once this request is done, whatever its outcome.
                getwaiting();
            }
        });
    }

    /**
     * 秒杀请求等待
     */
    private void getwaiting(){
        RequestParams params = new RequestParams("http://shop.example/?api/getprokillnext/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<KillsRet>() {
            @Override
            public void onSuccess(KillsRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SecondKillActivity.this);
                } else if(result.getRet() == 0){
                    ToastUtil.showToast(result.getMsg(),SecondKillActivity.this);
                } else {
                    // Only code 1 fills the upcoming panel. Other nonzero codes leave its list,
                    // countdown and time label as they were.
                    if(result.getRet()==1){
                        adapter2 = new KillAdapter2(SecondKillActivity.this,R.layout.kill_item1,result.getPros());
                        listView2.setAdapter(adapter2);
                        // Time until the next sale starts, in seconds. For example, a start 300 s
                        // away runs the countdown for 300000 ms, and when it ends, init reloads
                        // both panels.
                        long now = System.currentTimeMillis()/1000;
                        long starttime = Integer.valueOf(result.getStarttime())-now;
                        timedown2.start(starttime*1000L);
                        time2.setText(DateUtils.timeMinute(result.getStarttime()));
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

            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same mode-based rule as the on-screen back button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mode == 1){
                Intent intent = new Intent();
                intent.setClass(SecondKillActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else{
                finish();
            }
        }
        return false;
    }

    /**
     * Puts both tab headers back to their unselected background and text colours, so only the tab
     * highlighted afterwards stands out.
     */
    private void doclear(){
        rel1.setBackgroundColor(Color.parseColor("#2e2d33"));
        rel2.setBackgroundColor(Color.parseColor("#2e2d33"));
        time1.setTextColor(Color.parseColor("#848991"));
        time2.setTextColor(Color.parseColor("#848991"));
        state1.setTextColor(Color.parseColor("#848991"));
        state2.setTextColor(Color.parseColor("#848991"));
    }
}
