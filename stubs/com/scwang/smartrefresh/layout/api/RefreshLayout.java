// Stands in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.0.x):
// the interface handed to the refresh / load-more listeners, with the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishLoadmore();

    void finishLoadmore(int delayed);

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    void setEnableAutoLoadmore(boolean enable);

    void setEnableHeaderTranslationContent(boolean enable);

    void setEnableFooterTranslationContent(boolean enable);

    void setDisableContentWhenRefresh(boolean disable);

    void setDisableContentWhenLoading(boolean disable);
}
