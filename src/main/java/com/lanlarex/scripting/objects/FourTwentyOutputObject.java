/*
 * Reads the value of a 4-20ma output channel from a TypeFE module. It uses the same parse grammar
 * and presence check as FourTwentyInputObject, but with two channels per module and an "out_"
 * field suffix. The channel node is evaluated on each execute and passed to read. read locates the
 * module, confirms its address is in the registry list of present externals, reads it once and
 * returns the named field.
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
import com.dallelor.janoslib.externalio.TypeFE;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.text.DecimalFormat;

public class FourTwentyOutputObject extends AbstractObjectCall {
    private static final DecimalFormat FORMAT = new DecimalFormat("0.00");
    /**
     * Two channels per module. For example, channel 3 gives module index (3 - 1) / 2 = 1 and local
     * channel (3 - 1) % 2 + 1 = 1.
     */
    private static final int CHANNELS_PER_MODULE = 2;
    private AbstractNode _channelNode;
    
    static {
        ExternalDeviceMap.start();
    }
    
    @Override
    public AbstractNode parse(ExpressionEngine parser) throws ScriptParserException {
        try {
            if (!parser.nextToken().checkType(91)) {
                throw new UnexpectedTokenException("[", parser.currentToken());
            }
            
            parser.nextToken();
            // The channel can be a number or an identifier. It is kept as a node, so an
            // identifier's value is resolved at run time.
            if (parser.currentToken().checkType(Lexer.NUMBER)
             || parser.currentToken().checkType(Lexer.IDENTIFIER)) {
                _channelNode = parser.getObject();
            }
            else {
                throw new UnexpectedTokenException("NUMBER | IDENTIFIER", parser.currentToken());
            }
            
            if (!parser.nextToken().checkType(93)) {
                throw new UnexpectedTokenException("]", parser.currentToken());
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
            throw new ScriptParserException("unable to process four twenty input object", ex);
        }
    }
    
    @Override
    public Object execute(Scope scope) {
        // The evaluated channel must be an Integer; any other type, or null, makes the cast throw.
        int channel = (int) _channelNode.execute(scope);
        return read(channel, _fieldOrMethodName);
    }
    
    public static Object read(int channel, String fieldName) {
        int moduleIndex = (channel - 1) / CHANNELS_PER_MODULE;
        TypeFE tfe = TypeFE.getByIndex(moduleIndex);
        if (null != tfe) {
            String presentDevicesString = JANOS.getRegistryString("externals/$present", "");
            
            if (!presentDevicesString.contains(tfe.AddressString)) {
                throw new DeviceNotPresentException(String.format("TypeFE_%d is not present", moduleIndex + 1));
            }
            
            try {
                // There is no retry here: an IOException is logged and turned into a
                // RuntimeException that names the 1-based module number.
                tfe.read();
                int localChannel = (channel - 1) % CHANNELS_PER_MODULE + 1;
                // For example, "value" on local channel 1 becomes "valueout_1".
                fieldName = String.format("%sout_%d", fieldName, localChannel);
                return tfe.get(fieldName);
            }
            catch (IOException ex) {
                AppLog.error(String.format("error getting 4-20ma %s for output channel %d", fieldName, channel), ex);
                
                throw new RuntimeException("Unable to read TypeFE_" + (moduleIndex + 1));
            }
        }
        
        // Reached when no module exists at the computed index.
        throw new DeviceNotPresentException(String.format("TypeFE_%d is not present", moduleIndex + 1));
    }
}
