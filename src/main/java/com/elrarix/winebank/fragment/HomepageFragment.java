/*
 * Builds a shop home page from many separate HTTP calls and wires every tap on it to another
 * screen or to a reload. The page is built in a fixed chain: init starts getadvert on a new
 * thread, and its completion runs getbanner. That leads on to loadNews(INIT), then getgoods for
 * types 1 to 4, then gettodayhot, getkill and finally checkupdate, each started from the previous
 * call's onFinished. Alongside that chain, the banner-module calls (getArea, jdlmodule, jbmodule,
 * indexHotMobile, getbrand, ifhasnewnor) run on their own and only show or hide their views.
 * Shared fields such as mid, key, brandid and newsQueryPage carry the user and the selected brand
 * tab between the product-list requests, the tab strips and the refresh callbacks.
 */
package com.elrarix.winebank.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.MainActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.ProductDetailActivity;
import com.elrarix.winebank.activity.ProductDetailActivity2;
import com.elrarix.winebank.activity.SearchActivity;
import com.elrarix.winebank.activity.SearchResultActivity;
import com.elrarix.winebank.activity.SecondKillActivity;
import com.elrarix.winebank.activity.TodayHotActivity;
import com.elrarix.winebank.activity.WebViewActivity;
import com.elrarix.winebank.adapter.ImageAdapter;
import com.elrarix.winebank.adapter.ProductAdapter;
import com.elrarix.winebank.adapter.SecondsKillAdapter;
import com.elrarix.winebank.adapter.ViewAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Banner;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.Onoff;
import com.elrarix.winebank.bean.Result1;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.AdvertRet;
import com.elrarix.winebank.bean.ret.AreaRet;
import com.elrarix.winebank.bean.ret.BannerRet;
import com.elrarix.winebank.bean.ret.KillsRet;
import com.elrarix.winebank.bean.ret.ProductRet;
import com.elrarix.winebank.bean.ret.ProductsRet2;
import com.elrarix.winebank.bean.ret.TodayHotRet;
import com.elrarix.winebank.bean.ret.UpdateRet;
import com.elrarix.winebank.util.GlideImageLoader;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.util.VersionName;
import com.elrarix.winebank.widget.BannerLayoutNew;
import com.elrarix.winebank.widget.LoopViewPager;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.elrarix.winebank.widget.NoScrollGridView;
import com.elrarix.winebank.widget.RecyclerViewNew;
import com.elrarix.winebank.widget.SmartScrollView;
import com.elrarix.winebank.widget.UPMarqueeView;
import com.elrarix.winebank.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.homepage2)
public class HomepageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Paged view that shows the ranking pages built by setbaijiu, sethong, setpi and sety. Its
     * adapter is set only in sety.
     */
    @ViewInject(R.id.loopviewpager)
    private LoopViewPager viewPager;
    /**
     * Top image banner; getbanner sets its height, image URLs, autoplay and item clicks.
     */
    @ViewInject(R.id.banner)
    private BannerLayoutNew layout;
    @ViewInject(R.id.today_hot)
    private LinearLayout hotlin;
    @ViewInject(R.id.kill_linear)
    private LinearLayout killlin;
    /**
     * Flash-sale countdown. When it ends, getkill runs again to fetch the next round.
     */
    @ViewInject(R.id.timedown)
    private CountdownView timedown;
    @ViewInject(R.id.kill_state)
    private TextView state;
    /**
     * The getbrand ad image and this layout, among others, are sized relative to the screen width
     * before their images load.
     */
    @ViewInject(R.id.seelin)
    private LinearLayout seelin;
    @ViewInject(R.id.AdImg_layout)
    private LinearLayout AdImg_layout;
    @ViewInject(R.id.gold_liquor_layout)
    private LinearLayout gold_liquor_layout;
    @ViewInject(R.id.agent)
    private ImageView agent;
    @ViewInject(R.id.baby)
    private ImageView baby;
    @ViewInject(R.id.j_Area)
    private ImageView j_Area;
    @ViewInject(R.id.agent_layout)
    private LinearLayout agent_layout;
    @ViewInject(R.id.baby_layout)
    private LinearLayout baby_layout;
    @ViewInject(R.id.j_Area_layout)
    private LinearLayout j_Area_layout;
    /**
     * Horizontal list of flash-sale products; getkill gives it a SecondsKillAdapter when the
     * server returns products.
     */
    @ViewInject(R.id.recyclerview)
    private RecyclerViewNew recyclerView;
    @ViewInject(R.id.search)
    private LinearLayout searchlin;
    @ViewInject(R.id.image2)
    private ImageView image2;
    /**
     * Pull-to-refresh container. Refresh is switched off while the page scrolls and switched back
     * on at the top, so a pull only refreshes from the top.
     */
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.pager_linear)
    private LinearLayout pager_linear;
    /**
     * Scrolling headline ticker that addhot fills with one row per pinned headline.
     */
    @ViewInject(R.id.todayhot)
    private UPMarqueeView marqueeView;
    /**
     * Back-to-top button, shown once the scroll offset reaches 400 px.
     */
    @ViewInject(R.id.toup)
    private ImageView toup;
    /**
     * Main brand tab strip inside the page. horizontal_listview1 is a second copy that stays
     * visible when this strip is partly scrolled off.
     */
    @ViewInject(R.id.horizontal_listview)
    private HorizontalScrollView horizontal_listview;
    @ViewInject(R.id.horizontal_listview1)
    private HorizontalScrollView horizontal_listview1;
    /**
     * List of extra ad images, expanded or collapsed by drop_down and AdImg. Its adapter is
     * created in getbrand.
     */
    @ViewInject(R.id.many_activity)
    private ListView many_activity;
    @ViewInject(R.id.scrol)
    private SmartScrollView sview;
    @ViewInject(R.id.horizontal_listview_liner1)
    private LinearLayout horizontal_listview_liner1;
    @ViewInject(R.id.top_rel)
    private RelativeLayout toprel;
    @ViewInject(R.id.title_img)
    private ImageView titleimg;
    @ViewInject(R.id.horizontal_listview_liner)
    private LinearLayout horizontal_listview_liner;
    @ViewInject(R.id.drop_down)
    private ImageView drop_down;
    /**
     * Box around the main brand tab strip. While any part of it is on screen, the sticky copy
     * stays hidden.
     */
    @ViewInject(R.id.make_quanbu)
    private RelativeLayout make_quanbu;
    @ViewInject(R.id.AdImg)
    private ImageView AdImg;
    @ViewInject(R.id.more)
    private LinearLayout more;
    @ViewInject(R.id.pro_list)
    private GridView pro_list;
    @ViewInject(R.id.views)
    private View viewss;
    @ViewInject(R.id.gold_liquor)
    private ImageView gold_liquor;
    /**
     * Ranking section. It is hidden when getbrand's wineRanking flag is off or when getgoods
     * returns ret 0.
     */
    @ViewInject(R.id.top)
    private RelativeLayout top;
    /**
     * This field is bound to the same pro_list id as pro_list above. The product grid setup,
     * adapter and item clicks all go through this field.
     */
    @ViewInject(R.id.pro_list)
    private NoScrollGridView prolist;
    @ViewInject(R.id.call_lin)
    private LinearLayout call_lin;

    private ViewAdapter viewAdapter;
    /**
     * Index of the indicator dot that is currently enabled; onPageSelected moves it to the new
     * page.
     */
    private int mNum = 0;
    /**
     * Ranking pages in the order their lists arrived: baijiu, red, pi and foreign. A page is added
     * only when its list is long enough.
     */
    private List<View> viewlist = new ArrayList<>();
    /**
     * True while the many_activity list is expanded. getbrand sets it from the server, and the two
     * toggle listeners flip it.
     */
    private boolean AdImgType;
    private List<Goods> temp = new ArrayList<>();
    private boolean firstSelect = true;

    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CODE_SCAN = 0;
    private static final int MY_PERMISSIONS_REQUEST_SCAN = 6;

    /**
     * Index of the current image (translated from the original comment).
     */
    private int currentItem = 0; // 当前图片的索引号
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Whether to autoplay (translated from the original comment).
     */
    private static final boolean isAutoPlay = true;// 是否自动播放
    private List<View> views = new ArrayList<>();
    /**
     * Id of the selected brand. loadNews sends it as the brand parameter unless key is "全部", and 0
     * stands for that "全部" tab.
     */
    private int brandid;
    /**
     * Full width of the search bar and full height of the top bar. The scroll listener shrinks
     * both from these values and restores them at the top.
     */
    private int mwidth;
    private int mheight;
    private int theight;
    /**
     * Content of the dial popup, built once by initPhotoOptions and reused by showPopupWindow.
     * view2 holds the advert popup content built by initPhotoOptions2.
     */
    private View view;
    private View view2;
    /**
     * Click targets for the four module images. Each is filled by its module's request and stays
     * null until then, so a tap before that does nothing.
     */
    private String gold_liquorUrl;
    private ImageLoader imageLoader;
    private ImageAdapter imageAdapter;
    private String babyUrl;
    private String areaUrl;
    private String agentUrl;
    /**
     * Shared display options for every imageLoader call, built in init. They must exist before any
     * module callback displays an image.
     */
    private DisplayImageOptions options;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    /**
     * Name of the selected brand tab. A value of "全部" makes loadNews send an empty brand filter
     * instead of brandid.
     */
    private String key;
    /**
     * Logged-in member id. It is -1 before init runs, 0 for a guest, and the user's mid otherwise.
     * Several actions send a guest to LoginActivity when it is 0.
     */
    private int mid = -1;
    private TextView[] mTextviews;
    private int status = 0;
    /**
     * Page number the next loadNews request asks for. INIT and REFRESH reset it to 1, and each
     * successful response adds 1.
     */
    private int newsQueryPage = 1;
    private boolean loaddata4News = false;
    private boolean news_loadMore = false;

    /**
     * Last page of products returned by loadNews, and the list the NEWS handler appends and
     * clears.
     */
    private List<Goods> goods = new ArrayList<>();
    private ProductAdapter adapter;

    private SharedPreferences sp;

    private String versionurl;
    private String versionname = new String();
    /**
     * Ranking lists for the four product types, kept so that the item click listeners can look up
     * pids by index after the pages are built.
     */
    private List<Goods> bai = new ArrayList<>();
    private List<Goods> red = new ArrayList<>();
    private List<Goods> pi = new ArrayList<>();
    private List<Goods> foreign = new ArrayList<>();
    private MyProgressDialog dialog;
    /**
     * Identity from the logged-in user's info, or -1 for a guest. It is passed to ProductAdapter.
     */
    private int identity;
    private List<Banner> listEntity = new ArrayList<>();

    /**
     * Runs on the thread that created the fragment. For NEWS it appends the pending goods to the
     * grid, empties the pending list and moves newsQueryPage on by one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEWS:
                    if (goods != null) {
                        adapter.addAll(goods);
                        goods.clear();
                        adapter.notifyDataSetChanged();
                        newsQueryPage++;
                        news_loadMore = true;
                    }
                    break;
                default:
                    break;

            }
        }
    };
    private SecondsKillAdapter killAdapter;
    private Handler handler1 = new Handler();
    /**
     * Request modes for loadNews. UPLOAD shares the value 2 with REFRESH, so a tab change is
     * handled exactly like a pull-to-refresh, including the finishRefresh call.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private static final int UPLOAD = 2;
    private static final int NEWS = 1;
    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static HomepageFragment newInstance() {
        HomepageFragment fragment = new HomepageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Moves focus onto viewss when the view is created.
        this.viewss.setFocusable(true);
        this.viewss.setFocusableInTouchMode(true);
        this.viewss.requestFocus();
        // identity is taken from the logged-in user's info, or set to -1 with no login, before
        // init builds the ProductAdapter that receives it.
        Myapplication myapplication =(Myapplication) getActivity().getApplication();
        if (myapplication.getLoginUser()!=null){
            identity=myapplication.getLoginUser().getUserInfo().getIdentity();
        }else {
            identity=-1;
        }
        init();
    }

    /**
     * Fetches the on/off switches for the optional sections and the brand list, then shows or
     * hides each section. The ad image height is set to 30% of the screen width first, so for a
     * 1080 px screen it becomes 324 px.
     */
    private void getbrand(final int type) {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams para1 = AdImg.getLayoutParams();
        para1.height = (int) (width * 0.3);
        AdImg.setLayoutParams(para1);
        RequestParams params = new RequestParams("http://api.example/?api/onoff/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<Onoff>() {
            @Override
            public void onSuccess(Onoff result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    // A flag of 1 shows the gold liquor image at 70% of the screen width (756 px
                    // on 1080) and stores its click URL. Any other value hides it.
                    if (result.getHuangjinjiu() == 1) {
                        WindowManager wm = getActivity().getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth();
                        ViewGroup.LayoutParams para1 = gold_liquor.getLayoutParams();
                        para1.height = (int) (width * 0.7);
                        gold_liquor.setLayoutParams(para1);
                        gold_liquor_layout.setVisibility(View.VISIBLE);
                        gold_liquor.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(result.getHuangjinjiu_image(), gold_liquor, options);
                        gold_liquorUrl = result.getHuangjinjiu_url();
                    } else {
                        gold_liquor_layout.setVisibility(View.GONE);
                        gold_liquor.setVisibility(View.GONE);
                    }

                    // The ad block shows only when adOn is 1 and adImg is neither null nor empty.
                    // Otherwise it stays hidden.
                    if (result.getAdOn() == 1) {
                        AdImg_layout.setVisibility(View.VISIBLE);
                        if (!"".equals(result.getAdImg()) && null != result.getAdImg()) {
                            imageLoader.displayImage(result.getAdImg(), AdImg, options);
                            AdImg_layout.setVisibility(View.VISIBLE);
                        } else {
                            AdImg_layout.setVisibility(View.GONE);
                        }
                    } else {
                        AdImg_layout.setVisibility(View.GONE);
                    }
                    // adZD sets the starting state of the ad list and keeps AdImgType and the
                    // arrow icon in step with it.
                    if (result.getAdZD() == 1) {
                        many_activity.setVisibility(View.VISIBLE);
                        drop_down.setImageResource(R.mipmap.shangla);
                        AdImgType = true;
                    } else {
                        many_activity.setVisibility(View.GONE);
                        drop_down.setImageResource(R.mipmap.xiala);
                        AdImgType = false;
                    }
                    if (result.getWineRanking() == 1) {
                        top.setVisibility(View.VISIBLE);
                    } else {
                        top.setVisibility(View.GONE);
                    }
                    // The adapter is created once with the first response's ad list. Later calls
                    // only notify the existing adapter.
                    if (imageAdapter == null) {
                        imageAdapter = new ImageAdapter(getActivity(), R.layout.item_image, result.getAd(),mid);
                        many_activity.setAdapter(imageAdapter);
                    } else {
                        imageAdapter.notifyDataSetChanged();
                    }
                    // A synthetic "全部" entry with id 0 is put in front of the server's brands, so
                    // both tab strips start with an unfiltered tab at index 0.
                    List<Result1> brandss = result.getBrand();
                    Result1 brand = new Result1();//定义一个手动添加的类（“全部”）
                    brand.setId(0);
                    brand.setName("全部");
                    List<Result1> brands = new ArrayList<>();
                    brands.add(brand);
                    brands.addAll(brandss);
                    addItem(brands);
                    addItem1(brands);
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

    /**
     * Adds one tab per brand to the main strip. Each tab view gets the brand id as its id and the
     * brand name as its tag, and onClick reads both back. The first loop leaves key and brandid
     * set to the last brand in the list. Tab 0 starts highlighted in red with its underline shown.
     */
    private void addItem(List<Result1> brands) {
        String[] textview = new String[brands.size()];
        for (int i = 0; i < brands.size(); i++) {
            textview[i] = brands.get(i).getName();
            key = brands.get(i).getName();
            brandid = brands.get(i).getId();
        }
        for (int i = 0; i < textview.length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_text, null);
            TextView tv = (TextView) view.findViewById(R.id.scrollView_view_text);
            View vv = view.findViewById(R.id.scrollView_view_view);
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.red));
                vv.setVisibility(View.VISIBLE);
            }
            tv.setText(textview[i]);
            view.setId(brands.get(i).getId());
            view.setTag(textview[i]);
            view.setOnClickListener(this);
            horizontal_listview_liner.addView(view);
        }
    }

    /**
     * Same as addItem, but fills the sticky strip horizontal_listview_liner1, so the two strips
     * stay identical.
     */
    private void addItem1(List<Result1> brands) {
        String[] textview = new String[brands.size()];
        for (int i = 0; i < brands.size(); i++) {
            textview[i] = brands.get(i).getName();
            key = brands.get(i).getName();
            brandid = brands.get(i).getId();
        }
        for (int i = 0; i < textview.length; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_text, null);
            TextView tv = (TextView) view.findViewById(R.id.scrollView_view_text);
            View vv = view.findViewById(R.id.scrollView_view_view);
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.red));
                vv.setVisibility(View.VISIBLE);
            }
            tv.setText(textview[i]);
            view.setId(brands.get(i).getId());
            view.setTag(textview[i]);
            view.setOnClickListener(this);
            horizontal_listview_liner1.addView(view);
        }
    }

    /**
     * Selects a brand tab by matching the tapped view's tag against each tab's trimmed text in
     * both strips. A match turns red, shows its underline and sets key, brandid and page 1; every
     * other tab reverts to the text colour. Matching is by name, so two brands with the same name
     * would both light up. The product grid is then reloaded for the chosen brand.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String tag = (String) v.getTag();
        for (int i = 0; i < horizontal_listview_liner.getChildCount(); i++) {
            View childAt = horizontal_listview_liner.getChildAt(i);
            TextView tv = (TextView) childAt.findViewById(R.id.scrollView_view_text);
            String trim = tv.getText().toString().trim();
            View vv = childAt.findViewById(R.id.scrollView_view_view);
            if (tag.equals(trim)) {
                tv.setTextColor(getResources().getColor(R.color.red));
                vv.setVisibility(View.VISIBLE);
                newsQueryPage = 1;
                key = tag;
                brandid = id;
            } else {
                tv.setTextColor(getResources().getColor(R.color.text));
                vv.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < horizontal_listview_liner1.getChildCount(); i++) {
            View childAt = horizontal_listview_liner1.getChildAt(i);
            TextView tv = (TextView) childAt.findViewById(R.id.scrollView_view_text);
            String trim = tv.getText().toString().trim();
            View vv = childAt.findViewById(R.id.scrollView_view_view);
            if (tag.equals(trim)) {
                tv.setTextColor(getResources().getColor(R.color.red));
                vv.setVisibility(View.VISIBLE);
                newsQueryPage = 1;
                key = tag;
                brandid = id;
            } else {
                tv.setTextColor(getResources().getColor(R.color.text));
                vv.setVisibility(View.GONE);
            }
        }
        loadNews(UPLOAD, key);
    }

    /**
     * Shows the call_lin contact entry only when the server returns ret 1. A null response leaves
     * the current visibility unchanged.
     */
    private void indexHotMobile() {
        RequestParams params = new RequestParams("http://api.example/?api/indexHotMobile/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<AreaRet>() {
            @Override
            public void onSuccess(AreaRet result) {
                if (result == null) {
                    return;
                }
                if (result.getRet() == 1) {
                    call_lin.setVisibility(View.VISIBLE);
                }else {
                    call_lin.setVisibility(View.GONE);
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

    /**
     * Shows the agent module image at 70% of the screen width and stores its URL when ret is 1,
     * otherwise hides it. A null response changes nothing.
     */
    private void jdlmodule() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams para1 = agent.getLayoutParams();
        para1.height = (int) (width * 0.7);
        agent.setLayoutParams(para1);
        RequestParams params = new RequestParams("http://api.example/?api/jdlmodule/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<AreaRet>() {
            @Override
            public void onSuccess(AreaRet result) {
                if (result == null) {
                    return;
                }
                if (result.getRet() == 1) {
                    agent_layout.setVisibility(View.VISIBLE);
                    agent.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(result.getImage(), agent, options);
                    agentUrl = result.getUrl();
                } else {
                    agent_layout.setVisibility(View.GONE);
                    agent.setVisibility(View.GONE);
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

    /**
     * Same pattern as jdlmodule for the baby module, but with a height of 30% of the screen width.
     */
    private void jbmodule() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams para1 = baby.getLayoutParams();
        para1.height = (int) (width * 0.3);
        baby.setLayoutParams(para1);
        RequestParams params = new RequestParams("http://api.example/?api/jbmodule/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<AreaRet>() {
            @Override
            public void onSuccess(AreaRet result) {
                if (result == null) {
                    return;
                }
                if (result.getRet() == 1) {
                    baby_layout.setVisibility(View.VISIBLE);
                    baby.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(result.getImage(), baby, options);
                    babyUrl = result.getUrl();
                } else {
                    baby_layout.setVisibility(View.GONE);
                    baby.setVisibility(View.GONE);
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

    /**
     * Same pattern for the area module at 70% of the screen width. Its URL is opened by Area.
     */
    private void getArea() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams para1 = j_Area.getLayoutParams();
        para1.height = (int) (width * 0.7);
        j_Area.setLayoutParams(para1);
        RequestParams params = new RequestParams("http://api.example/?api/jsyIndexImage/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<AreaRet>() {
            @Override
            public void onSuccess(AreaRet result) {
                if (result == null) {
                    return;
                }
                if (result.getRet() == 1) {
                    j_Area_layout.setVisibility(View.VISIBLE);
                    j_Area.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(result.getImage(), j_Area, options);
                    areaUrl = result.getUrl();
                } else {
                    j_Area_layout.setVisibility(View.GONE);
                    j_Area.setVisibility(View.GONE);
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

    //消息
    private void ifhasnewnor() {
        // Shows the image2 unread marker when the server reports one or more new messages. A null
        // result keeps the current state.
        RequestParams params = new RequestParams("http://api.example/?api/ifhasnewnor/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo result) {
                if (result == null) {
                    return;
                }
                if (result.getNum() > 0) {
                    image2.setVisibility(View.VISIBLE);
                } else {
                    image2.setVisibility(View.GONE);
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

    /**
     * Opens the search screen from the search bar.
     */
    @Event(type = View.OnClickListener.class, value = R.id.searchlin)
    private void dosearch(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the bottom dial popup. The popup content comes from initPhotoOptions, which init runs
     * first.
     */
    @Event(type = View.OnClickListener.class, value = R.id.call_lin)
    private void docall(View view){
        showPopupWindow();
    }

    /**
     * Starts the scanner only when both storage and camera are already granted. Otherwise it asks
     * for both, and the answer arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_SCAN.
     */
    @Event(type = View.OnClickListener.class, value = R.id.sys)
    private void tosys(View view) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_SCAN);
        }

    }

    @Event(type = View.OnClickListener.class, value = R.id.j_Area_layout)
    private void Area(View view) {
        // Nothing happens until getArea has stored a non-empty URL.
        if (!"".equals(areaUrl) && areaUrl != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("url", areaUrl);
            startActivity(intent);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.gold_liquor_layout)
    private void goldLiquor(View view) {
        if (!"".equals(gold_liquorUrl) && gold_liquorUrl != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("url", gold_liquorUrl);
            startActivity(intent);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.baby_layout)
    private void Baby(View view) {
        if (!"".equals(babyUrl) && babyUrl != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("url", babyUrl);
            startActivity(intent);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.agent_layout)
    private void Agent(View view) {
        if (!"".equals(agentUrl) && agentUrl != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebViewActivity.class);
            intent.putExtra("url", agentUrl);
            startActivity(intent);
        }
    }

    /**
     * Sets up every listener on the page and starts the load chain. mid must be set here before
     * any request sends it. imageLoader and options must exist before the module calls display
     * images, and initPhotoOptions must run before the dial popup can show. It runs from
     * onViewCreated, and again from onResume when a guest has since logged in.
     */
    @SuppressLint("NewApi")
    private void init() {
        //获取搜索栏的宽度和高度，方便后面的滑动放大缩小效果
        searchlin.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The three delayed reads take the real sizes after layout, 100 ms later. Until
                // then the measure below provides an estimate. mheight ends up as the top bar
                // height, which is what the scroll code applies it to.
                mwidth = searchlin.getWidth();

            }
        }, 100);
        toprel.postDelayed(new Runnable() {
            @Override
            public void run() {
                mheight = toprel.getHeight();
            }
        }, 100);
        titleimg.postDelayed(new Runnable() {
            @Override
            public void run() {
                theight = titleimg.getHeight();
            }
        }, 100);
        // Measuring with UNSPECIFIED gives the search bar's natural size at once, so mwidth and
        // mheight are not zero if scrolling starts before the delayed reads.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        searchlin.measure(w, h);
        mheight = searchlin.getMeasuredHeight();
        mwidth = searchlin.getMeasuredWidth();

        timedown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                //倒计时结束，重新获取秒杀数据
                getkill();
            }
        });
        // A guest gets mid 0. Every request below sends this value, and several click handlers
        // test it to send guests to login.
        User user = ((Myapplication) getActivity().getApplication()).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }

        // The installed version name is kept for checkupdate's comparison. If the lookup fails,
        // versionname stays an empty string.
        try {
            versionname = (getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0)).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ifhasnewnor();

        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        // No memory cache, disk cache on, RGB_565 decoding (2 bytes per pixel instead of 4), views
        // cleared before each load, and integer subsampling to limit memory for the many large
        // images.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                            .          imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // These module calls run on their own, outside the init chain; onResume repeats them each
        // time the page comes back.
        getArea();
        jdlmodule();
        jbmodule();
        indexHotMobile();
        getbrand(1);
        // The grid starts with an empty list. loadNews fills it through adapter.addAll and clears
        // it when a new first page comes in.
        List<Goods> list2 = new ArrayList<>();
        adapter = new ProductAdapter(getActivity(), R.layout.item_cart2_layout, list2,mid,identity);
        prolist.setAdapter(adapter);
        initPhotoOptions();
        prolist.setFocusable(false);
        hotlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TodayHotActivity.class);
                startActivity(intent);
            }
        });

        // drop_down and AdImg share the same toggle, so either one expands or collapses the ad
        // list and keeps AdImgType and the arrow icon in sync.
        drop_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdImgType) {
                    AdImgType = false;
                    drop_down.setImageResource(R.mipmap.xiala);
                    many_activity.setVisibility(View.GONE);
                } else {
                    AdImgType = true;
                    drop_down.setImageResource(R.mipmap.shangla);
                    many_activity.setVisibility(View.VISIBLE);
                }
            }
        });
        AdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AdImgType) {
                    AdImgType = false;
                    drop_down.setImageResource(R.mipmap.xiala);
                    many_activity.setVisibility(View.GONE);
                } else {
                    AdImgType = true;
                    drop_down.setImageResource(R.mipmap.shangla);
                    many_activity.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the tapped product's detail page by pid. mid is set to 0 when no user is logged in
        // at tap time.
        prolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                User user = ((Myapplication) getActivity().getApplication()).getLoginUser();
                if (user == null) {
                    mid = 0;
                }
                Goods goods = (Goods) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.putExtra("pid", goods.getPid());
                intent.setClass(getActivity(), ProductDetailActivity.class);
                startActivity(intent);
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SecondKillActivity.class);
                startActivity(intent);
            }
        });
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SecondKillActivity.class);
                startActivity(intent);
            }
        });
        // The flash-sale list sits inside the scroll view, so its own nested scrolling is turned
        // off.
        recyclerView.setNestedScrollingEnabled(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // The refresh reloads page 1 of the current brand after a 1500 ms delay. The
                // REFRESH mode then ends the refresh animation in onFinished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(REFRESH, key);
                    }
                }, 1500);

            }
        });
        // Content is locked while loading or refreshing, and load-more starts automatically at the
        // bottom of the list.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadNews(LOAD_MORE, key);

            }
        });

        // The two LayoutParams objects are captured once and changed in place on every scroll
        // event, then reapplied to their views.
        final ViewGroup.LayoutParams params = searchlin.getLayoutParams();
        final ViewGroup.LayoutParams params2 = toprel.getLayoutParams();
        sview.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                toup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolledToTop() {
                smartRefreshLayout.setEnableRefresh(true);
                params.width = mwidth;
                params2.height = mheight;
                searchlin.setLayoutParams(params);
                toprel.setLayoutParams(params2);

            }

            @Override
            public void onScrolllisten(int scrolly, int oldy) {
                smartRefreshLayout.setEnableRefresh(false);
                // Shows the back-to-top button at offsets of 400 px and more. At the bottom of the
                // page onScrolledToBottom also shows it.
                if (scrolly >= 400) {
                    toup.setVisibility(View.VISIBLE);
                } else if (scrolly < 400) {
                    toup.setVisibility(View.GONE);
                }
                // Between 0 and 800 px the search bar width falls linearly to 80% and the top bar
                // height to 55%. At 400 px, fwidth = 1 - 0.5*0.2 = 0.9 and fheight = 1 - 0.5*0.45
                // = 0.775, so 1000x200 becomes 900 wide and 155 high. Beyond 800 px the last sizes
                // stay as they are.
                if (scrolly <= 800 && scrolly >= 0) {
                    //使搜索栏逐渐缩小
                    float fwidth = 1 - (float) ((scrolly / 800.0) * 0.2);
                    params.width = (int) (mwidth * fwidth);
                    float fheight = 1 - (float) ((scrolly / 800.0) * 0.45);
                    params2.height = (int) (mheight * fheight);
                    searchlin.setLayoutParams(params);
                    toprel.setLayoutParams(params2);

                }
                //分类
                Rect rect = new Rect();
                Rect rect1 = new Rect();
                // The sticky strip appears only when the main strip is partly clipped (its visible
                // rect is shorter than its measured height) and the surrounding make_quanbu box is
                // fully off screen. When the main strip is fully visible, the sticky strip is
                // hidden. When the main strip is not visible at all, its state is left as it was.
                boolean brandTabsVisible = horizontal_listview.getGlobalVisibleRect(rect);
                boolean brandTabsBoxVisible = make_quanbu.getGlobalVisibleRect(rect1);
                if (brandTabsVisible) {
                    int measuredHeight = horizontal_listview.getMeasuredHeight();
                    if (rect.height() < measuredHeight) {
                        if (brandTabsBoxVisible) {
                            horizontal_listview1.setVisibility(View.GONE);
                        } else {
                            horizontal_listview1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        horizontal_listview1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolledToMiddle() {

            }

        });
        // The flash-sale list lays its items out horizontally.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        final List<String> data = new ArrayList<>();

        toup.setVisibility(View.GONE);
        toup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll to 0,0 is posted so it runs on the view's next pass. The button is
                // hidden at once, without waiting for a scroll event.
                sview.post(new Runnable() {
                    @Override
                    public void run() {
                        sview.scrollTo(0, 0);
                    }
                });
                toup.setVisibility(View.GONE);

            }
        });

        // The load chain starts with getadvert, called from a new thread through the getinfo
        // Runnable.
        getinfo info = new getinfo();
        new Thread(info).start();

    }


    /**
     * The four drink buttons open search results with a fixed Chinese category keyword. The
     * category button switches MainActivity to navigator tab 2, which needs the host to be a
     * MainActivity. The message button sends guests (mid 0) to login.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.white_lin, R.id.red_line, R.id.yellow_line, R.id.forigen_lin, R.id.leibie_lin, R.id.mes_lin})
    private void gointent(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchResultActivity.class);
        switch (view.getId()) {
            case R.id.white_lin:
                intent.putExtra("key", "白酒");
                startActivity(intent);
                break;
            case R.id.red_line:
                intent.putExtra("key", "葡萄酒");
                startActivity(intent);
                break;
            case R.id.yellow_line:
                intent.putExtra("key", "啤黄酒");
                startActivity(intent);
                break;
            case R.id.forigen_lin:
                intent.putExtra("key", "洋酒");
                startActivity(intent);
                break;
            case R.id.leibie_lin:
                //跳到分类界面
                ((MainActivity) getActivity()).setNavigator(2);
                break;
            case R.id.mes_lin:
                if (mid == 0) {
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), Message1Activity.class);
                    startActivity(intent1);
                }

                break;
        }

    }


    /**
     * Fetches the ranking list for type 1 to 4 and builds that type's page. On success it chains
     * to type + 1 until type 4. The next flag stops this callback's onFinished from also starting
     * gettodayhot, so only the end of the chain continues on.
     */
    private void getgoods(final int type) {
        RequestParams params = new RequestParams("http://api.example/?api/getProductTopList/YOUR_API_KEY/11/");
        params.addParameter("type", type);
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<ProductsRet2>() {
            private boolean next;

            @Override
            public void onSuccess(ProductsRet2 result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    // ret 0 hides the whole ranking section, and gettodayhot then runs from
                    // onFinished. A null result shows a toast and also ends the chain there.
                    if (result.getRet() == 0) {
                        top.setVisibility(View.GONE);
                    } else if (result.getRet() == 1) {
                        // The list is stored in its field before the page is built, because the
                        // page's click listeners read pids from the field rather than from the
                        // argument.
                        if (type == 1) {
                            bai = result.getData();
                            setbaijiu(result.getData());
                        } else if (type == 2) {
                            red = result.getData();
                            sethong(result.getData());
                        } else if (type == 3) {
                            pi = result.getData();
                            setpi(result.getData());
                        } else if (type == 4) {
                            foreign = result.getData();
                            sety(result.getData());
                        }

                        if (type != 4) {
                            next = true;
                            getgoods(type + 1);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // next is set only when another getgoods call has been started. For type 4, for errors
            // and for ret 0 it stays false, and gettodayhot continues the chain.
            @Override
            public void onFinished() {
                if (!next) {
                    gettodayhot();
                }


            }
        });

    }

    /**
     * Loads the top banner and decides where each banner tap leads. Whatever the outcome,
     * onFinished resets the selected tab to "全部" and starts the first product page.
     */
    private void getbanner() {
        RequestParams params = new RequestParams("http://api.example/?api/getBanner/YOUR_API_KEY/11/");
        params.addParameter("type", 1);
        x.http().get(params, new Callback.CommonCallback<BannerRet>() {
            @Override
            public void onSuccess(final BannerRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), getActivity());
                    } else if (result.getRet() == 1) {
                        // Autoplay is on whenever the server sends a non-zero banner time.
                        if (result.getBannertime() != 0) {
                            layout.setAutoPlay(true);
                        } else {
                            layout.setAutoPlay(false);
                        }

                        List<String> list = new ArrayList<String>();


                        for (int i = 0; i < result.getData().size(); i++) {
                            list.add(result.getData().get(i).getPicture());

                        }
                        // The banner height is half its current width, so a 1080 px wide banner
                        // becomes 540 px high.
                        int width = layout.getWidth();
                        int height = width / 2;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

                        layout.setLayoutParams(params);
                        layout.setImageLoader(new GlideImageLoader());
                        layout.setViewUrls(list);
                        layout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Links are routed by substring, and the first match wins, in the
                                // order activityList, series, actname, news, activity20171111,
                                // then everything else. So a link containing both "series" and
                                // "news" goes to search results. Empty or null links do nothing.
                                if (result.getData().get(position).getLink() != null && !result.getData().get(position).getLink().equals("")) {
                                    if (result.getData().get(position).getLink().contains("activityList")) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        intent.putExtra("url", result.getData().get(position).getLink());
                                        startActivity(intent);
                                    } else if (result.getData().get(position).getLink().contains("series")) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), SearchResultActivity.class);
                                        // The series query value is parsed as an int. If
                                        // getValueByName returns an empty or non-numeric string,
                                        // Integer.valueOf throws NumberFormatException.
                                        intent.putExtra("series", Integer.valueOf(getValueByName(result.getData().get(position).getLink(), "series")));
                                        startActivity(intent);
                                    } else if (result.getData().get(position).getLink().contains("actname")) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        // The actname query value is passed to the web view as its
                                        // title.
                                        String title = getValueByName(result.getData().get(position).getLink(), "actname");
                                        intent.putExtra("url", result.getData().get(position).getLink());
                                        intent.putExtra("title", title);
                                        startActivity(intent);
                                    } else if (result.getData().get(position).getLink().contains("news")) {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        intent.putExtra("url", result.getData().get(position).getLink());
                                        startActivity(intent);
                                    } else if (result.getData().get(position).getLink().contains("activity20171111")) {
                                        // For guests (mid 0) this link does nothing; logged-in
                                        // users get the web view.
                                        if (mid == 0) {
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), WebViewActivity.class);
                                            intent.putExtra("url", result.getData().get(position).getLink());
                                            startActivity(intent);

                                        }
                                    } else {
                                        // Any other link is handed to ProductDetailActivity2 as
                                        // the urlf extra.
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), ProductDetailActivity2.class);
                                        intent.putExtra("urlf", result.getData().get(position).getLink());
                                        getActivity().startActivity(intent);
                                    }
                                }

                            }
                        });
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
                // The tabs are reset to the unfiltered "全部" state with brand id 0 before the first
                // page loads. This happens even when the banner request failed, so the chain keeps
                // going.
                key = "全部";
                brandid = 0;
                loadNews(INIT, key);

            }
        });

    }

    /**
     * Builds the baijiu ranking page from the first five goods and appends it to viewlist. With
     * fewer than five goods no page is added. Each row opens the product with the same index from
     * bai.
     */
    private void setbaijiu(List<Goods> goodlist) {
        if (goodlist.size() >= 5) {
            View baiview = LayoutInflater.from(getActivity()).inflate(R.layout.baijiu_layout, null);
            TextView bname1 = (TextView) baiview.findViewById(R.id.bai_name1);
            TextView bname2 = (TextView) baiview.findViewById(R.id.bai_name2);
            TextView bname3 = (TextView) baiview.findViewById(R.id.bai_name3);
            TextView bname4 = (TextView) baiview.findViewById(R.id.bai_name4);
            TextView bname5 = (TextView) baiview.findViewById(R.id.bai_name5);
            TextView bnum1 = (TextView) baiview.findViewById(R.id.bai_num1);
            TextView bnum2 = (TextView) baiview.findViewById(R.id.bai_num2);
            TextView bnum3 = (TextView) baiview.findViewById(R.id.bai_num3);
            TextView bnum4 = (TextView) baiview.findViewById(R.id.bai_num4);
            TextView bnum5 = (TextView) baiview.findViewById(R.id.bai_num5);

            ImageView bimg1 = (ImageView) baiview.findViewById(R.id.bai_img1);
            ImageView bimg2 = (ImageView) baiview.findViewById(R.id.bai_img2);
            ImageView bimg3 = (ImageView) baiview.findViewById(R.id.bai_img3);
            ImageView bimg4 = (ImageView) baiview.findViewById(R.id.bai_img4);
            ImageView bimg5 = (ImageView) baiview.findViewById(R.id.bai_img5);

            RelativeLayout layout1 = (RelativeLayout) baiview.findViewById(R.id.bai_lay1);
            LinearLayout layout2 = (LinearLayout) baiview.findViewById(R.id.bai_lay2);
            LinearLayout layout3 = (LinearLayout) baiview.findViewById(R.id.bai_lay3);
            LinearLayout layout4 = (LinearLayout) baiview.findViewById(R.id.bai_lay4);
            LinearLayout layout5 = (LinearLayout) baiview.findViewById(R.id.bai_lay5);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(bai.get(0).getPid());

                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(bai.get(1).getPid());
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(bai.get(2).getPid());
                }
            });
            layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(bai.get(3).getPid());
                }
            });
            layout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(bai.get(4).getPid());
                }
            });
            bname1.setText(goodlist.get(0).getName());
            bname2.setText(goodlist.get(1).getName());
            bname3.setText(goodlist.get(2).getName());
            bname4.setText(goodlist.get(3).getName());
            bname5.setText(goodlist.get(4).getName());
            // Each row shows its sales count between "热卖" and "箱", so 120 sales reads 热卖120箱.
            bnum1.setText("热卖" + String.valueOf((goodlist.get(0).getSales())) + "箱");
            bnum2.setText("热卖" + String.valueOf((goodlist.get(1).getSales())) + "箱");
            bnum3.setText("热卖" + String.valueOf((goodlist.get(2).getSales())) + "箱");
            bnum4.setText("热卖" + String.valueOf((goodlist.get(3).getSales())) + "箱");
            bnum5.setText("热卖" + String.valueOf((goodlist.get(4).getSales())) + "箱");
            // The picture field may hold several URLs joined by ";;;". Only the first one is
            // shown.
            imageLoader.displayImage(goodlist.get(0).getPicture().split(";;;")[0], bimg1, options);
            imageLoader.displayImage(goodlist.get(1).getPicture().split(";;;")[0], bimg2, options);
            imageLoader.displayImage(goodlist.get(2).getPicture().split(";;;")[0], bimg3, options);
            imageLoader.displayImage(goodlist.get(3).getPicture().split(";;;")[0], bimg4, options);
            imageLoader.displayImage(goodlist.get(4).getPicture().split(";;;")[0], bimg5, options);
            viewlist.add(baiview);

        }
    }

    /**
     * Same as setbaijiu for the red list, using the first four goods. It needs at least four.
     */
    private void sethong(List<Goods> goodlist) {
        if (goodlist.size() >= 4) {
            View redview = LayoutInflater.from(getActivity()).inflate(R.layout.red_layout, null);

            TextView rname1 = (TextView) redview.findViewById(R.id.red_name1);
            TextView rname2 = (TextView) redview.findViewById(R.id.red_name2);
            TextView rname3 = (TextView) redview.findViewById(R.id.red_name3);
            TextView rname4 = (TextView) redview.findViewById(R.id.red_name4);
            TextView rnum1 = (TextView) redview.findViewById(R.id.red_num1);
            TextView rnum2 = (TextView) redview.findViewById(R.id.red_num2);
            TextView rnum3 = (TextView) redview.findViewById(R.id.red_num3);
            TextView rnum4 = (TextView) redview.findViewById(R.id.red_num4);

            ImageView rimg1 = (ImageView) redview.findViewById(R.id.red_img1);
            ImageView rimg2 = (ImageView) redview.findViewById(R.id.red_img2);
            ImageView rimg3 = (ImageView) redview.findViewById(R.id.red_img3);
            ImageView rimg4 = (ImageView) redview.findViewById(R.id.red_img4);

            RelativeLayout layout1 = (RelativeLayout) redview.findViewById(R.id.red_lay1);
            RelativeLayout layout2 = (RelativeLayout) redview.findViewById(R.id.red_lay2);
            RelativeLayout layout3 = (RelativeLayout) redview.findViewById(R.id.red_lay3);
            RelativeLayout layout4 = (RelativeLayout) redview.findViewById(R.id.red_lay4);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(red.get(0).getPid());

                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(red.get(1).getPid());
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(red.get(2).getPid());
                }
            });
            layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(red.get(3).getPid());
                }
            });
            rname1.setText(goodlist.get(0).getName());
            rname2.setText(goodlist.get(1).getName());
            rname3.setText(goodlist.get(2).getName());
            rname4.setText(goodlist.get(3).getName());


            rnum1.setText("热卖" + String.valueOf((goodlist.get(0).getSales())) + "箱");
            rnum2.setText("热卖" + String.valueOf((goodlist.get(1).getSales())) + "箱");
            rnum3.setText("热卖" + String.valueOf((goodlist.get(2).getSales())) + "箱");
            rnum4.setText("热卖" + String.valueOf((goodlist.get(3).getSales())) + "箱");

            imageLoader.displayImage(goodlist.get(0).getPicture().split(";;;")[0], rimg1, options);
            imageLoader.displayImage(goodlist.get(1).getPicture().split(";;;")[0], rimg2, options);
            imageLoader.displayImage(goodlist.get(2).getPicture().split(";;;")[0], rimg3, options);
            imageLoader.displayImage(goodlist.get(3).getPicture().split(";;;")[0], rimg4, options);

            viewlist.add(redview);

        }

    }

    /**
     * Same as setbaijiu for the pi list. It needs at least five goods, and its first two rows are
     * RelativeLayouts.
     */
    private void setpi(List<Goods> goodlist) {
        if (goodlist.size() >= 5) {
            View piview = LayoutInflater.from(getActivity()).inflate(R.layout.pijiu_layout, null);

            TextView pname1 = (TextView) piview.findViewById(R.id.pi_name1);
            TextView pname2 = (TextView) piview.findViewById(R.id.pi_name2);
            TextView pname3 = (TextView) piview.findViewById(R.id.pi_name3);
            TextView pname4 = (TextView) piview.findViewById(R.id.pi_name4);
            TextView pname5 = (TextView) piview.findViewById(R.id.pi_name5);
            TextView pnum1 = (TextView) piview.findViewById(R.id.pi_num1);
            TextView pnum2 = (TextView) piview.findViewById(R.id.pi_num2);
            TextView pnum3 = (TextView) piview.findViewById(R.id.pi_num3);
            TextView pnum4 = (TextView) piview.findViewById(R.id.pi_num4);
            TextView pnum5 = (TextView) piview.findViewById(R.id.pi_num5);

            ImageView pimg1 = (ImageView) piview.findViewById(R.id.pi_img1);
            ImageView pimg2 = (ImageView) piview.findViewById(R.id.pi_img2);
            ImageView pimg3 = (ImageView) piview.findViewById(R.id.pi_img3);
            ImageView pimg4 = (ImageView) piview.findViewById(R.id.pi_img4);
            ImageView pimg5 = (ImageView) piview.findViewById(R.id.pi_img5);

            RelativeLayout layout1 = (RelativeLayout) piview.findViewById(R.id.pi_lay1);
            RelativeLayout layout2 = (RelativeLayout) piview.findViewById(R.id.pi_lay2);
            LinearLayout layout3 = (LinearLayout) piview.findViewById(R.id.pi_lay3);
            LinearLayout layout4 = (LinearLayout) piview.findViewById(R.id.pi_lay4);
            LinearLayout layout5 = (LinearLayout) piview.findViewById(R.id.pi_lay5);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(0).getPid());

                }
            });
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(0).getPid());
                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(1).getPid());
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(2).getPid());
                }
            });
            layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(3).getPid());
                }
            });
            layout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(pi.get(4).getPid());
                }
            });

            pname1.setText(goodlist.get(0).getName());
            pname2.setText(goodlist.get(1).getName());
            pname3.setText(goodlist.get(2).getName());
            pname4.setText(goodlist.get(3).getName());
            pname5.setText(goodlist.get(4).getName());
            pnum1.setText("热卖" + String.valueOf((goodlist.get(0).getSales())) + "箱");
            pnum2.setText("热卖" + String.valueOf((goodlist.get(1).getSales())) + "箱");
            pnum3.setText("热卖" + String.valueOf((goodlist.get(2).getSales())) + "箱");
            pnum4.setText("热卖" + String.valueOf((goodlist.get(3).getSales())) + "箱");
            pnum5.setText("热卖" + String.valueOf((goodlist.get(4).getSales())) + "箱");

            imageLoader.displayImage(goodlist.get(0).getPicture().split(";;;")[0], pimg1, options);
            imageLoader.displayImage(goodlist.get(1).getPicture().split(";;;")[0], pimg2, options);
            imageLoader.displayImage(goodlist.get(2).getPicture().split(";;;")[0], pimg3, options);
            imageLoader.displayImage(goodlist.get(3).getPicture().split(";;;")[0], pimg4, options);
            imageLoader.displayImage(goodlist.get(4).getPicture().split(";;;")[0], pimg5, options);
            viewlist.add(piview);

        }


    }

    /**
     * Builds the foreign ranking page from the first three goods. Because type 4 is always the
     * last getgoods call, it also creates the pager's four indicator dots and its adapter. With
     * fewer than three foreign goods, neither the page, the dots nor the adapter is created, so
     * the pager stays empty.
     */
    private void sety(List<Goods> goodlist) {
        if (goodlist.size() >= 3) {
            View yangview = LayoutInflater.from(getActivity()).inflate(R.layout.yangjiu_layout, null);

            TextView yname1 = (TextView) yangview.findViewById(R.id.y_name1);
            TextView yname2 = (TextView) yangview.findViewById(R.id.y_name2);
            TextView yname3 = (TextView) yangview.findViewById(R.id.y_name3);
            TextView ynum1 = (TextView) yangview.findViewById(R.id.y_num1);
            TextView ynum2 = (TextView) yangview.findViewById(R.id.y_num2);
            TextView ynum3 = (TextView) yangview.findViewById(R.id.y_num3);

            ImageView yimg1 = (ImageView) yangview.findViewById(R.id.y_img1);
            ImageView yimg2 = (ImageView) yangview.findViewById(R.id.y_img2);
            ImageView yimg3 = (ImageView) yangview.findViewById(R.id.y_img3);

            LinearLayout layout1 = (LinearLayout) yangview.findViewById(R.id.y_lay1);
            LinearLayout layout2 = (LinearLayout) yangview.findViewById(R.id.y_lay2);
            LinearLayout layout3 = (LinearLayout) yangview.findViewById(R.id.y_lay3);

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(foreign.get(0).getPid());

                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(foreign.get(1).getPid());
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dointent(foreign.get(2).getPid());
                }
            });
            yname1.setText(goodlist.get(0).getName());
            yname2.setText(goodlist.get(1).getName());
            yname3.setText(goodlist.get(2).getName());
            ynum1.setText("热卖" + String.valueOf((goodlist.get(0).getSales())) + "箱");
            ynum2.setText("热卖" + String.valueOf((goodlist.get(1).getSales())) + "箱");
            ynum3.setText("热卖" + String.valueOf((goodlist.get(2).getSales())) + "箱");

            imageLoader.displayImage(goodlist.get(0).getPicture().split(";;;")[0], yimg1, options);
            imageLoader.displayImage(goodlist.get(1).getPicture().split(";;;")[0], yimg2, options);
            imageLoader.displayImage(goodlist.get(2).getPicture().split(";;;")[0], yimg3, options);

            viewlist.add(yangview);
            // Four dots of 35x8 px with a 10 px gap before every dot except the first. They are
            // disabled at first, and the pager_selector drawable uses the enabled state to mark
            // the current page.
            for (int i = 0; i < 4; i++) {
                View view = new View(getActivity());
                view.setBackgroundResource(R.drawable.pager_selector);
                view.setEnabled(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(35, 8);
                if (i != 0)
                    params.leftMargin = 10;


                pager_linear.addView(view, params);
            }
            // Dot 0 starts enabled to match the pager's first page and the starting mNum of 0.
            pager_linear.getChildAt(0).setEnabled(true);
            viewAdapter = new ViewAdapter(viewlist);
            viewPager.setAdapter(viewAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Disables the previous page's dot and enables the new one. For example,
                    // moving from page 0 to 2 turns dot 0 off and dot 2 on, then sets mNum to 2.
                    pager_linear.getChildAt(mNum).setEnabled(false);
                    pager_linear.getChildAt(position).setEnabled(true);
                    mNum = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

    /**
     * Requests one page of 8 products for the current brand and adds it to the grid. INIT and
     * REFRESH start again from page 1, and every successful response moves the page on by one.
     * onFinished continues the init chain for INIT, or ends the load-more or refresh animation for
     * the other modes.
     */
    private void loadNews(final int type, String key) {
        RequestParams params = new RequestParams("http://api.example/?api/userSearchGet/YOUR_API_KEY/11/");
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        params.addParameter("mid", mid);
        // "全部" sends an empty brand so the server returns every brand. Any other key sends the
        // numeric brandid.
        if ("全部".equals(key)) {
            params.addParameter("brand", "");
        } else {
            params.addParameter("brand", brandid);
        }
        params.addParameter("content", "");
        params.addParameter("page", newsQueryPage);
        params.addParameter("showNum", 8);
        params.addParameter("priceAD", "");
        params.addParameter("priceMax", "");
        params.addParameter("priceMin", "");
        params.addParameter("salesAD", "");
        params.addParameter("profitAD", "");
        params.addParameter("series", "");
        x.http().post(params, new Callback.CommonCallback<ProductRet>() {

            @Override
            public void onSuccess(ProductRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    } else if (result.getRet() == 1) {
                        // Modes that start from page 1 (UPLOAD, INIT, REFRESH) clear the grid
                        // first. LOAD_MORE appends to it.
                        if (type == UPLOAD || type == INIT || type == REFRESH) {
                            adapter.clear();
                        }
                        // An empty page shows the "no more products" toast. The page counter still
                        // moves on after it.
                        if (result.getGoods_list().size() == 0) {
                            ToastUtil.showToast("已无更多产品", getActivity());
                        }
                        goods = result.getGoods_list();
                        adapter.addAll(goods);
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

            @Override
            public void onFinished() {
                if (type == INIT) {
                    getgoods(1);
                } else if (type == LOAD_MORE) {
                    // Load-more and refresh each stop their own animation. INIT hands on to
                    // getgoods(1) instead.
                    smartRefreshLayout.finishLoadmore(100);
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });

    }

    /**
     * When goods has items, sends a NEWS message from a new thread so the handler appends them on
     * its own thread. An empty or null list does nothing.
     */
    private void handleNews() {
        if (goods == null || goods.size() == 0) {
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = NEWS;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Inflates the dial popup content into view. Cancel dismisses the popup, and call opens the
     * dialer with a fixed number. ACTION_DIAL only fills in the number, so no call permission is
     * needed.
     */
    private void initPhotoOptions() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView call = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    OnButton2ClickListener2 mListener;

    /**
     * Callback for the host activity: showPopupWindow and showpopup send 1 when a popup opens and
     * 2 when it is dismissed.
     */
    public interface OnButton2ClickListener2 {
        void OnButton2ClickListener2(int state);
    }

    /**
     * The host activity must implement OnButton2ClickListener2. Any other context makes onAttach
     * throw ClassCastException before the fragment is used.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnButton2ClickListener2) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnButton2ClickListener");
        }
    }

    /**
     * Notifies the host with 1, then shows the dial popup at the bottom of the screen. The window
     * is created on the first call and reused after that. The transparent background and
     * outside-touch setting let a tap outside dismiss it, and dismissing it notifies the host with
     * 2.
     */
    private void showPopupWindow() {
        mListener.OnButton2ClickListener2(1);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
                    mListener.OnButton2ClickListener2(2);
                }
            });
        }
        popupWindow.showAtLocation(smartRefreshLayout, Gravity.BOTTOM, 0, 0);

    }

    /**
     * A successful scan shows the decoded text, read from the codedContent extra, in a toast.
     * Cancelled scans and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                ToastUtil.showToast(content, getActivity());
            }
        }
    }

    /**
     * grantResults follows the order of the request, so index 0 is the CAMERA permission. When it
     * is granted the scanner opens; otherwise a toast asks the user to enable permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SCAN) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                Toast.makeText(getActivity(), "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Last step of the load chain. It asks the server for the newest Android version and compares
     * it with versionname. A positive result from VersionName.compare shows a dialog that cannot
     * be cancelled. Either button finishes the host activity, and "更新" first opens the download
     * URL in a viewer.
     */
    private void checkupdate() {
        RequestParams params = new RequestParams("http://api.example/?api/androidupdate/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<UpdateRet>() {
            @Override
            public void onSuccess(UpdateRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    } else if (result.getRet() == 1) {
                        String newversion1 = result.getVersion();
                        int getres = VersionName.compare(newversion1, versionname);
                        if (getres > 0) {
                            versionurl = result.getVersion_url();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("有新版本可用,是否更新？");
                            builder.setTitle("提示");
                            builder.setCancelable(false);
                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(versionurl));
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                            builder.show();
                        }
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

    /**
     * Appends one ticker row per title to views and hands the whole list to the marquee. Rows from
     * earlier calls stay in views. Only tv1 shows text, and rl2 is hidden. A tap sends guests to
     * login and other users to the today-hot screen.
     */
    private void addhot(List<String> data, boolean motion) {
        for (int i = 0; i < data.size(); i++) {
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_view, null);

            // 初始化布局
            TextView tv1 = (TextView) moreView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) moreView.findViewById(R.id.tv2);
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mid == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TodayHotActivity.class);
                        startActivity(intent);
                    }
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mid == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TodayHotActivity.class);
                        startActivity(intent);
                    }
                }
            });
            tv1.setText(data.get(i).toString());
            moreView.findViewById(R.id.rl2).setVisibility(View.GONE);
            views.add(moreView);
        }
        marqueeView.setViews(views, motion);
    }

    /**
     * Current Unix time in whole seconds as a string. The division by 1000 drops the milliseconds.
     */
    public String getTime() {
        long time = System.currentTimeMillis() / 1000;//获取系统时间的10位的时间戳
        return String.valueOf(time);
    }

    /**
     * Opens product details for the given pid. The ranking page listeners use it.
     */
    private void dointent(int id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductDetailActivity.class);
        intent.putExtra("pid", id);
        getActivity().startActivity(intent);

    }

    /**
     * 从给定的url中根据参数名来取出参数的值
     *
     * @param url
     * @param name
     * @return String
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String[] keyValue = url.substring(index + 1).split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Width of the default display in pixels.
     */
    public int getwidth() {
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();

    }

    /**
     * Loads the flash-sale round and starts its countdown, then always moves on to checkupdate.
     * Guests (mid 0) skip the request and get the section hidden. When the countdown ends, this
     * method runs again, so checkupdate also runs after every round.
     */
    private void getkill() {

        if(mid==0){
            killlin.setVisibility(View.GONE);
            checkupdate();

        }else{
            RequestParams params = new RequestParams("http://api.example/?api/gethomepagekillerinfo/YOUR_API_KEY/11/");
            x.http().get(params, new Callback.CommonCallback<KillsRet>() {
                @Override
                public void onSuccess(KillsRet result) {
                    if (result == null || result.getRet() == 0) {
                        killlin.setVisibility(View.GONE);
                    } else if (result.getRet() == 1) {
                        // The server time is multiplied by 1000 before it goes to the countdown,
                        // so 3600 becomes 3,600,000 (one hour). The countdown starts even when the
                        // product list turns out to be empty.
                        timedown.start(result.getTime() * 1000);
                        if (result.getPros().size() <= 0) {
                            killlin.setVisibility(View.GONE);
                        } else {
                            killAdapter = new SecondsKillAdapter(getActivity(), result.getPros());
                            recyclerView.setAdapter(killAdapter);
                            // Type 1 labels the countdown "距结束" (until the end) and type 2 "距开始"
                            // (until the start). Other types leave the label as it was.
                            if (result.getType() == 1) {
                                state.setText("距结束");
                            } else if (result.getType() == 2) {
                                state.setText("距开始");
                            }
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
                    checkupdate();
                }
            });

        }
    }

    /**
     * Loads the headlines and feeds only the pinned ones (istop 1) to the ticker. A positive round
     * value turns on the ticker's motion flag. A null result, ret 0 or an empty list hides the
     * section. getkill runs next whatever happens.
     */
    private void gettodayhot() {
        RequestParams params = new RequestParams("http://api.example/?api/getheadlinenews/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<TodayHotRet>() {
            @Override
            public void onSuccess(TodayHotRet result) {
                if (result == null) {
                    hotlin.setVisibility(View.GONE);
                } else if (result.getRet() == 0) {
                    hotlin.setVisibility(View.GONE);
                } else if (result.getRet() == 1) {
                    if (result.getNewslist().size() > 0) {
                        List<String> data = new ArrayList<>();
                        for (int i = 0; i < result.getNewslist().size(); i++) {
                            if (result.getNewslist().get(i).getIstop() == 1) {
                                data.add(result.getNewslist().get(i).getTitle());
                            }
                        }
                        if (result.getRound() > 0) {
                            addhot(data, true);
                        } else {
                            addhot(data, false);
                        }
                    } else {
                        hotlin.setVisibility(View.GONE);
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
                getkill();

            }
        });
    }

    /**
     * When the page was built as a guest and a user has since logged in, init runs again so mid
     * and the whole page are rebuilt for that user. After that, the message badge and the four
     * module requests are refreshed each time the page returns.
     */
    @Override
    public void onResume() {

        User user = ((Myapplication) getActivity().getApplication()).getLoginUser();
        if (mid == 0 && user != null) {
            init();
        }
        super.onResume();
        ifhasnewnor();
        getArea();
        jdlmodule();
        jbmodule();
        indexHotMobile();
    }

    /**
     * Same flow as showPopupWindow for the advert popup, shown centred. popupWindow2 is created on
     * the first call with the current view2 and reused after that.
     */
    private void showpopup() {

        mListener.OnButton2ClickListener2(1);
        if (popupWindow2 == null) {
            popupWindow2 = new PopupWindow(view2, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow2.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow2.setClippingEnabled(true);
            popupWindow2.setFocusable(true);
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow2.setBackgroundDrawable(cdw);
            popupWindow2.setOutsideTouchable(true);
            popupWindow2.update();
            popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener2(2);
                }
            });
        }
        popupWindow2.showAtLocation(smartRefreshLayout, Gravity.CENTER, 0, 0);

    }

    /**
     * Builds the advert popup content with its image, a close button and a click that opens url
     * with title in a web view, then shows the popup. The click works only for logged-in users and
     * dismisses the popup after opening the page.
     */
    private void initPhotoOptions2(String imgurl, final String title, final String url) {
        view2 = LayoutInflater.from(getActivity()).inflate(R.layout.popup_advert, null);
        ImageView advert = (ImageView) view2.findViewById(R.id.img);
        ImageView cancel = (ImageView) view2.findViewById(R.id.close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
            }
        });
        imageLoader.displayImage(imgurl, advert, options);
        advert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mid != 0) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    popupWindow2.dismiss();
                }
            }
        });
        showpopup();
    }

    /**
     * First request in the load chain. ret 1 shows the advert popup and stops the banner's
     * autoplay. onFinished always moves on to getbanner, so a failed advert request does not stop
     * the page from loading.
     */
    private void getadvert() {
        RequestParams params = new RequestParams("http://api.example/?api/midautumualert/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<AdvertRet>() {
            @Override
            public void onSuccess(AdvertRet result) {
                if (result != null && result.getRet() == 1) {
                    initPhotoOptions2(result.getPic(), result.getTitle(), result.getUrl());
                    layout.setAutoPlay(false);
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
                getbanner();
            }
        });
    }

    /**
     * Runnable that init starts on a new thread. Its only job is to call getadvert.
     */
    class getinfo implements Runnable {

        @Override
        public void run() {
            getadvert();
        }
    }

}
