/*
 * Serializable hospital entry with id and name.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class HosipitalDto implements Serializable{
    private static final long serialVersionUID = -4140184962798933028L;
    public String id;
    public String name;
    @Override
    public String toString() {
        // Reflection lists id and name in getFields order, so id "7" and name "A" give
        // HosipitalDto[id=7\n,name=A\n], or the same with the two fields swapped.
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
