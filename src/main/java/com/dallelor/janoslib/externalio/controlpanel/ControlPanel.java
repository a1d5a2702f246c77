package com.dallelor.janoslib.externalio.controlpanel;

import com.dallelor.janoslib.externalio.RegistryEnumerateModules;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The control panels (type FA modules) in the registry's device order. A panel's read block holds
 * the switch states in byte 0 and the LED states in byte 1, bit 0 being switch or LED 1. A daemon
 * thread polls the first panel about every 100 ms and tells the switch listeners of each change.
 */
public class ControlPanel implements Runnable {

    private final static String EXTERNAL_DEVICEORDER_REGISTRY_STRING = "Externals/DeviceOrder";

    private final CopyOnWriteArrayList<ControlPanelSwitchListener> _switchListeners = new CopyOnWriteArrayList<>();
    private volatile long[] _panelAddresses = new long[0];
    private int _switchStates;

    public ControlPanel() {
        enumeratePanels();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.setName(getClass().getName());
        thread.start();
    }

    /**
     * Reads the panel addresses from the registry again and returns this panel set.
     */
    public ControlPanel enumeratePanels() {
        String[] deviceStrings = new RegistryEnumerateModules("FA").getExternalDeviceAddressStrings();
        long[] panelAddresses = new long[deviceStrings.length];
        for (int i = 0; i < deviceStrings.length; i++) {
            String addressString = JANOS.getRegistryString(EXTERNAL_DEVICEORDER_REGISTRY_STRING + "/" + deviceStrings[i], "");
            panelAddresses[i] = HexUtils.parseHexAsLong(addressString);
        }
        _panelAddresses = panelAddresses;
        AppLog.info(String.format("%d control panels found", panelAddresses.length));
        return this;
    }

    public int getPanelCount() {
        return _panelAddresses.length;
    }

    /**
     * The LED states of the first panel as they are now, bit 0 being LED 1.
     */
    public int getLeds() {
        try {
            return readFirstPanel()[1] & 0xFF;
        } catch (IOException ex) {
            throw new RuntimeException("Unable to read the control panel LEDs", ex);
        }
    }

    public void addSwitchListener(ControlPanelSwitchListener listener) {
        _switchListeners.add(listener);
    }

    public void removeSwitchListener(ControlPanelSwitchListener listener) {
        _switchListeners.remove(listener);
    }

    private byte[] readFirstPanel() throws IOException {
        long[] panelAddresses = _panelAddresses;
        if (0 == panelAddresses.length) {
            throw new IOException("No control panel present");
        }
        return JANOS.readDeviceBlock(panelAddresses[0]);
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
                if (0 < getPanelCount()) {
                    checkSwitches();
                }
            } catch (InterruptedException ex) {
                break;
            } catch (Exception ex) {
                AppLog.error("error checking control panel switches", ex);
            }
        }
    }

    private void checkSwitches() throws IOException {
        int states = readFirstPanel()[0] & 0xFF;
        if (states != _switchStates) {
            int previousStates = _switchStates;
            _switchStates = states;
            for (ControlPanelSwitchListener listener : _switchListeners) {
                try {
                    listener.switchStatesChanged(states, previousStates);
                } catch (Exception ex) {
                    AppLog.error("error in control panel switch listener", ex);
                }
            }
        }
    }
}
