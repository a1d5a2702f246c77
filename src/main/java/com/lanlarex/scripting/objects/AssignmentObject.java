/*
 * Parses name = value. When executed, it evaluates the value node, stores the result as a scope
 * variable and returns it.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;

public class AssignmentObject extends AbstractObject {
	// fields
	protected String _variableName;
	protected AbstractNode _valueNode;


	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		// current should be the variable name
		_variableName = parser.currentToken().content;


		// get the equals sign
		if ( ! parser.nextToken().checkType(61)) {
			throw new UnexpectedTokenException("=", parser.currentToken());
		}

		// Steps past "=" so that getObject starts at the first token of the value expression.
		parser.nextToken();

		// next object can be anything.
		_valueNode = parser.getObject();

		return this;
	}


	@Override
	public Object execute(Scope scope) {
		Object object = _valueNode.execute(scope);

		// Storing the value lets later statements in the same scope see the variable. Returning it
		// lets a single-statement block yield it.
		scope.setVariable(_variableName, object);

		return object;
	}


	@Override
	public String toString() {
		return String.format("AssignmentObject: %s = %s", _variableName, _valueNode.toString());
	}
}
