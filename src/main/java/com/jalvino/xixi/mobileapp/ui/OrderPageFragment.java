/*
 * Shows the signed-in user's orders in a pull-to-refresh list. It loads them from the server one
 * page at a time and lets each row be cancelled, paid, tracked, opened, or settled for a price
 * difference. getOrders reads the uid from the "userInfo" preferences and asks for page
 * currentPage of PAGE_SIZE orders. A header pull, a successful cancel, a settled difference, or a
 * RefreshOrderEvent from EventBus resets currentPage to 1, clears the adapter and reloads; a
 * footer pull increments the page and appends. A difference payment runs from a row button through
 * alertDialog, getRechargeDetail and confirmPay into Alipay, whose result comes back through
 * mHandler; mDifferencesPriceId and mRecharge carry state between these steps.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.alipay.AlipayUtil;
import com.jalvino.xixi.mobileapp.alipay.Result;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.AddAddressResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.jalvino.xixi.mobileapp.net.responses.RechargResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.RefreshOrderEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class OrderPageFragment extends Fragment {

    private static final String TAG = "OrderPageFragment";
    private PullToRefreshListView pullToRefreshListView = null;
    /**
     * The ListView wrapped by pullToRefreshListView; the adapter is attached to it, not to the
     * wrapper.
     */
    private ListView listView = null;
    private OrderListAdapter myAdapter;
    /**
     * Sent as pageSize with every order request, so a request with currentPage 3 asks the server
     * for page 3 of 10 orders.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * One-based page number of the next request. It is reset to 1 before each full reload and
     * incremented by each footer pull, so loaded rows accumulate across pages in the adapter.
     */
    private int currentPage = 1;
    /**
     * Re-read from preferences on every getOrders call; -1 is both the default and the value that
     * stops the request.
     */
    private int uid = -1;
    /**
     * Set to the hosting activity in onCreateView, before any request is sent; the network
     * callbacks and dialogs below use it for toasts and intents.
     */
    private Context ctx;
    private ViewStub noDataStub;
    /**
     * Shown in place of the list when no uid is stored or when page 1 comes back empty.
     */
    private RelativeLayout noDataLayout;
    /**
     * Shown for loads not started by a pull gesture, for the recharge lookup and for
     * confirmReceiveCloth; every success and error path of those requests dismisses it.
     */
    private CustomProgressDialog loadingDialog;
    private ImageView wash_cloth_message;

    /**
     * Built once and shared by every row. Its confirm button reads mDifferencesPriceId when
     * tapped, so it acts on whichever row last set that field.
     */
    private AlertDialog alertDialog;
    /**
     * Written by a row's difference button just before alertDialog is shown, then passed to
     * getRechargeDetail on confirm.
     */
    private int mDifferencesPriceId;

    /**
     * Filled by getRechargeDetail. confirmPay reads its price, and mHandler later reads its
     * rechargeSn, so it must still describe the pending recharge when the payment result arrives.
     */
    private RechargResponse.Recharge mRecharge;

    /**
     * Receives the messages from the AlipayUtil created in confirmPay. what 1 carries the raw
     * payment result string in obj; what 2 only toasts obj; any other value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Result parses the raw string so that its resultStatus can be compared below.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();
                        // The server confirmation identifies the payment by mRecharge.rechargeSn,
                        // sent under the key orderSn, which is the same number confirmPay handed
                        // to Alipay.
                        RequestParams request = new RequestParams();
                        request.put("orderSn", mRecharge.rechargeSn);

                        HttpUtil.jsonRequest(ctx, ApiCommand.CONFIRM_PAY_OK.commandId + "", request, new VolleyRequestListener() {
                            @Override
                            public void onSuccess(String response) {
                                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                                // Only optStatus 0 counts as confirmed; a null parse, a missing
                                // result or any other status shows the error toast and leaves the
                                // list unchanged.
                                if (resp != null && resp.result != null && resp.result.optStatus == 0) {
                                    //刷新页面
                                    currentPage = 1;
                                    // Clearing before getOrders with currentPage 1 makes page 1
                                    // replace the rows instead of being appended after them; every
                                    // full reload in this class uses this same three-step order.
                                    myAdapter.clearData();
                                    getOrders();
                                    Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, "支付结果返回异常！", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNetError(VolleyError error) {
                                Toast.makeText(ctx, "网络连接失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(ctx, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ctx, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 2: {
                    // Shows msg.obj as text after a fixed prefix; nothing else reacts to this
                    // message.
                    Toast.makeText(ctx, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }


    };

    /**
     * Takes no arguments and sets no bundle, so it is equivalent to calling the constructor.
     */
    public static OrderPageFragment newInstance() {
        OrderPageFragment fragment = new OrderPageFragment();
        return fragment;
    }

    public OrderPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent receives posts during the
        // whole fragment lifetime, including while the view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_page, container, false);
        ctx = getActivity();
        // Created before getOrders below, which may show it immediately.
        loadingDialog = CustomProgressDialog.createDialog(ctx);
        wash_cloth_message = (ImageView) view.findViewById(R.id.wash_cloth_message);
        // The message icon only opens the chat screen through ApplicationUtil; it does not touch
        // the order list.
        wash_cloth_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationUtil.startMeChatConfig(getActivity());
            }
        });
        // Built once per view; confirming calls getRechargeDetail with the id the tapped row
        // stored, and cancelling just closes the dialog.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定补差价吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRechargeDetail(mDifferencesPriceId);
                    }
                }).setNegativeButton("取消", null).create();


        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.my_order_pull_refresh_list);
        // BOTH enables header and footer pulls, and the listener below tells them apart with
        // isHeaderShown and isFooterShown.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshListView.getRefreshableView();
        myAdapter = new OrderListAdapter();
        listView.setAdapter(myAdapter);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.noDataLayout);
        myAdapter.clearData();
        //请求网络，获取数据
        getOrders();
        // A header pull reloads from page 1. A footer pull asks for the next page and appends it,
        // for example going from page 2 to page 3 after 20 rows are loaded.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    currentPage = 1;
                    myAdapter.clearData();
                    getOrders();
                } else if (refreshView.isFooterShown()) {
                    currentPage++;
                    getOrders();
                }
            }
        });
        return view;
    }

    /**
     * Loads page currentPage for the stored uid and appends it to the adapter. Callers that want a
     * full reload must reset currentPage and clear the adapter first.
     */
    private void getOrders() {
        // Reading the uid on every call means a sign-in or sign-out between loads takes effect at
        // the next refresh.
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = sp.getInt("uid", -1);
        // With no uid, no request is sent: the pull indicator is stopped and the list is swapped
        // for the no-data layout.
        if (uid == -1) {
            ApplicationUtil.showToast("您还没有登陆");
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // The dialog is skipped during a pull because the list's own header or footer
            // indicator already shows progress.
            if (!pullToRefreshListView.isHeaderShown() && !pullToRefreshListView.isFooterShown()) {
                loadingDialog.show();
            }
            RequestParams request = new RequestParams();
            request.put("uid", uid);
            request.put("page", currentPage);
            request.put("pageSize", PAGE_SIZE);
            // The command id is sent as a string; the response arrives in onSuccess as raw JSON.
            HttpUtil.jsonRequest(getActivity(), ApiCommand.GET_ALL_ORDERS.commandId + "", request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, response);
                    // Both progress indicators are stopped before parsing, so they end even when
                    // the response turns out to be unusable.
                    pullToRefreshListView.onRefreshComplete();
                    loadingDialog.dismiss();
                    GetAllOrdersResponse resp = JsonMapper.fromJson(response, GetAllOrdersResponse.class);

                    // A null parse, a missing result, optStatus 1 or a missing list all count as a
                    // server error; the toast is shown and the current rows are kept.
                    if (resp == null || resp.result == null || resp.result.optStatus == 1 || resp.result.list == null) {
                        ApplicationUtil.showToast("服务器异常！");
                    } else {
                        // An empty page 1 shows the no-data layout. An empty later page keeps the
                        // list visible: if page 3 returns 0 orders, the 20 rows already loaded
                        // stay shown.
                        if (resp.result.list.size() == 0 && currentPage == 1) {
                            pullToRefreshListView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        }
                        // Runs even for an empty page, which then only triggers
                        // notifyDataSetChanged.
                        myAdapter.addData(resp.result.list);
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    // Both indicators are stopped first so a failed pull does not leave the header
                    // or footer spinning.
                    loadingDialog.dismiss();
                    pullToRefreshListView.onRefreshComplete();
                    Log.d(TAG, "Sending request failed, cause:" + error.getMessage());
                    HttpUtil.showErrorToast(ctx, error);
                }
            });
        }
    }

    /**
     * Requests the recharge record for a price difference and passes it to confirmPay. The flow
     * continues only when errorCode is 1, optStatus is 0 and a recharge is present; any other
     * response just dismisses the dialog without a message.
     */
    private void getRechargeDetail(int differencesPriceId) {
        loadingDialog.show();
        final RequestParams params = new RequestParams();
        params.put("differencesPriceId", differencesPriceId);
        HttpUtil.jsonRequest(getActivity(), ApiCommand.DIFFERENCE_PRICE.commandId + "", params,
                new VolleyRequestListener() {
                    @Override
                    public void onSuccess(String response) throws IOException {
                        loadingDialog.dismiss();
                        RechargResponse rechargResponse = JsonMapper.fromJson(response, RechargResponse.class);
                        if (rechargResponse != null && rechargResponse.errorCode == 1) {
                            RechargResponse.RechargeResult rechargeResult = rechargResponse.result;
                            if (rechargeResult != null && rechargeResult.optStatus == 0) {
                                // Kept in a field rather than passed along because mHandler needs
                                // its rechargeSn when Alipay reports back, after this callback has
                                // returned.
                                mRecharge = rechargeResult.recharge;
                                if (mRecharge != null) {
                                    confirmPay();
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        loadingDialog.dismiss();
                        HttpUtil.showErrorToast(getActivity(), error);
                    }
                });
    }


    /**
     * Holds a row's views so that a recycled row, found through the view tag, is rebound without
     * repeating the findViewById lookups.
     */
    private static class ViewHolder {
        TextView orderSn = null;
        TextView orderNowPrice = null;
        TextView orderOriginalPrice = null;
        TextView orderGRType = null;
        TextView orderStatus = null;
        ImageView orderStatusImage = null;
        TextView buttonCancel = null;
        TextView buttonPay = null;
        RelativeLayout payLayout;
        TextView receiveClothText;
        LinearLayout imageLine = null;
        RelativeLayout textRelative = null;
        RelativeLayout differenceLayout;
        TextView differencesPriceText;
        TextView differenceButton;
        View lineView;
    }

    /**
     * Backs the list with orderList in the order pages arrive. Every mutator calls
     * notifyDataSetChanged so the ListView redraws.
     */
    public class OrderListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        ArrayList<GetAllOrdersResponse.OrderInfo> orderList;

        public OrderListAdapter() {
            layoutInflater = LayoutInflater.from(getActivity());
            orderList = new ArrayList<GetAllOrdersResponse.OrderInfo>();
        }

        /**
         * Appends without checking for duplicates, so loading the same page twice without clearing
         * shows its orders twice.
         */
        public void addData(Collection<GetAllOrdersResponse.OrderInfo> data) {
            orderList.addAll(data);
            notifyDataSetChanged();
        }

        public void clearData() {
            orderList.clear();
            notifyDataSetChanged();
        }

        /**
         * Matches by reference (==), not by equals, so the argument must be the same instance held
         * in orderList; null or an order that is not in the list changes nothing.
         */
        public void removeItem(GetAllOrdersResponse.OrderInfo order) {
            if (order == null)
                return;
            int index = -1;
            for (GetAllOrdersResponse.OrderInfo o : orderList) {
                // The index is incremented before the comparison, so it equals the position of o
                // when the match is found.
                index++;
                if (order == o) {
                    // The break is needed: removing from orderList inside the for-each and then
                    // continuing would make the iterator throw ConcurrentModificationException.
                    remove(index);
                    break;
                }
            }
        }

        /**
         * Returns false and leaves the list untouched for an out-of-range position; otherwise it
         * removes the row and notifies.
         */
        public boolean remove(int position) {
            if (position < 0 || position >= orderList.size())
                return false;
            else {
                orderList.remove(position);
                notifyDataSetChanged();
                return true;
            }
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        /**
         * Ids are positions, so after a removal every later row's id shifts down by one.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in the tag is reused.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.my_order_list_layout, null);
                viewHolder.orderSn = (TextView) convertView.findViewById(R.id.order_snn_text);
                viewHolder.orderNowPrice = (TextView) convertView.findViewById(R.id.order_now_price);
                viewHolder.orderOriginalPrice = (TextView) convertView.findViewById(R.id.order_original_price);
                viewHolder.orderGRType = (TextView) convertView.findViewById(R.id.order_type_text);
                viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_deliver_type);
                viewHolder.orderStatusImage = (ImageView) convertView.findViewById(R.id.order_deliver_image);
                viewHolder.buttonCancel = (TextView) convertView.findViewById(R.id.payCancelText);
                viewHolder.buttonPay = (TextView) convertView.findViewById(R.id.payConfirmText);
                viewHolder.payLayout = (RelativeLayout) convertView.findViewById(R.id.payLayout);
                viewHolder.textRelative = (RelativeLayout) convertView.findViewById(R.id.text_relative);
                viewHolder.imageLine = (LinearLayout) convertView.findViewById(R.id.image_line);
                viewHolder.differenceLayout = (RelativeLayout) convertView.findViewById(R.id.differenceLayout);
                viewHolder.differencesPriceText = (TextView) convertView.findViewById(R.id.differencesPriceText);
                viewHolder.differenceButton = (TextView) convertView.findViewById(R.id.differenceButton);
                viewHolder.lineView = convertView.findViewById(R.id.lineView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listeners created below capture this row's order, not
            // whatever order the recycled view shows later.
            final GetAllOrdersResponse.OrderInfo orderInfo = orderList.get(position);
            viewHolder.orderSn.setText(orderInfo.orderSn);
            viewHolder.orderNowPrice.setText("￥" + orderInfo.payPrice);
            viewHolder.orderOriginalPrice.setText("￥" + orderInfo.totalPrice);
            String deliveryName = "";
            String deliveryType = "";
            int imageSrcId = 0;
            // Every optional part is hidden before the branches run because rows are recycled;
            // otherwise a row that once showed the pay or difference area would keep showing it.
            viewHolder.payLayout.setVisibility(View.GONE);
            viewHolder.differenceLayout.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.GONE);
            // Status 1 is the only case that shows the pay buttons, and the cancel dialog below
            // sends a request only for this status.
            if (orderInfo.orderStatus == 1) {
                deliveryType = "未付款";
                imageSrcId = R.drawable.no_pay_140;
                viewHolder.payLayout.setVisibility(View.VISIBLE);
                viewHolder.lineView.setVisibility(View.VISIBLE);

                // Delivery ids 1 to 4 each map to a name; any other id leaves the name empty.
                if (orderInfo.deliveryId == 1) {
                    deliveryName = "智能储衣柜";
                } else if (orderInfo.deliveryId == 2) {
                    deliveryName = "上门收送";
                } else if (orderInfo.deliveryId == 3) {
                    deliveryName = "顺丰上门";
                } else if (orderInfo.deliveryId == 4) {
                    deliveryName = "门店送洗";
                }
            } else if (orderInfo.orderStatus == 2) {
                // For status 2, the label and image depend on deliveryStatus within each delivery
                // method, which has 5, 6, 5 or 3 steps for ids 1 to 4. An unmatched step leaves
                // the label empty and imageSrcId at 0.
                if (orderInfo.deliveryId == 1) {
                    deliveryName = "智能储衣柜";
                    if (orderInfo.deliveryStatus == 1) {
                        deliveryType = "等待送衣";
                        imageSrcId = R.drawable.cabinet1_140;
                    } else if (orderInfo.deliveryStatus == 2) {
                        deliveryType = "已送衣";
                        imageSrcId = R.drawable.cabinet2_140;
                    } else if (orderInfo.deliveryStatus == 3) {
                        deliveryType = "洗衣中";
                        imageSrcId = R.drawable.cabinet3_140;
                    } else if (orderInfo.deliveryStatus == 4) {
                        deliveryType = "等待取衣";
                        imageSrcId = R.drawable.cabinet4_140;
                    } else if (orderInfo.deliveryStatus == 5) {
                        deliveryType = "已完成";
                        imageSrcId = R.drawable.deliver_complete_140;
                    }

                } else if (orderInfo.deliveryId == 2) {
                    deliveryName = "上门收送";
                    if (orderInfo.deliveryStatus == 1) {
                        deliveryType = "等待接单";
                        imageSrcId = R.drawable.door1_140;
                    } else if (orderInfo.deliveryStatus == 2) {
                        deliveryType = "等待收衣";
                        imageSrcId = R.drawable.door2_140;
                    } else if (orderInfo.deliveryStatus == 3) {
                        deliveryType = "已收衣";
                        imageSrcId = R.drawable.door3_140;
                    } else if (orderInfo.deliveryStatus == 4) {
                        deliveryType = "洗衣中";
                        imageSrcId = R.drawable.door4_140;
                    } else if (orderInfo.deliveryStatus == 5) {
                        deliveryType = "派送中";
                        imageSrcId = R.drawable.door5_140;
                        // The divider is shown at this step, although this branch does not make
                        // any button row visible.
                        viewHolder.lineView.setVisibility(View.VISIBLE);
                    } else if (orderInfo.deliveryStatus == 6) {
                        deliveryType = "已完成";
                        imageSrcId = R.drawable.deliver_complete_140;
                    }
                } else if (orderInfo.deliveryId == 3) {
                    deliveryName = "顺丰上门";
                    if (orderInfo.deliveryStatus == 1) {
                        deliveryType = "等待收衣";
                        imageSrcId = R.drawable.express1_140;
                    } else if (orderInfo.deliveryStatus == 2) {
                        deliveryType = "已收衣";
                        imageSrcId = R.drawable.express2_140;
                    } else if (orderInfo.deliveryStatus == 3) {
                        deliveryType = "洗衣中";
                        imageSrcId = R.drawable.express3_140;
                    } else if (orderInfo.deliveryStatus == 4) {
                        deliveryType = "派送中";
                        imageSrcId = R.drawable.express4_140;
                        viewHolder.lineView.setVisibility(View.VISIBLE);
                    } else if (orderInfo.deliveryStatus == 5) {
                        deliveryType = "已完成";
                        imageSrcId = R.drawable.deliver_complete_140;
                    }
                } else if (orderInfo.deliveryId == 4) {
                    deliveryName = "门店送洗";
                    if (orderInfo.deliveryStatus == 1) {
                        deliveryType = "洗衣中";
                        imageSrcId = R.drawable.shop1_140;
                    } else if (orderInfo.deliveryStatus == 2) {
                        deliveryType = "洗衣完毕";
                        imageSrcId = R.drawable.shop2_140;
                    } else if (orderInfo.deliveryStatus == 3) {
                        deliveryType = "已完成";
                        imageSrcId = R.drawable.deliver_complete_140;
                    }
                }
            } else if (orderInfo.orderStatus == 10) {
                deliveryType = "订单取消";
                imageSrcId = R.drawable.over_time_140;
                if (orderInfo.deliveryId == 1) {
                    deliveryName = "智能储衣柜";
                } else if (orderInfo.deliveryId == 2) {
                    deliveryName = "上门收送";
                } else if (orderInfo.deliveryId == 3) {
                    deliveryName = "顺丰上门";
                } else if (orderInfo.deliveryId == 4) {
                    deliveryName = "门店送洗";
                }
            } else if (orderInfo.orderStatus == 3) {
                deliveryType = "已退款";
                imageSrcId = R.drawable.over_time_140;
                if (orderInfo.deliveryId == 1) {
                    deliveryName = "智能储衣柜";
                } else if (orderInfo.deliveryId == 2) {
                    deliveryName = "上门收送";
                } else if (orderInfo.deliveryId == 3) {
                    deliveryName = "顺丰上门";
                } else if (orderInfo.deliveryId == 4) {
                    deliveryName = "门店送洗";
                }
            } else {
                // Catches every status not handled above, for example 0 or 4, and gives it the
                // same label.
                deliveryType = "订单超时";
                imageSrcId = R.drawable.over_time_140;
                if (orderInfo.deliveryId == 1) {
                    deliveryName = "智能储衣柜";
                } else if (orderInfo.deliveryId == 2) {
                    deliveryName = "上门收送";
                } else if (orderInfo.deliveryId == 3) {
                    deliveryName = "顺丰上门";
                } else if (orderInfo.deliveryId == 4) {
                    deliveryName = "门店送洗";
                }
            }
            viewHolder.orderGRType.setText(deliveryName);
            // The color is chosen by comparing the label text, so changing any label string above
            // requires the same change here.
            if (deliveryType.equals("未付款")) {
                viewHolder.orderStatus.setTextColor(Color.parseColor("#F35138"));
                viewHolder.orderStatus.setText(deliveryType);


            } else if (deliveryType.equals("订单超时") || deliveryType.equals("订单取消") || deliveryType.equals("已退款")) {
                viewHolder.orderStatus.setTextColor(Color.parseColor("#888888"));
                viewHolder.orderStatus.setText(deliveryType);

            } else {
                viewHolder.orderStatus.setTextColor(Color.parseColor("#1291FF"));
                viewHolder.orderStatus.setText(deliveryType);
            }

            // imageSrcId is still 0 when no branch matched a delivery id or step.
            viewHolder.orderStatusImage.setImageResource(imageSrcId);

            //取消
            viewHolder.buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is checked again when the dialog is confirmed, against the order
                    // captured at bind time; only status 1 sends cancelOrder, and other statuses
                    // just show a toast.
                    new MaterialDialog.Builder(ctx)
                            .content("确定取消您的订单吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    if (orderInfo.orderStatus == 1) {
                                        cancelOrder(orderInfo.orderId);
                                    } else {
                                        Toast.makeText(ctx, "已付款的订单不能取消！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }
                            }).show();
                }

            });
            //付款
            viewHolder.buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order's number, id and both prices to the settlement screen, with
                    // the delivery id sent under the key washType.
                    Intent intent = new Intent(ctx, SettleAccountActivity.class);
                    intent.putExtra("orderSn", orderInfo.orderSn);
                    intent.putExtra("orderId", orderInfo.orderId);
                    intent.putExtra("payPrice",orderInfo.payPrice);
                    intent.putExtra("totalPrice",orderInfo.totalPrice);
                    intent.putExtra("washType",orderInfo.deliveryId);
                    startActivity(intent);

                }
            });

            // Opens tracking for this order; the delivery id is sent under the key deliverId,
            // spelled differently from the settlement extra.
            viewHolder.imageLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, TrackExpressPackageActivityNew.class);
                    intent.putExtra("orderSn", orderInfo.orderSn);
                    intent.putExtra("orderId", orderInfo.orderId);
                    intent.putExtra("deliverId", orderInfo.deliveryId);
                    ctx.startActivity(intent);
                }
            });
            // Copied into a final local so the listener sends the label computed for this bind to
            // the detail screen.
            final String status = deliveryType;
            viewHolder.textRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderInfo.orderId);
                    intent.putExtra("status", status);
                    ctx.startActivity(intent);

                }
            });
            // The difference area appears only when differencesPriceStatus is 1 and the amount is
            // positive; a status of 1 with an amount of 0 keeps it hidden.
            if (orderInfo.differencesPriceStatus == 1 && orderInfo.differencesPriceMoney > 0) {
                viewHolder.differenceLayout.setVisibility(View.VISIBLE);
                viewHolder.lineView.setVisibility(View.VISIBLE);
                viewHolder.differencesPriceText.setText("请补差价￥" + orderInfo.differencesPriceMoney);
                viewHolder.differenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores this row's id in the shared field right before the shared dialog
                        // opens, so the dialog's confirm button pays for this row.
                        mDifferencesPriceId = orderInfo.differencesPriceId;
                        alertDialog.show();
                    }
                });
            } else {
                viewHolder.differenceLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Cancels one order by id with no loading dialog. On optStatus 0 it reloads from page 1; any
     * other response shows a failure toast, and a network error is toasted and logged.
     */
    private void cancelOrder(int orderId) {
        RequestParams request = new RequestParams();
        request.put("orderId", orderId);
        HttpUtil.jsonRequest(ctx, ApiCommand.CANCEL_ORDER.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if (resp != null && resp.result != null && resp.result.optStatus == 0) {
                    Toast.makeText(ctx, "订单已取消", Toast.LENGTH_SHORT).show();
                    currentPage = 1;
                    myAdapter.clearData();
                    getOrders();
                } else {
                    Toast.makeText(ctx, "取消失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(ctx, error);
                Log.e(TAG, "error " + error.getMessage());
            }
        });

    }

    //确认付款
    public void confirmPay() {
        // Called only from getRechargeDetail after mRecharge is set. A positive price starts
        // Alipay, whose result reaches mHandler; a price of 0 or less skips payment and reloads at
        // once.
        if (mRecharge.price > 0) {
            AlipayUtil alipay = new AlipayUtil(getActivity(), mHandler);
            // The recharge number goes to Alipay as the order number, and mHandler later sends the
            // same number to the server for confirmation.
            alipay.pay("xixi", "desc", mRecharge.price, mRecharge.rechargeSn);
        } else {
            //不用付钱，刷新页面
            currentPage = 1;
            // Same page-1 reload as after a confirmed payment; no server confirmation is sent on
            // this branch.
            myAdapter.clearData();
            getOrders();
            Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreate, so the bus stops calling
        // onEvent once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers posted events to this method by its name. Only RefreshOrderEvent acts, and
     * it performs the usual page-1 reload; any other Event is ignored.
     */
    public void onEvent(Event event) {
        if (event instanceof RefreshOrderEvent) {
            currentPage = 1;
            myAdapter.clearData();
            getOrders();
        }
    }

    /**
     * Confirms receipt of clothes for one order number. On errorCode 1 with optStatus 0 it posts a
     * RefreshOrderEvent; if a result has another status, it shows the server's optMsg. The reply
     * is parsed with AddAddressResponse.
     */
    private void confirmReceiveCloth(String orderSn) {
        RequestParams params = new RequestParams();
        params.put("orderSn", orderSn);
        loadingDialog.show();
        HttpUtil.jsonRequest(getActivity(), ApiCommand.CONFIRM_RECEIVE_CLOTH.commandId + "", params,
                new VolleyRequestListener() {

                    @Override
                    public void onSuccess(String response) throws IOException {
                        loadingDialog.dismiss();

                        AddAddressResponse addAddressResponse = JsonMapper.fromJson(response, AddAddressResponse.class);
                        if (addAddressResponse != null && addAddressResponse.errorCode == 1) {
                            if (addAddressResponse.result != null && addAddressResponse.result.optStatus == 0) {
                                ApplicationUtil.showToast("确认收衣成功");
                                // The refresh is posted through the bus rather than calling
                                // getOrders, so it reaches onEvent above, which reloads from page
                                // 1.
                                EventBus.getDefault().post(new RefreshOrderEvent());
                            } else if (addAddressResponse.result != null) {
                                ApplicationUtil.showToast(addAddressResponse.result.optMsg);
                            }
                        }
                        // The raw response is logged whatever the outcome of the checks above.
                        Log.i("haha", response);
                        Log.i("haha", response);
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        loadingDialog.dismiss();
                        HttpUtil.showErrorToast(getActivity(), error);
                    }
                });
    }

}
