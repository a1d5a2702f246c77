package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

/**
 * Facts about the unit the application runs on.
 */
public class UnitConfig {

    public static int getInputCount() {
        return JANOS.getInputCount();
    }
}
