/*
 * Shows the signed-in user's orders as a vertical list that loads further pages when the user
 * swipes up at its end. getOrders sends a paged request for the uid stored in shared preferences.
 * The JSON reply is parsed on a single background thread and handed to a main-thread Handler as a
 * message. What 1 carries a result to append to MyRecyclerAdapter. What 0 rolls back the page
 * counter. The gesture listener watches touches on the list, and when the last bound item is the
 * one showing, it calls getOrders again. Each order row holds a nested horizontal RecyclerView
 * that lists the order's clothes.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse.OrderInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowMyOrdersActivity extends ActionBarActivity implements ActionMode.Callback,
        View.OnClickListener, RecyclerView.OnItemTouchListener {

    /**
     * Log tag shared by the lifecycle logs and the request callbacks.
     */
    private static final String TAG = "ShowMyOrdersActivity";
    /**
     * Number of orders asked for per request, sent as pageSize.
     */
    private static final int PAGE_SIZE = 8;
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;
    private Context ctx;
    private MyRecyclerAdapter adapterOrder = null;
    private Handler handler;
    /**
     * Set once the server reports the last page; from then on getOrders only shows a toast and
     * sends no request.
     */
    private boolean flagNoMoreOrders = false;
    /**
     * Single background thread that parses JSON replies, so parsing never runs on the UI thread.
     */
    private ExecutorService exec;
    /**
     * User id read from preferences; -1 means none is stored, and then no request is made.
     */
    private int uid = -1;
    /**
     * One-based number of the next page to request; getOrders post-increments it and a failed load
     * decrements it back.
     */
    private int currentPage = 1;
    /**
     * Position most recently bound by the adapter, used by onScroll to tell whether the bottom of
     * the list is on screen.
     */
    private int currentShowingPosition = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        exec = Executors.newSingleThreadExecutor();
        ctx = this;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_show_orders);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty because the constructor ignores null; pages are appended later through
        // addItems.
        adapterOrder = new MyRecyclerAdapter(null, this.ctx);
        recyclerView.setHasFixedSize(true);

        SharedPreferences sp = this.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);

        // Missing key yields -1, the not-signed-in marker checked just below.
        uid = sp.getInt("uid", -1);

        if(uid != -1){
            // Built on the main thread in onCreate, so handleMessage runs on the UI thread, where
            // the adapter and RecyclerView may be changed.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg){

                    if(msg.what == 1){

                        GetAllOrdersResponse.GetOrdersResult result = (GetAllOrdersResponse.GetOrdersResult)msg.obj;
                        // Appends the page, so earlier pages stay in the list. For example, page 3
                        // with totalPages 3 sets the flag below and ends further loading.
                        adapterOrder.addItems(result.list);
                        // last page reached, stop loading more
                        if(result.page == result.totalPages){
                            flagNoMoreOrders = true;
                        }

                        // setAdapter and scrollToPosition may rebind rows, and each bind
                        // overwrites currentShowingPosition, so the value is saved here and put
                        // back afterwards.
                        int position = currentShowingPosition;
                        recyclerView.setAdapter(adapterOrder);
                        recyclerView.scrollToPosition(currentShowingPosition);
                        currentShowingPosition = position;
                    }else {
                        // Undoes the post-increment in getOrders, so the same page is requested
                        // again next time. For example, a failed request for page 2 leaves
                        // currentPage at 2 instead of 3.
                        currentPage--;
                        Toast.makeText(ctx, "no more data", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Only called when a uid exists, which also guarantees handler is non-null when a
            // reply arrives.
            getOrders();
            // The listener and gestureDetector are attached together, so onInterceptTouchEvent
            // never sees a null detector.
            recyclerView.addOnItemTouchListener(this);
            this.gestureDetector = new GestureDetectorCompat(this, new RecyclerViewDemoOnGestureListener());
        }else{
            Toast.makeText(this, "not signed in", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Umeng analytics session tracking; it is paired with the MobclickAgent.onPause call in
        // onPause.
        MobclickAgent.onResume(this);
        Log.d(TAG,"OnResume");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(TAG,"onPause");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Lets the parsing thread end, so it no longer holds this activity.
        exec.shutdown();
    }

    /**
     * Either shows a toast when the last page was already loaded, or starts an asynchronous
     * request whose outcome reaches the handler as message 1 or 0.
     */
    private void getOrders(){

        if(flagNoMoreOrders){
            Toast.makeText(this.ctx, "no more data", Toast.LENGTH_SHORT).show();

        }else {

            RequestParams request = new RequestParams();
            request.put("uid", uid);

            // Sends the current page and then advances the counter. The first call sends page 1
            // and leaves currentPage at 2.
            request.put("page", currentPage++);
            request.put("pageSize", PAGE_SIZE);

            // Make request for JSONObject
            HttpUtil.jsonRequest(ctx, ApiCommand.GET_ALL_ORDERS.commandId + "", request,
                    new VolleyRequestListener() {
                        @Override
                        public void onSuccess(final String response) {
                            Log.d(TAG, response);
                            // A reply that arrives after the activity is destroyed is dropped.
                            if (exec.isShutdown()) {
                                return;
                            }

                            // Parsing is moved onto exec; the result comes back to the UI thread
                            // only through handler.sendMessage.
                            exec.submit(new Runnable() {

                                @Override
                                public void run() {
                                    GetAllOrdersResponse resp = JsonMapper.fromJson(response, GetAllOrdersResponse.class);
                                    Message msg = Message.obtain();
                                    // A reply counts as success only when it parses, carries a
                                    // result, has an optStatus other than 1 and holds at least one
                                    // order. Anything else is reported as 0, which also covers an
                                    // empty page.
                                    if (resp != null && resp.result != null && resp.result.optStatus != 1
                                            && resp.result.list.size() > 0){
                                        msg.what = 1;
                                        msg.obj = resp.result;
                                    }else {
                                        msg.what = 0;
                                    }
                                    handler.sendMessage(msg);
                                }
                            });
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            // Reported as a failed load, so the handler rolls back currentPage
                            // just as for a bad reply.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            Log.d(TAG, "Sending request failed, cause:" + error.getMessage());
                            HttpUtil.showErrorToast(ctx, error);
                        }
                    }

            );
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // Chooses a toast by the id of the clicked view; ids not listed fall through to the
        // default message.
        switch (v.getId()) {
            case R.id.card_view:
                Toast.makeText(this,"clicked the card view", Toast.LENGTH_SHORT).show();
                break;
            case R.id.order_item_container:
                Toast.makeText(this,"clicked the order item1", Toast.LENGTH_SHORT).show();
                break;
            case R.id.image_btn_delete_this_order:

                Toast.makeText(this,"clicked the delete button!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_action:

                Toast.makeText(this,"clicked the action button!", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this,"clicked the item! default", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here cancels any action mode started with this callback.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // Only feeds the gesture detector. Returning false lets the RecyclerView keep handling its
        // own scrolling and taps.
        this.gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Adapter for a list of maps keyed resId, name, currentPrice and previousPrice.
     */
    private final class MyClothesDetailAdapter extends BaseAdapter {

        ArrayList<HashMap<String, Object>> clothesDetails = new ArrayList<HashMap<String, Object>>();

        @Override
        public int getCount() {
            return clothesDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return clothesDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> clothes = clothesDetails.get(position);
            // Inflates a fresh row on every call; convertView is not reused.
            View v = LayoutInflater.from(ctx).inflate(R.layout.layout_one_clothes_detail, null);

            ImageView image = (ImageView) v.findViewById(R.id.image_show_one_clothes_image);
            TextView txtName = (TextView) v.findViewById(R.id.clothes_detail_name);
            TextView txtPriceNow = (TextView) v.findViewById(R.id.clothes_detail_current_price);
            TextView txtPriceBefore = (TextView) v.findViewById(R.id.clothes_detail_previous_price);

            // Values are cast to the types expected under each key; a key with a different type
            // throws ClassCastException.
            image.setImageResource((int) clothes.get("resId"));
            txtName.setText((String) clothes.get("name"));
            txtPriceNow.setText((String) clothes.get("currentPrice"));
            // setText with an int looks the value up as a string resource id rather than printing
            // the number.
            txtPriceBefore.setText((int) clothes.get("previousPrice"));

            return v;
        }

    }

    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * Returning true marks every scroll as consumed by this listener.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            super.onScroll(e1, e2, distanceX, distanceY);

            // load the next page on a strong upward swipe at the last item
            if(currentShowingPosition == adapterOrder.getItemCount() - 1 && e2.getY() - e1.getY() < 0){
                // distanceY is the movement since the previous scroll event, positive when the
                // finger moves up, so only a step of more than 200 pixels loads the next page.
                if(distanceY > 200)
                getOrders();
            }

            return true;
        }

    }

    /**
     * Caches the views of one order row so they are looked up once per inflated row rather than on
     * every bind.
     */
    public static final class MyOrderListItemHolder extends RecyclerView.ViewHolder {

        TextView txtOrderStatus;
        TextView txtOrderSn;
        TextView txtOrderBill;
        ImageButton btnDeleteOrder;
        Button btnAction;
        RecyclerView mContainer = null;

        public MyOrderListItemHolder(View itemView) {
            super(itemView);

            txtOrderStatus = (TextView) itemView.findViewById(R.id.txt_show_order_status);

            txtOrderSn = (TextView) itemView.findViewById(R.id.txt_show_order_sn);
            btnDeleteOrder = (ImageButton) itemView.findViewById(R.id.image_btn_delete_this_order);
            btnAction = (Button) itemView.findViewById(R.id.btn_action);
            // Nested horizontal list for the order's clothes; onBindViewHolder sets up its layout
            // manager and adapter.
            mContainer = (RecyclerView) itemView.findViewById(R.id.image_container);
            txtOrderBill = (TextView) itemView.findViewById(R.id.txt_show_order_bill);
        }
    }

    /**
     * Inner rather than static so that binding can update the activity's currentShowingPosition.
     */
    public final class MyRecyclerAdapter extends RecyclerView.Adapter<MyOrderListItemHolder> {

        ArrayList<OrderInfo> items = null;
        Context ctx;

        /**
         * Copies the given orders into its own list; null or empty input leaves it empty.
         */
        public MyRecyclerAdapter(List<OrderInfo> modelData, Context ctx) {
            items = new ArrayList<>();
            this.ctx = ctx;
            if (modelData != null && modelData.size() > 0) {
                items.addAll(modelData);
            }
        }

        @Override
        public MyOrderListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_one_order_item, parent, false);

            MyOrderListItemHolder holder = new MyOrderListItemHolder(itemView);

            return holder;
        }

        @Override
        public void onBindViewHolder(MyOrderListItemHolder holder, int position) {

            //update the current showing position
            currentShowingPosition = position;

            OrderInfo order = items.get(position);

            holder.txtOrderSn.setText(order.orderSn);

            holder.txtOrderBill.setText("$ " + order.payPrice);
            // Rows are recycled, so the delete button is disabled and hidden on every bind. Only
            // status 4 turns it back on, which keeps it from carrying over from a completed order.
            holder.btnDeleteOrder.setEnabled(false);

            holder.btnDeleteOrder.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Toast.makeText(ctx,"clicked the delete button!", Toast.LENGTH_SHORT).show();
                }
            });

            holder.btnAction.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Toast.makeText(ctx,"clicked the action button!", Toast.LENGTH_SHORT).show();
                }
            });

            holder.btnDeleteOrder.setVisibility(View.INVISIBLE);

            String status = "";
            // Maps the numeric status to a label and an action button text. Values outside 1, 2,
            // 4, 9 and 10 fall to the default.
            switch (order.orderStatus){
                case 1:
                    status = "待付款";
                    holder.btnAction.setText("付款");
                    break;
                case 2:
                    status = "处理中";
                    holder.btnAction.setText("订单追踪");
                    break;
                case 4:
                    status = "已完成";
                    holder.btnAction.setText("再次下单");
                    holder.btnDeleteOrder.setEnabled(true);
                    holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    status = "已取消";
                    holder.btnAction.setText("再次下单");
                    break;
                case 9:
                    status = "超时";
                    holder.btnAction.setText("修改订单");
                    break;
                default:
                    status = "无效";
                    holder.btnAction.setText("再次下单");
                    break;
            }

            holder.txtOrderStatus.setText(status);

            RecyclerView.Adapter adapter = holder.mContainer.getAdapter();

            MyGallery.MyGalleryAdapter clothesDetailAdapter;

            // A row that has no MyGalleryAdapter yet gets a horizontal layout manager and a new
            // adapter. A recycled row clears and refills its existing adapter, so clothes of the
            // previous order never remain.
            if(adapter == null || (adapter != null && !(adapter instanceof MyGallery.MyGalleryAdapter))){

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.ctx);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.mContainer.setLayoutManager(mLayoutManager);

                holder.mContainer.setHasFixedSize(true);
                clothesDetailAdapter = new MyGallery.MyGalleryAdapter();
            }else{

                clothesDetailAdapter = (MyGallery.MyGalleryAdapter)adapter;
                clothesDetailAdapter.clear();
            }


            for(GetAllOrdersResponse.ClothesInfo clothes : order.clothes) {
                clothesDetailAdapter.addItem(clothes);
            }

            // Setting the adapter again, even the same instance, makes the nested list redraw with
            // the refilled items.
            holder.mContainer.setAdapter(clothesDetailAdapter);
        }

        /**
         * The order is always appended at the end, so the notified position matches only when it
         * equals the item count before the add.
         */
        public void addItem(OrderInfo newItem, int position) {
            items.add(newItem);
            notifyItemInserted(position);
        }

        /**
         * add the model data to the final items list.
         * @param newItems
         */
        public void addItems(List<OrderInfo> newItems){
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list; otherwise the removal
         * animates at that position.
         */
        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        public void updateItem(int position, int status){

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

}
