/*
 * One lesson article entry with title, intro, date, type, page title and link, plus response
 * status.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;

public class LessonItemDto extends BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String intro;
    public String date;
    public String type; //类型
    public String className; //页面title
    public String topStory;
    public String url;

}
