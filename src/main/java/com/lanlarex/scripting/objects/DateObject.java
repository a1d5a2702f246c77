package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.janoslib.utils.DateUtils;

import java.util.Calendar;

/**
 * Provides date.format(pattern), date.isDay(days) and date.currentmillis(). A bare date(pattern)
 * is treated as format.
 */
public class DateObject extends AbstractObjectCall {
	// methods
	@Override
	public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
		try {
			// "."
			if (parser.peekToken().checkType(46)) {
				parser.nextToken();


				// field or function name
				if (! parser.nextToken().checkType(Lexer.IDENTIFIER)) {
					throw new UnexpectedTokenException("FIELD OR METHOD NAME", parser.currentToken());
				}

				_fieldOrMethodName = parser.currentToken().content;


				// Any other member name parses without arguments, and execute then returns null.
				switch (_fieldOrMethodName.toLowerCase()) {
					case "format":
						parseArguments(parser);

						break;

					case "isday":
						parseArguments(parser);

						break;

					case "currentmillis":
						parseArguments(parser);

						break;
				}

			// no dot so assume format
			} else {
				_fieldOrMethodName = "format";

				parseArguments(parser);
			}


			return this;

		} catch (Exception ex) {
			throw new ScriptParserException("unable to process date", ex);
		}
	}


	@Override
	public Object execute(Scope scope) {
		boolean _debug_ = scope.isDebug();


		// date.format
		if ("format".equalsIgnoreCase(_fieldOrMethodName)) {
			// The argument node is not executed. Its toString text is used as the pattern, so a
			// literal prints as its value.
			String formatString = _arguments.get(0).toString();

			if (_debug_) {
				System.out.println("   formatString = "+ formatString);
			}

			QuickDateFormat dateFormat = new QuickDateFormat(formatString);

			if (_debug_) {
				System.out.println("   dateformat = "+ dateFormat.format());
			}


			return dateFormat.format();
		}


		// date.isDay(sunMonTueWedThuFriSat) select which days to execute code on
		if ("isDay".equalsIgnoreCase(_fieldOrMethodName)) {
			// check if today is the day of the week
			Calendar cal = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the minus one for a
			// zero-based array index.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);


			// get the current day
			String dayAbbrv = DateUtils.DAYS_OF_WEEK_ABBRV_ARRAY[dayOfWeek - 1];
			dayAbbrv = dayAbbrv.toLowerCase();


			// get the argument, could be "sat", "sun" or "satsun"
			final String parameterString = _arguments.get(0).toString().toLowerCase();


			// check if the parameters contain the current day
			int index = parameterString.indexOf(dayAbbrv);


			// verify if the current day is in the parameters
			boolean isDayValid = -1 == index ? false : true;


			if (_debug_) {
				System.out.println("dayAbbrv: "+ dayAbbrv +" = _parametersString: "+ _arguments.get(0).toString() +", index: "+ index +" = "+ isDayValid);
			}

			return isDayValid;
		}


		// date.currentmillis
		if ("currentmillis".equalsIgnoreCase(_fieldOrMethodName)) {
			// The result is a long, which BinaryNode arithmetic treats as a double.
			return System.currentTimeMillis();
		}

		return null;
	}
}
