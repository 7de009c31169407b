/*
 * Maps an NLU domain name to the handler that turns the matching entity list into candidates.
 * Domains it does not recognise get DefaultEntityHandler.
 */
package com.huawei.hiime.model.candidate.nlu.entity;

import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.out.nlu.entity.Entity;

public class EntityHandlerFactory {
    public static IEntityCandidateHandler createHandler(String domain, DialogText.Dialogue dialogue, Entity entity) {
        // Switching on a String throws NullPointerException for a null domain, and entity must be
        // non-null for every named case. Only the verification-code handler also receives the
        // dialogue.
        switch (domain) {
            case "getVerificationCode":
                return new VerificationCodeEntityHandler(dialogue, entity.getVerificationCode());
            case "getMovie":
                return new MovieEntityHandler(entity.getMovie());
            case "getLocation":
                return new LocationEntityHandler(entity.getLocation());
            case "getFlightNo":
                return new FlightNoEntityHandler(entity.getFlightNo());
            case "getCate":
                return new CateEntityHandler(entity.getCate());
            case "getApp":
                return new AppEntityHandler(entity.getApp());
            default:
                return new DefaultEntityHandler();
        }
    }
}
