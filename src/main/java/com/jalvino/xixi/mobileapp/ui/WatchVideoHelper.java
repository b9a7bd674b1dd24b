/*
 * Decides from a server reply whether an order's camera video may be watched: it may when the
 * reply's queue number orderNo is below its cursor. The static requestNetWorkMonitoring checks
 * once and then either opens WatchVideoActivity with the camera URL or shows the queue length or
 * an error. An instance, made by that activity, runs a thread that repeats the check every 5
 * seconds while isOnMonitor is true, and finishes the activity when a check fails. stopMonitor
 * sends an exit request and clears the flag.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.NetWorkMonitorResponse;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import java.io.IOException;

/**
 * 查看视频操作类
 *
 *
 */
public class WatchVideoHelper {
    /**
     * volatile because it is set from the activity's calls and read by the loop thread.
     */
    private volatile boolean isOnMonitor;//是否在监控网络
    /**
     * Reset to false at the start of each reply, so any failed step leaves it false.
     */
    private boolean isNormal;//是否正常
    private int mOrderId;//订单Id
    /**
     * Held as an Activity because a failed check calls finish on it.
     */
    private Activity mContext;
    private KeepMonitorThread mKeepMonitorThread;


    public WatchVideoHelper(Activity context, int orderId){
        mContext =context;
        this.mOrderId = orderId;
    }
    /**
     * 持续监控
     */
    public void keepOnMonitor(){
        this.isOnMonitor = true;
        // Each call starts a new thread; every such loop stops once the shared flag is cleared.
        mKeepMonitorThread = new KeepMonitorThread();
        mKeepMonitorThread.start();
    }
    /**
     * 停止监控
     */
    public void stopMonitor(){
        // The exit request goes out before the flag is cleared. The loop sees the change only
        // after its current 5-second sleep, so one more check can still be sent.
        exitNetWorkMonitoring();
        isOnMonitor = false;
    }
    /**
     * 请求网络监控，看当前是否可以观看，不可观看则关闭界面
     */
    private void requestNetWorkMonitoring() {
        RequestParams request = new RequestParams();
        request.put("orderId", mOrderId);
        HttpUtil.jsonRequest(mContext, ApiCommand.REQUEST_NETWORK_MONITORING.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {
                        isNormal = false;
                        NetWorkMonitorResponse netWorkMonitorResponse = JsonMapper.fromJson(response, NetWorkMonitorResponse.class);
                        if (netWorkMonitorResponse != null && netWorkMonitorResponse.errorCode == 1) {
                            NetWorkMonitorResponse.NetWorkMonitorResult netWorkMonitorResult = netWorkMonitorResponse.result;
                            if (netWorkMonitorResult.optStatus == 0) {
                                NetWorkMonitorResponse.WebCam camInfo = netWorkMonitorResult.webCam;
                                // Example: orderNo 3 with cursor 5 passes; orderNo 5 with cursor 5
                                // does not, and the activity is finished.
                                if (camInfo != null && camInfo.orderNo < camInfo.cursor) {
                                    isNormal = true; //处于可以观看状态
                                }
                            }
                        }

                        //处于不可观看状态，则退出
                        if (!isNormal) {
                            mContext.finish();
                        }

                    }

                    // A network error changes nothing, so the page stays open and the next round
                    // checks again.
                    @Override
                    public void onNetError(VolleyError error) {
                    }
                });
    }


    /**
     * 退出网络监控
     */
    private void exitNetWorkMonitoring() {
        RequestParams request = new RequestParams();
        // The uid comes from the "userInfo" preferences and is 0 when none is stored.
        SharedPreferences preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int uid = preferences.getInt("uid", 0);
        request.put("uid", uid);
        request.put("orderId", mOrderId);

        HttpUtil.jsonRequest(mContext, ApiCommand.EXIT_NETWORK_MONITORING.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {
                        // The reply is only printed; the exit request's outcome doesn't affect the
                        // screen.
                        System.out.print(response);
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                    }
                });
    }


    /**
     * 请求网络监控，可以观看时进入监控界面，否则给出提示
     *
     * @param context
     * @param orderId
     */
    public static void requestNetWorkMonitoring(final Context context, final CustomProgressDialog pDialog, final int orderId) {
        // Shown before the request and dismissed first in both callbacks.
        pDialog.show();
        RequestParams request = new RequestParams();
        request.put("orderId", orderId);
        HttpUtil.jsonRequest(context, ApiCommand.REQUEST_NETWORK_MONITORING.commandId + "", request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {

                        pDialog.dismiss();
                        NetWorkMonitorResponse netWorkMonitorResponse = JsonMapper.fromJson(response, NetWorkMonitorResponse.class);

                        //服务器正常返回
                        if (netWorkMonitorResponse != null && netWorkMonitorResponse.errorCode == 1) {
                            final NetWorkMonitorResponse.NetWorkMonitorResult netWorkMonitorResult = netWorkMonitorResponse.result;
                            if (netWorkMonitorResult.optStatus == 0) {
                                NetWorkMonitorResponse.WebCam camInfo = netWorkMonitorResult.webCam;
                                //有摄像头信息
                                if (camInfo != null) {

                                    // Same rule as the polling check: watching is allowed only
                                    // while orderNo is below cursor.
                                    if (camInfo.orderNo < camInfo.cursor) {  //已轮到当前订单，可以观看
                                        Intent intent = new Intent(context, WatchVideoActivity.class); //跳转到视频界面
                                        intent.putExtra("title", "视频监控");
                                        intent.putExtra("url", camInfo.httpUrl);
                                        intent.putExtra("flag", 1);
                                        // WatchVideoActivity reads orderId back to start its own
                                        // polling with this order.
                                        intent.putExtra("orderId", orderId);
                                        context.startActivity(intent);
                                    } else {
                                        // Example: orderNo 7 with cursor 5 gives 3 in the queue
                                        // message; equal values give 1.
                                        int rank = camInfo.orderNo - camInfo.cursor + 1;
                                        String toast = "有" + rank + "人正在排队，请稍等";
                                        ApplicationUtil.showToast(toast);
                                    }
                                } else {
                                    ApplicationUtil.showToast("暂时无法观看视频");
                                }
                            } else {
                                ApplicationUtil.showToast(netWorkMonitorResult.optMsg);
                            }
                        } else {
                            ApplicationUtil.showToast("暂时无法观看视频");
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        pDialog.dismiss();
                        HttpUtil.showErrorToast(context, error);
                    }
                });
    }

    /**
     * 持续监控直播状态
     *
     */
    class KeepMonitorThread extends Thread {
        @Override
        public void run() {
            // The flag is tested before each request. An interrupted sleep is only logged, so the
            // loop keeps going until the flag is cleared.
            while (isOnMonitor) {
                requestNetWorkMonitoring();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
