/*
 * Response status fields inherited by most DTOs; result starts as "0".
 */
package com.brivolix.patient.dto;

public abstract class BaseDto {

    public String result = "0";
    public String message;
    public String errcode;

}
