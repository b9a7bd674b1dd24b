/*
 * Holds a server reply in three nested layers. The outer layer has an error code and message, the
 * body has an operation status, a message and two lists, and each list entry has a name,
 * description, tips, id, recommendation flag and two float amounts. Every field carries Gson's
 * @Expose annotation and a plain getter and setter, so the classes only carry data and hold no
 * logic.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class WashModeResponse {
	@Expose
	private int errorCode = -1;
	@Expose
	private String errorMsg = null;
	@Expose
	private WMResponseBody result = null;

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

	public WMResponseBody getResult() {
		return result;
	}

	public void setResult(WMResponseBody result) {
		this.result = result;
	}

	/**
	 * A non-static inner class, so each body instance is tied to an enclosing WashModeResponse
	 * instance.
	 */
	public class WMResponseBody {
		@Expose
		private int optStatus = 1;
		@Expose
		private String optMsg = "";
		@Expose
		private List<WMContent> list = new ArrayList<WashModeResponse.WMResponseBody.WMContent>();
		@Expose
		private List<WMContent> deliveryList = new ArrayList<WashModeResponse.WMResponseBody.WMContent>();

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

		public List<WMContent> getList() {
			return list;
		}

		public void setList(List<WMContent> list) {
			this.list = list;
		}

		public List<WMContent> getDeliveryList() {
			return deliveryList;
		}

		public void setDeliveryList(List<WMContent> deliveryList) {
			this.deliveryList = deliveryList;
		}

		public class WMContent {
			@Expose
			private String deliveryDesc;
			@Expose
			private String deliveryName;
			@Expose
			private float discountMoney;
			@Expose
			private int id;
			@Expose
			private int isRecommand;
			@Expose
			private float limitedPrice;
			@Expose
			private String tips;

			public String getTips() {
				return tips;
			}

			public void setTips(String tips) {
				this.tips = tips;
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getDeliveryName() {
				return deliveryName;
			}

			public void setDeliveryName(String deliveryName) {
				this.deliveryName = deliveryName;
			}

			public String getDeliveryDesc() {
				return deliveryDesc;
			}

			public void setDeliveryDesc(String deliveryDesc) {
				this.deliveryDesc = deliveryDesc;
			}

			public float getDiscountMoney() {
				return discountMoney;
			}

			public void setDiscountMoney(float discountMoney) {
				this.discountMoney = discountMoney;
			}

			public float getLimitedPrice() {
				return limitedPrice;
			}

			public void setLimitedPrice(float limitedPrice) {
				this.limitedPrice = limitedPrice;
			}

			public int getIsRecommand() {
				return isRecommand;
			}

			public void setIsRecommand(int isRecommand) {
				this.isRecommand = isRecommand;
			}
		}
	}
}
