/*
 * Lets the user pick a parcel cabinet from a list fetched from the server, either near a
 * coordinate or matching a typed address. onCreate fills the list once from the coordinates held
 * in Constant. Tapping the location row starts the Baidu LocationClient, whose listener stores the
 * new fix, requests nearby cabinets and stops the client, while the search button sends the
 * trimmed address instead. Both requests refill the shared CabinetAddressAdapter, and isSearch,
 * set before each request, decides how getView fills the distance column. Picking a cabinet with
 * free boxes posts a CabinetSelectedEvent on the default EventBus.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.CabinetResponse;
import com.jalvino.xixi.mobileapp.ui.events.CabinetSelectedEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 *  切换地址页面
 */
public class SwitchAddressActivity extends ActionBarActivity {

    private ListView cabinetList = null;
    private TextView myLocationText = null;
    private EditText residentAddress = null;
    private CabinetAddressAdapter myAdapter;
    private boolean isSearch ; //用于标记，当前列表展示的数据是定位的附近柜子，还是查找的柜子地址(false 为 定位附近的柜子；true 为 查找地址的柜子)
    /**
     * These start from Constant.myLatitude and Constant.myLongitude in onCreate and are
     * overwritten by each location callback; the adapter reads them as the reference point for
     * search-result distances.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Created in onCreate but not started there; only the location row in switchBtnOnClick starts
     * it, and the listener or onDestroy stops it.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_address);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        cabinetList = (ListView)findViewById(R.id.switch_add_cabinet_address);
        myLocationText = (TextView)findViewById(R.id.switch_add_my_location);
        myLocationText.setText(Constant.address);
        residentAddress = (EditText)findViewById(R.id.resident_address);
        latitude = Constant.myLatitude;
        longitude = Constant.myLongitude;
        myAdapter = new CabinetAddressAdapter(this);
        cabinetList.setAdapter(myAdapter);
        // Nearby mode, so rows show the server's appearDistance rather than a computed one.
        isSearch = false;
        // The first list comes from the stored coordinates, so rows can appear before any fix; the
        // location string is "lat,lon", e.g. 31.2 and 121.5 give "31.2,121.5".
        upDateCabinetDataByLatitude(latitude + "," + longitude);
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        setLocationOption();

        // Registered under the same key that is passed to ConfirmOrderActivity.comeBackHere when a
        // cabinet is picked.
        ApplicationUtil.getApplication().addToActivityStack("confirm_order_activity",this);
        //添加cabinetList监听
        cabinetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CabinetResponse.CabinetResponseBody.CabinetSelected cabinetData = (CabinetResponse.CabinetResponseBody.CabinetSelected)parent.getAdapter().getItem(position);
                // A boxRest below 1 marks the cabinet as full, so the pick is refused and nothing
                // is posted; getView shows the full icon for the same values.
                if(cabinetData.getBoxRest() < 1){
                    ApplicationUtil.showToast("当前柜子已满，请重新选择");
                }else {

                    // The event carries only address, station number and equipment id, and
                    // subscribers on the default bus receive it before control moves on.
                    EventBus.getDefault().post(new CabinetSelectedEvent(cabinetData.getAddress(), cabinetData.getStationNo(), cabinetData.getEquipmentId()));
                    // 跳转到ConfirmOrderActivity
                    ConfirmOrderActivity.comeBackHere("confirm_order_activity");
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // A relocation still waiting for a usable fix ends with the screen.
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * 按钮点击事件
     */
    public void switchBtnOnClick(View v) {
        switch (v.getId()){
            case R.id.switch_add_back:
                finish();
                break;
            case R.id.search_btn:
                // isSearch flips before the input is checked, so even an empty search makes the
                // rows already shown compute distances from coordinates when they next redraw.
                isSearch = true;
                // 隐藏键盘
                ApplicationUtil.hideSystemKeyBoard(this);
                //获取关键字
                String residentAdd = residentAddress.getText().toString().trim();
                // An address that is empty after trimming sends no request and leaves the current
                // list as it is.
                if (residentAdd == null || residentAdd.equals("")){
                    ApplicationUtil.showToast("请输入地址");
                }else {
                    upDateCabinetData(residentAdd);//从服务端获取柜子数据
                }
                break;
            case R.id.switch_location_line:
                // Back to nearby mode; the request itself waits for the first fix with both
                // coordinates non-zero, reported every 5000 ms until then.
                isSearch = false;
                mLocationClient.start();
                break;
            default:
                break;
        }
    }
    
    /**
     *  定位请求
     */
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span=5000;
        // Interval in milliseconds; with a span of 1000 or more the client keeps reporting until
        // stop() is called, which the listener does after the first usable fix and onDestroy
        // does when the screen closes first.
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        mLocationClient.setLocOption(option);
    }

    /**
     * Asks the server for cabinets matching a typed address. The adapter is cleared before the
     * list is checked, so a null or empty list leaves no rows and hides the ListView.
     */
    public void upDateCabinetData(String addr){
        RequestParams requestParams = new RequestParams();
        requestParams.put("address",addr);
        // Both cabinet queries add the same optional type 2 parameter when Constant.isNewCabinet
        // is set.
        if (Constant.isNewCabinet){
            requestParams.put("type",2);
        }

        // The command id is sent as a string; results arrive in the VolleyRequestListener
        // callbacks, which update the views directly.
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.GET_CABINET_ADDRESS.commandId), requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {

                CabinetResponse cabinetResponse = JsonMapper.fromJson(response,CabinetResponse.class);
                CabinetResponse.CabinetResponseBody cabinetResponseBody = cabinetResponse.getResult();
                List<CabinetResponse.CabinetResponseBody.CabinetSelected> cabinetSdList = cabinetResponseBody.getList();
                myAdapter.clearAllData();
                if(cabinetSdList != null && cabinetSdList.size() > 0){
                    cabinetList.setVisibility(View.VISIBLE);
                }else {
                    cabinetList.setVisibility(View.GONE);
                }
                if (cabinetSdList != null){
                    myAdapter.addCabinetData(cabinetSdList);
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(SwitchAddressActivity.this,error);
            }
        });
    }

    /**
     * Asks for cabinets near a "lat,lon" string. Unlike upDateCabinetData, the adapter is cleared
     * only when the list is non-null, so a null list hides the ListView but keeps the previous
     * rows in the adapter.
     */
    public void upDateCabinetDataByLatitude(String location){
        RequestParams requestParams = new RequestParams();
        requestParams.put("location",location);
        if (Constant.isNewCabinet){
            requestParams.put("type",2);
        }

                HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.GET_CABINET_ADDRESS_BY_LATITUDE.commandId), requestParams, new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {

                        CabinetResponse cabinetResponse = JsonMapper.fromJson(response, CabinetResponse.class);
                        CabinetResponse.CabinetResponseBody cabinetResponseBody = cabinetResponse.getResult();
                        List<CabinetResponse.CabinetResponseBody.CabinetSelected> cabinetSdList = cabinetResponseBody.getList();
                        if (cabinetSdList != null && cabinetSdList.size() > 0) {
                            cabinetList.setVisibility(View.VISIBLE);
                        } else {
                            cabinetList.setVisibility(View.GONE);
                        }
                        if (cabinetSdList != null) {
                            myAdapter.clearAllData();
                            myAdapter.addCabinetData(cabinetSdList);
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        HttpUtil.showErrorToast(SwitchAddressActivity.this, error);
                    }
                });

    }


    /**
     * Receives Baidu fixes while the client runs, sharing latitude, longitude and the client with
     * the activity.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
           //获取位置数据
         if (location != null){
             // The address text updates for any non-null fix, even one the coordinate check below
             // rejects.
             myLocationText.setText(location.getAddrStr());
             latitude = location.getLatitude();
             longitude = location.getLongitude();
             // A zero coordinate counts as no fix: no request is sent and the client keeps
             // reporting at the 5000 ms span. The first usable fix triggers one nearby request and
             // stops the client.
             if (latitude != 0 && longitude != 0){
                 //请求后端数据
                 upDateCabinetDataByLatitude(latitude+","+longitude);
                 //停止定位
                 mLocationClient.stop();
             }
         }

        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    // cabinet 列表数据适配器
    public class CabinetAddressAdapter extends BaseAdapter {

        /**
         * Rows keep insertion order, and their indexes are the ListView positions used by getItem
         * and the click handler.
         */
        private List<CabinetResponse.CabinetResponseBody.CabinetSelected> cabinetList = new LinkedList<CabinetResponse.CabinetResponseBody.CabinetSelected>();
        private LayoutInflater layoutInflater;

        public CabinetAddressAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends rather than replaces, so callers clear first when a response should replace the
         * list.
         */
        public void addCabinetData(Collection<CabinetResponse.CabinetResponseBody.CabinetSelected> cabinetArray){
            cabinetList.addAll(cabinetArray);
            notifyDataSetChanged();
        }

        public void clearAllData(){
            // Removing the list's own elements from itself empties it.
            cabinetList.removeAll(cabinetList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cabinetList.size();
        }

        @Override
        public Object getItem(int position) {
            return cabinetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a row slot, not a cabinet, across
            // refills.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled: a view is inflated and its child views cached in a ViewHolder tag
            // only when no old row is offered.
            if (convertView == null){
                convertView = layoutInflater.inflate(R.layout.cabinet_address_layout,null);

                viewHolder = new ViewHolder();
                viewHolder.cabinetAddress = (TextView)convertView.findViewById(R.id.cabinet_address);
                viewHolder.cabinetDistance = (TextView)convertView.findViewById(R.id.cabinet_distance);
                viewHolder.cabinetStatusImage = (ImageView)convertView.findViewById(R.id.cabinetStatusImage);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            CabinetResponse.CabinetResponseBody.CabinetSelected cabinetModel = cabinetList.get(position);
            // isSearch is read at draw time, so rows drawn after a mode switch follow the new mode
            // even before new data arrives.
            if (isSearch){
                // Without both Baidu coordinates the distance text is cleared, so a recycled
                // row does not keep the previous item's distance.
                if (cabinetModel.getLatitudeBaidu() != null && cabinetModel.getLongitudeBaidu() != null){
                    // Baidu coordinates arrive as strings; Double.valueOf throws
                    // NumberFormatException on text that is not a number.
                    double latitudeServer = Double.valueOf(cabinetModel.getLatitudeBaidu());
                    double longitudeServer = Double.valueOf(cabinetModel.getLongitudeBaidu());
                    //计算距离
                    double distanceToCenter = ApplicationUtil.distance(longitudeServer, latitudeServer, longitude, latitude);
                    // The distance from the activity's current latitude and longitude is printed
                    // unrounded with an "m" suffix; each point is passed longitude first, then
                    // latitude.
                    viewHolder.cabinetDistance.setText(distanceToCenter +"m");
                }else{
                    viewHolder.cabinetDistance.setText("");
                }
            }else{
                // Nearby results carry a display distance from the server, shown as given.
                viewHolder.cabinetDistance.setText(cabinetModel.getAppearDistance());
            }

            viewHolder.cabinetAddress.setText(cabinetModel.getAddress());
            // The icon uses the same threshold as the click check: boxRest above 0 shows the
            // empty-box image, otherwise the full one.
            if(cabinetModel.getBoxRest()>0){
                viewHolder.cabinetStatusImage.setImageResource(R.drawable.cabinet_empty);
            }else {
                viewHolder.cabinetStatusImage.setImageResource(R.drawable.cabinet_full);
            }

            return convertView;

        }

    }

    /**
     * Caches the three child views of a row so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder{

        TextView cabinetAddress = null;
        TextView cabinetDistance = null;
        ImageView cabinetStatusImage;

    }
}
