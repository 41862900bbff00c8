/*
 * Holds one config entry as a name, its text value and a required flag; getStringValue returns the
 * text and toString renders name=value.
 */
package com.fennolor.sdk.core.param;

/**
 * One named value of the channel config.
 */
public class Param {
    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    public String getStringValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
