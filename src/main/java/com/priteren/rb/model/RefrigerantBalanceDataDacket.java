package com.priteren.rb.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The upload packet: the records of one sync pass with the login name and organisation code,
 * written as JSON by Gson.
 */
public class RefrigerantBalanceDataDacket implements Serializable {
    @Expose
    private List<BaseDeviceDataRefrigerant> listDataRefrigerant;
    @Expose
    private String loginName;
    @Expose
    private String orgCode;

    public void setListDataRefrigerant(List<BaseDeviceDataRefrigerant> listDataRefrigerant) {
        this.listDataRefrigerant = listDataRefrigerant;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
