/*
 * Shows the signed-in user's coupons in a list and, when the activity is opened for choosing,
 * returns the tapped coupon to the caller. onCreate reads the mode and four order totals from the
 * launching intent and caches display metrics. It then calls getValidCoupons, which reads the
 * stored uid and, if one is set, sends a request whose success callback fills CouponAdapter. In
 * choose mode each row's click subtracts the coupon's money from the four totals, clamps them at
 * zero and finishes with the coupon as JSON. The add-coupon fragment is shown and hidden through
 * setFragmentVisibility, which the add button, the back key and the fragment's interaction
 * callback all drive.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetCouponResponse;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends ActionBarActivity implements
		AddCouponFragment.OnFragmentInteractionListener {

	/**
	 * Intent extra key holding the mode; when the extra is absent, onCreate falls back to
	 * TYPE_BROSWE, where rows get no click listener.
	 */
	public static final String TYPE = "type";

	public static final int TYPE_BROSWE = 209233;

	public static final int TYPE_CHOOSE = 209234;

	/**
	 * Result code checked for the scan result in onActivityResult and also sent back to the caller
	 * with the chosen coupon.
	 */
	public static final int RESULT_CODE_OK = 1;

	private static final String TAG = "MyCouponsActivity";

	/**
	 * -1 means no user is stored; getValidCoupons refreshes it from preferences, and onClick
	 * checks it before opening the add-coupon fragment.
	 */
	private int uid = -1;

	private CustomProgressDialog pDialog;

	ImageView view = null;

	/**
	 * Pending coupon-list request, kept so onDestroy can cancel it.
	 */
	private Request request;

	private Request request0;

	private ListView list;

	private int type;

	/**
	 * Order totals passed in by the caller; in choose mode the picked coupon's money is subtracted
	 * from each before the coupon is returned.
	 */
	private float cabinetSumPrice = 0;

	private float visitSumPrice = 0;

	private float expressSumPrice = 0;

	private float shopSumPrice = 0;

	private ViewStub noDataStub;

	FragmentManager fm;

	private ImageView couponBack = null;

	CouponAdapter mAdapter;

	AddCouponFragment fragment;

	/**
	 * Decides whether the back key hides the fragment or finishes the activity.
	 */
	private boolean addCouponFragmentVisible = false;

	/**
	 * Display metrics cached in onCreate; the unit conversions below read them, so they depend on
	 * onCreate having run.
	 */
	float density;

	int widthPixels;

	int heightPixels;

	float scaledDensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_my_coupons);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		pDialog = CustomProgressDialog.createDialog(this);
		list = (ListView) findViewById(R.id.list_coupon);
		couponBack = (ImageView) findViewById(R.id.coupon_image_back);
		mAdapter = new CouponAdapter(this);
		list.setAdapter(mAdapter);
		noDataStub = (ViewStub) findViewById(R.id.noDataStub);

		type = getIntent().getIntExtra(TYPE, TYPE_BROSWE);

		cabinetSumPrice = getIntent().getFloatExtra("cabinetSumPrice", 0);
		visitSumPrice = getIntent().getFloatExtra("visitSumPrice", 0);
		expressSumPrice = getIntent().getFloatExtra("expressSumPrice", 0);
		shopSumPrice = getIntent().getFloatExtra("shopSumPrice", 0);

		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		density = dis.density;
		widthPixels = dis.widthPixels;
		heightPixels = dis.heightPixels;
		scaledDensity = dis.scaledDensity;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fm = getSupportFragmentManager();
		// After a recreation the fragment manager has restored the add-coupon fragment.
		fragment = (AddCouponFragment) fm.findFragmentById(R.id.frame_container_add_coupon);
		// Runs only after the list, adapter, stub and dialog are set up, since the response
		// callbacks write into them.
		getValidCoupons();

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 110 with RESULT_CODE_OK is handled; the "result" string goes to the
		// existing fragment's showCode.
		if (110 == requestCode) {
			if (resultCode == RESULT_CODE_OK) {
				String result = data.getStringExtra("result");
				fragment.showCode(result);
			}

		}
	}

	/**
	 * Both pending requests are cancelled here, and the loading dialog closed, so their callbacks
	 * cannot touch views after the activity is destroyed. A list that arrives while the user is
	 * away is already shown on return.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		pDialog.dismiss();
		if (request != null) {
			request.cancel();
		}

		if (request0 != null) {
			request0.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open add-coupon fragment and only finishes the activity when
			// none is shown.
			if (addCouponFragmentVisible) {
				setFragmentVisibility(false);

			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_image_back:
			finish();
			break;
		case R.id.coupon_add_btn:
			// Without a stored uid the user is sent to the login screen instead of the add form.
			if (uid == -1) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			// Remembered so that hiding the fragment can make the button visible again.
			btnAdd = v;
			setFragmentVisibility(true);
			v.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	private View btnAdd;

	/**
	 * Creates the fragment once with the current uid and afterwards attaches or detaches that same
	 * instance, so its state lasts between showings. Hiding always makes btnAdd visible again, so
	 * btnAdd must already have been set by onClick.
	 */
	public void setFragmentVisibility(boolean flag) {
		FragmentTransaction ft = fm.beginTransaction();
		if (flag) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (fragment == null) {
				fragment = AddCouponFragment.newInstance(uid);
				ft.add(R.id.frame_container_add_coupon, fragment);
				ft.commit();
			} else {
				ft.attach(fragment).commit();
			}
			addCouponFragmentVisible = true;

		} else {
			if (fragment != null) {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.detach(fragment).commit();
				addCouponFragmentVisible = false;
			}
			btnAdd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 转换像素单位
	 *
	 * @param px
	 */
	public int pxToDp(int px) {
		// Adds 0.5 before truncating to round to the nearest value: at density 2.0, 75 px gives
		// 37.5 + 0.5, which truncates to 38 dp.
		int dp = (int) (px / density + 0.5f);
		return dp;
	}

	/**
	 * 转换dp单位
	 *
	 * @param dp
	 */
	public int dpToPx(int dp) {
		// Rounds the same way: 10 dp at density 1.5 gives 15.0 + 0.5, which truncates to 15 px.
		int px = (int) (dp * density + 0.5);
		return px;
	}

	/**
	 * 转换SP单位
	 *
	 * @param spValue
	 */
	public int sp2px(float spValue) {
		// Uses scaledDensity, so the result follows the user's font scale as well as the screen
		// density.
		int px = (int) (spValue * scaledDensity + 0.5f);
		return px;
	}

	/**
	 * 转换为sp
	 *
	 * @param pxValue
	 */

	public int px2sp(float pxValue) {
		int sp = (int) (pxValue / scaledDensity + 0.5f);
		return sp;
	}

	private void getMyCoupons() {
		List<Coupon> coupons = new ArrayList<Coupon>();
		coupons.add(new Coupon("80元代金券，满200元可用", "2015-1-1", "2015-1-31",
				1, 0.0f, 80.0f, 200.0f));
		coupons.add(new Coupon("50元代金券，满150元可用", "2015-1-1", "2015-1-31",
				1, 0.0f, 50.0f, 150.0f));
		coupons.add(new Coupon("新年新气象，15年新春优惠，全场洗衣7.9折", "2015-1-1", "2015-1-31",
				2, 7.90f, 0.0f, 0.0f));
		coupons.add(new Coupon("新年新气象，15年新春优惠，全场洗衣5折", "2015-1-1", "2015-1-31",
				2, 5.0f, 0.0f, 0.0f));
	}

	public void getValidCoupons() {
		// The uid is read again on every call, so a login made after onCreate is picked up when
		// the fragment reports back.
		uid = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("uid", -1);
		if (uid != -1) {
			getValidCouponsById(uid);
		}
	}

	/**
	 * Shows the loading dialog and stores the request so onDestroy can cancel it; both callbacks
	 * dismiss the dialog first.
	 */
	private void getValidCouponsById(int myUid) {
		if (myUid == -1) {
			Toast.makeText(this, "请先返回个人中心进行登录！", Toast.LENGTH_SHORT).show();
		} else {
			pDialog.show();
			RequestParams params = new RequestParams();
			params.put("uid", myUid);
			params.put("status", 3);
			request = HttpUtil.jsonRequest(this,
					ApiCommand.GET_MY_COUPONS.commandId + "", params,
					new VolleyRequestListener() {
						@Override
						public void onSuccess(String response) {
							pDialog.dismiss();
							// The old rows are dropped before parsing, so a response that fails
							// the checks below leaves the list empty.
							mAdapter.clear();
							Log.d("coupon", response);
							GetCouponResponse resp = JsonMapper.fromJson(
									response, GetCouponResponse.class);
							// Only errorCode 1 with optStatus 0 chooses between the list and the
							// no-data stub; an empty or missing list shows the stub with its text.
							if (resp != null && resp.errorCode == 1
									&& resp.result != null
									&& resp.result.optStatus == 0) {
								if (resp.result.list != null
										&& resp.result.list.size() > 0) {
									list.setVisibility(View.VISIBLE);
									noDataStub.setVisibility(View.GONE);
									List<GetCouponResponse.CouponInfo> coupons = resp.result.list;
									mAdapter.addAll(coupons);
								} else {
									list.setVisibility(View.GONE);
									noDataStub.setVisibility(View.VISIBLE);
									TextView text = (TextView) findViewById(R.id.stubText);
									text.setText("您还没有优惠券");
								}
							}

							// addAll clears before adding, so this second pass replaces the
							// entries rather than duplicating them. It also fills the adapter when
							// optStatus is 0 but errorCode is not 1.
							if (resp != null && resp.result != null
									&& resp.result.optStatus == 0
									&& resp.result.list != null) {
								List<GetCouponResponse.CouponInfo> coupons = resp.result.list;
								mAdapter.addAll(coupons);
							}
						}

						@Override
						public void onNetError(VolleyError error) {
							pDialog.dismiss();
							HttpUtil.showErrorToast(MyCouponsActivity.this,
									error);
						}
					});
		}

	}

	/**
	 * 展示优惠券
	 *
	 * @param coupons
	 */
	private void showMyCoupons(List<Coupon> coupons) {
		// Only the first coupon is drawn into view, because the break ends the loop after one
		// pass.
		for (Coupon coupon : coupons) {
			Bitmap bitmap = drawableCoupon(coupon);
			view.setImageBitmap(bitmap);
			break;
		}
	}

	/**
	 * Draws a red banner as wide as the screen and 80 dp tall. The name sits on baseline 0, and
	 * both dates sit on a baseline one large-text height lower.
	 */
	private Bitmap drawableCoupon(Coupon coupon) {

		int textSize = dpToPx(10);
		int couponHeight = dpToPx(80);
		int couponWidth = widthPixels;
		Bitmap emptyBmp = Bitmap.createBitmap(couponWidth, couponHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(emptyBmp);
		canvas.drawColor(Color.RED);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		int biggerTextSize = sp2px(18);
		p.setTextSize(biggerTextSize);

		canvas.drawText(coupon.name, 0, 0, p);
		int dateBaseline = biggerTextSize;
		int smalerTextSize = sp2px(14);
		p.setTextSize(smalerTextSize);

		canvas.drawText(coupon.startingDate, 0, dateBaseline, p);
		int characterCount = coupon.startingDate.length();
		// Estimates the start date's width as one text size per character plus 5 px: at 28 px
		// text, an 8-character date puts the end date at x = 229.
		int x = smalerTextSize * characterCount + 5;
		canvas.drawText(coupon.endingDate, x, dateBaseline, p);
		return emptyBmp;
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
		// The fragment reports that it is done, so it is hidden and the coupon list is fetched
		// again.
		setFragmentVisibility(false);
		getValidCoupons();
	}

	/**
	 * Row views are cached on each inflated row through setTag, so recycled rows skip
	 * findViewById.
	 */
	public static final class CouponHolder {
		TextView txtTitle;
		TextView txtValidationTime;
		TextView txtType;
		LinearLayout couponLayout;
	}

	public class CouponAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by addAll and emptied by clear; getView indexes it directly.
		 */
		private ArrayList<GetCouponResponse.CouponInfo> coupons = null;

		private LayoutInflater inflater = null;

		public CouponAdapter(Context ctx) {
			coupons = new ArrayList<GetCouponResponse.CouponInfo>();
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		/**
		 * A null list is ignored and the current rows stay; otherwise the contents are replaced,
		 * not appended to.
		 */
		public void addAll(List<GetCouponResponse.CouponInfo> data) {
			if (data != null) {
				coupons.clear();
				coupons.addAll(data);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			coupons.clear();
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public static final int TYPE_MONEY = 1;
		public static final int TYPE_DISCOUNT = 2;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponHolder holder = null;
			final GetCouponResponse.CouponInfo item = coupons.get(position);
			if (convertView == null) {
				holder = new CouponHolder();
				convertView = inflater.inflate(R.layout.item_one_coupon, null);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_coupon_title);
				holder.txtValidationTime = (TextView) convertView
						.findViewById(R.id.txt_term_of_validity);
				holder.txtType = (TextView) convertView
						.findViewById(R.id.txt_discount);
				holder.couponLayout = (LinearLayout) convertView
						.findViewById(R.id.couponLayout);
				convertView.setTag(holder);
			} else {
				holder = (CouponHolder) convertView.getTag();
			}
			// Rows are clickable only outside browse mode; because type is fixed for the activity,
			// a recycled row never keeps a listener from the other mode.
			if (type != TYPE_BROSWE) {
				holder.couponLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Amounts go through Float.toString into BigDecimal, so the
								// subtraction works on the printed decimal values. A total of 25.5
								// minus money 10 gives 15.5, while money 30 gives -4.5, which is
								// clamped to 0 below.
								BigDecimal b0 = new BigDecimal(Float.toString((float) item.money));

								BigDecimal b1 = new BigDecimal(Float.toString(cabinetSumPrice));
								item.cabinetSumPrice = b1.subtract(b0)
										.floatValue();
								if (item.cabinetSumPrice < 0) {
									item.cabinetSumPrice = 0;
								}

								BigDecimal b2 = new BigDecimal(Float.toString(visitSumPrice));
								item.visitSumPrice = b2.subtract(b0)
										.floatValue();
								if (item.visitSumPrice < 0) {
									item.visitSumPrice = 0;
								}

								BigDecimal b3 = new BigDecimal(Float.toString(expressSumPrice));
								item.expressSumPrice = b3.subtract(b0)
										.floatValue();
								if (item.expressSumPrice < 0) {
									item.expressSumPrice = 0;
								}

								BigDecimal b4 = new BigDecimal(Float.toString(shopSumPrice));
								item.shopSumPrice = b4.subtract(b0)
										.floatValue();
								if (item.shopSumPrice < 0) {
									item.shopSumPrice = 0;
								}

								// The adjusted totals travel inside the coupon's JSON, which is
								// returned with RESULT_CODE_OK before the activity closes.
								Intent intent = new Intent();
								intent.putExtra("coupon",
										JsonMapper.toJson(item));
								setResult(RESULT_CODE_OK, intent);
								finish();
							}
						});
			}
			// Types 1 and 3 show the money amount, type 2 shows the discount followed by 折, and
			// type 4 shows a free label; any other value leaves txtType unchanged.
			switch (item.couponType) {
			case TYPE_MONEY:
				holder.txtType.setTextColor(light_blue);
				holder.txtType.setText("￥" + item.money);
				break;
			case TYPE_DISCOUNT:
				holder.txtType.setTextColor(light_blue);
				holder.txtType.setText(item.discount + "折");
				break;
			case 3:
				holder.txtType.setTextColor(light_blue);
				holder.txtType.setText("￥" + item.money);
				break;
			case 4:
				holder.txtType.setTextColor(light_blue);
				holder.txtType.setText("免费");
				break;
			}

			if (item.couponType == 1) {

			}
			holder.txtTitle.setText("" + item.title);

			holder.txtValidationTime.setText("使用期限: " + item.expireTime);
			return convertView;
		}

		private final int light_blue = Color.parseColor("#ff33b5e5");

		private final int light_red = Color.parseColor("#ffff4444");
	}

	/**
	 * Local coupon model used by getMyCoupons, showMyCoupons and drawableCoupon; the list adapter
	 * shows the server's CouponInfo instead.
	 */
	private class Coupon {
		/**
		 * 电子券的标题，面值或折扣在此
		 */
		public String name;
		/**
		 * 优惠券可用时间
		 */
		public String startingDate;
		/**
		 * 优惠券过期时间
		 */
		public String endingDate;

		/**
		 * 折扣，当 type 为 2 时有效
		 */
		public float discount;

		public int type;

		/**
		 * 若优惠券为代金券，则为面值
		 */
		public float money;

		/**
		 * 消费额
		 */
		public float bill;

		public Coupon() {
		}

		public Coupon(String name, String startingDate, String endingDate,
				int type, float discount, float money, float bill) {
			this.name = name;
			this.startingDate = startingDate;
			this.endingDate = endingDate;
			this.discount = discount;
			this.type = type;
			this.money = money;
			this.bill = bill;
		}
	}
}
