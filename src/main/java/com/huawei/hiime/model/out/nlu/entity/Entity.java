package com.huawei.hiime.model.out.nlu.entity;

import java.util.List;

/**
 * The entities of an NLU answer, one list per domain; a domain with none stays null.
 * Keep one getter per field: the smart candidates count the fields and call the getters.
 */
public class Entity {
    /**
     * Field names must match the JSON keys of the entity object, because Gson maps by name.
     * Renaming a field silently drops that domain.
     */
    private List<VerificationCodeEntity> verificationCode;
    private List<BaseEntity> movie;
    private List<LocationEntity> location;
    private List<BaseEntity> flightNo;
    private List<BaseEntity> cate;
    private List<BaseEntity> app;
    private List<TimeEntity> time;

    public List<VerificationCodeEntity> getVerificationCode() {
        return verificationCode;
    }

    public List<BaseEntity> getMovie() {
        return movie;
    }

    public List<LocationEntity> getLocation() {
        return location;
    }

    public List<BaseEntity> getFlightNo() {
        return flightNo;
    }

    public List<BaseEntity> getCate() {
        return cate;
    }

    public List<BaseEntity> getApp() {
        return app;
    }

    public List<TimeEntity> getTime() {
        return time;
    }
}
