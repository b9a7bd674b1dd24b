/*
 * Loads FAQ groups from the server into an expandable list, where each group holds question and
 * answer pairs, and offers a hotline call dialog and a chat entry. onCreate creates the shared
 * lists before initView because the adapter is built over mFaqDetails, and getFaqData later
 * refills that same list in place and notifies the adapter. The adapter records each group row's
 * arrow view in mArrowImages by position, so the expand and collapse listeners can rotate it. Each
 * FaqDetail's isExpanded flag lets a rebuilt group row restore its arrow.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.config.Constant;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.GetFaqResponse;
import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends ActionBarActivity implements View.OnClickListener{
	
	private FrameLayout backLayout;
	private FrameLayout rightLayout;
	
	private TextView titleText;
	private RelativeLayout meChatLayout;

	private CustomProgressDialog pDialog;
	
	private ExpandableListView mListView;
	private myExpandableListAdapter mAdapter;
	
	private List<GetFaqResponse.GetFaqResult.FaqDetail> mFaqDetails;
	
	private MaterialDialog mCallPhoneDialog;
	
	/**
	 * Maps a group position to the arrow view most recently inflated for that group by
	 * getGroupView; an entry is overwritten each time the row is rebuilt.
	 */
	private SparseArray<ImageView> mArrowImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		getSupportActionBar().hide();

		// Must exist before initView, because the adapter keeps this exact list and later updates
		// go through it rather than through a new list.
		mFaqDetails=new ArrayList<GetFaqResponse.GetFaqResult.FaqDetail>();
		mArrowImages=new SparseArray<ImageView>();

		initView();
		getFaqData();
	}
	
	private void initView(){
		
		meChatLayout = (RelativeLayout) findViewById(R.id.meChatLayout);
		meChatLayout.setOnClickListener(this);
		
		backLayout=(FrameLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setText("客服/常见问题");
		
		rightLayout=(FrameLayout)findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		rightLayout.setVisibility(View.VISIBLE);

		mListView =(ExpandableListView)findViewById(R.id.listView);
		// Removes the built-in indicator; the arrowImage in each group row is rotated instead.
		mListView.setGroupIndicator(null);
		mAdapter=new myExpandableListAdapter(this, mFaqDetails);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Posting to a Handler made on the UI thread runs the rotation and flag update as
				// a later message, after the current collapse handling has returned.
				final int position=groupPosition;
				(new Handler()).post(new Runnable(){

					@Override
					public void run() {
						// Turns 180 to 360 degrees over 200 ms, which looks the same as going back
						// to 0; clearing isExpanded stops getGroupView from applying the half turn
						// again.
						ObjectAnimator.ofFloat(mArrowImages.get(position),"rotation",180f,360f).setDuration(200).start();
						mFaqDetails.get(groupPosition).isExpanded=false;
					}
					
				});
			}
			
		});
		
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				final int position=groupPosition;
				(new Handler()).post(new Runnable(){

					@Override
					public void run() {
						// Turns 0 to 180 degrees over 200 ms; setting isExpanded makes any row
						// rebuilt later start already turned.
						ObjectAnimator.ofFloat(mArrowImages.get(position),"rotation",0f,180f).setDuration(200).start();
						mFaqDetails.get(groupPosition).isExpanded=true;
					}
					
				});
			}
			
		});
		
		pDialog=CustomProgressDialog.createDialog(this);

		// Built once and shown only from the right header button; the positive button starts
		// ACTION_CALL on a tel: URI for the hotline, which places the call rather than opening the
		// dialer.
		mCallPhoneDialog=new MaterialDialog.Builder(this)
		.title("联系客服")
		.content("是否拨打我们的人工客服电话\n"+Constant.HOT_LINE)
		.positiveText("确定")
		.negativeText("取消")
		.callback(new MaterialDialog.ButtonCallback(){
			@Override
			public void onPositive(MaterialDialog materialDialog) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constant.HOT_LINE));
				startActivity(intent);
			}

			@Override
			public void onNegative(MaterialDialog materialDialog) {
				//nothing
			}
		})
		.build();
	}
	
	private void getFaqData(){
		pDialog.show();
		RequestParams mParams=new RequestParams();
		// Sends no parameters; the command id goes out as a decimal string.
		HttpUtil.jsonRequest(this, String.valueOf(ApiCommand.FAQ_CONTENT.commandId), mParams, new VolleyRequestListener(){
			@Override
			public void onSuccess(String response) throws IOException {
				// Dismissed before parsing, so the progress dialog closes even if parsing throws.
				pDialog.dismiss();
				GetFaqResponse faqResponse=JsonMapper.fromJson(response, GetFaqResponse.class);
				// The list is replaced only when errorCode is 1 and optStatus is 0; a null server
				// list then leaves the FAQ empty, and any other outcome keeps the old rows.
				if(faqResponse!=null&&faqResponse.getErrorCode()==1){
					GetFaqResponse.GetFaqResult mResult=faqResponse.getResult();
					if(mResult!=null&&mResult.getOptStatus()==0){
						List<GetFaqResponse.GetFaqResult.FaqDetail> totalList=mResult.getList();
						mFaqDetails.clear();
						if(totalList!=null)
							mFaqDetails.addAll(totalList);
					}
				}
				// Runs on every success path, including ones that did not change the list.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNetError(VolleyError error) {
				pDialog.dismiss();
				HttpUtil.showErrorToast(CustomerServiceActivity.this, error);	
			}
			
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			this.finish();
			break;
		case R.id.rightLayout:
			mCallPhoneDialog.show();
			break;
		case R.id.meChatLayout:
			ApplicationUtil.startMeChatConfig(this);
		default:
			break;
		}
	}
	
	/**
	 * Reads the list it was given directly, so changes the activity makes to mFaqDetails appear
	 * after notifyDataSetChanged.
	 */
	public class myExpandableListAdapter extends BaseExpandableListAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<GetFaqResponse.GetFaqResult.FaqDetail> faqDetails;

		
		public myExpandableListAdapter(Context context, List<GetFaqResponse.GetFaqResult.FaqDetail> fagData){
			faqDetails=fagData;
			mContext=context;
			mInflater=LayoutInflater.from(mContext);
		}

		@Override
		public int getGroupCount() {
			return faqDetails.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group's children are its qaList entries in order.
			return faqDetails.get(groupPosition).getQaList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return faqDetails.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return faqDetails.get(groupPosition).getQaList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, and hasStableIds returns false, so ids do not follow an item
			// if the list is reordered.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
			// Ignores the recycled view and inflates a fresh row on every call, so each call
			// yields a new arrowImage for mArrowImages to point at.
			view=mInflater.inflate(R.layout.item_faq_group, null);
			ImageView iconImage=(ImageView)view.findViewById(R.id.iconImage);
			TextView titleText =(TextView)view.findViewById(R.id.titleText);
			ImageView arrowImage=(ImageView)view.findViewById(R.id.arrowImage);
			
			titleText.setText(faqDetails.get(groupPosition).getQaTitle());
			// The icon URL is a fixed host prefix joined to the group's qaPic value.
			ApplicationUtil.loadImageView("http://image.example"+faqDetails.get(groupPosition).getQaPic(), iconImage);
			
			mArrowImages.put(groupPosition, arrowImage);
			
			// restore the arrow rotation for groups that are already expanded
			if(faqDetails.get(groupPosition).isExpanded){
				// A new row starts at 0 degrees, so a zero-length animation snaps an expanded
				// group's arrow to 180 at once.
				ObjectAnimator.ofFloat(mArrowImages.get(groupPosition),"rotation",0,180f).setDuration(0).start();
			}
			
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
			ChildViewHolder mHolder=null;
			// Only a new row is inflated; a recycled row reuses the holder kept in its tag.
			if(view==null){
				mHolder=new ChildViewHolder();
				view=mInflater.inflate(R.layout.item_faq_child, null);
				mHolder.questionText=(TextView)view.findViewById(R.id.questionText);
				mHolder.answerText=(TextView)view.findViewById(R.id.answerText);
				view.setTag(mHolder);
			}else{
				mHolder=(ChildViewHolder)view.getTag();	
			}
			GetFaqResponse.GetFaqResult.FaqDetail.FaqDetail1 faqDetail1=faqDetails.get(groupPosition).getQaList().get(childPosition);
			// Question and answer are shown with Q and A prefixes ahead of the text.
			mHolder.questionText.setText("Q："+faqDetail1.getQaTitle());
			mHolder.answerText.setText("A："+faqDetail1.getQaContent());
	
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so tapping an answer row does nothing.
			return false;
		}
		
		public class GroupViewHolder{
			ImageView iconImage;
			TextView titleText;
			ImageView arrowImage;
		}
		
		public class ChildViewHolder{
			TextView questionText;
			TextView answerText;
		}
	}
}
