/*
 * Worker profile holding hospital details, several fee fields, a messaging id and status flags.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class WorkUserInfoDto extends BaseDto implements Serializable {
	private static final long serialVersionUID = 1L;
	public String worker_id;
    public String userType;
	public String realname;
	public String worktitle;
	public String hospital_id;
	public String be_good_at;
	public String hospital_name;
	public String hospital_office;
	public String usericon;
	public String imagetext_validtime;
	public String imagetext_surplus;

	public String is_service;

	public String fee;//微信支付接口需要的总价
	public String hxId;

    public String phone_fee;
    public String video_fee;
    public String private_fee;
    public String focused;
    public String check_status;
    
    public WorkUserInfoDto() {
    	
    }

	@Override
	public String toString() {
		// getFields returns the nineteen public fields declared here plus the three from BaseDto;
		// each prints as name=value with a newline and comma, and the final comma is removed.
		String result = "";
		Field[] fields = getClass().getFields();
		for (Field f : getClass().getFields()) {
			try {
				result += f.getName() + "=" + f.get(this) + "\n,";
			} catch (Exception e) {
				// just skip
			}
		}
		result = getClass().getSimpleName() + "[" + (fields.length == 0 ? "" : result.substring(0, result.length() - 1))
				+ "]";
		return result;
	}
}
