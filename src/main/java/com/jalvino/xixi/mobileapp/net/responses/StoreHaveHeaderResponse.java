/*
 * Maps the first store page of a category: errorCode and errorMsg wrap a StoreResponseBody holding
 * optStatus, optMsg, the module tabs and the clothes of the first module. Clothes is also the
 * element type of StoreResponse's list.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StoreHaveHeaderResponse {

    public static class StoreResponseBody {
        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        @Expose
        private List<Module> module;
        @Expose
        private List<Clothes> clothes;

        public int getOptStatus() {
            return optStatus;
        }

        public List<Module> getModule() {
            return module;
        }

        public List<Clothes> getClothes() {
            return clothes;
        }
    }

    public static class Module {
        @Expose
        private int moduleId;
        @Expose
        private String moduleName;
        @Expose
        private String modulePic;
        /**
         * UI state only: whether this tab is the selected one. Not part of the JSON.
         */
        public boolean isCurrent;

        public int getModuleId() {
            return moduleId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getModulePic() {
            return modulePic;
        }
    }

    public static class Clothes {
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
        private float salePrice;
        @Expose
        private float fixedPrice;
        /**
         * May be null.
         */
        @Expose
        private List<Tag> tags;

        public int getId() {
            return id;
        }

        public int getClothesId() {
            return clothesId;
        }

        public String getClothesName() {
            return clothesName;
        }

        public String getSummaryPic() {
            return summaryPic;
        }

        public String getMainPic() {
            return mainPic;
        }

        public float getSalePrice() {
            return salePrice;
        }

        public float getFixedPrice() {
            return fixedPrice;
        }

        public List<Tag> getTags() {
            return tags;
        }
    }

    public static class Tag {
        /**
         * 1 shows the tag badge on the cloth.
         */
        @Expose
        private int tagId;

        public int getTagId() {
            return tagId;
        }
    }

    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    @Expose
    private StoreResponseBody result;

    public int getErrorCode() {
        return errorCode;
    }

    public StoreResponseBody getResult() {
        return result;
    }
}
