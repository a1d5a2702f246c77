/*
 * Reads a named field from an environment sensor channel written in script as a numeric index
 * followed by a dot and a field name. parse fixes both the channel and the field name when the
 * script is parsed. execute passes them to EnvironSensor.read each time it runs. The static block
 * calls ExternalDeviceMap.start() once, when the class is initialised.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.janoslib.externalmodules.EnvironSensor;
import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

public class EnvironObject extends AbstractObjectCall {
    private int _channel;
    
    static {
        // Runs at class initialisation, so it comes before the first parse or read through this
        // class.
        ExternalDeviceMap.start();
    }

    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            System.out.println("EnvironObject.parse()");
            if (!parser.nextToken().checkType(91)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }
            
            // Only a literal number is accepted, so the channel is constant for each parsed node.
            // A failed ValueNode or Integer cast below is caught and rethrown as
            // ScriptParserException.
            if (!parser.nextToken().checkType(Lexer.NUMBER)) {
                throw new UnexpectedTokenException("NUMBER", parser.currentToken());
            }            
            ValueNode v = (ValueNode) parser.getObject();
            _channel = (Integer) v.Value;
            
            if (!parser.nextToken().checkType(93)) {
                throw new UnexpectedTokenException("[]", parser.currentToken());
            }
            
            if (!parser.nextToken().checkType(46)) {
                throw new UnexpectedTokenException(".", parser.currentToken());
            }
            
            if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                throw new UnexpectedTokenException("FIELD NAME", parser.currentToken());
            }
            
            _fieldOrMethodName = parser.currentToken().content;
            System.out.println(String.format("environSensor[%d].%s", _channel, _fieldOrMethodName));
            
            return this;
        }
        catch (Exception ex) {
            // Every failure in parse, including token mismatches and casts, surfaces as this one
            // ScriptParserException.
            throw new ScriptParserException("unable to process environ sensor");
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        return read(_channel, _fieldOrMethodName);
    }
    
    /**
     * Static entry point that takes the channel and field name directly; execute calls it with the
     * parsed values.
     */
    public static Object read(int channel, String fieldName) {
        return EnvironSensor.read(channel, fieldName);
    }
}
