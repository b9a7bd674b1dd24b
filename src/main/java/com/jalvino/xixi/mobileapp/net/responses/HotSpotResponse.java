/*
 * Holds the parsed reply for a hot-items request. An outer errorCode and errorMsg wrap a
 * ResponseBody, which has its own optStatus and optMsg plus two lists: hot items and exhibition
 * entries. Gson fills the @Expose fields by field name, so each field name must match its JSON
 * key. Callers check the outer fields, then result, then each list, because any of these levels
 * may be null.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HotSpotResponse {
	
	/**
	 * One hot item. Its prices are boxed Float, so a price the JSON leaves out stays null rather
	 * than 0 and must be null-checked before unboxing. quantity is a primitive int and reads 0
	 * when absent.
	 */
	public static class HotResponse{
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
		private Float fixedPrice;
		@Expose
		private Float salePrice;
		@Expose
		private int quantity;
		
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
		
		public Float getFixedPrice() {
			return fixedPrice;
		}
		
		public void setFixedPrice(Float fixedPrice) {
			this.fixedPrice = fixedPrice;
		}
		
		public Float getSalePrice() {
			return salePrice;
		}
		
		public void setSalePrice(Float salePrice) {
			this.salePrice = salePrice;
		}
		
		public int getQuantity() {
			return quantity;
		}
		
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
		
		
	}
	/**
	 * An exhibition entry whose title, pic and url are strings left null when the JSON omits them.
	 */
	public static class ExhibitionResponse{
		@Expose
		private String title;
		@Expose
		private String pic;
		@Expose
		private String url;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}
	/**
	 * Not static, so each instance is tied to an enclosing HotSpotResponse, and code that builds
	 * one by hand must write outer.new ResponseBody().
	 */
	public class ResponseBody{
		@Expose
		private int optStatus = 1;
		@Expose
		private String optMsg = "";
		/**
		 * Both lists start null, so an absent key leaves null rather than an empty list; check for
		 * null before iterating.
		 */
		@Expose
		private List<HotResponse> hot = null;
		@Expose
		private List<ExhibitionResponse> exhibition = null;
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
		public List<HotResponse> getHot() {
			return hot;
		}
		public void setHot(List<HotResponse> hot) {
			this.hot = hot;
		}
		public List<ExhibitionResponse> getExhibition() {
			return exhibition;
		}
		public void setExhibition(List<ExhibitionResponse> exhibition) {
			this.exhibition = exhibition;
		}
		
		
	}
	@Expose
	private int errorCode = -1;
	@Expose
	private String errorMsg = null;
	@Expose
	private ResponseBody result = null;
	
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
	public ResponseBody getResult() {
		return result;
	}
	public void setResult(ResponseBody result) {
		this.result = result;
	}
	
	
}
