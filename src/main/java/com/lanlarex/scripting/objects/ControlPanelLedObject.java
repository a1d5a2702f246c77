/*
 * Parses a reference of the form [n], optionally followed by .name. When executed, it returns the
 * bit for LED n from the control panel's LED bitmask as 0 or 1. The channel number is fixed at
 * parse time and is one-based.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.externalio.controlpanel.ControlPanel;
import com.dallelor.janoslib.logger.AppLog;

public class ControlPanelLedObject extends AbstractObjectCall {
	// fields
	private int _channel;


	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		try {
			// "["
			if (! parser.nextToken().checkType(91)) {
				throw new UnexpectedTokenException("[", parser.currentToken());
			}


			// number
			if (! parser.nextToken().checkType(Lexer.NUMBER)) {
				throw new UnexpectedTokenException("NUMBER", parser.currentToken());
			}

			// get channel number
			ValueNode valueNode = (ValueNode) parser.getObject();
			// The number must evaluate to an Integer value; any other type fails this cast and
			// surfaces as a ScriptParserException.
			_channel = (Integer) valueNode.Value;


			// "]"
			if (! parser.nextToken().checkType(93)) {
				throw new UnexpectedTokenException("[]", parser.currentToken());
			}


			// "." optional
			if (!parser.isEmpty() && parser.peekToken().checkType(46)) {
				parser.nextToken();


				// field name
				if (! parser.nextToken().checkType(Lexer.IDENTIFIER)) {
					throw new UnexpectedTokenException("FIELD NAME", parser.currentToken());
				}

				_fieldOrMethodName = parser.currentToken().content;
			}


			return this;

		} catch (Exception ex) {
			throw new ScriptParserException("unable to process digital input");
		}
	}


	@Override
	public Object execute(Scope scope) {
		boolean _debug_ = scope.isDebug();

		ControlPanel controlPanel = TaskerMain.getControlPanel();

		// If no panels are found, the panels are enumerated again and the instance returned from
		// that call is used for this read.
		if (0 == controlPanel.getPanelCount()) {
			AppLog.info("no control panels detected.  reenumerating now");

			controlPanel = TaskerMain.getControlPanel().enumeratePanels();
		}


		int leds = controlPanel.getLeds();
		if (_debug_) {
			System.out.println("leds = "+ leds);
		}

		// Subtraction binds tighter than >>, so the shift is by channel minus one. With leds = 4
		// (binary 100) and channel 3, 4 >> 2 = 1, and the result is 1.
		int ledState = (leds >> _channel - 1) & 0x01;
		if (_debug_) {
			System.out.println("ledState = "+ ledState);
		}


		return ledState;
	}
}
