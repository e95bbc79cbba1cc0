/*
 * Keeps app-wide share content in a static field that the share popup reads; onCreate adds
 * nothing.
 */
package com.ju77.www.application;

import android.app.Application;

import com.ju77.www.model.ShareContent;

public class MyApplication extends Application {

    /**
     * 分享的内容
     */
    public static ShareContent shareContent;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
