package com.dallelor.janoslib.system;

/**
 * Holds the running application's name and version once init has been called.
 */
public class Application {

    private static volatile ApplicationInfo _applicationInfo;

    public static void init(ApplicationInfo applicationInfo) {
        _applicationInfo = applicationInfo;
    }

    /**
     * Before init the name is not known and "Application" is given.
     */
    public static String getAppName() {
        ApplicationInfo applicationInfo = _applicationInfo;
        return (null == applicationInfo) ? "Application" : applicationInfo.getName();
    }

    /**
     * Before init the version is not known and "" is given.
     */
    public static String getVersion() {
        ApplicationInfo applicationInfo = _applicationInfo;
        return (null == applicationInfo) ? "" : applicationInfo.getVersion();
    }
}
