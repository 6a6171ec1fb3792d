/*
 * Shows the logged-in user's messages in a list with pull-to-refresh and load-more paging.
 * onCreate reads the user from the application, binds an adapter over an empty list and wires the
 * refresh layout. Every onResume resets the page counter to 1, and getMessage then replaces the
 * list with page 1. Refresh and load-more both go through loadNews, which shares newsQueryPage
 * with getMessage; each page that returns ret 1 advances the counter, so the next load-more asks
 * for the following page. Results arrive in asynchronous xUtils callbacks, which update the list
 * and stop the refresh layout's spinners.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.MessageCenterAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.MessageList;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.LoginRet;
import com.elrarix.winebank.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message1)
public class Message1Activity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @ViewInject(R.id.message_center_list)
    private ListView message_center_list;


    /**
     * Request kinds passed to loadNews: INIT and REFRESH restart at page 1 and replace the list,
     * while LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * One-based number of the next page to request. getMessage and loadNews share it, and it is
     * advanced only after a page with ret 1 arrives.
     */
    private int newsQueryPage=1;
    private User user;
    private int mid;
    private MessageCenterAdapter messageCenterAdapter;
    private List<MessageList> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_title.setText("消息中心");

        Myapplication myapplication=(Myapplication)getApplication();
        // The login user is dereferenced here without a check, so this screen expects a user to be
        // logged in already.
        user=myapplication.getLoginUser();

        mid=user.getMid();

        list=new ArrayList<>();
        messageCenterAdapter=new MessageCenterAdapter(this,R.layout.message_center_list,list,mid);
        message_center_list.setAdapter(messageCenterAdapter);

        // Pull-to-refresh waits 1500 ms on a new Handler before calling loadNews(REFRESH), which
        // reloads page 1. The header spinner stays until onFinished calls finishRefresh.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     loadNews(REFRESH);
                   }
              }, 1500);

            }
        });
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        // Content is blocked while loading or refreshing, so the list can't be touched during a
        // page load. Auto load-more requests the next page when the list is scrolled to its end.
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);//开启成功启动加载更多
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshlayout) {
                loadNews(LOAD_MORE);

            }
        });

    }



    @Event({R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();

                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // The page is reset before getMessage, so every return to this screen replaces the list
        // with the first 16 messages. For example, after viewing a message, page 1 is fetched
        // again and newsQueryPage becomes 2.
        newsQueryPage=1;
        super.onResume();
        getMessage();
    }

    /**
     * Fetches page newsQueryPage with 16 items per page. On ret 1 it replaces the adapter contents
     * rather than appending; any other ret shows the server's msg.
     */
    private void getMessage(){

        RequestParams params=new RequestParams("http://api.example/?api/getusermessage/YOUR_API_KEY/11/");
        params.addParameter("mid",user.getMid());
        params.addParameter("page",newsQueryPage);
        params.addParameter("pageSize",16);

        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                if (result.getRet()==1){
                    messageCenterAdapter.clear();
                    messageCenterAdapter.addAll(result.getMessage());
                    messageCenterAdapter.notifyDataSetChanged();
                    // Because the page advances here, the first load-more after onResume requests
                    // page 2, which holds messages 17 to 32.
                    newsQueryPage++;
                }
                else {
                    ToastUtil.showToast(result.getMsg(),Message1Activity.this);
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络错误,请稍后重试",Message1Activity.this);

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
     * Serves both refresh and load-more. INIT and REFRESH rewind to page 1 before the request,
     * while LOAD_MORE keeps the current page. On ret 1, refresh clears first and load-more
     * appends; ret 0 or an empty page shows a no-more toast.
     */
    private void loadNews(final int type) {


        RequestParams params = new RequestParams("http://api.example/?api/getusermessage/YOUR_API_KEY/11/");
        if (type == Message1Activity.INIT) {
            newsQueryPage = 1;

        } else {
            if (type == Message1Activity.REFRESH) {
                newsQueryPage = 1;


            }
        }
        params.addParameter("mid", user.getMid());
        params.addParameter("page", newsQueryPage);
        params.addParameter("pageSize", 16);

        x.http().post(params, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {

                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", Message1Activity.this);

                } else {
                    if (result.getRet() == 0){
                        ToastUtil.showToast("已无更多", Message1Activity.this);

                    } else if (result.getRet() == 1){
                        if (type == Message1Activity.REFRESH || type == Message1Activity.INIT) {
                            messageCenterAdapter.clear();
                        }

                        // An empty page is still added and still advances newsQueryPage, so a
                        // further load-more asks for the page after it.
                        if (result.getMessage().size() == 0){
                            ToastUtil.showToast("已无更多", Message1Activity.this);
                        }
                        messageCenterAdapter.addAll(result.getMessage());

                        newsQueryPage++;
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            // Stops whichever spinner started the request. It runs after success, error or cancel,
            // so the header or footer is released even when the request fails; finishLoadmore
            // waits 100 ms.
            @Override
            public void onFinished() {
                if (type != Message1Activity.INIT) {
                    if (type == Message1Activity.LOAD_MORE) {
                        smartRefreshLayout.finishLoadmore(100);
                    } else if (type == Message1Activity.REFRESH) {
                        smartRefreshLayout.finishRefresh();
                    }

                }
            }
        });

    }



}
