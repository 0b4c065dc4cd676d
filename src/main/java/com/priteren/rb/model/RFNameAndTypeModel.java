/*
 * A server reply read by Gson: a list of refrigerant types, a list of refrigeration device names
 * and a result string.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RFNameAndTypeModel implements Serializable {
    /**
     * Gson leaves a list null when its key is missing from the JSON, so callers check for null
     * before iterating.
     */
    @Expose
    private List<String> refrigerantTypeList;
    @Expose
    private List<String> refrigerationNameList;
    @Expose
    private String result;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<String> getRefrigerantTypeList() {
        return refrigerantTypeList;
    }

    public List<String> getRefrigerationNameList() {
        return refrigerationNameList;
    }

    public String getResult() {
        return result;
    }

    public void setRefrigerantTypeList(List<String> refrigerantTypeList) {
        this.refrigerantTypeList = refrigerantTypeList;
    }

    public void setRefrigerationNameList(List<String> refrigerationNameList) {
        this.refrigerationNameList = refrigerationNameList;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
