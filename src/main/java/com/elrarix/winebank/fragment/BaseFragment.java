/*
 * Base fragment whose view comes from xUtils injection instead of manual inflation, with a hook
 * that refreshes a fragment when it is shown again.
 */
package com.elrarix.winebank.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有Fragment的基类：注入@ContentView/@ViewInject/@Event
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject returns the root view it built, which Android then uses as this fragment's view.
        return x.view().inject(this, inflater, container);
    }

    /**
     * 隐藏的页签重新显示时由MainActivity调用：页面在onResume里刷新数据，这里同样刷新一次
     */
    public void doAction() {
        // Calling onResume directly reruns the subclass's refresh without any lifecycle change;
        // the isResumed guard skips this while the fragment is paused or not yet started.
        if (isResumed()) {
            onResume();
        }
    }
}
