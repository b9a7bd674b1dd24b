/*
 * Shows the logged-in user's orders in a paged list with pull-to-refresh, and lets the user pay,
 * track, edit, open or delete an order. The user id comes from the "userInfo" shared preferences.
 * A refresh or a load-more calls getOrders, which sends the current page number and advances
 * currentPage. The network callback then posts a Message to the handler built in onCreate. That
 * handler runs on the main thread, where it replaces or appends rows, rolls the page counter back
 * on failure, attaches the adapter on the first reply and clears flagRefresh. Each row's action
 * button acts on its own label, which the status switch in onBindViewHolder sets.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Acts as its own refresh and load-more listener, so the list widget calls onRefresh on a
 * pull-down and onMoreAsked when the list nears its end.
 */
public class ShowOrderActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener {

    /**
     * Status text colours: defaultColor is the fallback set at the start of every bind, red marks
     * statuses 1 and 9, and blue marks status 2.
     */
    static final int defaultColor = Color.parseColor("#9E9E9E");
    static final int defaultBgColor = Color.parseColor("#9E9E9E");
    static final int redColor = Color.parseColor("#DE5D5D");
    static final int blueColor = Color.parseColor("#3B9CDA");

    private static final String TAG = "ShowMyOrdersActivity";
    private MyRecyclerAdapter mAdapter;
    private SuperRecyclerView mRecycler;
    private Context ctx;
    private boolean flagNoMoreOrders = false;

    private Handler handler;
    /**
     * -1 means no logged-in user, and onCreate, onRefresh and onMoreAsked each check it before
     * sending a request.
     */
    private int uid = -1;

    /**
     * Next page to request, starting at 1. getOrdersById sends it and then advances it, so while a
     * request is in flight it already points one page ahead.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 50;
    /**
     * The adapter is attached on the first handler message, whether it reports success or failure,
     * and this flag makes that happen only once.
     */
    private boolean adapterSet = false;
    /**
     * True while a first load or pull-to-refresh is in flight. The handler then replaces rows
     * instead of appending, and it resets the flag after any reply.
     */
    private boolean flagRefresh = false;
    private int count;
    Future<Message> future = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The uid is read once here and kept in the field for the listener checks.
        SharedPreferences settings = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = settings.getInt("uid", -1);
        mAdapter = new MyRecyclerAdapter();
        mRecycler = (SuperRecyclerView) findViewById(R.id.list);
        mRecycler.setLayoutManager(getLayoutManager());
        ctx = this;
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color
                        .holo_red_light);
        // A threshold of 1 makes the widget ask for more when the list is within one item of its
        // end.
        mRecycler.setupMoreListener(this, 1);
        // Created on the main thread, so messages run on the UI thread and may touch the adapter
        // and views. A what of 1 carries a GetOrdersResult with a non-empty list, and a what of 0
        // means failure or no data.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    GetAllOrdersResponse.GetOrdersResult result = (GetAllOrdersResponse.GetOrdersResult) msg.obj;
                    // For example, page 3 of totalPages 3 sets the flag, while page 2 of 3 leaves
                    // it false.
                    if (result.page == result.totalPages) {// no more data
                        flagNoMoreOrders = true;
                    }
                    if (mAdapter != null) {
                        if (flagRefresh) { // clear previous data if first
                            mAdapter.clear();
                        } // time refresh.
                        mAdapter.addAll(result.list);
                    }
                } else {// request failed
                    // A failed refresh keeps the old rows and only redraws the first one. The
                    // request advanced currentPage from 1 to 2, so when no rows are shown it goes
                    // back to 1, and the next load-more asks for the first page, not the second.
                    if (flagRefresh) {// if first time refresh failed, do
                        // refresh
                        // view.
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(0);
                            if (mAdapter.getItemCount() == 0) {
                                currentPage = 1;
                            }
                        }
                    } else { // loading more failed, roll back the page counter
                        // Undoes the increment done in getOrdersById, so the same page is asked
                        // for again. For example, a failed request for page 4 leaves currentPage
                        // at 4, not 5.
                        currentPage--;
                    }
                }
                if (!adapterSet) {
                    mRecycler.setAdapter(mAdapter);
                    adapterSet = true;
                }
                // Every reply, good or bad, hides the bottom spinner. Clearing flagRefresh makes
                // the next load-more append.
                mRecycler.hideMoreProgress();
                flagRefresh = false;
            }
        };
        // The first load with a known user behaves like a refresh from page 1.
        if (uid != -1) {
            flagRefresh = true;
            currentPage = 1;
            getOrders();
        } else {
            mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
            Toast.makeText(this, "请先返回个人中心进行登录！", Toast.LENGTH_SHORT).show();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes the screen at once and consumes the event, and every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // This is the Up button enabled at the end of onCreate.
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the call in onPause so the analytics agent can measure how long this screen
        // is in front.
        MobclickAgent.onResume(this);
        Log.d(TAG, "OnResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG, "onPause");
    }

    /**
     * The layout must contain a SuperRecyclerView with id list, which onCreate looks up.
     */
    protected int getLayoutId() {
        return R.layout.activity_show_order;
    }

    protected boolean isSwipeToDismissEnabled() {
        return true;
    }

    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Builds an order locally with fixed prices and five clothes entries. The serial is the
     * literal prefix plus the counter, and the status is the counter after increment mod 10. For
     * example, the first call gives suffix 0 and status 1, and the tenth gives suffix 9 and status
     * 0.
     */
    private GetAllOrdersResponse.OrderInfo getOrder() {
        GetAllOrdersResponse.OrderInfo order = new GetAllOrdersResponse.OrderInfo();
        order.orderSn = "11123445" + (count++);
        order.payPrice = 100f;
        order.totalPrice = 120f;
        order.orderStatus = count % 10;
        ArrayList<GetAllOrdersResponse.ClothesInfo> clothes = new ArrayList<GetAllOrdersResponse.ClothesInfo>();
        for (int i = 0; i < 5; i++) {
            GetAllOrdersResponse.ClothesInfo cloth = new GetAllOrdersResponse.ClothesInfo();
            cloth.clothesName = "Suit" + i;
            cloth.fixedPrice = 100f;
            cloth.salePrice = 50f;
            cloth.mainPic = "/img/cc.png";
            clothes.add(cloth);
        }
        order.clothes = clothes;
        return order;
    }

    @Override
    public void onRefresh() { // reload starting from page 1
        // Without a user no request is sent; a toast asks the user to log in from the personal
        // centre first.
        if (uid == -1) {
            mAdapter.notifyItemChanged(0);
            Toast.makeText(this, "请先返回个人中心进行登录！", Toast.LENGTH_SHORT).show();
        } else {
            // flagRefresh is set before the request so the handler replaces the rows instead of
            // appending.
            flagRefresh = true;
            currentPage = 1;
            // Pages past the last one seen before may exist now, so load-more may ask again.
            flagNoMoreOrders = false;
            getOrders();
        }
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        if (uid == -1) {
            mAdapter.notifyItemChanged(0);
            Toast.makeText(this, "请先返回个人中心进行登录！", Toast.LENGTH_SHORT).show();
        } else {
            // Once the last page has arrived, only the spinner is hidden and no request goes out.
            // Load-more leaves flagRefresh false, so its replies append.
            if (flagNoMoreOrders) {
                mRecycler.hideMoreProgress();
            } else {
                getOrders();
            }
        }
    }

    /**
     * Holds a row's views, looked up once per inflation so binding does not repeat findViewById.
     * mContainer is the horizontal strip of clothes pictures.
     */
    public static final class MyOrderListItemHolder extends RecyclerView.ViewHolder {
        RecyclerView mContainer = null;

        TextView txtOrderStatus;
        TextView txtOrderSn;
        ImageButton btnDeleteOrder;
        TextView txtOrderBill;
        TextView btnAction;

        public MyOrderListItemHolder(View itemView) {
            super(itemView);
            txtOrderStatus = (TextView) itemView.findViewById(R.id.txt_show_order_status);
            txtOrderSn = (TextView) itemView.findViewById(R.id.txt_show_order_sn);
            btnDeleteOrder = (ImageButton) itemView.findViewById(R.id.image_btn_delete_this_order);
            mContainer = (RecyclerView) itemView.findViewById(R.id.image_container);
            txtOrderBill = (TextView) itemView.findViewById(R.id.txt_show_order_bill);
            btnAction = (TextView) itemView.findViewById(R.id.btn_action);
        }

        /**
         * The listener goes on the whole row view, not on any single child.
         */
        public void setOnClickListener(View.OnClickListener l) {
            itemView.setOnClickListener(l);
        }
    }

    /**
     * Sends the order id with the DEL_ORDER command, whose numeric id is passed as a string. Only
     * optStatus 0 counts as success; a null response, a null result or any other status shows a
     * failure toast, and a network error is only logged. The row was removed from the adapter
     * before this call, and neither failure path puts it back.
     */
    private void deleteOrder(int orderId) {
        RequestParams request = new RequestParams();
        request.put("orderId", orderId);
        HttpUtil.jsonRequest(this, ApiCommand.DEL_ORDER.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if (resp == null || resp.result == null || resp.result.optStatus != 0) {
                    Toast.makeText(ctx, "删除失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.d(TAG, error.getMessage() + "");
            }
        });
    }

    /**
     * Reads the uid from preferences on each call instead of using the uid field; both come from
     * the same key.
     */
    public void getOrders() {
        SharedPreferences settings = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        getOrdersById(settings.getInt("uid", -1));
    }

    private void getOrdersById(int userId) {
        RequestParams request = new RequestParams();
        request.put("uid", userId);
        // Post-increment: the request carries the current value and the counter advances at once.
        // For example, a refresh sets 1, the request asks for page 1, currentPage becomes 2, and
        // the next load-more asks for page 2.
        request.put("page", currentPage++);
        request.put("pageSize", PAGE_SIZE);

        HttpUtil.jsonRequest(ctx, ApiCommand.GET_ALL_ORDERS.commandId + "", request,
                new VolleyRequestListener() {

                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, response);
                        GetAllOrdersResponse resp = JsonMapper.fromJson(response, GetAllOrdersResponse.class);
                        Message msg = Message.obtain();
                        // Success needs optStatus other than 1 and a non-empty list. An empty page
                        // is sent as what 0, the same as a failure, so on load-more the counter
                        // rolls back and on refresh the old rows stay.
                        if (resp != null && resp.result != null && resp.result.optStatus != 1) {
                            if (resp.result.list != null && resp.result.list.size() > 0) { // got orders
                                msg.what = 1;
                                msg.obj = resp.result;
                                // Good results reach the handler after a one-second delay, while
                                // failures are sent at once.
                                handler.sendMessageDelayed(msg, 1000);
                                return;
                            }
                        }
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        // If the error has no message, string concatenation prints "null".
                        Log.d(TAG, "Sending request failed, cause:" + error.getMessage());
                    }
                });
    }

    /**
     * A non-static inner class, so binding can use the activity's ctx, getString, startActivity,
     * mAdapter and deleteOrder. It owns its own items list and sends a matching notify call after
     * each change so the RecyclerView stays in step.
     */
    public final class MyRecyclerAdapter extends RecyclerView.Adapter<MyOrderListItemHolder> {

        ArrayList<GetAllOrdersResponse.OrderInfo> items = null;
        GestureDetector gesture;

        public MyRecyclerAdapter(List<GetAllOrdersResponse.OrderInfo> modelData) {
            items = new ArrayList<GetAllOrdersResponse.OrderInfo>();
            if (modelData != null && modelData.size() > 0) {
                items.addAll(modelData);
            }
            // Only onSingleTapUp returns true; the other callbacks keep the default false. So
            // gesture.onTouchEvent is true just for a finished tap, and the strip's touch listener
            // opens the detail screen on a tap but leaves scrolling to the strip.
            gesture = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        public MyRecyclerAdapter() {
            this(null);
        }

        @Override
        public MyOrderListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_one_order_item, parent, false);
            return new MyOrderListItemHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void add(GetAllOrdersResponse.OrderInfo newItem) {
            // Appends at the end by inserting at index size.
            insert(newItem, items.size());
        }


        @Override
        public void onBindViewHolder(final MyOrderListItemHolder holder, int position) {
            final GetAllOrdersResponse.OrderInfo order = items.get(position);
            holder.txtOrderSn.setText("订单号: " + order.orderSn + "  ");
            holder.txtOrderBill.setText(" ￥" + order.payPrice);
            // Delete is hidden for status 2 unless washStatus is 100. For example, status 2 with
            // washStatus 100 shows the button, while status 2 with washStatus 5 hides it.
            if (order.orderStatus == 2 && order.washStatus != 100) {
                holder.btnDeleteOrder.setEnabled(false);
                holder.btnDeleteOrder.setVisibility(View.INVISIBLE);
            } else {
                holder.btnDeleteOrder.setEnabled(true);
                holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                holder.btnDeleteOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(ctx)
                                .content("您确定要删除该订单？")
                                .positiveText("确定").negativeText("取消")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The row is removed locally first, by object identity,
                                        // and only then is the delete request sent.
                                        mAdapter.removeItem(order);
                                        deleteOrder(order.orderId);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                    }
                                }).show();
                    }
                });
            }

            // The label is read at click time, so the status switch further down, which sets the
            // label, decides the action even though it runs after this line.
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView btn = (TextView) v;
                    final String actionType = btn.getText().toString();
                    if (actionType.equals(getString(R.string.btn_edit_order))) {
                        Intent intent = new Intent(ctx, ConfirmOrderActivity.class);
                        intent.putExtra("orderId", order.orderId);
                        startActivity(intent);
                    } else if (actionType.equals(getString(R.string.btn_remake_order))) {
                    } else if (actionType.equals(getString(R.string.btn_track_express_package))) {
                        Intent intent = new Intent(ctx, TrackExpressPackageActivityNew.class);
                        intent.putExtra("orderSn", order.orderSn);
                        intent.putExtra("deliverId", order.deliveryId);
                        intent.putExtra("orderId", order.orderId);
                        ctx.startActivity(intent);
                    } else if (actionType.equals(getString(R.string.btn_pay_bill))) {
                        // Payment receives the price, serial, total and id in a Bundle; the
                        // "washType" key carries deliveryId.
                        Intent intent = new Intent(ctx, SettleAccountActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("payPrice", order.payPrice);
                        bundle.putString("orderSn", order.orderSn);
                        bundle.putFloat("totalPrice", order.totalPrice);
                        bundle.putInt("orderId", order.orderId);
                        bundle.putInt("washType", order.deliveryId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            String status = "";
            // The colour and the enabled state are reset on every bind because holders are
            // recycled, and cases 0, 10 and 11 do not set their own colour.
            holder.txtOrderStatus.setTextColor(defaultColor);
            holder.btnAction.setEnabled(true);
            // Status 1 gives a pay button, 2 a tracking button and 9 an edit button, and 0 and 10
            // show an empty label with no background. Any status not listed leaves the status text
            // empty and keeps the label and background from the holder's previous row, with the
            // button still enabled.
            switch (order.orderStatus) {
                case 0:
                    status = "无效";
                    holder.btnAction.setText("");
                    holder.btnAction.setBackgroundResource(0);
                    break;
                case 1:
                    status = "待付款";
                    holder.txtOrderStatus.setTextColor(redColor);
                    holder.btnAction.setBackgroundResource(R.drawable.red_round_rect_button);
                    holder.btnAction.setText(getString(R.string.btn_pay_bill));
                    break;
                case 2:
                    status = "已支付";
                    holder.txtOrderStatus.setTextColor(blueColor);
                    holder.btnAction.setText(getString(R.string.btn_track_express_package));
                    holder.btnAction.setBackgroundResource(R.drawable.round_rect_button);
                    break;
                case 9:
                    status = "已过期";
                    holder.txtOrderStatus.setTextColor(redColor);
                    holder.btnAction.setText(getString(R.string.btn_edit_order));
                    holder.btnAction.setBackgroundResource(R.drawable.round_rect_button);
                    break;
                case 10:
                    status = "已取消";
                    holder.btnAction.setText("");
                    holder.btnAction.setBackgroundResource(0);
                    break;

                // Status 11 disables the button but leaves the label and background from whatever
                // row this holder showed before, and the status text stays empty. The next bind
                // turns the button back on.
                case 11:
                    holder.btnAction.setEnabled(false);
                    break;
                default:
                    break;
            }
            holder.txtOrderStatus.setText(status);

            MyGallery.MyGalleryAdapter clothesDetailAdapter;
            // Holders are recycled together with their inner strip, so an existing gallery adapter
            // is cleared and refilled. Only a fresh holder gets a horizontal layout manager and a
            // new adapter.
            RecyclerView.Adapter adapter = holder.mContainer.getAdapter();
            if (adapter != null && (adapter instanceof MyGallery.MyGalleryAdapter)) {
                clothesDetailAdapter = (MyGallery.MyGalleryAdapter) adapter;
                clothesDetailAdapter.clear();
            } else {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.mContainer.setLayoutManager(mLayoutManager);
                holder.mContainer.setHasFixedSize(true);
                clothesDetailAdapter = new MyGallery.MyGalleryAdapter(ctx);
                holder.mContainer.setAdapter(clothesDetailAdapter);
            }
            // order.clothes must not be null, because a for-each loop over null throws.
            for (GetAllOrdersResponse.ClothesInfo clothes : order.clothes) {
                clothesDetailAdapter.addItem(clothes);
            }

            View.OnClickListener viewClickedListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, OrderDetailActivity.class);
                    intent.putExtra("orderId", order.orderId);
                    ctx.startActivity(intent);
                }
            };
            // A tap anywhere else on the row opens the same order detail screen.
            holder.setOnClickListener(viewClickedListener);

            // The inner strip takes the touches inside it, so it needs its own listener to open
            // the detail screen on a tap.
            holder.mContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret;
                    if (gesture.onTouchEvent(event)) {
                        Intent intent = new Intent(ctx, OrderDetailActivity.class);
                        intent.putExtra("orderId", order.orderId);
                        ctx.startActivity(intent);
                        ret = true;
                    } else
                        ret = false;
                    return ret;
                }
            });
        }

        public void insert(GetAllOrdersResponse.OrderInfo newItem, int position) {
            // The position must be between 0 and size; otherwise List.add throws
            // IndexOutOfBoundsException.
            items.add(position, newItem);
            notifyItemInserted(position);
        }

        public boolean remove(int position) {
            boolean ret;
            // An out-of-range position changes nothing and returns false.
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyItemRemoved(position);
                ret = true;
            } else
                ret = false;
            return ret;
        }

        public void update(int position, int status) {
        }

        public void copyData() {
            ArrayList<GetAllOrdersResponse.OrderInfo> data = new ArrayList<GetAllOrdersResponse.OrderInfo>();
            data.addAll(items);
        }

        public void clear() {
            // The size is taken before clearing so the removal range covers every old row; for
            // example, 50 rows notifies the removal of positions 0 to 49.
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }

        /**
         * newItems must not be null; the handler only passes lists checked as non-empty.
         */
        public void addAll(List<GetAllOrdersResponse.OrderInfo> newItems) {
            int size = items.size();
            items.addAll(newItems);
            // The whole added range is announced, starting at the old end.
            notifyItemRangeInserted(size, newItems.size());
        }

        /**
         * Matches by reference, not equals, so only the object bound to the tapped row is removed.
         * Null does nothing, and the loop breaks right after the removal, so the iterator is never
         * advanced over the changed list.
         */
        public void removeItem(GetAllOrdersResponse.OrderInfo order) {
            if (order != null) {
                int index = -1;
                for (GetAllOrdersResponse.OrderInfo o : items) {
                    ++index;
                    if (order == o) {
                        remove(index);
                        break;
                    }
                }
            }
        }
    }
}
