/*
 * Shows a list of discounted clothing bundles fetched from the server, each with a live countdown,
 * above a bottom bar that mirrors the signed-in user's basket. onCreate reads the stored uid and
 * builds the views, then fires two requests: the bundle list, handled by this activity's onSuccess
 * and onNetError, and the basket, handled by an inline listener in basketGetData. The basket maps,
 * totals and item count live in fields shared by basketGetData, addToBasket and goToConfirmOrder.
 * Each bound list row registers its countdown views with the inner CountDownTime, whose background
 * threads tick every second and post view updates to the UI thread. EventBus events and closing
 * the basket fragment trigger basket reloads.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.BasketResponse;
import com.jalvino.xixi.mobileapp.net.responses.PackageResponse;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapterNormal;
import com.jalvino.xixi.mobileapp.ui.adapter.ViewHolderNoCache;
import com.jalvino.xixi.mobileapp.ui.events.BasketRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, network, fragment-callback and list-scroll listener, so each of those
 * callbacks dispatches from this one class.
 */
public class PackageMatchActivity extends ActionBarActivity implements
        View.OnClickListener, VolleyRequestListener, XiYiLanFragment.OnFragmentInteractionListener, AbsListView.OnScrollListener {
    private Button goButton;
    private TextView totalPriceText;
    private TextView basketNumText;
    private ImageView basketImage;
    private FrameLayout backLayout;
    private TextView titleText;
    private ListView packageList;
    private CommonAdapterNormal<PackageResponse.PackageCloth> mAdapter;
    private List<PackageResponse.PackageCloth> mPackageCloths;
    private LayoutInflater mInflater;
    private ViewStub noDataStub;
    private CustomProgressDialog pDialog;

    /**
     * Holds -1 when no uid is stored, and -1 still goes out as the uid in basket requests.
     */
    private int mUid;
    private boolean mIsLogin;
    /**
     * Maps clothes id to quantity in the basket; SparseArray keeps keys in ascending order, which
     * goToConfirmOrder relies on when it walks it by index.
     */
    private SparseArray<Integer> mBasketCloths;
    /**
     * Maps the same clothes ids as mBasketCloths to the basket entry id from the server, filled in
     * the same loop so both arrays hold identical key sets.
     */
    private SparseArray<Integer> mBasketId;
    /**
     * Basket total used for the checkout checks and passed to ConfirmOrderActivity; basketGetData
     * sets it to the same sum as basketClothesTotalPrice.
     */
    private float mSumPrice;
    private CountDownTime countDownTime;
    private FragmentManager fragmentManager;
    private XiYiLanFragment fragment;
    /**
     * True while the list is touch-scrolling or flinging; countdown ticks skip their setText calls
     * while it is set.
     */
    private boolean mScroll = false;


    /**
     * Basket total shown in totalPriceText and compared with limitedPrice to pick the checkout
     * button's text and colour.
     */
    private float basketClothesTotalPrice = 0;

    /**
     * Minimum basket total for checkout; onCreate overwrites the initial 79 with 0, so any
     * non-negative total meets it.
     */
    public float limitedPrice = 79;

    /**
     * Total number of items in the basket (sum of quantities), shown on the badge over the basket
     * icon.
     */
    private int buyNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so login and basket-refresh events reach onEvent for the activity's
        // whole life; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_package_match);
        getSupportActionBar().hide();

        // With a threshold of 0 the checkout button shows its ready text for every non-negative
        // total, and the "还差" branch would only show for a negative one.
        limitedPrice = 0;

        mBasketCloths = new SparseArray<>();
        mBasketId = new SparseArray<>();
        mPackageCloths = new ArrayList<>();
        mInflater = LayoutInflater.from(this);
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // A missing uid reads as -1; any other value counts as logged in.
        mUid = sp.getInt("uid", -1);
        if (mUid != -1)
            mIsLogin = true;
        mSumPrice = 0;
        countDownTime = new CountDownTime();
        pDialog = CustomProgressDialog.createDialog(this);
        // Views, adapter, inflater and countdown helper must exist before either request returns,
        // because both callbacks write to views and the adapter.
        initView();
        basketGetData();
        getPackageData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_package_match, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the clicked view's id; views without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.goButton:
                goToConfirmOrder();
                break;
            case R.id.basketImage:
                showInfo();
                break;
        }
    }


    /**
     * Handles only the bundle-list reply from getPackageData and dismisses the progress dialog
     * that call showed.
     */
    @Override
    public void onSuccess(String response) throws IOException {
        pDialog.dismiss();
        System.out.print(response);
        PackageResponse packageResponse = JsonMapper.fromJson(response, PackageResponse.class);
        // The reply is used only when errorCode is 1 and optStatus is 0; otherwise nothing is
        // added and the empty-state check below still runs.
        if (packageResponse != null && packageResponse.getErrorCode() == 1) {
            PackageResponse.PackageResult result = packageResponse.getResult();
            if (result != null && result.getOptStatus() == 0) {
                List<PackageResponse.PackageCloth> packageCloths = result.getList();
                // Appends rather than replaces, so each call adds its bundles to the list already
                // shown.
                mPackageCloths.addAll(packageCloths);
                mAdapter.notifyDataSetChanged();
            }
        }
        // An empty list, whether from a failed parse, a non-success code or no bundles, hides the
        // list and shows the "activity over" message.
        if (mPackageCloths.size() == 0) {
            packageList.setVisibility(View.GONE);
            // Making a ViewStub visible inflates its layout, which is why stubText can only be
            // looked up after this line.
            noDataStub.setVisibility(View.VISIBLE);
            TextView stubText = (TextView) findViewById(R.id.stubText);
            stubText.setText("活动结束了，你来晚了哟！");
        } else {
            packageList.setVisibility(View.VISIBLE);
            noDataStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetError(VolleyError error) {
        pDialog.dismiss();
        HttpUtil.showErrorToast(this, error);
    }

    /**
     * Back is always consumed: with the basket fragment open it only closes the fragment,
     * otherwise it finishes the activity, so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(fragment!=null)
            {
                dismissFragment();
            }
            else
            {
                finish();
            }

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initView() {
        //去结算按钮
        goButton = (Button) findViewById(R.id.goButton);
        goButton.setOnClickListener(this);
        //该篮子总价
        totalPriceText = (TextView) findViewById(R.id.totalPriceText);
        //篮子实体
        basketImage = (ImageView) findViewById(R.id.basketImage);
        basketImage.setOnClickListener(this);
        //篮子内物品数量 默认不可见
        basketNumText = (TextView) findViewById(R.id.basketNumText);
        //返回按钮 title
        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("优惠搭配");


        packageList = (ListView) findViewById(R.id.packageList);
        // Builds each bundle row: names and prices, the countdown views registered with
        // countDownTime, and one picture frame per garment.
        mAdapter = new CommonAdapterNormal<PackageResponse.PackageCloth>(PackageMatchActivity.this, mPackageCloths, R.layout.item_package_cloth) {
            @Override
            public void convertView(ViewHolderNoCache viewHolder, final PackageResponse.PackageCloth item, int position) {
                viewHolder.setTextView(R.id.groupNameText, item.getGroupName());
                viewHolder.setTextView(R.id.salePriceText, "￥" + item.getSalePrice());
                // The leading "/" sits at index 0 and the strikethrough spans from index 1 to the
                // end, so for a price of 99 "/￥99" is shown with only "￥99" crossed out.
                String fixedPrice = "/￥" + item.getFixedPrice();
                Spannable s = new SpannableString(fixedPrice);
                s.setSpan(new StrikethroughSpan(), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.setTextView(R.id.fixedPriceText, s);
                LinearLayout clothLayout = (LinearLayout) viewHolder.getView(R.id.clothLayout);
                TextView addToCar = (TextView) viewHolder.getView(R.id.addToCarText);
                addToCar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the restTime on the item, which the countdown thread keeps
                        // decrementing, so the check reflects the time left at the moment of the
                        // click.
                        if (item.getRestTime() <= 0) {
                            Toast.makeText(PackageMatchActivity.this, "活动已过期", Toast.LENGTH_SHORT).show();
                        } else
                            addToBasket(item);
                    }
                });

                String[] time = ApplicationUtil.computeTime(item.getRestTime());
                viewHolder.setTextView(R.id.hourText, time[0]);
                viewHolder.setTextView(R.id.minText, time[1]);
                viewHolder.setTextView(R.id.secText, time[2]);
                TextView hourTextView = (TextView) viewHolder.getView(R.id.hourText);
                TextView minTextView = (TextView) viewHolder.getView(R.id.minText);
                TextView secTextView = (TextView) viewHolder.getView(R.id.secText);

                // Index 3 carries the add-to-basket view so the ticker can grey it out when the
                // time runs out.
                countDownTime.addCountTime(new TextView[]{hourTextView, minTextView, secTextView, addToCar}, item);
                // Clears earlier picture frames so that binding the same row layout again does not
                // stack garments twice.
                clothLayout.removeAllViews();
                final List<PackageResponse.Cloth> clothes = item.getCloths();
                for (int i = 0; i < clothes.size(); i++) {
                    final PackageResponse.Cloth cloth = clothes.get(i);
                    FrameLayout frameLayout = (FrameLayout) mInflater.inflate(R.layout.item_cloth_picture, null);
                    ImageView imageView = (ImageView) frameLayout.findViewById(R.id.clothImage);
                    FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    // Index 0 is used as the width and index 1 as the height for every garment
                    // picture.
                    int[] size = ApplicationUtil.getPackageClothSize();
                    para.height = size[1];
                    para.width = size[0];
                    imageView.setLayoutParams(para);
                    // The image URL is the fixed host prefix followed by the garment's summaryPic
                    // path.
                    ApplicationUtil.loadClothImageView("http://images.laundry.example" + clothes.get(i).getSummaryPic(), imageView);
                    TextView textView = (TextView) frameLayout.findViewById(R.id.priceText);
                    // The cast truncates, so a fixed price of 19.9 is shown as "￥19".
                    textView.setText("￥" + (int)cloth.getFixedPrice());


                    clothLayout.addView(frameLayout);

                }
            }
        };
        packageList.setAdapter(mAdapter);
        packageList.setOnScrollListener(this);
        noDataStub = (ViewStub) findViewById(R.id.noDataStub);
    }

    /**
     * Returns the bottom bar to its empty-basket look and zeroes mSumPrice and buyNum; the basket
     * maps and basketClothesTotalPrice are left as they are.
     */
    public void resetStatus() {
        mSumPrice = 0;
        totalPriceText.setVisibility(View.GONE);

            goButton.setText("去结算");


        basketImage.setImageResource(R.drawable.basket_empty);
        basketNumText.setVisibility(View.GONE);

        buyNum = 0;


    }

    /**
     * Sends the bundle-list command with no parameters; the dialog shown here is dismissed in
     * onSuccess or onNetError.
     */
    private void getPackageData() {
        pDialog.show();
        RequestParams params = new RequestParams();
        HttpUtil.jsonRequest(this, ApiCommand.PACKAGE_MATCH.commandId + "", params, this);
    }

    /**
     * Adds one unit of a bundle to the server basket when logged in, otherwise opens the login
     * screen.
     */
    public void addToBasket(final PackageResponse.PackageCloth cloth) {
        if (mIsLogin) {
            pDialog.show();
            RequestParams request = new RequestParams();
            request.put("uid", mUid);
            request.put("clothesId", cloth.getGroupId());
            request.put("clothesQuantity", 1);
            // The bundle's groupId is sent as clothesId with quantity 1.
            HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.ADD_CLOTH_TO_BASKET.commandId), request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    pDialog.dismiss();
                    Toast.makeText(PackageMatchActivity.this, "加入购物车成功", Toast.LENGTH_SHORT).show();
                    // These local updates give immediate feedback; basketGetData at the end clears
                    // them and rebuilds everything from the server's reply.
                    int id = cloth.getGroupId();
                    int account = 0;
                    if (mBasketCloths.get(id) != null) {
                        account = mBasketCloths.get(id);
                    }
                    mBasketCloths.put(id, account + 1);
                    mSumPrice = mSumPrice + cloth.getSalePrice();

                    basketClothesTotalPrice = basketClothesTotalPrice + cloth.getSalePrice();

                    totalPriceText.setText("￥" + basketClothesTotalPrice);


                        // Example with a threshold of 79: a total of 60 shows "还差19.0元", because
                        // the float difference is concatenated as is.
                        if (basketClothesTotalPrice >= limitedPrice)
                        {
                            goButton.setText("选好了");
                            goButton.setBackgroundResource(R.drawable.go_account_red_198);
                        }
                        else
                            goButton.setText("还差"+(limitedPrice-basketClothesTotalPrice)+"元");

                    buyNum++;
                    if (basketNumText.getVisibility() == View.GONE) {
                        basketNumText.setVisibility(View.VISIBLE);
                    }
                    basketNumText.setText(buyNum + "");
                    basketImage.setImageResource(R.drawable.basket_blue_100);

                    // Reloads the basket so totals and counts match the server instead of the
                    // local increments above.
                    basketGetData();
                }

                @Override
                public void onNetError(VolleyError error) {
                    pDialog.dismiss();
                    HttpUtil.showErrorToast(PackageMatchActivity.this, error);
                }
            });

        } else {
            // After login, a LoginSuccessEvent reaching onEvent sets mIsLogin and reloads the
            // basket; the bundle is not added automatically.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        }
    }


    /**
     * Re-reads the stored uid instead of trusting mIsLogin, so a login made elsewhere is picked up
     * here.
     */
    public void goToConfirmOrder() {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mUid = sp.getInt("uid", -1);
        if (mUid == -1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        else if (mSumPrice == 0)
        {
            Toast.makeText(this,"您还没有选择商品",Toast.LENGTH_SHORT).show();
        }
        else if(!(mSumPrice<limitedPrice))
        {
            List<ClothOrderToTransmit> clothList = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            // Builds one order line per distinct clothes id, carrying the quantity from
            // mBasketCloths.
            for (int i = 0; i < mBasketCloths.size(); i++) {
                ClothOrderToTransmit clothOrder = new ClothOrderToTransmit();
                clothOrder.clothesId = mBasketCloths.keyAt(i);
                clothOrder.count = mBasketCloths.valueAt(i);
                clothList.add(clothOrder);
                // Reading by index i is valid because basketGetData puts identical keys into both
                // SparseArrays, and each keeps them in the same ascending order.
                ids.add(mBasketId.valueAt(i));
            }
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("sumPrice", mSumPrice);
            bundle.putInt("type", 2);
            // The cast assumes ClothOrderToTransmit implements Parcelable; type 2 and the basket
            // entry ids go along with the total in the same bundle.
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) clothList);
            bundle.putIntegerArrayList("ids", ids);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the basket fragment for a logged-in user, and the login screen otherwise.
     */
    public void showInfo()
    {
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int uid = sp.getInt("uid",-1);

        if(uid==-1)
        {
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
        else {
            if(fragmentManager == null)
            {
                fragmentManager = getSupportFragmentManager();
            }
            // Only adds the fragment when none is showing, so repeated taps on the basket icon do
            // not stack copies.
            if(fragment == null) {
                fragment = XiYiLanFragment.newInstance("", "");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                fragmentTransaction.add(R.id.basket_page_container, fragment, "tag");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }

    }

    @Override
    public void onFragmentInteraction() {
        dismissFragment();
    }

    /**
     * Closes the basket fragment if one is open and reloads the basket, since the bottom bar is
     * only refreshed from the server.
     */
    public void dismissFragment()
    {
        if(fragment!=null)
        {
            // The request is sent before the removal is committed; its reply updates the bar
            // whenever it arrives.
            basketGetData();
            if(fragmentManager == null)
            {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);

            fragmentTransaction.remove(fragment);
            // Clearing the reference lets showInfo create a fresh fragment and makes the next back
            // press finish the activity.
            fragment = null;

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Any state other than fling or touch-scroll, such as idle, re-enables the countdown text
     * updates.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_FLING || scrollState== SCROLL_STATE_TOUCH_SCROLL) {
            mScroll = true;
        }
        else
            mScroll = false;
        System.out.print(mScroll);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 1:
                    break;

            }
        }
    };


    private void countDownTime(final TextView[] textViews, final PackageResponse.PackageCloth packageCloth) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                packageCloth.setRestTime(packageCloth.getRestTime() - 1);
                String[] time = ApplicationUtil.computeTime(packageCloth.getRestTime());
                textViews[0].setText(time[0]);
                textViews[1].setText(time[1]);
                textViews[2].setText(time[2]);
                mHandler.sendEmptyMessage(1);

            }
        }, 1000);
    }

    private void setTime() {
    }

    @Override
    protected void onDestroy() {
        // Unregisters to match the register call in onCreate, and stops the countdown threads:
        // each ends at its next tick.
        EventBus.getDefault().unregister(this);
        countDownTime.stopped = true;
        super.onDestroy();
    }

    //接受EventBus传来的事件
    public void onEvent(Event event) {
        // greenrobot EventBus delivers events to this onEvent method by name; a login re-reads the
        // uid and reloads the basket.
        if (event instanceof LoginSuccessEvent)
        {
            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            mUid = sp.getInt("uid", -1);
            if (mUid != -1)
                mIsLogin = true;
            basketGetData();
        }
        else if(event instanceof BasketRefreshEvent) {
            basketGetData();
        }

    }

    //获取篮子信息
    public void basketGetData() {
        // Counters are zeroed before the request; onNetError does nothing, so after a failed
        // request they stay at zero until the next successful reload.
        mBasketCloths.clear();
        mBasketId.clear();
        mSumPrice = 0;

        basketClothesTotalPrice = 0;



        buyNum = 0;
        // mUid is sent as stored, including -1 when no user is logged in.
        RequestParams request = new RequestParams();
        request.put("uid", mUid);
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.BASKET_GET_CLOTHES_FROM_SEVER.commandId), request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                // Updates happen only when errorCode is 1 and optStatus is 0, so any other reply
                // leaves the views as they were.
                BasketResponse basketResponse = JsonMapper.fromJson(response, BasketResponse.class);
                if (basketResponse != null && basketResponse.getErrorCode() == 1) {
                    BasketResponse.BasketResponseBody basketResponseBody = basketResponse.getResult();
                    if (basketResponseBody != null && basketResponseBody.getOptStatus() == 0) {
                        List<BasketResponse.BasketResponseBody.BasketCloth> basketClothList = basketResponseBody.getList();
                        // Another refresh may have answered since this one was sent, so the
                        // counters are reset again and this reply alone fills them.
                        mBasketCloths.clear();
                        mBasketId.clear();
                        mSumPrice = 0;
                        basketClothesTotalPrice = 0;
                        buyNum = 0;
                        for (BasketResponse.BasketResponseBody.BasketCloth basketCloth : basketClothList) {
                            int id = basketCloth.getClothesId();
                            int account = basketCloth.getClothesQuantity();


                            mBasketCloths.put(id, account);
                            mBasketId.put(id, basketCloth.getId());
                            // Example: entries (id 5, quantity 2, price 30) and (id 8, quantity 1,
                            // price 19) give a total of 79 and a buyNum of 3.
                            mSumPrice = mSumPrice + (basketCloth.getSalePrice() * account);
                            basketClothesTotalPrice = basketClothesTotalPrice + (basketCloth.getSalePrice() * account);
                            buyNum = buyNum + account;

                        }
                        totalPriceText.setText("￥" + basketClothesTotalPrice);


                            // Unlike addToBasket, this path also sets the grey background when the
                            // total is short, so the button colour follows the latest server
                            // total.
                            if (basketClothesTotalPrice >= limitedPrice)
                            {
                                goButton.setText("选好了");
                                goButton.setBackgroundResource(R.drawable.go_account_red_198);
                            }
                            else
                            {
                                goButton.setBackgroundResource(R.drawable.go_account_grey_198);
                                goButton.setText("还差"+(limitedPrice-basketClothesTotalPrice)+"元");
                            }



                        if (basketNumText.getVisibility() == View.GONE) {
                            basketNumText.setVisibility(View.VISIBLE);
                        }
                        basketNumText.setText(buyNum + "");

                        basketImage.setImageResource(R.drawable.basket_blue_100);
                    }
                }
            }

            // Errors are ignored here; unlike the other requests, no toast is shown.
            @Override
            public void onNetError(VolleyError error) {

            }
        });
    }

    /**
     * Owns one ticker thread per bundle item and the map from each item to the views that
     * currently display it.
     */
    public class CountDownTime {
        /**
         * Only touched on the UI thread: put from convertView, get inside runOnUiThread, so no
         * locking is needed.
         */
        private HashMap<PackageResponse.PackageCloth, TextView[]> hashMap = new HashMap<>();
        /**
         * Written on the UI thread in onDestroy and read by every ticker thread, hence volatile.
         */
        private volatile boolean stopped = false;

        /**
         * Starts one background ticker per distinct PackageCloth; HashMap.put returns null only
         * for a new key, so a row rebound by the adapter only swaps in its new views and no second
         * thread starts. Each tick writes into the views last put for its item, so a rebound row
         * goes on counting down.
         */
        public void addCountTime(final TextView[] textView, final PackageResponse.PackageCloth packageCloth) {
            if (hashMap.put(packageCloth, textView) == null) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Loops once a second, decrementing restTime on the shared item, and ends
                        // when computeTime yields "0","0","0" or once onDestroy sets stopped. An
                        // InterruptedException is printed and the loop continues.
                        while (!stopped) {
                            try {
                                Thread.sleep(1000);
                                // restTime is decremented off the UI thread while convertView
                                // reads it on the UI thread, so the field is volatile; there is
                                // no lower bound here, so it can go below zero if computeTime
                                // never returns all zeros.
                                packageCloth.setRestTime(packageCloth.getRestTime() - 1);
                                final String[] times = ApplicationUtil.computeTime(packageCloth.getRestTime());
                                // Views may only be changed on the main thread, so each tick posts
                                // its text update there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The item's current row, which a rebind puts in hashMap.
                                        TextView[] textView = hashMap.get(packageCloth);
                                        if (!mScroll) {
                                            textView[0].setText(times[0] + "");
                                            textView[1].setText(times[1] + "");
                                            textView[2].setText(times[2] + "");
                                        }
                                    }
                                });
                                // Requires all three fields to be exactly "0"; after the final
                                // grey-out is posted, the break ends this item's thread.
                                if (times[0].equals("0") && times[1].equals("0") && times[2].equals("0")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView[] textView = hashMap.get(packageCloth);
                                            textView[0].setText("0");
                                            textView[0].setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_grey));
                                            textView[1].setText("0");
                                            textView[1].setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_grey));
                                            textView[2].setText("0");
                                            textView[2].setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_grey));
                                            // Index 3 is the add-to-basket view passed from
                                            // convertView; only its background is greyed, its
                                            // click handler still runs and checks restTime <= 0
                                            // itself.
                                            textView[3].setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_round_grey));
                                        }
                                    });
                                    // Leaves the while loop, so this thread stops ticking even
                                    // though stopped is still false.
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Umeng analytics needs onResume and onPause paired with the activity's own lifecycle calls to
     * measure sessions.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Matches the onResume call so the analytics session for this screen is closed while it is in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
