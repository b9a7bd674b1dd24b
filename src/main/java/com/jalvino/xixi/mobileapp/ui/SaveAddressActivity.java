/*
 * Lets the user create a new delivery address or edit an existing one, with the mode taken from
 * the TYPE intent extra. In edit mode, onCreate fills the form from intent extras and turns the
 * province, city and county ids into names through the local NewDBUtil. Tapping the location text
 * shows SelectCityFragmentFragment, and its onFragmentInteraction callback stores the picked ids
 * and hides it again. saveAddress checks the form, builds RequestParams for ADD_ADDRESS or
 * EDIT_ADDRESS and sends at most one request at a time, guarded by requestFlag. On success it
 * posts AddressRefreshEvent and finishes, while deleteAddress sends DEL_ADDRESS and posts
 * AddressDeleteEvent.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.db.daos.City;
import com.jalvino.xixi.mobileapp.db.daos.NewDBUtil;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.AddAddressResponse;
import com.jalvino.xixi.mobileapp.net.responses.SimpleResponse;
import com.jalvino.xixi.mobileapp.ui.events.AddressDeleteEvent;
import com.jalvino.xixi.mobileapp.ui.events.AddressRefreshEvent;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class SaveAddressActivity extends ActionBarActivity implements 
		SelectCityFragmentFragment.OnFragmentInteractionListener{
	private static final String TAG = "AddAddressActivity";  
	public static final String TYPE = "TYPE";      
	public static final int TYPE_EDIT=1;           
	public static final int TYPE_ADD=2;          
	/**
	 * onCreate always overwrites this from the intent, so this initial value is never what the
	 * save logic sees.
	 */
	private int type=TYPE_EDIT;  

	private EditText addressEdit;        
    private Context ctx = null;

	private EditText editDetailedAddress; 
	private Button btnSaveAddress; 
	
	private String detailedAddress;   


	private RadioButton radioIsDefault; 
	private EditText editExpressReceiver;  
	private EditText editTelephone;   
	private TextView txtAddress; 

	

	/**
	 * A value of -1 means nothing was picked in the city selector during this session. When
	 * adding, saveAddress rejects -1; when editing, it keeps the original id instead.
	 */
	private int newProvinceId=-1; 
	private int newCityId=-1;     
	private int newCountryId=-1;  
	private String newAddress;    
	private String telephone;     
    /**
     * 1 marks the default address. The intent fallback is 2, and saveAddress sends 2 when the
     * radio button is unchecked.
     */
    private int isDefault;        
    /**
     * Both id and uid become -1 when the intent lacks the extra.
     */
    private int id;               
    private int uid;              
    private String receiver="";    
    private NewDBUtil db;         
    /**
     * These original ids are filled only in edit mode; saveAddress compares the new* ids against
     * them.
     */
    private int provinceId;   
    private int cityId;       
    private int countryId;    
    /**
     * Set while a save request is in flight and cleared on every failure path. It is not cleared
     * on success because the activity finishes.
     */
    private boolean requestFlag=false; 
    private boolean fragmentIsShowing=false; 
    private FragmentManager fm;                
    /**
     * Holds the last selector fragment that was added. It stays non-null after removal, so
     * hideCitySelector can run a remove transaction again.
     */
    private Fragment fragment=null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		initViews();
		// db must exist before the edit branch below calls getCity.
		db=new NewDBUtil(this);
		Intent data=getIntent();
		// If no type extra is given, the screen falls back to TYPE_ADD.
		type=data.getIntExtra(TYPE,TYPE_ADD);
		uid=data.getIntExtra("uid", -1); 
		if(type==TYPE_EDIT){
			id=data.getIntExtra("id", -1);
			getSupportActionBar().setTitle(
					  "编辑地址");
			receiver=data.getStringExtra("consignee");
			detailedAddress=data.getStringExtra("address");
			provinceId=data.getIntExtra("provinceId", -1);
			cityId=data.getIntExtra("cityId", -1);
			countryId=data.getIntExtra("countryId", -1);
			telephone=data.getStringExtra("telephone");
			isDefault=data.getIntExtra("isDefault", 2);
			String address="";
			// Builds "Province/City/County" text and skips any id that is -1 or unknown. For
			// example, province found, city -1 and county found gives "Province/County"; a missing
			// province with a known city gives "/City".
			if(provinceId!=-1){
				City province=db.getCity(provinceId);
				if(province!=null){
					address=province.getName();
				}
			}
			if(cityId!=-1){
				City city=db.getCity(cityId);
				if(city!=null)
					address=address+"/"+city.getName();
			}
			if(countryId!=-1){
				City country=db.getCity(countryId);
				if(country!=null)
					address=address+"/"+country.getName();
			}
			txtAddress.setText(address);
			editTelephone.setText(telephone);
			editExpressReceiver.setText(receiver);
			editDetailedAddress.setText(detailedAddress);
			radioIsDefault.setChecked(isDefault==1);
		}
		// fm and ctx are set last, so the click, selector and network callbacks can use them only
		// after onCreate finishes.
		fm=getSupportFragmentManager();
		ctx=this;
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this); 
		Log.d(TAG, "OnResume");
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);  
		Log.d(TAG, "onPause");
	}
	private void initViews() {
		radioIsDefault = (RadioButton)findViewById(R.id.radio_set_as_default);
		editExpressReceiver = (EditText)findViewById(R.id.edit_enter_customer_name);
		editTelephone = (EditText)findViewById(R.id.edit_enter_customer_phone);
		txtAddress = (TextView)findViewById(R.id.btn_select_your_location);
		editDetailedAddress = (EditText)findViewById(R.id.edit_detailed_location);
		btnSaveAddress = (Button)findViewById(R.id.btn_save_address);  
		// Touching any of the three text fields closes the city selector. Returning false lets the
		// touch still reach the EditText for focus and cursor handling.
		View.OnTouchListener ll=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideCitySelector();
				return false;
			}
		};
		editExpressReceiver.setOnTouchListener(ll);
		editTelephone.setOnTouchListener(ll);
		editDetailedAddress.setOnTouchListener(ll);

		// Read only by the action_next menu item.
		addressEdit=(EditText)findViewById(R.id.addressEdit); 
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the event.
		if(keyCode== KeyEvent.KEYCODE_BACK){   
			finish();  
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_save_address, menu);
		return true;
	}
	
	
	/**
	 * Dispatches by view id for the location text and the save button; any other id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_select_your_location:  
				// Prevents a second selector fragment from being stacked on top of one that is
				// already showing.
				if(!fragmentIsShowing) {
					InputMethodManager imm = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					showCitySelector();
				}
				break;
			case R.id.btn_save_address:  
				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard for each of the three fields because any one of them may hold
				// focus.
				imm.hideSoftInputFromWindow(editDetailedAddress.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editTelephone.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editExpressReceiver.getWindowToken(), 0);
				saveAddress();
				break;
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b=true;
		switch (item.getItemId()){
		case android.R.id.home:  
			finish();
			break;
		// An empty addressEdit shows a toast and stays on this screen; otherwise the typed text is
		// passed to SelectAddressActivity.
		case R.id.action_next:  
			String address=addressEdit.getText().toString();
			if(address.equals("")){
				ApplicationUtil.showToast("地址不能为空");
				break;
			}
			Intent intent=new Intent(this,SelectAddressActivity.class);
			intent.putExtra("address", address);
			startActivity(intent);
			break;
		default:
			b=super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}
	
	public void deleteAddress(int id){
		RequestParams p = new RequestParams();
		p.put("id",id);   
		HttpUtil.jsonRequest(ctx,
				ApiCommand.DEL_ADDRESS.commandId+"",p, new VolleyRequestListener() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, response);  
						SimpleResponse resp = JsonMapper.fromJson(response, SimpleResponse.class);
						// Only errorCode 1 with optStatus 0 means the address was deleted.
						if (resp == null || resp.result == null || resp.errorCode != 1 || resp.result.optStatus != 0) {
							Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// Result code 1 is set before finish so the calling screen receives it.
						setResult(1);   
						finish();
						EventBus.getDefault().post(new AddressDeleteEvent());
								Toast.makeText(ctx, "地址已删除!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNetError(VolleyError error) {

						Log.e(TAG, "getAddresses failed! " + error.getMessage());    
					}
				});
	}

	 
	/**
	 * Checks run in this order: receiver not blank, phone not blank, phone at most 11 characters
	 * (12 digits are rejected), detailed address not blank, and then, in add mode, all three
	 * region ids. Each failure shows a toast and sends nothing.
	 */
	public void saveAddress(){
		RequestParams p=new RequestParams();  
		String newReceiver=editExpressReceiver.getText().toString().trim();
		String newPhone=editTelephone.getText().toString().trim();   
		String newDetailedAddress=editDetailedAddress.getText().toString().trim(); 
		int isDefault;      
		if(radioIsDefault.isChecked()){    
			isDefault=1;         
		}else isDefault=2;    
		// One Toast instance is reused, with its text swapped for each validation message.
		Toast t=Toast.makeText(ctx,"",Toast.LENGTH_SHORT);
		if(!StringUtils.isNotBlank(newReceiver)){  
			t.setText("请填写收件人");    
			t.show();
		}else if(!StringUtils.isNotBlank(newPhone)){ 
			t.setText("请填写联系方式");
			t.show();
		}else{
			if(newPhone.length()>11){
				ApplicationUtil.showToast("联系方式格式不正确");
				return;
			}
			if(!StringUtils.isNotBlank(newDetailedAddress)){
				t.setText("请先填写详细地址");
				t.show();
			}else{
				String cmd = "";   
				if(type==TYPE_ADD){           
					// In add mode all three ids must come from the selector because there are no
					// originals to fall back on.
					if(newProvinceId==-1 || newCityId== -1 ||
							newCountryId==-1){ 
						t.setText("请先选择省/市/区");
						t.show();
						return;
					}
					cmd= ApiCommand.ADD_ADDRESS.commandId+""; 
					p.put("uid",uid);    
					p.put("provinceId",newProvinceId);   
					p.put("cityId",newCityId);
					p.put("countyId",newCountryId);   
					p.put("address",newDetailedAddress);
					p.put("consignee",newReceiver);
					p.put("telephone",newPhone); 
					p.put("isDefault",isDefault);   



				}else{ 
					// Edit mode always sends every field, choosing the new value when it differs
					// and the original otherwise. nochange records whether anything differed; for
					// example, if only the phone changed, all keys are still sent and nochange
					// becomes false.
					cmd =ApiCommand.EDIT_ADDRESS.commandId+"";             
					boolean nochange=true;
					p.put("id",id);
					// Here -1 means the region was not picked again, so the original id is kept
					// and does not count as a change.
					if(newProvinceId==-1 || newProvinceId==provinceId){
						p.put("provinceId",provinceId);
					}else {  
						nochange=false;
						p.put("provinceId",newProvinceId);
					}
					if(newCityId==-1 || newCityId==cityId){ 
						p.put("cityId",cityId);
					}else{
						nochange=false;
						p.put("cityId",newCityId);
					}
					if(countryId==newCountryId || newCountryId== -1){
						p.put("countyId",countryId);
					}else {   
						nochange=false;
						p.put("countyId",newCountryId);     
					}
					// If the address extra was missing, detailedAddress is null and equals returns
					// false, so this counts as a change.
					if(!newDetailedAddress.equals(detailedAddress)){
						nochange=false;
						p.put("address",newDetailedAddress);
					}else p.put("address",detailedAddress); 
					if(!newReceiver.equals(receiver)){    
						nochange=false;
						p.put("consignee",newReceiver);
					}else p.put("consignee",receiver);
					if(isDefault!=this.isDefault){         
						nochange=false;
						p.put("isDefault",isDefault);
					}else p.put("isDefault",this.isDefault);
					if(!newPhone.equals(telephone)){ 
						nochange=false;
						p.put("telephone",newPhone);  
					}else p.put("telephone",telephone);
					// When nothing differs, the user sees a toast and no request is made.
					if(nochange) {           
						Toast.makeText(ctx, "地址无变更", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				// Repeated taps are dropped while an earlier save request is still pending.
				if(!requestFlag) { 
					requestFlag=true;
					HttpUtil.jsonRequest(this,
							cmd, p, new VolleyRequestListener() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, response); 
						final AddAddressResponse addResponse = JsonMapper.fromJson(response,
								AddAddressResponse.class);
						// Success requires a parsed response with a non-null result, errorCode 1
						// and optStatus 0. Any other outcome shows a failure toast and clears
						// requestFlag so the user can retry.
						if (addResponse != null && addResponse.result != null &&
								addResponse.errorCode==1) { 
							if (addResponse.result.optStatus == 0) {
								Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show();
								EventBus.getDefault().post(new AddressRefreshEvent());
								finish();
							} else {
								Toast.makeText(ctx,
										"保存失败", Toast.LENGTH_SHORT).show();    
								requestFlag=false;
							}
						} else {
							Toast.makeText(ctx,
									"保存失败", Toast.LENGTH_SHORT).show();
							requestFlag=false;
						}
					}

					@Override
					public void onNetError(VolleyError error) {
						Log.d(TAG, "" + error.getMessage());       
						HttpUtil.showErrorToast(ctx, error);   
						requestFlag=false;                         
					}
				});
				}
			}
		}
	}
	
	/**
	 * A fresh fragment is created each time. The save button becomes INVISIBLE rather than GONE,
	 * so the layout keeps its space.
	 */
	private void showCitySelector(){
		FragmentTransaction ft=fm.beginTransaction();
		fragment = SelectCityFragmentFragment.newInstance();
		ft.add(R.id.frame_container_select_city, fragment);
		fragmentIsShowing = true;
		ft.commit();
		btnSaveAddress.setVisibility(View.INVISIBLE); 
	}

	/**
	 * Does nothing if the selector was never shown.
	 */
	private void hideCitySelector(){
		if(fragment != null) {
			FragmentTransaction ft=fm.beginTransaction();
			ft.remove(fragment);
			fragmentIsShowing = false;
			ft.commit();
			btnSaveAddress.setVisibility(View.VISIBLE);
		}
	}

	public void showSoftKeyboard(View view) {
		// The keyboard is shown only when the view actually takes focus.
		if(view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * @param pIndex 省索引
	 * @param cIndex 市索引
	 * @param countryIndex 区索引
	 * @param address 地址字符串
     */
	@Override
	public void onFragmentInteraction(int pIndex, int cIndex, int countryIndex, String address) {
		// The picked values go only into the new* fields and the originals stay untouched, so
		// saveAddress can compare them; the values are sent to the server as region ids.
		hideCitySelector();
		newProvinceId=pIndex;
		newCityId=cIndex;
		newCountryId=countryIndex;
		newAddress=address;
		txtAddress.setText(address);


	}
}
