/*
 * Shows a laundry store's clothing items in a grid, with an optional horizontal strip of modules
 * above it, and lets a logged-in user add items to a basket kept on the server. onCreate reads the
 * stored user id and the incoming category id, builds both adapters, loads the first page of
 * clothes and modules, and fetches the basket. Picking a module loads that module's clothes, and a
 * locally cached reply is used when the network fails. Adding an item, closing the basket fragment
 * and each handled event all end by refetching the whole basket, which rebuilds the count badge,
 * the total price, the ready button and the two SparseArrays that feed the confirm-order screen.
 * Tapping an item also flies a small dot along a curve to the basket icon.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.BasketResponse;
import com.jalvino.xixi.mobileapp.net.responses.StoreHaveHeaderResponse;
import com.jalvino.xixi.mobileapp.net.responses.StoreResponse;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapter;
import com.jalvino.xixi.mobileapp.ui.customView.HorizontalListView;
import com.jalvino.xixi.mobileapp.ui.events.BasketRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.ui.events.RefreshWashEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗衣店内部衣类展示和购物首页
 */
public class WashClothActivity extends ActionBarActivity implements XiYiLanFragment.OnFragmentInteractionListener {

    private ViewGroup anim_mask_layout;//动画层
    private GridView myGridView = null;
    private MyGridViewAdapter myGridViewAdapter;
    private ImageView shopCart, basketImage;  //购物车图标
    private ImageView buyImg;//圆点
    private FragmentManager fragmentManager = null;//fragment管理类
    private XiYiLanFragment fragment;
    private HorizontalListView moduleHorizontal;
    private CommonAdapter<StoreHaveHeaderResponse.Module> mAdapter;
    private List<StoreHaveHeaderResponse.Module> modules;
    private CustomProgressDialog loadingDialog;
    /**
     * Index in modules of the entry whose isCurrent flag is set; getFirstData resets it to 0, and
     * the strip's click handler compares against it so that tapping the module already shown sends
     * no request.
     */
    private int oldPosition;

    private static final int TIME = 750;   //动画时间

    private List<StoreHaveHeaderResponse.Module> modulesList = null;  //返回数据封装

    private int buyNum = 0;  //购物车中商品数量
    private TextView basketClothNumText = null;

    private View topView; //购物蓝中利用

    private Context ctx;  //上下文

    /**
     * Catalogue request shared by getFirstData and getOtherData; each cancels the one still stored
     * here before issuing its own, so only the latest catalogue reply reaches the grid.
     */
    private Request request = null;

    private double limitedPrice = 0;  //洗衣起送价

    /**
     * Sent as parentId by getFirstData; it stays -1 when the starting intent carries no such
     * extra.
     */
    private int clothType = -1;  //上一个activity传入的标示

    private boolean isLogin = false;  //判断是否是登陆状态

    /**
     * -1 means no logged-in user; basket requests send whatever value is held here.
     */
    private int uid = 0;

    /**
     * Sum of price times quantity over all basket lines, rebuilt from zero on each basket reply;
     * goToConfirmOrder treats a value of zero or less as an empty basket.
     */
    private float basketClothesTotalPrice = 0;// 购物篮里面所有商品的总价格

    private Button chooseOkBtn = null;  // 已经选好了

    private TextView totalPrice = null;  // 总价格

    private List<ClothWithNameAndPrice> basketClothesList = new ArrayList<ClothWithNameAndPrice>();  //购物篮中的数据

    private SparseArray<Integer> mBasketCloths;//购物篮中的衣物，存放的ID为服务端返回的衣物ID，后面的参数为相应的衣物数量

    private SparseArray<Integer> mBasketId;//购物篮中的衣物，存放的ID为服务端返回的衣物ID，后面的参数为购物篮中的ID(相当于与服务端交互的ID)

    private TextView titleText;  //标题title

    private enum ResponseType {
        CACHE,
        NEW
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, posted events reach onEvent.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_wash_cloth);
        getSupportActionBar().hide();
        // isLogin is derived from this value here and again on LoginSuccessEvent; addToBasket
        // checks that flag, while showInfo and goToConfirmOrder reread the preference themselves.
        uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        mBasketCloths = new SparseArray<Integer>();
        mBasketId = new SparseArray<Integer>();
        if (uid != -1) {
            isLogin = true;
        }

        modules = new ArrayList<StoreHaveHeaderResponse.Module>();
        ctx = this;

        limitedPrice = 0;

        clothType = getIntent().getIntExtra("clothType", -1);

        titleText = (TextView) findViewById(R.id.titleText);
        String title = getIntent().getStringExtra("title");
        titleText.setText(title);
        loadingDialog = CustomProgressDialog.createDialog(this);
        topView = findViewById(R.id.topView);

        myGridView = (GridView) findViewById(R.id.wash_cloth_grid_view);
        shopCart = (ImageView) findViewById(R.id.basket_image);
        basketClothNumText = (TextView) findViewById(R.id.basket_cloth_num);
        basketImage = (ImageView) findViewById(R.id.basket_image);
        chooseOkBtn = (Button) findViewById(R.id.choose_ok_btn);
        totalPrice = (TextView) findViewById(R.id.basket_total_price);
        moduleHorizontal = (HorizontalListView) findViewById(R.id.moduleHorizontal);
        // Each module cell is drawn fully opaque when isCurrent is set and at 30% opacity
        // otherwise, so the selected module stands out once the click handler has moved the flag.
        mAdapter = new CommonAdapter<StoreHaveHeaderResponse.Module>(this, modules, R.layout.item_wash_module) {
            @Override
            public void convertView(com.jalvino.xixi.mobileapp.ui.adapter.ViewHolder viewHolder, StoreHaveHeaderResponse.Module item, int position) {
                viewHolder.setTextView(R.id.moduleText, item.getModuleName());
                viewHolder.loadImageView(R.id.moduleImage, "http://images.laundry.example" + item.getModulePic());
                LinearLayout moduleLayout = (LinearLayout) viewHolder.getView(R.id.moduleLayout);
                if (item.isCurrent) {
                    moduleLayout.setAlpha(1.0f);
                } else {
                    moduleLayout.setAlpha(0.3f);
                }
            }
        };
        moduleHorizontal.setAdapter(mAdapter);
        moduleHorizontal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is moved from the old position to the new one before the adapter is
                // notified, so the strip redraws with one highlighted module, and only then is
                // that module's catalogue requested.
                if (oldPosition != position) {
                    modules.get(oldPosition).isCurrent = false;
                    modules.get(position).isCurrent = true;
                    oldPosition = position;
                    mAdapter.notifyDataSetChanged();
                    getOtherData(modules.get(position).getModuleId());
                }
            }
        });
        myGridViewAdapter = new MyGridViewAdapter();
        myGridView.setAdapter(myGridViewAdapter);
        // The first load also decides whether the module strip is visible; the basket fetch runs
        // on its own and does not wait for it.
        getFirstData(clothType);
        basketGetData();
    }


    //按钮点击
    public void btnClick(View btnView) {
        // Dispatches on the id of the clicked view; ids not listed here are ignored.
        switch (btnView.getId()) {
            case R.id.wash_cloth_message:
                ApplicationUtil.startMeChatConfig(this);
                break;
            case R.id.wash_cloth_back:
                finish();
                break;
            case R.id.choose_ok_btn:

                //点击“已经选好了”按钮响应的事件
                if (chooseOkBtn.getText().toString().equals("选好了")) {
                    goToConfirmOrder();

                }
                break;
            case R.id.basket_image:
                showInfo();
                break;
        }
    }

    /**
     * Sends a logged-out user to the login screen; otherwise adds the basket fragment with a slide
     * animation and a back-stack entry. Because the fragment field stays set until dismissFragment
     * clears it, repeated taps do not stack more fragments.
     */
    public void showInfo() {
        int uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        if (uid == -1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            if (fragment == null) {
                fragment = XiYiLanFragment.newInstance("", "");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                fragmentTransaction.add(R.id.basket_page_container, fragment, "tag");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    //fragment消失责销毁
    public void dismissFragment() {
        // The basket is refetched before the fragment is removed, so changes made inside the
        // basket page show up in the badge, total and button here.
        basketGetData();
        if (fragment != null) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            fragmentTransaction.remove(fragment);
            // Clearing the field lets showInfo build a fresh fragment next time and makes the next
            // back press finish the activity instead of removing a fragment.
            fragment = null;
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    //重写按下返回键

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open basket fragment and otherwise finishes; returning true for the
        // back key keeps the default handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null) {
                dismissFragment();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onFragmentInteraction() {
        // The basket fragment calls this when it is done, which takes the same path as a back
        // press with the fragment open.
        dismissFragment();
    }

    /**
     * 购物篮页面“选好了”，跳转的确认订单页面
     */
    public void goToConfirmOrder() {
        uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
        if (uid == -1) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (basketClothesTotalPrice <= 0) {
                Toast.makeText(this, "您还没有选择商品", Toast.LENGTH_SHORT).show();
            } else {
                List<ClothOrderToTransmit> clothList = new ArrayList<ClothOrderToTransmit>();

                ArrayList<Integer> ids = new ArrayList<Integer>();

                // Both SparseArrays are filled with the same keys in basketGetData, and
                // SparseArray keeps its keys sorted, so index i names the same cloth id in each;
                // for keys 7 and 12 the order list holds cloth 7 then cloth 12, and ids holds
                // their basket line ids in that same order.
                for (int i = 0; i < mBasketCloths.size(); i++) {

                    ClothOrderToTransmit clothOrder = new ClothOrderToTransmit();

                    clothOrder.clothesId = mBasketCloths.keyAt(i);
                    clothOrder.count = mBasketCloths.valueAt(i);
                    clothList.add(clothOrder);

                    ids.add(mBasketId.valueAt(i));//只是用了购物篮中的ID信息
                }

                Intent intent = new Intent(this, ConfirmOrderActivity.class);

                Bundle bundle = new Bundle();
                bundle.putFloat("sumPrice", basketClothesTotalPrice);
                bundle.putInt("type", 2);
                // clothList is created as an ArrayList, so this cast succeeds at runtime.
                bundle.putParcelableArrayList("list", (ArrayList<? extends android.os.Parcelable>) clothList);
                bundle.putIntegerArrayList("ids", ids);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    }

    /**
     * Loads the clothes of one module without the loading dialog, cancelling any catalogue request
     * still pending.
     */
    private void getOtherData(final int moduleId) {
        if (request != null) {
            request.cancel();
            request = null;
        }
        RequestParams params = new RequestParams();
        params.put("moduleId", moduleId);
        request = HttpUtil.jsonRequest(this, ApiCommand.GET_SHANG_CHENG_OTHER_CLOTHES.commandId + "", params, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                StoreResponse storeResponse = JsonMapper.fromJson(response, StoreResponse.class);
                // A reply that does not decode or carries no result body is ignored, as in
                // getFirstData.
                if (storeResponse != null && storeResponse.getResult() != null && storeResponse.getResult().getOptStatus() == 0) {
                    StoreResponse.StoreOtherResponseBody body = storeResponse.getResult();
                    List<StoreHaveHeaderResponse.Clothes> otherClothesList = body.getList();
                    // The raw reply is stored under "moduleId=" plus the id, so
                    // processCacheResponse can replay this module's last good reply after a
                    // network failure.
                    ctx.getSharedPreferences("xixiMallData", Context.MODE_PRIVATE).edit().putString("moduleId=" + moduleId, response).commit();
                    deliverResult(otherClothesList);
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                processCacheResponse(moduleId);
            }
        });
    }

    /**
     * An empty stored string means nothing was cached for the module; null is then passed on,
     * which shows the no-data toast and leaves the grid as it was.
     */
    private void processCacheResponse(int moduleId) {
        String resp = ctx.getSharedPreferences("xixiMallData", Context.MODE_PRIVATE).getString("moduleId=" + moduleId, "");
        if (StringUtils.isNotEmpty(resp)) {
            StoreResponse storeResponse = JsonMapper.fromJson(resp, StoreResponse.class);
            StoreResponse.StoreOtherResponseBody body = storeResponse.getResult();
            List<StoreHaveHeaderResponse.Clothes> otherClothesList = body.getList();
            deliverResult(otherClothesList);
        } else {
            deliverResult(null);
        }
    }

    /**
     * Fetches the modules and first clothes for the category; the loading dialog is dismissed on
     * both the success and the error path.
     */
    private void getFirstData(int parentId) {
        if (request != null) {
            request.cancel();
            request = null;
        }
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("parentId", parentId);
        request = HttpUtil.jsonRequest(this, ApiCommand.GET_SHANG_CHENG_CLOTHES.commandId + "", params, new VolleyRequestListener() {

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                StoreHaveHeaderResponse storeHaveHeaderResponse = JsonMapper.fromJson(response, StoreHaveHeaderResponse.class);
                // Both errorCode 1 and optStatus 0 must hold; any other reply changes nothing and
                // shows no message.
                if (storeHaveHeaderResponse != null && storeHaveHeaderResponse.getErrorCode() == 1) {
                    StoreHaveHeaderResponse.StoreResponseBody responseBody = storeHaveHeaderResponse.getResult();
                    if (responseBody != null && responseBody.getOptStatus() == 0) {
                        modulesList = responseBody.getModule();
                        List<StoreHaveHeaderResponse.Clothes> clothList = responseBody.getClothes();
                        // The strip is only shown for more than one module; with one or none there
                        // is nothing to choose between, and the clothes are still delivered.
                        if (modulesList != null && modulesList.size() > 1) {
                            moduleHorizontal.setVisibility(View.VISIBLE);
                            // Appended to the list the strip adapter was built over, so the notify
                            // call below redraws it with module 0 highlighted.
                            modules.addAll(modulesList);
                            modules.get(0).isCurrent = true;
                            oldPosition = 0;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            moduleHorizontal.setVisibility(View.GONE);
                        }
                        deliverResult(clothList);
                    }
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                loadingDialog.dismiss();
                HttpUtil.showErrorToast(WashClothActivity.this, error);
            }
        });

    }

    /**
     * Converts server clothes into grid items, prefixing each image path with the image host and
     * keeping only the first tag's id.
     */
    private void deliverResult(List<StoreHaveHeaderResponse.Clothes> otherClothesList) {
        List<ClothWithNameAndPrice> data = new ArrayList<>();
        if (otherClothesList != null) {
            for (StoreHaveHeaderResponse.Clothes storeCloth : otherClothesList) {
                ClothWithNameAndPrice cloth = new ClothWithNameAndPrice();
                cloth.setId(storeCloth.getId());
                cloth.setClothId(storeCloth.getClothesId());
                cloth.setUrl("http://images.laundry.example" + storeCloth.getSummaryPic());
                cloth.setClothName(storeCloth.getClothesName());
                cloth.setClothCurrentPrice(storeCloth.getSalePrice());
                cloth.setClothOriginalPrice(storeCloth.getFixedPrice());
                if (storeCloth.getTags() != null && storeCloth.getTags().size() > 0) {
                    cloth.setTagId(storeCloth.getTags().get(0).getTagId());
                }
                data.add(cloth);
            }
        }
        // The grid is replaced only when there is at least one item; an empty or null list keeps
        // the previous items and shows a toast.
        if (data.size() > 0) {
            myGridViewAdapter.clear();
            myGridViewAdapter.addAll(data);
        } else {
            Toast.makeText(ctx, "暂时没有数据！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 抛物线轨迹动画
     *
     * @param startLocation 起点位置
     * @param endLocation   终点位置
     * @param ballImage     圆点
     */
    public void paoWuXian(int[] startLocation, int[] endLocation, final View ballImage) {
        // Moves the dot along a quadratic Bézier curve from start to end, with the control point
        // at the end's x and the start's y, so the dot leaves moving sideways and arrives moving
        // straight down.
        final int[] location = startLocation;
        final int[] point = endLocation;
        final float[] temp = new float[2];
        temp[0] = startLocation[0] - endLocation[0];
        temp[1] = startLocation[1] - endLocation[1];
        final float factor = temp[1] / (temp[0] * temp[0]);////求出二次函数的系数，坐标为（0,0）
        final float a = temp[0] / TIME;
        // temp, which held the differences above, is reused as the control point.
        temp[0] = endLocation[0];
        temp[1] = startLocation[1];
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(TIME);
        // Only one object value is set; the evaluator below ignores its start and end arguments
        // and computes each point from the captured arrays and the fraction.
        valueAnimator.setObjectValues(new PointF(point[0], point[1]));
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                //根据二次函数的原理，先写出二次函数的控制点（二阶贝塞尔公式）
                /** (1-t)^2*p0+2*t*(1-t)*p1+t^2*p2 **/
                point.x = (1 - fraction) * (1 - fraction) * location[0] + 2 * fraction * (1 - fraction) * temp[0]
                        + fraction * fraction * endLocation[0];
                // Negating every y term and then the sum cancels out, leaving the plain Bézier of
                // start y, start y and end y; for start (100, 800), end (500, 1500) and fraction
                // 0.5 the point is (400, 975).
                point.y = -((1 - fraction) * (1 - fraction) * -location[1] + 2 * fraction * (1 - fraction) * -temp[1]
                        + fraction * fraction * -endLocation[1]);

                return point;
            }
        });
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                ballImage.setX(point.x);
                ballImage.setY(point.y);

            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The dot is hidden on arrival and the basket icon then pulses to show the add.
                ballImage.setVisibility(View.GONE);
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setDuration(400);
                valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                // The value runs from 1.0 to 0.8; above 0.9 the scale follows it down to 0.9,
                // below it the scale is 1.8 minus the value, so 0.85 gives 0.95 and the icon
                // returns to full size at 0.8.
                valueAnimator.setObjectValues(1.0f, 0.8f);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (value > 0.9) {
                            basketImage.setScaleX(value);
                            basketImage.setScaleY(value);
                        } else {
                            basketImage.setScaleX(1.8f - value);
                            basketImage.setScaleY(1.8f - value);
                        }
                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * 将衣物添加入购物篮
     */
    public void addToBasket(ClothWithNameAndPrice cloth, int[] start_location) {
        // Logged-out users get no animation and no request and are sent to the login screen.
        if (isLogin) {
            buyImg = new ImageView(this);
            buyImg.setImageResource(R.drawable.add_shop_circle);
            // 18 dp converted to pixels; at a density factor of 3 this is 54 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            buyImg.setLayoutParams(lp);
            // A new full-screen transparent layer is added to the decor view on each tap, so the
            // dot is drawn above the grid and the bottom bar.
            anim_mask_layout = createAnimLayout();
            anim_mask_layout.addView(buyImg);//把动画小球添加到动画层
            int[] top = new int[2];
            topView.getLocationInWindow(top);
            int[] end = new int[2];
            basketImage.getLocationInWindow(end);
            // Centers the dot horizontally over the basket icon: icon left 40, width 100 and dot
            // size 54 give 40 + 50 - 27 = 63; the end y stays at the icon's top edge.
            end[0] = end[0] + basketImage.getMeasuredWidth() / 2 - size / 2;
            paoWuXian(start_location, end, buyImg);
            //访问服务端，数据库中添加数据
            RequestParams request = new RequestParams();
            request.put("uid", uid);
            request.put("clothesId", cloth.getClothId());
            // Each tap adds a quantity of one; badge, total and button change only when
            // basketGetData runs after the server accepts the add.
            request.put("clothesQuantity", 1);

            HttpUtil.jsonRequest(this, ApiCommand.ADD_CLOTH_TO_BASKET.commandId + "", request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    basketGetData();
                }

                @Override
                public void onNetError(VolleyError error) {
                    Toast.makeText(ctx, "网络异常！", Toast.LENGTH_SHORT).show();
                }
            });

            //购物篮文件缓存服务端数据
            ClothWithNameAndPrice clothesJson = new ClothWithNameAndPrice();
            clothesJson.setClothName(cloth.getClothName());
            clothesJson.setClothCurrentPrice(cloth.getClothCurrentPrice());
            clothesJson.setClothNumber(cloth.getClothNumber());
            clothesJson.setUrl(cloth.getUrl());
            clothesJson.setClothId(cloth.getClothId());
            // A local copy keyed by cloth id; adding the same cloth again replaces its earlier
            // entry with the latest snapshot.
            getSharedPreferences("new_cart_data", Context.MODE_APPEND).edit().putString(String.valueOf(cloth.getClothId()), JsonMapper.toJson(clothesJson)).commit();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a full-size transparent LinearLayout and attaches it to the window's decor view,
     * returning it as a layer to draw animated views on.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view at the given window coordinates through left and top margins, sized to 20
     * dp, and makes it visible.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    // 动画
    private void setAnim(final View ballView, int[] start_location) {
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(ballView);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, ballView, start_location);
        int[] end_location = new int[2];//这是用来存储动画结束位置的X、Y坐标
        shopCart.getLocationInWindow(end_location);//shopCart是那个购物车


        //动画
        int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(TIME);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                ballView.setVisibility(View.VISIBLE);
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                ballView.setVisibility(View.GONE);
                // The local count is shown at once; basketGetData then replaces it with the total
                // from the server.
                buyNum++;
                basketClothNumText.setVisibility(View.VISIBLE);
                basketClothNumText.setText("" + buyNum);
                shopCart.setImageResource(R.drawable.basket_blue_100);
                basketGetData();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Login, basket-refresh and wash-refresh events all end in a basket refetch; login first
     * rereads the uid so that request is made for the new user.
     */
    public void onEvent(Event event) {

        if (event instanceof LoginSuccessEvent) {
            uid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("uid", -1);
            if (uid != -1) {
                isLogin = true;
            }
            basketGetData();
        } else if (event instanceof BasketRefreshEvent) {
            //每次添加衣物到购物车请求服务器，从哪里读取购物车的衣物数据
            basketGetData();

        } else if (event instanceof RefreshWashEvent) {

            //购物车衣物订单确定接口请求成功后，清空数据
            basketGetData();
        }
    }

    // 购物车衣物数据缓存更新
    public void basketGetData() {

        RequestParams request = new RequestParams();
        request.put("uid", uid);

        HttpUtil.jsonRequest(this, ApiCommand.BASKET_GET_CLOTHES_FROM_SEVER.commandId + "", request, new VolleyRequestListener() {

            @Override
            public void onSuccess(String response) {

                //返回请求

                BasketResponse basketResponse = JsonMapper.fromJson(response, BasketResponse.class);


                if (basketResponse != null && basketResponse.getErrorCode() == 1) {

                    BasketResponse.BasketResponseBody basketResponseBody = basketResponse.getResult();
                    if (basketResponseBody != null && basketResponseBody.getOptStatus() == 0) {

                        List<BasketResponse.BasketResponseBody.BasketCloth> basketClothList = basketResponseBody.getList();
                        // The two SparseArrays, the counter and the total are reset together so
                        // they describe the same reply. If one cloth id appears on two lines, the
                        // later line wins in the SparseArrays while the total and count still
                        // include both.
                        mBasketCloths.clear();
                        basketClothesList.clear();
                        mBasketId.clear();
                        buyNum = 0;
                        basketClothesTotalPrice = 0;
                        for (BasketResponse.BasketResponseBody.BasketCloth basketCloth : basketClothList) {
                            ClothWithNameAndPrice cloth = new ClothWithNameAndPrice();
                            cloth.setId(basketCloth.getId());
                            cloth.setClothId(basketCloth.getClothesId());
                            cloth.setClothName(basketCloth.getClothesName());
                            cloth.setClothCurrentPrice(basketCloth.getSalePrice());
                            cloth.setClothNumber(basketCloth.getClothesQuantity());
                            cloth.setUrl("http://images.laundry.example" + basketCloth.getSummaryPic());


                            int id = basketCloth.getClothesId();
                            int quantity = basketCloth.getClothesQuantity();
                            mBasketCloths.put(id, quantity);
                            mBasketId.put(id, basketCloth.getId());
                            // Two of a 12.5 item and one of an 8 item give a total of 33 and a
                            // count of 3.
                            basketClothesTotalPrice += (cloth.getClothCurrentPrice() * cloth.getClothNumber());
                            buyNum = buyNum + cloth.getClothNumber();
                        }
                        // 重新设置起送价信息
                        if (basketClothesTotalPrice >= limitedPrice) {
                            //可以选好了
                            chooseOkBtn.setText("选好了");
                            chooseOkBtn.setBackgroundResource(R.drawable.go_account_red_198);
                        } else {
                            chooseOkBtn.setText(("还差" + (limitedPrice - basketClothesTotalPrice)) + "元");
                            chooseOkBtn.setBackgroundResource(R.drawable.go_account_grey_198);
                        }

                        // 重新设置总价格
                        totalPrice.setText("￥" + (basketClothesTotalPrice));

                        //刷新购物车上的数量
                        basketClothNumText.setVisibility(View.VISIBLE);
                        // The badge is shown even when the count is zero.
                        basketClothNumText.setText("" + buyNum);
                        shopCart.setImageResource(R.drawable.basket_blue_100);
                    }
                }


            }

            @Override
            public void onNetError(VolleyError error) {
            }
        });
    }

    /**
     * Owns the grid's item list; addAll and clear each notify the grid, and deliverResult uses
     * them in that order to replace the contents.
     */
    public class MyGridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ctx);
        private List<ClothWithNameAndPrice> gridClothList = new ArrayList<ClothWithNameAndPrice>();

        public void addAll(List<ClothWithNameAndPrice> clothes) {
            if (clothes != null) {
                gridClothList.addAll(clothes);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            gridClothList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gridClothList.size();
        }

        @Override
        public Object getItem(int position) {
            return gridClothList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through a ViewHolder kept in the view's tag, so findViewById and
            // the image resize only run when a new cell is inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.wash_cloth_grid_view_layout, null);
                viewHolder.clothImage = (ImageView) convertView.findViewById(R.id.grid_cloth_src_image);
                FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) viewHolder.clothImage.getLayoutParams();
                // The image is sized from ApplicationUtil.getSize, with index 0 as width and index
                // 1 as height.
                int[] size = ApplicationUtil.getSize();
                para.height = size[1];
                para.width = size[0];
                viewHolder.clothImage.setLayoutParams(para);
                viewHolder.clothPrice = (TextView) convertView.findViewById(R.id.grid_cloth_src_price);
                viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.tagImage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ClothWithNameAndPrice clothes = gridClothList.get(position);
            ApplicationUtil.loadClothImageView(clothes.getUrl(), viewHolder.clothImage);
            viewHolder.clothPrice.setText("￥" + clothes.getClothCurrentPrice());
            final View startPositionView = viewHolder.clothPrice;
            // The listener is set again on each bind, so a recycled cell adds the cloth now at
            // this position rather than the one it showed before.
            viewHolder.clothImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 记录加入购物篮动画的起点坐标
                        int[] s = new int[2];
                        startPositionView.getLocationInWindow(s);
                        // x comes from the price label's window position; y is the finger's raw y
                        // minus 30 px, so the dot starts just above the touch.
                        s[1] = (int) event.getRawY() - 30;
                        addToBasket(clothes, s);
                    }
                    // Returning true consumes every touch on the image, and only the lifting of
                    // the finger adds to the basket.
                    return true;
                }
            });
            // Visibility is set in both branches because a recycled cell may still show the tag
            // from its previous item.
            if (clothes.getTagId() == 1) {
                viewHolder.tagImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds one grid cell's child views so getView can skip the lookups on recycled cells.
     */
    private static class ViewHolder {
        ImageView clothImage = null;
        TextView clothPrice = null;
        ImageView tagImage = null;
    }

}
