/*
 * Shows paged search results for the "key" extra, with optional "brand" and "series" extras. The
 * user can re-sort by price, sales or profit and filter by brand and price range. Every load goes
 * through getresult: INIT clears the list and fetches page 1, REFRESH fetches page 1 and swaps in
 * a new adapter, and LOAD_MORE appends the next page. newsQueryPage and loadMore carry paging
 * state between calls. The sort and filter fields are shared with the pull-to-refresh and
 * load-more listeners, so later pages reuse the last chosen ordering and filter.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.BrandAdapter2;
import com.elrarix.winebank.adapter.ResultAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Brand;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.SearchResultRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.ClearEditText;
import com.elrarix.winebank.widget.NoScrollGridView;
import com.elrarix.winebank.widget.SmartScrollView;
import com.elrarix.winebank.zxing.android.CaptureActivity;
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

@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {
    @ViewInject(R.id.screen_lin)
    private LinearLayout screen_lin;
    @ViewInject(R.id.cover)
    private View cover;
    //结果界面
    @ViewInject(R.id.result_list)
    private NoScrollGridView list;
    @ViewInject(R.id.search)
    private ClearEditText search;
    @ViewInject(R.id.brand_grid)
    private GridView brandgrid;
    @ViewInject(R.id.high_price)
    private EditText high_price;
    @ViewInject(R.id.low_price)
    private EditText low_price;
    @ViewInject(R.id.reset)
    private TextView reset;
    @ViewInject(R.id.sure)
    private TextView sure;
    @ViewInject(R.id.price_txt)
    private TextView price_txt;
    @ViewInject(R.id.sale_txt)
    private TextView sale_txt;
    @ViewInject(R.id.profit_txt)
    private TextView profit_txt;
    @ViewInject(R.id.price_img)
    private ImageView price_img;
    @ViewInject(R.id.sale_img)
    private ImageView sale_img;
    @ViewInject(R.id.profit_img)
    private ImageView profit_img;
    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.smart_layout2)
    private SmartScrollView smartScrollView;
    @ViewInject(R.id.toup)
    private ImageView toup;
    /**
     * Holds the brands from the latest response that carried a brand list; its selection is what
     * the confirm button reads.
     */
    private BrandAdapter2 brandAdapter2;
    /**
     * Brand value sent with every request: "0" when the intent gave none, or the selection taken
     * by the confirm button.
     */
    private String brand = new String();
    /**
     * Replaced by a new instance on each REFRESH that returns goods, so code must always go
     * through this field rather than keep an earlier reference.
     */
    private ResultAdapter adapter;
    /**
     * Set only after a page came back with goods. The load-more listener fetches another page only
     * while it is true, and it clears the flag before requesting.
     */
    private boolean loadMore = false;
    /**
     * Holds the next page to request: INIT and REFRESH reset it to 1, and each page with goods
     * advances it, so after page 1 loads it holds 2.
     */
    private int newsQueryPage = 1;//当前分页页码
    /** Counts getresult requests; only the answer to the latest one is shown. */
    private int requests = 0;

    /**
     * Request kinds for getresult.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;

    // 扫一扫
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra keys read from the scanner's result intent in onActivityResult.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";


    private int pricetype = 0;//0：默认，1：升序，2：降序
    /**
     * Uses the same codes as pricetype, but select sends 2 on the first tap of sales and then
     * alternates between 2 and 1.
     */
    private int saletype = 0;
    private int protype = 0;
    /**
     * Search text from the "key" extra, sent as "content"; nothing on this screen changes it,
     * because tapping the box opens SearchActivity instead.
     */
    private String key = "";
    /**
     * Member id given to ResultAdapter; it is 0 when nobody is logged in.
     */
    private int mid = 0;
    /**
     * Sent as priceMin and priceMax; both stay empty until the filter is confirmed with a brand
     * selected.
     */
    private String lowprice = "";
    private String highprice = "";
    //系列id
    private int series;

    //初始化身份
    private int identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication myapplication = (Myapplication) getApplication();
        //传递身份，未登录时为 -1
        if(myapplication.getLoginUser() !=null){
            // Read before init, because init passes identity into the first ResultAdapter; -1
            // marks a guest.
            identity = myapplication.getLoginUser().getUserInfo().getIdentity();
        }else{
            identity = -1;
        }

        init();
    }

    private void init() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        brand = intent.getStringExtra("brand");
        series = intent.getIntExtra("series",0);
        // A missing or empty brand extra becomes "0", and a missing series extra reads as 0.
        if ("".equals(brand) || brand == null)
            brand = "0";
        search.setText(key);
        // Tapping the box starts a new SearchActivity without finishing this one, so this screen
        // stays on the back stack.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });


        final Myapplication app = (Myapplication) getApplication();
        User user = app.getLoginUser();
        if (user == null) {
            mid = 0;
        } else mid = user.getMid();
        // Starts hidden; onScrolllisten shows it once the scroll position reaches 400.
        toup.setVisibility(View.GONE);
        toup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is posted to the view's message queue, so it runs after any pending
                // layout work.
                smartScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        smartScrollView.scrollTo(0, 0);
                    }
                });
                toup.setVisibility(View.GONE);
            }
        });
        smartScrollView.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {

            }

            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolllisten(int y, int H) {
                // The threshold is inclusive: y = 399 hides the button and y = 400 shows it.
                if (y >= 400) {
                    toup.setVisibility(View.VISIBLE);
                } else {
                    toup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolledToMiddle() {

            }
        });


        final List<Brand> list1 = new ArrayList<>();
        // The brand grid stays empty until a successful response lists brands.
        brandAdapter2 = new BrandAdapter2(SearchResultActivity.this, R.layout.text_layout, list1);
        brandgrid.setAdapter(brandAdapter2);

        final List<Goods> list2 = new ArrayList<>();
        // mid and identity are fixed when the adapter is built. Only a REFRESH that returns goods
        // builds a new adapter with the current values.
        adapter = new ResultAdapter(SearchResultActivity.this, R.layout.item_cart2_layout, list2, mid,identity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Myapplication ap = (Myapplication) getApplication();
                User user = ap.getLoginUser();
                // mid is re-read from the current login on each tap, so a REFRESH adapter made
                // later uses the latest login.
                if (user == null) {
                    mid = 0;
                } else mid = user.getMid();
                Goods goods = (Goods) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, ProductDetailActivity.class);
                intent.putExtra("pid", goods.getPid());
                startActivity(intent);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 is requested again after a 1500 ms delay. The refresh header stays until
                // onFinished calls finishRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While the refresh request runs, a load-more trigger takes the no-more
                        // branch, until the response sets loadMore again.
                        loadMore = false;
                        getresult(REFRESH, pricetype, saletype, protype);
                    }
                }, 1500);

            }
        });
        // Header and footer do not shift the content, the content is blocked while loading or
        // refreshing, and reaching the bottom triggers load-more by itself.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);//滚动到底自动加载

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loadMore) {
                    // The flag is cleared before the request, so a second trigger cannot fetch the
                    // same page twice; the response sets it again if the page had goods.
                    loadMore = false;
                    getresult(LOAD_MORE, pricetype, saletype, protype);
                } else {
                    // Load-more stays disabled until the next load of page 1 turns it back on.
                    smartRefreshLayout.finishLoadmore();
                    smartRefreshLayout.setEnableLoadmore(false);
                    ToastUtil.showToast("没有更多数据了", SearchResultActivity.this);
                }
            }
        });

        // The first load uses default ordering, with the brand and series taken from the intent.
        getresult(INIT, 0, 0, 0);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brand and price bounds are taken only when a brand is selected; otherwise the
                // previous filter stays. Either way, the list reloads from page 1 with default
                // ordering, which later pages keep.
                String ids = brandAdapter2.getSelectItem();
                if (!"".equals(ids) && !ids.equals(null)) {
                    brand = ids;
                    lowprice = low_price.getText().toString().trim();
                    highprice = high_price.getText().toString().trim();
                }
                pricetype = 0;
                saletype = 0;
                protype = 0;
                getresult(INIT, 0, 0, 0);
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the selection in the grid; brand, the price fields and the list stay
                // unchanged until the confirm button is pressed.
                brandAdapter2.setItemUnSelected();
            }
        });

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dim cover closes the filter panel without applying anything.
                cover.setVisibility(View.GONE);
                screen_lin.setVisibility(View.GONE);
            }
        });

    }


    @Event(type = View.OnClickListener.class, value = {R.id.price_rel, R.id.sell_rel, R.id.pro_rel, R.id.screen_rel})
    private void select(View view) {
        // Every header tap first greys all three sort labels and icons. Opening the filter panel
        // therefore also greys them while the sort fields keep their values.
        clear();
        switch (view.getId()) {
            case R.id.price_rel:
                protype = 0;
                saletype = 0;
                price_txt.setTextColor(Color.parseColor("#f73737"));
                // Price cycles ascending and then descending: from 0 or 2 a tap sends 1, and from
                // 1 it sends 2. The other two sort fields are zeroed, so only one ordering is
                // active.
                if (pricetype == 0 || pricetype == 2) {
                    pricetype = 1;
                    price_img.setImageResource(R.mipmap.j_top);
                    getresult(INIT, pricetype, 0, 0);
                } else if (pricetype == 1) {
                    pricetype = 2;
                    price_img.setImageResource(R.mipmap.j_bot);
                    getresult(INIT, pricetype, 0, 0);
                }
                break;
            case R.id.sell_rel:
                protype = 0;
                pricetype = 0;
                sale_txt.setTextColor(Color.parseColor("#f73737"));
                // Sales starts descending instead: from 0 or 1 a tap sends 2, and from 2 it sends
                // 1.
                if (saletype == 0 || saletype == 1) {
                    saletype = 2;
                    getresult(INIT, 0, saletype, 0);
                    sale_img.setImageResource(R.mipmap.j_bot);
                } else if (saletype == 2) {
                    saletype = 1;
                    getresult(INIT, 0, saletype, 0);
                    sale_img.setImageResource(R.mipmap.j_top);
                }
                break;
            case R.id.pro_rel:
                pricetype = 0;
                saletype = 0;
                profit_txt.setTextColor(Color.parseColor("#f73737"));
                // Profit follows the same 2-then-1 cycle as sales.
                if (protype == 0 || protype == 1) {
                    protype = 2;
                    getresult(INIT, 0, 0, protype);
                    profit_img.setImageResource(R.mipmap.j_bot);
                } else if (protype == 2) {
                    protype = 1;
                    getresult(INIT, 0, 0, protype);
                    profit_img.setImageResource(R.mipmap.j_top);
                }
                break;
            case R.id.screen_rel:
                // Opening the panel does not reload; a new search runs only through the confirm
                // button.
                screen_lin.setVisibility(View.VISIBLE);
                cover.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void clear() {
        price_txt.setTextColor(Color.parseColor("#363636"));
        sale_txt.setTextColor(Color.parseColor("#363636"));
        profit_txt.setTextColor(Color.parseColor("#363636"));
        price_img.setImageResource(R.mipmap.j_com);
        sale_img.setImageResource(R.mipmap.j_com);
        profit_img.setImageResource(R.mipmap.j_com);
    }



    @Event(value = {R.id.back_rel,R.id.fins,R.id.sys}, type = View.OnClickListener.class )
    private void back(View v)
    {switch (v.getId()){
        case R.id.fins:
        case R.id.back_rel:
            finish();
            break;
        //扫一扫
        case R.id.sys:
            Intent intent = new Intent(this,CaptureActivity.class);
            startActivityForResult(intent,REQUEST_CODE_SCAN);
            break;
    }

    }

    private void getresult(final int type, int pricead, final int salesad, int profitad) {
        // Page 1 loads turn load-more back on, undoing the disable done when an earlier load ran
        // out of data.
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
            smartRefreshLayout.setEnableLoadmore(true);
        }
        // Each call takes a new number, and onSuccess drops any response whose number no longer
        // equals requests. For example, two quick price taps issue requests 5 and 6, and only the
        // goods from 6 are shown.
        final int request = ++requests;
        if (type == INIT) {
            // INIT empties the list at once, so old rows vanish while the request runs; REFRESH
            // keeps them until its response arrives.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams("http://api.example/?api/userSearchGet/YOUR_API_KEY/11/");
        params.addParameter("brand", brand);
        params.addParameter("content", key);
        params.addParameter("priceAD", pricead);
        params.addParameter("priceMax", highprice);
        params.addParameter("priceMin", lowprice);
        params.addParameter("salesAD", salesad);
        params.addParameter("profitAD", profitad);
        params.addParameter("showNum", 6);
        // Sends newsQueryPage, which is 1 for INIT and REFRESH and the next page number for
        // LOAD_MORE.
        params.addParameter("page", newsQueryPage);

        params.addParameter("series",series);

        x.http().post(params, new Callback.CommonCallback<SearchResultRet>() {
            @Override
            public void onSuccess(SearchResultRet result) {
                if (request != requests) {
                    return;
                }
                // A null parsed result counts as a network failure and stops further paging.
                if (result == null) {
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试", SearchResultActivity.this);
                    return;
                }
                // Any ret other than 1 ends paging and shows the server message.
                if (result.getRet() == 0) {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), SearchResultActivity.this);
                }
                // For REFRESH, the old rows are dropped only once a current response arrives,
                // whatever its ret.
                if (type == REFRESH) {
                    adapter.clear();
                }
                if (result.getRet() == 1) {
                    // The brand list is replaced only when the response carries one. The filter
                    // panel is then closed and the current brand value is re-selected in the grid.
                    if (result.getBrandList() != null && result.getBrandList().size() != 0) {
                        brandAdapter2.clear();
                        brandAdapter2.addAll(result.getBrandList());
                        brandAdapter2.notifyDataSetChanged();
                        screen_lin.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                        brandAdapter2.setItemSelected(brand);
                    }
                    // An empty page ends paging: with loadMore false, the next bottom-reach
                    // disables load-more and shows the no-more toast.
                    if (result.getGoods_list() == null || result.getGoods_list().size() == 0) {
                        ToastUtil.showToast("没有更多数据了", SearchResultActivity.this);
                        loadMore = false;
                    } else {
                        if (type == REFRESH) {
                            // REFRESH builds a new adapter over the response list with the current
                            // mid, while INIT and LOAD_MORE append to the existing adapter.
                            adapter = new ResultAdapter(SearchResultActivity.this, R.layout.item_cart2_layout, result.getGoods_list(), mid,identity);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The page advances only on pages with goods; for example, after page
                            // 1 returns goods, the next load-more asks for page 2.
                            newsQueryPage++;
                            loadMore = true;
                        } else {
                            adapter.addAll(result.getGoods_list());
                            newsQueryPage++;
                            loadMore = true;
                        }
                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), SearchResultActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only show a toast; loadMore keeps whatever value it had before the
                // request.
                ToastUtil.showToast("网络连接失败，请稍后再试", SearchResultActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so an indicator the user
                // started is always closed. The load-more footer closes after 1000 ms, and INIT
                // has no indicator to close.
                if (type == LOAD_MORE) {
                    adapter.notifyDataSetChanged();
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (type == REFRESH) {
                    adapter.notifyDataSetChanged();
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {

                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                ToastUtil.showToast(content, this);

            }
        }
    }
}
