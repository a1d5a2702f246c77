/*
 * Parses a script expression of the form name[N].field for a temperature probe, and at execution
 * passes the fixed channel and field name to TempProbe.read. parse consumes a bracket, a number, a
 * bracket, a dot and an identifier, in that order. It logs each step to standard output and stores
 * the channel and the name in fields that execute reads back.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.janoslib.externalmodules.TempProbe;
import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

public class TempProbeObject extends AbstractObjectCall {
    /**
     * Fixed at parse time from a number literal, so unlike the ten volt objects the index cannot
     * come from a variable.
     */
    private int _channel;

    static {
        // Runs once, when the class is first initialized, so the external device map is started
        // before any probe is parsed or read.
        ExternalDeviceMap.start();
    }

    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            System.out.println("TempProbeObject.parse()");

            System.out.println("check for left bracket");
            if (!parser.nextToken().checkType(91)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }

            System.out.println("check for index");
            if (!parser.nextToken().checkType(Lexer.NUMBER)) {
                throw new UnexpectedTokenException("NUMBER", parser.currentToken());
            }
            ValueNode valueNode = (ValueNode)parser.getObject();
            // The node built for the number token must be a ValueNode holding an Integer. Anything
            // else fails the cast and is reported as a parse error through the catch below.
            _channel = (Integer)valueNode.Value;

            System.out.println("check for right bracket");
            if (!parser.nextToken().checkType(93)) {
                throw new UnexpectedTokenException("]", parser.currentToken());
            }

            if (!parser.nextToken().checkType(46)) {
                throw new UnexpectedTokenException(".", parser.currentToken());
            }

            if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                throw new UnexpectedTokenException("FIELD NAME", parser.currentToken());
            }

            _fieldOrMethodName = parser.currentToken().content;

            System.out.println(String.format("tempProbe[%d].%s", _channel, _fieldOrMethodName));

            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process temp probe", ex);
        }
    }

    @Override
    public Object execute(Scope scope) {
        return read(_channel, _fieldOrMethodName);
    }

    public static Object read(int channel, String fieldName) {
        return TempProbe.read(channel, fieldName);
    }
}
