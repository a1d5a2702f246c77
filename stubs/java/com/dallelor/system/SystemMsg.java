package com.dallelor.system;

/**
 * Stand-in for the controller's runtime: one message of the message pump.
 */
public class SystemMsg {
    public int type;
    public byte[] msg;
}
