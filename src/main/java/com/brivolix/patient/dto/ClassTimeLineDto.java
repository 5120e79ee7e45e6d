/*
 * One timeline row whose flags tell the adapter whether to show the date block and the blue
 * circle.
 */
package com.brivolix.patient.dto;

public class ClassTimeLineDto {
    public String id;
    public String subject;
    public String intro;
    public String url;
    public String date;
    public String date_desc;

    public boolean isNode;//是否为起点或终点
    public boolean isShowCircle;//是否显示小蓝圈
    public boolean isDisplayTitle; //是否需要展示日期等信息,用户控制展示框

    /**
     * Equality and hash use date alone, so two entries with the same date are equal and a HashSet
     * keeps just one of them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClassTimeLineDto other = (ClassTimeLineDto) obj;
        if (date == null) {
            if (other.date != null) {
                return false;
            }
        } else if (!date.equals(other.date)) {
            return false;
        }
        return true;
    }

    /**
     * Object's toString prints the class name and hashCode; since hashCode depends only on date,
     * entries sharing a date print the same text.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
