package com.lanlarex.tasker;

import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test help: a device folder with a workspace loaded as the program loads it.
 */
public class TestWorkspace
{
	public static final String ALL_LISTS = "\"DeviceList\":[],\"SignalList\":[],\"TriggerList\":[],\"ScheduleList\":[],\"LoggerList\":[]";

	public static String task(String name)
	{
		return String.format("{\"Name\":\"%s\",\"GUID\":\"%s\",\"Enabled\":true,\"Action\":{\"Type\":\"Other\",\"Method\":\"Comment\",\"Params\":{}}}", name, name);
	}

	/** Writes <name>.json holding lists (later keys win over the empty ALL_LISTS) and loads it. */
	public static WorkspaceFile load(File dir, String name, String lists, boolean onBoot) throws Exception
	{
		File file = new File(dir, name + ".json");
		Files.writeString(file.toPath(), "{\"Version\":\"5.2\"," + ALL_LISTS + "," + lists + "}");
		WorkspaceFile workspaceFile = new WorkspaceFile(file);
		workspaceFile.setOnBoot(onBoot);
		assertTrue(workspaceFile.load());
		return workspaceFile;
	}

	public static String read(File dir, String name) throws Exception
	{
		File file = new File(dir, name);
		return file.exists() ? Files.readString(file.toPath()) : "";
	}

	/** Counts the lines of the file that hold every text. */
	public static long count(File dir, String name, String... texts) throws Exception
	{
		return Arrays.stream(read(dir, name).split("\n")).filter(line -> Arrays.stream(texts).allMatch(line::contains)).count();
	}

	/** Waits up to 5 s for a line of the file holding every text. */
	public static void waitFor(File dir, String name, String... texts) throws Exception
	{
		for (int i = 0; i < 50 && 0 == count(dir, name, texts); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(0 < count(dir, name, texts), name + " lacks " + Arrays.toString(texts) + ":\n" + read(dir, name));
	}

	public static void append(File dir, String name, String text) throws Exception
	{
		Files.writeString(new File(dir, name).toPath(), text, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}
}
