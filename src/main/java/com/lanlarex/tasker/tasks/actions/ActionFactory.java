/*
 * Turns an action's JSON into the Action object that will run it. getActionClass reads Type and
 * Method and hands RelayControl and Network JSON to their own factories, which choose by Method
 * themselves. It constructs Analog and Other actions directly, passing each one the parent task
 * and the whole JSON. Any unmatched Type, or unmatched Method under Analog or Other, throws an
 * Exception naming the value and the JSON.
 */
package com.lanlarex.tasker.tasks.actions;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.actions.analog.Fade10vPercentageMethod;
import com.lanlarex.tasker.tasks.actions.analog.Fade10vVoltageMethod;
import com.lanlarex.tasker.tasks.actions.analog.Set10vPercentMethod;
import com.lanlarex.tasker.tasks.actions.analog.Set420maAmpsMethod;
import com.lanlarex.tasker.tasks.actions.analog.Set420maPercentMethod;
import com.lanlarex.tasker.tasks.actions.network.NetworkFactory;
import com.lanlarex.tasker.tasks.actions.other.CancelTaskMethod;
import com.lanlarex.tasker.tasks.actions.other.CommandLineMethod;
import com.lanlarex.tasker.tasks.actions.other.CommentMethod;
import com.lanlarex.tasker.tasks.actions.other.ExecuteScriptMethod;
import com.lanlarex.tasker.tasks.actions.other.ExecuteTaskMethod;
import com.lanlarex.tasker.tasks.actions.other.FileCopyMethod;
import com.lanlarex.tasker.tasks.actions.other.FileDeleteMethod;
import com.lanlarex.tasker.tasks.actions.other.FileMoveMethod;
import com.lanlarex.tasker.tasks.actions.other.FilePrependMethod;
import com.lanlarex.tasker.tasks.actions.other.RebootMethod;
import com.lanlarex.tasker.tasks.actions.other.RegistryWriteMethod;
import com.lanlarex.tasker.tasks.actions.other.SequenceMethod;
import com.lanlarex.tasker.tasks.actions.other.SetVariableMethod;
import com.lanlarex.tasker.tasks.actions.other.UserAlertMethod;
import com.lanlarex.tasker.tasks.actions.relayoutputs.RelayControlFactory;

import java.util.Json;

/**
 * Builds the Action for an action's JSON, chosen by its "Type" and "Method".
 */
public class ActionFactory
{
  /**
   * Declared to throw Throwable because the delegated factories and action constructors may throw.
   */
  public static Action getActionClass(Task parentTask, Json json) throws Throwable
  {
    String typeString = json.getString("Type");
    // Method is read for every type, though only the Analog and Other branches use it here.
    String methodString = json.getString("Method");
    // Matching is exact and case-sensitive, as in the relay and network factories.
    switch (typeString)
    {
      case "RelayControl":
        // For example, Type "RelayControl" with Method "CloseRelay" would be resolved inside
        // RelayControlFactory, not here.
        return RelayControlFactory.getActionMethod(parentTask, json);
      case "Network":
        return NetworkFactory.getActionMethod(parentTask, json);
      case "Analog":
        // For example, Type "Analog" with Method "Fade10vVoltage" returns a Fade10vVoltageMethod,
        // while Type "analog" misses every case and reaches the last throw.
        switch (methodString)
        {
          case "Set10vPercent":
            return new Set10vPercentMethod(parentTask, json);
          case "Fade10vPercentage":
            return new Fade10vPercentageMethod(parentTask, json);
          case "Fade10vVoltage":
            return new Fade10vVoltageMethod(parentTask, json);
          case "Set420maAmps":
            return new Set420maAmpsMethod(parentTask, json);
          case "Set420maPercent":
            return new Set420maPercentMethod(parentTask, json);
        }
        // The inner switch has no default, so without this throw an unknown Analog method would
        // fall through into the Other case and be matched against Other's method names.
        throw new Exception(String.format("Unknown Analog method: %s in %s", methodString, json.toString()));
      case "Other":
        switch (methodString)
        {
          case "Sequence":
            // SequenceMethod reads its Actions list in its constructor, so its nested actions are
            // built along with it.
            return new SequenceMethod(parentTask, json);
          case "CancelTask":
            return new CancelTaskMethod(parentTask, json);
          case "CommandLine":
            return new CommandLineMethod(parentTask, json);
          case "Comment":
            return new CommentMethod(parentTask, json);
          case "ExecuteScript":
            return new ExecuteScriptMethod(parentTask, json);
          case "ExecuteTask":
            return new ExecuteTaskMethod(parentTask, json);
          case "FileCopy":
            return new FileCopyMethod(parentTask, json);
          case "FileDelete":
            return new FileDeleteMethod(parentTask, json);
          case "FileMove":
            return new FileMoveMethod(parentTask, json);
          case "FilePrepend":
            return new FilePrependMethod(parentTask, json);
          case "Reboot":
            return new RebootMethod(parentTask, json);
          case "RegistryWrite":
            return new RegistryWriteMethod(parentTask, json);
          case "SetVariable":
            return new SetVariableMethod(parentTask, json);
          case "UserAlert":
            return new UserAlertMethod(parentTask, json);
        }
        // Without this throw an unknown Other method would drop out of the outer switch and be
        // reported as an unknown action type.
        throw new Exception(String.format("Unknown Other method: %s in %s", methodString, json.toString()));
    }
    throw new Exception(String.format("Unknown action type: %s in %s", typeString, json.toString()));
  }
}
