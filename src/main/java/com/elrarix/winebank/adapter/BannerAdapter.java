/*
 * Feeds a ViewPager an image carousel that appears endless: the banner list is padded with one
 * extra page at each end, so page 0 shows the last banner and page count-1 shows the first. When
 * the pager lands on one of these padding pages, onPageSelected jumps without animation to the
 * real page that shows the same image, so the wrap is not visible. A Handler moves the pager one
 * page right every three seconds once at least two banners are set. The list form of setDataSource
 * fills the data, selects page 1 and starts that timer.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter implements ImageLoadingListener, ViewPager.OnPageChangeListener{
	
	/**
	 * Never null; after either setDataSource call it holds at least one entry, because checkData
	 * adds the placeholder banner when it is empty.
	 */
	private List<Banner> data = new ArrayList<Banner>();
	private static final long DELAYTIME = 3000;
	private static final int MSG_NEXT=1;
	private static final int DEFAULT_COUNT=1;//默认就显示一个图片，如果没有数据的话
	/**
	 * Placeholder used when no banners are supplied; built once with Banner's no-argument
	 * constructor.
	 */
	private Banner defaultBanner;
	private OnPageListener pageListener;
	private Context context;

	/**
	 * Registers the adapter as the pager's page-change listener, so that onPageSelected handles
	 * the wrap-around jumps.
	 */
	public BannerAdapter(ViewPager pager){
		this.pager=pager;		
		pager.setOnPageChangeListener(this);
		defaultBanner=new Banner();
	}

	public BannerAdapter(ViewPager pager,OnPageListener listener,Context context){
		this(pager);
		this.pageListener=listener;
		this.context=context;
	}
	
	/**
	 * 设置数据源
	 * @param mData
	 */
	public void setDataSource(List<Banner> mData){
		// Clearing before copying makes repeated calls replace the banners rather than append to
		// them; a null or empty list leaves only the placeholder after checkData.
		data.clear();
		if (mData!=null && !mData.isEmpty()){
			data.addAll(mData);
		}
		checkData();
		notifyDataSetChanged();
		//显示第2个条目，目的是模拟在第一个往左滑动的效果（第一个显示为最后一个的图片）
		pager.setCurrentItem(1);
		startDelayPlay();
	}
	
	/**
	 * 设置单个数据
	 * @param mData
	 */
	public void setDataSource(Banner mData){
		// Unlike the list version, this neither resets the current page nor starts the timer, and
		// a null banner leaves the data untouched.
		if (mData!=null){
			data.clear();
			data.add(mData);
			checkData();
			notifyDataSetChanged();
		}
	}
	
	private void checkData(){
		if (data.isEmpty()){//如果为空，添加一个默认的图片
			data.add(defaultBanner);
		}
	}

	ViewPager pager;
	
	public void startDelayPlay(){
		// With a single banner (data size 1) this does nothing, so no timer runs; cancelling first
		// keeps at most one pending MSG_NEXT, so repeated calls do not speed up the rotation.
		if (data!=null && data.size()>=2){
			cancelDelayPlay();
			postHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAYTIME);
		}
	}
	
	public void cancelDelayPlay(){
		if (postHandler!=null){
			// Passing null removes every pending message and callback on this handler.
			postHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Each MSG_NEXT moves one page right and posts the next MSG_NEXT, so once started the rotation
	 * continues until cancelDelayPlay is called.
	 */
	private Handler postHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			if (pager!=null){
				int curPage = pager.getCurrentItem();
				// Page count-1 has no right neighbour, so the timer wraps to page 0; normally
				// onPageSelected has already moved the pager off count-1.
				if (curPage==getCount()-1){
					pager.setCurrentItem(0);
				}else{
					pager.setCurrentItem(curPage+1);
				}
			}
			
			cancelDelayPlay();
			postHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAYTIME);
		};
	};
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		// new data replaces the old images.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Two padding pages are added: 3 banners give 5 pages, and with no data the count is 3
		// (one default slot plus padding).
		return (data==null || data.isEmpty())?DEFAULT_COUNT+2:data.size()+2;
	}
	
	/**
	 * 获得实际数据源的个数
	 * @return
	 */
	public int getActualCount(){
		return getCount()-2;
	}
	
	/**
	 * 由当前viewPager的位置，获得图片数组中的下标
	 * @param pos
	 * @return
	 */
	public int getActualDataIndex(int pos){
		// Example with 3 banners (count 5): pages 1, 2 and 3 map to 0, 1 and 2, page 0 maps to 2
		// and page 4 maps to 0.
		int tempos=pos-1;
		if (pos==0){//当前位置是0，即表示使用最后一个图片数据
			tempos=data.size()-1;
		}else if (pos==(getCount()-1)){//当前位置为count-1,即表示使用第一个图片(因为总的图片数量为自身+2)
			tempos=0;
		}
		return tempos;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call inflates a fresh ImageView, and that view is also the page key returned below,
		// which is what isViewFromObject compares.
		ImageView img= (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.img_layout, null);
		container.addView(img);
		if (data!=null && !data.isEmpty()){//有数据
			final Banner item=data.get(getActualDataIndex(position));
			// Items without a picture get no image load and no click handler, so the inflated
			// layout is shown unchanged.
			if (item!=null && !TextUtils.isEmpty(item.getPicture())){
				ImageLoader.getInstance().displayImage(item.getPicture(),img);
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = item.getUrl();
						if(!TextUtils.isEmpty(url)){
							Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof ImageView){
			container.removeView((ImageView)object);
		}
	}
	
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}
	
	/**********************************OnPageChangeListener***************************************/
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {		
	}

	@Override
	public void onPageSelected(int position) {//viewpager选择某页时回调。当位置==0或者为getCount()-1时，跳到getCount()-2或者1
		if (getCount()>=3){
			if (position==0){
				// smoothScroll false makes the swap to the twin page invisible: page 0 shows the
				// same banner as count-2, and count-1 the same as page 1.
				pager.setCurrentItem(getCount()-2,false);
			}else if (position==getCount()-1){
				pager.setCurrentItem(1,false);
			}
			
			if (pageListener!=null){
				// Reports the index for the selected position, so padding pages report the wrapped
				// index (page 0 of 5 reports 2).
				pageListener.onPageChanged(getActualDataIndex(position));
			}
		}	
	}

	/**
	 * Implemented by the owner to learn which banner is showing, as a 0-based index in data order.
	 */
	public interface OnPageListener{
		public void onPageChanged(int index);
	}

}
