/*
 * Reads the state or the usage meter of a relay output channel, written as a numeric literal index
 * followed by a dot and a field name. parse fixes the channel and the field when the script is
 * parsed. execute calls the static read, which queries JANOS afresh each time.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.system.UnitConfig;
import com.dallelor.system.JANOS;

public class RelayOutputObject extends AbstractObjectCall {
    private int _channel;
    
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (!parser.nextToken().checkType(91)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }
            
            if (!parser.nextToken().checkType(Lexer.NUMBER)) {
                throw new UnexpectedTokenException("NUMBER", parser.currentToken());
            }            
            ValueNode v = (ValueNode) parser.getObject();
            // The channel must be a number literal whose value casts to int; a failed cast is
            // rethrown below as ScriptParserException.
            _channel = (int) v.Value;
            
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
            
            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process relay output");
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        return read(_channel, _fieldOrMethodName);
    }
    
    public static Object read(int channel, String fieldOrMethodName) {
        if ("state".equalsIgnoreCase(fieldOrMethodName)) {
            // Output states form a bit mask with channel 1 in bit 0. For example, states 0b0101
            // with channel 3 give (5 >> 2) & 1 = 1, while channel 2 gives (5 >> 1) & 1 = 0.
            return (JANOS.getOutputStates() >> (channel - 1)) & 1;
        }
        else if ("usagemeter".equalsIgnoreCase(fieldOrMethodName)) {
            // Relay meters follow all the input meters. With 8 inputs, channel 1 uses meter index
            // 8 and channel 2 uses index 9.
            return JANOS.getUsageMeter(UnitConfig.getInputCount() + channel - 1);
        }
        
        // Any other field name, compared ignoring case, throws here at run time; parse accepts any
        // identifier.
        throw new RuntimeException(String.format("unknown field or method: %s", fieldOrMethodName));
    }
}
