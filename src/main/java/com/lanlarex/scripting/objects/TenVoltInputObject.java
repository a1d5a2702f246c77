/*
 * Reads an input channel of a ten volt input daughter board from a script expression
 * name[channel].field. parse accepts a number or an identifier as the index and keeps its node, so
 * execute evaluates the channel on each run and hands it to read. read maps the script's channel,
 * which counts on across boards, to a board and a local input. It then checks that the board is
 * listed as present in the registry, refreshes the board and returns the value of the suffixed
 * field.
 */
package com.lanlarex.scripting.objects;

import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.scripting.ExpressionEngine;
import com.lanlarex.scripting.exceptions.DeviceNotPresentException;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.scripting.exceptions.UnexpectedTokenException;
import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.janoslib.lexer.Lexer;
import com.dallelor.janoslib.externalio.TypeFD;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.text.DecimalFormat;

public class TenVoltInputObject extends AbstractObjectCall {
    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");
    private static final int CHANNELS_PER_MODULE = 4;

    /**
     * Evaluated on every execute, and the result must be an Integer or the cast to int fails.
     */
    private AbstractNode _channelNode;

    static {
        // Runs once, at class initialization, before any channel is parsed or read.
        ExternalDeviceMap.start();
    }

    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            //expect [
            if (!parser.nextToken().checkType(91)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }

            //expect a channel index
            parser.nextToken();
            if (!parser.currentToken().checkType(Lexer.NUMBER) && !parser.currentToken().checkType(Lexer.IDENTIFIER)) {
                throw new UnexpectedTokenException("NUMBER | IDENTIFIER", parser.currentToken());
            }

            _channelNode = parser.getObject();

            //expect ]
            if (!parser.nextToken().checkType(93)) {
                throw new UnexpectedTokenException("]", parser.currentToken());
            }

            //expect .
            if (!parser.nextToken().checkType(46)) {
                throw new UnexpectedTokenException(".", parser.currentToken());
            }

            //expect identifier
            if (!parser.nextToken().checkType(Lexer.IDENTIFIER)) {
                throw new UnexpectedTokenException("FIELD NAME", parser.currentToken());
            }
            _fieldOrMethodName = parser.currentToken().content;

            return this;
        }
        catch (Exception ex) {
            throw new ScriptParserException("unable to process four twenty input object", ex);
        }
    }

    @Override
    public Object execute(Scope scope) {
        int channel = (int)_channelNode.execute(scope);

        return read(channel, _fieldOrMethodName);
    }

    public static Object read(int channel, String fieldName) {
        //figure out which board the channel is on (channel numbers count continually across boards)
        int moduleIndex = (channel - 1) / CHANNELS_PER_MODULE;
        // With four inputs per board, channel 6 gives module index (6 - 1) / 4 = 1, the second
        // board, and channels 1 to 4 all give index 0.
        TypeFD typeFd = TypeFD.getByIndex(moduleIndex);

        // A missing board object and a board absent from the registry's present list both throw
        // DeviceNotPresentException, which numbers the board from 1.
        if (null != typeFd) {
            String presentDevicesString = JANOS.getRegistryString("externals/$present", "");
            if (!presentDevicesString.contains(typeFd.AddressString)) {
                throw new DeviceNotPresentException(String.format("TypeFD_%d is not present", (moduleIndex + 1)));
            }

            try {
                // Refreshes the board's values so the get below returns a current reading. An
                // IOException from this block is logged and returned as NaN rather than thrown.
                typeFd.read();

                //the daughter boards have 4 inputs each, figure out which channel ordinal we're using (1-4)
                int localChannel = ((channel - 1) % CHANNELS_PER_MODULE) + 1;

                // Channel 6 has local input ((6 - 1) % 4) + 1 = 2, so a field name f becomes
                // "fin_2". The log line below shows this suffixed name only when the failure comes
                // after this line.
                fieldName = String.format("%sin_%d", fieldName, localChannel);
                return typeFd.get(fieldName);
            }
            catch (IOException ex) {
                AppLog.error(String.format("error getting 10v %s for input channel %d", fieldName, channel), ex);

                return Double.NaN;
            }
        }
        else {
            throw new DeviceNotPresentException(String.format("TypeFD_%d is not present", (moduleIndex + 1)));
        }
    }
}
