package com.fennolor.sdk.util;

import java.util.HashMap;

/**
 * Shared map platform name → bound, filled from the current account's bind list.
 */
public class BindAccountUtil {

    private static final HashMap<String, Boolean> bindMap = new HashMap<>();

    public static HashMap<String, Boolean> getInstance() {
        return bindMap;
    }
}
