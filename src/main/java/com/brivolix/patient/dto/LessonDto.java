/*
 * Lesson record used by ClassAdapter both as a course row and, through the three-argument
 * constructor, as a status header row.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LessonDto extends BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;
    public String lessonId;
    public String name;// 课程名称
    public String intro; // 课程描述
    public String url; // 图片地址
    public int percent; // 完成进度
    public String percentIntro; // 进度描述
    public String pos; // 滚屏位置

    public String isSelected;//是否为选中状态,0为否
    public String isDefault;//是否为默认状态,0为否
    public String state;//当前状态，0为进行中，1为完成，2为结束
    /**
     * Parsed as an integer by ClassAdapter: "1" gives a course row and "0" a header row.
     */
    public String isTitle;//是否为标题框

    /**
     * Both lists start empty, so callers can add to them or iterate them without a null check
     * unless they reassign them.
     */
    public List<LessonItemDto> list = new ArrayList<LessonItemDto>(); // 课程列表

    public List<LessonDateDto> dateList = new ArrayList<LessonDateDto>(); // 课程进程详情的主体内容

    public LessonDto() {}

    public LessonDto(String id, String name) {
        this.lessonId = id;
        this.name = name;
    }

    public LessonDto(String id, String state, String isTitle) {
        this.lessonId = id;
        this.state = state;
        this.isTitle = isTitle;
    }

    /**
     * pos and percentIntro are not part of this text.
     */
    @Override
    public String toString() {
        return "LessonDto [lessonId=" + lessonId + ", name=" + name + ", intro=" + intro + ", url=" + url + ", percent="
                + percent + ", isSelected=" + isSelected + ", isDefault=" + isDefault +
                ", state=" + state +", isTitle=" + isTitle + ", list=" + list + ", dateList=" + dateList + "]";
    }
}
