/*
 * Carries app-update details read from JSON by Gson: a message, a download url and version values.
 * The names contain underscores and have no other mapping, so the JSON keys must match them
 * exactly.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;

public class ApkModel {

    @Expose
    private String msg;
    @Expose
    private String url;
    @Expose
    private int ver_code;
    /**
     * ver_name and app_name are int, so Gson needs numeric JSON values here; a value that is not a
     * number makes parsing fail.
     */
    @Expose
    private int ver_name;
    @Expose
    private int app_name;

    public int getApp_name() {
        return app_name;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public int getVer_name() {
        return ver_name;
    }

    public void setApp_name(int app_name) {
        this.app_name = app_name;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public void setVer_name(int ver_name) {
        this.ver_name = ver_name;
    }

    /**
     * Used for logs; null text fields print as null.
     */
    @Override
    public String toString() {
        return "ApkModel{" +
                "msg='" + msg + '\'' +
                ", url='" + url + '\'' +
                ", ver_code=" + ver_code +
                ", ver_name=" + ver_name +
                ", app_name=" + app_name +
                '}';
    }
}
