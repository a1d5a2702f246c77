/*
 * Evaluates comparison and boolean operator nodes and returns a Boolean. It executes both operands
 * in order against the scope, then chooses the comparison by the operator token's type. For
 * equality, two nulls are equal and a single null is unequal. Numbers compare by double value, and
 * mixed types fall back to comparing their string forms. The ordering operators need numeric
 * operands, and a ClassCastException from any branch is rethrown naming both result classes. Debug
 * lines go to standard out when the scope is in debug mode.
 */
package com.lanlarex.scripting.nodes;

import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Token;

public class LogicalNode extends AbstractNode {
	// fields
	public Token Operator = null;
	public AbstractNode Left = null;
	public AbstractNode Right = null;


	// constructors
	public LogicalNode(Token operator, AbstractNode left, AbstractNode right) {
		Operator = operator;
		Left = left;
		Right = right;
	}

	@Override
	public String toString() {
		// Operands are printed without parentheses, so nested logical nodes read flat.
		return String.format("%s %s %s", Left.toString(), Operator.content, Right.toString());
	}


	@Override
	public Object execute(Scope scope) {
		boolean _debug_ = scope.isDebug();


		// run the left side
		if (_debug_) {
			System.out.println("Left = "+ Left);
		}

		Object leftResultObject = Left.execute(scope);

		if (_debug_) {
			System.out.println("leftResultObject = "+ leftResultObject);
		}

		if (_debug_ && (null != leftResultObject)) {
			System.out.println("leftResultObject = "+ leftResultObject + " "+ leftResultObject.getClass());
		}


		// run the right side
		if (_debug_) {
			System.out.println("Right = "+ Right);
		}

		// The right side is executed even when the left result already decides || or &&, so its
		// side effects, such as assignments, always happen.
		Object rightResultObject = Right.execute(scope);

		if (_debug_) {
			System.out.println("rightResultObject = "+ rightResultObject);
		}

		if (_debug_ && (null != rightResultObject)) {
			System.out.println("rightResultObject = "+ rightResultObject + " "+ rightResultObject.getClass());
		}


		// process the operator
		try {
			switch (Operator.type) {
				case 9: // ||
					// Both results must be Boolean; any other type raises ClassCastException,
					// which the catch below reports.
					return (Boolean) leftResultObject || (Boolean) rightResultObject;


				case 10: // &&
					return (Boolean) leftResultObject && (Boolean) rightResultObject;


				case 11: // ==
					// both are null
					if ((null == leftResultObject) && (null == rightResultObject)) {
						return true;

						// both are not null
					} else if ((null != leftResultObject) && (null != rightResultObject)) {
						// comparing two booleans
						if ((leftResultObject instanceof Boolean) && (rightResultObject instanceof Boolean)) {
							return ((Boolean) leftResultObject).equals(rightResultObject);


							// comparing two numbers
						} else if ((leftResultObject instanceof Number) && (rightResultObject instanceof Number)) {
							// Comparing by double makes 2 == 2.0 true, even though one side is an
							// Integer and the other a Double.
							return ((Number) leftResultObject).doubleValue() == ((Number) rightResultObject).doubleValue();


							// comparing two strings
						} else {
							// convert non-string to be a string
							if (!(leftResultObject instanceof String)) {
								// Mixed types compare by text. "5" == 5 becomes "5".equals("5")
								// and yields true, and true == "true" also yields true.
								leftResultObject = String.valueOf(leftResultObject);

							}
							if (!(rightResultObject instanceof String)) {
								rightResultObject = String.valueOf(rightResultObject);
							}

							// both are now strings.  compare them
							return ((String) leftResultObject).equals(rightResultObject);
						}

						// one of the values is null
					} else {
						return false;
					}



				case 12: // !=
					// both are null
					if ((null == leftResultObject) && (null == rightResultObject)) {
						return false;

						// both are not null
					} else if ((null != leftResultObject) && (null != rightResultObject)) {
						// comparing two booleans
						if ((leftResultObject instanceof Boolean) && (rightResultObject instanceof Boolean)) {
							return ! ((Boolean) leftResultObject).equals(rightResultObject);

						} else if ((leftResultObject instanceof Number) && (rightResultObject instanceof Number)) {
							return ((Number) leftResultObject).doubleValue() != ((Number) rightResultObject).doubleValue();

							// comparing as strings, as == does
						} else {
							// Values are converted the same way as in ==, so for non-null operands
							// != is always the exact negation of ==.
							return !String.valueOf(leftResultObject).equals(String.valueOf(rightResultObject));
						}

						// one of the values is null
					} else {
						return true;
					}


				case 60: // <
					// The ordering operators compare as doubles, so 3 < 3.5 is true; a non-Number
					// operand raises ClassCastException.
					return ((Number) leftResultObject).doubleValue() < ((Number) rightResultObject).doubleValue();


				case 62: // >
					return ((Number) leftResultObject).doubleValue() > ((Number) rightResultObject).doubleValue();


				case 14: // <=
					return ((Number) leftResultObject).doubleValue() <= ((Number) rightResultObject).doubleValue();


				case 13: // >=
					return ((Number) leftResultObject).doubleValue() >= ((Number) rightResultObject).doubleValue();


				default:
					// Any other operator type is rejected only when evaluated, not when parsed.
					throw new RuntimeException("Invalid Logical Operator Type: "+ Operator);
			}

		} catch (ClassCastException ex) {
			throw new RuntimeException(String.format("%s is not the same type as %s", leftResultObject.getClass(), rightResultObject.getClass()), ex);
		}
	}
}
