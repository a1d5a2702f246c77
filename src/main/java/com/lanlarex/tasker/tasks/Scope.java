/*
 * Holds named task variables in a Hashtable: one Scope per task run plus a single shared global
 * instance. From any other scope, names starting with "$$" are routed to the global scope, so
 * every run sees the same value. The name "_debug_" is never stored; instead it sets this scope's
 * debug flag, which turns on tracing here and in the actions that read isDebug.
 */
package com.lanlarex.tasker.tasks;

import java.util.Enumeration;
import java.util.Hashtable;

public class Scope {
    private static final Scope GLOBAL = new Scope();
    private final Hashtable<String, Object> _variables = new Hashtable();

    public static Scope getGlobal() {
        return GLOBAL;
    }

    boolean _debug_;

    public boolean isDebug() {
        return _debug_;
    }

    public void setDebug(boolean debug) {
        _debug_ = debug;
    }

    public void setVariable(String variable, Object value) {
        if ("_debug_".equalsIgnoreCase(variable)) {
            // The name matches in any case. The value must be a Boolean: other types fail the
            // cast, and unboxing null throws.
            _debug_ = (Boolean) value;
        } else {
            boolean isGlobal = variable.startsWith("$$");
            if (Scope.GLOBAL != this && isGlobal) {
                // The value is also kept in this scope's own map. getVariable and contains never
                // read that copy, because they forward "$$" names to the global scope; only print
                // shows it.
                Scope.GLOBAL.setVariable(variable, value);
            }
            if (_debug_) {
                System.out.println(String.format("   %s - set %s to %s", this.toString(), variable, value.toString()));
            }
            // Hashtable rejects null, so a null value throws NullPointerException here, or earlier
            // at toString when debugging.
            _variables.put(variable, value);
        }
    }

    public Object getVariable(String variable) {
        boolean isGlobal = variable.startsWith("$$");
        if (Scope.GLOBAL != this && isGlobal) {
            return Scope.GLOBAL.getVariable(variable);
        }
        return _variables.get(variable);
    }

    public boolean contains(String variable) {
        boolean isGlobal = variable.startsWith("$$");
        if (Scope.GLOBAL != this && isGlobal) {
            return Scope.GLOBAL.contains(variable);
        }
        return _variables.containsKey(variable);
    }

    public void print() {
        Enumeration<String> e = _variables.keys();
        while (e.hasMoreElements()) {
            String variable = e.nextElement();
            Object value = _variables.get(variable);
            System.out.println(String.format("   %s - %s is %s", this.toString(), variable, value.toString()));
        }
    }
}
