/*
 * Conversation summary between two parties, with each side's messaging id, local id, nickname and
 * icon, plus unread, content and updated values.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class WorkerDto implements Serializable{

	private static final long serialVersionUID = 1L;

	public String owner_hx_id;
    public String to_hx_id;
    public String owner_local_id;
    public String to_local_id;
    public String to_hospital_id;
    public String to_nickname;
    public String to_usericon;
    public String owner_nickname;
    public String owner_usericon;
    public String unread;
    public String content;
    public String updated;
    /**
     * Not a BaseDto subclass, so reflection lists only the twelve fields declared here, each as
     * name=value followed by a newline and comma, with the final comma removed.
     */
    @Override
    public String toString() {
        String result = "";
        Field[] fields = getClass().getFields();
        for (Field f : getClass().getFields()) {
            try {
                result += f.getName() + "=" + f.get(this) + "\n,";
            } catch (Exception e) {
                // just skip
            }
        }
        result = getClass().getSimpleName() + "[" + (fields.length == 0 ? "" : result.substring(0, result.length() - 1)) + "]";
        return result;
    }
}
