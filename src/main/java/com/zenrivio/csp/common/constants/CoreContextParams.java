package com.zenrivio.csp.common.constants;

/**
 * Context parameters a client may ask the core to collect; the app asks for none.
 */
public enum CoreContextParams {
    ;

    private final String value;

    CoreContextParams(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
