/*
 * Shows the details of one user, whose id arrives in the launching intent under "mid": a grid of
 * that user's simple orders, an order count, a total fee, a name and a rounded avatar. onCreate
 * sets up the image options, wires the back button and the title, then calls init. init sends the
 * visitor to the login screen when nobody is logged in. Otherwise it stores both ids, attaches an
 * empty adapter and calls getinfo. getinfo posts both ids to the server and fills the adapter and
 * views when the reply's ret is 1.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.SimpleOrderAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.SimpleOrder;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.TradingRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user)
public class UserActivity extends BaseActivity {
    @ViewInject(R.id.scroll)
    private ScrollView scrollView;
    @ViewInject(R.id.view1)
    private View view;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.simple_order)
    private NoScrollGridView gridView;
    @ViewInject(R.id.order_num)
    private TextView num;
    @ViewInject(R.id.getin_money)
    private TextView money;//预计收益
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView name;
    private SimpleOrderAdapter adapter;
    /**
     * mid holds the logged-in user's id and userid the id of the user being viewed; both are
     * posted by getinfo, and 0 is treated as missing.
     */
    private int mid,userid;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader=ImageLoadWrap.getImageLoader(getApplicationContext());
        // Avatars are cached on disk but not in memory, and decoded as RGB_565 at 2 bytes per
        // pixel instead of 4. The previous image is cleared before each load, and the displayer
        // rounds corners with a 200-pixel radius.
        options= new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("用户详情");
        init();
    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // With no logged-in user the activity opens the login screen and finishes itself, so
        // pressing back does not return to an empty details page.
        if(user==null) {
            Intent intent=new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            mid=user.getMid();
            // getIntExtra returns 0 when the intent has no "mid" extra, which the check below
            // treats as a parameter error.
            userid=getIntent().getIntExtra("mid",0);
            if(userid==0||mid==0){
                ToastUtil.showToast("参数错误",this);
                finish();
            }
            // The adapter starts with an empty list so the grid can be attached before the request
            // returns; getinfo fills it later.
            List<SimpleOrder> list=new ArrayList<SimpleOrder>();
            adapter=new SimpleOrderAdapter(this,R.layout.item_simpleorder_layout,list);
            gridView.setAdapter(adapter);
            getinfo();
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }
    private void getinfo(){
        RequestParams params = new RequestParams("http://zhigong.example/?api/agentgetusertrading/YOUR_API_KEY/11/");
        // Both ids go in the POST body, so the server learns who is asking as well as whose trades
        // to return.
        params.addParameter("mid",mid);
        params.addParameter("userid",userid);
        x.http().post(params, new Callback.CommonCallback<TradingRet>() {
            @Override
            public void onSuccess(TradingRet result) {
                // A null result is reported to the user as a failed network connection.
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",UserActivity.this);
                    return;
                }
                // A ret of 0 shows the server's own message and a ret of 1 means success; any
                // other value changes nothing on screen.
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),UserActivity.this);
                }
                if(result.getRet()==1){
                    // Clearing before addAll keeps a repeated load from showing the same orders
                    // twice.
                    adapter.clear();
                    adapter.addAll(result.getInfo());
                    adapter.notifyDataSetChanged();
                    num.setText(String.valueOf(result.getTotal()));
                    money.setText(String.valueOf(result.getTotalfee()));
                    name.setText(result.getName());
                    String img=result.getFace();
                    // A null or empty face string falls back to the bundled default image instead
                    // of loading nothing.
                    if(img==null||"".equals(img)) {
                        face.setImageResource(R.mipmap.default_back);
                    }else {
                        // relative paths are served from the app's own host
                        if ((!img.contains("http://"))&&(!img.contains("https://"))) {
                            // The check uses contains, not startsWith, so a face of "/img/a.png"
                            // gets the host string put in front of it, while any string with a
                            // scheme anywhere inside it is used unchanged.
                            img = "http://zhigong.example" + img;
                        }
                        imageLoader.displayImage(img, face, options);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
