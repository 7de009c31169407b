package com.huawei.hiime.mvvm.api.entity;

/**
 * 用户反馈消息列表
 */
public class MessageListBean {

    /**
     * 一条消息：role为0是用户自己的消息，1是客服的消息
     */
    public static class DataBean {
        private int role;
        private String content;
        private String gmtCreate;

        /**
         * 0 when the key is absent, which reads as the user's own message.
         */
        public int getRole() {
            return role;
        }

        public String getContent() {
            return content;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }
    }
}
