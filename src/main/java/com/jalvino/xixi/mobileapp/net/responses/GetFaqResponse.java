/*
 * Gson model for the FAQ reply, read through getters and setters. A top-level error code and
 * message wrap a result with a status, a message and a list of topics. Each topic holds an id, a
 * title, a picture and a list of FaqDetail1 items, each with its own id, title and content. All
 * the nested classes are non-static inner classes, so each instance belongs to an instance of the
 * class around it. Each topic also carries an isExpanded flag beside its parsed data.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * <optStatus></optStatus>
 * <optMsg></optMsg>
 * <list type='array'>
 * <qaId></qaId> 问答id
 * <qaTitle></qaTitle> 问题标题
 * <qaPic></qaPic> 问题图片
 * <qaList type='array'>
 * <qaId></qaId> 问答id
 * <qaTitle></qaTitle> 问题标题
 * <qaContent></qaContent> 咨询内容
 * </qaList>
 * </list>
 */

public class GetFaqResponse {


    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    /**
     * Null when the reply has no result key, so check getResult() before walking down to the topic
     * lists.
     */
    @Expose
    private GetFaqResult result;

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

    public GetFaqResult getResult() {
        return result;
    }

    public void setResult(GetFaqResult result) {
        this.result = result;
    }


    /**
     * Non-static inner class: building one outside parsing needs a GetFaqResponse instance, e.g.
     * response.new GetFaqResult().
     */
    public class GetFaqResult  {
        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        @Expose
        private List<FaqDetail> list;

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
         * Returns the stored list itself, not a copy, so reordering it also reorders this result's
         * topics.
         */
        public List<FaqDetail> getList() {
            return list;
        }

        public void setList(List<FaqDetail> list) {
            this.list = list;
        }


        public class FaqDetail {
            @Expose
            private int qaId;
            @Expose
            private String qaTitle;
            @Expose
            private String qaPic;
            /**
             * Stays null when a topic has no qaList, so check before counting or iterating over
             * its items.
             */
            @Expose
            private List<FaqDetail1> qaList;

            public boolean isExpanded = false;      // 是否展开

            public String getQaPic() {
                return qaPic;
            }

            public void setQaPic(String qaPic) {
                this.qaPic = qaPic;
            }

            public String getQaTitle() {
                return qaTitle;
            }

            public void setQaTitle(String qaTitle) {
                this.qaTitle = qaTitle;
            }

            public int getQaId() {
                return qaId;
            }

            public void setQaId(int qaId) {
                this.qaId = qaId;
            }

            public List<FaqDetail1> getQaList() {
                return qaList;
            }

            public void setQaList(List<FaqDetail1> qaList) {
                this.qaList = qaList;
            }

            /**
             * One item inside a topic; its qaId is separate from the enclosing topic's qaId.
             */
            public class FaqDetail1 {
                @Expose
                private int qaId;
                @Expose
                private String qaTitle;
                @Expose
                private String qaContent;

                public int getQaId() {
                    return qaId;
                }

                public void setQaId(int qaId) {
                    this.qaId = qaId;
                }

                public String getQaTitle() {
                    return qaTitle;
                }

                public void setQaTitle(String qaTitle) {
                    this.qaTitle = qaTitle;
                }

                public String getQaContent() {
                    return qaContent;
                }

                public void setQaContent(String qaContent) {
                    this.qaContent = qaContent;
                }
            }

        }
    }
}
