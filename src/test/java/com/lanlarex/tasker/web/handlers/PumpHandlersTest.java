/*
 * Runs the message-pump side end to end: loading a workspace must post its loaded and status
 * messages, and commands appended to pump.in must be answered in pump.out or acted on. The
 * handlers are registered on one MessagePumpAppHandler for 2010 before MessagePumpEngine.start,
 * and the final config.updated command must bring Config to the 8123 port written to the registry
 * file first.
 */
package com.lanlarex.tasker.web.handlers;

import com.lanlarex.janoslib.messagepump.MessagePumpAppHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.Config;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static com.lanlarex.tasker.TestWorkspace.append;
import static com.lanlarex.tasker.TestWorkspace.load;
import static com.lanlarex.tasker.TestWorkspace.task;
import static com.lanlarex.tasker.TestWorkspace.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PumpHandlersTest
{
	@TempDir
	File dir;

	@Test
	void loadPostsStatusAndPumpCommandsAreAnsweredOrActedOn() throws Exception
	{
		System.setProperty("janos.dir", dir.getPath());
		// The port is in the registry before anything loads; the test ends by waiting for Config
		// to report it once config.updated has been handled.
		Files.writeString(new File(dir, "registry").toPath(), "AppData/Tasker/WebServerPort=8123\n");
		WorkspaceFile workspaceFile = load(dir, "pump", "\"TaskList\":[" + task("PumpTask") + "],\"SignalList\":[{\"Name\":\"In1\",\"SelectedDevice\":\"DIN\","
				+ "\"SelectedDeviceChannel\":1,\"SelectedDeviceVariable\":\"State\"}],\"TriggerList\":[{\"Name\":\"PumpTrigger\",\"GUID\":\"p\",\"Params\":"
				+ "{\"Enabled\":true,\"TaskName\":\"PumpTask\",\"Trigger\":{\"Type\":\"DiscreteSignalTrigger\",\"Params\":{\"State\":\"high\",\"Signal\":{\"Name\":\"In1\"}}}}}]", false);
		// Stopped at once: the checks below need only the messages already posted by loading,
		// which show the trigger untriggered with LastTriggerTime 0.
		workspaceFile.stop();
		waitFor(dir, "pump.out", "2010 {\"Message\":\"workspace.loaded\",\"Workspace\":\"pump.json\"");
		waitFor(dir, "pump.out", "2010 {\"Message\":\"workspace.status\",\"Workspace\":\"pump.json\",\"Triggers\":"
				+ "[{\"Name\":\"PumpTrigger\",\"Triggered\":false,\"LastTriggerTime\":0}]}");

		// wired as TaskerMain wires them
		MessagePumpEngine.addListener(new MessagePumpAppHandler(2010)
			.addCommandListener("announce.request", new AnnounceRequestHandler())
			.addCommandListener("tasks.get", new TasksGetHandler())
			.addCommandListener("task.execute", new TaskExecuteHandler())
			.addCommandListener("config.updated", new ConfigurationUpdatedHandler()));
		MessagePumpEngine.start();
		// Five commands in one append, each line starting with 2010; the unknown task must produce
		// an error message naming it rather than stopping the pump.
		append(dir, "pump.in", "2010 {\"Message\":\"announce.request\"}\n2010 {\"Message\":\"tasks.get\"}\n"
				+ "2010 {\"Message\":\"task.execute\",\"TaskName\":\"PumpTask\"}\n2010 {\"Message\":\"task.execute\",\"TaskName\":\"NoSuchTask\"}\n"
				+ "2010 {\"Message\":\"config.updated\"}\n");

		waitFor(dir, "pump.out", "2010 {\"Message\":\"announce\",\"Name\":");
		waitFor(dir, "pump.out", "{\"Message\":\"tasks\"", "{\"Name\":\"PumpTask\",\"Workspace\":\"pump.json\"}");
		waitFor(dir, "pump.out", "Message Pump is Executing PumpTask");
		waitFor(dir, "pump.out", "PumpTask finished");
		waitFor(dir, "pump.out", "{\"Message\":\"error\"", "NoSuchTask");
		// Polls up to 50 times at 100 ms, about 5 s, because the command is handled asynchronously
		// after the append.
		for (int i = 0; i < 50 && 8123 != Config.getWebServerPort(); i++)
		{
			Thread.sleep(100);
		}
		assertEquals(8123, Config.getWebServerPort());
	}
}
