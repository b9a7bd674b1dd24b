/*
 * Lets the user pick a point by dragging a Baidu map under a fixed centre image, and reports the
 * map centre back through EventBus. The starting point comes from intent extras. initLocation
 * centres the map there, drops a marker and calls getPoi, which asks the server for places within
 * a radius of 2000 around a point. getPoi fills up to three tappable rows from the shared
 * mAddressInfos list. Lifting a finger after a drag, or tapping a row, calls getPoi again for the
 * new centre, so each response replaces both the list and the rows. The confirm area posts a
 * ConfirmAddressEvent with the current centre and the passed-in address, then closes the screen.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.AddressListResponse;
import com.jalvino.xixi.mobileapp.ui.events.ConfirmAddressEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectAddressActivity extends ActionBarActivity implements View.OnClickListener {

    private FrameLayout backLayout;
    private TextView titleText;
    private ImageView centerImage;
    private BaiduMap mBaiDuMap;
    private MapView mapView;
    private FrameLayout rightLayout;
    private TextView rightText;
    private TextView addressText;
    private TextView controlInfoText;
    private LinearLayout addressInfoLayout;


    /**
     * The location client reports here once a second until onDestroy stops it, but both callbacks
     * do nothing, so live fixes never move the map or set isFirstLoc.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    private TextView firstAddressText;
    private TextView secondAddressText;
    private TextView thirdAddressText;
    private TextView firstDetailText;
    private TextView secondDetailText;
    private TextView thirdDetailText;
    private LinearLayout firstAddressLayout;
    private LinearLayout secondAddressLayout;
    private LinearLayout thirdAddressLayout;

    /**
     * Starting coordinates from the intent, defaulting to 0 when an extra is missing. They set
     * only the first centre and the marker; what gets confirmed is the map centre at that moment.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * Shown in the header and handed back unchanged in the confirm event. It stays null if the
     * intent has no "address" extra.
     */
    private String mAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        getSupportActionBar().hide();

        mAddress = getIntent().getStringExtra("address");
        mLongitude = getIntent().getDoubleExtra("longitude",0);
        mLatitude = getIntent().getDoubleExtra("latitude", 0);

        // initView must run first: it creates mBaiDuMap and mLocClient, and initLocation animates
        // and adds a marker on that map.
        initView();
        initLocation();

    }

    private void initView() {

        centerImage = (ImageView) findViewById(R.id.centerImage);
        // Until layout the measured height is 0, so the shift is posted to run after the view is
        // measured. It moves the image up by half its height at once (duration 0). For example, an
        // 80 px image moves up 40 px, so its bottom edge, not its middle, lines up with where its
        // middle was.
        centerImage.post(new Runnable() {
            @Override
            public void run() {
                centerImage.animate().translationYBy(-centerImage.getMeasuredHeight() / 2).setDuration(0);

            }
        });

        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("确定地址位置");
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);
        rightText = (TextView) findViewById(R.id.rightText);
        rightLayout.setOnClickListener(this);

        firstAddressText = (TextView) findViewById(R.id.firstAddressText);
        secondAddressText = (TextView) findViewById(R.id.secondAddressText);
        thirdAddressText = (TextView) findViewById(R.id.thirdAddressText);
        firstDetailText = (TextView) findViewById(R.id.firstDetailText);
        secondDetailText = (TextView) findViewById(R.id.secondDetailText);
        thirdDetailText = (TextView) findViewById(R.id.thirdDetailText);

        mapView = (MapView) findViewById(R.id.mapView);
        mBaiDuMap = mapView.getMap();
        // Zoom is set before initLocation animates to the start point, so the first centring
        // happens at level 17.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);

        mBaiDuMap.setMapStatus(msu);
        mBaiDuMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Nearby places are fetched once per drag when the finger lifts, not on every move
                // event.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    // The status target is the map centre, which is the point under the centre
                    // image rather than under the finger.
                    MapStatus mapStatus = mBaiDuMap.getMapStatus();
                    getPoi(mapStatus.target.longitude, mapStatus.target.latitude,mAddress);
                }

            }
        });

        mBaiDuMap.setMyLocationEnabled(true);
        // 定位初始化

        mLocClient = new LocationClient(this);
        // myListener is already set by its field initializer when this runs, because field
        // initializers execute at construction, before onCreate.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms in bd09ll coordinates with GPS allowed; results go to
        // myListener.
        option.setScanSpan(1000);

        mLocClient.setLocOption(option);
        mLocClient.start();

        addressText = (TextView) findViewById(R.id.addressText);
        addressText.setText("收送地址:" + mAddress);
        controlInfoText = (TextView) findViewById(R.id.controlInfoText);
        controlInfoText.setOnClickListener(this);
        addressInfoLayout = (LinearLayout) findViewById(R.id.addressInfoLayout);

        firstAddressLayout = (LinearLayout) findViewById(R.id.firstAddressLayout);
        firstAddressLayout.setOnClickListener(this);
        secondAddressLayout = (LinearLayout) findViewById(R.id.secondAddressLayout);
        secondAddressLayout.setOnClickListener(this);
        thirdAddressLayout = (LinearLayout) findViewById(R.id.thirdAddressLayout);
        thirdAddressLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client started in initView polls until stopped, and the map holds its
        // resources until destroyed, so both end with the screen.
        mLocClient.stop();
        mBaiDuMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_select_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_confirm) {
            // This menu action closes the screen without posting a ConfirmAddressEvent, unlike the
            // rightLayout tap.
            finish();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.rightLayout:
                MapStatus mapStatus = mBaiDuMap.getMapStatus();
                // Uses the map centre at tap time rather than mLatitude/mLongitude. The event
                // takes latitude first, while getPoi takes longitude first. The event is posted
                // before finish so subscribers get it while this screen still exists.
                EventBus.getDefault().post(new ConfirmAddressEvent(mapStatus.target.latitude, mapStatus.target.longitude, mAddress));
                finish();
                break;
            case R.id.controlInfoText:
                // The label names the next action: hiding the panel shows the expand text, and
                // showing it shows the collapse text.
                if (addressInfoLayout.getVisibility() == View.VISIBLE) {
                    addressInfoLayout.setVisibility(View.GONE);
                    controlInfoText.setText("展开");
                } else {
                    addressInfoLayout.setVisibility(View.VISIBLE);
                    controlInfoText.setText("收起");

                }
                break;
            case R.id.firstAddressLayout:
                // Only reachable when the row is visible, and getPoi shows row N only when
                // mAddressInfos has more than N entries. After the map animates to the chosen
                // place, getPoi runs for that place, and its response replaces the list and all
                // three rows.
                LatLng firstLocation = new LatLng(mAddressInfos.get(0).location.lat, mAddressInfos.get(0).location.lng);
                MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory
                        .newLatLng(firstLocation);
                mBaiDuMap.animateMapStatus(mapStatusUpdate1);
                getPoi(firstLocation.longitude,firstLocation.latitude,mAddress);
                break;
            case R.id.secondAddressLayout:
                LatLng secondLocation = new LatLng(mAddressInfos.get(1).location.lat, mAddressInfos.get(1).location.lng);
                MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory
                        .newLatLng(secondLocation);
                mBaiDuMap.animateMapStatus(mapStatusUpdate2);
                getPoi(secondLocation.longitude, secondLocation.latitude,mAddress);
                break;
            case R.id.thirdAddressLayout:
                LatLng thirdLocation = new LatLng(mAddressInfos.get(2).location.lat, mAddressInfos.get(2).location.lng);
                MapStatusUpdate mapStatusUpdate3 = MapStatusUpdateFactory
                        .newLatLng(thirdLocation);
                mBaiDuMap.animateMapStatus(mapStatusUpdate3);
                getPoi(thirdLocation.longitude, thirdLocation.latitude,mAddress);
                break;
        }
    }

    // 定位相关
    LocationClient mLocClient;
    private boolean isFirstLoc = true;// 是否首次定位
    public MyLocationListenner myListener = new MyLocationListenner();


    private void initLocation() {
        // The result only decides whether a toast is shown. The map is still centred on the given
        // coordinates, which may be the 0 defaults.
        boolean adjustResult = ApplicationUtil.adjustLocation(mLongitude, mLatitude);
        if (!adjustResult) {
            ApplicationUtil.showToast("获取不到当前位置，请开启定位功能！");
        }
        LatLng center = new LatLng(mLatitude, mLongitude);
        // Loads the first set of nearby rows around the starting point, before the user touches
        // the map.
        getPoi(center.longitude, center.latitude,"");
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(center);
        mBaiDuMap.animateMapStatus(u);

        // The marker stays fixed at the starting point while the map moves, so the start point
        // stays visible after the centre has been dragged away.
        LatLng point = new LatLng(mLatitude, mLongitude);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.blueicon1);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiDuMap.addOverlay(option);
    }

    /**
     * Stays null until the first successful getPoi response. After that it holds the latest list,
     * and the row click handlers index into it.
     */
    List<AddressListResponse.AddressInfo> mAddressInfos;

    /**
     * Sends the point and a radius of 2000 as parameters of the GET_POI command, whose id is
     * passed as a string. The request is asynchronous, so rows update whenever the reply arrives.
     * Overlapping calls each write the rows, and the last reply to arrive wins.
     */
    private void getPoi(double longitude, double latitude, String address) {
        RequestParams params = new RequestParams();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("address", "");
        params.put("radius", 2000);
        HttpUtil.jsonRequest(this, ApiCommand.GET_POI.commandId + "", params, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                AddressListResponse addressListResponse = JsonMapper.fromJson(response, AddressListResponse.class);
                // Rows change only when both errorCode is 1 and optStatus is 0. Any other outcome
                // shows the server's message, and the previous rows and list stay as they were.
                if (addressListResponse.errorCode == 1) {
                    AddressListResponse.AddressListResult result = addressListResponse.result;
                    if (result.optStatus == 0) {
                        mAddressInfos = result.results;
                        // Each row is shown only if the list is long enough for it. For example,
                        // with two results the first two rows are filled and the third is hidden;
                        // a null or empty list hides all three.
                        if (mAddressInfos != null && mAddressInfos.size() > 0) {
                            firstAddressLayout.setVisibility(View.VISIBLE);
                            firstAddressText.setText(mAddressInfos.get(0).name);
                            firstDetailText.setText(mAddressInfos.get(0).address);
                        } else {
                            firstAddressLayout.setVisibility(View.GONE);
                        }
                        if (mAddressInfos != null && mAddressInfos.size() > 1) {
                            secondAddressLayout.setVisibility(View.VISIBLE);
                            secondAddressText.setText(mAddressInfos.get(1).name);
                            secondDetailText.setText(mAddressInfos.get(1).address);
                        } else {
                            secondAddressLayout.setVisibility(View.GONE);
                        }
                        if (mAddressInfos != null && mAddressInfos.size() > 2) {
                            thirdAddressLayout.setVisibility(View.VISIBLE);
                            thirdAddressText.setText(mAddressInfos.get(2).name);
                            thirdDetailText.setText(mAddressInfos.get(2).address);
                        } else {
                            thirdAddressLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ApplicationUtil.showToast(result.optMsg);
                    }
                } else {
                    ApplicationUtil.showToast(addressListResponse.errorMsg);
                }
                System.out.print(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                // A network failure only shows a toast; the rows and mAddressInfos keep their last
                // values.
                HttpUtil.showErrorToast(SelectAddressActivity.this, error);
            }
        });
    }
}
