/*
 * Maps a coupon-check reply whose result adds freeMoney to the usual optStatus and optMsg.
 * freeMoney is a primitive float, so it reads 0.0 when absent.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class VericateCouponResponse {
	public static class CouponResponseResult {
		@Expose
		public int optStatus;
		@Expose
		public String optMsg;
		@Expose
		public float freeMoney;

	}

	@Expose
	public int errorCode;
	@Expose
	public String errorMsg;
	@Expose
	public CouponResponseResult result;
}
