/*
 * Only msg is mapped; any other key in the reply has no field.
 */
package com.norvarex.bean;

/** Plain answer with a message: {"code","msg"}; used for uploads and address actions. */
public class Test {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
