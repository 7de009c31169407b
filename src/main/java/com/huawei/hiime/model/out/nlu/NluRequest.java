package com.huawei.hiime.model.out.nlu;

import java.util.List;

/**
 * 对话理解请求：一句对话文本及要求NLU处理的模块策略
 */
public class NluRequest {
    /**
     * 对话文本
     */
    private String text;

    /**
     * 是否为本人发送，0表示对方发送
     */
    private int isSender;

    /**
     * 对话时间戳
     */
    private long timestamp;

    /**
     * 各模块（entity、intention）的处理策略
     */
    private List<ModulePolicy> modulePolicy;

    public void setText(String text) {
        this.text = text;
    }

    public void setIsSender(int isSender) {
        this.isSender = isSender;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gson writes this as the modulePolicy array of the request JSON, one object per module.
     */
    public void setModulePolicy(List<ModulePolicy> modulePolicy) {
        this.modulePolicy = modulePolicy;
    }

    /**
     * 一个模块的处理策略
     */
    public static class ModulePolicy {
        /**
         * 模块名
         */
        private String module;

        /**
         * 策略
         */
        private String policy;

        /**
         * Both strings go into the JSON exactly as given. Nothing here checks them against the
         * names the service accepts.
         */
        public ModulePolicy(String module, String policy) {
            this.module = module;
            this.policy = policy;
        }
    }
}
