/*
 * Evaluates script time-of-day checks, isBefore and isAfter, against the system clock. parse
 * records the member name and its arguments. execute turns the first argument's hours-and-minutes
 * text into a timestamp on the current day and compares the current time with it. Both checks
 * print the two times to standard output before answering.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.DateUtils;

public class TimeObject extends AbstractObjectCall {
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            // a "." introduces a field or method, otherwise arguments follow directly
            if (parser.peekToken().checkType(46)) {
                parser.nextToken();

                if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                    throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
                }

                _fieldOrMethodName = parser.currentToken().content;

                // Names are matched ignoring case, as in execute. Any other name parses without
                // arguments, and execute then returns null.
                switch (_fieldOrMethodName.toLowerCase()) {
                    case "isbefore": {
                        parseArguments(parser);
                        break;
                    }
                    case "isafter": {
                        parseArguments(parser);
                        break;
                    }
                }
            }
            else {
                // Without a dot nothing here sets the member name, so execute returns null unless
                // the inherited name already matches one of the two checks.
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
        if ("isBefore".equalsIgnoreCase(_fieldOrMethodName)) {
            // The time is parsed from the argument node's toString text, not from its executed
            // value.
            long targetTime = getTargetTime(_arguments.get(0).toString());
            long currentTime = System.currentTimeMillis();

            System.out.println("targetTime: " + QuickDateFormat.getDefault().format(targetTime) + ", currentTime: " + QuickDateFormat.getDefault().format(currentTime));

            // The comparison is strict, so at exactly the target millisecond both isBefore and
            // isAfter return false.
            return (currentTime < targetTime);
        }
        else if ("isAfter".equalsIgnoreCase(_fieldOrMethodName)) {
            long targetTime = getTargetTime(_arguments.get(0).toString());
            long currentTime = System.currentTimeMillis();

            System.out.println("targetTime: " + QuickDateFormat.getDefault().format(targetTime) + ", currentTime: " + QuickDateFormat.getDefault().format(currentTime));

            return (currentTime > targetTime);
        }
        return null;
    }

    // converts an "HH:MM" time of day into a timestamp for today
    private long getTargetTime(String timeOfDayString) {
        System.out.println(String.format("getTargetTime: %s", timeOfDayString));

        // Without a colon, indexOf gives -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int colonPos = timeOfDayString.indexOf(":");
        int hour = Integer.parseInt(timeOfDayString.substring(0, colonPos));
        int minute = Integer.parseInt(timeOfDayString.substring(colonPos + 1));
        // Hours and minutes are not range-checked. "07:30" gives 450 minutes, or 27,000,000 ms,
        // while "25:00" lands one hour into the next day.
        long dayOffsetInMinutes = (hour * 60) + minute;
        long dayOffsetInMillis = dayOffsetInMinutes * 60000L;

        // The target is this offset added to DateUtils.getStartOfDay(), so the same string names a
        // new moment each day.
        long startOfDay = DateUtils.getStartOfDay();
        return startOfDay + dayOffsetInMillis;
    }
}
