/*
 * Shows one message's title and HTML body, and tells the server the message was read. onCreate
 * takes the message id from the intent extra messageid and the mid from the logged-in user, then
 * starts getMessage and readmessage. Both are asynchronous posts, so their completion order is not
 * fixed. Only getMessage updates the screen; readmessage ignores its response.
 */
package com.elrarix.winebank.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.MessageListRet;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message_details)
public class MessageDetailsActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView a_back;

    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.message_title)
    private TextView message_title;

    @ViewInject(R.id.message_text)
    private TextView message_text;

    private User user;
    private String messageid;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        a_title.setText("消息详情");
        Myapplication myapplication=(Myapplication)getApplication();
        user=myapplication.getLoginUser();
        mid=user.getMid();
        // messageid is set before either request is built, since both send it as a parameter.
        messageid=getIntent().getStringExtra("messageid");

        getMessage();

        readmessage();

        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });








    }


    /**
     * Marks the message read for this mid. Success, error and cancel are all ignored, so a failed
     * call leaves no trace on screen.
     */
    private void readmessage(){
        RequestParams params=new RequestParams("http://api.example/?api/readmessage/YOUR_API_KEY/11/");
        params.addParameter("messageid",messageid);
        params.addParameter("mid",mid);

        x.http().post(params, new Callback.CommonCallback<MessageListRet>() {
            @Override
            public void onSuccess(MessageListRet result) {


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
    private void getMessage(){

        RequestParams params=new RequestParams("http://api.example/?api/getmessageinfo/YOUR_API_KEY/11/");
        params.addParameter("messageid",messageid);

        x.http().post(params, new Callback.CommonCallback<MessageListRet>() {
            @Override
            public void onSuccess(MessageListRet result) {
                // On ret 1 the title is set directly and the content is parsed as HTML; any other
                // ret shows the server's msg.
                if (result.getRet()==1){
                    message_title.setText(result.getMessage().getTitle());
                    // ScrollingMovementMethod lets the body TextView scroll on its own when the
                    // content is taller than the view.
                    message_text.setMovementMethod(ScrollingMovementMethod.getInstance());


                    Spanned p = null;
                    // Html.fromHtml(String) is deprecated from API 24 (N), so the flagged overload
                    // with FROM_HTML_MODE_COMPACT is used there. Older devices fall back to the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                        p = Html.fromHtml(result.getMessage().getContent(), Html.FROM_HTML_MODE_COMPACT);
                    }else {
                        p = Html.fromHtml(result.getMessage().getContent());
                    }
                    message_text.setText(p);



                }
                else {
                    ToastUtil.showToast(result.getMsg(),MessageDetailsActivity.this);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试",MessageDetailsActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });






    }
}
