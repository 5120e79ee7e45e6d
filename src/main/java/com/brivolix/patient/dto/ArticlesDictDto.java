/*
 * Serializable article entry whose toString lists every public field through reflection.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ArticlesDictDto implements Serializable {
    private static final long serialVersionUID = -9203929812805106948L;
    public String id;
    public String node;
    public String subject;
    public String intro;
    public String url;
    public String node_date;
    public String node_date_string;
    public String node_diff;

    @Override
    public String toString() {
        // getFields gives the eight public strings in no guaranteed order; each becomes name=value
        // plus a newline and comma, and the last comma is cut, so id "3" and node "a" give
        // ArticlesDictDto[id=3\n,node=a\n].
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
