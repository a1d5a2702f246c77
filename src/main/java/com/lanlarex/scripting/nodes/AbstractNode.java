package com.lanlarex.scripting.nodes;

import com.lanlarex.tasker.tasks.Scope;

/**
 * A node of a parsed script tree. Executing it against a scope gives its value.
 */
public abstract class AbstractNode {
	public abstract Object execute(Scope scope);
}
