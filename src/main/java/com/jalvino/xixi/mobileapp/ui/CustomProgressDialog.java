/*
 * Builds a themed progress dialog that touching outside cannot dismiss, and cancels a Volley
 * request when the dialog is cancelled.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Request;
import com.jalvino.xixi.mobileapp.R;

public class CustomProgressDialog extends Dialog{

	/**
	 * Static, so one request is shared by all instances: the last setRequest call on any dialog
	 * decides what a cancelled dialog cancels.
	 */
	private static Request mRequest;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CustomProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static CustomProgressDialog createDialog(Context context){
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,R.style.customProgressDialog);
		customProgressDialog.setContentView(R.layout.layout_dialog);
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// A null request means none was set, so cancelling only closes the dialog.
				if(mRequest!=null){
					mRequest.cancel();
				}
			}
		});
		return customProgressDialog;
	}

	public void setRequest(Request request) {
		mRequest = request;
	}

}
