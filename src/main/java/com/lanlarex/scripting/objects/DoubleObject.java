/*
 * Evaluates a script expression that turns a value into a Double, either through a parse or random
 * member after a dot or, with no dot, as an implicit parse call with arguments. parse records the
 * member name in _fieldOrMethodName and reads the arguments. execute later dispatches on that name
 * ignoring case, so parse must run first.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

public class DoubleObject extends AbstractObjectCall {
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            // Peeking decides the form without consuming anything; only the dotted form consumes
            // tokens here before the arguments are read.
            if (parser.peekToken().checkType(46)) {
                parser.nextToken(); // consume '.'
                if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                    throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
                }
                
                _fieldOrMethodName = parser.currentToken().content;
                // Any other member name is stored but reads no arguments, and execute returns null
                // for it.
                switch (_fieldOrMethodName.toLowerCase()) {
                    case "parse":
                        parseArguments(parser);
                        break;
                    case "random":
                        parseArguments(parser);
                        break;
                }
            }
            else {
                _fieldOrMethodName = "parse";
                parseArguments(parser);
            }
            
            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process date", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        boolean _debug_ = scope.isDebug();
        
        if ("parse".equalsIgnoreCase(_fieldOrMethodName)) {
            try {
                AbstractNode valueArgument = _arguments.get(0);
                String valueString = valueArgument.execute(scope).toString();
                if (_debug_) System.out.println("int.parse argument0 = " + valueString);
                // Double.valueOf accepts text such as "3.5" or "1e3". Any failure, including a
                // missing argument or a null result, is rethrown as the generic RuntimeException
                // below.
                return Double.valueOf(valueString);
            }
            catch (Exception ex) {
                throw new RuntimeException("Unable to parse value");
            }
        }
        else if ("random".equalsIgnoreCase(_fieldOrMethodName)) {
            double start = 0.0;
            double end = 1.0;
            // With no arguments the range stays 0.0 to 1.0. One argument sets only the end, two
            // set start and end, and more than two leave the defaults.
            if (0 == _arguments.size()) {
                
            }
            else if (1 == _arguments.size()) {
                String endString = _arguments.get(0).execute(scope).toString();
                end = Double.valueOf(endString);
            }
            else if (2 == _arguments.size()) {
                String startString = _arguments.get(0).execute(scope).toString();
                String endString = _arguments.get(1).execute(scope).toString();
                start = Double.valueOf(startString);
                end = Double.valueOf(endString);
            }
            
            // Math.random lies in [0, 1), so the result lies in [start, end). For example, start
            // 2, end 5 and random 0.5 give 2 + 0.5 * 3 = 3.5.
            return start + Math.random() * (end - start);
        }
        
        return null;
    }
}
