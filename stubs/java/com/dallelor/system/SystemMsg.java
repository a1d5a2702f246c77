// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

/**
 * Stand-in for the controller's runtime: one message of the message pump.
 */
public class SystemMsg {
    public int type;
    public byte[] msg;
}
