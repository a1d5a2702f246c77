package com.lanlarex.tasker.schedules.rules;

/**
 * Runs its schedule when the workspace loads at boot (Schedule.loadRules runs it then). Its time
 * never comes, so the monitor never runs it.
 */
public class OnBootRule extends ScheduleRuleBase
{
	@Override
	public void updateNextExecutionTime()
	{
		_nextExecutionTime = Long.MAX_VALUE;
	}
}
