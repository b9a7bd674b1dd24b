/*
 * Maps a wallet reply: errorCode and errorMsg wrap a WalletResponseBody whose optStatus and optMsg
 * sit beside a single WalletDetail with overageMoney, mark, vipId and vipLevel. Both nested
 * classes are inner, not static, so each instance holds a reference to its enclosing object, and
 * hand-built ones need outer.new.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class WalletResponse {
	public class WalletResponseBody{
		@Expose
		private int optStatus = 1;
		@Expose
		private String optMsg = "";
		/**
		 * overageMoney is a primitive float and mark and vipId are ints, so absent values read 0
		 * and cannot be told apart from a real zero.
		 */
		public class WalletDetail{
			@Expose
			private float overageMoney;
			@Expose
			private int mark;
			@Expose
			private int vipId;
			@Expose
			private String vipLevel;
			public float getOverageMoney() {
				return overageMoney;
			}
			public void setOverageMoney(float overageMoney) {
				this.overageMoney = overageMoney;
			}
			public int getMark() {
				return mark;
			}
			public void setMark(int mark) {
				this.mark = mark;
			}
			public int getVipId() {
				return vipId;
			}
			public void setVipId(int vipId) {
				this.vipId = vipId;
			}
			public String getVipLevel() {
				return vipLevel;
			}
			public void setVipLevel(String vipLevel) {
				this.vipLevel = vipLevel;
			}
			
			
		}
		/**
		 * Starts null and stays null when the reply omits wallet, so check getWallet() for null.
		 */
		@Expose
		private WalletDetail wallet = null;
		public int getOptStatus() {
			return optStatus;
		}
		public void setOptStatus(int optStatus) {
			this.optStatus = optStatus;
		}
		public String getOptMsg() {
			return optMsg;
		}
		public void setOptMsg(String optMsg) {
			this.optMsg = optMsg;
		}
		public WalletDetail getWallet() {
			return wallet;
		}
		public void setWallet(WalletDetail wallet) {
			this.wallet = wallet;
		}
		
		
		
	}
	/**
	 * Starts at -1, with errorMsg and result at null, the same defaults as HotSpotResponse and
	 * StoreResponse.
	 */
	@Expose
	private int errorCode = -1;
	@Expose
	private String errorMsg = null;
	@Expose
	private WalletResponseBody result = null;
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public WalletResponseBody getResult() {
		return result;
	}
	public void setResult(WalletResponseBody result) {
		this.result = result;
	}
	
}
