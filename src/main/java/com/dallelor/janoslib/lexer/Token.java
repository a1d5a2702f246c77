package com.dallelor.janoslib.lexer;

/**
 * One lexical unit of a script. Operators and punctuation have their character code as type; the
 * other types are the constants of Lexer. Line and column count from 1.
 */
public class Token {
	public int type;
	public String content;
	public int lineNo;
	public int colPos;

	public Token(int type, String content, int lineNo, int colPos) {
		this.type = type;
		this.content = content;
		this.lineNo = lineNo;
		this.colPos = colPos;
	}

	public boolean checkType(int type) {
		return this.type == type;
	}

	public boolean checkContent(String content) {
		return this.content.equals(content);
	}

	@Override
	public String toString() {
		return String.format("[%d '%s' %d:%d]", type, content, lineNo, colPos);
	}
}
