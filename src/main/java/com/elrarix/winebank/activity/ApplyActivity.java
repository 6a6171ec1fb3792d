/*
 * Collects a business-licence photo and a province, city and county choice for the member id
 * passed in the intent, then submits them in two server calls. A photo comes from the camera or
 * the gallery, is decoded downsampled on a worker thread, and is handed back to the main thread
 * through the Handler for display. The three area lists fill in a chain: a province tap loads its
 * cities and a city tap loads its counties. The selected ids are held in fields. Submitting
 * uploads the bitmap first, and only when the upload succeeds does it send the returned file URL
 * with the area ids.
 */
package com.elrarix.winebank.activity;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.AreaAdapter;
import com.elrarix.winebank.bean.Area;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.ret.CityRet;
import com.elrarix.winebank.bean.ret.CountryRet;
import com.elrarix.winebank.bean.ret.ProvinceRet;
import com.elrarix.winebank.bean.ret.UploadRet;
import com.elrarix.winebank.util.ImageDispose;
import com.elrarix.winebank.util.MediaFileUtil;
import com.elrarix.winebank.util.PathConvert;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply)
public class ApplyActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private  ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.apply_img)
    private ImageView imgview;
    private PopupWindow popupWindow;
    private View view;
    @ViewInject(R.id.showlin)
    private LinearLayout linear_headpic;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide
     * whether to read the picked content URI or the fixed camera output file.
     */
    private final static int PIC_FROM_LOCAL = 1;
    private final static int PIC_FROM_CAMERA = 2;
    /**
     * Current decoded licence image, or null when none has been loaded; it is written on a worker
     * thread, read by the Handler and by the submit check, and recycled before a new pick replaces
     * it.
     */
    private Bitmap detailBitmap;
    /**
     * File path the current image was decoded from; the camera case always points it at the fixed
     * cache file the capture intent was told to write.
     */
    private String realpath;
    private MyProgressDialog dialog;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.text2)
    private TextView text2;
    /**
     * Member id from the intent extra "mid", sent with both upload requests; 0 is treated as a
     * missing argument.
     */
    private int mid = 0;

    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    /**
     * Selected area ids and names; an id of 0 with a null name means that level is not chosen yet,
     * and the submit check refuses while any id is 0.
     */
    private int provinceId;
    private String province;
    private int cityId;
    private String city;
    private int countyId;
    private String county;

    @ViewInject(R.id.area)
    private TextView tvarea;
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;
    /**
     * Dimming overlay shared by the photo popup and the area panel; both show it while open and
     * hide it on close.
     */
    @ViewInject(R.id.mod_cover)
    private View cover;
    @ViewInject(R.id.buss_area)
    private RelativeLayout area_rel;
    private String bus_num;
    private String detail_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Sets up the title bar, the progress dialog, the coloured hint text, the photo popup and the
     * three area lists, then starts loading provinces.
     */
    private void init() {
        title.setText("提交资质");
        handle.setText("提交");
        handle.setVisibility(View.VISIBLE);
        dialog = MyProgressDialog.createDialog(ApplyActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        // The span indexes count characters in this exact string: 0 to 7 is the leading dark text,
        // 8–11, 12–16 and 17–20 cover the three format names and 27–29 covers "5M" in red; editing
        // the text means recounting them.
        SpannableStringBuilder style=new SpannableStringBuilder("2.营业执照支持JPG、JPGE、PNG格式，图片小于5M。");
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#363636")),0,7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")),8,11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")),12,16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")),17,20,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f73737")),27,29,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(style);

        // A missing extra yields the default 0, which the check below rejects with a toast and
        // finish().
        mid = getIntent().getIntExtra("mid",0);
        if (mid==0){
            ToastUtil.showToast("参数错误",ApplyActivity.this);
            finish();
        }
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                cover.setVisibility(View.GONE);
            }
        });
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // Inflates the popup content once so showPopupWindow can reuse the same view each time.
        initPhotoOptions();

        // Adapters start empty and are filled by the server callbacks; the same adapter instances
        // are cleared and refilled, never replaced.
        List<Area> provinces = new ArrayList<>();
        List<Area> citys = new ArrayList<>();
        List<Area> countys = new ArrayList<>();
        provinceAdapter = new AreaAdapter(ApplyActivity.this,R.layout.listitem_options_layout,provinces);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new AreaAdapter(ApplyActivity.this,R.layout.listitem_options_layout,citys);
        cityList.setAdapter(cityAdapter);
        countyAdapter = new AreaAdapter(ApplyActivity.this,R.layout.listitem_options_layout,countys);
        countyList.setAdapter(countyAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the province already selected is ignored, so it does not reload the
                // cities or clear a finished choice.
                Area area = (Area)parent.getAdapter().getItem(position);
                if (area.getId()!=provinceId){
                    // Resets the adapter before marking the tapped item selected and redrawing the
                    // list.
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();
                    // Starts the city request for the new province; the city list is refilled in
                    // its callback.
                    getcity(area.getId());
                    province = area.getName();
                    provinceId = area.getId();
                    // Clearing city and county ids makes the submit check fail until both lower
                    // levels are chosen again, and emptying the county list removes counties of
                    // the old city.
                    city=null;
                    county=null;
                    cityId=0;
                    countyId=0;
                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area)parent.getAdapter().getItem(position);
                if (cityId!=area.getId()){
                    cityAdapter.resetData();
                    area.setSelected(true);
                    cityAdapter.notifyDataSetChanged();
                    // Loads the counties of this city and drops any county chosen under the
                    // previous city.
                    getcountry(area.getId());
                    city = area.getName();
                    cityId = area.getId();
                    county=null;
                    countyId=0;
                }
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area)parent.getAdapter().getItem(position);
                // Picking the county finishes the selection; the text is built and the panel
                // closed only when province and city are also set.
                if (countyId!=area.getId()){
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    countyId = area.getId();
                    county = area.getName();
                    // Build the address text, skipping levels that repeat the one above
                    String address="";
                    if (province!=null){
                        address+=province;
                        if (city!=null){
                            // Levels whose name equals the one above are skipped, so province "A",
                            // city "A", county "B" shows as "AB", while "A", "C", "B" shows as
                            // "ACB".
                            if (!city.equals(province)){
                                address+=city;
                            }
                            if (county!=null){
                                if (!county.equals(city)){
                                    address+=county;
                                }
                                tvarea.setText(address);
                                cover.setVisibility(View.GONE);
                                linear_area.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        // Touching the dim overlay closes the area panel without changing any selection.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_area.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // Only the province list is requested at start; the lower levels load on demand from the
        // tap handlers.
        getprovince();
    }

    /**
     * Bound by xUtils to clicks on the area row and on the panel itself; it opens the area panel
     * with the overlay.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.buss_area,R.id.fenxiao_list_area})
    private void show(View v){
        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the back arrow and the submit button in the title bar.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.a_back, R.id.handle})
    private void dosome(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.handle:
                // Submission order is image first, then all three area ids, and only then the
                // upload; each missing item stops with its own toast.
                if (detailBitmap==null){
                    ToastUtil.showToast("请上传营业执照",ApplyActivity.this);
                } else {
                    if (provinceId==0||cityId==0||countyId==0){
                        ToastUtil.showToast("请选择经营所在地",ApplyActivity.this);
                    } else {
                        // Upload runs asynchronously; on success savePic's callback goes on to
                        // updatePicUrl, which finishes the screen.
                        savePic(detailBitmap);
                    }
                }
                break;
        }
    }

    /**
     * Wires the three popup buttons; each capture path first checks runtime permissions and
     * otherwise asks for them, and onRequestPermissionsResult then repeats the launch.
     */
    private void initPhotoOptions() {
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The camera path needs both storage write and camera permission, because the
                // photo is written to external storage.
                if (ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Creates the cache folder so the camera app can write into it; the file name
                    // must match the path the PIC_FROM_CAMERA result reads back.
                    File pictures = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                    if (!pictures.exists()) {
                        pictures.mkdirs();
                    }

                    // EXTRA_OUTPUT makes the camera write a full-size file at this path instead of
                    // returning a thumbnail in the result intent.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PIC_FROM_CAMERA);


                    popupWindow.dismiss();

                } else {
                    // Asks for both permissions under the camera request code; the popup stays
                    // open until the result arrives.
                    ActivityCompat.requestPermissions(ApplyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery picking only needs read access to the file path that is resolved later,
                // requested here through the storage-write permission.
                if (ContextCompat.checkSelfPermission(ApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ALBUM);

                } else {
                    // GET_CONTENT with the openable category and an image/jpeg type lets the
                    // picker return a content URI for a JPEG.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }


            }


        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the photo-source popup at the bottom of the screen together with the overlay, creating
     * the PopupWindow on first use only.
     */
    private void showPopupWindow() {
        cover.setVisibility(View.VISIBLE);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A background drawable plus outside-touchable lets a touch outside the popup dismiss
            // it, and the dismiss listener then hides the overlay.
            ColorDrawable cdw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // linear_headpic only supplies the window token; with BOTTOM gravity and zero offsets the
        // popup is placed at the bottom edge.
        popupWindow.showAtLocation(linear_headpic, Gravity.BOTTOM, 0, 0);
    }



    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and posts it as multipart field
     * "photo"; the dialog stays up for the request.
     */
    private void savePic(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        RequestParams params =new RequestParams("http://api.example/?api/uploadimage/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        // The no_water_mark flag and the mid parameter travel with the upload as query parameters.
        params.addParameter("no_water_mark",1);
        params.setMultipart(true);
        params.addBodyParameter("photo", is, "image/jpeg", "bbb.jpg");
        dialog.setMsg("上传图片中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet result) {
                // A ret of 1 means the server stored the file; its URL is passed on to the
                // qualification request, while any other value shows the server message.
                if (result.getRet() == 1) {
                    String pic = result.getFileurl();
                    updatePicUrl(pic);
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after onSuccess or onError, so the dialog is dismissed whichever way the upload
            // ends.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the uploaded image URL with the member id and the three area ids; the county id
     * travels under the parameter name "country".
     */
    private void updatePicUrl(final String pic) {
        RequestParams params = new RequestParams("http://api.example/?api/usersubmitqualifications/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("pic",pic);
        params.addParameter("province",provinceId);
        params.addParameter("city",cityId);
        params.addParameter("country",countyId);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null){
                    showToast("数据错误");
                } else {
                    // On ret 1 it opens the success screen and closes this one; the server message
                    // is toasted in both the success and failure cases.
                    if (result.getRet()==1){
                        Intent intent = new Intent();
                        intent.setClass(ApplyActivity.this,ApplySuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }


    // Decodes the image downsampled to roughly 384x768 and corrects its rotation
    private Bitmap getZoomBitmap(String path) {
        // First pass with inJustDecodeBounds reads only the dimensions, so the full image is never
        // loaded just to size it.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The rotation is read from the file before decoding and applied afterwards, so a photo
        // stored sideways shows upright.
        int degree = ImageDispose.readPictureDegree(path);
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;
        float ww = 384.0f;
        float hh = 768.0f;
        int be = 1;
        // Landscape images are scaled by width and portrait or square ones by height; 4000x3000
        // gives (int)(4000/384) = 10, 3000x4000 gives (int)(4000/768) = 5, and 300x200 keeps 1.
        if (width > ww && width > height) {
            be = (int) (width / ww);
        } else if (width <= height && height > hh) {
            be = (int) (height / hh);
        }
        // Guards the quotient case, where a size only slightly over the limit truncates to 1 or
        // less and decoding should stay at full size.
        if (be <= 1) {
            be = 1;
        }
        opts.inSampleSize = be;
        Bitmap bitmap1 = BitmapFactory.decodeFile(path, opts);
        return ImageDispose.rotaingImageView(degree,bitmap1);
    }

    /**
     * Resolves a content URI to a file path through the media DATA column; used below KitKat,
     * where picker URIs are media-store URIs.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(ApplyActivity.this, contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread; the code reads the
        // first row and expects one to exist.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String url =  cursor.getString(column_index);
        cursor.close();
        return url;
    }

    /**
     * Created as a field, so it is bound to the main thread's looper; the decode threads post
     * message 1 here to touch views safely.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Shows the newly decoded bitmap and closes the "processing" dialog opened
                    // when the result arrived.
                    if (detailBitmap != null) {
                        imgview.setImageBitmap(detailBitmap);
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both branches drop the previous image first, then decode the new one on a background thread
     * and report through the Handler; cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;
                        // The view is cleared before recycle so it never draws a recycled bitmap.
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            imgview.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }

                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();

                        Uri uri = data.getData();
                        // From KitKat on the picker can return document URIs, which PathConvert
                        // resolves; older versions use the media-store query.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            realpath = PathConvert.getImageAbsolutePath(ApplyActivity.this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);
                        }
                        // Rejects a picked file whose path is not an image type, closing the
                        // dialog without decoding anything.
                        if (!MediaFileUtil.isImageFileType(realpath)) {
                            ToastUtil.showToast("请选择图片上传", ApplyActivity.this);
                            dialog.dismiss();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Decoding runs off the main thread because the file can be
                                    // large; a null bitmap closes the dialog without updating the
                                    // view.
                                    detailBitmap = getZoomBitmap(realpath);
                                    if (detailBitmap == null) {
                                        dialog.dismiss();
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;

            case PIC_FROM_CAMERA:


                if (resultCode == RESULT_OK) {
                    try {
                        realpath = null;

                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            imgview.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the fixed file that the capture intent was told to write,
                                // since EXTRA_OUTPUT leaves no image data in the result intent.
                                realpath = Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }

                            }
                        }).start();


                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;


        }
    }

    /**
     * Shows a short toast centred on the screen instead of at the default bottom position.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Permission request codes telling the result callback which popup button asked, so the
     * matching intent can be launched once access is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {

            // Only the first result is checked; for the camera request that is the CAMERA entry,
            // as listed first in the request array.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the camera launch from the click handler, with the same cache file so
                // the result branch finds the photo.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File pictures = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg"));

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();

            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                // Repeats the gallery launch from the click handler once storage access is
                // granted.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, PIC_FROM_LOCAL);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }
        }


        // Passes the result on to the base class after this activity's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Loads all provinces into the first list; a null response or ret 0 shows a network toast, and
     * ret 1 replaces the adapter contents.
     */
    private void getprovince(){
        RequestParams params = new RequestParams("http://api.example/?api/getprovince/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                } else if (result.getRet() == 1) {
                    provinceAdapter.clear();
                    provinceAdapter.addAll(result.getProvince());
                    provinceAdapter.notifyDataSetChanged();
                }
            }

            // Network errors are silent here, leaving the province list as it was.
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
     * Loads the cities of one province id and replaces the city list contents on ret 1; called
     * from the province tap handler.
     */
    private void getcity(int id) {
        RequestParams params = new RequestParams("http://api.example/?api/getcitybyprovince/YOUR_API_KEY/11/");
        params.addParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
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
     * Loads the counties for one city id into the third list, replacing its contents on ret 1;
     * called from the city tap handler.
     */
    private void getcountry(int id) {
        RequestParams params = new RequestParams("http://api.example/?api/getcountrybycity/YOUR_API_KEY/11/");
        params.addParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ApplyActivity.this);
                } else if (result.getRet() == 1) {
                    // Replacing rather than appending keeps counties from an earlier city out of
                    // the list.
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
