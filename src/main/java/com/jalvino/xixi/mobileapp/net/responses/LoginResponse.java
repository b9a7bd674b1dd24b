/*
 * Maps the login reply: errorCode and errorMsg at the top, a LoginResult with optStatus and optMsg
 * below, and under that a UserInfo for the account. No field has an initializer, so absent numbers
 * read 0 and absent strings or objects read null.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class LoginResponse {
	
	/**
	 * Account details returned on login. overageMoney and mark are primitives, so a missing value
	 * becomes 0 and cannot be told apart from a real zero.
	 */
	public static class UserInfo{
		@Expose
		private int uid;
		@Expose
		private String account;
		@Expose
		private String wxImg;
		@Expose
		private String vipLevel;
		@Expose
		private int mark;
		@Expose
		private float overageMoney;
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public String getAccount() {
			return account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		public String getWxImg() {
			return wxImg;
		}
		public void setWxImg(String wxImg) {
			this.wxImg = wxImg;
		}
		public String getVipLevel() {
			return vipLevel;
		}
		public void setVipLevel(String vipLevel) {
			this.vipLevel = vipLevel;
		}
		public int getMark() {
			return mark;
		}
		public void setMark(int mark) {
			this.mark = mark;
		}
		public float getOverageMoney() {
			return overageMoney;
		}
		public void setOverageMoney(float overageMoney) {
			this.overageMoney = overageMoney;
		}
		
		
	}
	/**
	 * The operation result. info is null whenever the reply carries no info object, so read it
	 * only after a null check.
	 */
	public static class LoginResult{
		@Expose
		private int optStatus;
		@Expose
		private String optMsg;
		@Expose
		private UserInfo info;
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
		public UserInfo getInfo() {
			return info;
		}
		public void setInfo(UserInfo info) {
			this.info = info;
		}
		
		
	}
	@Expose
	private int errorCode;
	@Expose
	private String errorMsg;
	@Expose
	private LoginResult result;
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
	public LoginResult getResult() {
		return result;
	}
	public void setResult(LoginResult result) {
		this.result = result;
	}
	
	
}
