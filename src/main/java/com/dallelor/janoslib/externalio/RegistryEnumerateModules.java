package com.dallelor.janoslib.externalio;

import com.dallelor.system.JANOS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the modules of one type in the registry's device order. The keys under
 * Externals/DeviceOrder are named "Type" + type + "_" + index, such as "TypeFD_1", and hold the
 * module address.
 */
public class RegistryEnumerateModules {

    private final static String EXTERNAL_DEVICEORDER_REGISTRY_STRING = "Externals/DeviceOrder";

    private final String _keyPrefix;

    /**
     * type is the module type as hex, such as "FD" or "28".
     */
    public RegistryEnumerateModules(String type) {
        _keyPrefix = "Type" + type + "_";
    }

    /**
     * The key names of this type, such as "TypeFD_1", sorted by their index.
     */
    public String[] getExternalDeviceAddressStrings() {
        ArrayList<String> deviceStrings = new ArrayList<>();
        for (String key : JANOS.getRegistryList(EXTERNAL_DEVICEORDER_REGISTRY_STRING)) {
            if (key.regionMatches(true, 0, _keyPrefix, 0, _keyPrefix.length())) {
                deviceStrings.add(key);
            }
        }
        Collections.sort(deviceStrings, Comparator.comparingInt(key -> Integer.parseInt(key.substring(_keyPrefix.length()))));
        return deviceStrings.toArray(new String[0]);
    }
}
