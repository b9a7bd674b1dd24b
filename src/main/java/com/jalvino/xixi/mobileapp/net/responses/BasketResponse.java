/*
 * Gson model for the basket reply, read through getters and setters. A top-level error code and
 * message wrap a body with an operation status, a message and a list of basket entries; each entry
 * carries garment naming, pictures, brand, title, spec, a price and a quantity. The classes nest
 * as inner, non-static classes, so every body belongs to a BasketResponse and every entry belongs
 * to a body.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BasketResponse {
    /**
     * Starts at -1, so a reply without errorCode reads as -1 rather than 0.
     */
    @Expose
    private int errorCode = -1;
    @Expose
    private String errorMsg = null;
    /**
     * Stays null when the reply has no result key, so check getResult() before calling
     * getResult().getList().
     */
    @Expose
    private BasketResponseBody result = null;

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

    public BasketResponseBody getResult() {
        return result;
    }

    public void setResult(BasketResponseBody result) {
        this.result = result;
    }

    /**
     * Non-static inner class: creating one outside parsing needs an outer instance, e.g.
     * response.new BasketResponseBody().
     */
    public class BasketResponseBody {
        /**
         * optStatus starts at 1 and optMsg starts empty when the reply omits them, while list
         * stays null and needs a null check before iterating.
         */
        @Expose
        private int optStatus = 1;
        @Expose
        private String optMsg = "";
        @Expose
        private List<BasketCloth> list = null;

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

        /**
         * Returns the stored list itself, not a copy, so changes made through it show in this
         * body.
         */
        public List<BasketCloth> getList() {
            return list;
        }

        public void setList(List<BasketCloth> list) {
            this.list = list;
        }

        /**
         * One basket entry. id and clothesId are separate fields read from separate JSON keys, so
         * one must not stand in for the other.
         */
        public class BasketCloth {
            @Expose
            private int id;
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
            /**
             * A boxed Float, unlike the int fields: it stays null when the reply omits salePrice.
             * Unboxing it in arithmetic such as getSalePrice() * getClothesQuantity() then throws
             * NullPointerException.
             */
            @Expose
            private Float salePrice;
            /**
             * A plain int, so a missing quantity reads as 0.
             */
            @Expose
            private int clothesQuantity;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            public Float getSalePrice() {
                return salePrice;
            }

            public void setSalePrice(Float salePrice) {
                this.salePrice = salePrice;
            }

            public int getClothesQuantity() {
                return clothesQuantity;
            }

            public void setClothesQuantity(int clothesQuantity) {
                this.clothesQuantity = clothesQuantity;
            }
        }
    }
}
