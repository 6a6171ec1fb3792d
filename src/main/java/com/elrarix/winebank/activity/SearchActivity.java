/*
 * Shows the saved search history and a grid of hot searches, and opens SearchResultActivity with
 * the chosen term in the "key" extra. History lives in the "history" preferences under "text" as
 * one comma-joined string, newest first. init builds the list from that string once. The hot-grid
 * click and the keyboard search action each re-read it, put a term that is not yet present in
 * front, and commit before starting the result screen. The hot grid starts empty and is filled by
 * gethot's asynchronous response, while the clear link wipes the stored history and the shown list
 * together.
 */
package com.elrarix.winebank.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.HotAdapter;
import com.elrarix.winebank.adapter.StringAdapter;
import com.elrarix.winebank.bean.Content;
import com.elrarix.winebank.bean.ret.ContentRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.ClearEditText;
import com.elrarix.winebank.widget.NoScrollGridView;
import com.elrarix.winebank.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.search)
    private ClearEditText search;
    @ViewInject(R.id.search_record)
    private NoScrollListView listView;
    @ViewInject(R.id.hot_search)
    private NoScrollGridView gridView;
    @ViewInject(R.id.clear_history)
    private TextView clear;
    @ViewInject(R.id.noresult)
    private TextView noresult;
    /**
     * Backs the history list; it is filled only in init and emptied by the clear link.
     */
    private StringAdapter adapter;
    /**
     * Backs the hot-search grid; it starts empty and its contents are replaced in gethot's success
     * callback.
     */
    private HotAdapter hotadapter;
    /**
     * Opened in init before any listener is set, so every click handler can read and write the
     * "text" key through it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * History is read here for the list; each write reads the stored history again and puts the
     * new term in front of it.
     */
    private void init() {
        // MODE_PRIVATE keeps the file to this app; the single "text" key holds the whole history
        // string.
        sp = getSharedPreferences("history", Context.MODE_PRIVATE);
        final String hitory = sp.getString("text", "");
        List<String> list1 = new ArrayList<>();
        adapter = new StringAdapter(SearchActivity.this, R.layout.listitem_rencently_layout, list1);
        // An empty string means no history yet, so the list is hidden and the no-history label
        // shows instead; listView gets no adapter in this branch, so terms saved later appear only
        // when the activity is created again.
        if ("".equals(hitory) || hitory.equals(null)) {
            listView.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
            clear.setVisibility(View.GONE);
        } else {
            // Splitting "b,a" yields ["b","a"], so the list shows the most recent term first.
            list1 = Arrays.asList(hitory.split(","));
            adapter.addAll(list1);
            listView.setAdapter(adapter);
        }
        List<Content> list = new ArrayList<>();
        hotadapter = new HotAdapter(SearchActivity.this, R.layout.listitem_search_layout, list);
        gridView.setAdapter(hotadapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are Content objects, and their text is used both as the saved term
                // and as the search key.
                Content content = (Content) parent.getAdapter().getItem(position);
                String hitory = sp.getString("text", "");
                // A term already in the history is neither added again nor moved to the front; for
                // example, history "b,a" stays "b,a" after a click on "a".
                List<String> finalList = Arrays.asList(hitory.split(","));
                boolean flag = false;
                for (int i = 0; i < finalList.size(); i++) {
                    if (content.getContent().equals(finalList.get(i)))
                        flag = true;
                }
                if (!flag) {
                    SharedPreferences.Editor editor = sp.edit();
                    // The new term goes first: clicking "c" with history "b,a" stores "c,b,a", and
                    // with empty history it stores just "c" with no trailing comma.
                    StringBuilder stringBuilder = new StringBuilder(content.getContent());
                    if (!hitory.equals("") && !hitory.equals(null))
                        stringBuilder.append("," + hitory);
                    editor.putString("text", stringBuilder.toString());
                    // commit writes synchronously, so the stored string is already updated when
                    // the result screen opens.
                    editor.commit();
                }
                // The result screen opens whether or not the term was new.
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", content.getContent());
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // History items are plain strings; tapping one searches it again without changing
                // the stored history.
                String text = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", text);
                startActivity(intent);
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these IME actions counts as submit, so the search starts whichever action
                // key the keyboard shows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = search.getText().toString();
                    // Empty input only shows a toast. Text is not trimmed, so whitespace-only
                    // input is saved and searched as it stands.
                    if (!text.equals("") && !text.equals(null)) {
                        String hitory = sp.getString("text", "");
                        // This uses the same duplicate check and prepend as the hot-grid click.
                        List<String> finalList = Arrays.asList(hitory.split(","));
                        boolean flag = false;
                        for (int i = 0; i < finalList.size(); i++) {
                            if (text.equals(finalList.get(i)))
                                flag = true;
                        }
                        if (!flag) {
                            SharedPreferences.Editor editor = sp.edit();
                            StringBuilder stringBuilder = new StringBuilder(text);
                            if (!hitory.equals("") && !hitory.equals(null))
                                stringBuilder.append("," + hitory);
                            editor.putString("text", stringBuilder.toString());
                            editor.commit();
                        }
                        Intent intent = new Intent();
                        intent.setClass(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("key", text);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast("请输入搜索关键词", SearchActivity.this);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search has started.
                return false;
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editor.clear() removes every key in the "history" file. The adapter is cleared
                // as well, so the screen matches the stored state without re-reading it.
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                adapter.clear();
                adapter.notifyDataSetChanged();
                noresult.setVisibility(View.VISIBLE);
                clear.setVisibility(View.GONE);
            }
        });

        gethot();
    }

    private void gethot() {
        // Requested once per activity creation, with "qu" sent as 10.
        RequestParams params = new RequestParams("http://api.example/?api/gethotsearch/YOUR_API_KEY/11/");
        int qu = 10;
        params.addParameter("qu", qu);
        // ret 1 replaces the grid contents with getHots(), ret 0 shows the server message, and any
        // other ret or an error leaves the grid as it was.
        x.http().get(params, new Callback.CommonCallback<ContentRet>() {

            @Override
            public void onSuccess(ContentRet result) {
                // A null parsed result is treated as a network failure.
                if (result == null)
                    ToastUtil.showToast("网络连接失败，请稍后再试", SearchActivity.this);
                else if (result.getRet() == 1) {
                    hotadapter.clear();
                    hotadapter.addAll(result.getHots());
                    hotadapter.notifyDataSetChanged();
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), SearchActivity.this);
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

    @Event(value = {R.id.fin}, type = View.OnClickListener.class)
    private void fin(View view) {
        search.clearFocus();
        SearchActivity.this.finish();
    }

}
