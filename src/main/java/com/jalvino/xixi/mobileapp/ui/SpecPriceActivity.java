/*
 * Shows a list of special-price clothes and lets a logged-in user add them to a server-side
 * basket, view that basket in a slide-in fragment and go on to order confirmation. onCreate reads
 * the stored uid, builds the views, then sends two requests: one fills the adapter with the
 * special list, the other rebuilds the local basket tallies from the server. Tapping a row posts
 * one unit to the basket and then re-reads it, so basketGetData is where counts, totals and the go
 * button state are finally set. Login and basket-refresh events on the default EventBus also
 * trigger that re-read, and goToConfirmOrder packs the tallies into intent extras.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.jalvino.xixi.mobileapp.net.responses.SpecPriceResponse;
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
import java.util.Iterator;
import java.util.List;

/**
 * Serves as click listener for the back, go and basket views, and as the basket fragment's
 * callback so the fragment can ask to be closed.
 */
public class SpecPriceActivity extends ActionBarActivity implements View.OnClickListener, XiYiLanFragment.OnFragmentInteractionListener{
    private TextView titleText;
    private FrameLayout backLayout;
    private ListView packageList;
    private ViewStub noDataStub;
    /**
     * Backing list shared with mAdapter; rows are appended in getSpecPriceData, and the position
     * from a row click indexes straight into it.
     */
    private List<SpecPriceResponse.SpecCloth> mSpecClothes;
    private CommonAdapterNormal<SpecPriceResponse.SpecCloth> mAdapter;
    private CustomProgressDialog pDialog;
    /**
     * Set true only when a stored uid other than -1 is seen; nothing here sets it back to false.
     */
    private boolean mIsLogin;
    private int mUid;
    /**
     * Clothes id to quantity in the basket; rebuilt from the server by basketGetData and bumped
     * locally by addToBasket.
     */
    private SparseArray<Integer> mBasketCloths;
    /**
     * Clothes id to the basket entry id from the server; goToConfirmOrder reads it by index
     * alongside mBasketCloths, so both must hold the same keys.
     */
    private SparseArray<Integer> mBasketId;
    /**
     * Same running sum as mSumPrice; this one drives the total label and the go button, while
     * mSumPrice drives goToConfirmOrder.
     */
    private float basketClothesTotalPrice;
    private int buyNum;      //当前订单下一共购买了多少件衣服
    private FragmentManager fragmentManager;
    /**
     * Non-null exactly while the basket panel is added; showInfo, onKeyDown and dismissFragment
     * all use it as that flag.
     */
    private XiYiLanFragment fragment;
    private Button goButton;
    private ImageView basketImage;
    private TextView basketNumText;
    private TextView totalPriceText;
    private float mSumPrice;
    /**
     * Basket total the go button is compared against: at or above it the button reads as ready,
     * below it the button shows the shortfall.
     */
    private float limitedPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent stops receiving once the activity is
        // gone.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_spec_price);
        getSupportActionBar().hide();
        limitedPrice = 0f;
        mSpecClothes = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // -1 is the default when no uid was stored and is read as not logged in.
        mUid=preferences.getInt("uid", -1);
        if(mUid!=-1){
            mIsLogin = true;
        }
        mSumPrice = 0;
        mBasketCloths = new SparseArray<>();
        mBasketId = new SparseArray<>();
        basketClothesTotalPrice = 0f;
        buyNum=0;
        // Created before getSpecPriceData, which shows it at once.
        pDialog = CustomProgressDialog.createDialog(this);
        // Views must exist before the two requests below, because their callbacks write to the
        // list, labels and button.
        initView();
        // Runs even when logged out, in which case the request carries uid -1.
        basketGetData();
        getSpecPriceData();
    }

    private void initView(){
        goButton = (Button)findViewById(R.id.goButton);
        goButton.setOnClickListener(this);
        totalPriceText = (TextView)findViewById(R.id.totalPriceText);
        basketImage = (ImageView)findViewById(R.id.basketImage);
        basketImage.setOnClickListener(this);
        basketNumText = (TextView)findViewById(R.id.basketNumText);

        backLayout = (FrameLayout)findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.titleText);
        titleText.setText("今日特价");
        packageList = (ListView)findViewById(R.id.packageList);
        // The adapter holds the same list object as mSpecClothes, so appending to that list and
        // calling notifyDataSetChanged is enough to refresh the rows.
        mAdapter = new CommonAdapterNormal<SpecPriceResponse.SpecCloth>(this, mSpecClothes, R.layout.item_spec_cloth) {
            @Override
            public void convertView(ViewHolderNoCache viewHolder, SpecPriceResponse.SpecCloth item, int position) {
                viewHolder.setTextView(R.id.salePriceText, "￥"+item.getSpecialPrice());
                Spannable s = new SpannableString("/￥"+item.getFixedPrice());
                // Starting at index 1 leaves the slash unstruck: for "/￥30" (length 4) the span
                // covers indices 1 to 3, which is "￥30".
                s.setSpan(new StrikethroughSpan(), 1, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.setTextView(R.id.fixedPriceText, s);
                viewHolder.setTextView(R.id.timeText, item.getTimeString());
                ImageView imageView = (ImageView)viewHolder.getView(R.id.clothImage);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Width and height come back as a two-element array and are applied to each row's
                // image before it is loaded.
                int[] size = ApplicationUtil.getSpecImageSize();
                params.width = size[0];
                params.height = size[1];
                imageView.setLayoutParams(params);
                viewHolder.loadImageView(R.id.clothImage, "http://images.example"+item.getSummaryPic());
            }
        };
        packageList.setAdapter(mAdapter);
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps directly into mSpecClothes because the list adds no header
                // views.
                addToBasket(mSpecClothes.get(position));
            }
        });
        noDataStub = (ViewStub)findViewById(R.id.noDataStub);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spec_price, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getSpecPriceData(){
        // Dismissed in both the success and the error callback.
        pDialog.show();
        RequestParams params = new RequestParams();
        HttpUtil.jsonRequest(this, ""+ ApiCommand.SPEC_PRICE.commandId, params
                , new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) throws IOException {
                pDialog.dismiss();
                System.out.print(response);
                SpecPriceResponse specPriceResponse = JsonMapper.fromJson(response, SpecPriceResponse.class);
                // Rows are added only when errorCode is 1 and optStatus is 0; a null mapped reply
                // or any other codes skip straight to the empty check.
                if(specPriceResponse!=null && specPriceResponse.getErrorCode()==1){
                    SpecPriceResponse.SpecPriceResult result = specPriceResponse.getResult();
                    if(result!=null && result.getOptStatus()==0) {
                        // addAll appends, so each call would grow the list; it runs once, from
                        // onCreate.
                        mSpecClothes.addAll(result.getList());
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // This check runs after every success reply, refused ones included, so a refused
                // reply with no rows yet shows the ended-event message.
                if(mSpecClothes.size() == 0){        //无数据时给出提示
                    packageList.setVisibility(View.GONE);
                    noDataStub.setVisibility(View.VISIBLE);
                    // stubText is looked up only after the stub is made visible, because a
                    // ViewStub inflates its layout on that first setVisibility(VISIBLE).
                    TextView textView = (TextView)findViewById(R.id.stubText);
                    textView.setText("活动结束了，你来晚了哟！");
                }else {
                    packageList.setVisibility(View.VISIBLE);
                    noDataStub.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                // On a network error the list and stub keep their current visibility and only a
                // toast is shown.
                pDialog.dismiss();
                HttpUtil.showErrorToast(SpecPriceActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed here are ignored.
        switch (v.getId()){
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
     * Adds one unit of a clothes item to the server basket when logged in; otherwise it opens the
     * login screen and sends nothing.
     */
    public void addToBasket (final SpecPriceResponse.SpecCloth cloth){     //（加入购物车）
        // Uses the login flag cached from onCreate or a login event, whereas goToConfirmOrder and
        // showInfo re-read the stored uid.
        if (mIsLogin) {
            pDialog.show();
            RequestParams request = new RequestParams();
            request.put("uid", mUid);
            request.put("clothesId", cloth.getClothesId());
            request.put("clothesQuantity", 1);
            HttpUtil.jsonRequest(SpecPriceActivity.this, String.valueOf(ApiCommand.ADD_CLOTH_TO_BASKET.commandId), request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    pDialog.dismiss();
                    ApplicationUtil.showToast("加入购物车成功");
                    int id = cloth.getClothesId();
                    // The local tally changes at once so the labels react to the tap; if the item
                    // had 2 units it now has 3 and both totals rise by its special price.
                    int quantity = 0;
                    if(mBasketCloths.get(id)!=null)
                        quantity = mBasketCloths.get(id);
                    mBasketCloths.put(id, quantity + 1);
                    mSumPrice += cloth.getSpecialPrice();
                    basketClothesTotalPrice += cloth.getSpecialPrice();
                    totalPriceText.setText("￥"+ basketClothesTotalPrice);
                    if(basketClothesTotalPrice>=limitedPrice){
                        goButton.setText("选好了");
                        goButton.setBackgroundResource(R.drawable.go_account_red_198);
                    }else {
                        // Shows the shortfall; with a limit of 50 and a total of 35.5 the text
                        // carries 14.5.
                        goButton.setText("还差"+(limitedPrice-basketClothesTotalPrice)+"元");
                    }
                    buyNum++;
                    if(basketNumText.getVisibility()==View.GONE){
                        basketNumText.setVisibility(View.VISIBLE);
                    }
                    basketNumText.setText(""+buyNum);
                    basketImage.setImageResource(R.drawable.basket_blue_100);
                    // The server reply then replaces these local numbers; basketGetData zeroes the
                    // fields right away but leaves the labels as set here until its reply arrives.
                    basketGetData();
                }

                @Override
                public void onNetError(VolleyError error) {
                    pDialog.dismiss();
                    HttpUtil.showErrorToast(SpecPriceActivity.this, error);
                }
            });

        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
    public void goToConfirmOrder(){
        // Re-reads the stored uid because login may have finished on another screen after
        // onCreate.
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        mUid = preferences.getInt("uid", -1);
        if(mUid==-1){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else {
            // An empty basket toasts and stops; a non-zero total below limitedPrice stops without
            // any message.
            if (mSumPrice == 0) {
                Toast.makeText(this, "您还没有选择商品", Toast.LENGTH_SHORT).show();
                return;
            }
            if(mSumPrice<limitedPrice)
                return;
            List<ClothOrderToTransmit> clothList = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            // SparseArray keeps its keys in ascending order, so index i in mBasketCloths and
            // mBasketId names the same clothes id only while both hold the same key set, as
            // basketGetData leaves them.
            for (int i = 0; i < mBasketCloths.size(); i++) {
                ClothOrderToTransmit clothOrder = new ClothOrderToTransmit();
                clothOrder.clothesId = mBasketCloths.keyAt(i);
                clothOrder.count = mBasketCloths.valueAt(i);
                clothList.add(clothOrder);
                ids.add(mBasketId.valueAt(i));
            }
            Intent intent = new Intent(this, ConfirmOrderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("sumPrice", mSumPrice);
            // The type value 2 and the "sumPrice" key are what this screen passes to
            // ConfirmOrderActivity.
            bundle.putInt("type", 2);
            // The cast succeeds because clothList was created as an ArrayList.
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) clothList);
            bundle.putIntegerArrayList("ids", ids);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void showInfo() {
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        mUid = preferences.getInt("uid", -1);
        if (mUid == -1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (fragmentManager == null) {
                // Fetched lazily and reused later by dismissFragment.
                fragmentManager = getSupportFragmentManager();
            }
            // The null check keeps a second tap from adding the panel twice.
            if (fragment == null) {
                fragment = XiYiLanFragment.newInstance("", "");

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back closes the basket panel first and finishes the activity only when no panel
                // is shown; the key is always consumed.
                if (fragment != null) {
                    dismissFragment();
                } else {
                    finish();
                }
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void dismissFragment() {
        // The basket is re-read on every dismiss, even when no panel is showing.
        basketGetData();
        if (fragment != null) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);

            fragmentTransaction.remove(fragment);
            // Cleared at once so showInfo can add a fresh panel and onKeyDown treats the panel as
            // gone.
            fragment = null;

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * EventBus calls this by its onEvent name for posted Event objects; a login re-reads the uid
     * before refreshing so the basket request carries the new id, while a basket refresh event
     * only re-fetches.
     */
    public void onEvent(Event event) {
        if (event instanceof LoginSuccessEvent) {
            SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            mUid=preferences.getInt("uid", -1);
            if(mUid!=-1){
                mIsLogin = true;
            }
            basketGetData();
        }else if(event instanceof BasketRefreshEvent){
            basketGetData();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void basketGetData() {
        // Wipes every local basket tally before the request, so the server reply becomes the only
        // source of counts and totals. Until the reply arrives, the counts read as zero. If the
        // request fails or the server refuses it, nothing refills them, so they stay at zero and
        // goToConfirmOrder reports that nothing has been chosen.
        mBasketCloths.clear();
        mBasketId.clear();
        mSumPrice = 0;
        basketClothesTotalPrice = 0f;
        buyNum = 0;

        RequestParams request = new RequestParams();
        // Sends whatever mUid holds, which is -1 when no user is stored.
        request.put("uid", mUid);
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.BASKET_GET_CLOTHES_FROM_SEVER.commandId), request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                BasketResponse basketResponse = JsonMapper.fromJson(response, BasketResponse.class);
                // Returns unless the reply maps, errorCode is 1, a result exists and optStatus is
                // 0, which leaves the zeroed fields and the old labels as they were.
                if(basketResponse==null || basketResponse.getErrorCode()!=1 || basketResponse.getResult()==null
                        || basketResponse.getResult().getOptStatus()!=0)
                    return;
                BasketResponse.BasketResponseBody basketResponseBody = basketResponse.getResult();
                List<BasketResponse.BasketResponseBody.BasketCloth> basketClothList = basketResponseBody.getList();
                // Another refresh may have answered since this one was sent, so the tallies are
                // cleared again and this reply alone fills them.
                mBasketCloths.clear();
                mBasketId.clear();
                mSumPrice = 0;
                basketClothesTotalPrice = 0f;
                buyNum = 0;
                BasketResponse.BasketResponseBody.BasketCloth basketCloth;
                int id;
                int quantity;
                for (Iterator it = basketClothList.iterator(); it.hasNext(); ) {
                    basketCloth = (BasketResponse.BasketResponseBody.BasketCloth) it.next();
                    id = basketCloth.getClothesId();
                    quantity = basketCloth.getClothesQuantity();
                    mBasketCloths.put(id, quantity);
                    mBasketId.put(id, basketCloth.getId());
                    // Totals use the server sale price times quantity; items at 12.5 x 2 and 8 x 1
                    // give 33.0, and buyNum becomes 3.
                    mSumPrice += basketCloth.getSalePrice() * quantity;
                    basketClothesTotalPrice += basketCloth.getSalePrice() * quantity;
                    buyNum += quantity;
                }
                totalPriceText.setText("￥"+ basketClothesTotalPrice);
                // Unlike addToBasket, the below-limit branch also sets the grey background, so a
                // refresh can turn the button back from red.
                if(basketClothesTotalPrice>=limitedPrice){
                    goButton.setText("选好了");
                    goButton.setBackgroundResource(R.drawable.go_account_red_198);
                }else {
                    goButton.setBackgroundResource(R.drawable.go_account_grey_198);
                    goButton.setText("还差"+(limitedPrice-basketClothesTotalPrice)+"元");
                }
                if(basketNumText.getVisibility()==View.GONE){
                    basketNumText.setVisibility(View.VISIBLE);
                }
                basketNumText.setText(""+buyNum);
                basketImage.setImageResource(R.drawable.basket_blue_100);

            }

            @Override
            public void onNetError(VolleyError error) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session reporting, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
