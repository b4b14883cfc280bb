/*
 * Lists the kinds of user context; each constant carries a fixed lowercase string, set once in the
 * constructor and returned by getValue.
 */
package com.zenrivio.bp.messaging.internal.constants;

public enum User_Context_Type{

    ACCOUNT("account"),
    USER("user"),
    STATIC("static_user"),
    UPGRADE("upgrade"),
    DEVICE("device"),
    GRID_UPDATE("grid_update"),
    HEART_BEAT("heartbeat");

    private final String value;

    private User_Context_Type(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
