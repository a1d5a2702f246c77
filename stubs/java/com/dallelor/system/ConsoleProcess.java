// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

/**
 * Stand-in for the controller's runtime: the command is only recorded as a line in the device
 * folder's "console" file. It is never run on this machine.
 */
public class ConsoleProcess {

    public ConsoleProcess(String command) {
        JANOS.writeText("console", command + "\n", true);
    }

    /**
     * Nothing runs, so the prompt is back at once.
     */
    public void waitPrompt() {
    }
}
