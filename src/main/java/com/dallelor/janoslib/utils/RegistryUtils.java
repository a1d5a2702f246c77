package com.dallelor.janoslib.utils;

import com.dallelor.system.JANOS;

public class RegistryUtils {

    /**
     * Reads a registry key as a boolean: "true", "yes", "on" or "1" (any case) are true, any other
     * value false, and an absent key gives defaultValue.
     */
    public static boolean getRegistryKey(String key, boolean defaultValue) {
        String value = JANOS.getRegistryString(key, null);
        if (null == value) {
            return defaultValue;
        }
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)
                || "on".equalsIgnoreCase(value) || "1".equals(value);
    }
}
