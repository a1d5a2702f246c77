/*
 * Resolves a bare identifier in a script to a value. parse stores the current token's text as the
 * variable name. execute looks that name up in the Scope and falls back to a global signal profile
 * of the same name when the lookup yields null.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.tasks.Scope;

public class ReferenceObject extends AbstractObject {
    public String _variableName;
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        _variableName = parser.currentToken().content;
        return this;
    }
    
    @Override
    public String toString() {
System.out.println("_variableName: " + _variableName);
        // Prints the name as a side effect and returns it with "..." appended.
        return _variableName + "...";
    }

    @Override
    public Object execute(Scope scope) {
        Object value = scope.getVariable(_variableName);
        
        // fall back to a global signal profile of the same name
        if (null == value
         && SignalProfilesCollection.GLOBAL.containsSignalProfileName(_variableName)) {
            SignalProfileObject signalProfileObject = new SignalProfileObject(_variableName);
            return signalProfileObject.execute(scope);
        }
        
        // Only the returned value is tested, so any null from getVariable leads to the fallback
        // check. With no matching profile, null is returned.
        return value;
    }
}
