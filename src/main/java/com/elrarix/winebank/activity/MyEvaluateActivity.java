/*
 * Screen where a logged-in user reviews one ordered product: two five-star rows give two scores,
 * an EditText holds the review text, and photos come from the camera or from an album picker that
 * replies by broadcast. Each photo is downscaled into a Bitmap kept in path for the grid. Its file
 * is compressed with Luban and posted by uploadImg, and the returned URL goes into fileUrl and
 * bitmapUrl. The uploading counter counts compressions and uploads still open, and usercomments
 * posts the text, both scores and the JSON list of URLs only when that counter is zero. The
 * add-image tap opens the photo options and also builds the grid adapter that save and the
 * receiver later attach and refresh.
 */
package com.elrarix.winebank.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.OrderProduct;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.OrderssRet;
import com.elrarix.winebank.bean.ret.UploadRet;
import com.elrarix.winebank.util.ImageDispose;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.PathConvert;
import com.elrarix.winebank.util.PhotoUpImageItem;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_my_evaluate)
public class MyEvaluateActivity extends BaseActivity {


    /**
     * Score from the first star row, sent as logisticsstar; it starts at 5 so an untouched row
     * submits full marks, and each touch sets it to the touched star index plus one.
     */
    private int scoreone = 5;
    /**
     * Score from the second star row, sent as servicestar, with the same default and update rule
     * as scoreone.
     */
    private int scoretwo = 5;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.text)
    private EditText text; //评论内容
    //显示图片添加按钮
    @ViewInject(R.id.evaluate_Release_all)
    private LinearLayout evaluate_Release_all;
    /**
     * Grey overlay shown while the photo popup is open; the popup's dismiss listener hides it
     * again.
     */
    @ViewInject(R.id.evaluate_Release_view)
    private View evaluate_Release_view;
    /**
     * Popup content inflated by showPopupWindow on every call; initPhotoOptions reads its three
     * option buttons from this field, so it must run after showPopupWindow.
     */
    private View view;
    private GridView evaluate_image_gridview; //图片GridView
    //图片地址集合
    private List<String> listImage = new ArrayList<>();
    /**
     * Server URLs of finished uploads in completion order, serialized to JSON as the picture
     * parameter; deleting a grid image removes its URL through bitmapUrl.
     */
    private List<String> fileUrl = new ArrayList<>();
    //每张图片上传后的地址
    private Map<Bitmap, String> bitmapUrl = new HashMap<>();
    //还在压缩或上传的图片数
    private int uploading = 0;
    /**
     * Request code handled in onActivityResult; the album button here starts AlbumsActivity with
     * startActivity, and its picks arrive through MyBroadcastReceiver instead.
     */
    private final static int PIC_FROM_LOCAL = 1;//相册
    /**
     * The camera intent writes to a fixed image.jpg under winebank/cache, and the camera branch of
     * onActivityResult decodes that same file.
     */
    private final static int PIC_FROM_CAMERA = 2;//拍照
    /**
     * 最多选择图片的个数
     */
    private static final int MAX_SELECT_COUNT = 9;
    /**
     * Built on the first showPopupWindow call and reused on later calls.
     */
    private PopupWindow popupWindow;
    /**
     * Order-product id from the launching intent, posted with the comment.
     */
    private String opid;
    /**
     * Member id of the logged-in user, read once in onCreate.
     */
    private int mid;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Serializable intent extra that fills the product header; init dereferences it, so the
     * launching intent must supply it.
     */
    private OrderProduct orderProduct;
    //图片
    @ViewInject(R.id.image)
    private ImageView image;
    //商品名称
    @ViewInject(R.id.text_pname)
    private TextView text_pname;
    //单价
    @ViewInject(R.id.text_price)
    private TextView text_price;
    //数量
    @ViewInject(R.id.text_namber)
    private TextView text_namber;
    //评价图片GridView适配器
    private GridViewAdapter gridViewAdapter;
    /**
     * 权限请求码
     */

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;
    /**
     * Path of the latest camera or album image; it is written before the worker decodes it and
     * read again by save to compress that same file.
     */
    private String realpath;
    /**
     * Bitmaps shown in the grid and the very list the adapter wraps, so grid positions equal
     * indexes here; save and the receiver stop adding once it holds 8.
     */
    List<Bitmap> path = new ArrayList<>();
    private final static int SOURCE_CODE = 3;
    /**
     * Latest scaled camera or album bitmap, set on a worker thread and handed to save by the
     * handler.
     */
    private Bitmap detailBitmap;
    /**
     * One progress dialog shared by image processing and uploads.
     */
    private MyProgressDialog dialog;
    private static final int REQUEST_CODE_SELECT_IMG = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a_title is used right after this call, so the injected views must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        a_title.setText("发布评价");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Lifts every StrictMode thread check for the main thread, where the receiver decodes
        // bitmaps with getZoomBitmap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        //1.创建BroadcastReceiver的意图过滤器对象BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        // Album picks arrive as broadcasts with this action; the receiver registered here is
        // unregistered in onDestroy.
        intentFilter.addAction("com.elrarix.weikepaikehu.MY_PHOTO");
        //2.创建自定义广播接受者对象MyBroadcastReceiver
        myBroadcastReceiver = new MyBroadcastReceiver();
        //3.注册广播(动态注册)
        registerReceiver(myBroadcastReceiver, intentFilter);

        // The grid is looked up by hand because it is not an injected field.
        evaluate_image_gridview = (GridView) findViewById(R.id.evaluate_image_gridview);
        Intent intent = this.getIntent();
        opid = intent.getStringExtra("opid");
        orderProduct = (OrderProduct) intent.getSerializableExtra("orderProduct");
        Myapplication myapplication = (Myapplication) getApplication();
        // A logged-in user is required: mid is read straight from the returned object.
        User user = myapplication.getLoginUser();
        mid = user.getMid();
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // Placeholder while loading and for an empty URI, memory and disk caching, and RGB_565,
        // which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_back)
                .showImageForEmptyUri(R.mipmap.default_back)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                //是否考虑JPEG图像EXIF参数

                .resetViewBeforeLoading(true)
                //设置图片在下载前是否重置，复位？
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Runs after imageLoader and options exist, because init displays the product picture with
        // them.
        init();
    }

    /**
     * *显示popupWindow
     */
    private void showPopupWindow() {
        //显示灰色背景，同时监听是否取消选取图片
        evaluate_Release_view.setVisibility(View.VISIBLE);
        // A new layout is inflated on each call, while the popup keeps the view it was built with.
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            //下面这两行代码可以实现点击PopupWindow外层的黑色区域关闭PopupWindow的功能
            ColorDrawable cdw = new ColorDrawable(0x00);
            // A transparent background together with setOutsideTouchable lets a tap outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            // Every way of closing the popup (option, cancel, outside tap) passes through here and
            // hides the overlay.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    evaluate_Release_view.setVisibility(View.GONE);
                }
            });
        }
        //显示PopupWindow,第一个参数是父控件，用来确定PopupWindow在窗口的哪个位置显示，后两个参数是相对父控件的x,y偏移
        popupWindow.showAtLocation(evaluate_Release_all, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 初始化popupWindow的点击事件
     */
    private void initPhotoOptions() {
        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera needs both storage and camera permission; if either is missing, both
                // are requested and the method returns without starting the camera.
                if (ContextCompat.checkSelfPermission(MyEvaluateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MyEvaluateActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                } else {
                    //先判断有没有权限 ，没有就在这里进行权限的申请
                    ActivityCompat.requestPermissions(MyEvaluateActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File f2 = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                if (!f2.exists()) {
                    f2.mkdirs();
                }
                // The file name is fixed, so each capture overwrites the previous one, and the Uri
                // uses the file scheme.
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg"));
                //指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            }
        });
        /**
         * 从相册选择
         */
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MyEvaluateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //先判断有没有权限 ，没有就在这里进行权限的申请
                    ActivityCompat.requestPermissions(MyEvaluateActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    // Started without a result code; the selection comes back as a broadcast to
                    // MyBroadcastReceiver.
                    Intent intent=new Intent(MyEvaluateActivity.this,AlbumsActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                }

            }
        });
        /**
         * 取消弹出窗口
         */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * *接收activity返回的图片地址
     * 使用判断使图片可以追加
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two photo request codes are handled; any other request code falls through the
        // switch with no effect.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == RESULT_OK) {

                    try {
                        // 获取所拍的图片路径
                        realpath = null;
                        // The previous bitmap is only dereferenced, not recycled, since save may
                        // already have put it into path for display.
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            detailBitmap = null;
                        }
                        System.gc();
                        Uri uri = data.getData();
                        //4.4和4.4以下系统获取路径的方法不同
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            realpath = PathConvert.getImageAbsolutePath(MyEvaluateActivity.this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);
                        }
                        // Decoding runs off the main thread; the handler's message 1 brings the
                        // result back to the main thread, where save touches the views.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap != null) {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), this);
                    }
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {

                    try {
                        // 获取所拍的图片路径
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {

                        }
                        System.gc();
                        // The dialog stays up until the handler has saved the bitmap, or until the
                        // worker finds that the decode returned null.
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same fixed file the camera intent was told to write to.
                                realpath = Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        ToastUtil.showToast(String.valueOf(e), this);
                    }

                }
                break;
        }
    }

    /**
     * 接收系统返回的的图片地址，产生缩略图
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (detailBitmap != null) {
                        save(detailBitmap);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 缩放图片
     *
     * @param path
     * @return
     */
    private Bitmap getZoomBitmap(String path) {
        // Two passes: the first reads only the bounds, the second decodes with a sample size. A
        // 4000x3000 landscape photo gives be = (int)(4000/384) = 10, a 3000x4000 portrait gives
        // (int)(4000/768) = 5, and a 300x200 image keeps be = 1.
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The EXIF angle is read from the file so the decoded bitmap can be turned upright
        // afterwards.
        int degree = ImageDispose.readPictureDegree(path);
        bitmap = BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;
        float nw = 384;
        float nh = 768;
        int be = 1;
        if (width > nw && width > height) {
            be = (int) (width / nw);
        } else if (width <= height && height > nh) {
            be = (int) (height / nh);
        }
        // Guards the case where the integer quotient is 0 or 1, keeping the sample size at least
        // 1.
        if (be <= 1)
            be = 1;
        opts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(path, opts);
        // Rotation is applied after sampling, so it works on the smaller bitmap.
        bitmap = ImageDispose.rotaingImageView(degree, bitmap);
        return bitmap;
    }

    /**
     * （GridView里的Adapter）
     */
    class GridViewAdapter extends ArrayAdapter<Bitmap> {
        private Context context;//上下文信息
        private int resource;//资源信息
        private ArrayList<Bitmap> objects;

        public GridViewAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<Bitmap> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.objects = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Bitmap bitmap = getItem(position);
            View view;
            final ViewHolder viewHolder;
            // A recycled cell reuses its ViewHolder from the tag; only a fresh cell inflates the
            // layout and looks up its views.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.pingjia_image);
                viewHolder.delete = (ImageView) view.findViewById(R.id.delete);
                view.setTag(viewHolder);//将ViewHolder存储在View中
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();//重新获取ViewHolder
            }
            viewHolder.image.setImageBitmap(bitmap);
            // The delete listener is rebound on every getView, so it always captures the position
            // this cell is currently showing.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 上传失败或未完成时没有对应的地址
                    fileUrl.remove(bitmapUrl.remove(path.remove(position)));
                    gridViewAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView image; //图片
            ImageView delete;//删除按钮
        }
    }

    /**
     * 图片上传
     */
    private void testLuban(List listImage, final List<Bitmap> bitmaps) {
        uploading += listImage.size();
        // A one-element array acts as a counter the anonymous listener can change.
        final int[] next = {0};
        Luban.with(MyEvaluateActivity.this)
                .load(listImage)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadImg(file, bitmaps.get(next[0]++));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        next[0]++;
                        uploading--;
                    }
                }).launch();    //启动压缩;
    }

    /**
     * Single-image form of testLuban; the bitmap is passed directly, so no index matching is
     * needed.
     */
    private void testLuban1(final String realpath, final Bitmap bitmap) {
        uploading++;
        Luban.with(MyEvaluateActivity.this)
                .load(realpath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadImg(file, bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        uploading--;
                    }
                }).launch();    //启动压缩;
    }

    /**
     * Posts the file as the multipart field "file"; onFinished takes back the increment made
     * before compression, after either success or error.
     */
    private void uploadImg(File file, final Bitmap bitmap) {
        dialog.setMsg("上传中...");
        dialog.show();
        RequestParams params = new RequestParams("http://api.shop.example/?api/uploadimg/YOUR_API_KEY/11/");
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) // 这个提示需要API版本是17或以上
            @Override
            public void onSuccess(UploadRet result) {
                int ret = result.getRet();
                // Only ret 1 counts as a stored file; any other value shows the server message and
                // records no URL, so the image stays in the grid without an address.
                if (ret == 1) {
                    String url = result.getFile_url();
                    // 上传完成前已删除的图片不再提交
                    if (path.contains(bitmap)) {
                        fileUrl.add(url);
                        bitmapUrl.put(bitmap, url);
                    }
                } else {
                    ToastUtil.showToast(result.getMsg(), MyEvaluateActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                ToastUtil.showToast("无法上传图片，请检查网络连接", MyEvaluateActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Paired with the increment in testLuban or testLuban1; usercomments waits until
                // this has reached zero.
                uploading--;
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // The product picture loads only when its URL is neither empty nor null; otherwise the
        // ImageView keeps its layout default.
        if (!"".equals(orderProduct.getPicture()) && orderProduct.getPicture() != null) {
            imageLoader.displayImage(orderProduct.getPicture(), image, options);
        }
        text_pname.setText(orderProduct.getName());
        text_price.setText("￥" + orderProduct.getPrice());
        text_namber.setText("x" + orderProduct.getNum());
        final LinearLayout xing_list1 = (LinearLayout) findViewById(R.id.xing_list1);
        final LinearLayout xing_list2 = (LinearLayout) findViewById(R.id.xing_list2);

        // Five star views go into each row; the touch handlers divide the row width by this child
        // count.
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.xing_list, null);
            xing_list1.addView(view);
        }
        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.xing_list, null);
            xing_list2.addView(view);
        }
        // A touch maps its x position to a star: with a row 500 wide and five stars, itemWidth is
        // 100, a touch at 250 gives coverCount 2, stars 0 to 2 turn red and scoretwo becomes 3.
        // Returning false leaves the event unconsumed.
        xing_list2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //view.getWidth()控件的宽
                int width = xing_list2.getWidth();
                //子控件的数量
                int childCount = xing_list2.getChildCount();
                // width / childCount is integer division, done before the float multiply, so any
                // remainder is dropped.
                float itemWidth = width / childCount * 1.0f;
                //获取第一个触点X轴的值
                float touchX = motionEvent.getX(0);
                int coverCount = (int) (touchX / itemWidth);
                scoretwo = coverCount + 1;
                for (int i = 0; i < childCount; i++) {
                    View childAt = xing_list2.getChildAt(i);
                    ImageView viewById = (ImageView) childAt.findViewById(R.id.xing_list);
                    if (i <= coverCount) {
                        viewById.setImageResource(R.mipmap.hongxing);
                    } else {
                        viewById.setImageResource(R.mipmap.huixing);
                    }
                }
                return false;
            }
        });
        // Same mapping as the second row, writing scoreone instead.
        xing_list1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //view.getWidth()控件的宽
                int width = xing_list1.getWidth();
                //子控件的数量
                int childCount = xing_list1.getChildCount();
                float itemWidth = width / childCount * 1.0f;
                //获取第一个触点X轴的值
                float touchX = motionEvent.getX(0);
                int coverCount = (int) (touchX / itemWidth);
                scoreone = coverCount + 1;
                for (int i = 0; i < childCount; i++) {
                    View childAt = xing_list1.getChildAt(i);
                    ImageView viewById = (ImageView) childAt.findViewById(R.id.xing_list);
                    if (i <= coverCount) {
                        viewById.setImageResource(R.mipmap.hongxing);
                    } else {
                        viewById.setImageResource(R.mipmap.huixing);
                    }
                }
                return false;
            }
        });

    }

    @Event({R.id.sure, R.id.evaluate_image, R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                //关闭当前页面
                this.finish();
                break;
            // The popup is shown before initPhotoOptions so the buttons come from the view just
            // inflated; the adapter is rebuilt on each tap around the same path list.
            case R.id.evaluate_image:
                showPopupWindow();
                initPhotoOptions();
                // The cast holds because path is created as an ArrayList.
                gridViewAdapter = new GridViewAdapter(this, R.layout.add_img, (ArrayList<Bitmap>) path);
                break;
            case R.id.sure:
                usercomments();
                break;
        }
    }


    /**
     * Adds album picks to the grid without passing 8 images. With 6 already in path and 4 picked,
     * number is 2, so only the first two are decoded and uploaded; when path already holds 8, the
     * broadcast is ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        //第四步，声明广播接受者对象，并且接收广播的数据
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<PhotoUpImageItem> selectIma = (ArrayList<PhotoUpImageItem>) intent.getSerializableExtra("selectIma");
            if (path.size() < 8) {
                int number = 8 - path.size();

                if (selectIma.size() <= number) {
                    // listImage is cleared so it holds only this batch, which testLuban
                    // compresses.
                    listImage.clear();
                    for (int i = 0; i < selectIma.size(); i++) {
                        path.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        String str = selectIma.get(i).getImagePath();
                        listImage.add(str);
                    }
                } else {
                    listImage.clear();
                    for (int i = 0; i < number; i++) {
                        path.add(getZoomBitmap(selectIma.get(i).getImagePath()));
                        String str = selectIma.get(i).getImagePath();
                        listImage.add(str);
                    }
                }

                // The last listImage.size() bitmaps in path are the ones just added; copying them
                // keeps the index pairing stable if the user deletes grid images while compression
                // runs.
                testLuban(listImage, new ArrayList<>(path.subList(path.size() - listImage.size(), path.size())));
                evaluate_image_gridview.setAdapter(gridViewAdapter);
                gridViewAdapter.notifyDataSetChanged();
            }

        }

    }

    //动态注册广播接受者MyBroadcastReceiver的对象
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onDestroy() {
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 上传图片并将其bitmap加入GridView显示
     */
    private void save(Bitmap detailBitmap) {
        // Same 8-image cap as the receiver; compression starts from realpath, the file this bitmap
        // was decoded from, and the bitmap joins path before any upload callback checks
        // path.contains.
        if (path.size() < 8) {
            testLuban1(realpath, detailBitmap);
            path.add(detailBitmap);
            evaluate_image_gridview.setAdapter(gridViewAdapter);
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the DATA column of the first row; loadInBackground runs synchronously on the calling
     * thread here, and the cursor is closed before returning.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    //隐藏输入
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when it lands outside the focused EditText; the
        // press is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions take the same window-then-onTouchEvent route as Activity's own dispatch.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    // 判断点击时候隐藏键盘
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the EditText's window rectangle; with the field at
        // (40,200) and size 600x100, a touch at (100,250) falls inside and returns false, so the
        // keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    //评价
    private void usercomments() {
        // Empty text is checked before pending uploads, so an empty review is reported even while
        // images are still uploading.
        final String content1 = text.getText().toString().trim();
            if ("".equals(content1)) {
                ToastUtil.showToast("请填写评价内容", this);
            } else if (uploading > 0) {
                ToastUtil.showToast("图片上传中，请稍后", this);
            } else {
                // fastjson turns the URL list into a JSON array string, which is "[]" when no
                // image finished uploading.
                String strResult = JSON.toJSONString(fileUrl);
                RequestParams params1 = new RequestParams("http://api.shop.example/?api/usercomments/YOUR_API_KEY/11/");
                params1.addParameter("mid", mid);
                params1.addParameter("opid", opid);
                params1.addParameter("content", content1);
                params1.addParameter("logisticsstar", scoreone);
                params1.addParameter("servicestar", scoretwo);
                params1.addParameter("picture", strResult);
                x.http().post(params1, new Callback.CommonCallback<OrderssRet>() {
                    @Override
                    public void onSuccess(OrderssRet result) {
                        // A null result is reported as a network failure.
                        if (result == null) {
                            ToastUtil.showToast("网络连接失败，请稍后再试", MyEvaluateActivity.this);
                        } else {
                            int ret = result.getRet();
                            // Only ret 1 shows the server message and closes the screen; other
                            // values leave the form open with no message.
                            if (ret == 1) {
                                ToastUtil.showToast(result.getMsg(), MyEvaluateActivity.this);
                                finish();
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
    }
}
