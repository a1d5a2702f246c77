package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;

import java.util.Json;

/**
 * Task action that runs the actions listed in its "Actions" parameter, in order. A cancel stops
 * it between two of them.
 */
public class SequenceMethod extends Action {
	final private Action[] _actions;

	public SequenceMethod(Task parentTask, Json json)
	{
        super(parentTask, json);

		_actions = getActions("Actions");
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		executeActions(_actions, taskRuntime);
	}
}
