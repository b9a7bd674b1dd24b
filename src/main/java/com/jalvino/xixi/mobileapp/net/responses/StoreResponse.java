/*
 * Maps a store listing reply: errorCode and errorMsg wrap a StoreOtherResponseBody holding
 * optStatus, optMsg and a list of clothes. The list's element type is
 * StoreHaveHeaderResponse.Clothes, so the item fields parsed follow that class, not the
 * OtherClothes type nested here. Both nested classes are inner rather than static, so each
 * instance keeps a reference to an enclosing instance.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StoreResponse {
	/**
	 * Creating one by hand needs a StoreResponse instance, as in outer.new
	 * StoreOtherResponseBody(). optStatus starts at 1 and optMsg at an empty string only when that
	 * constructor runs.
	 */
	public class StoreOtherResponseBody{
		@Expose
		private int optStatus = 1;
		@Expose
		private String optMsg = "";
		/**
		 * Nested two levels deep as an inner class, so an instance needs a StoreOtherResponseBody,
		 * which in turn needs a StoreResponse. It carries both an id and a clothesId, and its
		 * prices are boxed Float that stay null when absent.
		 */
		public class OtherClothes{
			
			@Expose
			private int id;
			public int getId() {
				return id;
			}
			public void setId(int id) {
				this.id = id;
			}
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
			private int clothesId;
			@Expose
			private String clothesSpec;
			@Expose
			private Float fixedPrice;
			@Expose
			private Float salePrice;
			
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
			public int getClothesId() {
				return clothesId;
			}
			public void setClothesId(int clothesId) {
				this.clothesId = clothesId;
			}
			
		}
		/**
		 * Starts null, and a reply without list leaves it null, so check for null before
		 * iterating.
		 */
		@Expose
		private List<StoreHaveHeaderResponse.Clothes> list = null;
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
		public List<StoreHaveHeaderResponse.Clothes> getList() {
			return list;
		}
		public void setList(List<StoreHaveHeaderResponse.Clothes> list) {
			this.list = list;
		}
		
		
	}
	@Expose
	private int errorCode = -1;
	@Expose
	private String errorMsg = null;
	@Expose
	private StoreOtherResponseBody result = null;
	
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
	public StoreOtherResponseBody getResult() {
		return result;
	}
	public void setResult(StoreOtherResponseBody result) {
		this.result = result;
	}
	
}
