package com.huawei.hiime.model.out.nlu;

import com.huawei.hiime.model.out.nlu.entity.Entity;
import com.huawei.hiime.model.out.nlu.intention.Intention;

import java.util.List;

/**
 * NLU返回结果：返回码、识别出的实体和意图
 */
public class NluResponse {
    /**
     * 返回码，0表示成功
     */
    private int code;

    /**
     * 结果信息
     */
    private String message;

    /**
     * 识别出的实体
     */
    private Entity entity;

    /**
     * 识别出的意图
     */
    private List<Intention> intentions;

    /**
     * Used only when the service gives no body or one that cannot be parsed. entity and intentions
     * stay null, so callers must check them.
     */
    public NluResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Intention> getIntentions() {
        return intentions;
    }
}
