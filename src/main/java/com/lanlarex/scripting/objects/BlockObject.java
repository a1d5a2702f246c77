/*
 * Holds a script's statement list. parse reads statements until the parser has no tokens left, and
 * execute runs them in order against one shared scope, so earlier assignments are visible to later
 * statements.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;

import java.util.ArrayList;

public class BlockObject extends AbstractObject {
	// fields
	private final ArrayList<AbstractNode> _statements = new ArrayList<>();


	// constructor
	public BlockObject() {

	}


	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		try {
			// Clearing first stops a reparse from adding to the statements left by an earlier
			// parse.
			_statements.clear();

			while ( ! parser.isEmpty()) {
				// get the next statement and add it
				_statements.add(parser.parseStatement());
			}

			return this;


		} catch (Exception ex) {
			ex.printStackTrace();

			// Any failure is printed and then rethrown with the line and column of the token where
			// the parser stopped.
			throw new ScriptParserException(String.format("error processing script at %d:%d", parser.currentToken().lineNo, parser.currentToken().colPos), ex);
		}
	}


	@Override
	public Object execute(Scope scope) {
		boolean _debug_ = scope.isDebug();
		Object result = null;


		if (_debug_) {
			System.out.println(String.format("evaluating %d statements...", _statements.size()));
		}


		for (AbstractNode node : _statements) {
			if (_debug_) {
				System.out.println(String.format("      evaluate %s (%s)", node.toString(), node.getClass().toString()));
			}

			result = node.execute(scope);

			if (_debug_) {
				System.out.println(String.format("   %s = %s", node.toString(), String.valueOf(result)));
			}
		}


		// Only a one-statement block returns its value; with zero or several statements the result
		// is null. A lone assignment of 5 yields 5, while two assignments yield null.
		if (1 == _statements.size()) {
			return result;

		} else {
			return null;
		}
	}
}
