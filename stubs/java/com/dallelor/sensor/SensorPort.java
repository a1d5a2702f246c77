// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.sensor;

/**
 * Stand-in for the controller's runtime: the port the external modules share; callers lock on it.
 */
public class SensorPort {
}
