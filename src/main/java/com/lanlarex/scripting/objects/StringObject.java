/*
 * Parses and runs a script member call on a string helper whose only member is formatdecimal,
 * which turns a number into text with java.text.DecimalFormat. parse reads the tokens after the
 * object name and stores the member name and arguments in inherited fields. execute later
 * evaluates them against a Scope, so parse must run first.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

import java.text.DecimalFormat;

public class StringObject extends AbstractObjectCall {
    /**
     * Used when formatdecimal gets only one argument: 7 becomes "7.00" and 3.14159 becomes "3.14".
     */
    private static final DecimalFormat DEFAULT = new DecimalFormat("0.00");

    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            // expect .
            if (!parser.nextToken().checkType(46)) {
                throw new UnexpectedTokenException(".", parser.currentToken());
            }

            // expect identifier
            if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
            }

            _fieldOrMethodName = parser.currentToken().content;

            switch (_fieldOrMethodName) {
                case "formatdecimal": {
                    parseArguments(parser);
                    break;
                }
                default: {
                    throw new ScriptParserException(String.format("unknown field or method: %s", _fieldOrMethodName));
                }
            }

            return this;
        }
        catch (Exception ex) {
            // Every failure is printed and rewrapped, including the two parse errors thrown above,
            // so callers see one ScriptParserException with the first error as its cause.
            ex.printStackTrace();
            throw new ScriptParserException("unable to process StringObject", ex);
        }
    }

    @Override
    public Object execute(Scope scope) {
        switch (_fieldOrMethodName) {
            case "formatdecimal": {
                // The first argument is evaluated and its text parsed as a double, so a value that
                // is not numeric throws NumberFormatException here.
                double number = Double.valueOf(_arguments.get(0).execute(scope).toString());

                DecimalFormat decimalFormat = DEFAULT;
                if (2 <= _arguments.size()) {
                    String formatString = _arguments.get(1).toString();

                    decimalFormat = new DecimalFormat(formatString);
                }

                return decimalFormat.format(number);
            }
        }

        return null;
    }
}
