/*
 * App version record with id, version, change text and download url, printed by toString in that
 * order.
 */
package com.brivolix.patient.dto;

public class VersionDto extends BaseDto{

	@Override
	public String toString() {
		return "VersionDto [id=" + id + ", version=" + version + ", content=" + content + ", url=" + url + "]";
	}

	public String id;
	public String version;
	public String content;
	public String url;

}
