/*
 * Lets the user enter a new delivery address or edit an existing one: a contact name, an 11-digit
 * phone number, and an address text that drives a nearby point-of-interest search. Touching or
 * typing in the address field swaps the form for a result list. Tapping a result copies its name
 * and coordinates into the form. "下一步" checks the fields and opens SelectAddressActivity with the
 * address and coordinates. The actual save runs only when a ConfirmAddressEvent arrives on the
 * EventBus; saveAddress then sends an add or edit command depending on mType. In edit mode the
 * screen also offers set-default and delete requests, and each successful change posts
 * AddressRefreshEvent before the screen closes.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.AddAddressResponse;
import com.jalvino.xixi.mobileapp.net.responses.AddressListResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapter;
import com.jalvino.xixi.mobileapp.ui.adapter.ViewHolder;
import com.jalvino.xixi.mobileapp.ui.events.AddressDeleteEvent;
import com.jalvino.xixi.mobileapp.ui.events.AddressRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.ConfirmAddressEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建地址&修改地址 页面
 */
public class NewSaveAddressActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Read from the "type" intent extra. onCreate falls back to TYPE_EDIT when the extra is
     * absent, so a caller must pass TYPE_ADD explicitly to create an address.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_ADD = 2;

    private static final String TAG = "AddAddressActivity";
    /**
     * Request code used when launching SelectAddressActivity from the next-step button.
     */
    private static final int CODE_SELECT_ADDRESS = 1;
    private ViewStub noDataStub;
    private FrameLayout backLayout;
    private TextView titleText;
    private FrameLayout rightLayout;
    private TextView rightText;

    private ImageView backImage;
    private TextView cancelText;
    private RelativeLayout editButtonLayout;
    private TextView setDefaultText;
    private TextView deleteText;
    private TextView stubText;

    private LinearLayout infoLayout;
    private EditText userNameEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private ListView addressList;
    /**
     * Backing list for mAdapter. getPoi replaces its contents only when a lookup returns at least
     * one hit, so earlier results otherwise stay on screen.
     */
    private List<AddressListResponse.AddressInfo> mAddressInfos = new ArrayList();
    private int mOrignalHeight;
    private CommonAdapter<AddressListResponse.AddressInfo> mAdapter;
    /**
     * Search result the user last tapped. It is null until a tap, and the next-step handler uses
     * that null in edit mode to fall back to the first search hit's coordinates.
     */
    private AddressListResponse.AddressInfo mAddressInfo;

    private int mType;// 1 修改地址 2 新建地址
    private int mId; //地址id ，修改地址时需要传递
    private String mAddress;//地址内容
    private String mTelephone; //电话
    private String mConsignee; //联系人
    /**
     * lng and lat start from the intent or the stored device position in Constant. A list tap or
     * the next-step fallback can overwrite them, and both getPoi and SelectAddressActivity read
     * them.
     */
    private double lng;
    private double lat;
    private int mUid;
    private AddressListResponse.AddressInfo mAddressInfoWithMap;


    private MaterialDialog mLocationClosedDialog;

    private int mIsDefault;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work so onEvent can receive ConfirmAddressEvent; onDestroy
        // undoes this.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_add_address_new);
        getSupportActionBar().hide();
        mType = getIntent().getIntExtra("type",TYPE_EDIT);
        // The id defaults to -1 when absent, and the set-default and delete requests send it
        // unchanged.
        mId = getIntent().getIntExtra("id",-1);
        mUid = getIntent().getIntExtra("uid", -1);
        mAddress = getIntent().getStringExtra("address");
        mTelephone =  getIntent().getStringExtra("telephone");
        mConsignee = getIntent().getStringExtra("consignee");
        mIsDefault = getIntent().getIntExtra("isDefault", 2);
        // With no coordinates in the intent, the device position kept in Constant is used. The
        // next-step handler compares against these same values to detect coordinates that were
        // never changed.
        lat = getIntent().getDoubleExtra("lat", Constant.myLatitude);
        lng = getIntent().getDoubleExtra("lng", Constant.myLongitude);
        mLocationClosedDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("请开启定位功能,不然不能享受我们的很多优惠活动哦～")
                .positiveText("确定").build();
        // When ApplicationUtil.adjustLocation rejects the starting coordinates, the dialog asking
        // the user to turn on location appears before the views are set up.
        if (!ApplicationUtil.adjustLocation(lng, lat)) {
            mLocationClosedDialog.show();
        }
        initView();
    }

    private void initView() {
        // Created first because deleteAddress, setDefaultAddress and saveAddress all show and
        // dismiss it.
        pDialog = CustomProgressDialog.createDialog(this);
        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("添加地址");
        rightLayout = (FrameLayout) findViewById(R.id.rightLayout);
        rightText = (TextView) findViewById(R.id.rightText);
        rightText.setText("下一步");
        rightLayout.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.backImage);
        cancelText = (TextView) findViewById(R.id.cancelText);


        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        addressEdit = (EditText) findViewById(R.id.addressEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        // Returning false lets the EditText still handle the touch normally (focus, cursor).
        addressEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Switching to search mode must come first, because getPoi returns at once while
                // infoLayout is visible.
                changeInfoVisible(false);
                getPoi(lng, lat, addressEdit.getText().toString());
                return false;
            }
        });
        editButtonLayout = (RelativeLayout) findViewById(R.id.editButtonLayout);
        setDefaultText = (TextView) findViewById(R.id.setDefaultText);
        setDefaultText.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.deleteText);
        deleteText.setOnClickListener(this);

        addressList = (ListView) findViewById(R.id.addressList);
        mAdapter = new CommonAdapter<AddressListResponse.AddressInfo>(this, mAddressInfos, R.layout.item_list_search_address) {
            @Override
            public void convertView(ViewHolder holder, AddressListResponse.AddressInfo item, int position) {
                holder.setTextView(R.id.addressText, item.address);
                holder.setTextView(R.id.nameText, item.name);
            }
        };
        addressList.setAdapter(mAdapter);
        // setText below fires afterTextChanged, so picking a result starts a new lookup with the
        // picked name and its coordinates.
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAddressInfo = mAddressInfos.get(position);
                lat = mAddressInfo.location.lat;
                lng = mAddressInfo.location.lng;
                addressEdit.setText(mAddressInfo.name);
            }
        });
        // A ViewStub inflates its layout the first time it is made visible. stubText therefore can
        // only be found after getPoi shows the stub.
        noDataStub = (ViewStub) findViewById(R.id.noDataStub);
        // Every text change calls getPoi, including the setText calls from list taps. getPoi
        // ignores changes made while the form is showing, such as the edit-mode prefill below.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getPoi(lng, lat, s.toString());
            }
        });

        //修改和新增的区分
        if (mType == TYPE_ADD) {
            editButtonLayout.setVisibility(View.GONE);
        } else if (mType == TYPE_EDIT) {
            editButtonLayout.setVisibility(View.VISIBLE);
            phoneEdit.setText(mTelephone);
            addressEdit.setText(mAddress);
            userNameEdit.setText(mConsignee);
        }
    }

    private CustomProgressDialog pDialog;

    /**
     * true shows the form (back arrow, info fields) and false shows search mode (cancel text,
     * result list). The back button and back key check cancelText or infoLayout to tell which mode
     * is active.
     */
    private void changeInfoVisible(boolean visible) {
        if (visible) {
            backImage.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            addressList.setVisibility(View.GONE);
            noDataStub.setVisibility(View.GONE);
            // The edit buttons come back only in edit mode; search mode always hides them.
            if (mType == TYPE_EDIT) {
                editButtonLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Search mode leaves noDataStub alone; getPoi decides between the list and the stub
            // after each lookup.
            addressList.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            editButtonLayout.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent events) {
        // The back key is always reported as handled. From the form it closes the screen, and from
        // search mode it returns to the form.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (infoLayout.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                changeInfoVisible(true);
            }
        } else {
            flag = super.onKeyDown(keyCode, events);
        }
        return flag;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_address, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                // A visible cancelText means search mode, so back returns to the form instead of
                // closing.
                if (cancelText.getVisibility() == View.VISIBLE) {
                    changeInfoVisible(true);
                } else {
                    finish();
                }
                break;
            case R.id.rightLayout://下一步：到地图上选择位置
                // Checks run in order (name, then a phone of exactly 11 characters, then address),
                // and the first failure shows its toast and stops.
                if (!userNameEdit.getText().toString().equals("")) {
                    String phone = phoneEdit.getText().toString();
                    if (!phone.equals("") && phone.length() == 11) {
                        String addressTxt = addressEdit.getText().toString();
                        if (addressTxt.equals("")) {
                            ApplicationUtil.showToast("请填写联系地址");
                        } else {
                            //获取最新的精纬度
                            if ((lng == Constant.myLongitude && lat == Constant.myLatitude ||
                                    mType == TYPE_EDIT && mAddressInfo == null) &&
                                    mAddressInfos.size() > 0) {
                                // Because && binds tighter than ||, a non-empty result list is
                                // required in both cases: coordinates still equal to the stored
                                // device position, or edit mode with nothing tapped. For example,
                                // adding an address by typing only, with five hits listed, sends
                                // the first hit's coordinates.
                                lng = mAddressInfos.get(0).location.lng;
                                lat = mAddressInfos.get(0).location.lat;
                            }
                            Intent selectIntent  = new Intent(this, SelectAddressActivity.class);
                            selectIntent.putExtra("address", addressTxt);
                            selectIntent.putExtra("longitude", lng);
                            selectIntent.putExtra("latitude", lat);
                            // This screen does not save anything here. Saving starts in onEvent
                            // once a ConfirmAddressEvent is received.
                            startActivityForResult(selectIntent, CODE_SELECT_ADDRESS);
                        }
                    } else {
                        ApplicationUtil.showToast("请输入正确的手机号码");
                    }
                } else {
                    ApplicationUtil.showToast("请填写联系人姓名");
                }
                break;
            case R.id.setDefaultText:
                // mId is the intent's id, or -1 when the caller passed none.
                setDefaultAddress(mId);
                break;
            case R.id.deleteText:
                deleteAddress(mId);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param addressId 删除的数据id
     */
    public void deleteAddress(int addressId) {
        RequestParams param = new RequestParams();
        param.put("id", addressId);
        // Both callbacks dismiss the dialog before doing anything else.
        pDialog.show();

        // The command id is sent as its decimal string. On success, both refresh and delete events
        // are posted before the screen closes; a refusal keeps the screen open and says why.
        HttpUtil.jsonRequest(this, ApiCommand.DEL_ADDRESS.commandId + "", param, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                // A missing parsed response or result gets the generic server-error toast, while a
                // server refusal shows its own optMsg.
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if (resp == null || resp.result == null || resp.errorCode != 1 || resp.result.optStatus != 0) {
                    ApplicationUtil.showToast(resp == null || resp.result == null ? "服务器异常" : resp.result.optMsg);
                    return;
                }
                EventBus.getDefault().post(new AddressRefreshEvent());
                EventBus.getDefault().post(new AddressDeleteEvent());
                ApplicationUtil.showToast("地址已删除");
                NewSaveAddressActivity.this.finish();
            }

            @Override
            public void onNetError(VolleyError error) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(NewSaveAddressActivity.this, error);
            }
        });
    }

    /**
     * 设置地址为默认
     *
     * @param addressId 地址id
     */
    public void setDefaultAddress(int addressId) {
        pDialog.show();
        // The uid comes from the "userInfo" preferences with -1 as the default, whereas
        // saveAddress defaults to 0.
        SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
        int uid = pref.getInt("uid", -1);
        RequestParams param = new RequestParams();
        param.put("addressId", addressId);
        param.put("uid", uid);
        HttpUtil.jsonRequest(this, ApiCommand.SET_DEFAULT_ADDRESS.commandId + "", param, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                pDialog.dismiss();
                // As in deleteAddress, only errorCode 1 with optStatus 0 is a change; a refusal
                // keeps the screen open and says why.
                SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
                if (resp == null || resp.result == null || resp.errorCode != 1 || resp.result.optStatus != 0) {
                    ApplicationUtil.showToast(resp == null || resp.result == null ? "服务器异常" : resp.result.optMsg);
                    return;
                }
                // finish() only marks the activity to close, so the event post and the toast below
                // still run.
                NewSaveAddressActivity.this.finish();
                EventBus.getDefault().post(new AddressRefreshEvent());
                Toast.makeText(NewSaveAddressActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNetError(VolleyError error) {
                pDialog.dismiss();
                HttpUtil.showErrorToast(NewSaveAddressActivity.this, error);
            }
        });
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT marks it
        // as not explicitly asked for by the user.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }


    private void getPoi(double lng, double lat, String address) {
        // No lookup runs while the form is showing. This covers the edit-mode prefill and list
        // taps made after the user has gone back.
        if (infoLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // A lookup is skipped only when adjustLocation rejects the coordinates and the query is
        // empty. With accepted coordinates, an empty query still searches around that point.
        if (!ApplicationUtil.adjustLocation(lng, lat) && (address == null || "".equals(address))) {
            return;
        }

        RequestParams param = new RequestParams();
        param.put("longitude", lng);
        param.put("latitude", lat);
        param.put("address", address);
        param.put("radius", 2000);
        HttpUtil.jsonRequest(this, ApiCommand.GET_POI.commandId + "", param, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                // Success requires errorCode 1 and then optStatus 0. Otherwise the server's
                // errorMsg or optMsg is shown as a toast.
                AddressListResponse addressListResponse = JsonMapper.fromJson(response, AddressListResponse.class);
                if (addressListResponse.errorCode == 1) {
                    AddressListResponse.AddressListResult result = addressListResponse.result;
                    if (result.optStatus == 0) {
                        // Visibility is checked again because the user may have gone back to the
                        // form while the request was in flight.
                        if (infoLayout.getVisibility() == View.VISIBLE) {
                            addressList.setVisibility(View.GONE);
                        } else {
                            addressList.setVisibility(View.VISIBLE);
                        }
                        // A successful lookup with no hits keeps the previous results, so the stub
                        // below appears only while no lookup has ever filled the list.
                        if (result.results != null && result.results.size() > 0) {
                            mAddressInfos.clear();
                            mAddressInfos.addAll(result.results);
                        }
                    } else {
                        ApplicationUtil.showToast(result.optMsg);
                    }
                } else {
                    ApplicationUtil.showToast(addressListResponse.errorMsg);
                }
                // This runs after error toasts too, so a failed lookup with no earlier results
                // still switches to the empty-state stub. If the user went back to the form
                // meanwhile, changeInfoVisible(true) has hidden the list and the stub, and they
                // stay hidden.
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    addressList.setVisibility(View.GONE);
                } else if (mAddressInfos.size() == 0) {
                    addressList.setVisibility(View.GONE);
                    noDataStub.setVisibility(View.VISIBLE);
                    // Looked up here because the stub has just been inflated by the setVisibility
                    // call above.
                    stubText = (TextView) findViewById(R.id.stubText);
                    stubText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    stubText.setText("未匹配到您输入的地址，请缩短关键字重新搜索!");
                } else {
                    addressList.setVisibility(View.VISIBLE);
                    noDataStub.setVisibility(View.GONE);
                }
                // Runs after every success callback so the list matches mAddressInfos even when
                // the list is hidden.
                mAdapter.notifyDataSetChanged();

                System.out.print(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                // Lookups do not use the progress dialog, so a network error only shows a toast
                // and leaves the list as it was.
                HttpUtil.showErrorToast(NewSaveAddressActivity.this, error);
            }
        });
    }

    /**
     * 添加或修改地址
     */
    public void saveAddress( double lat, double lng) {
        // The argument order is lat then lng, matching the call in onEvent. The field checks are
        // repeated because this runs from an event after the map screen, not from the button.
        RequestParams param = new RequestParams();
        String commandId = null;
        String userName = userNameEdit.getText().toString();
        if (userName.equals("")) {
            ApplicationUtil.showToast("请填写联系人姓名");
        } else {
            String phone = phoneEdit.getText().toString();
            if (phone.equals("") || phone.length() != 11) {
                ApplicationUtil.showToast("请输入正确的手机号码");
            } else {
                String address = addressEdit.getText().toString();
                if (address.equals("")) {
                    ApplicationUtil.showToast("请输入地址");
                } else {
                    SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // Falls back to 0 when no uid is stored.
                    int uid = pref.getInt("uid", 0);
                    param.put("uid", uid);
                    param.put("address", address);
                    param.put("consignee", userName);
                    param.put("telephone", phone);
                    param.put("lng", lng);
                    param.put("lat", lat);
                    // Any type other than TYPE_ADD, including TYPE_EDIT, sends the edit command
                    // with mId as "id".
                    if (mType == TYPE_ADD) {
                        commandId = ApiCommand.ADD_ADDRESS.commandId + "";
                    } else {
                        param.put("id", mId);
                        commandId = ApiCommand.EDIT_ADDRESS.commandId + "";
                    }
                    pDialog.show();
                    HttpUtil.jsonRequest(this, commandId, param, new VolleyRequestListener() {
                        @Override
                        public void onSuccess(String response) {
                            pDialog.dismiss();
                            AddAddressResponse resp = JsonMapper.fromJson(response, AddAddressResponse.class);
                            // Any errorCode other than 1 shows a generic server-error toast, and a
                            // non-zero optStatus shows the server's message. Only full success
                            // posts the refresh and closes the screen.
                            if (resp.errorCode == 1) {
                                AddAddressResponse.AddAddressResult result = resp.result;
                                if (result.optStatus == 0) {
                                    if (mType == TYPE_ADD) {
                                        ApplicationUtil.showToast("地址添加成功");
                                    } else {
                                        ApplicationUtil.showToast("地址修改成功");
                                    }

                                    EventBus.getDefault().post(new AddressRefreshEvent());
                                    finish();
                                } else {
                                    ApplicationUtil.showToast(result.optMsg);
                                }
                            } else {
                                ApplicationUtil.showToast("服务器异常");
                            }
                        }

                        @Override
                        public void onNetError(VolleyError error) {
                            pDialog.dismiss();
                            HttpUtil.showErrorToast(NewSaveAddressActivity.this, error);
                        }
                    });
                }
            }
        }
    }

    /**
     * 接收events
     */
    public void onEvent(Event event) {
        // Other Event subtypes posted on the bus reach this method but are ignored.
        if (event instanceof ConfirmAddressEvent) {
            ConfirmAddressEvent em = (ConfirmAddressEvent) event;
            saveAddress(em.lat, em.lng);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen no longer receives
        // ConfirmAddressEvent and cannot start a save.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Umeng session tracking needs this onResume call to be paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
        Log.d(TAG, "OnResume");
    }
    @Override
    public  void onPause()
    {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(this);
        Log.d(TAG, "onPause");
    }
}
