package com.huawei.hiime.mvvm.api.entity;

import java.util.List;

/**
 * 历史反馈意见列表
 */
public class FeedbackHistoryEntity {
    /**
     * null when the server sends no data key. Check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一条反馈意见：内容、客服回复（未回复时为null）与提交时间（"yyyy-MM-dd HH:mm:ss"）
     */
    public static class DataBean {
        private int id;
        private String content;
        private String reply;
        private String gmtCreate;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getReply() {
            return reply;
        }

        /**
         * Raw text in the pattern given above. Parse it before comparing times.
         */
        public String getGmtCreate() {
            return gmtCreate;
        }
    }
}
