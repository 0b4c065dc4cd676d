/*
 * A history record of one scale operation, kept in the ORMLite table "hisrecord" with all fields
 * exposed to Gson. The full constructor fills everything except id and set_value and marks the
 * record unprocessed. The empty constructor leaves every field at its default; ORMLite needs a
 * no-argument constructor to build objects from rows.
 */
package com.priteren.rb.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "hisrecord")
public class HisRecordModel implements Serializable {
	/**
	 * Assigned by the database on insert; 0 until then.
	 */
	@Expose(serialize = true)
	@DatabaseField(generatedId = true)
	public int id;

	@Expose(serialize = true)
	@DatabaseField
	public String balance_type;// 冷媒秤型号
	@Expose(serialize = true)
	@DatabaseField
	public String balance_name;// 冷媒秤名字
	@Expose(serialize = true)
	@DatabaseField
	public String refd_type;// 制冷设备型号
	@Expose(serialize = true)
	@DatabaseField
	public String refd_name;// 制冷设备名字
	@Expose(serialize = true)
	@DatabaseField
	public String refrigerant_type;// 冷媒型号
	@Expose(serialize = true)
	@DatabaseField
	public String refrigerant_name;// 冷媒名字
	/**
	 * weight and set_value are float; set_value is not a constructor argument, so it stays 0.0
	 * unless assigned afterwards.
	 */
	@Expose(serialize = true)
	@DatabaseField
	public float weight;// 冷媒重量
	@Expose(serialize = true)
	@DatabaseField
	public float set_value;// 设定值
	@Expose(serialize = true)
	@DatabaseField
	public long curtime;// 当前时间
	@Expose(serialize = true)
	@DatabaseField
	public int option;// 当前状态：例如：0无1加注2回收3开机4关机5清零6加注报警7回收报警8满载报警
	/**
	 * Longitude and latitude are stored as whole numbers; this class applies no scaling, so any
	 * conversion to degrees is left to callers.
	 */
	@Expose(serialize = true)
	@DatabaseField
	public long longitude;// 设备经度
	@Expose(serialize = true)
	@DatabaseField
	public long latitude;// 设备纬度

	@Expose(serialize = true)
	@DatabaseField
	public String account;// 当前用户ID
	@Expose(serialize = true)
	@DatabaseField
	public String mac;// 蓝牙的MAC地址
	/**
	 * Operation duration; the class attaches no unit to it.
	 */
	@Expose(serialize = true)
	@DatabaseField
	public long durtime;// 操做时常

	/*
	本地字段使用
	 */
	// 0:未处理
	// 1:待上传
	// 2:已上传

	@Expose(serialize = true)
	@DatabaseField
	public int status;

	public HisRecordModel(String balance_type, String balance_name, String refd_type, String refd_name, String refrigerant_type, String refrigerant_name, float weight, long curtime, int option, long longitude, long latitude, String account, String mac, long durtime) {
		this.balance_type = balance_type;
		this.balance_name = balance_name;
		this.refd_type = refd_type;
		this.refd_name = refd_name;
		this.refrigerant_type = refrigerant_type;
		this.refrigerant_name = refrigerant_name;
		this.weight = weight;
		this.curtime = curtime;
		this.option = option;
		this.longitude = longitude;
		this.latitude = latitude;
		this.account = account;
		this.mac = mac;
		this.durtime = durtime;

		// Every record built this way starts at 0, unprocessed; later steps move it to 1, waiting
		// for upload, and 2, uploaded.
		status=0;
	}

	/**
	 * Prints every field, id and status included, with null text shown as "null".
	 */
	@Override
	public String toString() {
		return "id=" + id + ", balance_type=" + balance_type + ", balance_name=" + balance_name
				+ ", refd_type=" + refd_type + ", refd_name=" + refd_name + ", refrigerant_type=" + refrigerant_type
				+ ", refrigerant_name=" + refrigerant_name + ", weight=" + weight + ", curtime=" + curtime + ", option=" + option
				+ ", longitude=" + longitude + ", latitude=" + latitude + ", account=" + account + ", mac=" + mac + ", durtime=" + durtime
				+ ", status=" + status;
	}

	/**
	 * Leaves status at 0, the int default, and all text fields null, so a row loaded into it takes
	 * its values from the database.
	 */
	public HisRecordModel() {

	}


}
