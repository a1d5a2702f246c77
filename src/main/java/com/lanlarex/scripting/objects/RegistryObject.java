/*
 * Reads or writes a string in the registry through JANOS. The member is read or write after a dot,
 * and a bare call is treated as read. parse records the member and reads the arguments. execute
 * uses the first argument as the key and, for write, the second as the value, and returns the
 * string read or written.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.system.JANOS;

public class RegistryObject extends AbstractObjectCall {
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (parser.peekToken().checkType(46)) {
                parser.nextToken(); // consume '.'
                if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                    throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
                }
                
                _fieldOrMethodName = parser.currentToken().content;
                switch (_fieldOrMethodName.toLowerCase()) {
                    case "read":
                        parseArguments(parser);
                        break;
                    case "write":
                        parseArguments(parser);
                        break;
                }
            }
            else {
                _fieldOrMethodName = "read";
                parseArguments(parser);
            }
            
            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process registry object", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        boolean _debug_ = scope.isDebug();
        
        if ("read".equalsIgnoreCase(_fieldOrMethodName)) {
            // The key is the argument node's toString() text, not the result of executing the
            // node.
            String registryKeyName = _arguments.get(0).toString();
            
            if (_debug_) System.out.println(String.format("RegistryObject.evaluate: ( %s )", registryKeyName));
            
            String defaultValue = "";
            
            if (_debug_) System.out.println("_arguments.size() = " + _arguments.size());
            // A second argument, when present, is passed as getRegistryString's default. Otherwise
            // the default passed is empty.
            if (1 < _arguments.size()) defaultValue = _arguments.get(1).toString();

            String keyValue = JANOS.getRegistryString(registryKeyName, defaultValue);
            if (_debug_) System.out.println(String.format("  registry %s = %s", registryKeyName, keyValue));

            return keyValue;
        }
        else if ("write".equalsIgnoreCase(_fieldOrMethodName)) {
            String registryKeyName = _arguments.get(0).toString();
            // write reads both arguments without checking the count, so it needs at least two.
            String registryValue = _arguments.get(1).toString();
            
            if (_debug_) System.out.println(String.format("  registry write %s to %s", registryValue, registryKeyName));
            
            JANOS.setRegistryString(registryKeyName, registryValue);
            
            // Returns the value text that was written, not a value read back from the registry.
            return registryValue;
        }
        
        // Members other than read and write, compared ignoring case, return null.
        return null;
    }
}
