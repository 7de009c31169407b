/*
 * Callback for one location attempt; failures arrive with a null location.
 */
package com.huawei.hiime.model.out.location;

public interface ILocationListener {

    void onLocateComplete(boolean bSuccess, ImeLocation location);

}
