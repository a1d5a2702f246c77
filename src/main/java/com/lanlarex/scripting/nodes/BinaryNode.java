/*
 * Evaluates an arithmetic expression node. Both operands are executed against the scope and cast
 * to Number, then combined according to the operator token's type. Two Integers keep an int
 * result, and other pairings are widened to double. toString wraps the node in parentheses and
 * prints "null" for any missing part.
 */
package com.lanlarex.scripting.nodes;

import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Token;

public class BinaryNode extends AbstractNode {
	// fields
	public Token _operator = null;
	public AbstractNode _left = null;
	public AbstractNode _right = null;


	// constructor
	public BinaryNode(Token operator, AbstractNode left, AbstractNode right) {
		_operator = operator;
		_left = left;
		_right = right;
	}


	@Override
	public String toString() {
		String left = (null != _left) ? _left.toString() : "null";
		String operator = (null != _operator) ? _operator.content : "null";
		String right = (null != _right) ? _right.toString() : "null";

		return String.format("(%s %s %s)", left, operator, right);
	}


	@Override
	public Object execute(Scope scope) {
		// run the left and right sides
		Object left = _left.execute(scope);
		// Each operand must evaluate to a Number, or this cast throws ClassCastException. A null
		// result passes the cast but fails when it is unboxed below.
		Number leftNumber = (Number) left;

		Object right = _right.execute(scope);
		Number rightNumber = (Number) right;


		// check the operator
		switch (_operator.type) {
			case 43: // +
				if ((left instanceof Integer) && (right instanceof Integer)) {
					// Integer sums wrap on overflow, as Java int arithmetic does.
					return leftNumber.intValue() + rightNumber.intValue();

				} else if ((left instanceof Double) && (right instanceof Integer)) {
					return leftNumber.doubleValue() + rightNumber.intValue();

				} else if ((left instanceof Integer) && (right instanceof Double)) {
					return leftNumber.intValue() + rightNumber.doubleValue();

				} else {
					// Any other pairing, including Long or Float operands, is added as doubles, so
					// 2L + 3 yields 5.0.
					return leftNumber.doubleValue() + rightNumber.doubleValue();
				}


			case 45: // -
				if ((leftNumber instanceof Integer) && (right instanceof Integer)) {
					return leftNumber.intValue() - rightNumber.intValue();

				} else {
					return leftNumber.doubleValue() - rightNumber.doubleValue();
				}


			case 47: // /
				// Division always returns a double, so 7 / 2 yields 3.5. Dividing by zero gives
				// Infinity or NaN instead of throwing.
				return leftNumber.doubleValue() / rightNumber.doubleValue();


			case 42: // *
				if ((left instanceof Integer) && (right instanceof Integer)) {
					return leftNumber.intValue() * rightNumber.intValue();

				} else if ((left instanceof Double) && (right instanceof Integer)) {
					return leftNumber.doubleValue() * rightNumber.intValue();

				} else if ((left instanceof Integer) && (right instanceof Double)) {
					return leftNumber.intValue() * rightNumber.doubleValue();

				} else {
					return leftNumber.doubleValue() * rightNumber.doubleValue();
				}


			default:
				// Unrecognized operator types produce NaN rather than an error.
				return Double.NaN;
		}
	}
}
