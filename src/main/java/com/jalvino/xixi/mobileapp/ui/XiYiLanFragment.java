/*
 * Shows the signed-in user's laundry basket as a pull-to-refresh list, where rows can be selected,
 * have their quantity changed, be deleted, or be sent to order confirmation. The server is the
 * source of rows: basketGetData fetches them into the inner adapter, and each edit or delete is
 * also sent back with HttpUtil. Selection state lives on the ClothWithNameAndPrice items and is
 * kept in step with the select-all checkbox and the total label through onEvent. The adapter calls
 * onEvent directly, and EventBus also delivers events to it. Entries in the "new_cart_data"
 * preferences, keyed by cloth id, are removed when rows are deleted.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.request.ClothOrderToTransmit;
import com.jalvino.xixi.mobileapp.net.responses.BasketResponse;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.jalvino.xixi.mobileapp.net.responses.LoginResponse;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.jalvino.xixi.mobileapp.ui.events.BasketRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.EditBasketEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.ui.events.LoginSuccessEvent;
import com.jalvino.xixi.mobileapp.ui.events.UserSignedOutEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class XiYiLanFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag used when a stored local cart entry cannot be decoded.
     */
    private static final String TAG = "XIXI_CART";
    /**
     * User id read from the "userInfo" preferences; -1 means no signed-in user, and it is sent
     * with the basket fetch.
     */
    private int uid;
    private PullToRefreshListView pullToRefreshListView = null;
    private ListView myListView;
    private MyListViewShowSelectedClothesAdapter myAdapter;
    private Button settleAccount = null;
    /**
     * Gates basketGetData and the settle flow; set by isLogin() and cleared by UserSignedOutEvent.
     */
    private boolean isLogin = false;
    private Bitmap bitmap;
    private CheckBox allSelectCheckBox = null;
    private TextView basketSumMoneyText = null;
    private View backgroundView;
    private Button goLaundryBtn;
    private Context context;
    private LinearLayout laundryBar = null;
    private TextView basketEditText = null;
    private ImageView basketBackImage = null;
    /**
     * While true, the next select-all checkbox change selects every row whatever its new state; it
     * is set after each successful load so the delayed performClick ends with all rows selected.
     */
    private boolean isCreate = false;

    /**
     * 全选按钮只此为按钮响应点击事件
     */
    private boolean allSelectFlag = true;

    private String mParam1;
    private String mParam2;

    /**
     * Host activity callback, bound in onAttach and cleared in onDetach; the back image and the
     * empty-view button both call it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment XiYiLanFragment.
     */
    public static XiYiLanFragment newInstance(String param1, String param2) {
        // The two strings are stored in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
        XiYiLanFragment fragment = new XiYiLanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public XiYiLanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, and onCreateView registers again only if onDestroy or
        // something else has unregistered it, so the subscriber is never registered twice.
        EventBus.getDefault().register(this);
        isCreate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_xi_yi_lan, container, false);
        // Returning true consumes every touch that reaches the root view, so touches on empty
        // areas go no further.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pullToRefreshListView = (PullToRefreshListView ) view.findViewById(R.id.xiyi_lan_pull_refresh_list);
        allSelectCheckBox = (CheckBox) view.findViewById(R.id.all_select_checkbox);
        basketSumMoneyText = (TextView) view.findViewById(R.id.basket_sum_money);
        laundryBar = (LinearLayout) view.findViewById(R.id.xiyi_lan_bar);
        settleAccount = (Button) view.findViewById(R.id.settle_accounts_btn);
        basketEditText = (TextView) view.findViewById(R.id.basket_edit);
        basketBackImage = (ImageView) view.findViewById(R.id.basket_back);
        settleAccount.setOnClickListener(this);
        basketEditText.setOnClickListener(this);
        basketBackImage.setOnClickListener(this);
        // The inner ListView is what takes the adapter and the item listeners; the pull-to-refresh
        // wrapper only adds the refresh gesture around it.
        myListView = pullToRefreshListView.getRefreshableView();
        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // The item comes through the parent's adapter, which maps the clicked position to
                // the right row even if the wrapper has added header views.
                final ClothWithNameAndPrice cloth = (ClothWithNameAndPrice) parent.getAdapter().getItem(position);
                final int[] basketIdArray = { cloth.getId()};
                final int key = cloth.getClothId();
                // getItemId returns the index inside this adapter's list, so the id can be passed
                // straight to remove without adjusting for headers.
                final int actualPosition = (int) id;
                new AlertDialog.Builder(context).setMessage("确认删除此件衣服？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface,int i ){

                        // The row is removed from the list before the server request is sent, so
                        // it disappears even if the request later fails.
                        myAdapter.remove(actualPosition);
                        // Local cart entries are keyed by cloth id, not by basket row id, so the
                        // row's clothId is used as the key here.
                        getActivity().getSharedPreferences("new_cart_data", Context.MODE_PRIVATE).edit().remove(String.valueOf(key)).commit();

                        RequestParams requestParams = new RequestParams();
                        // The delete endpoint takes a list of basket row ids; here it holds the
                        // one long-pressed row.
                        requestParams.put("list", basketIdArray);
                        HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.DELETE_BASKET_CLOTH.commandId), requestParams, new VolleyRequestListener() {
                            @Override
                            public void onSuccess(String response) {
                                Toast t=Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_SHORT);
                                t.show();
                                // The total is recomputed from the rows left in the adapter only
                                // after the server confirms the delete.
                                basketSumMoneyText.setText(myAdapter.getSumPrice() + "");
                            }

                            @Override
                            public void onNetError(VolleyError error) {
                            }
                        });
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
                // Returning false leaves the long press unconsumed, so the context menu registered
                // below can still open.
                return false;
            }
        });

        registerForContextMenu(myListView);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                basketGetData();
            }
        });

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.basket_empty_view, null);

        // The inflated empty view is shown by the wrapper whenever the adapter has no rows.
        pullToRefreshListView.setEmptyView(v);
        goLaundryBtn=(Button)v.findViewById(R.id.go_laundry_btn);
        goLaundryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands control back to the host activity, for example to go and add clothes.
                mListener.onFragmentInteraction();
            }
        });

        allSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The first branch runs on every check, and on any change while isCreate is set:
                // every row is selected and the flag is reset. Trace after a load: performClick
                // unchecks an already checked box, isCreate is true so all rows are selected, the
                // type 2 event then re-checks the box, and isCreate is cleared.
                if(isCreate ||isChecked){
                    allSelectFlag = true;
                    myAdapter.setAllSelectOrNot(true);
                }else{
                    // The flag tells a real user uncheck apart from one made by onEvent. When
                    // onEvent unchecks the box because some row was deselected, the flag is false,
                    // so the other rows keep their state and only the flag is reset.
                    if (allSelectFlag) {
                        myAdapter.setAllSelectOrNot(false);
                    } else {
                        allSelectFlag = true;
                    }
                }
                isCreate = false;
            }
        });

        // The adapter reads and toggles laundryBar, so it has to be created after that view is
        // found above. The first clear hides the bar until rows arrive.
        myAdapter = new MyListViewShowSelectedClothesAdapter(getActivity());
        myListView.setAdapter(myAdapter);
        myAdapter.clearBasketAllData();
        myListView.setDivider(null);
        // Login state must be read before basketGetData, which skips the request when no uid is
        // stored.
        isLogin();
        basketGetData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    public void isLogin(){
        //判断用户是否已经登录
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing "uid" entry yields the default -1, which this class treats as signed out.
        uid = sp.getInt("uid", -1);
        if(uid != -1){
            isLogin = true;
        }else{
            isLogin = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered, matching the guarded registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }





    /**
     * Handles EventBus posts and direct calls from the adapter. EditBasketEvent type 1 is a
     * quantity change and type 2 is a selection change. The other event types refresh login state
     * or reload the basket.
     */
    public void onEvent(Event event){
        if(event instanceof EditBasketEvent) {
            EditBasketEvent editBasketEvent = (EditBasketEvent) event;
            int num = editBasketEvent.getClothNumber();
            int id = editBasketEvent.getBasketId();
            float price = editBasketEvent.getSumPrice();
            int type = editBasketEvent.getType();
            // For a quantity change, the total is refreshed only when the row is checked, because
            // unchecked rows do not count toward getSumPrice. The new quantity is always sent to
            // the server.
            if(type==1) {
                if (editBasketEvent.isNeedToUpdateSumPrice()) {
                    basketSumMoneyText.setText(myAdapter.getSumPrice() + "");
                }
                RequestParams requestParams = new RequestParams();
                requestParams.put("id", id);
                requestParams.put("clothesQuantity", num);
                // No listener is passed, so the result of the quantity update is not reported back
                // here.
                HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.EDIT_BASKET_CLOTH.commandId), requestParams, null);

            }else if(type==2){
                basketSumMoneyText.setText(myAdapter.getSumPrice() + "");
                 List<ClothWithNameAndPrice> allClothes = new ArrayList<>();
                // Select-all must end checked only if every row is selected. An empty list leaves
                // selectFlag true, so the box is checked.
                allClothes = myAdapter.getBasketAllData();
                boolean selectFlag = true;
                for (ClothWithNameAndPrice cloth : allClothes) {
                    if (cloth.isClothIsSelected() == false) {
                        selectFlag = false;
                        break;
                    }
                }
                // setChecked only fires the change listener when the state actually changes, so
                // checking an already checked box does not re-run select-all.
                if (selectFlag) {
                    allSelectCheckBox.setChecked(true);
                } else {
                    // Lowering the flag first makes the listener's uncheck branch skip deselecting
                    // the other rows, so only the select-all box changes.
                    allSelectFlag = false;
                    allSelectCheckBox.setChecked(false);
                }

            }
        }else if(event instanceof LoginSuccessEvent){
            // Re-reads uid and the login flag from preferences after a successful sign-in.
            isLogin();

        }else if(event instanceof UserSignedOutEvent){
            // Drops the cached login, so later basket fetches are skipped and settling sends the
            // user to the login screen.
            isLogin=false;
            uid=-1;
        }else if(event instanceof BasketRefreshEvent){
            // The total label is reset here because the reload replaces the rows and their
            // selection.
            basketGetData();
            basketSumMoneyText.setText("0.0");
        }
    }

    // 获取该用户存储在服务器端的洗衣蓝数据
    public void basketGetData(){
        // When signed out, only the refresh indicator is stopped and the rows already shown are
        // kept.
        if(isLogin){
            RequestParams request = new RequestParams();
            request.put("uid",uid);
            HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.BASKET_GET_CLOTHES_FROM_SEVER.commandId), request, new VolleyRequestListener() {
                @Override
                public void onSuccess(String response) {
                    BasketResponse basketResponse = JsonMapper.fromJson(response, BasketResponse.class);
                    // Success requires a parsed reply with errorCode 1, a result body and
                    // optStatus 0. Anything else stops the refresh indicator and leaves the list
                    // unchanged.
                    if (basketResponse == null || basketResponse.getErrorCode() != 1 || basketResponse.getResult() == null
                            || basketResponse.getResult().getOptStatus() != 0) {
                        pullToRefreshListView.onRefreshComplete();
                        return;
                    }
                    BasketResponse.BasketResponseBody basketResponseBody = basketResponse.getResult();
                    List<BasketResponse.BasketResponseBody.BasketCloth> basketClothList = basketResponseBody.getList();
                    // The list is cleared only on success, so a network error or a refused or
                    // unreadable reply keeps the rows already shown.
                    myAdapter.clearBasketAllData();
                    List<ClothWithNameAndPrice> clothList = new ArrayList<>();
                    for (BasketResponse.BasketResponseBody.BasketCloth basketCloth : basketClothList) {
                        ClothWithNameAndPrice cloth = new ClothWithNameAndPrice();
                        cloth.setId(basketCloth.getId());
                        cloth.setClothId(basketCloth.getClothesId());
                        cloth.setClothName(basketCloth.getClothesName());
                        cloth.setClothCurrentPrice(basketCloth.getSalePrice());
                        cloth.setClothNumber(basketCloth.getClothesQuantity());
                        // Each image address is built by joining a fixed image host with the
                        // picture path from the reply.
                        cloth.setUrl("http://images.cart-app.example" + basketCloth.getSummaryPic());
                        clothList.add(cloth);
                    }
                    myAdapter.addBasketData(clothList);
                    pullToRefreshListView.onRefreshComplete();
                    // Arms the select-all listener so the click posted below selects every freshly
                    // loaded row, whichever way the box toggles.
                    isCreate = true;
                    // The click is posted 400 ms later on the thread running this callback, and it
                    // goes through the same listener a user tap would.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            allSelectCheckBox.performClick();
                        }
                    }, 400);
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(getActivity(),error);
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }else{
            // Still completes the refresh so a pull gesture does not leave the spinner running
            // when there is no user.
            pullToRefreshListView.onRefreshComplete();
        }
    }
    /**
     * Rebuilds the list from the "new_cart_data" preferences, where each value is a
     * ClothWithNameAndPrice in JSON. Values that fail to decode are logged and skipped, and
     * entries with a quantity below 1 are deleted from storage and skipped.
     */
    private void GetLocalCartData(){
        GetAllOrdersResponse.ClothesInfo cloth = new GetAllOrdersResponse.ClothesInfo();
        SharedPreferences sp = getActivity().getSharedPreferences("new_cart_data", Context.MODE_PRIVATE);
        // getAll returns every key in the file; the cast assumes all stored values are strings.
        Map<String,String> map = (Map<String,String>)sp.getAll();
        ArrayList<ClothWithNameAndPrice> clothList = new ArrayList<ClothWithNameAndPrice>();
        if(map!=null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                ClothWithNameAndPrice clothes = JsonMapper.fromJson(entry.getValue(), ClothWithNameAndPrice.class);
                if (clothes == null) {
                    Log.e(TAG, "decoding object from json failed : " + entry.getValue());
                    continue;
                }
                // Example: an entry stored with quantity 0 is removed from the preferences file
                // and never shown.
                if (clothes.getClothNumber() < 1) {
                    sp.edit().remove(entry.getKey()).commit();
                    continue;
                }

                clothList.add(clothes);

            }
        }
        // Replaces, rather than appends to, whatever the adapter held.
        myAdapter.clearBasketAllData();
        myAdapter.addBasketData(clothList);
        pullToRefreshListView.onRefreshComplete();
    }


    /**
     *  BaseAdapter自定义子类MyListViewShowSelectedClothesAdapter
     */
    public class MyListViewShowSelectedClothesAdapter extends BaseAdapter {

        /**
         * Backing rows for the list; the outer fragment reads and edits this same list through
         * getBasketAllData.
         */
        private List<ClothWithNameAndPrice> xiYiLanClothList = new LinkedList<>();
        private LayoutInflater layoutInflater;
        float sumPrice;
        private Context ctx;

        public MyListViewShowSelectedClothesAdapter(Context context) {
            ctx = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public List<ClothWithNameAndPrice> getBasketAllData() {
            return xiYiLanClothList;
        }

        /**
         * Appends to the current rows, so callers clear first when they want a replacement, and
         * reveals the laundry bar once any row exists.
         */
        public void addBasketData(Collection<ClothWithNameAndPrice> clothList) {
            xiYiLanClothList.addAll(clothList);
            if (xiYiLanClothList.size() > 0 && laundryBar.getVisibility()!=View.VISIBLE) {
                laundryBar.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        public void addBasketOneData(ClothWithNameAndPrice cloth){
            xiYiLanClothList.add(cloth);
            notifyDataSetChanged();
            if (xiYiLanClothList.size() > 0 && laundryBar.getVisibility()!=View.VISIBLE) {
                laundryBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Also hides the laundry bar, which stays hidden until addBasketData or addBasketOneData
         * adds a row.
         */
        public void clearBasketAllData() {
            xiYiLanClothList.clear();
            notifyDataSetChanged();
            laundryBar.setVisibility(View.GONE);
        }

        /**
         * Returns null for an out-of-range index instead of throwing, unlike getItem.
         */
        public ClothWithNameAndPrice get(int position){
            if(position < 0 || position >= xiYiLanClothList.size()){
                return  null;
            }
            return xiYiLanClothList.get(position);
        }

        /**
         * Ignores out-of-range indexes. The bar is hidden once the last row is gone.
         */
        public void remove(int position){
            if(position < 0 || position >= xiYiLanClothList.size()){
                return;
            }
            xiYiLanClothList.remove(position);
            notifyDataSetChanged();
            if (getCount() <= 0) {
                laundryBar.setVisibility(View.GONE);
            }
        }
        /**
         * After updating every row, this calls onEvent with type 2 so the total label and the
         * select-all box follow the new state.
         */
        public void setAllSelectOrNot(boolean isSelected){
            for(int i=0;i < xiYiLanClothList.size();i++){
                xiYiLanClothList.get(i).setClothIsSelected(isSelected);
            }
            notifyDataSetChanged();
            onEvent(new EditBasketEvent(0, 0, 0, 2));
        }

        /**
         * Adds price × quantity for selected rows only. Example: selected rows at 12.5×2 and 8×1
         * plus an unselected row at 20×3 give 33.0.
         */
        public float  getSumPrice(){
            float sum = 0;
            for(ClothWithNameAndPrice c : xiYiLanClothList){
                if(c.isClothIsSelected()) sum += c.getClothCurrentPrice()*c.getClothNumber();
            }
            return sum;
        }


        @Override
        public int getCount() {
            return xiYiLanClothList.size();
        }

        @Override
        public Object getItem(int position) {
            return xiYiLanClothList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the plain list index, which the long-press handler relies on to remove the
            // right row.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder, so findViewById runs once per inflated row.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.xiyi_lan_show_clothes_details_list, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.xiyi_lan_cloth_check_box);
                viewHolder.clothImage = (ImageView) convertView.findViewById(R.id.xiyi_lan_cloth_image);
                viewHolder.clothName = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_name);
                viewHolder.clothUnitPrice = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_unit_price);
                viewHolder.clothSumPrice = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_sum_price);
                viewHolder.clothNumber = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_num);
                viewHolder.clothNumAdd = (Button) convertView.findViewById(R.id.basket_add_btn);
                viewHolder.clothNumSub = (Button) convertView.findViewById(R.id.basket_sub_btn);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Every bound field is set on each call, because a recycled view still shows the
            // previous row's values.
            final ClothWithNameAndPrice cloth = xiYiLanClothList.get(position);
            viewHolder.checkBox.setChecked(cloth.isClothIsSelected());
            Picasso.with(viewHolder.clothImage.getContext()).load(cloth.getUrl()).into(viewHolder.clothImage);
            viewHolder.clothName.setText(cloth.getClothName());
            viewHolder.clothUnitPrice.setText(cloth.getClothCurrentPrice()+"");
            viewHolder.clothSumPrice.setText((cloth.getClothCurrentPrice()*cloth.getClothNumber()) + "");
            viewHolder.clothNumber.setText(cloth.getClothNumber()+ "");

           final  ViewHolder holder = viewHolder;
            // Listeners are replaced on every bind so they act on the row now shown in this
            // recycled view rather than the one it last showed.
            viewHolder.clothNumSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantity cannot go below 1. Example: 3 becomes 2 and the row total becomes 2
                    // × price; at 1 a toast is shown instead.
                    if(cloth.getClothNumber()>1){
                        cloth.setClothNumber(cloth.getClothNumber() - 1);
                        holder.clothSumPrice.setText((cloth.getClothCurrentPrice() * cloth.getClothNumber()) + "");
                        holder.clothNumber.setText(String.valueOf(cloth.getClothNumber()));
                        // Type 1 marks a quantity change. Asking for a total refresh only when the
                        // row is checked matches getSumPrice, which ignores unchecked rows.
                        EditBasketEvent event = new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), sumPrice, 1);
                        if (holder.checkBox.isChecked()) {
                            event.setNeedToUpdateSumPrice(true);
                        }
                        onEvent(event);
                    }else{
                        ApplicationUtil.showToast("衣物数量不能少于一件");
                    }
                }
            });

            // Increments have no upper limit and follow the same update-then-notify path as the
            // decrement button.
            viewHolder.clothNumAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cloth.setClothNumber(cloth.getClothNumber() + 1);
                    holder.clothSumPrice.setText((cloth.getClothCurrentPrice() * cloth.getClothNumber()) + "");
                    holder.clothNumber.setText(String.valueOf(cloth.getClothNumber()));
                    EditBasketEvent event = new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), sumPrice, 1);
                    if (holder.checkBox.isChecked()) {
                        event.setNeedToUpdateSumPrice(true);
                    }
                    onEvent(event);
                }
            });

            // Selection is stored on the item, not read from the view, so it survives row
            // recycling. Both branches post a type 2 event to refresh the total and the select-all
            // box.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(!xiYiLanClothList.get(position).isClothIsSelected()){
                         xiYiLanClothList.get(position).setClothIsSelected(true);
                         onEvent(new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), sumPrice, 2));
                     }else {
                         xiYiLanClothList.get(position).setClothIsSelected(false);
                         onEvent(new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), sumPrice, 2));
                     }
                 }
             }
            );
            return convertView;
        }
    }



    /**
     * Caches one row's child views; it is stored as the row view's tag.
     */
    private static class ViewHolder{
        CheckBox checkBox = null;
        ImageView clothImage = null;
        TextView clothName = null;
        TextView clothUnitPrice = null;
        TextView clothSumPrice = null;
        TextView clothNumber = null;
        Button clothNumAdd = null;
        Button clothNumSub = null;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settle_accounts_btn:
                // One button serves two modes, chosen by its current label: the settle label opens
                // order confirmation and the delete label deletes the selected rows.
                if (settleAccount.getText().toString().equals("去结算")) {
                    float sumPrice = 0;
                    List<ClothOrderToTransmit> clothOrderList = new ArrayList<>();//衣物信息集合，传输给确认订单页面
                    List<ClothWithNameAndPrice> clothList = myAdapter.getBasketAllData();
                    for (ClothWithNameAndPrice cloth : clothList) {
                        if (cloth.isClothIsSelected()) {
                            ClothOrderToTransmit clothOrder=new ClothOrderToTransmit();
                            // The order total is recomputed from selected rows here rather than
                            // read from the label, and only selected rows are added to the order
                            // list.
                            sumPrice += cloth.getClothNumber() * cloth.getClothCurrentPrice();
                            clothOrder.clothesId = cloth.getClothId();
                            clothOrder.count = cloth.getClothNumber();
                            clothOrderList.add(clothOrder);
                        }
                    }
                    // A total of zero, which includes having nothing selected, shows a toast and
                    // opens nothing.
                    if (sumPrice > 0) {
                        // When signed out, the login screen opens instead and no order data is
                        // passed.
                        if (isLogin) {  //已登录后
                            ArrayList<Integer> clothIdList =new ArrayList<>();//清洗的衣物ID集合，传输给确认订单页面
                            List<Integer> clothIdKeyList = new ArrayList<>();
                            for(ClothWithNameAndPrice cloth : myAdapter.getBasketAllData()){
                                if(cloth.isClothIsSelected()){
                                    clothIdList.add(cloth.getId());
                                    clothIdKeyList.add(cloth.getClothId());

                                }
                            }
                            Intent intent=new Intent(getActivity(),ConfirmOrderActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putFloat("sumPrice",sumPrice);
                            bundle.putInt("type", 2);
                            // The list was built as an ArrayList, so the cast only widens its
                            // element type for the bundle.
                            bundle.putParcelableArrayList("list",(ArrayList<? extends Parcelable>)clothOrderList);
                            bundle.putIntegerArrayList("ids", clothIdList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast t = Toast.makeText(getActivity(), "请选择衣服！", Toast.LENGTH_SHORT);
                        t.show();
                    }
                }else if(settleAccount.getText().toString().equals("删除")){
                    List<Integer> clothIdList = new ArrayList<>();
                    List<Integer> clothIdKeyList = new ArrayList<>();
                    for(ClothWithNameAndPrice cloth : myAdapter.getBasketAllData()){
                        if(cloth.isClothIsSelected()){
                            clothIdList.add(cloth.getId());
                            clothIdKeyList.add(cloth.getClothId());
                        }
                    }
                    if(clothIdList.size()<1){
                        Toast t=Toast.makeText(getActivity(),"请选择衣服！",Toast.LENGTH_SHORT);
                        t.show();
                    }else{
                        new AlertDialog.Builder(context).setMessage("确认删除所选衣服？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface,int i ){
                                 RequestParams requestParams=new RequestParams();
                                 // Sends the basket row ids, not the cloth ids.
                                 requestParams.put("list",clothIdList);
                                HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.DELETE_BASKET_CLOTH.commandId), requestParams, new VolleyRequestListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        basketSumMoneyText.setText("0.0");
                                        // Reloads from the server instead of removing rows
                                        // locally, so the list shows what the server now holds.
                                        basketGetData();
                                        for(Integer key : clothIdKeyList){
                                            getActivity().getSharedPreferences("new_cart_data", Context.MODE_PRIVATE).edit().remove(String.valueOf(key)).commit();
                                        }
                                        Toast t=Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_SHORT);
                                        t.show();
                                    }
                                    @Override
                                    public void onNetError(VolleyError error) {
                                        HttpUtil.showErrorToast(getActivity(), error);

                                    }
                                });
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                    }
                    break;
                }
                break;
            // Returns control to the host activity.
            case R.id.basket_back:
                mListener.onFragmentInteraction();
                break;
            // The edit control deletes the selected rows directly, through the same
            // confirm-then-request flow as the delete mode of the settle button.
            case R.id.basket_edit:
                deleteSelectedCloth();
                break;
            default:
                break;
        }
    }
    /**
     * 用保存的账号登录后直接跳转到确认订单页面
     */
    public void derectToPlaceOrder(final float sumPrice,final ArrayList<? extends Parcelable> clothList){
        // Signs in again with the account and password saved in "accountInfo"; missing entries are
        // sent as empty strings.
        SharedPreferences newSp=getActivity().getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
        RequestParams loginRequest = new RequestParams();
        loginRequest.put("account",newSp.getString("account",""));
        loginRequest.put("password",newSp.getString("password",""));
        // Sign-in type 0 is passed as the server expects for this request; its meaning is not
        // defined here.
        loginRequest.put("type",0);
        HttpUtil.jsonRequest(getActivity(), ApiCommand.SIGN_IN.commandId + "", loginRequest, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                LoginResponse resp = JsonMapper.fromJson(response,LoginResponse.class);
                LoginResponse.LoginResult result=resp.getResult();
                LoginResponse.UserInfo user=result.getInfo();
                // The order screen opens only when the reply carries user info, and the returned
                // uid is also stored in this fragment.
                if (user != null) {
                    uid=user.getUid();
                    Intent intent=new Intent(getActivity(),ConfirmOrderActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putFloat("sumPrice", sumPrice);
                    // Unlike the settle path in onClick, this bundle also carries the user id.
                    bundle.putInt("userId",uid);
                    bundle.putInt("type",2);
                    bundle.putParcelableArrayList("list",clothList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 编辑ListView视图中的衣服-----》删除所选衣服
     */
    private void deleteSelectedCloth(){
        // Two lists are filled in step: basket row ids for the server delete and cloth ids for
        // removing local preference entries.
        List<Integer> clothIdList = new ArrayList<>();
        List<Integer> clothIdKeyList = new ArrayList<>();
        for(ClothWithNameAndPrice cloth : myAdapter.getBasketAllData()){
            if(cloth.isClothIsSelected()){
                clothIdList.add(cloth.getId());
                clothIdKeyList.add(cloth.getClothId());
            }
        }
        if(clothIdList.size()<1){
            Toast t=Toast.makeText(getActivity(),"请选择衣服！",Toast.LENGTH_SHORT);
            t.show();
        }else{
            new AlertDialog.Builder(context).setMessage("确认删除所选衣服？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface,int i ){
                    RequestParams requestParams=new RequestParams();
                    requestParams.put("list",clothIdList);
                    // If the request fails, only an error toast is shown and the rows stay
                    // selected and listed.
                    HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.DELETE_BASKET_CLOTH.commandId), requestParams, new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            basketSumMoneyText.setText("0.0");
                           // After a confirmed delete, the list is rebuilt from the server and the
                           // total label is reset, because the selection is gone.
                           basketGetData();
                            for(Integer key : clothIdKeyList){
                                getActivity().getSharedPreferences("new_cart_data", Context.MODE_PRIVATE).edit().remove(String.valueOf(key)).commit();
                            }
                            Toast t=Toast.makeText(getActivity(),"删除成功！",Toast.LENGTH_SHORT);
                            t.show();
                        }
                        @Override
                        public void onNetError(VolleyError error) {
                            HttpUtil.showErrorToast(getActivity(), error);
                        }
                    });
                }
            }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called for both the back image and the empty basket's button.
         */
        public void onFragmentInteraction();
    }

}
