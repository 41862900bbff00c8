package com.fennolor.sdk.core.open;

import java.util.HashMap;
import java.util.Map;

/**
 * The role data the game submits (role id, name, level, server, ...), as key/value text.
 */
public class UserInfo {
    private final Map<String, String> values;

    public UserInfo(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
