/*
 * Holds one saved job's details as a row of the ORMLite table "jobs", with every field also marked
 * for Gson JSON output. Callers fill it through the public fields or the setters, and the database
 * assigns the id when the row is inserted.
 */
package com.priteren.rb.jobsettings.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "jobs")
public class JobSettingsModel implements Serializable {

    /**
     * Generated by the database on insert, so a new object holds 0 until it has been created;
     * setId matters only when addressing an existing row.
     */
    @Expose(serialize = true)
    @DatabaseField(generatedId = true, unique = true)
    public int id;

    @Expose(serialize = true)
    @DatabaseField
    public String jobName;

    @Expose(serialize = true)
    @DatabaseField
    public String customer;

    @Expose(serialize = true)
    @DatabaseField
    public String dispatch;

    @Expose(serialize = true)
    @DatabaseField
    public String purchaseOrder;

    @Expose(serialize = true)
    @DatabaseField
    public String notes;

    /**
     * Stored as a plain long; this class sets no unit or default, so an unset job reads 0.
     */
    @Expose(serialize = true)
    @DatabaseField
    public long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDispatch() {
        return dispatch;
    }

    public int getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public String getNotes() {
        return notes;
    }

    public String getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDispatch(String dispatch) {
        this.dispatch = dispatch;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPurchaseOrder(String purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    /**
     * Lists every column in declaration order as name=value pairs, printing null text fields as
     * "null", for logs and debugging.
     */
    @Override
    public String toString() {
        return "id=" + id + ", jobName=" + jobName + ", customer=" + customer + ", dispatch=" + dispatch
                + ", purchaseOrder=" + purchaseOrder + ", notes=" + notes + ", createTime=" + createTime;
    }
}
