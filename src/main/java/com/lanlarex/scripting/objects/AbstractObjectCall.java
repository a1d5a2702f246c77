/*
 * Base class for script objects that read a field or method name plus an argument list. Subclasses
 * call parseArguments while parsing and read _arguments during execution.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;

import java.util.ArrayList;

public abstract class AbstractObjectCall extends AbstractObject {
	// fields
	protected String _fieldOrMethodName = null;
	protected final ArrayList<AbstractNode> _arguments = new ArrayList<>();


	// methods
	@Override
	public abstract AbstractNode parse(ExpressionEngine parser) throws ScriptParserException;

	/**
	 * Expects the next token to be "(" and then parses arguments until the current token is ")",
	 * leaving the parser on that ")". A comma after an argument is skipped, and "()" adds nothing.
	 * Arguments are appended without clearing the list first.
	 */
	protected void parseArguments(ExpressionEngine parser) throws ScriptParserException {
		// "("
		if (! parser.nextToken().checkType(40)) {
			throw new UnexpectedTokenException("(", parser.currentToken());
		}

		// move to first argument
		parser.nextToken();


		// loop until ")"
		while ( ! parser.currentToken().checkType(41)) {
			_arguments.add(parser.getObject());

			// ","
			if (parser.nextToken().checkType(44)) {
				parser.nextToken();
			}
		}
	}


	@Override
	public abstract Object execute(Scope scope);
}
