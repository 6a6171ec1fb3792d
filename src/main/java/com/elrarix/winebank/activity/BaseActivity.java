/*
 * Runs xUtils injection in onCreate, so subclasses can use @ViewInject fields and @Event handlers
 * right after super.onCreate.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * 所有Activity的基类：注入@ContentView/@ViewInject/@Event
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
