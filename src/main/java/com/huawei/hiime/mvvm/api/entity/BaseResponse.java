/*
 * Carries the single integer status returned by the feedback and message-reply calls in
 * FeedbackRepository.
 */
package com.huawei.hiime.mvvm.api.entity;

public class BaseResponse {
    public int status;
}
