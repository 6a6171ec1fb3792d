// Stands in for com.scwang.smartrefresh.layout.listener.OnLoadmoreListener (SmartRefreshLayout 1.0.x).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
