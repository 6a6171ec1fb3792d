/*
 * Shows a swipeable intro of three pages, two full-screen images and a last page inflated from a
 * layout, with a row of dot indicators that tracks the current page. init builds the pager with an
 * empty adapter, registers the page listener, then builds the pages and hands them to
 * updateHeadPic. updateHeadPic creates one dot per page, stores the dots in mTextviews for the
 * listener, resets the highlight state and only then gives the pages to the adapter. Touching the
 * last page's image opens MainActivity and closes this screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * Description:轮播引导页
 */
@ContentView(R.layout.activity_carousel)
public class CarouselActivity extends BaseActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private TextView[] mTextviews;
    private LinearLayout pointbox;
    /**
     * Set true by updateHeadPic and cleared on the first onPageScrolled call, so the dot of the
     * page shown at start is highlighted exactly once, by the first scroll callback.
     */
    private boolean firstSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        viewPager = (ViewPager) findViewById(R.id.carouse_viewpager);
        pointbox = (LinearLayout) findViewById(R.id.carouse_viewpager_pointbox);

        List<View> views = new ArrayList<>();
        // The adapter starts with an empty list; the real pages arrive later through update in
        // updateHeadPic.
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);

        // Registered before any dots exist, which is why each callback checks that mTextviews is
        // set and long enough for the position.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 首次滚动时标记当前页的引导点为选中
                if (firstSelect) {
                    firstSelect = false;
                    if (mTextviews != null
                            && mTextviews.length > position) {
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);

                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the two neighbouring dots are reset before the new one is highlighted; for
                // example, moving from page 0 to page 1 of three clears dots 0 and 2 and
                // highlights dot 1.
                if (mTextviews != null
                        && mTextviews.length > position) {
                    if (position - 1 >= 0) {
                        mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner2);
                    }
                    if (position + 1 < mTextviews.length) {
                        mTextviews[position + 1]
                                .setBackgroundResource(R.drawable.circle_corner2);

                    }

                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);

                }
            }
        });

        List<View> mViews = new ArrayList<>();

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.lead1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViews.add(imageView);

        ImageView imageView1 = new ImageView(this);
        imageView1.setImageResource(R.mipmap.lead2);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mViews.add(imageView1);


        // The last page comes from a layout rather than a plain ImageView, and its img view is the
        // exit from the intro.
        View view = LayoutInflater.from(this).inflate(R.layout.carouse_last_page, null, false);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // Any touch event on the image, including the first press, starts the navigation, and
        // returning true consumes it.
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                Intent intent = new Intent();
                intent.setClass(CarouselActivity.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are removed; finish then takes the intro off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
                return true;
            }
        });
        mViews.add(view);

        updateHeadPic(mViews);


    }

    /**
     * Rebuilds the dot row from scratch, one dot per page, so calling it again replaces the old
     * dots rather than adding to them.
     */
    private void updateHeadPic(List<View> arrays) {
        // 添加引导点
        pointbox.removeAllViews();
        TextView[] textviews = new TextView[arrays.size()];
        for (int i = 0; i < textviews.length; i++) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            textView.setMinHeight(30);
            textView.setMaxHeight(30);
            textView.setMinWidth(30);
            textView.setBackgroundResource(R.drawable.circle_corner2);
            // These wrap_content params replace the 30 by 30 params at addView, so the min and max
            // size calls are what keep each dot 30 pixels high and at least 30 wide, with 15
            // pixels on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;
            params.rightMargin = 15;

            pointbox.addView(textView, params);
            textviews[i] = textView;
        }
        mTextviews = textviews;
        //初始化选中状态
        firstSelect = true;
        // This runs before update below, so getCount still reflects the adapter's previous pages.
        if (textviews.length > 0 && pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(0);
        }

        pagerAdapter.update(arrays);
    }

}
