package com.lanlarex.tasker;

import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test help: the stand-in device folder, workspace JSON (' stands for " in it), and workspaces
 * loaded as the program loads them.
 */
public class TestWorkspace
{
	public static final String ALL_LISTS = "'DeviceList':[],'TaskList':[],'SignalList':[],'TriggerList':[],'ScheduleList':[],'LoggerList':[]";
	private static boolean _ioChainStarted;

	/** Points the stand-in at dir, all inputs and relays open, and starts the program's I/O chain once. */
	public static File device(File dir, String registry) throws Exception
	{
		System.setProperty("janos.dir", dir.getPath());
		write(new File(dir, "inputs"), "0");
		write(new File(dir, "outputs"), "0");
		write(new File(dir, "registry"), registry);
		synchronized (TestWorkspace.class)
		{
			if (!_ioChainStarted)
			{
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

	public static String action(String type, String method, String params)
	{
		return String.format("{'Type':'%s','Method':'%s','Params':{%s}}", type, method, params);
	}

	public static String seq(String... actions)
	{
		return action("Other", "Sequence", "'Actions':[" + String.join(",", actions) + "]");
	}

	public static String task(String name, String action)
	{
		return String.format("{'Name':'%s','Enabled':true,'Action':%s}", name, action);
	}

	public static String task(String name)
	{
		return task(name, action("Other", "Comment", ""));
	}

	public static String signal(String name, String type, int channel, String field)
	{
		return String.format("{'Name':'%s','SelectedDevice':'%s','SelectedDeviceChannel':%d,'SelectedDeviceVariable':'%s'}", name, type, channel, field);
	}

	/** A trigger profile; reset may be null. */
	public static String trigger(String name, String taskName, String type, String params, String reset)
	{
		return String.format("{'Name':'%s','GUID':'%s','Params':{'Enabled':true,'TaskName':'%s','Trigger':{'Type':'%s','GUID':'t','Params':%s}%s}}",
				name, name, taskName, type, params, null == reset ? "" : ",'Reset':" + reset);
	}

	/** A workspace of the lists; later keys win over the empty ALL_LISTS. */
	public static String workspace(String version, String lists)
	{
		return ("{'Version':'" + version + "'," + ALL_LISTS + "," + lists + "}").replace('\'', '"');
	}

	/** Writes <name>.json holding lists and loads it. */
	public static WorkspaceFile load(File dir, String name, String lists, boolean onBoot) throws Exception
	{
		File file = new File(dir, name + ".json");
		write(file, workspace("5.2", lists));
		WorkspaceFile workspaceFile = new WorkspaceFile(file);
		workspaceFile.setOnBoot(onBoot);
		assertTrue(workspaceFile.load());
		return workspaceFile;
	}

	public static String read(File dir, String name)
	{
		File file = new File(dir, name);
		try
		{
			return file.exists() ? Files.readString(file.toPath()) : "";
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}

	/** Counts the lines of the file that hold every text. */
	public static long count(File dir, String name, String... texts)
	{
		return Arrays.stream(read(dir, name).split("\n")).filter(line -> Arrays.stream(texts).allMatch(line::contains)).count();
	}

	/** Waits up to 5 s for the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Waits up to 5 s for a line of the file holding every text. */
	public static void waitFor(File dir, String name, String... texts) throws Exception
	{
		assertTrue(waitFor(() -> 0 < count(dir, name, texts)), name + " lacks " + Arrays.toString(texts) + ":\n" + read(dir, name));
	}

	public static long fired(String triggerName)
	{
		return count(new File(System.getProperty("janos.dir")), "pump.out", "Trigger: " + triggerName + " is Executing");
	}

	/** Waits for the trigger to have fired expected times, and a while longer for no more. */
	public static long waitCount(String triggerName, int expected) throws Exception
	{
		waitFor(() -> expected == fired(triggerName));
		Thread.sleep(500);
		return fired(triggerName);
	}

	/** Written beside and moved in, so a watcher never sees half a file. */
	public static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
		Files.writeString(tmp.toPath(), text);
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void append(File dir, String name, String text) throws Exception
	{
		Files.writeString(new File(dir, name).toPath(), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
