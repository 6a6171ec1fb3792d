/*
 * Lists the logged-in user's bank cards and offers a way to add one. init sets the title and back
 * button, binds an empty CardAdapter and fetches the cards once. The list is therefore loaded only
 * when this screen is created. The add button opens AddCardActivity and finishes this screen, so
 * leaving the add screen does not return to this instance.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.CardAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Card;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CardRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_card)
public class CardActivity extends BaseActivity {
    private CardAdapter adapter;
    @ViewInject(R.id.card_list)
    private ListView cardlist;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    private int mid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();


    }

    private void init() {
        title.setText("我的银行卡");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        // With no login user the screen closes before the adapter and request are set up, so
        // getcards never runs with an unset mid.
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();

        // The list starts empty and is filled by getcards once the server answers.
        List<Card> list = new ArrayList<>();
        adapter = new CardAdapter(this, R.layout.item_card_layout, list);
        cardlist.setAdapter(adapter);
        getcards();
    }

    @Event(value = R.id.toadd, type = View.OnClickListener.class)
    private void toadd(View view) {

        Intent intent1 = new Intent();
        intent1.setClass(this, AddCardActivity.class);
        startActivity(intent1);
        finish();
    }

    private void getcards() {
        // Sends only mid. On ret 1 the rows are replaced by the returned cards, and on ret 0 the
        // server's message is shown.
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/getuserbankcard/API_TOKEN/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<CardRet>() {
            @Override
            public void onSuccess(CardRet cardRet) {
                if (cardRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CardActivity.this);
                } else if (cardRet.getRet() == 0) {
                    ToastUtil.showToast(cardRet.getMsg(), CardActivity.this);
                } else if (cardRet.getRet() == 1) {
                    // Clearing before adding means a repeated call replaces the rows instead of
                    // duplicating them.
                    adapter.clear();
                    adapter.addAll(cardRet.getCard());
                    adapter.notifyDataSetChanged();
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
}
