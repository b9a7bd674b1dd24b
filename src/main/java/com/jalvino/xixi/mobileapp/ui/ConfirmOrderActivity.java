/*
 * Runs the order confirmation screen: it turns intent extras into the item lists the server needs,
 * loads the user's addresses, asks the server which delivery modes serve that address, applies the
 * recommended mode and then asks the server for the payable price. Coupon picks, address picks and
 * mode switches come back through onActivityResult, fragment callbacks and EventBus events, and
 * each one updates the shared state: type, address, the coupon id for each type, the total for
 * each type and limitedPrice. The order can only be submitted once getWashMode has succeeded,
 * because only then is the chosen address copied into address, the object that every request
 * reads. A successful submit starts deletion of the basket items and opens the settle screen.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.request.ClothId;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderRequest;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.CalculationPriceResponse;
import com.jalvino.xixi.mobileapp.net.responses.ConfirmOrderResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetAddressResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetCouponResponse;
import com.jalvino.xixi.mobileapp.net.responses.VericateCouponResponse;
import com.jalvino.xixi.mobileapp.net.responses.VisitTimeResponse;
import com.jalvino.xixi.mobileapp.net.responses.WashModeResponse;
import com.jalvino.xixi.mobileapp.ui.Model.WashModeToTransmit;
import com.jalvino.xixi.mobileapp.ui.events.AddressDeleteEvent;
import com.jalvino.xixi.mobileapp.ui.events.BasketRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.CabinetSelectedEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.OrderOkEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements both fragment listener interfaces, so the date picker reports through
 * onFragmentInteraction(String, String) and the mode switcher through onFragmentInteraction() and
 * selectDeliveryType. It is also registered on EventBus in onCreate to receive cabinet, order and
 * address events from other screens.
 */
public class ConfirmOrderActivity extends ActionBarActivity implements View.OnClickListener,
        VisitTimeFragment.OnFragmentInteractionListener,SwithDeliveryModeFragment.OnFragmentInteractionListener {

    private static final String TAG = "ConfirmOrderActivity";

    /**
     * Delivery type ids. The same numbers are sent as deliveryId to the server and compared with
     * the id of each mode the server returns; selectDeliveryType also handles an id of 4, which
     * has no constant here.
     */
    public static final int DELIVERY_TYPE_SMART_CABINET = 1;
    public static final int DELIVERY_TYPE_OUR_DELIVER = 2;
    public static final int DELIVERY_TYPE_SF_EXPRESS = 3;

    /**
     * Request codes that onActivityResult dispatches on. The first two both open the address list
     * through goToSelectAddress but fill different fields: sendAddress for the first, realAddress
     * for the second.
     */
    public static final int REQUEST_CODE_SELECT_SEND_ADDRESS = 0x00003010;
    public static final int REQUEST_CODE_SELECT_ADDRESS = 0x00003011;
    public static final int REQUEST_CODE_SELECT_COUPON = 0x00003013;

    private Button confirmOrderBtn = null;// 确认订单

    private LinearLayout cabinetModeLine = null;
    private LinearLayout visitModeLine = null;
    private LinearLayout expressModeLine = null;
    private LinearLayout shopModeLine = null;

    private LinearLayout cabinetLine = null;
    private LinearLayout visitDateLine = null;

    private RelativeLayout cabinetRelative = null;
    private RelativeLayout cabinetCouponRelative = null;
    private LinearLayout visitDateRelative = null;
    private RelativeLayout visitCouponRelative = null;
    private RelativeLayout expressCouponRelative = null;

    private TextView sumPriceText = null;// 实际付款金额
    private TextView originalSumPriceText = null;// 原价实付款

    private TextView cabinetAddressText = null;// 选择免费自助柜地址
    private TextView visitDataText = null;// 选择上门取衣时间

    private TextView cabinetCouponText = null;// 优惠券
    private TextView visitCouponText = null;// 优惠券
    private TextView expressCouponText = null;// 优惠券

    private TextView cabinetCouponMoneyText = null;// 优惠金额
    private TextView visitCouponMoneyText = null;// 优惠金额
    private TextView expressCouponMoneyText = null;// 优惠金额

    private EditText remarkEdit;
    private TextView remindText;

    private ImageView deliveryTypeImage = null;
    private TextView deliveryTypeText = null;
    private TextView switchModeText = null;

    private TextView tipText;

    private String mVisitDateDesc;

    /**
     * Coupon id for each delivery type; -1 means none is chosen, and only then is couponId left
     * out of the confirm and price requests. Each is set only after the server accepts a coupon in
     * onActivityResult.
     */
    private int cabinetCouponId = -1;
    private int visitCouponId = -1;
    private int expressCouponId = -1;

    private ImageView recommendImage;
    /**
     * Currently selected delivery type, sent as deliveryId in every price, coupon and order
     * request. It starts as express (3) until the result of getWashMode applies the recommended
     * mode.
     */
    public int type = DELIVERY_TYPE_SF_EXPRESS;

    private float payPrice;
    private String orderSn;
    private int orderId;
    private float totalPrice;

    private FrameLayout addressLayout;
    private TextView addressText;
    private TextView sendAddressText;
    private LinearLayout expressSendLayout;
    private RelativeLayout select_cabinet_relative;

    private int uid = 0;
    /**
     * Minimum payable amount for the current mode, copied from that mode; confirmOrder refuses an
     * order whose sumPrice is below it. It starts at 0, so no minimum applies before a mode
     * arrives.
     */
    private float limitedPrice = 0;
    private String cabinetAddress;
    /**
     * Cabinet identifiers from the last CabinetSelectedEvent; Constant.isNewCabinet decides which
     * one confirmOrder sends.
     */
    private int equipmentId;
    private String stationNo;
    private CustomProgressDialog pDialog;

    private Calendar calendar;
    private int year = 0;

    private float sumPrice;//各种方式下的总价,根据类型决定用哪个变量
    /**
     * Running total for each type. Each is seeded with sumPrice in onCreate, reduced once by its
     * mode's delivery discount and recomputed when a coupon is accepted. The price shown on screen
     * comes from calculationPrice, not from these fields.
     */
    private float cabinetSumPrice = 0;
    private float visitSumPrice = 0;
    private float expressSumPrice = 0;
    private float shopSumPrice = 0;
    private float mDiscountMoney = 0;

    private List<ClothOrderRequest> clothOrderRequestList;
    private List<ClothId> clothIdList;
    private List<ClothOrderToTransmit> clothOrderList;

    private int mRecommendId = DELIVERY_TYPE_SF_EXPRESS;

    /**
     * Delivery modes the server returned for the current address, replaced as a whole in
     * getWashMode. More than one entry lets the mode switcher open.
     */
    private List<WashModeResponse.WMResponseBody.WMContent> deliveryTypeList = new ArrayList<WashModeResponse.WMResponseBody.WMContent>();

    /**
     * address is the object every request reads; it is filled from realAddress only when
     * getWashMode succeeds, so a newly picked address is not used until its modes load.
     * sendAddress is the return address for express orders; while its id is 0, confirmOrder sends
     * address.id in its place.
     */
    private GetAddressResponse.AddressInfo address = new GetAddressResponse.AddressInfo();
    private GetAddressResponse.AddressInfo sendAddress = new GetAddressResponse.AddressInfo();
    private GetAddressResponse.AddressInfo realAddress = new GetAddressResponse.AddressInfo();//接口请求得到的地址

    /**
     * The mode list in the form handed to SwithDeliveryModeFragment, rebuilt by newSetDelivery on
     * every mode load.
     */
    private List<WashModeToTransmit> washModeToTransmitList = new ArrayList<WashModeToTransmit>();

    /**
     * Blocks a second submit while an order request is in flight. Every early return in
     * confirmOrder and both callbacks in sendOrderToServer reset it.
     */
    boolean confirmingOrder = false;
    Request requestSent = null;

    /**
     * Each flag lets its mode's delivery discount be subtracted from that type's total only once,
     * however many times the mode is applied.
     */
    boolean cabinetFlag = true;//用于解决第一次订单总价的显示问题
    boolean visitFlag = true;
    boolean expressFlag = true;
    boolean shopFlag = true;
    /**
     * Basket ids from the intent; after a successful order they are sent to deleteBasketCloth.
     */
    private List<Integer> ids;//删除购物车中的ids
    private FragmentManager fm;
    /**
     * True while VisitTimeFragment is attached, so repeated taps do not stack a second date picker
     * over the first.
     */
    private boolean fragmentIsShowing = false;
    private VisitTimeFragment fragment = null;
    private SwithDeliveryModeFragment switchModeFregment = null;
    /**
     * Raw slot string from VisitTimeFragment. confirmOrder expects a date and a section separated
     * by one space and splits it into takeDate and takeSection.
     */
    private String mVisitDate;
    private int directClothId;
    private int directClothNum;
    private float directClothPrice;
    private String dateString;
    private ImageView deliveryBackImage;
    private ImageView deliveryMessageImage;

    // 是否需要更新总价
    private boolean mNeedCalculation;
    /**
     * Raw JSON of the last successful visit-time response. While it is empty, showDateSelector
     * offers to reload instead of opening the picker.
     */
    private String mVisitTimeResponse = "";
    private VisitTimeResponse mVisitTime = null;
    /**
     * Set during the address scan so that the first list entry is used only when no default
     * address was found.
     */
    private boolean mHasDefault;

    /**
     * Reads the order from the intent, builds the request lists, binds views and listeners, then
     * starts the address load and a silent visit-time load. The two requests run independently;
     * only the address path goes on to delivery modes and pricing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // The action bar is hidden; navigation back goes through the layout's own back image
        // instead.
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registered under a named stack so that comeBackHere can close the whole ordering flow at
        // once.
        ApplicationUtil.getApplication().addToActivityStack("BASKET_SET_ORDER_STACK", this);
        EventBus.getDefault().register(this);
        // 友盟在线参数决定柜子类型
        String boxType = MobclickAgent.getConfigParams(this, "boxType");
        // A remote config value decides which cabinet id confirmOrder sends and whether
        // getWashMode adds type 2. Any value other than "1", including null, selects the old
        // cabinets.
        if ("1".equals(boxType)) {
            Constant.isNewCabinet = true;
        } else {
            Constant.isNewCabinet = false;
        }
        // One progress dialog shared by most requests; each request's callbacks dismiss it.
        pDialog = CustomProgressDialog.createDialog(this);
        fm = getFragmentManager();
        this.clothOrderRequestList = new ArrayList<>();
        this.clothIdList = new ArrayList<>();

        // Basket items; they are read only when the order comes from the basket (type 2).
        this.clothOrderList = getIntent().getExtras()
                .getParcelableArrayList("list");
        this.sumPrice = getIntent().getExtras().getFloat("sumPrice", 0);

        // Single-item extras for an order placed from a product page; each is -1 when absent.
        this.directClothId = getIntent().getExtras().getInt("clothId", -1);
        this.directClothNum = getIntent().getExtras().getInt("clothNumber", -1);
        this.directClothPrice = getIntent().getExtras().getFloat("clothSumPrice", -1);

        int orderFromType = getIntent().getExtras().getInt("type", -1);
        this.ids = getIntent().getExtras().getIntegerArrayList("ids");

        // Type 1 builds a one-item list from the direct extras and replaces sumPrice with
        // clothSumPrice. Type 2 copies every basket item. Any other value only shows a toast,
        // leaving the request list empty for all later requests.
        if (orderFromType == 1) {
            // 商品详情页下单
            sumPrice = directClothPrice;
            ClothOrderRequest clothOrderRequest = new ClothOrderRequest();
            clothOrderRequest.setClothesId(directClothId);
            clothOrderRequest.setCount(directClothNum);
            this.clothOrderRequestList.add(clothOrderRequest);
        } else if (orderFromType == 2) {
            // 购物车下单
            for (ClothOrderToTransmit clothOrderToTransmit : this.clothOrderList) {
                ClothOrderRequest clothRequest = new ClothOrderRequest();
                clothRequest.setClothesId(clothOrderToTransmit.clothesId);
                clothRequest.setCount(clothOrderToTransmit.count);
                this.clothOrderRequestList.add(clothRequest);
            }
        } else {
            // 程序出错
            ApplicationUtil.showToast("程序出错！");
        }

        // 总价
        this.cabinetSumPrice = sumPrice;
        // All four type totals start from the same undiscounted sum. For example, a sum of 50
        // seeds each of them with 50 before any delivery discount is applied.
        this.visitSumPrice = sumPrice;
        this.expressSumPrice = sumPrice;
        this.shopSumPrice = sumPrice;

        // clothIdList mirrors the request list as id and count pairs; this form is what the coupon
        // check and the delivery-mode query send.
        if (this.clothOrderRequestList != null) {
            for (ClothOrderRequest clothOrderRequest : this.clothOrderRequestList) {
                ClothId clothId = new ClothId();
                clothId.clothesId = clothOrderRequest.getClothesId();
                clothId.count = clothOrderRequest.getCount();
                this.clothIdList.add(clothId);
            }
        }

        this.remarkEdit = (EditText) findViewById(R.id.remarkEdit);
        this.remindText = (TextView) findViewById(R.id.remindText);
        this.expressSendLayout = (LinearLayout) findViewById(R.id.expressSendLayout);
        this.expressSendLayout.setOnClickListener(this);
        this.sendAddressText = (TextView) findViewById(R.id.sendAddressText);
        this.tipText = (TextView) findViewById(R.id.tipText);
        this.addressLayout = (FrameLayout) findViewById(R.id.addressLayout);
        this.addressText = (TextView) findViewById(R.id.addressText);
        this.addressLayout.setOnClickListener(this);
        this.recommendImage = (ImageView) findViewById(R.id.recommendImage);
        this.deliveryTypeImage = (ImageView) findViewById(R.id.type_icon_image);
        this.deliveryTypeText = (TextView) findViewById(R.id.type_name_text);
        this.calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);

        cabinetLine = (LinearLayout) findViewById(R.id.cabinet_line_show);
        cabinetCouponRelative = (RelativeLayout) findViewById(R.id.cabinet_coupon_relative_show);
        visitDateLine = (LinearLayout) findViewById(R.id.visit_line_date_show);
        visitCouponRelative = (RelativeLayout) findViewById(R.id.visit_relative_mode_show);
        expressCouponRelative = (RelativeLayout) findViewById(R.id.express_relative_coupon_show);
        confirmOrderBtn = (Button) findViewById(R.id.confirm_order_btn);

        sumPriceText = (TextView) findViewById(R.id.confirm_order_sum_price_text);
        originalSumPriceText = (TextView) findViewById(R.id.order_true_sum_price_text);
        visitDataText = (TextView) findViewById(R.id.visit_data_text);

        cabinetRelative = (RelativeLayout) findViewById(R.id.cabinet_relative_show);
        visitDateRelative = (LinearLayout) findViewById(R.id.visit_relative_date_show);

        cabinetAddressText = (TextView) findViewById(R.id.confirm_order_cabinet_address);

        cabinetCouponText = (TextView) findViewById(R.id.cabinet_coupon_text);
        visitCouponText = (TextView) findViewById(R.id.visit_coupon_text);
        expressCouponText = (TextView) findViewById(R.id.express_coupon_text);

        cabinetCouponMoneyText = (TextView) findViewById(R.id.cabinet_coupon_money_text);
        visitCouponMoneyText = (TextView) findViewById(R.id.visit_coupon_money_text);
        expressCouponMoneyText = (TextView) findViewById(R.id.express_coupon_money_text);
        deliveryBackImage = (ImageView) findViewById(R.id.delivery_back);
        deliveryMessageImage = (ImageView) findViewById(R.id.delivery_message_image);
        switchModeText = (TextView) findViewById(R.id.type_switch_text);

        // Until calculationPrice answers, both the pay price and the struck-through original price
        // show the local sum.
        sumPriceText.setText(sumPrice + "");
        Spannable s = new SpannableString(String.valueOf(sumPrice));
        s.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // set a strikethrough
        originalSumPriceText.setText(s);

        select_cabinet_relative = (RelativeLayout) findViewById(R.id.select_cabinet_relative);
        select_cabinet_relative.setOnClickListener(this);
        confirmOrderBtn.setOnClickListener(this);
        cabinetRelative.setOnClickListener(this);
        visitDateRelative.setOnClickListener(this);
        cabinetCouponRelative.setOnClickListener(this);
        visitCouponRelative.setOnClickListener(this);
        expressCouponRelative.setOnClickListener(this);

        // 返回按钮
        deliveryBackImage.setOnClickListener(this);
        deliveryMessageImage.setOnClickListener(this);
        switchModeText.setOnClickListener(this);

        // Flag 2 loads the address list, which chains on to getWashMode, newSetDelivery and
        // calculationPrice.
        PlaceOrder(2);// 获取用户地址
        // 该界面初始化时立即获取到收衣时间
        getVisitTime(false);
    }

    /**
     * Closes every activity registered under the given stack name, such as the stack this screen
     * joins in onCreate.
     */
    public static void comeBackHere(String activityStack) {
        ApplicationUtil.getApplication().clearActivityStack(activityStack);
    }

    /**
     * Handles events posted by other screens. A selected cabinet fills the cabinet fields, and its
     * address is shown only if it is non-empty. An order-ok event opens the settle screen with the
     * payment fields of the order placed here, and does nothing before one is placed. A deleted
     * address replaces both addresses with new empty objects and shows the pickup prompt.
     */
    public void onEvent(Event event) {
        if (event instanceof CabinetSelectedEvent) {
            CabinetSelectedEvent cabinetSelectedEvent = (CabinetSelectedEvent) event;
            this.cabinetAddress = cabinetSelectedEvent.getAddress();
            this.equipmentId = cabinetSelectedEvent.getEquipmentId();
            this.stationNo = cabinetSelectedEvent.getStationNo();
            if (this.cabinetAddress != null && !"".equals(this.cabinetAddress)) {
                this.cabinetAddressText.setText(cabinetAddress);
            }
        } else if (event instanceof OrderOkEvent && orderSn != null) {
            Intent intent = new Intent(ConfirmOrderActivity.this, SettleAccountActivity.class);
            Bundle bundle = new Bundle();
            bundle.putFloat("payPrice", payPrice);
            bundle.putString("orderSn", orderSn);
            bundle.putFloat("totalPrice", totalPrice);
            bundle.putInt("orderId", orderId);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (event instanceof AddressDeleteEvent) {
            address = new GetAddressResponse.AddressInfo();
            sendAddress = new GetAddressResponse.AddressInfo();
            setAddress("请选择收衣地址");
        }
    }


    public void confirmOrderBackBtn(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
        Log.d(TAG, "OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the subscription added in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Reads uid from preferences on every call (-1 if missing), then dispatches: 1 submits the
     * order and 2 loads the addresses. Any other flag only refreshes uid.
     */
    public void PlaceOrder(int flag) {
        SharedPreferences preferences = getSharedPreferences("userInfo",
                MODE_PRIVATE);
        uid = preferences.getInt("uid", -1);

        if (flag == 1) {// 确认订单
            confirmOrder(uid);
        } else if (flag == 2) {
            getUserAddress(uid);
        }
    }

    /**
     * Checks the form for the current type, builds the order parameters and passes them to
     * sendOrderToServer. Every rejection shows a toast, clears confirmingOrder and returns without
     * sending a request.
     */
    public void confirmOrder(int uid) {// 确认订单
        if (!confirmingOrder) {
            // address.id becomes non-zero only after getWashMode has copied realAddress into
            // address.
            if (address == null || address.id == 0) {
                ApplicationUtil.showToast("地址不能为空，请先选择地址！");
                return;
            }
            confirmingOrder = true;
            RequestParams requestParams = new RequestParams();
            requestParams.put("uid", uid);
            requestParams.put("orderSource", 2);
            requestParams.put("list", this.clothOrderRequestList);
            requestParams.put("deliveryId", type);
            requestParams.put("addressId", address.id);

            // The tips parameter is left out entirely when the remark is empty.
            String remark = remarkEdit.getText().toString();
            if (remark != null && !"".equals(remark)) {
                requestParams.put("tips", remark);
            }
            // Each branch adds the coupon stored for its own type, then checks that type's
            // required fields and minimum amount.
            if (this.type == DELIVERY_TYPE_SMART_CABINET) {// 智能
                if (this.cabinetCouponId != -1) {
                    requestParams.put("couponId", this.cabinetCouponId);
                }

                // The cabinet counts as unchosen when the shown text equals the prompt that
                // newSetDelivery writes; the id fields are not checked.
                if (cabinetAddressText.getText().toString()
                        .equals("请选择附近的柜子")) {
                    ApplicationUtil.showToast("请先选择柜子！");
                    confirmingOrder = false;
                    return;// 选择柜子地址
                } else {
                    if (Constant.isNewCabinet) {
                        // New cabinets are identified by stationNo and old ones by equipmentId,
                        // both taken from the last CabinetSelectedEvent.
                        requestParams.put("stationNo", this.stationNo);
                    } else {
                        requestParams.put("equipmentId", this.equipmentId);
                    }

                    // The minimum check uses the undiscounted local sumPrice. For example, with
                    // sumPrice 40 and limitedPrice 50 the order is refused, even when the server
                    // would price it differently.
                    if (sumPrice < this.limitedPrice) {
                        ApplicationUtil.showToast("智能储衣柜的订单支付金额需满"
                                + this.limitedPrice + "元哦,再去挑几件衣服吧！");
                        confirmingOrder = false;
                        return;
                    }
                }
                sendOrderToServer(requestParams);
            } else if (this.type == DELIVERY_TYPE_OUR_DELIVER) {// 上门
                if (this.visitCouponId != -1) {
                    requestParams.put("couponId", this.visitCouponId);
                }
                // The visit date counts as missing when the label shows the prompt or is empty;
                // otherwise the raw mVisitDate set by onFragmentInteraction is used.
                if (visitDataText.getText().toString()
                        .equals("请选择上门日期")
                        || visitDataText.getText().toString()
                        .equals("")) {
                    ApplicationUtil.showToast("日期不能为空！");
                    confirmingOrder = false;
                    return;// 时间不为空
                } else {
                    dateString = mVisitDate;
                    // A value "D S" splits into takeDate D and takeSection S. Any other number of
                    // space-separated parts is refused as a bad format.
                    String[] date = mVisitDate.split(" ");
                    if (date.length == 2) {
                        requestParams.put("takeDate", date[0]);
                        requestParams.put("takeSection", date[1]);
                        if (sumPrice < this.limitedPrice) {
                            ApplicationUtil.showToast("上门收送的订单支付金额需满"
                                    + this.limitedPrice + "元哦,再去挑几件衣服吧！");
                            confirmingOrder = false;
                            return;
                        }
                        sendOrderToServer(requestParams);
                    } else {
                        ApplicationUtil.showToast("日期格式不正确");
                        confirmingOrder = false;
                        return;
                    }
                }
            } else if (this.type == DELIVERY_TYPE_SF_EXPRESS) {// 顺丰快递
                if (this.expressCouponId != -1) {
                    requestParams.put("couponId", this.expressCouponId);
                }
                // When no separate return address was chosen, the pickup address id is sent as the
                // return address.
                if (sendAddress == null || sendAddress.id == 0) {
                    requestParams.put("backAddressId", address.id);
                } else {
                    requestParams.put("backAddressId", sendAddress.id);
                }
                if (sumPrice < this.limitedPrice) {
                    ApplicationUtil.showToast("快递包邮的订单支付金额需满"
                            + this.limitedPrice
                            + "元哦,再去挑几件衣服吧！");
                    confirmingOrder = false;
                    return;
                }
                sendOrderToServer(requestParams);
            } else if (this.type == 4) {// 商家自取
                // Shop pickup needs no field of its own.
                sendOrderToServer(requestParams);
            }
        }
    }

    /**
     * Posts the order with the progress dialog shown. If the server succeeds and includes an order
     * body, the screen deletes the ordered basket ids and opens the settle screen with the
     * server's prices and the current type. A server failure status shows the server's message.
     * confirmingOrder is cleared on every path of both callbacks.
     */
    private void sendOrderToServer(RequestParams requestParams) {
        pDialog.show();
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.CONFIRM_ORDER.commandId), requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                ConfirmOrderResponse confirmOrderResponse = JsonMapper.fromJson(response, ConfirmOrderResponse.class);
                if (confirmOrderResponse.getErrorCode() == 1) {
                    ConfirmOrderResponse.COResponseBody result = confirmOrderResponse.getResult();
                    // optStatus 0 means success, but the screen only moves on when an order body
                    // is also present.
                    if (result.getOptStatus() == 0) {
                        ConfirmOrderResponse.COResponseBody.OrderDetail orderDetail = result.getOrder();
                        if (orderDetail != null) {
                            // Kept for an OrderOkEvent, which opens the settle screen again.
                            payPrice = orderDetail.getPayPrice();
                            orderSn = orderDetail.getOrderSn();
                            totalPrice = orderDetail.getTotalPrice();
                            orderId = orderDetail.getOrderId();
                            // Basket deletion is started without waiting for it; its result only
                            // posts BasketRefreshEvent.
                            deleteBasketCloth(ids);//删除购物车中的ids
                            Intent intent = new Intent(ConfirmOrderActivity.this, SettleAccountActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putFloat("payPrice", orderDetail.getPayPrice());
                            bundle.putString("orderSn", orderDetail.getOrderSn());
                            bundle.putFloat("totalPrice", orderDetail.getTotalPrice());
                            bundle.putInt("orderId", orderDetail.getOrderId());
                            bundle.putInt("washType", type);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        ApplicationUtil.showToast(result.getOptMsg());
                    }
                } else {
                    ApplicationUtil.showToast("服务器异常");
                }
                confirmingOrder = false;
            }

            @Override
            public void onNetError(VolleyError volleyError) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
                confirmingOrder = false;
            }
        });
    }

    /**
     * Loads all addresses and picks one: the first with isDefault 1, or otherwise the first in the
     * list. The pick goes into realAddress and triggers getWashMode with its coordinates. An empty
     * or missing list instead offers to open the address picker.
     */
    public void getUserAddress(int uid) {//获取用户地址列表 默认地址
        pDialog.show();
        RequestParams request = new RequestParams();
        request.put("uid", uid);
        requestSent = HttpUtil.jsonRequest(this, ""
                + ApiCommand.GET_ALL_ADDRESSES.commandId, request,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        pDialog.dismiss();
                        // Reset before the scan so that a previous load's result cannot suppress
                        // the fallback to the first entry.
                        mHasDefault = false;
                        GetAddressResponse resp = JsonMapper.fromJson(
                                response, GetAddressResponse.class);
                        if (resp.errorCode == 1) {
                            GetAddressResponse.GetAddressResponseResult result = resp.result;
                            if (result.optStatus == 0) {
                                List<GetAddressResponse.AddressInfo> addressInfos = result.list;
                                // The loop stops at the first default, so only one delivery-mode
                                // request is made.
                                for (int i = 0; addressInfos != null && i < addressInfos.size(); i++) {
                                    GetAddressResponse.AddressInfo addressInfo = addressInfos.get(i);
                                    if (addressInfo.isDefault == 1) {
                                        mHasDefault = true;
                                        realAddress = addressInfo;
                                        getWashMode(ConfirmOrderActivity.this.realAddress.lng,
                                                ConfirmOrderActivity.this.realAddress.lat);
                                        break;
                                    }
                                }
                                /***判断是否有地址，没有则弹窗提示***/
                                if (addressInfos == null || addressInfos.size() == 0) {
                                    // 地址列表位空时提示设置地址
                                    new MaterialDialog.Builder(ConfirmOrderActivity.this)
                                            .title("提示")
                                            .content("您未设置地址信息是否前往设置?")
                                            .positiveText("确定")
                                            .negativeText("取消")
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    goToSelectAddress(REQUEST_CODE_SELECT_ADDRESS);
                                                }
                                            })
                                            .show();
                                } else {
                                    // 没有默认地址时使用第一个地址
                                    if (!mHasDefault) {
                                        // Reached only when the list is non-empty and has no
                                        // default. For example, three addresses that all have
                                        // isDefault 0 select index 0.
                                        realAddress = addressInfos.get(0);
                                        getWashMode(ConfirmOrderActivity.this.realAddress.lng,
                                                ConfirmOrderActivity.this.realAddress.lat);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetError(VolleyError volleyError) {
                        pDialog.dismiss();
                        HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view bound in onCreate.
        switch (v.getId()) {
            case R.id.delivery_back:
                finish();
                break;
            case R.id.delivery_message_image:
                ApplicationUtil.startMeChatConfig(ConfirmOrderActivity.this);
                break;
            case R.id.addressLayout: {
                goToSelectAddress(REQUEST_CODE_SELECT_ADDRESS);
                break;
            }
            case R.id.type_switch_text:
            case R.id.select_cabinet_relative: { //切换收衣方式
                // The switcher opens only when there is a choice. With zero or one mode a toast
                // explains why, and its wording depends on whether a located address is known.
                if (deliveryTypeList.size() > 1) {
                    mNeedCalculation = false; // 本次进入切换方式页面切换方式后不需要计算费用
                    // Because mNeedCalculation is now false, the next selectDeliveryType call
                    // skips pricing and sets it back to true.
                    showSwitchModeFragment();
                } else {
                    double latitude = Constant.myLatitude;
                    double longitude = Constant.myLongitude;
                    if (Constant.address == null) {
                        ApplicationUtil.showToast("请打开定位哦，不然您将无法使用其他收送方式！");
                    } else {
                        ApplicationUtil.showToast("您所在的区域不支持其他方式，我们正在努力拓展中！");
                    }
                }
                break;
            }
            case R.id.cabinet_relative_show: {//选择柜子
                // The cabinet picker receives the coordinates and text of the request address; its
                // choice comes back through CabinetSelectedEvent, not through onActivityResult.
                Intent intent = new Intent(ConfirmOrderActivity.this, SwitchAddressActivity.class);
                intent.putExtra("lat", address.lat);
                intent.putExtra("lng", address.lng);
                intent.putExtra("address", address.address);
                startActivity(intent);
                break;
            }
            case R.id.cabinet_coupon_relative_show: {//选择优惠券
                // All three coupon rows open the same coupon list with the same request code,
                // passing the local sumPrice under a key for each type. The result is applied to
                // whichever type is current when it returns.
                startActivityForResult(new Intent(ConfirmOrderActivity.this, MyCouponsActivity.class)
                        .putExtra("type", MyCouponsActivity.TYPE_CHOOSE)
                        .putExtra("cabinetSumPrice", sumPrice), REQUEST_CODE_SELECT_COUPON);
                break;
            }
            case R.id.visit_relative_date_show: {//选择收衣时间
                if (!fragmentIsShowing) {//在onFragmentInteraction(String date, String dateDesc)方法中结束
                    showDateSelector();
                }
                break;
            }
            case R.id.visit_relative_mode_show: {//选择优惠券
                startActivityForResult(new Intent(ConfirmOrderActivity.this, MyCouponsActivity.class)
                        .putExtra("type", MyCouponsActivity.TYPE_CHOOSE)
                        .putExtra("visitSumPrice", sumPrice), REQUEST_CODE_SELECT_COUPON);
                break;
            }
            case R.id.expressSendLayout: {//选择快递送达地址
                goToSelectAddress(REQUEST_CODE_SELECT_SEND_ADDRESS);
                break;
            }
            case R.id.express_relative_coupon_show: {//选择优惠券
                startActivityForResult(new Intent(ConfirmOrderActivity.this, MyCouponsActivity.class)
                        .putExtra("type", MyCouponsActivity.TYPE_CHOOSE)
                        .putExtra("expressSumPrice", sumPrice), REQUEST_CODE_SELECT_COUPON);
                break;
            }
            case R.id.confirm_order_btn://确认下单
                PlaceOrder(1);
                break;
        }
    }

    /**
     * Writes the same text to the pickup and return labels, except that the pickup prompt leaves
     * the return label blank.
     */
    public void setAddress(String address) {
        addressText.setText(address);
        sendAddressText.setText(address);
        if ("请选择收衣地址".equals(address)) {
            sendAddressText.setText("");
        }
    }

    /**
     * Puts one coupon label on the rows of all three types.
     */
    public void setCoupon(String coupon) {
        cabinetCouponText.setText(coupon);
        visitCouponText.setText(coupon);
        expressCouponText.setText(coupon);
    }

    /**
     * Handles the address and coupon pickers. Each result is applied only with that picker's
     * RESULT_CODE_OK; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_SEND_ADDRESS) {
            if (resultCode == NewMyAddressesActivity.RESULT_CODE_OK) {
                int id = data.getIntExtra("id", -1);
                String detailedAddress = data.getStringExtra("address");
                String county = data.getStringExtra("county");
                String province = data.getStringExtra("province");
                String city = data.getStringExtra("city");

                double lat = data.getDoubleExtra("lat", 0);
                double lng = data.getDoubleExtra("lng", 0);
                // A return address is accepted only when its province equals the current pickup
                // address's province; otherwise sendAddress keeps its previous value.
                if (province != null && province.equals(address.province)) {
                    sendAddress.id = id;
                    sendAddress.address = detailedAddress;
                    sendAddress.county = county;
                    sendAddress.city = city;
                    sendAddress.province = province;
                    sendAddress.lat = lat;
                    sendAddress.lng = lng;
                    sendAddressText.setText(detailedAddress);
                } else {
                    ApplicationUtil.showToast("只能寄回到同一个城市哦～");
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_ADDRESS) {
            if (resultCode == NewMyAddressesActivity.RESULT_CODE_OK) {
                int id = data.getIntExtra("id", -1);
                String detailedAddress = data.getStringExtra("address");
                String county = data.getStringExtra("county");
                String province = data.getStringExtra("province");
                String city = data.getStringExtra("city");

                double lat = data.getDoubleExtra("lat", 0);
                double lng = data.getDoubleExtra("lng", 0);
                // The picked pickup address goes only into realAddress. getWashMode copies it into
                // address once the modes for the new location arrive, and newSetDelivery then
                // clears the cabinet choice.
                realAddress.id = id;
                realAddress.address = detailedAddress;
                realAddress.county = county;
                realAddress.city = city;
                realAddress.province = province;
                realAddress.lat = lat;
                realAddress.lng = lng;
                getWashMode(lng, lat);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_COUPON && resultCode == MyCouponsActivity.RESULT_CODE_OK) {
            String json = data.getStringExtra("coupon");
            final GetCouponResponse.CouponInfo coupon = JsonMapper.fromJson(json, GetCouponResponse.CouponInfo.class
            );
            // The chosen coupon is checked with the server against the current items, type and
            // address before anything is applied.
            if (coupon != null) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("couponCode", coupon.couponCode);
                requestParams.put("list", clothIdList);
                // address.id is the request address, which can lag behind a newly picked
                // realAddress until its modes have loaded.
                requestParams.put("deliveryId", type);
                requestParams.put("addressId", address.id);
                HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.CHECK_COUPON.commandId), requestParams, new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        VericateCouponResponse couponResponse = JsonMapper.fromJson(response,
                                VericateCouponResponse.class);
                        VericateCouponResponse.CouponResponseResult responseResult = couponResponse.result;
                        if (responseResult != null) {
                            float money = responseResult.freeMoney;
                            // A freeMoney of 0 counts as a rejection: the server's message is
                            // shown and the stored coupon ids stay unchanged.
                            if (money == 0) {
                                ApplicationUtil.showToast(responseResult.optMsg);
                            } else {
                                // The id is stored under the current type, so each type keeps its
                                // own coupon when the user switches between them.
                                switch (type) {
                                    case DELIVERY_TYPE_SMART_CABINET:
                                        cabinetCouponId = coupon.id;
                                        break;
                                    case DELIVERY_TYPE_OUR_DELIVER:
                                        visitCouponId = coupon.id;
                                        break;
                                    case DELIVERY_TYPE_SF_EXPRESS:
                                        expressCouponId = coupon.id;
                                        break;
                                }
                                if (type == DELIVERY_TYPE_SMART_CABINET) {
                                    cabinetCouponText.setText(coupon.title);
                                    cabinetCouponMoneyText.setText("-￥" + money);
                                    // Each total subtracts both the coupon and the current
                                    // delivery discount from the undiscounted sum. For example,
                                    // sum 100, coupon 10 and discount 5 give 85.
                                    cabinetSumPrice = sumPrice - money - mDiscountMoney;
                                } else if (type == DELIVERY_TYPE_OUR_DELIVER) {
                                    visitCouponText.setText(coupon.title);
                                    visitCouponMoneyText.setText("-￥" + money);
                                    visitSumPrice = sumPrice - money - mDiscountMoney;
                                } else if (type == DELIVERY_TYPE_SF_EXPRESS) {
                                    expressCouponText.setText(coupon.title);
                                    expressCouponMoneyText.setText("-￥" + money);
                                    expressSumPrice = sumPrice - money - mDiscountMoney;
                                } else if (type == 4) {
                                    shopSumPrice = sumPrice - money - mDiscountMoney;
                                }
                                // The price on screen still comes from the server, which receives
                                // the new couponId through calculationPrice.
                                calculationPrice();
                            }
                        }
                    }

                    @Override
                    public void onNetError(VolleyError volleyError) {

                    }
                });
            }
        }
    }

    /**
     * 显示调整收衣方式的Fragment界面
     */
    public void showSwitchModeFragment(){
        // Adds a new switcher fragment over frame_container_switch_mode with the current mode list
        // each time; onFragmentInteraction() removes it.
        FragmentTransaction ft = fm.beginTransaction();
        switchModeFregment = SwithDeliveryModeFragment.newInstance(washModeToTransmitList,"");
        ft.add(R.id.frame_container_switch_mode, switchModeFregment);  //切换收衣方式
        ft.commit();
    }

    private void hideSwitchModeFragment(){
        if (switchModeFregment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(switchModeFregment);
            ft.commit();
        }
    }

    /**
     * Opens the visit-time picker from the cached response. If nothing is cached, it shows a
     * dialog whose confirm button reloads the times with the progress dialog and error toasts; the
     * picker is not opened after that reload, so the user taps again.
     */
    public void showDateSelector() {
        if (mVisitTimeResponse == null || "".equals(mVisitTimeResponse)) {
            new MaterialDialog.Builder(ConfirmOrderActivity.this)
                    .title("提示")
                    .content("还有获取到收衣时间,是否重新获取?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            getVisitTime(true);
                        }
                    })
                    .show();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = VisitTimeFragment.newInstance(mVisitTimeResponse);
            ft.add(R.id.frame_container_select_date, fragment);
            fragmentIsShowing = true;
            ft.commit();//fragmentIsShowing在hideDateSelector()中置为false
        }

    }

    /**
     * Removes the picker and clears fragmentIsShowing; does nothing if no picker was ever created.
     */
    private void hideDateSelector() {
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragmentIsShowing = false;
            ft.commit();
        }
    }

    // VisitTimeFragment使用
    @Override
    public void onFragmentInteraction(String date, String dateDesc) {
        // Called by VisitTimeFragment with the chosen slot. The description is shown, and the raw
        // date is kept for confirmOrder to split.
        hideDateSelector();
        this.visitDataText.setText(dateDesc);
        mVisitDate = date;
        mVisitDateDesc = dateDesc;
    }

    /**
     * 关闭切换 收衣方式Fragment方法
     */
    @Override
    public void onFragmentInteraction() {
        // Called by SwithDeliveryModeFragment to close itself.
        hideSwitchModeFragment();
    }

    /**
     * Applies a mode chosen in the switcher. It shows the recommended badge when the id matches
     * mRecommendId, stores the mode's minimum amount, switches the visible rows and type, and
     * applies the delivery discount to that type's total at most once. Type 4 only sets the type
     * and hides all rows.
     */
    @Override
    public void selectDeliveryType(int deliveryId, String deliveryStr, String deliveryDesc, float limitedPrice, float deliveryFeeDiscount,String tip) {
        if(deliveryId==mRecommendId){
            recommendImage.setVisibility(View.VISIBLE);
        }else{
            recommendImage.setVisibility(View.GONE);
        }

        this.limitedPrice = limitedPrice;
        this.deliveryTypeText.setText(deliveryStr);
        this.tipText.setText(deliveryDesc);
        if (deliveryId == DELIVERY_TYPE_SMART_CABINET) {
            deliveryTypeImage.setImageResource(R.drawable.cabinet_type_98);

            cabinetLine.setVisibility(View.VISIBLE);
            cabinetCouponRelative.setVisibility(View.VISIBLE);
            visitDateLine.setVisibility(View.GONE);
            visitCouponRelative.setVisibility(View.GONE);
            expressSendLayout.setVisibility(View.GONE);
            expressCouponRelative.setVisibility(View.GONE);

            this.type = DELIVERY_TYPE_SMART_CABINET;
            if (cabinetFlag) {
                cabinetFlag = false;
                cabinetSumPrice -= deliveryFeeDiscount;
            }
            // mDiscountMoney follows the most recently applied mode, so a later coupon result
            // subtracts this mode's discount.
            mDiscountMoney = deliveryFeeDiscount;
            remindText.setText(Constant.TIP_CABINET);

        } else if (deliveryId == DELIVERY_TYPE_OUR_DELIVER) {
            deliveryTypeImage.setImageResource(R.drawable.door_type_icon_98);

            cabinetLine.setVisibility(View.GONE);
            cabinetCouponRelative.setVisibility(View.GONE);
            visitDateLine.setVisibility(View.VISIBLE);
            visitCouponRelative.setVisibility(View.VISIBLE);
            expressSendLayout.setVisibility(View.GONE);
            expressCouponRelative.setVisibility(View.GONE);

            this.type = DELIVERY_TYPE_OUR_DELIVER;
            if (visitFlag) {
                visitFlag = false;
                visitSumPrice -= deliveryFeeDiscount;
            }
            mDiscountMoney = deliveryFeeDiscount;
            remindText.setText(Constant.Tip_VISIT);
        } else if (deliveryId == DELIVERY_TYPE_SF_EXPRESS) {
            deliveryTypeImage.setImageResource(R.drawable.express_type_98);

            cabinetLine.setVisibility(View.GONE);
            cabinetCouponRelative.setVisibility(View.GONE);
            visitDateLine.setVisibility(View.GONE);
            visitCouponRelative.setVisibility(View.GONE);
            expressSendLayout.setVisibility(View.VISIBLE);
            expressCouponRelative.setVisibility(View.VISIBLE);

            this.type = DELIVERY_TYPE_SF_EXPRESS;
            if (expressFlag) {
                expressFlag = false;
                expressSumPrice -= deliveryFeeDiscount;
            }
            mDiscountMoney = deliveryFeeDiscount;
            remindText.setText(Constant.TIP_SF);
        }else if(deliveryId==4){//商家自取
            this.type = 4;
            cabinetLine.setVisibility(View.GONE);
            cabinetCouponRelative.setVisibility(View.GONE);
            visitDateLine.setVisibility(View.GONE);
            visitCouponRelative.setVisibility(View.GONE);
            expressSendLayout.setVisibility(View.GONE);
            expressCouponRelative.setVisibility(View.GONE);
        }
        // The tip argument replaces the per-type remind text set in the branches above.
        remindText.setText(tip);
        // mNeedCalculation also starts false, so the first call skips pricing; after a skipped
        // call the next one prices again.
        if (mNeedCalculation) {
            calculationPrice();
        } else {
            mNeedCalculation = true;
        }
    }

    /**
     * Sends the basket ids for deletion; on success, other screens are told to refresh through
     * BasketRefreshEvent. The response body is only printed.
     */
    public void deleteBasketCloth(List<Integer> basketIds) {//完成购物车订单后,删除购物车中相关衣物
        RequestParams requestParams = new RequestParams();
        requestParams.put("list", basketIds);
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.DELETE_BASKET_CLOTH.commandId), requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) throws IOException {
                System.out.print(response);
                EventBus.getDefault().post(new BasketRefreshEvent());
            }

            @Override
            public void onNetError(VolleyError volleyError) {
                HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
            }
        });
    }

    /**
     * Asks the server which delivery modes serve the given coordinates for the current items. On
     * success it caches the raw response in Constant.washModeResponse, lowers
     * Constant.limitedPrice to the smallest mode minimum, replaces deliveryTypeList, copies
     * realAddress into address and rebuilds the mode rows. The cache is cleared first, so a failed
     * call leaves it empty.
     */
    private void getWashMode(double lng, double lat) {
        pDialog.show();
        Constant.washModeResponse = "";
        RequestParams requestParams = new RequestParams();
        requestParams.put("lng", lng);
        requestParams.put("lat", lat);
        requestParams.put("list", clothIdList);
        // The type 2 parameter is sent only when the remote config selects the new cabinets.
        if (Constant.isNewCabinet) {
            requestParams.put("type", 2);
        }
        HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.GET_RECOMMAND_WASH_MODE.commandId), requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                WashModeResponse washModeResponse = JsonMapper.fromJson(response, WashModeResponse.class);
                if (washModeResponse.getErrorCode() == 1) {
                    WashModeResponse.WMResponseBody bodyResponse = washModeResponse.getResult();
                    if (bodyResponse.getOptStatus() == 0) {
                        List<WashModeResponse.WMResponseBody.WMContent> wmList = bodyResponse.getDeliveryList();
                        Constant.washModeResponse = response;
                        for (WashModeResponse.WMResponseBody.WMContent mode : wmList) {
                            // Constant.limitedPrice can only decrease here. For example, a stored
                            // 100 and modes with minimums 30 and 50 leave it at 30.
                            Constant.limitedPrice = Math.min(mode.getLimitedPrice(),Constant.limitedPrice);
                        }
                        deliveryTypeList.clear();
                        deliveryTypeList.addAll(wmList);
                        // Only these fields are copied; county and city in address keep their
                        // earlier values.
                        address.id = realAddress.id;
                        address.isDefault = realAddress.isDefault;
                        address.lng = realAddress.lng;
                        address.lat = realAddress.lat;
                        address.address = realAddress.address;
                        address.consignee = realAddress.consignee;
                        address.telephone = realAddress.telephone;
                        address.province = realAddress.province;
                        newSetDelivery();
                        setAddress(realAddress.address);
                    } else {
                        ApplicationUtil.showToast(bodyResponse.getOptMsg());
                    }
                } else {
                    ApplicationUtil.showToast("服务器异常");
                }
            }

            @Override
            public void onNetError(VolleyError volleyError) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
            }
        });
    }

    /**
     * Hides all type rows and forgets the chosen cabinet, then walks the modes. A mode flagged as
     * recommended is applied as the current type and priced, and every mode is added to the
     * switcher list.
     */
    public void newSetDelivery() {
        expressSendLayout.setVisibility(View.GONE);
        expressCouponRelative.setVisibility(View.GONE);

        cabinetLine.setVisibility(View.GONE);
        cabinetCouponRelative.setVisibility(View.GONE);
        visitDateLine.setVisibility(View.GONE);
        visitCouponRelative.setVisibility(View.GONE);
        // Writing the prompt back makes confirmOrder require a new cabinet choice for the new
        // address.
        this.cabinetAddressText.setText("请选择附近的柜子");
        this.equipmentId = 0;
        this.cabinetAddress = "";

        this.washModeToTransmitList.clear();
        boolean hasRecommend = false;
        for (WashModeResponse.WMResponseBody.WMContent mode : deliveryTypeList) {
            // Each flagged mode is applied in turn, so if several are flagged the last one wins,
            // and each one starts its own price request.
            if (mode.getIsRecommand() == 1) {
                hasRecommend = true;
                mRecommendId = mode.getId();
                limitedPrice = mode.getLimitedPrice();
                deliveryTypeText.setText(mode.getDeliveryName());
                tipText.setText(mode.getDeliveryDesc());
                mDiscountMoney = mode.getDiscountMoney();
                if (mode.getId() == DELIVERY_TYPE_SMART_CABINET) {
                    deliveryTypeImage.setImageResource(R.drawable.cabinet_type_98);

                    cabinetLine.setVisibility(View.VISIBLE);
                    cabinetCouponRelative.setVisibility(View.VISIBLE);

                    this.type = DELIVERY_TYPE_SMART_CABINET;
                    if (cabinetFlag) {
                        cabinetFlag = false;
                        cabinetSumPrice -= mode.getDiscountMoney();
                    }
                } else if (mode.getId() == DELIVERY_TYPE_OUR_DELIVER) {
                    deliveryTypeImage.setImageResource(R.drawable.door_type_icon_98);

                    visitDateLine.setVisibility(View.VISIBLE);
                    visitCouponRelative.setVisibility(View.VISIBLE);

                    this.type = DELIVERY_TYPE_OUR_DELIVER;
                    if (visitFlag) {
                        visitFlag = false;
                        visitSumPrice -= mode.getDiscountMoney();
                    }
                } else if (mode.getId() == DELIVERY_TYPE_SF_EXPRESS) {
                    deliveryTypeImage.setImageResource(R.drawable.express_type_98);

                    expressSendLayout.setVisibility(View.VISIBLE);
                    expressCouponRelative.setVisibility(View.VISIBLE);

                    this.type = DELIVERY_TYPE_SF_EXPRESS;
                    if (expressFlag) {
                        expressFlag = false;
                        expressSumPrice -= mode.getDiscountMoney();
                    }
                }
                remindText.setText(mode.getTips());
                calculationPrice();
            }
            // Runs on every pass until a recommended mode has been seen. With modes A, B and C
            // where only C is flagged, A is applied on the first two passes and C then overrides
            // it.
            if (!hasRecommend) {
                if (deliveryTypeList != null && deliveryTypeList.size() > 0) {
                    initRecommendWashMode(deliveryTypeList.get(0));
                }
            }
            // Every mode, recommended or not, is copied into the list handed to the switcher.
            WashModeToTransmit washModeToTransmit = new WashModeToTransmit();
            washModeToTransmit.id = mode.getId();
            washModeToTransmit.deliveryName = mode.getDeliveryName();
            washModeToTransmit.deliveryDesc = mode.getDeliveryDesc();
            washModeToTransmit.discountMoney = mode.getDiscountMoney();
            washModeToTransmit.limitedPrice = mode.getLimitedPrice();
            washModeToTransmit.isRecommand = mode.getIsRecommand();
            washModeToTransmit.tips = mode.getTips();
            washModeToTransmitList.add(washModeToTransmit);
        }
    }

    /**
     * Applies a mode as both current and recommended, in the same way as the recommended branch of
     * newSetDelivery, then requests a price.
     */
    private void initRecommendWashMode(WashModeResponse.WMResponseBody.WMContent mode) {
        mRecommendId = mode.getId();
        limitedPrice = mode.getLimitedPrice();
        deliveryTypeText.setText(mode.getDeliveryName());
        tipText.setText(mode.getDeliveryDesc());
        mDiscountMoney = mode.getDiscountMoney();
        if (mode.getId() == DELIVERY_TYPE_SMART_CABINET) {
            deliveryTypeImage.setImageResource(R.drawable.cabinet_type_98);

            cabinetLine.setVisibility(View.VISIBLE);
            cabinetCouponRelative.setVisibility(View.VISIBLE);

            this.type = DELIVERY_TYPE_SMART_CABINET;
            if (cabinetFlag) {
                cabinetFlag = false;
                cabinetSumPrice -= mode.getDiscountMoney();
            }
        } else if (mode.getId() == DELIVERY_TYPE_OUR_DELIVER) {
            deliveryTypeImage.setImageResource(R.drawable.door_type_icon_98);

            visitDateLine.setVisibility(View.VISIBLE);
            visitCouponRelative.setVisibility(View.VISIBLE);

            this.type = DELIVERY_TYPE_OUR_DELIVER;
            if (visitFlag) {
                visitFlag = false;
                visitSumPrice -= mode.getDiscountMoney();
            }
        } else if (mode.getId() == DELIVERY_TYPE_SF_EXPRESS) {
            deliveryTypeImage.setImageResource(R.drawable.express_type_98);

            expressSendLayout.setVisibility(View.VISIBLE);
            expressCouponRelative.setVisibility(View.VISIBLE);

            this.type = DELIVERY_TYPE_SF_EXPRESS;
            if (expressFlag) {
                expressFlag = false;
                expressSumPrice -= mode.getDiscountMoney();
            }
        }
        remindText.setText(mode.getTips());
        calculationPrice();
    }

    /**
     * Opens the address list with extra type_address TYPE_SELECT; the request code passed in decides
     * which address onActivityResult fills.
     */
    private void goToSelectAddress(int requestCode) {
        Intent intent = new Intent(ConfirmOrderActivity.this, NewMyAddressesActivity.class);
        intent.putExtra("type_address", NewMyAddressesActivity.TYPE_SELECT);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the server to price the order for the current type, address and that type's coupon,
     * then shows the returned payPrice and totalPrice. Each call sets its own callbacks, so when
     * several calls overlap the last response to arrive sets the labels.
     */
    private void calculationPrice() {
        pDialog.show();
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        uid = preferences.getInt("uid", -1);
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        requestParams.put("orderSource", 2);
        requestParams.put("list", this.clothOrderRequestList);
        requestParams.put("deliveryId", type);
        requestParams.put("addressId", address.id);
        // Only the coupon stored for the current type is sent; coupons stored for other types are
        // ignored.
        if (cabinetCouponId != -1 && type == DELIVERY_TYPE_SMART_CABINET) {//智能柜计算价格
            requestParams.put("couponId", cabinetCouponId);
        } else if (visitCouponId != -1 && type == DELIVERY_TYPE_OUR_DELIVER) {//上门收送计算价格
            requestParams.put("couponId", visitCouponId);
        } else if (expressCouponId != -1 && type == DELIVERY_TYPE_SF_EXPRESS) {//快递包邮计算价格
            requestParams.put("couponId", expressCouponId);
        }

        HttpUtil.jsonRequest(this, "" + ApiCommand.CALCULATION_PRICE.commandId, requestParams, new VolleyRequestListener() {
            @Override
            public void onSuccess(String json) throws IOException {
                pDialog.dismiss();
                Log.i("dd", "dd");
                CalculationPriceResponse calculationPriceResponse = JsonMapper.fromJson(json, CalculationPriceResponse.class);
                // errorCode is compared with the string "1" here, whereas the other responses
                // compare it as a number.
                if ("1".equals(calculationPriceResponse.errorCode)) {
                    if (calculationPriceResponse.result.optStatus == 0) {
                        CalculationPriceResponse.PriceInfo priceInfo = calculationPriceResponse.result.order;
                        ConfirmOrderActivity.this.sumPriceText.setText(priceInfo.payPrice + "");
                        ConfirmOrderActivity.this.originalSumPriceText.setText(priceInfo.totalPrice + "");
                    } else {
                        ApplicationUtil.showToast(calculationPriceResponse.result.optMsg);
                    }
                } else {
                    ApplicationUtil.showToast("服务器异常");
                }
            }

            @Override
            public void onNetError(VolleyError volleyError) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
            }
        });
    }

    /**
     * Loads the visit-time slots. With isShow false, as in the onCreate call, no progress dialog
     * appears and network errors stay silent. Only a successful response is cached, for
     * showDateSelector to use.
     */
    private void getVisitTime(final boolean isShow) {
        if (isShow) {
            pDialog.show();
        }
        RequestParams request = new RequestParams();
        HttpUtil.jsonRequest(this, ""
                + ApiCommand.VISIT_TIME.commandId, request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String json) throws IOException {
                // A failure status leaves any earlier cached JSON in mVisitTimeResponse unchanged.
                mVisitTime = JsonMapper.fromJson(json, VisitTimeResponse.class);
                if (mVisitTime != null && mVisitTime.errorCode == 1) {
                    if (mVisitTime.result != null && mVisitTime.result.optStatus == 0) {
                        // VisitTimeFragment receives this raw JSON, not the parsed object.
                        mVisitTimeResponse = json;
                    } else {
                        ApplicationUtil.showToast(mVisitTime.result.optMsg);
                    }
                } else {
                    if (isShow) {
                        ApplicationUtil.showToast("服务器异常");
                    }
                }
                if (isShow) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onNetError(VolleyError volleyError) {
                // Network errors are reported only for the user-triggered reload; the silent load
                // just ends.
                if (isShow) {
                    pDialog.dismiss();
                    HttpUtil.showErrorToast(ConfirmOrderActivity.this, volleyError);
                }
            }
        });
    }
}
