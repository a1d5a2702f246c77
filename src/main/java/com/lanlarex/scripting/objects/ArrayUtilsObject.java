/*
 * Parses a call of the form .name(args) that reads a short, int, long or double from a byte array,
 * then evaluates it with the array utility methods. Parsing records the name, plus the argument
 * list for the four supported names. Execution takes the array from the first argument and the
 * byte position from the second. An optional third argument requests a byte-order swap.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.system.ArrayUtils;

public class ArrayUtilsObject extends AbstractObjectCall {
	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		try {
			// "."
			if (! parser.nextToken().checkType(46)) {
				throw new UnexpectedTokenException(".", parser.currentToken());
			}


			// field or function name
			if (! parser.nextToken().checkType(Lexer.IDENTIFIER)) {
				throw new UnexpectedTokenException("METHOD NAME", parser.currentToken());
			}

			_fieldOrMethodName = parser.currentToken().content;


			// Names match case-sensitively. Any other name parses with no arguments, and execute
			// returns null for it.
			switch (_fieldOrMethodName) {
				case "getshort":
				case "getint":
				case "getlong":
				case "getdouble":
					parseArguments(parser);

					break;
			}


			return this;

		} catch (Exception ex) {
			// Every parse failure, including an unexpected token, is rethrown with a generic
			// message and the original exception as its cause.
			throw new ScriptParserException("unable to process ArrayUtils", ex);
		}
	}


	@Override
	public Object execute(Scope scope) {
		switch (_fieldOrMethodName) {
			case "getshort": {
				// The first argument must be a ReferenceObject node that evaluates to a byte
				// array; any other node type raises ClassCastException.
				ReferenceObject referenceObject = (ReferenceObject) _arguments.get(0);

				byte[] bytes = (byte[]) referenceObject.execute(scope);
				// The position passes through toString and Integer.valueOf, so 4 or "4" work, but
				// 4.0 throws NumberFormatException.
				int pos = Integer.valueOf(_arguments.get(1).execute(scope).toString());
				boolean shouldSwap = false;

				if (3 <= _arguments.size()) {
					// Only a value whose text is "true", in any case, enables the swap; without a
					// third argument the swap stays off.
					shouldSwap = Boolean.valueOf(_arguments.get(2).execute(scope).toString());
				}

				short i = ArrayUtils.getShort(bytes, pos);

				if (shouldSwap) {
					i = ArrayUtils.swapEndian(i);
				}

				return i;
			}


			case "getint": {
				ReferenceObject referenceObject = (ReferenceObject) _arguments.get(0);

				byte[] bytes = (byte[]) referenceObject.execute(scope);
				int pos = Integer.valueOf(_arguments.get(1).execute(scope).toString());
				boolean shouldSwap = false;

				if (3 <= _arguments.size()) {
					shouldSwap = Boolean.valueOf(_arguments.get(2).execute(scope).toString());
				}

				int i = ArrayUtils.getInt(bytes, pos);

				if (shouldSwap) {
					i = ArrayUtils.swapEndian(i);
				}

				return i;
			}


			case "getlong": {
				ReferenceObject referenceObject = (ReferenceObject) _arguments.get(0);

				byte[] bytes = (byte[]) referenceObject.execute(scope);
				int pos = Integer.valueOf(_arguments.get(1).execute(scope).toString());
				boolean shouldSwap = false;

				if (3 <= _arguments.size()) {
					shouldSwap = Boolean.valueOf(_arguments.get(2).execute(scope).toString());
				}

				long l = ArrayUtils.getLong(bytes, pos);

				if (shouldSwap) {
					l = ArrayUtils.swapEndian(l);
				}

				return l;
			}


			case "getdouble": {
				ReferenceObject referenceObject = (ReferenceObject) _arguments.get(0);

				byte[] bytes = (byte[]) referenceObject.execute(scope);
				int pos = Integer.valueOf(_arguments.get(1).execute(scope).toString());
				boolean shouldSwap = false;

				if (3 <= _arguments.size()) {
					shouldSwap = Boolean.valueOf(_arguments.get(2).execute(scope).toString());
				}

				long l = ArrayUtils.getLong(bytes, pos);

				if (shouldSwap) {
					l = ArrayUtils.swapEndian(l);
				}

				// The eight bytes are read as a long and its bits reinterpreted as a double, so
				// any swap applies to the raw bits before that conversion.
				return Double.longBitsToDouble(l);
			}


			default:
				return null;
		}
	}
}
