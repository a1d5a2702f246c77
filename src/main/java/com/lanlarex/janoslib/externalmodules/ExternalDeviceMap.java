package com.lanlarex.janoslib.externalmodules;

import com.dallelor.janoslib.externalio.RegistryEnumerateModules;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.JANOS;

import java.util.Hashtable;

/**
 * The addresses of the external modules by type, in the registry's device order. Keys under
 * Externals/DeviceOrder are named "Type" + type + "_" + index, such as "Type28_1".
 */
public class ExternalDeviceMap {

    private final static String EXTERNAL_DEVICEORDER_REGISTRY_STRING = "Externals/DeviceOrder";

    private static volatile Hashtable<String, long[]> _modulesByType = new Hashtable<>();

    /**
     * Reads the device order from the registry into the map. Each call reads it again.
     */
    public static void start() {
        Hashtable<String, long[]> modulesByType = new Hashtable<>();
        for (String key : JANOS.getRegistryList(EXTERNAL_DEVICEORDER_REGISTRY_STRING)) {
            int underscorePos = key.indexOf('_');
            if (!key.regionMatches(true, 0, "Type", 0, 4) || -1 == underscorePos) {
                continue;
            }
            String type = key.substring(4, underscorePos).toUpperCase();
            if (!modulesByType.containsKey(type)) {
                String[] deviceStrings = new RegistryEnumerateModules(type).getExternalDeviceAddressStrings();
                long[] addresses = new long[deviceStrings.length];
                for (int i = 0; i < deviceStrings.length; i++) {
                    String addressString = JANOS.getRegistryString(EXTERNAL_DEVICEORDER_REGISTRY_STRING + "/" + deviceStrings[i], "");
                    addresses[i] = HexUtils.parseHexAsLong(addressString);
                }
                modulesByType.put(type, addresses);
                AppLog.info(String.format("%d external modules of type %s", addresses.length, type));
            }
        }
        _modulesByType = modulesByType;
    }

    /**
     * The address of the channel-th module (1-based) of a type such as "28", or null when there is
     * no such module.
     */
    public static Long getAddress(String type, int channel) {
        long[] addresses = _modulesByType.get(type.toUpperCase());
        if (null == addresses || channel < 1 || channel > addresses.length) {
            return null;
        }
        return addresses[channel - 1];
    }
}
