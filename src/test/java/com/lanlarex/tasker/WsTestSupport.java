package com.lanlarex.tasker;

import com.lanlarex.tasker.workspaces.WorkspaceCollection;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Shared helpers of the workspace, device and trigger tests. */
public class WsTestSupport {
    private static boolean _ioChainStarted;

    /** Points the stand-in at dir, all inputs and relays open, and starts the program's I/O chain once. */
    public static File device(File dir, String registry) throws Exception {
        System.setProperty("janos.dir", dir.getPath());
        write(new File(dir, "inputs"), "0");
        write(new File(dir, "outputs"), "0");
        write(new File(dir, "registry"), registry);
        synchronized (WsTestSupport.class) {
            if (!_ioChainStarted) {
                TaskerMain.DIGITAL_INPUTS_IO_LOG_MONITOR.addIoChannelLogEventListener(TaskerMain.DIGITAL_INPUT_MONITOR);
                TaskerMain.DIGITAL_INPUTS_IO_LOG_MONITOR.start();
                TaskerMain.DIGITAL_OUTPUTS_IO_LOG_MONITOR.addIoChannelLogEventListener(TaskerMain.DIGITAL_OUTPUT_MONITOR);
                TaskerMain.DIGITAL_OUTPUTS_IO_LOG_MONITOR.start();
                _ioChainStarted = true;
            }
        }
        Thread.sleep(300); // the monitors take the new folder's states as their base
        return dir;
    }

    /** Written beside and moved in, so a watcher never sees half a file. */
    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        Files.write(tmp.toPath(), text.getBytes());
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Lines of pump.out holding text. */
    public static int count(String text) throws Exception {
        File pump = new File(System.getProperty("janos.dir"), "pump.out");
        if (!pump.exists()) return 0;
        return (int) Files.readAllLines(pump.toPath()).stream().filter(l -> l.contains(text)).count();
    }

    public static int fired(String triggerName) throws Exception {
        return count("Trigger: " + triggerName + " is Executing");
    }

    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    public static int waitCount(String triggerName, int expected) throws Exception {
        waitFor(() -> { try { return expected == fired(triggerName); } catch (Exception e) { return false; } });
        Thread.sleep(500); // and no more than expected
        return fired(triggerName);
    }

    public static String task(String name) {
        return "{\"Name\":\"" + name + "\",\"Enabled\":true,\"Action\":{\"Type\":\"Other\",\"Method\":\"Comment\",\"Params\":{}}}";
    }

    public static String signal(String name, String type, int channel, String field) {
        return String.format("{\"Name\":\"%s\",\"SelectedDevice\":\"%s\",\"SelectedDeviceChannel\":%d,\"SelectedDeviceVariable\":\"%s\"}", name, type, channel, field);
    }

    /** A trigger profile; reset may be null. */
    public static String trigger(String name, String taskName, String type, String params, String reset) {
        return String.format("{\"Name\":\"%s\",\"GUID\":\"%s\",\"Params\":{\"Enabled\":true,\"TaskName\":\"%s\",\"Trigger\":{\"Type\":\"%s\",\"GUID\":\"t\",\"Params\":%s}%s}}",
                name, name, taskName, type, params, null == reset ? "" : ",\"Reset\":" + reset);
    }

    public static String workspace(String version, String devices, String tasks, String signals, String triggers, String schedules, String loggers) {
        return String.format("{\"Version\":\"%s\",\"DeviceList\":[%s],\"TaskList\":[%s],\"SignalList\":[%s],\"TriggerList\":[%s],\"ScheduleList\":[%s],\"LoggerList\":[%s]}",
                version, devices, tasks, signals, triggers, schedules, loggers);
    }

    /** Stops and drops every workspace of the folder, as a removed file is. */
    public static void unloadAll(File dir) {
        FileSystemMonitor.removePath(dir);
        for (File file : dir.listFiles()) {
            WorkspaceFile workspaceFile = WorkspaceCollection.get(file.getPath());
            if (null != workspaceFile) {
                workspaceFile.stop();
                WorkspaceCollection.remove(workspaceFile);
                FileSystemMonitor.removePath(file);
            }
        }
    }
}
