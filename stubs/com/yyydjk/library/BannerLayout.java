// Stands in for com.yyydjk.library.BannerLayout: only its click-listener interface is used by
// the app (HomepageFragment passes one to widget.BannerLayoutNew).
package com.yyydjk.library;

public class BannerLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
