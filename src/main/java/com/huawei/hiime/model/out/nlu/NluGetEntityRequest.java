package com.huawei.hiime.model.out.nlu;

/**
 * 实体识别请求：在一段文本中识别指定类型的实体
 */
public class NluGetEntityRequest {
    /**
     * 待识别的文本
     */
    private String text;

    /**
     * 实体类型，如location、time
     */
    private String module;

    /**
     * Gson turns the field names text and module into the JSON keys sent to getEntity.
     */
    public NluGetEntityRequest(String text, String module) {
        this.text = text;
        this.module = module;
    }
}
