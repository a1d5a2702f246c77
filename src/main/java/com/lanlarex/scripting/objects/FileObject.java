/*
 * Evaluates a property of a file whose name is a string literal in the script, followed by a dot
 * and a field name. parse stores the filename and the field name. execute builds a java.io.File on
 * every run, and only the size field yields a value.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.scripting.nodes.ValueNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;

import java.io.File;

public class FileObject extends AbstractObjectCall {
    private String _filename;
    
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (!parser.nextToken().checkType(40)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }
            
            // The filename must be a string literal, so it is fixed at parse time and never
            // evaluated from a variable.
            if (!parser.nextToken().checkType(Lexer.STRING)) {
                throw new UnexpectedTokenException("STRING", parser.currentToken());
            }
            
            ValueNode v = (ValueNode) parser.getObject();
            _filename = (String) v.Value;
            
            if (!parser.nextToken().checkType(41)) {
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
            throw new ScriptParserException("unable to process date", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        boolean _debug_ = scope.isDebug();
        
        if ("size".equalsIgnoreCase(_fieldOrMethodName)) {
            // File.length() returns 0 for a file that does not exist, so a missing file reads as
            // size 0 rather than raising an error.
            File file = new File(_filename);
            if (_debug_) System.out.println("   " + _filename + ".size = " + file.length());
            return file.length();
        }
        
        // Any field name other than size, compared ignoring case, yields null.
        return null;
    }
}
