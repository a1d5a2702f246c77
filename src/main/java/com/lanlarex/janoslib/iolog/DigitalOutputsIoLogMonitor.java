package com.lanlarex.janoslib.iolog;

import com.dallelor.system.JANOS;

/**
 * Watches the relay outputs; channel 1 is bit 0 of the output states.
 */
public class DigitalOutputsIoLogMonitor extends IoLogMonitor {

    @Override
    protected int getStates() {
        return JANOS.getOutputStates();
    }

    @Override
    protected int getChannelCount() {
        return JANOS.getOutputCount();
    }
}
