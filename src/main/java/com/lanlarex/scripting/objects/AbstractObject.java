package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.nodes.AbstractNode;

/**
 * A script object that reads its own tokens from the parser, starting on the token that named it.
 */
public abstract class AbstractObject extends AbstractNode {
	public abstract AbstractNode parse(ExpressionEngine parser) throws ScriptParserException;
}
