/*
 * Parses a print call's argument list into nodes. On execute it evaluates each node in order,
 * joins their string forms with no separator, prints the line to standard output and returns it.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;

public class PrintObject extends AbstractObjectCall {
    /**
     * Static, so every PrintObject shares one buffer. execute clears it before use and copies the
     * text out with toString before printing.
     */
    private static final StringBuilder STRING_BUILDER = new StringBuilder(80);
    
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (!parser.nextToken().checkType(40)) {
                throw new UnexpectedTokenException("(", parser.currentToken());
            }
            
            parser.nextToken();
            AbstractNode e;
            // The loop runs until a token of type 41 is current. After each argument, a following
            // token of type 43 is skipped, so the next argument starts on the current token.
            while (!parser.currentToken().checkType(41)) {
                e = parser.getObject();
                _arguments.add(e);
                if (parser.nextToken().checkType(43)) {
                    parser.nextToken();
                }
            }
            
            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process print object", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        STRING_BUILDER.setLength(0);
        AbstractNode object;
        String result;
        
        for (Object o : _arguments) {
            if (o instanceof AbstractNode) {
                object = (AbstractNode) o;
                // String.valueOf turns a null result into the text "null" instead of throwing.
                result = String.valueOf(object.execute(scope));
                STRING_BUILDER.append(result);
            }
            else {
                STRING_BUILDER.append(o);
            }
        }
        
        String s = STRING_BUILDER.toString();
        System.out.println(s);
        return s;
    }
}
