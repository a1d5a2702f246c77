/*
 * Builds and sends an email from a task action. The constructor reads the recipient lists,
 * subject, attachment and body from the action parameters once and trims spaces from them. Each
 * execute call fills in scope values, splits the recipient lists, loads everything into a new
 * MailComposer and sends it. A failure in either phase is rethrown wrapped, with the original
 * exception as its cause.
 */
package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.system.MailComposer;

import java.util.Json;

public class EmailSendMethod extends Action
{
	/**
	 * Recipient, subject and body fields hold templates. Scope replacement runs on each execute,
	 * so one loaded action can send different text on each run.
	 */
	private final String _toAddresses;
	private String _ccAddresses;
	private String _bccAddresses;
	private final String _subject;
	private String _attachment;
	private final String _body;

	public EmailSendMethod(Task parentTask, Json json) throws Throwable
	{
		super(parentTask, json);
		try
		{
			// Only the spaces around the stored template are trimmed here, so text inserted later
			// by replacement is not trimmed.
			_toAddresses = StringUtils.trim(_paramsJson.getString("ToRecipient"), ' ');
			// Cc and Bcc are optional: an absent key leaves an empty string, and only a non-empty
			// value is trimmed.
			String ccRecipientString = "";
			if (_paramsJson.containsKey("CcRecipients"))
			{
				ccRecipientString = _paramsJson.getString("CcRecipients");
				if ((null != ccRecipientString) && (0 < ccRecipientString.length()))
				{
					ccRecipientString = StringUtils.trim(ccRecipientString, ' ');
				}
			}
			_ccAddresses = ccRecipientString;
			String bccRecipientString = "";
			if (_paramsJson.containsKey("BccRecipients"))
			{
				bccRecipientString = _paramsJson.getString("BccRecipients");
				if ((null != bccRecipientString) && (0 < bccRecipientString.length()))
				{
					bccRecipientString = StringUtils.trim(bccRecipientString, ' ');
				}
			}
			_bccAddresses = bccRecipientString;
			_subject = StringUtils.trim(_paramsJson.getString("Subject"), ' ');
			// Attachment starts as null rather than empty, so an absent key passes null to
			// setAttachment, and it never goes through scope replacement.
			String attachmentString = null;
			if (_paramsJson.containsKey("Attachment"))
			{
				attachmentString = _paramsJson.getString("Attachment");
				if ((null != attachmentString) && (0 < attachmentString.length()))
				{
					attachmentString = StringUtils.trim(attachmentString, ' ');
				}
			}
			_attachment = attachmentString;
			_body = StringUtils.trim(_paramsJson.getString("Body"), ' ');
		}
		catch (Exception ex)
		{
			// Load errors are rethrown as a RuntimeException with the original exception as its
			// cause.
			throw new RuntimeException("Error loading Email Send class").initCause(ex);
		}
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable
	{
		// Whether to print debug output is decided on each run from the scope, and each template
		// is printed before and after replacement.
		boolean _debug_ = taskRuntime.Scope.isDebug();
		try
		{
			if (_debug_) System.out.println("EmailSend command");
			String subject = _subject;
			if (_debug_) System.out.println("subject: " + subject);
			subject = TextReplacer.replace(subject, taskRuntime.Scope);
			if (_debug_) System.out.println("subject: " + subject);
			String message = _body;
			if (_debug_) System.out.println("message: " + message);
			message = TextReplacer.replace(message, taskRuntime.Scope);
			if (_debug_) System.out.println("message: " + message);
			// The body becomes escaped bytes right after replacement and is turned back into a
			// String with the platform default charset just before setMessage.
			byte[] messageBytes = StringUtils.getEscapedBytes(message);
			MailComposer mailComposer = new MailComposer();
			if (_debug_) System.out.println("_toAddresses: " + _toAddresses);
			String toAddresses = TextReplacer.replace(_toAddresses, taskRuntime.Scope);
			if (_debug_) System.out.println("toAddresses: " + toAddresses);
			// addresses may be separated by commas or semicolons
			String[] toAddressesArray = StringUtils.split(toAddresses, new String[] { ",", ";" }, 0);
			mailComposer.setToAddress(toAddressesArray);
			if (_debug_) System.out.println("_ccAddresses: " + _ccAddresses);
			String ccAddresses = TextReplacer.replace(_ccAddresses, taskRuntime.Scope);
			if (_debug_) System.out.println("ccAddresses: " + ccAddresses);
			// Cc and Bcc go through the same scope replacement and the same comma-or-semicolon
			// split as the To list.
			String[] ccAddressesArray = StringUtils.split(ccAddresses, new String[] { ",", ";" }, 0);
			mailComposer.setCcAddress(ccAddressesArray);
			if (_debug_) System.out.println("_bccAddresses: " + _bccAddresses);
			String bccAddresses = TextReplacer.replace(_bccAddresses, taskRuntime.Scope);
			if (_debug_) System.out.println("bccAddresses: " + bccAddresses);
			String[] bccAddressesArray = StringUtils.split(bccAddresses, new String[] { ",", ";" }, 0);
			mailComposer.setBccAddress(bccAddressesArray);
			mailComposer.setSubject(subject);
			mailComposer.setAttachment(_attachment);
			message = new String(messageBytes);
			mailComposer.setMessage(message);
			mailComposer.send();
		}
		catch (Exception ex)
		{
			throw new Exception("Error executing Email Send").initCause(ex);
		}
	}
}
