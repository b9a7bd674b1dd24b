/*
 * Maps a list of clothing packages. PackageResult holds optStatus, optMsg, a list of PackageCloth
 * groups and the counts totalPages and total, and each PackageCloth carries its own list of Cloth
 * items. Gson fills fields by name, so the JSON keys are the field names, not the accessor names.
 * Prices here are primitive float, so absent prices read 0.0 rather than null.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PackageResponse {
	
	/**
	 * One garment inside a package. Unlike the boxed prices in HotSpotResponse, fixedPrice and
	 * salePrice default to 0.0 when missing, so a zero price cannot be told apart from an absent
	 * one.
	 */
	public static class Cloth{
		@Expose
		private int clothesId;
		@Expose
		private String clothesName;
		@Expose
		private String summaryPic;
		@Expose
		private String mainPic;
		@Expose
		private String clothesBrand;
		@Expose
		private String clothesTitle;
		@Expose
		private String clothesSpec;
		@Expose
		private float fixedPrice;
		@Expose
		private float salePrice;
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
		public String getClothesBrand() {
			return clothesBrand;
		}
		public void setClothesBrand(String clothesBrand) {
			this.clothesBrand = clothesBrand;
		}
		public String getClothesTitle() {
			return clothesTitle;
		}
		public void setClothesTitle(String clothesTitle) {
			this.clothesTitle = clothesTitle;
		}
		public String getClothesSpec() {
			return clothesSpec;
		}
		public void setClothesSpec(String clothesSpec) {
			this.clothesSpec = clothesSpec;
		}
		public float getFixedPrice() {
			return fixedPrice;
		}
		public void setFixedPrice(float fixedPrice) {
			this.fixedPrice = fixedPrice;
		}
		public float getSalePrice() {
			return salePrice;
		}
		public void setSalePrice(float salePrice) {
			this.salePrice = salePrice;
		}
	}
	
	/**
	 * A package group with its own prices, a restTime, and start and end times kept as raw strings
	 * that are not parsed here.
	 */
	public static class PackageCloth{
		
		@Expose
		private int groupId;
		@Expose
		private String groupName;
		@Expose
		private String summaryPic;
		@Expose
		private String mainPic;
		@Expose
		private float fixedPrice;
		@Expose
		private float salePrice;
		/**
		 * Stored as a long, so values beyond the int range are kept whole; this class does not fix
		 * its unit. Volatile, as PackageMatchActivity counts it down on a thread of its own.
		 */
		@Expose
		private volatile long restTime;
		@Expose
		private String startTime;
		
		public int getGroupId() {
			return groupId;
		}
		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}
		public String getGroupName() {
			return groupName;
		}
		public void setGroupName(String groupName) {
			this.groupName = groupName;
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
		public float getFixedPrice() {
			return fixedPrice;
		}
		public void setFixedPrice(float fixedPrice) {
			this.fixedPrice = fixedPrice;
		}
		public float getSalePrice() {
			return salePrice;
		}
		public void setSalePrice(float salePrice) {
			this.salePrice = salePrice;
		}
		public long getRestTime() {
			return restTime;
		}
		public void setRestTime(long restTime) {
			this.restTime = restTime;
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
		 * Declared after its accessors; field order matters neither to Gson nor to the accessors.
		 */
		@Expose
		private String endTime;
		
		/**
		 * The JSON key is clothes because Gson reads field names. The accessors are spelled
		 * getCloths and setCloths, so renaming one side does not change the other.
		 */
		@Expose
		private List<Cloth> clothes;
		
		public List<Cloth> getCloths() {
			return clothes;
		}

		public void setCloths(List<Cloth> clothes) {
			this.clothes = clothes;
		}
	}
	
	/**
	 * One reply's worth of packages. totalPages and total are read from the reply as given, not
	 * counted from list, so list.size() may differ from total.
	 */
	public static class PackageResult{
		@Expose
		private int optStatus;
		@Expose
		private String optMsg;
		@Expose
		private List<PackageCloth> list;
		@Expose
		private int totalPages;
		@Expose
		private int total;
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
		public List<PackageCloth> getList() {
			return list;
		}
		public void setList(List<PackageCloth> list) {
			this.list = list;
		}
		public int getTotalPages() {
			return totalPages;
		}
		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		
		
	}
	/**
	 * No initializers, unlike HotSpotResponse, so a missing errorCode reads 0 and a missing result
	 * reads null.
	 */
	@Expose
	private int errorCode;
	@Expose
	private String errorMsg;
	@Expose
	private PackageResult result;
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
	public PackageResult getResult() {
		return result;
	}
	public void setResult(PackageResult result) {
		this.result = result;
	}
	
	
}
