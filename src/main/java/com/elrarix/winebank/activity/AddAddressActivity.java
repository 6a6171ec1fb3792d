/*
 * Screen where a logged-in user enters a new address: name, mobile, free-text detail, a default
 * flag, and a three-level area picked from cascading province, city and county lists. If no user
 * is logged in it opens the login screen instead. Otherwise it wires the listeners and loads
 * provinces. Picking a province fetches its cities and clears the lower levels, and picking a city
 * fetches its counties. Picking a county writes the combined area label and closes the picker. The
 * "添加" action checks the three area ids and the mobile length, then sends the address in a GET
 * request; the "from" extra decides how the screen closes afterwards.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.AreaAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.Area;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CityRet;
import com.elrarix.winebank.bean.ret.CountryRet;
import com.elrarix.winebank.bean.ret.ProvinceRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The fields below are xUtils injections bound to views of this layout; init dereferences them
 * right after super.onCreate, so they must already be bound by then.
 */
@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    /**
     * A plain TextView, not an input: tapping it runs show, which opens the area picker instead of
     * taking typed text.
     */
    @ViewInject(R.id.et_area)
    private TextView et_area;
    @ViewInject(R.id.et_detail)
    private EditText et_detail;
    /**
     * The three lists sit inside linear_area and form the picker, filled left to right as each
     * level is chosen.
     */
    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    @ViewInject(R.id.de_check)
    private CheckBox checkBox;//默认地址选择
    /**
     * Dimming overlay shown together with the picker; tapping it closes the picker without
     * changing the selection.
     */
    @ViewInject(R.id.cover)
    private View cover;
    //所有 地区
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;

    /**
     * Each adapter holds the options for one level, starts empty, and is refilled only by the
     * matching network callback.
     */
    private AreaAdapter provinceAdapter;

    private AreaAdapter cityAdapter;

    private AreaAdapter countyAdapter;
    //省、市、区 的代码 和 名称
    private int provinceId;
    private String province;
    private int cityId;
    private String city;
    private int countyId;
    private String county;
    private int mid;//用户id
    private Address address;
    private int type = 1;
    /**
     * Read from the "from" extra and used after a successful save: 1 returns RESULT_OK at once, 2
     * shows a resubmit hint and closes without setting a result, and any other value shows a toast
     * and returns RESULT_OK after 500 ms.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs once from onCreate. Everything below the login check (listeners, adapters, the first
     * province request) is skipped when no user is logged in.
     */
    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user there is no mid to save under, so the screen hands off to
        // LoginActivity and closes itself.
        if (user == null) {
            Intent in = new Intent();
            in.setClass(this, LoginActivity.class);
            startActivity(in);
            finish();
        } else {
            et_mobile.setSelection(0);
            mid = user.getMid();
            Intent intent = new Intent();
            intent = getIntent();
            // Both extras fall back to their defaults (1 and 0) when the caller omits them.
            type = intent.getIntExtra("type", 1);
            from = intent.getIntExtra("from", 0);
            handle.setText("添加");
            title.setText("添加地址");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            handle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The area is checked before the mobile, so with neither filled only
                        // "请选择地址" is shown. Name and detail are not checked and may be sent empty.
                        if (provinceId > 0 && cityId > 0 && countyId > 0) {
                                // Only the trimmed length is tested, so any 11 characters pass,
                                // while "1380013800" (10 digits) fails.
                                if (et_mobile.getText().toString().trim().length() == 11) {
                                    Address address = new Address();
                                    address.setMid(mid);
                                    address.setProvince(String.valueOf(provinceId));
                                    address.setCity(String.valueOf(cityId));
                                    address.setCountry(String.valueOf(countyId));
                                    address.setDetail_address(et_detail.getText().toString().trim());
                                    address.setMid(mid);
                                    address.setName(et_name.getText().toString().trim());
                                    address.setMobile(et_mobile.getText().toString().trim());
                                    // The server receives the default flag as 1 or 0, never as a
                                    // boolean.
                                    if(checkBox.isChecked()){
                                        address.setIs_default(1);
                                    }else {
                                        address.setIs_default(0);
                                    }
                                    addaddress(address);
                                } else {
                                    ToastUtil.showToast("请输入11位手机号", AddAddressActivity.this);
                                }
                        }else {
                            ToastUtil.showToast("请选择地址", AddAddressActivity.this);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), AddAddressActivity.this);
                    }
                }
            });

            // The lists start empty, so the picker shows nothing until the matching response
            // arrives.
            List<Area> provinces = new ArrayList<>();
            List<Area> citys = new ArrayList<>();
            List<Area> countrys = new ArrayList<>();
            provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
            provinceList.setAdapter(provinceAdapter);
            cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, citys);
            cityList.setAdapter(cityAdapter);
            countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, countrys);
            countyList.setAdapter(countyAdapter);
            provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Area area = (Area) parent.getAdapter().getItem(position);
                    // Tapping the already-chosen province does nothing, which avoids a repeat city
                    // request and keeps the lower selections.
                    if (area.getId() != provinceId) {
                        provinceAdapter.resetData();
                        area.setSelected(true);
                        provinceAdapter.notifyDataSetChanged();
                        // getcity only starts an asynchronous request. The city and county lists
                        // are cleared right away, and the city list is filled later when the
                        // response arrives.
                        getcity(area.getId());
                        province = area.getName();
                        provinceId = area.getId();
                        city = null;
                        county = null;
                        cityId = 0;
                        countyId = 0;
                        cityAdapter.clear();
                        cityAdapter.notifyDataSetChanged();
                        countyAdapter.clear();
                        countyAdapter.notifyDataSetChanged();
                    }
                }
            });
            cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Area area = (Area) parent.getAdapter().getItem(position);
                    // A new city resets only the county selection; the county list is replaced
                    // when the getcountry response arrives.
                    if (cityId != area.getId()) {
                        cityAdapter.resetData();
                        area.setSelected(true);
                        cityAdapter.notifyDataSetChanged();
                        getcountry(area.getId());
                        city = area.getName();
                        cityId = area.getId();
                        county = null;
                        countyId = 0;
                    }
                }
            });
            countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Area area = (Area) parent.getAdapter().getItem(position);
                    // The label is built and the picker closed only when a different county is
                    // tapped; retapping the current county leaves everything as is.
                    if (countyId != area.getId()) {
                        countyAdapter.resetData();
                        area.setSelected(true);
                        countyAdapter.notifyDataSetChanged();
                        countyId = area.getId();
                        county = area.getName();
                        // Each level is appended only if it differs from the one above it. With
                        // province "A", city "A" and county "B" the label is "AB", and with "A",
                        // "C", "B" it is "ACB".
                        String area_shows = "";
                        if (province != null) {
                            area_shows = area_shows + province;
                            if (city != null) {
                                if (!city.equals(province))
                                    area_shows = area_shows + city;
                                if (county != null) {
                                    if (!county.equals(city))
                                        area_shows = area_shows + county;
                                    // The label is written and the picker closed only when
                                    // province and city names are set, so a county tap with a
                                    // missing upper name still sets countyId but leaves the picker
                                    // open.
                                    et_area.setText(area_shows);
                                    cover.setVisibility(View.GONE);
                                    linear_area.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            });
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    linear_area.setVisibility(View.GONE);
                    cover.setVisibility(View.GONE);
                }
            });
            // Starts the cascade; with no response, or an unsuccessful one, the picker stays empty
            // and no address can be submitted.
            getprovince();
        }
    }

    /**
     * Bound by xUtils to taps on et_area. It shows the overlay and picker, then hides the soft
     * keyboard so it does not cover the lists.
     */
    @Event(value = R.id.et_area, type = View.OnClickListener.class)
    private void show(View v) {
        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
        //强制隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Asks the server for all provinces. A null result or ret 0 shows a network-failure toast, ret
     * 1 replaces the province list, and any other ret is ignored. Request errors and cancellations
     * are silent.
     */
    private void getprovince() {
        String url = "http://shop.example/" + "?api/getprovince" + "/API_KEY_PLACEHOLDER/11/";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                    return;
                }

                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    provinceAdapter.clear();
                    // The new list replaces the old one, so a repeat load does not duplicate
                    // entries.
                    provinceAdapter.addAll(result.getProvince());
                    provinceAdapter.notifyDataSetChanged();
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
     * Same handling as getprovince, with the chosen province id sent as the "id" query parameter.
     * The returned cities replace the city list.
     */
    private void getcity(int id) {
        String url = "http://shop.example/" + "?api/getcitybyprovince" + "/API_KEY_PLACEHOLDER/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                    return;
                }

                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    cityAdapter.clear();
                    cityAdapter.addAll(result.getCitys());
                    cityAdapter.notifyDataSetChanged();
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
     * Sends every address field as a query parameter of a GET request. mid comes from the activity
     * field, not from the Address object. Unlike the list loaders, a request error here shows a
     * toast, and ret 0 shows the server's own message.
     */
    private void addaddress(Address address) {
        String url = "http://shop.example/" + "?api/adduseraddress" + "/API_KEY_PLACEHOLDER/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("name", address.getName());
        params.addParameter("mobile", address.getMobile());
        params.addParameter("detail_address", address.getDetail_address());
        params.addParameter("is_default", address.getIs_default());
        params.addParameter("province", address.getProvince());
        params.addParameter("city", address.getCity());
        params.addParameter("country", address.getCountry());
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                    return;
                }

                // A ret value other than 0 or 1 leaves the screen open with no message.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    // Callers passing from=1 get RESULT_OK straight away with no toast. Callers
                    // passing from=2 get a hint to resubmit their order and no result.
                    if (from==1){
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if (from==2){
                        ToastUtil.showToast("地址添加成功，请重新提交订单", AddAddressActivity.this);
                        finish();
                    }else {
                        ToastUtil.showToast("添加成功", AddAddressActivity.this);
                        // The Handler is created on the main thread inside the callback, so the
                        // delayed finish runs there 500 ms later, after the success toast has
                        // appeared.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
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
     * Loads the counties of the chosen city, with its id sent as "id". Null or ret 0 shows a
     * toast, ret 1 replaces the county list, and errors are silent.
     */
    private void getcountry(int id) {
        String url = "http://shop.example/" + "?api/getcountrybycity" + "/API_KEY_PLACEHOLDER/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                    return;
                }

                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    countyAdapter.clear();
                    countyAdapter.addAll(result.getCountry());
                    countyAdapter.notifyDataSetChanged();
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
}
