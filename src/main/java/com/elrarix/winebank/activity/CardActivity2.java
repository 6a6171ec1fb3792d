/*
 * Lets the user pick one of their bank cards and hands it back to the screen that started it for a
 * result. Tapping a row returns that Card under the "card" extra with RESULT_OK and closes the
 * picker. Cards are fetched in onResume, so the list reloads every time the screen comes to the
 * front. That includes coming back from AddCardActivity, which opens with "from" set to 3 while
 * the picker stays underneath.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.CardAdapter1;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_card2)
public class CardActivity2 extends BaseActivity {
    private CardAdapter1 adapter;
    @ViewInject(R.id.card_list)
    private ListView cardlist;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.toadd)
    private RelativeLayout toadd;
    /**
     * Set in init and read by getcards on every resume.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        title.setText("选择银行卡");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        // Finishing inside onCreate skips onResume, so getcards is never called with an unset mid.
        if (user == null) {
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }
        mid = user.getMid();

        List<Card> list = new ArrayList<>();
        adapter = new CardAdapter1(this, R.layout.item_card_layout1, list);
        cardlist.setAdapter(adapter);
        cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Card is taken from the list's adapter at the tapped position; putExtra
                // accepting it means Card is Serializable or Parcelable.
                Card card = (Card) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("card",card);
                // The result is set before finish so the caller receives RESULT_OK with the card.
                // Leaving by the back button sets no result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        toadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CardActivity2.this, AddCardActivity.class);
                // The picker is not finished here, so it resumes after the add screen closes and
                // refetches the list, new card included.
                intent.putExtra("from",3);
                CardActivity2.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after cards are added elsewhere.
        getcards();
    }

    private void getcards() {
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/getuserbankcard/API_TOKEN/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<CardRet>() {
            @Override
            public void onSuccess(CardRet cardRet) {
                if (cardRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CardActivity2.this);
                } else if (cardRet.getRet() == 0) {
                    ToastUtil.showToast(cardRet.getMsg(), CardActivity2.this);
                } else if (cardRet.getRet() == 1) {
                    // Clearing first stops repeated resumes from stacking duplicate rows.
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
