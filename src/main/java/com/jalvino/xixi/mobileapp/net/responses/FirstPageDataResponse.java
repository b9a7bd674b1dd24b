/*
 * Maps the home page reply: errorCode and errorMsg wrap a FirstResponseBody holding optStatus,
 * optMsg, the banner list (exhibition), the module grid (exModule) and the title pictures
 * (exTitle). Each list may be null. Picture paths are relative; the caller prefixes the host.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class FirstPageDataResponse {

    public static class FirstResponseBody {

        /**
         * A banner. A url starting with "xixi://" is an in-app route; anything else is a web page.
         */
        public static class FirstBar {
            @Expose
            private String pic;
            @Expose
            private String url;
            @Expose
            private String title;

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class FirstMode {
            @Expose
            private int moduleId;
            @Expose
            private String moduleName;
            @Expose
            private String moduleDesc;
            @Expose
            private String modulePic;

            public int getModuleId() {
                return moduleId;
            }

            public String getModuleName() {
                return moduleName;
            }

            public String getModuleDesc() {
                return moduleDesc;
            }

            public String getModulePic() {
                return modulePic;
            }
        }

        public static class FirstTitle {
            @Expose
            private String pic;

            public String getPic() {
                return pic;
            }
        }

        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        @Expose
        private List<FirstBar> exhibition;
        @Expose
        private List<FirstMode> exModule;
        @Expose
        private List<FirstTitle> exTitle;

        public int getOptStatus() {
            return optStatus;
        }

        public List<FirstBar> getExhibition() {
            return exhibition;
        }

        public List<FirstMode> getExModule() {
            return exModule;
        }

        public List<FirstTitle> getExTitle() {
            return exTitle;
        }
    }

    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    @Expose
    private FirstResponseBody result;

    public int getErrorCode() {
        return errorCode;
    }

    public FirstResponseBody getResult() {
        return result;
    }
}
