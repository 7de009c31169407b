/*
 * Turns JSON strings into DNSQueryResult, ResponeHost and StorageData objects, and writes a
 * ResponeHost's entries back out as JSON in the layout parseStorageData reads. The two response
 * parsers share one scheme: atnCode is read first, a missing code becomes -3, and any non-zero
 * code returns early with only the code set. Every parser returns null when the JSON is malformed
 * or a required array is absent, so null and a non-zero code are two distinct failure signals for
 * callers.
 */
package com.huawei.dnsbackup.utils.json;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.AddressList;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.ResponeHost;
import com.huawei.dnsbackup.model.StorageData;
import com.huawei.dnsbackup.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonTool {
    public static DNSQueryResult parseDnsQueryResult(String jsonData) {
        DNSQueryResult dnsQueryResult = new DNSQueryResult();
        try {
            JSONObject jsObject = new JSONObject(jsonData);
            // A missing or non-numeric atnCode becomes -3, which is non-zero and so takes the
            // early return below.
            long atnCode = JsonUtil.getLongOrDefault(jsObject, "atnCode", -3);
            dnsQueryResult.setRet(atnCode);
            // On a non-zero code the address list is never set, so callers must check ret before
            // reading addresses.
            if (atnCode != 0) {
                return dnsQueryResult;
            }
            // getJSONArray throws when addressList is missing or not an array, so a success code
            // without a list sends control to the catch and the method returns null.
            JSONArray addressListArray = jsObject.getJSONArray("addressList");
            // An empty array leaves the address list unset rather than setting it to an empty
            // list.
            if (!(addressListArray == null || addressListArray.length() == 0)) {
                List<Address> addressListList = new ArrayList<>();
                int length = addressListArray.length();
                for (int i = 0; i < length; i += 1) {
                    // A non-object element throws here, and every entry parsed so far is discarded
                    // along with the result.
                    JSONObject jsObject2 = addressListArray.getJSONObject(i);
                    Address address = new Address();
                    String type = JsonUtil.getStringOrNull(jsObject2, "type");
                    String value = JsonUtil.getStringOrNull(jsObject2, "value");
                    address.setAddress(value);
                    address.setType(type);
                    addressListList.add(address);
                }
                dnsQueryResult.setAddressList(addressListList);
            }
            return dnsQueryResult;
        } catch (JSONException e) {
            LogUtil.error("ParseJsonTool", "DNSQueryResult parseJson " + "  error");
            // Null, not the partly filled object, reports malformed input.
            return null;
        }
    }

    /**
     * Produces {"updateTime":…, "addressList":[{"type","value","ttl"}…]}; because org.json's put
     * drops a key whose value is null, a null type or value is omitted and later reads back as
     * null. result must be non-null.
     */
    public static String buildHostJson(String updateTime, ResponeHost result) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("updateTime", updateTime);
            JSONArray jaTemp = new JSONArray();
            List<AddressList> tempList = result.getAddressList();
            // With no entries the output holds only updateTime, e.g. {"updateTime":"t"};
            // parseStorageData reads addressList with getJSONArray and so returns null for such
            // output.
            if (tempList == null || tempList.size() == 0) {
                return jsonObj.toString();
            }
            for (int i = 0; i < tempList.size(); i++) {
                JSONObject addressListObj = new JSONObject();
                addressListObj.put("type", tempList.get(i).getType());
                addressListObj.put("value", tempList.get(i).getValue());
                addressListObj.put("ttl", tempList.get(i).getTtl());
                jaTemp.put(addressListObj);
            }
            jsonObj.put("addressList", jaTemp);
            LogUtil.debug("ParseJsonTool", jsonObj.toString());
        } catch (JSONException e) {
            // Any JSONException yields an empty string rather than partial JSON.
            return "";
        }
        return jsonObj.toString();
    }

    /**
     * Same flow as parseDnsQueryResult, but it also keeps a top-level type and reads a ttl for
     * each entry.
     */
    public static ResponeHost parseResponeHost(String jsonData) {
        ResponeHost result = new ResponeHost();
        try {
            JSONObject jsObject = new JSONObject(jsonData);
            long atnCode = JsonUtil.getLongOrDefault(jsObject, "atnCode", -3);
            result.setAtnCode(atnCode);
            if (atnCode != 0) {
                return result;
            }
            String type = JsonUtil.getStringOrNull(jsObject, "type");
            result.setType(type);
            JSONArray addressListArray = jsObject.getJSONArray("addressList");
            if (!(addressListArray == null || addressListArray.length() == 0)) {
                List<AddressList> addressListList = new ArrayList<>();
                int length = addressListArray.length();
                for (int i = 0; i < length; i += 1) {
                    JSONObject jsObject2 = addressListArray.getJSONObject(i);
                    AddressList address = new AddressList();
                    String typeTemp = JsonUtil.getStringOrNull(jsObject2, "type");
                    String value = JsonUtil.getStringOrNull(jsObject2, "value");
                    // A missing or non-numeric ttl is stored as -3, the same fallback used for
                    // atnCode.
                    long ttl = JsonUtil.getLongOrDefault(jsObject2, "ttl", -3);
                    address.setType(typeTemp);
                    address.setValue(value);
                    address.setTtl(ttl);
                    addressListList.add(address);
                }
                result.setAddressList(addressListList);
            }
            return result;
        } catch (JSONException e) {
            LogUtil.error("ParseJsonTool", "ResponeHost parseJson " + "  error");
            return null;
        }
    }

    /**
     * Reads the layout buildHostJson writes; there is no atnCode check, and a missing updateTime
     * becomes null while a missing addressList makes the method return null.
     */
    public static StorageData parseStorageData(String jsonData) {
        StorageData result = new StorageData();
        try {
            JSONObject jsObject = new JSONObject(jsonData);
            String updateTime = JsonUtil.getStringOrNull(jsObject, "updateTime");
            result.setUpdateTime(updateTime);
            JSONArray addressListArray = jsObject.getJSONArray("addressList");
            if (!(addressListArray == null || addressListArray.length() == 0)) {
                List<AddressList> addressListList = new ArrayList<>();
                int length = addressListArray.length();
                for (int i = 0; i < length; i += 1) {
                    JSONObject jsObject2 = addressListArray.getJSONObject(i);
                    AddressList address = new AddressList();
                    String typeTemp = JsonUtil.getStringOrNull(jsObject2, "type");
                    String value = JsonUtil.getStringOrNull(jsObject2, "value");
                    long ttl = JsonUtil.getLongOrDefault(jsObject2, "ttl", -3);
                    address.setValue(value);
                    address.setType(typeTemp);
                    address.setTtl(ttl);
                    addressListList.add(address);
                }
                result.setAddressList(addressListList);
            }
            return result;
        } catch (JSONException e) {
            LogUtil.error("ParseJsonTool", "StorageData parseJson " + "  error");
            return null;
        }
    }
}
