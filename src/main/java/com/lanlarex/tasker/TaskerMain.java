/*
 * Starts the tasker process: after a single-instance check it starts the message pump, registers
 * an exit hook that posts a death message, and broadcasts an announce message. init then wires the
 * digital input and output log monitors to their trigger monitors and registers pump command
 * handlers. It then starts the control panel, workspace directory, ASCII command server and serial
 * client, file system and schedule monitors, and an optional web server. main then loops forever,
 * feeding the watchdog and re-announcing every ten seconds, and the control panel is shared
 * statically through INSTANCE.
 */
package com.lanlarex.tasker;

import com.lanlarex.janoslib.iolog.DigitalInputsIoLogMonitor;
import com.lanlarex.janoslib.iolog.DigitalOutputsIoLogMonitor;
import com.lanlarex.janoslib.messagepump.MessagePumpAppHandler;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.scripting.ScriptTest;
import com.lanlarex.tasker.schedules.ScheduleMonitor;
import com.lanlarex.tasker.triggers.DigitalInputMonitor;
import com.lanlarex.tasker.triggers.DigitalOutputMonitor;
import com.lanlarex.tasker.web.handlers.AnnounceRequestHandler;
import com.lanlarex.tasker.web.handlers.ConfigurationUpdatedHandler;
import com.lanlarex.tasker.web.handlers.TaskExecuteHandler;
import com.lanlarex.tasker.web.handlers.TasksGetHandler;
import com.lanlarex.tasker.web.messages.AnnounceMessage;
import com.lanlarex.tasker.web.messages.DeathMessage;
import com.lanlarex.tasker.web.webrequest.GetLoadedTasksRequestHandler;
import com.lanlarex.tasker.web.webrequest.GetTaskDevicesRequestHandler;
import com.lanlarex.tasker.web.webrequest.TaskExecuteRequestHandler;
import com.lanlarex.tasker.workspaces.WorkspaceDirectory;
import com.dallelor.janoslib.externalio.controlpanel.ControlPanel;
import com.dallelor.janoslib.http.server.WebHandlerServer;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.ApplicationWatchdog;
import com.dallelor.janoslib.system.DuplicateInstance;
import com.dallelor.system.JANOS;

public class TaskerMain {

	public static final TaskerMain INSTANCE = new TaskerMain();

	public static final DigitalInputsIoLogMonitor DIGITAL_INPUTS_IO_LOG_MONITOR = new DigitalInputsIoLogMonitor();
	public static final DigitalInputMonitor DIGITAL_INPUT_MONITOR = new DigitalInputMonitor();

	public static final DigitalOutputsIoLogMonitor DIGITAL_OUTPUTS_IO_LOG_MONITOR = new DigitalOutputsIoLogMonitor();
	public static final DigitalOutputMonitor DIGITAL_OUTPUT_MONITOR = new DigitalOutputMonitor();

	private final static ApplicationWatchdog APPLICATION_WATCHDOG = new ApplicationWatchdog(0);

	private ControlPanel _controlPanel;

	public static void main(String[] args) throws InterruptedException {
		// A single "-scripttest" argument, in any case, runs the script harness instead of the
		// application and returns without starting anything else.
		if (1 == args.length // harness on command line
			 && "-scripttest".equalsIgnoreCase(args[0])) {
			try {
				ScriptTest.main(args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		Application.init(new AssemblyInfo());

		// Runs before the pump starts and before any monitor or server is created.
		DuplicateInstance.exitOnDuplicateInstance();

		MessagePumpEngine.start();
		// INSTANCE is never collected, so its finalize runs only through this hook, at exit.
		Runtime.getRuntime().addShutdownHook(new Thread(INSTANCE::finalize));

		// The same message object is rebuilt and posted at startup and again on each pass of the
		// loop below.
		AnnounceMessage announceMessage = new AnnounceMessage();
		MessagePumpEngine.postMessage(announceMessage.build());

		INSTANCE.init();

		// Each pass feeds the watchdog, re-announces, then sleeps 10000 ms; an exception is logged
		// and the loop continues, so main never returns on this path.
		while (true) {
			try {
				APPLICATION_WATCHDOG.feed();
				MessagePumpEngine.postMessage(announceMessage.build());
				Thread.sleep(10000);
			} catch (Exception ex) {
				AppLog.error(ex);
			}
		}
	}

	/**
	 * Returns null until init has run initControlPanel.
	 */
	public static ControlPanel getControlPanel() {
		return INSTANCE._controlPanel;
	}

	private void init() throws InterruptedException {
		// Runs first because later steps read Config, such as the workspace directory here and the
		// web server port in initWebServer.
		Config.init();

		// The listener is added before start, so the trigger monitor is registered before the log
		// monitor runs.
		DIGITAL_INPUTS_IO_LOG_MONITOR.addIoChannelLogEventListener(DIGITAL_INPUT_MONITOR);
		DIGITAL_INPUTS_IO_LOG_MONITOR.start();

		DIGITAL_OUTPUTS_IO_LOG_MONITOR.addIoChannelLogEventListener(DIGITAL_OUTPUT_MONITOR);
		DIGITAL_OUTPUTS_IO_LOG_MONITOR.start();

		AppLog.info("add web page listener");
		// Maps each pump command name to its handler; the calls chain on one handler object, which
		// is registered with the pump once all four are added.
		final MessagePumpAppHandler appListener = new MessagePumpAppHandler(2010)
			.addCommandListener("announce.request", new AnnounceRequestHandler())
			.addCommandListener("tasks.get", new TasksGetHandler())
			.addCommandListener("task.execute", new TaskExecuteHandler())
			.addCommandListener("config.updated", new ConfigurationUpdatedHandler());
		MessagePumpEngine.addListener(appListener);

		initControlPanel();

		new WorkspaceDirectory(Config.TASKER_WORKSPACE_DIRECTORY);

		TaskerAsciiCommandServer asciiCommandServer = new TaskerAsciiCommandServer();
		asciiCommandServer.start();

		TaskerAsciiCommandSerialClient.init();

		FileSystemMonitor.start();

		ScheduleMonitor.start();

		initWebServer();
	}

	private void initControlPanel() {
		System.out.println("init control panel");

		_controlPanel = new ControlPanel();
	}

	private void initWebServer() {
		final int webServerPort = Config.getWebServerPort();

		// A port of -1 means no web server is started; otherwise three request paths are
		// registered before the server starts on that port.
		if (-1 != webServerPort) {
			final WebHandlerServer webHandlerServer = new WebHandlerServer();
			webHandlerServer.addWebHandler("/executetask", new TaskExecuteRequestHandler());
			webHandlerServer.addWebHandler("/getloadedtasks", new GetLoadedTasksRequestHandler());
			webHandlerServer.addWebHandler("/gettaskdevices", new GetTaskDevicesRequestHandler());
			webHandlerServer.start(webServerPort);
		}
	}

	/**
	 * Reports exit to syslog and posts a DeathMessage on the pump. main's shutdown hook calls it.
	 */
	@Override
	protected void finalize() {
		JANOS.syslog("Tasker exiting...");
		final DeathMessage deathMessage = new DeathMessage();
		MessagePumpEngine.postMessage(deathMessage.build());
	}

}
