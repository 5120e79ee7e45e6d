/*
 * Serializable stage dictionary entry pairing a date with a name.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class NodeDictDto implements Serializable {

    private static final long serialVersionUID = 2743873203270648104L;
    public String node_date;
    public String node_name;

    @Override
    public String toString() {
        // Reflection lists the two public fields as name=value, each followed by a newline and
        // comma, with the last comma cut, e.g. NodeDictDto[node_date=x\n,node_name=y\n].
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
