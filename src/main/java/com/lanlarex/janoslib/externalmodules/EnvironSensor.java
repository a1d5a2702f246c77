package com.lanlarex.janoslib.externalmodules;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;
import com.lanlarex.scripting.exceptions.DeviceNotPresentException;

import java.io.IOException;

/**
 * Type 7E environmental sensor. Bytes 0-1 of the read block hold the temperature as a type 28
 * probe does, bytes 2-3 the relative humidity in 1/16 %, unsigned, low byte first.
 */
public class EnvironSensor {

    /**
     * channel n is the n-th type 7E module. Fields are "c", "f" and "humidity", as Double. A
     * failed read is logged and gives NaN.
     */
    public static Object read(int channel, String fieldName) {
        Long address = ExternalDeviceMap.getAddress("7E", channel);
        if (null == address) {
            throw new DeviceNotPresentException(String.format("Type7E_%d is not present", channel));
        }
        try {
            byte[] block = JANOS.readDeviceBlock(address);
            if ("c".equalsIgnoreCase(fieldName)) {
                return TempProbe.getCelsius(block);
            } else if ("f".equalsIgnoreCase(fieldName)) {
                return TempProbe.toFahrenheit(TempProbe.getCelsius(block));
            } else if ("humidity".equalsIgnoreCase(fieldName)) {
                return (((block[3] & 0xFF) << 8) | (block[2] & 0xFF)) / 16.0;
            } else throw new RuntimeException("Invalid Field Name: " + fieldName);
        }
        catch (IOException ex) {
            AppLog.error(String.format("error getting environ %s for channel %d", fieldName, channel), ex);
            return Double.NaN;
        }
    }
}
