/*
 * Holds a server reply as read by Gson: both fields carry @Expose and have no setters, so only
 * deserialisation fills them, and they stay null otherwise.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the refrigeration device types, read by Gson.
 */
public class RefrigerationTypeModel implements Serializable {
    @Expose
    private List<String> refrigerationTypeList;
    @Expose
    private String result;

    public List<String> getRefrigerationTypeList() {
        return refrigerationTypeList;
    }

    public String getResult() {
        return result;
    }
}
