/*
 * Runs a third-party login through ShareSDK and reports the outcome to a single OnLoginListener
 * held by a lazily created singleton. otherLogin stores the listener, attaches a
 * PlatformActionListener, and then either reports success at once for an already valid platform or
 * starts authorization. Every outcome is posted through one Handler as what 0 (error), 1 (success,
 * carrying the Platform) or 2 (cancel). The handler calls onLogin with the same code on its own
 * thread.
 */
package com.ju77.www.util;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 文件描述：第三方登陆的管理类
 */

public class LoginUtil {

    /**
     * 登陆的接口
     */
    public OnLoginListener loginListener;

    /**
     * The holder class is loaded on the first call, so the instance and its no-argument Handler
     * are created then, on the calling thread, which therefore needs a Looper.
     */
    public static LoginUtil getInstance() {
        return LoginUtilInstance.instance;
    }

    private static final class LoginUtilInstance {
        private static final LoginUtil instance = new LoginUtil();
    }

    /**
     * The no-argument constructor binds to the Looper of the thread that builds the singleton, so
     * onLogin runs there rather than on the thread that ShareSDK calls back on.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:
                    //登陆错误
                    if (loginListener != null) {
                        loginListener.onLogin(null, 0);
                    }
                    break;
                case 1:
                    //登陆成功
                    Platform platform = (Platform) msg.obj;
                    if (loginListener != null) {
                        loginListener.onLogin(platform, 1);
                    }
                    break;
                case 2:
                    //取消登陆
                    if (loginListener != null) {
                        loginListener.onLogin(null, 2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 登陆
     *
     * @param name          平台名称，如 QQ.NAME
     * @param loginListener 登陆的监听回调
     */
    public void otherLogin(String name, OnLoginListener loginListener) {
        // Only one listener is kept, so each call replaces the previous one and any late result
        // from an earlier login reaches the newest listener.
        this.loginListener = loginListener;

        Platform platform = ShareSDK.getPlatform(name);

        // For an unknown name nothing else happens and no callback is ever made.
        if (platform != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {

                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

                    handler.obtainMessage(1, platform).sendToTarget();

                }

                @Override
                public void onCancel(Platform platform, int action) {
                    handler.sendEmptyMessage(2);

                }
            });
            // An already valid platform is still reported through the handler, so onLogin arrives
            // asynchronously and is never called from inside otherLogin.
            if (platform.isValid()) {
                handler.obtainMessage(1, platform).sendToTarget();
            } else {
                // WeChat is started with showUser(null) and other platforms with authorize(); both
                // modes have single sign-on enabled first.
                if (Wechat.NAME.equals(name)) {
                    platform.SSOSetting(true);
                    platform.showUser(null);
                } else {
                    platform.SSOSetting(true);
                    platform.authorize();
                }
            }
        }
    }

    /**
     * 登陆成功或失败的回调接口
     */
    public interface OnLoginListener {

        /**
         * resultCode is 1 with a non-null platform on success, and 0 (error) or 2 (cancel) with a
         * null platform.
         */
        void onLogin(Platform platform, int resultCode);
    }
}
