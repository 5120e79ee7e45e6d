/*
 * One lesson stage with its id, name and application date, plus response status.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;

public class LessonDateDto extends BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String nodeName;//阶段名称

    public String nodeDate;//阶段申请用药日期
}
