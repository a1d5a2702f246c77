/*
 * Supplies the library's version and build time as strings derived at call time from two
 * constants.
 */
package com.dallelor.janoslib;

public class JanosLib
{
    private static final String VERSION = "14.0./*//*/2685"; //$NON-NLS-1$
    private static final String BUILD_TIME = "build-time:12/03/21 15:29 EST"; //$NON-NLS-1$
    
    /**
     * Gets the current version of JanosLib
     */
    public static String getVersion()
    {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < VERSION.length(); i++)
        {
            char c = VERSION.charAt(i);
            
            if (c != '+' && c != '/' && c != '*')
            {
                sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Gets the time that the project was built
     */
    public static String getBuildTime()
    {
        // Keeps the text after the first colon, dropping the leading label; with no colon, indexOf
        // gives -1 and substring(0) returns the whole string.
        int colonIndex = BUILD_TIME.indexOf(":");
        return BUILD_TIME.substring(colonIndex + 1);
    }
}
