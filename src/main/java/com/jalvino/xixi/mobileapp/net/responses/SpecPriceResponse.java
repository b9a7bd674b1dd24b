/*
 * Maps a list of special-price garments: SpecPriceResult holds optStatus, optMsg and a list of
 * SpecCloth items. Each SpecCloth has fixedPrice, salePrice and specialPrice as primitive floats
 * that read 0.0 when absent. Its start and end times are kept as unparsed strings. getTimeString
 * builds a display line from endTime.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SpecPriceResponse {
	/**
	 * Fields are private and read through accessors. Gson sets them by field name, so renaming a
	 * field changes the JSON key it expects.
	 */
	public static class SpecCloth{
			@Expose
			private float fixedPrice;
			@Expose
			private int clothesId;
			@Expose
			private String clothesName;
			@Expose
			private String clothesTitle;
			@Expose
			private String summaryPic;
			@Expose
			private String mainPic;
			@Expose
			private float specialPrice;
			@Expose
			private float salePrice;
			@Expose
			private String startTime;
			@Expose
			private String endTime;
			public float getFixedPrice() {
				return fixedPrice;
			}
			public void setFixedPrice(float fixedPrice) {
				this.fixedPrice = fixedPrice;
			}
			public int getClothesId() {
				return clothesId;
			}
			public void setClothesId(int clothesId) {
				this.clothesId = clothesId;
			}
			public String getClothesName() {
				return clothesName;
			}
			public void setClothesName(String clothesName) {
				this.clothesName = clothesName;
			}
			public String getClothesTitle() {
				return clothesTitle;
			}
			public void setClothesTitle(String clothesTitle) {
				this.clothesTitle = clothesTitle;
			}
			public String getSummaryPic() {
				return summaryPic;
			}
			public void setSummaryPic(String summaryPic) {
				this.summaryPic = summaryPic;
			}
			public String getMainPic() {
				return mainPic;
			}
			public void setMainPic(String mainPic) {
				this.mainPic = mainPic;
			}
			public float getSpecialPrice() {
				return specialPrice;
			}
			public void setSpecialPrice(float specialPrice) {
				this.specialPrice = specialPrice;
			}
			public float getSalePrice() {
				return salePrice;
			}
			public void setSalePrice(float salePrice) {
				this.salePrice = salePrice;
			}
			public String getStartTime() {
				return startTime;
			}
			public void setStartTime(String startTime) {
				this.startTime = startTime;
			}
			public String getEndTime() {
				return endTime;
			}
			public void setEndTime(String endTime) {
				this.endTime = endTime;
			}
			/**
			 * Prefixes endTime with a fixed label by string concatenation, without parsing or
			 * formatting it. If endTime is null, the result is the label followed by the text
			 * null.
			 */
			public String getTimeString(){
				return "活动结束日期："+this.endTime;
			}
			
		}
		
		/**
		 * Carries only the list, with no paging counts; list is null when the reply omits it.
		 */
		public static class SpecPriceResult{
			@Expose
			private int optStatus;
			@Expose
			private String optMsg;
			@Expose
			private List<SpecCloth> list;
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
			public List<SpecCloth> getList() {
				return list;
			}
			public void setList(List<SpecCloth> list) {
				this.list = list;
			}
			
			
		}
		/**
		 * No initializers, so an absent errorCode reads 0 and an absent result reads null.
		 */
		@Expose
		private int errorCode;
		@Expose
		private String errorMsg;
		@Expose
		private SpecPriceResult result;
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
		public SpecPriceResult getResult() {
			return result;
		}
		public void setResult(SpecPriceResult result) {
			this.result = result;
		}
}
