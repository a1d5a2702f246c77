package com.lanlarex.janoslib.iolog;

import com.dallelor.system.JANOS;

/**
 * Watches the digital inputs; channel 1 is bit 0 of the input states.
 */
public class DigitalInputsIoLogMonitor extends IoLogMonitor {

    @Override
    protected int getStates() {
        return JANOS.getInputStates();
    }

    @Override
    protected int getChannelCount() {
        return JANOS.getInputCount();
    }
}
