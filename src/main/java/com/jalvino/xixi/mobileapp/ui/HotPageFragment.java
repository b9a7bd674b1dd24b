package com.jalvino.xixi.mobileapp.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.FirstPageDataResponse;
import com.jalvino.xixi.mobileapp.net.responses.WashModeResponse;
import com.jalvino.xixi.mobileapp.ui.ViewPaper.pageindicator.PageIndicator;
import com.jalvino.xixi.mobileapp.ui.ViewPaper.transform.CubeOutTransformer;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapter;
import com.jalvino.xixi.mobileapp.ui.adapter.MyGridView;
import com.jalvino.xixi.mobileapp.ui.adapter.ViewHolder;
import com.jalvino.xixi.mobileapp.ui.events.RefreshWashEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the message icon and for every carousel page, and
 * onClick tells them apart by view id.
 */
public class HotPageFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "HotPageFragment";

    private Context ctx;
    private static final boolean isAutoPlay = true;
    /**
     * Banner entries of the latest reply. It stays null until a reply carries an exhibition list,
     * and onClick reads the current page's link from here, so it must stay in step with
     * imageViews.
     */
    List<FirstPageDataResponse.FirstResponseBody.FirstBar> firstBar;
    private int picSize = 0;
    private int currentItem = 0;
    private LinearLayout dotLayout;
    private List<View> dotViewsList;
    private ViewPager viewPager;
    private boolean firstFlag = true;
    /**
     * Public and replaceable: getWashModeByLocation swaps in a new client, and onStart/onStop
     * always act on whichever instance is current.
     */
    public LocationClient mLocationClient = null;
    /**
     * One listener instance is registered on every client this fragment creates.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    private double myLatitude = 0;
    private double myLongitude = 0;
    private TextView locationCity = null;
    private PageIndicator mLinePageIndicator;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    /**
     * Sent as the "limitedPrice" extra by the module grid and the title strip. Nothing in this
     * class assigns it again, so it stays separate from Constant.limitedPrice.
     */
    private float limitedPrice = 79f;

    private MyGridView moduleGrid;
    private ImageView messageImage = null;

    private PullToRefreshScrollView pullToRefreshScrollView = null;
    private ScrollView scrollView = null;

    private CustomProgressDialog pDialog;
    /**
     * Backing list of mAdapter. getData clears and refills it in place, so the adapter keeps
     * holding the same list object.
     */
    List<FirstPageDataResponse.FirstResponseBody.FirstMode> firstModes;
    List<FirstPageDataResponse.FirstResponseBody.FirstTitle> exTitle;
    private CommonAdapter<FirstPageDataResponse.FirstResponseBody.FirstMode> mAdapter;
    /**
     * Filled only by setViewPaper, together with the dot views.
     */
    private List<ImageView> views = new ArrayList<>();
    private LinearLayout firstTitleLayout;
    private PagerAdapter mPageAdapter;

    /**
     * Pages shown by mPageAdapter. refreshViewPaper rebuilds them, and each page's view id is its
     * index in this list.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Returns a new fragment with no arguments set.
     */
    public static HotPageFragment newInstance() {
        HotPageFragment fragment = new HotPageFragment();
        return fragment;
    }
    public HotPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for later use by getWashMode and by the title strip's first
        // entry.
        this.ctx= getActivity();
        // Created once per fragment; getData shows it for loads that were not started by pulling
        // down.
        pDialog = CustomProgressDialog.createDialog(getActivity());
        // The client is built on the application context. The listener is registered and the
        // options are set before start, so the first request already uses them.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
        mLocationClient.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart starts the location client again.
        mLocationClient.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate has already started the client before the first onStart, so the check prevents
        // a second start; after onStop it starts the client again.
        if (!mLocationClient.isStarted())
            mLocationClient.start();

        // Asks the Umeng SDK for its online parameters; the listener below only prints what
        // arrives to standard output.
        MobclickAgent.updateOnlineConfig(getActivity());

        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

            @Override
            public void onDataReceived(JSONObject data) {
                System.out.print(data);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hot_page, container, false);

        // Fresh lists are made on every view creation, so the adapters built below bind to these
        // instances and not to those of an earlier view.
        firstModes = new ArrayList<>();
        exTitle = new ArrayList<>();
        dotViewsList = new ArrayList<>();
        dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one attached, so nearby banners are
        // not destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        mLinePageIndicator = (PageIndicator) view.findViewById(R.id.linePageIndicator);
        locationCity = (TextView) view.findViewById(R.id.hot_page_location_city);
        messageImage = (ImageView) view.findViewById(R.id.hot_page_message);
        messageImage.setOnClickListener(this);
        firstTitleLayout = (LinearLayout) view.findViewById(R.id.firstTitleLayout);

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scroll);

        // A pull-down reloads everything. getData sees the header showing and skips the progress
        // dialog, and both of its callbacks call onRefreshComplete to close the header.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }
        });
        // The handler is bound to the main thread's looper, and the scroll is posted to run about
        // one second after the view is built.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //加载完毕后使ScrollView滚动顶部
                pullToRefreshScrollView.getRefreshableView().scrollTo(0, 0);
            }
        }, 1000);

        moduleGrid = (MyGridView) view.findViewById(R.id.moduleGrid);

        // Each cell shows the mode's name and description, and an image whose URL is the fixed
        // image host prefix followed by the mode's relative picture path.
        mAdapter = new CommonAdapter<FirstPageDataResponse.FirstResponseBody.FirstMode>(getActivity(), firstModes, R.layout.item_moudle) {
            @Override
            public void convertView(ViewHolder viewHolder, FirstPageDataResponse.FirstResponseBody.FirstMode item, int position) {
                viewHolder.setTextView(R.id.moduleNameText, item.getModuleName());
                viewHolder.setTextView(R.id.moduleDescText, item.getModuleDesc());
                viewHolder.loadImageView(R.id.moduleImage, "http://images.washapp.example" + item.getModulePic());
            }
        };
        moduleGrid.setAdapter(mAdapter);
        // The position indexes firstModes, the same list the adapter draws. For example, tapping
        // the third cell sends firstModes.get(2)'s module id as "clothType" and its name as
        // "title".
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WashClothActivity.class);
                intent.putExtra("clothType", firstModes.get(position).getModuleId());
                intent.putExtra("title", firstModes.get(position).getModuleName());
                intent.putExtra("limitedPrice", limitedPrice);
                startActivity(intent);
            }
        });

        // The count comes straight from imageViews. A change to that list only reaches the pager
        // through the setAdapter call in refreshViewPaper.
        mPageAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page's id is set to its position, which is how onClick recognises a carousel
                // page: an id between 0 and imageViews.size() - 1.
                View view = imageViews.get(position);
                container.addView(view);
                view.setId(position);
                view.setOnClickListener(HotPageFragment.this);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // refreshViewPaper may clear and rebuild imageViews before the pager destroys its old
                // pages, so a position past the new list size is skipped rather than causing an
                // IndexOutOfBoundsException.
                if (position < imageViews.size()) {
                    container.removeView(imageViews.get(position));
                }
            }
        };

        // Passing true makes the pager draw pages in reverse order while the cube transform is
        // applied.
        viewPager.setPageTransformer(true, new CubeOutTransformer());
        viewPager.setAdapter(mPageAdapter);

        // The indicator follows the pager and gets no extra page-change listener.
        mLinePageIndicator.setViewPaperAndListener(viewPager, null);

        // First load for the newly built view; later loads come only from pull-to-refresh.
        getData();
        return view;
    }

    /**
     * 设置相关参数
     */
    private void setLocationOption() {
        // With the five-second scan span the SDK keeps delivering fixes until MyLocationListenner
        // stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setIsNeedAddress(true);    //返回的定位结果包含地址信息
        option.setCoorType("bd09ll");     //返回的定位结果是百度经纬度
        option.setScanSpan(5000);    //设置发起定位请求的间隔时间为5000ms

        mLocationClient.setLocOption(option);
    }

    /**
     * Fetches the recommended wash modes near the given coordinates with request type 2. Clearing
     * Constant.washModeResponse first means readers see an empty value while the request is in
     * flight and after any failure.
     */
    private void getWashMode(double lng, double lat) {
        Constant.washModeResponse = "";
        RequestParams requestParams = new RequestParams();
        requestParams.put("lng", lng);
        requestParams.put("lat", lat);
        requestParams.put("type", 2);

        HttpUtil.jsonRequest(ctx,
                String.valueOf(ApiCommand.GET_RECOMMAND_WASH_MODE.commandId),
                requestParams,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        // If the fragment has been detached when the reply arrives, nothing is
                        // changed, and washModeResponse stays empty from the reset above.
                        if(getActivity()!=null){
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("washMode", Context.MODE_PRIVATE);
                            // A very large starting value lets the loop keep the smallest limited
                            // price. For example, modes priced 59 and 99 leave 59. An empty
                            // delivery list leaves 100000000 in place.
                            Constant.limitedPrice = 100000000;
                            WashModeResponse washModeResponse = JsonMapper.fromJson(response, WashModeResponse.class);
                            if(washModeResponse!=null&&washModeResponse.getErrorCode()==1){
                                WashModeResponse.WMResponseBody bodyResponse = washModeResponse.getResult();
                                if(bodyResponse != null && bodyResponse.getOptStatus() == 0) {

                                    {
                                        Constant.isNormal = true;
                                        List<WashModeResponse.WMResponseBody.WMContent> wmList = bodyResponse.getDeliveryList();
                                        // The raw reply is stored under "washModeResponse" in the
                                        // "washMode" preferences so that resolveWashMode can reuse
                                        // it. commit writes it synchronously.
                                        sharedPreferences.edit().putString("washModeResponse", response).commit();
                                        Constant.washModeResponse = response;
                                        for (WashModeResponse.WMResponseBody.WMContent mode : wmList) {
                                            Constant.limitedPrice = Math.min(mode.getLimitedPrice(), Constant.limitedPrice);
                                        }
                                        // The event is posted only after the price and reply are
                                        // set, so subscribers read the new values; the return
                                        // skips the fallback below.
                                        EventBus.getDefault().post(new RefreshWashEvent());
                                        return ;
                                    }
                                }
                            }
                            // Reached when the reply does not parse, its error code is not 1, or
                            // its optStatus is not 0. All of these fall back to 79 and an empty
                            // reply.
                            Constant.limitedPrice = 79;//默认的免费上门洗衣店最低洗衣消费
                            Constant.washModeResponse = "";
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        // A network failure gets the same fallback as a rejected reply.
                        Constant.limitedPrice = 79;//默认的免费上门洗衣店最低洗衣消费
                        Constant.washModeResponse = "";
                    }
                });
    }

    /**
     * Rebuilds the wash-mode state from the cached reply instead of the network. isNormal is set
     * to false here, while getWashMode sets it to true on success.
     */
    private void resolveWashMode() {
        Constant.isNormal = false;
        Constant.washModeResponse = getActivity().getSharedPreferences("washMode", Context.MODE_PRIVATE).
                getString("washModeResponse", "");
        WashModeResponse washModeResponse = JsonMapper.fromJson(Constant.washModeResponse, WashModeResponse.class);
        if(washModeResponse != null&&washModeResponse.getErrorCode()==1){
            WashModeResponse.WMResponseBody bodyResponse = washModeResponse.getResult();
            if(bodyResponse != null && bodyResponse.getOptStatus() == 0) {

                List<WashModeResponse.WMResponseBody.WMContent> wmList= bodyResponse.getDeliveryList();
                EventBus.getDefault().post(new RefreshWashEvent());
                // Only modes with id 3 count, and the minimum is taken against the current
                // Constant.limitedPrice without resetting it first, so the price can only stay or
                // drop. For example, a current value of 79 and a cached id-3 price of 59 give 59,
                // while a cached price of 99 leaves 79.
                for(WashModeResponse.WMResponseBody.WMContent mode : wmList){
                    if(mode.getId() == 3){
                        Constant.limitedPrice = Math.min(mode.getLimitedPrice(), Constant.limitedPrice);
                    }
                }
                EventBus.getDefault().post(new RefreshWashEvent());
                return ;
            }
        }
        // A missing or rejected cached reply falls back to the default of 79.
        Constant.limitedPrice = 79;//默认的免费上门洗衣店最低洗衣消费
    }

    @Override
    public void onClick(View v) {
        // The message icon has a resource id, which lies outside the small position range given to
        // carousel pages, so it reaches the else branch.
        int id = v.getId();
        // 轮播图的id为其在列表中的位置
        if(id >= 0 && id < imageViews.size()) {
            int position = viewPager.getCurrentItem();
            if(position<firstBar.size()) {
                FirstPageDataResponse.FirstResponseBody.FirstBar firstBarItem = firstBar.get(position);
                final String url = firstBarItem.getUrl();
                final String title = firstBarItem.getTitle();
                try {
                    if (url != null && !"".equals(url))
                    {
                        redirect(url, title);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Any other view id is ignored.
            switch (v.getId()) {
                case R.id.hot_page_message:
                    ApplicationUtil.startMeChatConfig(getActivity());
                    break;
                default:
                    break;
            }
        }
    }
    //GET_HOT_HOME_CLOTHES_NEW
    public void getData(){
        // The dialog appears only for loads not started by pulling down, so the refresh header and
        // the dialog are never shown together. Both callbacks dismiss it and end the refresh,
        // whatever the reply holds.
        if(!pullToRefreshScrollView.isHeaderShown())
            pDialog.show();
        RequestParams requestParams= new RequestParams();
        HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.GET_HOT_HOME_CLOTHES_NEW.commandId),
                requestParams,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {
                        pDialog.dismiss();
                        pullToRefreshScrollView.onRefreshComplete();

                        Log.d(TAG, response + ":---" + TAG);
                        // A reply that comes after the user has left the page fills nothing, since
                        // the title strip needs the activity.
                        if(!StringUtils.isEmpty(response) && getActivity() != null) {
                            // The page is updated only when the reply parses, its error code is 1
                            // and its optStatus is 0; any other reply leaves the screen unchanged.
                            FirstPageDataResponse hotResponse = JsonMapper.fromJson(response, FirstPageDataResponse.class);
                            if (hotResponse != null && hotResponse.getErrorCode() == 1) {
                                FirstPageDataResponse.FirstResponseBody hotResponseBody = hotResponse.getResult();
                                if (hotResponseBody != null && hotResponseBody.getOptStatus() == 0) {
                                    //设置轮播图
                                    // Each part of the reply is applied only when present, so a
                                    // missing part keeps what is already on screen.
                                    if(hotResponseBody.getExhibition() != null){
                                        firstBar = hotResponseBody.getExhibition();
                                        refreshViewPaper();
                                    }
                                    //设置模块信息
                                    if(hotResponseBody.getExModule() != null) {
                                        // Clearing and refilling the same list, then notifying,
                                        // redraws the grid without giving the adapter a new list.
                                        firstModes.clear();
                                        firstModes.addAll(hotResponseBody.getExModule());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    //设置标题
                                    if(hotResponseBody.getExTitle() != null){
                                        initFirstTitle(hotResponseBody.getExTitle());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        Log.e(TAG, error.getMessage()+":---" + TAG);
                        pDialog.dismiss();
                        HttpUtil.showErrorToast(getActivity(), error);
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                });
    }

    /**
     * Forwards the uri to mListener when one is set; onDetach clears it, so no call reaches a
     * detached host.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix is written to the global Constant fields, not to this fragment's own coordinate
         * fields. Once adjustLocation(longitude, latitude) returns true, the client is stopped,
         * which ends the five-second repeats. Otherwise fixes keep arriving.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                Constant.myLatitude = location.getLatitude();
                Constant.myLongitude = location.getLongitude();
                Constant.address = location.getAddrStr();

                if(ApplicationUtil.adjustLocation(Constant.myLongitude, Constant.myLatitude)) {
                    mLocationClient.stop();
                }

            }
        }

        /**
         * POI results are ignored.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Builds a new client with the shared listener and the same options and starts it. Its fixes
     * reach Constant through myListener, just as the first client's did.
     */
    public void getWashModeByLocation(){
        // The client being replaced is stopped first, or onStop could no longer reach it.
        mLocationClient.stop();
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
        mLocationClient.start();
    }

    /**
     * Builds one clickable image per banner in views, each with its own listener that captures
     * that banner's link and title. It also builds one dot per banner, with the first dot white
     * and the rest black.
     */
    private void setViewPaper(){
        views.clear();
        dotLayout.removeAllViews();
        for(int i = 0; i < firstBar.size(); i++) {
            ImageView imageView = new ImageView((getActivity()));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ApplicationUtil.loadImageView("http://images.washapp.example" + firstBar.get(i).getPic(), imageView);
            final String url = firstBar.get(i).getUrl();
            final String title = firstBar.get(i).getTitle();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (url != null && !"".equals(url))
                        {
                            redirect(url, title);
                        }
                    } catch (Exception e) {

                    }
                }
            });
            views.add(imageView);

            View dotView = new View(getActivity());
            dotView.setId(i);
            if(i == 0) {
                dotView.setBackgroundResource(R.drawable.dot_white_15);
            } else {
                dotView.setBackgroundResource(R.drawable.dot_black_15);
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8 dp dot size is converted with the screen density, so a density of 2.0 gives 16
            // pixels. The 6-pixel side margins are raw pixels.
            int dotSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
            linearParams.height = dotSize;
            linearParams.width = dotSize;
            linearParams.setMargins(6, 0, 6, 0);
            dotLayout.addView(dotView, linearParams);
        }
        viewPager.setPageTransformer(true, new CubeOutTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The new page's dot turns white and the previous one black; for example, moving from
            // page 0 to page 1 whitens dot 1 and blackens dot 0. The remembered position is then
            // updated.
            @Override
            public void onPageSelected(int position) {
                dotLayout.getChildAt(position).setBackgroundResource(R.drawable.dot_white_15);

                dotLayout.getChildAt(oldPosition).setBackgroundResource(R.drawable.dot_black_15);

                oldPosition = position;

                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the pager's pages from firstBar. Each image is created on the application context
     * and loads its picture from the image host prefix plus the banner's relative path.
     */
    private void refreshViewPaper(){
        imageViews.clear();
        for(int i = 0; i < firstBar.size(); i++){
            ImageView imageView = new ImageView(ApplicationUtil.getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ApplicationUtil.loadImageView("http://images.washapp.example" + firstBar.get(i).getPic(), imageView);
            imageViews.add(imageView);
        }

        // Setting the same adapter again makes the pager drop its old pages and read the new
        // count. The indicator is then moved back to the first item and redrawn to match.
        viewPager.setAdapter(mPageAdapter);
        mLinePageIndicator.resetCurrentItem();

        mLinePageIndicator.notifyDataSetChanged();
    }

    public void redirect(String url, String webTitle) {

        Intent intent = null;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int uid = sharedPreferences.getInt("uid", -1);
        if(url.startsWith("xixi://")) {
            String[] params = url.split("//")[1].split("_");
            int number = Integer.valueOf(params[0]);
            switch (number) {
                case 1://接入客服
                    intent = new Intent(getActivity(), CustomerServiceActivity.class);
                    break;
                case 2://进入指定洗衣品类的编辑订单
                    // Case 2 needs at least three tokens; with fewer, no intent is built and the
                    // tap does nothing.
                    if(params.length > 2) {
                        int parentId = Integer.valueOf(params[1]);
                        String title = params[2];
                        intent = new Intent(getActivity(), WashClothActivity.class);
                        intent.putExtra("clothType", parentId);
                        intent.putExtra("title", title);
                    }
                    break;
                case 3://进入精品洗价格界面
                    intent = new Intent(getActivity(), SpecPriceActivity.class);
                    break;
                case 4://进入干洗价格界面
                    intent = new Intent(getActivity(), PackageMatchActivity.class);
                    break;
                case 5://跳转到订单界面
                    ((MainActivity) getActivity()).switchToOrderFragment();
                    break;
                case 6://跳转到个人中心界面
                    ((MainActivity) getActivity()).switchToPersonFragment();
                    break;
                case 7://优惠券界面
                    // Cases 7, 9 and 10 need a logged-in user. goToLogin opens the login screen
                    // instead and returns false, so no intent is built.
                    if (goToLogin(uid))
                        intent = new Intent(getActivity(), MyCouponsActivity.class);
                    break;
                case 8://在线聊天界面
                    ApplicationUtil.startMeChatConfig(getActivity());
                    break;
                case 9:
                    if (goToLogin(uid)) {
                        // The stored balance is passed to ChargeActivity, or 0 when none has been
                        // saved.
                        float accountMoney = sharedPreferences.getFloat("overageMoney", 0);
                        intent = new Intent(getActivity(), ChargeActivity.class);
                        intent.putExtra("accountMoney", accountMoney);
                    }
                    break;
                case 10: //地址管理
                    if (goToLogin(uid))
                        intent = new Intent(getActivity(),NewMyAddressesActivity.class);
                    break;
                case 11:
                case 12:
                    // The store page for this app's own package is opened only if some activity
                    // can handle it; otherwise a toast tells the user that no app market was
                    // found.
                    intent = getIntent(getActivity());
                    boolean hasStore = judge(getActivity(), intent);
                    if(hasStore) {
                        startActivity(intent);
                    } else {
                        ApplicationUtil.showToast("未发现应用市场！");
                    }
                    intent = null; // handled above; not started again below
                    break;
                default:break;

            }
            // Unknown action numbers leave intent null, so nothing starts.
            if(intent != null)
                startActivity(intent);
        } else {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", webTitle);
            startActivity(intent);
        }
    }

    /**
     * Returns true when a user id is present. For -1 it starts LoginActivity and returns false, so
     * callers only need to check the result.
     */
    public boolean goToLogin(int uid){
        boolean flag = true;
        if(uid == -1) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            flag = false;
        }
        return flag;
    }

    /**
     * Rebuilds the title strip from the reply. Taps are chosen by index: entry 0 opens customer
     * service, entry 1 the spec price screen and entry 2 the package match screen. Any further
     * entries are shown but have no action on tap.
     */
    private void initFirstTitle(List<FirstPageDataResponse.FirstResponseBody.FirstTitle> data) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        firstTitleLayout.removeAllViews();
        for(int i = 0; i < data.size(); i++) {
            final int position = i;
            // With a null parent the item's root layout attributes are not applied; addView then
            // gives it the container's default layout parameters.
            final View view = inflater.inflate(R.layout.item_ex_title, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.titleImage);
            ApplicationUtil.loadImageView("http://images.washapp.example" + data.get(i).getPic(), imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 0){
                        Intent intent = new Intent(ctx, CustomerServiceActivity.class);
                        startActivity(intent);
                    }else if(position == 1){
                        Intent intent = new Intent(getActivity(), SpecPriceActivity.class);
                        intent.putExtra("limitedPrice", limitedPrice);
                        startActivity(intent);
                    }else if(position == 2){
                        Intent intent = new Intent(getActivity(), PackageMatchActivity.class);
                        intent.putExtra("limitedPrice", limitedPrice);
                        startActivity(intent);
                    }
                }
            });

            firstTitleLayout.addView(view);
        }
    }

    public Intent getIntent(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        return intent;
    }

    /**
     * Returns true when at least one activity on the device can handle the intent. redirect calls
     * this first, because starting an intent that nothing handles throws
     * ActivityNotFoundException.
     */
    public boolean judge(Context context, Intent intent)
    {

        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if ((infos != null) && (infos.size() > 0))
            return true;

        return false;
    }

    /**
     * Host callback that receives the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
