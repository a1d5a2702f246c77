/*
 * Parses a reference of the form [n].name and evaluates it by reading digital input n through the
 * platform's input calls. The channel and the name are both fixed at parse time. The lookup itself
 * lives in the public static read method, which needs no parsed node.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.system.JANOS;

public class DigitalInputObject extends AbstractObjectCall {
	// fields
	private int _channel;


	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		try {
			// "["
			if ( ! parser.nextToken().checkType(91)) {
				throw new UnexpectedTokenException("[", parser.currentToken());
			}


			// number
			if ( ! parser.nextToken().checkType(Lexer.NUMBER)) {
				throw new UnexpectedTokenException("NUMBER", parser.currentToken());
			}

			// get channel number
			ValueNode valueNode = (ValueNode) parser.getObject();
			_channel = (Integer) valueNode.Value;


			// "]"
			if ( ! parser.nextToken().checkType(93)) {
				throw new UnexpectedTokenException("[]", parser.currentToken());
			}


			// "."
			if ( ! parser.nextToken().checkType(46)) {
				throw new UnexpectedTokenException(".", parser.currentToken());
			}


			// field name
			if ( ! parser.nextToken().checkType(Lexer.IDENTIFIER)) {
				throw new UnexpectedTokenException("FIELD NAME", parser.currentToken());
			}

			_fieldOrMethodName = parser.currentToken().content;


			return this;


		} catch (Exception ex) {
			// Any failure in the steps above, including an unexpected token, is reported with this
			// single message.
			throw new ScriptParserException("unable to process digital input");
		}
	}


	@Override
	public Object execute(Scope scope) {
		return read(_channel, _fieldOrMethodName);
	}


	/**
	 * Names match case-insensitively. An unknown name fails only here during evaluation, not
	 * during parsing.
	 */
	public static Object read(int channel, String fieldOrMethodName) {
		// get the state
		if ("state".equalsIgnoreCase(fieldOrMethodName)) {
			// The state comes from a bitmask of all inputs, with channel 1 at bit 0. For states 6
			// (binary 110) and channel 2, (6 >> 1) & 1 = 1.
			return (JANOS.getInputStates() >> (channel - 1)) & 0x01;


			// get the counter
		} else if ("counter".equalsIgnoreCase(fieldOrMethodName)) {
			// The counter and usage meter calls take a zero-based index, so channel 1 reads index
			// 0.
			return JANOS.getInputCounter(channel - 1);


		} else if ("usagemeter".equalsIgnoreCase(fieldOrMethodName)) {
			return JANOS.getUsageMeter(channel - 1);


			// unknown
		} else {
			throw new RuntimeException(String.format("unknown field or method: %s", fieldOrMethodName));
		}
	}
}
