package com.dallelor.janoslib.lexer;

import com.lanlarex.janoslib.collections.Queue;

import java.text.ParseException;

/**
 * Splits a script into tokens. Identifiers (which may start with '$' or '_'), numbers, quoted
 * strings and the words true, false and null get their own types; the two-character operators
 * || && == != >= <= get 9 to 14; any other character is a token of its own character code.
 */
public class Lexer {
	public static final int IDENTIFIER = 0;
	public static final int NUMBER = 3;
	public static final int STRING = 4;
	public static final int LITERAL = 16;

	private static boolean _debug = false;

	public static void setDebug(boolean debug) {
		_debug = debug;
	}

	/**
	 * Adds the tokens of the script to the queue. A string runs from its opening quote (" or ') to
	 * the next quote of the same kind, which must exist.
	 */
	public static void parse(Queue<Token> queue, String script) throws ParseException {
		final int length = script.length();
		int lineNo = 1;
		int lineStart = 0;
		int i = 0;
		while (i < length) {
			final char c = script.charAt(i);
			final int start = i;
			final int colPos = i - lineStart + 1;
			Token token;
			if ('\n' == c) {
				lineNo++;
				lineStart = ++i;
				continue;
			} else if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (Character.isLetter(c) || '_' == c || '$' == c) {
				while (i < length && (Character.isLetterOrDigit(script.charAt(i)) || '_' == script.charAt(i) || '$' == script.charAt(i))) {
					i++;
				}
				final String word = script.substring(start, i);
				final boolean literal = "true".equalsIgnoreCase(word) || "false".equalsIgnoreCase(word) || "null".equalsIgnoreCase(word);
				token = new Token(literal ? LITERAL : IDENTIFIER, word, lineNo, colPos);
			} else if (Character.isDigit(c)) {
				while (i < length && Character.isDigit(script.charAt(i))) {
					i++;
				}
				// a '.' belongs to the number only when a digit follows, so "1].f" keeps its '.'
				if (i + 1 < length && '.' == script.charAt(i) && Character.isDigit(script.charAt(i + 1))) {
					i++;
					while (i < length && Character.isDigit(script.charAt(i))) {
						i++;
					}
				}
				token = new Token(NUMBER, script.substring(start, i), lineNo, colPos);
			} else if ('"' == c || '\'' == c) {
				final int end = script.indexOf(c, start + 1);
				if (-1 == end) {
					throw new ParseException(String.format("unterminated string at %d:%d", lineNo, colPos), start);
				}
				token = new Token(STRING, script.substring(start + 1, end), lineNo, colPos);
				i = end + 1;
			} else {
				int type;
				switch (script.substring(start, Math.min(start + 2, length))) {
					case "||": type = 9; break;
					case "&&": type = 10; break;
					case "==": type = 11; break;
					case "!=": type = 12; break;
					case ">=": type = 13; break;
					case "<=": type = 14; break;
					default: type = c;
				}
				i += (type == c) ? 1 : 2;
				token = new Token(type, script.substring(start, i), lineNo, colPos);
			}
			if (_debug) {
				System.out.println(String.format("   lexer: %s", token.toString()));
			}
			queue.enqueue(token);
		}
	}
}
