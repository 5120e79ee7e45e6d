/*
 * Logged-in user profile and session data, including token and messaging account fields, on top of
 * the response status.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;

public class UserDto extends BaseDto implements Serializable{

    private static final long serialVersionUID = 1L;

	public String uid;
	public String token;
	public String userPic;

	public String nickname;
	public String userSex;
	public String phoneNumber;
	public String userQrCode;
	public String province;
	public String city;
	public String area;

	public String userType;
	public String isValid;
	public String lastLoginDate;
	public String loginCount;

	public String lastSearch;
	public String loginIp;
	public String groupid;
	public String msgCount;
	public String versions;

    public String hxName;//环信名
    public String hxPwd;

	@Override
	public String toString() {
		// Lists the profile fields in a fixed order; hxName, hxPwd and the BaseDto fields are not
		// included.
		return "UserDto [uid=" + uid + ", token=" + token + ", userPic=" + userPic + ", nickname=" + nickname
				+ ", userSex=" + userSex + ", phoneNumber=" + phoneNumber + ", userQrCode=" + userQrCode + ", province="
				+ province + ", city=" + city + ", area=" + area + ", userType=" + userType + ", isValid=" + isValid
				+ ", lastLoginDate=" + lastLoginDate + ", loginCount=" + loginCount + ", lastSearch=" + lastSearch
				+ ", loginIp=" + loginIp + ", groupid=" + groupid + ", msgCount=" + msgCount + ", versions=" + versions
				+ "]";
	}

}
