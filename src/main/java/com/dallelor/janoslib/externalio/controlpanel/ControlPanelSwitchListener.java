package com.dallelor.janoslib.externalio.controlpanel;

/**
 * Told by the ControlPanel each time the switches of its first panel change. Both masks have bit
 * 0 for switch 1, and a set bit is a switch that is down.
 */
public interface ControlPanelSwitchListener {

    void switchStatesChanged(int states, int previousStates);
}
