/*
 * One refrigerant-scale operation record, stored as a row of the ORMLite table "rf_data" and sent
 * as JSON through Gson's @Expose. It gathers who acted, the device identity and location, the
 * scale, equipment and refrigerant models, the measured weight, the operation code and duration,
 * and a creation time kept as text. Each field's columnDefinition holds a label string, and most
 * of the ALIAS constants repeat those strings, so other code can refer to a column without
 * retyping its label. The local status field tracks upload progress and is the only field without
 * @Expose.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "rf_data")
public class BaseDeviceDataRefrigerant implements Serializable {

    /**
     * Fixed so that Java serialization of stored objects keeps the same class version when this
     * class changes.
     */
    private static final long serialVersionUID = 5454155825314635342L;

    /**
     * orgCode and loginName name the organisation and user tied to the record; both are plain text
     * with no checks here.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "orgCode")
    private String orgCode;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "loginName")
    private String loginName;

    /**
     * Device unique identifier, read and written through getUId and setUId, whose names differ
     * from the field's.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "设备唯一标识")
    private String uuID;

    /**
     * Longitude and latitude are boxed Double, so a record without a location holds null rather
     * than 0.0.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "设备经度")
    private Double longitude;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "设备维度")
    private Double latitude;

    /**
     * baseAddress, streetAddress and realAddress are three separate texts; this class never
     * derives one from another.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "baseAddress")
    private String baseAddress;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "streetAddress")
    private String streetAddress;

    /**
     * Country and province each carry a code and a name as separate text fields; neither is filled
     * from the other.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "国家编号")
    private String countryCode;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "国家名称")
    private String countryName;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "realAddress")
    private String realAddress;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "省（州）名字")
    private String provinceName;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "省（州）编号")
    private String provinceCode;

    /**
     * Its label reads "refrigeration device model"; refrigDeviceName below holds the device's
     * name.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "制冷设备型号")
    private String refrigDeviceType;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "冷媒剂型号")
    private String refrigerantType;

    /**
     * Refrigerant weight in grams, as its label says; boxed, so null means no reading was set.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "冷媒剂重量（单位：克）")
    private Long refrigerantWeight;

    /**
     * Operation code: 0 none, 1 charge, 2 recovery, 3 power on, 4 power off, 5 zero, 6 charge
     * alarm, 7 recovery alarm, 8 full-load alarm. It is a plain Integer, so nothing here keeps it
     * within that range.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "操作类型例如：0无1加注2回收3开机4关机5清零6加注报警7回收报警8满载报警")
    private Integer optionType;

    /**
     * The scale's model; balanceName below holds its name.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "冷媒称型号")
    private String balanceType;

    /**
     * Time zone kept as free text, separate from createTimeS.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "时区")
    private String timeZone;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "冷媒称名称")
    private String balanceName;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "制冷设备名称")
    private String refrigDeviceName;

    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "冷媒剂型号")
    private String refrigerantName;

    /**
     * Operation duration in seconds, per its label; boxed, so it may be null.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "操作时常（单位：秒）")
    private Long timeLength;

    /**
     * The creation time is kept as a String rather than a date type, so parsing or ordering it is
     * left to callers.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "历史记录创建时间", format = "yyyy-MM-DD HH:mm:ss")
    private String createTimeS;

    /**
     * Free text; this class does not read or check it beyond the getter and setter.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "columnsChange")
    private String columnsChange;

    /**
     * The set value, per its label; boxed, so it can be absent.
     */
    @Expose(serialize = true)
    @DatabaseField(columnDefinition = "设定值")
    private Integer setWeight;

    /**
     * Filled by ORMLite when the row is created, so it is 0 before insert; it is exposed to JSON
     * but left out of toString.
     */
    @Expose(serialize = true)
    @DatabaseField(generatedId = true)
    public int id;
    /*
        数据状态：0未处理
        1待上传
        2已上传
     */
    @DatabaseField(columnDefinition = "数据状态：0未处理1待上传2已上传")
    public int status;

    /**
     * Most of these constants repeat a field's columnDefinition text exactly, so a change to one
     * of those labels must be made in both places to keep them in step.
     */
    public static final String ALIAS_ORGCODE = "orgCode";
    public static final String ALIAS_LOGINNAME = "loginName";
    public static final String ALIAS_UID = "设备唯一标识";
    public static final String ALIAS_LONGITUDE = "设备经度";
    public static final String ALIAS_LATITUDE = "设备维度";
    public static final String ALIAS_STREETADDRESS = "streetAddress";
    public static final String ALIAS_REALADDRESS = "realAddress";
    public static final String ALIAS_COUNTRYCODE = "国家编号";
    public static final String ALIAS_COUNTRYNAME = "国家名称";
    public static final String ALIAS_BASEADDRESS = "baseAddress";
    public static final String ALIAS_PROVINCECODE = "省（州）编号";
    public static final String ALIAS_PROVINCENAME = "省（州）名字";
    public static final String ALIAS_REFRIGDEVICETYPE = "制冷设备型号";
    public static final String ALIAS_REFRIGDEVICEBRAND = "制冷设备品牌";
    public static final String ALIAS_REFRIGERANTTYPE = "冷媒剂型号";
    public static final String ALIAS_REFRIGERANTWEIGHT = "冷媒剂重量（单位：克）";
    /**
     * Same text as the optionType label, including the list of operation codes.
     */
    public static final String ALIAS_OPTIONTYPE = "操作类型例如：0无1加注2回收3开机4关机5清零6加注报警7回收报警8满载报警";
    public static final String ALIAS_BALANCETYPE = "冷媒称型号";
    public static final String ALIAS_TIMEZONE = "时区";
    public static final String ALIAS_BALANCENAME = "冷媒称名称";
    public static final String ALIAS_REFRIGDEVICENAME = "制冷设备名称";
    public static final String ALIAS_REFRIGERANTNAME = "冷媒剂名称";
    public static final String ALIAS_TIMELENGTH = "操作时常（单位：秒）";
    public static final String ALIAS_CREATETIME = "历史记录创建时间";
    public static final String ALIAS_SERVERTIME = "历史记录入库时间";
    /**
     * Matches the status column's label; status values are 0 unprocessed, 1 waiting for upload, 2
     * uploaded.
     */
    public static final String ALIAS_STATUS = "数据状态：0未处理1待上传2已上传";
    public static final String ALIAS_SETWEIGHT = "设定值";
    public static final String ALIAS_COLUMNS_CHANGE = "columnsChange";

    public String getBalanceName() {
        return balanceName;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public String getBaseAddress() {
        return baseAddress;
    }

    public String getColumnsChange() {
        return columnsChange;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCreateTimeS() {
        return createTimeS;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLoginName() {
        return loginName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getOptionType() {
        return optionType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getRealAddress() {
        return realAddress;
    }

    public String getRefrigDeviceName() {
        return refrigDeviceName;
    }

    public String getRefrigDeviceType() {
        return refrigDeviceType;
    }

    public String getRefrigerantName() {
        return refrigerantName;
    }

    public String getRefrigerantType() {
        return refrigerantType;
    }

    public Long getRefrigerantWeight() {
        return refrigerantWeight;
    }

    public Integer getSetWeight() {
        return setWeight;
    }

    public int getStatus() {
        return status;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public Long getTimeLength() {
        return timeLength;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Returns the uuID field.
     */
    public String getUId() {
        return uuID;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public void setBaseAddress(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    public void setColumnsChange(String columnsChange) {
        this.columnsChange = columnsChange;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCreateTimeS(String createTimeS) {
        this.createTimeS = createTimeS;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setRealAddress(String realAddress) {
        this.realAddress = realAddress;
    }

    public void setRefrigDeviceName(String refrigDeviceName) {
        this.refrigDeviceName = refrigDeviceName;
    }

    public void setRefrigDeviceType(String refrigDeviceType) {
        this.refrigDeviceType = refrigDeviceType;
    }

    public void setRefrigerantName(String refrigerantName) {
        this.refrigerantName = refrigerantName;
    }

    public void setRefrigerantType(String refrigerantType) {
        this.refrigerantType = refrigerantType;
    }

    public void setRefrigerantWeight(Long refrigerantWeight) {
        this.refrigerantWeight = refrigerantWeight;
    }

    public void setSetWeight(Integer setWeight) {
        this.setWeight = setWeight;
    }

    /**
     * Any int is stored as given; the status comment lists 0, 1 and 2 as the meaningful values.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setTimeLength(Long timeLength) {
        this.timeLength = timeLength;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUId(String uuID) {
        this.uuID = uuID;
    }

    /**
     * Joins the exposed values in a fixed order as Name=value pairs separated by commas; id and
     * status are left out, and nulls print as "null". Example: a record with only orgCode "A" set
     * starts "OrgCode=A,LoginName=null,UId=null".
     */
    @Override
    public String toString() {
        return "OrgCode=" + getOrgCode() +
                ",LoginName=" + getLoginName() +
                ",UId=" + getUId() +
                ",Longitude=" +getLongitude() +
                ",Latitude=" + getLatitude() +
                ",StreetAddress=" + getStreetAddress() +
                ",ProvinceName=" + getProvinceName() +
                ",CountryName=" + getCountryName() +
                ",ProvinceCode=" + getProvinceCode() +
                ",CountryCode=" + getCountryCode() +
                ",BaseAddress=" + getBaseAddress() +
                ",RealAddress=" + getRealAddress() +
                ",TimeZone=" +getTimeZone() +
                ",BalanceType=" + getBalanceType() +
                ",BalanceName=" + getBalanceName() +
                ",RefrigDeviceType=" + getRefrigDeviceType() +
                ",RefrigDeviceName=" + getRefrigDeviceName() +
                ",RefrigerantType=" + getRefrigerantType() +
                ",RefrigerantName=" + getRefrigerantName() +
                ",RefrigerantWeight=" + getRefrigerantWeight() +
                ",OptionType=" + getOptionType() +
                ",TimeLength=" + getTimeLength() +
                ",CreateTime=" + getCreateTimeS() +
                ",SetWeight=" + getSetWeight() +
                ",ColumnsChange=" + getColumnsChange();
    }

}
