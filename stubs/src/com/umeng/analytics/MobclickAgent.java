// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics) with its online parameters,
// in the form no registry serves: it records nothing, and no online parameter ever arrives, so
// getConfigParams returns null.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
    }

    public static String getConfigParams(Context context, String key) {
        return null;
    }
}
