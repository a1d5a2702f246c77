package com.dallelor.janoslib.system;

/**
 * Name and version of the running application, given to Application.init.
 */
public interface ApplicationInfo {

    String getName();

    String getVersion();
}
