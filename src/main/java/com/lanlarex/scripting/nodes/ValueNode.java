/*
 * Wraps a literal for the expression tree and normalizes boolean and null words when constructed;
 * execute returns the stored value unchanged.
 */
package com.lanlarex.scripting.nodes;

import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.utils.HexUtils;

public class ValueNode extends AbstractNode {
	// fields
	public Object Value = null;


	// constructors
	public ValueNode(Object value) {
		// The argument must be non-null because toString is called on it. "TRUE" or "False" become
		// a Boolean, and "Null" becomes a null value.
		if (("true".equalsIgnoreCase(value.toString())) || ("false".equalsIgnoreCase(value.toString()))) {
			Value = Boolean.valueOf(value.toString());

		} else if ("null".equalsIgnoreCase(value.toString())) {
			Value = null;

		} else {
			Value = value;
		}
	}


	@Override
	public String toString() {
		if (Value instanceof byte[]) {
			return HexUtils.bytesToHex((byte[]) Value);

		} else {
			return String.valueOf(Value);
		}
	}


	@Override
	public Object execute(Scope scope) {
		return Value;
	}

}
