package com.dallelor.janoslib.lexer;

import com.lanlarex.janoslib.collections.Queue;

/**
 * A cursor over a token queue. Reading takes tokens off the queue, so isEmpty tells that no token
 * remains after the current one. A fresh stream has no current token until getCurrent takes the
 * first; past the end nextToken gives null and the cursor stays on the last token.
 */
public class TokenStream {
	private final Queue<Token> _queue;
	private Token _current = null;
	private boolean _debug = false;

	public TokenStream(Queue<Token> queue) {
		_queue = queue;
	}

	public void printDebug(boolean debug) {
		_debug = debug;
	}

	/**
	 * Drops the remaining tokens and the cursor so that a new script starts afresh.
	 */
	public void clear() {
		_queue.clear();
		_current = null;
	}

	public Token getCurrent() {
		if (null == _current) {
			take();
		}
		return _current;
	}

	public Token currentToken() {
		return _current;
	}

	public Token nextToken() {
		if (_queue.isEmpty()) {
			return null;
		}
		take();
		return _current;
	}

	public Token peekToken() {
		return _queue.peek();
	}

	public boolean isEmpty() {
		return _queue.isEmpty();
	}

	private void take() {
		_current = _queue.dequeue();
		if (_debug) {
			System.out.println(String.format("   token stream: %s", String.valueOf(_current)));
		}
	}
}
