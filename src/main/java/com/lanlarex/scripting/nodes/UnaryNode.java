/*
 * Holds a prefix operator token and its single operand as an expression node; it prints as the
 * operator's text followed by the operand.
 */
package com.lanlarex.scripting.nodes;

import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Token;

public class UnaryNode extends AbstractNode {
	// fields
	public Token Operator = null;
	public AbstractNode Left = null;


	// constructors
	public UnaryNode(Token operator, AbstractNode left) {
		Operator = operator;
		Left = left;
	}


	@Override
	public String toString() {
		return String.format("%s %s", Operator.content, Left);
	}


	@Override
	public Object execute(Scope scope) {
		throw new RuntimeException("Not Implemented");
	}
}
