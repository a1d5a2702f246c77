/*
 * Builds an error message with Error and Detail fields, either from plain text or from a
 * throwable; the text-only form leaves Detail empty.
 */
package com.lanlarex.tasker.web.messages;

import com.lanlarex.janoslib.messagepump.ApplicationSystemMsg;

/**
 * An error to show the user: its text and, for an exception, the causes behind it.
 */
public class ErrorMessage extends ApplicationSystemMsg
{
	public ErrorMessage(Throwable throwable)
	{
		this(getText(throwable), getCauses(throwable));
	}

	public ErrorMessage(String error)
	{
		this(error, "");
	}

	public ErrorMessage(String error, String detail)
	{
		super(2010, "error");
		put("Error", error);
		put("Detail", detail);
	}

	private static String getText(Throwable throwable)
	{
		// A throwable without a message falls back to toString, which gives at least its class
		// name.
		return null == throwable.getMessage() ? throwable.toString() : throwable.getMessage();
	}

	private static String getCauses(Throwable throwable)
	{
		StringBuilder causes = new StringBuilder();
		// Detail lists only the causes, not the throwable itself, joined by "; ": A caused by B
		// caused by C gives "B; C", and no cause gives "".
		for (Throwable cause = throwable.getCause(); null != cause; cause = cause.getCause())
		{
			causes.append(0 == causes.length() ? "" : "; ").append(cause.toString());
		}
		return causes.toString();
	}
}
