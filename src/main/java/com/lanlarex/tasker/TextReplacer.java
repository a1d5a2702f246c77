/*
 * Expands "{{...}}" placeholders in text using a task Scope: a name found in the scope is replaced
 * by its variable, and anything else is evaluated as an expression against the scope. The
 * two-argument form repeats single passes until the text stops changing, so values that themselves
 * contain placeholders are expanded too.
 */
package com.lanlarex.tasker;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.DeviceNotPresentException;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.logger.AppLog;

public class TextReplacer {

	public static String replace(String text, Scope scope) {
		// Example: with a="{{b}}" and b=5, "{{a}}" becomes "{{b}}", then "5", and the third pass
		// returns "5" unchanged, which ends the loop.
		String newText = replace(text, scope, "null");
		while (!newText.equals(text)) {
			text = newText;
			newText = replace(text, scope, "null");
		}
		return newText;
	}

	public static String replace(String text, Scope scope, String errorValueString) {
		final boolean _debug_ = scope.isDebug();
		if (_debug_) System.out.println(String.format("text replacer: %s", text));
		int doubleLeftBracketPos;
		int doubleRightBracketPos;
		final StringBuilder sb = new StringBuilder();
		int lastIndex = 0;
		String bindObjectString;
		// Each pass copies the text before the next "{{", replaces one placeholder and resumes
		// after its "}}", so lastIndex only grows.
		while (text.length() > lastIndex) {
			if (_debug_) System.out.println("text remaining: " + text.substring(lastIndex));
			doubleLeftBracketPos = text.indexOf("{{", lastIndex);
			if (-1 == doubleLeftBracketPos) {
				sb.append(text.substring(lastIndex));
				lastIndex = text.length();
				continue;
			}
			doubleRightBracketPos = text.indexOf("}}", doubleLeftBracketPos);
			// An opening "{{" with no later "}}" is copied verbatim along with the rest of the
			// text.
			if (-1 == doubleRightBracketPos) {
				sb.append(text.substring(lastIndex));
				lastIndex = text.length();
				continue;
			}
			if (doubleLeftBracketPos != lastIndex) {
				sb.append(text.substring(lastIndex, doubleLeftBracketPos));
			}
			bindObjectString = text.substring(doubleLeftBracketPos+2, doubleRightBracketPos);
			if (_debug_) System.out.println("bindObjectString: " + bindObjectString);
			if (_debug_) System.out.println("scope.contains(" + bindObjectString + "): " + scope.contains(bindObjectString));
			if (scope.contains(bindObjectString)) { // bind object is in the scope
				Object variable = scope.getVariable(bindObjectString);
				sb.append(variable);
			} else { // bind object NOT already in the scope
				try {
					ExpressionEngine expressionEngine = new ExpressionEngine();
					expressionEngine.parse(bindObjectString);
					Object resultObject = expressionEngine.execute(scope);
					if (_debug_) System.out.println("resultObject = " + resultObject);
					String resultObjectString = String.valueOf(resultObject);
					if (_debug_) System.out.println("resultObjectString = " + resultObjectString);
					// a null result is written as the error value
					if (null != resultObject) {
						// Doubles are written with two decimals, so 2.5 becomes "2.50".
						if (resultObject instanceof Double) {
							sb.append(String.format("%.2f", resultObject));
						} else {
							sb.append(resultObject);
						}
					} else {
						sb.append(errorValueString);
					}
				} catch (DeviceNotPresentException ex) {
					AppLog.error(ex.getMessage());
					sb.append(errorValueString);
				} catch (Exception ex) {
					throw new RuntimeException(String.format("error evaluating %s in text replacer", text), ex);
				}
			}

			lastIndex = doubleRightBracketPos+2;
		}

		return sb.toString();
	}

}
