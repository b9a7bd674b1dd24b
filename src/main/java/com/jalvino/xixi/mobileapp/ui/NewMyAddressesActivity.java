/*
 * Lists the signed-in user's saved addresses and, when opened in select mode, returns the tapped
 * address to the caller. The uid read from the "userInfo" preferences is sent in the address
 * request, and a successful reply replaces the contents of mAddresses and refreshes the adapter
 * that draws each row. The list is reloaded on creation, on an AddressRefreshEvent, after the add
 * screen returns result 1, and on restart when onStop had cancelled a pending request. Each row's
 * edit image opens NewSaveAddressActivity in edit mode with that address's fields.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetAddressResponse;
import com.jalvino.xixi.mobileapp.ui.adapter.CommonAdapter;
import com.jalvino.xixi.mobileapp.ui.adapter.ViewHolder;
import com.jalvino.xixi.mobileapp.ui.events.AddressRefreshEvent;
import com.jalvino.xixi.mobileapp.ui.events.Event;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewMyAddressesActivity extends ActionBarActivity {

    /**
     * Intent extra key whose value chooses browse or select mode; onCreate falls back to
     * TYPE_BROSWE when it is absent.
     */
    public static final String TYPE = "type_address";
    public static final int TYPE_BROSWE = 0x0F35;
    public static final int TYPE_SELECT = 0x0F36;
    /**
     * Result code set together with the chosen address's data when an address is picked in select
     * mode.
     */
    public static final int RESULT_CODE_OK = 0x0F37;
    private static final String TAG = "MyAddressesNew";

    private CustomProgressDialog pDialog;
    private PullToRefreshListView addressList;
    private int uid;

    private CommonAdapter<GetAddressResponse.AddressInfo> mAdapter;
    /**
     * The starting value is replaced in onCreate by the intent extra.
     */
    private int type = 1;

    /**
     * Set in onCreate before the first request; the request call, its error toast and each row's
     * edit listener use it.
     */
    private Context ctx = null;

    /**
     * The adapter is built over this same list instance, so it is cleared and refilled in place
     * rather than reassigned, and the adapter sees every change.
     */
    private List<GetAddressResponse.AddressInfo> mAddresses = new ArrayList<GetAddressResponse.AddressInfo>();

    /**
     * Holds the latest list request; onStop cancels it and onRestart checks it.
     */
    private Request requestSent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_addresses);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // The guard keeps the activity registered only once; onDestroy unregisters it.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        type = getIntent().getIntExtra(TYPE, TYPE_BROSWE);

        addressList = (PullToRefreshListView) findViewById(R.id.addressList);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the pull-to-refresh header as row 0, so position 1 maps to index
                // 0 of mAddresses.
                GetAddressResponse.AddressInfo address = mAddresses.get(position - 1);
                // In browse mode a tap does nothing.
                if(type == TYPE_SELECT) {
                    Intent data = new Intent();
                    data.putExtra("id", address.id);
                    data.putExtra("address", address.address);
                    data.putExtra("city", address.city);
                    data.putExtra("province", address.province);
                    data.putExtra("county", address.county);
                    data.putExtra("lat", address.lat);
                    data.putExtra("lng", address.lng);
                    setResult(RESULT_CODE_OK, data);
                    finish();
                }
            }
        });

        mAdapter = new CommonAdapter<GetAddressResponse.AddressInfo>(this, mAddresses, R.layout.new_swipable_address_item) {
            @Override
            public void convertView(ViewHolder viewHolder, final GetAddressResponse.AddressInfo item, int position) {
                viewHolder.setTextView(R.id.txt_show_user_phone_new, item.telephone);
                ImageView updateImage = (ImageView) viewHolder.getView(R.id.updateImage);
                // A new listener is attached on each bind and captures that bind's item, so a
                // reused row view edits the address it now shows.
                updateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, NewSaveAddressActivity.class);
                        // TYPE_EDIT opens the save screen in edit mode for an existing address;
                        // onClick uses TYPE_ADD for a new one.
                        intent.putExtra("type", NewSaveAddressActivity.TYPE_EDIT);
                        intent.putExtra("id", item.id);
                        intent.putExtra("uid", uid);
                        intent.putExtra("consignee", item.consignee);
                        intent.putExtra("address", item.address);
                        intent.putExtra("telephone", item.telephone);
                        intent.putExtra("isDefault", item.isDefault);
                        intent.putExtra("lat", item.lat);
                        intent.putExtra("lng", item.lng);
                        // Started without a request code, so onActivityResult receives nothing
                        // from the edit screen.
                        startActivity(intent);
                    }
                });
                TextView customNameText = (TextView) viewHolder.getView(R.id.txt_show_user_name_new);
                TextView addressText = (TextView) viewHolder.getView(R.id.txt_show_user_address_new);
                // An isDefault of 1 shows the name in black with a blue prefix before the address;
                // any other value shows the name in grey.
                if (item.isDefault == 1) {
                    customNameText.setText(item.consignee);
                    customNameText.setTextColor(Color.BLACK);
                    addressText.setText(Html.fromHtml("<font color=\"#068BD4\">[默认]</font>" + item.address ));
                } else {
                    customNameText.setTextColor(Color.GRAY);
                    addressText.setText(item.address);
                    customNameText.setText(item.consignee);
                }
            }
        };

        addressList.setAdapter(mAdapter);

        // -1 is stored in the field when no user id has been saved.
        uid = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("uid", -1);
        ctx = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = CustomProgressDialog.createDialog(this);

        getAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDestroy");
    }

    public void getAddresses() {
        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // This local uid hides the field and is read again on each call, so each request uses the
        // id saved most recently.
        int uid = pref.getInt("uid", -1);

        getAddressesById(uid);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A list request that onStop cancelled is sent again when the user comes back.
        if(requestSent != null && requestSent.isCanceled()) {
            getAddresses();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The list request still pending (its progress dialog is showing) is cancelled when the
        // activity stops, so no callback touches the views after the user leaves. No callback
        // will dismiss the dialog then, so it goes here; onRestart sends the request again.
        if(requestSent != null && pDialog.isShowing()) {
            requestSent.cancel();
            pDialog.dismiss();
            Log.d(TAG, "REQUEST CANCELED");
        }
    }

    /**
     * The back view finishes the screen; the add view opens the save screen in add mode with
     * request code 1001.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_image_back:
                finish();
                break;
            case R.id.btn_add_address_new:
                Intent intent = new Intent(NewMyAddressesActivity.this, NewSaveAddressActivity.class);
                intent.putExtra("type", NewSaveAddressActivity.TYPE_ADD);
                intent.putExtra("uid", this.uid);
                startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 reloads the list; a cancelled or failed save leaves the current
        // rows in place.
        if (requestCode == 1001 && resultCode == 1) {
            getAddresses();
        } else if (requestCode == 1002 && resultCode == 1) {
            getAddresses();
        }
    }

    /**
     * EventBus delivers posted events to this method; only AddressRefreshEvent triggers a reload.
     */
    public void onEvent(Event event) {
        if(event instanceof AddressRefreshEvent) {
            getAddresses();
        }
    }

    private void getAddressesById(int myUid) {
        RequestParams request = new RequestParams();
        request.put("uid", myUid);

        pDialog.show();
        // The returned request is kept so that onStop can cancel it and onRestart resend it. Each
        // call replaces the request stored before.
        requestSent = HttpUtil.jsonRequest(ctx, ApiCommand.GET_ALL_ADDRESSES.commandId + "", request, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);
                // The dialog is dismissed before parsing, so it closes on every reply.
                pDialog.dismiss();
                GetAddressResponse resp = JsonMapper.fromJson(response, GetAddressResponse.class);

                // The rows change only when errorCode is 1 and optStatus is 0; any other reply
                // keeps the old rows and shows no message.
                if(resp != null && resp.errorCode == 1) {
                    if(resp.result != null && resp.result.optStatus == 0) {
                        mAddresses.clear();
                        mAddresses.addAll(resp.result.list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.e(TAG, "getAddresses failed! " + error.getMessage());
                pDialog.dismiss();
                // On a network error the list keeps its previous rows and the user only sees the
                // error toast.
                HttpUtil.showErrorToast(ctx, error);
            }
        });
    }
}
