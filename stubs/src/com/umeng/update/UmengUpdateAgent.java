// Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), an app update service no registry
// serves: it never checks for an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
