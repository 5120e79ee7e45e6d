/*
 * Region entry with id, name, parent id, type and flags, plus inherited response status.
 */
package com.brivolix.patient.dto;

public class CityDto extends BaseDto {
    public String region_id;
    public String region_name;
    public String parent_id;
    public String region_type;
    public String agency_id;
    public String flag;
    public String hasMore;
}
