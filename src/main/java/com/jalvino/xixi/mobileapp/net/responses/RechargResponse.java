/*
 * Maps a recharge reply: a RechargeResult with optStatus and optMsg wraps one Recharge record
 * holding rechargeId, rechargeSn, uid, money and price as public fields.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class RechargResponse {
	public static class Recharge{
		@Expose
		public int rechargeId;
		@Expose
		public String rechargeSn;
		@Expose
		public int uid;
		@Expose
		public float money;
		@Expose
		public float price;
	}
	
	public static class RechargeResult{
		@Expose
		public int optStatus;
		@Expose
		public String optMsg;
		@Expose
		public Recharge recharge;
	}
	@Expose
	public int errorCode;
	@Expose
	public String errorMsg;
	@Expose
	public RechargeResult result;
}
