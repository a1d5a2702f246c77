package com.lanlarex.janoslib.externalmodules;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;
import com.lanlarex.scripting.exceptions.DeviceNotPresentException;

import java.io.IOException;

/**
 * Type 28 temperature probe. Bytes 0-1 of the read block hold the temperature in 1/16 degree C,
 * signed, low byte first.
 */
public class TempProbe {

    /**
     * channel n is the n-th type 28 module. Fields are "c" and "f", as Double. A failed read is
     * logged and gives NaN.
     */
    public static Object read(int channel, String fieldName) {
        Long address = ExternalDeviceMap.getAddress("28", channel);
        if (null == address) {
            throw new DeviceNotPresentException(String.format("Type28_%d is not present", channel));
        }
        try {
            double celsius = getCelsius(JANOS.readDeviceBlock(address));
            if ("c".equalsIgnoreCase(fieldName)) {
                return celsius;
            } else if ("f".equalsIgnoreCase(fieldName)) {
                return toFahrenheit(celsius);
            } else throw new RuntimeException("Invalid Field Name: " + fieldName);
        }
        catch (IOException ex) {
            AppLog.error(String.format("error getting temperature %s for channel %d", fieldName, channel), ex);
            return Double.NaN;
        }
    }

    static double getCelsius(byte[] block) {
        short raw = (short) (((block[1] & 0xFF) << 8) | (block[0] & 0xFF));
        return raw / 16.0;
    }

    static double toFahrenheit(double celsius) {
        return celsius * 9.0 / 5.0 + 32.0;
    }
}
