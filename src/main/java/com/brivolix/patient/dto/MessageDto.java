/*
 * Holds one message about a housing listing as public string fields that callers set and read
 * directly with no checks; toString joins every field in declaration order.
 */
package com.brivolix.patient.dto;

public class MessageDto  extends BaseDto{

	/**ID**/
	public String id;

	public String houseName;

	public String housePic;

	public String houseId;

	public String regionName;
	/**租房类型**/
	public String rentType;
	/**面积**/
	public String area;
	/**租金**/
	public String price;
	/** 创建时间**/
	public String createTime;
	/** 消息内容**/
	public String content;
	/**消息跳转连接**/
	public String actionUrl;
	/** 消息状态**/
	public String state;
	/**消息标志**/
	public String flag;
	/**
	 * A null field prints as the text null, and area and price are strings, so they appear exactly
	 * as stored.
	 */
	@Override
	public String toString() {
		return "MessageDto [id=" + id + ", houseName=" + houseName + ", housePic=" + housePic + ", houseId=" + houseId
				+ ", regionName=" + regionName + ", rentType=" + rentType + ", area=" + area + ", price=" + price
				+ ", createTime=" + createTime + ", content=" + content + ", actionUrl=" + actionUrl + ", state="
				+ state + ", flag=" + flag + "]";
	}
	
}
