/*
 * Does nothing when run, so a comment step sits in a task's action list without any effect.
 */
package com.lanlarex.tasker.tasks.actions.other;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;

import java.util.Json;

public class CommentMethod extends Action {
	public CommentMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}
	
	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
	}
}
