/*
 * Parses a math object reference in one of two forms. The dotted form records only a member name;
 * the bare form reads call arguments and assigns no member name. execute ignores both and returns
 * null on every call.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

public class MathObject extends AbstractObjectCall {
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (parser.peekToken().checkType(46)) {
                parser.nextToken(); // consume '.'
                if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                    throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
                }
                
                _fieldOrMethodName = parser.currentToken().content;
            }
            else {
                // _fieldOrMethodName is not assigned in this branch; only the dotted branch sets
                // it.
                parseArguments(parser);
            }
            
            return this;
        }
        catch (Exception ex) {
            // Any failure, including the UnexpectedTokenException above, is wrapped here with its
            // cause.
            throw new ScriptParserException("unable to process math object", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        return null;
    }
}
