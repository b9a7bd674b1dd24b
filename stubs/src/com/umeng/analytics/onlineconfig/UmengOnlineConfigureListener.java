// Stand-in for Umeng's UmengOnlineConfigureListener (com.umeng.analytics.onlineconfig): the
// callback for online parameters; the stand-in MobclickAgent never calls it.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
