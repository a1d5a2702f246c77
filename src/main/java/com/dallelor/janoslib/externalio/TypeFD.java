/*
 * Drives a module with four analog inputs and two analog outputs. read takes a 12-byte block, with
 * the inputs as unsigned words at bytes 0-7 and the current outputs at bytes 8-11. When the type's
 * UpdateRegistryWithValues key is true, read also writes the scaled values and the read time back
 * to the registry. Output setters stage a level at bytes 0-3 and a fade duration at bytes 4-7 of
 * an 8-byte buffer, and commit sends that buffer whole. Scaling ranges come from registry keys
 * under the address string, with defaults of -10..10 for inputs and 0..100 for outputs.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.janoslib.utils.RegistryUtils;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class TypeFD extends ExternalModule{

    
    /**
     * Bytes 0-1 and 2-3 hold the levels of outputs 0 and 1; bytes 4-5 and 6-7 hold their fade
     * durations.
     */
    private final byte [] _outBytes = new byte[8];

    public int [] RawOut = new int[2];
    public int [] RawIn = new int[4];
    
    private DecimalFormat df = new DecimalFormat("0.000");

    public static TypeFD getByIndex(int index){
        String typeString = "TypeFD_"+(index +1);
        // index is zero-based and the key uses index+1; a missing key yields null.
        String addressString = JANOS.getRegistryString("externals/deviceorder/"+typeString, null);
        
        if(null!=addressString){
            if(!ModulesByAddress.containsKey(addressString)){
                long address = HexUtils.parseHexAsLong(addressString);
                TypeFD typeFD = new TypeFD(address);
                // Replaces the TypeFD_0 name the base constructor built, so the registry mirroring
                // in read uses TypeFD_<index+1>.
                typeFD.TypeIndex = index+1;
                typeFD.TypeString = typeString;                
                ModulesByAddress.put(addressString, typeFD);
            }
            return (TypeFD)ModulesByAddress.get(addressString);
        }
        return null;
    }
    
    public TypeFD(long address){
        super(address, -1, "TypeFD");
    }
    
    public TypeFD(long address, int index){
        super(address, index, "TypeFD");
    }
    
    public static TypeFD [] getDeviceArray() {
        RegistryEnumerateModules registryEnumerateModules = new RegistryEnumerateModules("FD");
        String[] externalDeviceAddressStrings = registryEnumerateModules.getExternalDeviceAddressStrings();
        TypeFD[] deviceArray = new TypeFD[externalDeviceAddressStrings.length];

        for (int i = 0; i < externalDeviceAddressStrings.length; i++) {
            String deviceString = externalDeviceAddressStrings[i];
            System.out.println("found: "+deviceString);
            long deviceAddress = getDeviceAddressForDeviceString(deviceString);
            // Built fresh on each call and not cached in ModulesByAddress.
            deviceArray[i] = new TypeFD(deviceAddress);
        }
        return deviceArray;
    }
    
    @Override
    public void read() throws IOException{
         _dataBlock = JANOS.readDeviceBlock(Address);
         // A failed read leaves RawIn, RawOut and LastReadTime unchanged, but _dataBlock already
         // holds the short block.
         if (_dataBlock.length != 12){
             throw new IOException("Unable to read "+AddressString);
         }
         LastReadTime = System.currentTimeMillis();
        
         for(int channel=0; channel<4;channel++){
             RawIn[channel] = ArrayUtils.getShort(_dataBlock, channel*2) & 0xFFFF; 
         }
         
         for(int channel=0; channel<2;channel++){
             RawOut[channel] = ArrayUtils.getShort(_dataBlock, channel*2+8) & 0xFFFF; 
         }   


        if(null!=TypeString){
            // Mirror keys sit under TypeString, while the scaling ranges used to compute the
            // values sit under AddressString.
            if(RegistryUtils.getRegistryKey("Externals/"+TypeString+"/UpdateRegistryWithValues", false)){
                JANOS.setRegistryString("Externals/"+TypeString+"/$In1", String.valueOf(getScaledInput(1)));
                JANOS.setRegistryString("Externals/"+TypeString+"/$In2", String.valueOf(getScaledInput(2)));
                JANOS.setRegistryString("Externals/"+TypeString+"/$In3", String.valueOf(getScaledInput(3)));
                JANOS.setRegistryString("Externals/"+TypeString+"/$In4", String.valueOf(getScaledInput(4)));

                JANOS.setRegistryString("Externals/"+TypeString+"/$Out1", String.valueOf(getScaledOutput(1)));
                JANOS.setRegistryString("Externals/"+TypeString+"/$Out2", String.valueOf(getScaledOutput(2)));

                JANOS.setRegistryString("Externals/"+TypeString+"/$LastReadTime",QUICK_DATE_FORMAT.format(System.currentTimeMillis()));
            }
        }
    }
    
    public void setChannelPercentage(int channel, double percent){
        
        // channel is zero-based here; a negative percent is ignored and nothing is staged.
        if(percent>=0){
            // Truncates, so 50% gives 32767 and 100% gives 65535, stored as short bits 0xFFFF.
            int raw = (int) (65535.0 * (percent / 100.0));    
            ArrayUtils.setShort(_outBytes, (channel * 2), (short)raw);
            // Writes a zero fade duration for this channel.
            ArrayUtils.setShort(_outBytes, (channel * 2)+4, (short)0);
            System.out.println("set raw: "+raw);
        } 
    }
    
    public void setChannelVoltage(int channel, double voltage){
        // channel+1 matches the one-based Aout keys that getScaledOutput reads.
        String channelBaseString = "Externals/"+AddressString+"/Aout"+(channel+1);
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", 0.0);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 100.0);
        double targetDelta = voltage - min;
        double totalDelta = max - min;
        // With Min 0 and Max 10, 2.5 V gives 0.25, which is 25% and raw 16383. A voltage below Min
        // goes negative and is dropped by setChannelPercentage.
        double percentage = targetDelta/totalDelta;
        setChannelPercentage(channel, percentage * 100.0);
    }
    
    public void setChannel(int channel, int value){
        // value is written as its low 16 bits; negative values are ignored.
        if(value>=0){
            ArrayUtils.setShort(_outBytes, (channel * 2), (short)value);
            ArrayUtils.setShort(_outBytes, (channel * 2)+4, (short)0);
        } 
    }
    
    public void fadeChannelPercentage(int channel, double percent, int duration){
        // No sign check is made here; duration is stored as its low 16 bits.
        int raw = (int) (65535.0 * (percent / 100.0));    
        ArrayUtils.setShort(_outBytes, (channel * 2), (short)raw);
        ArrayUtils.setShort(_outBytes, (channel * 2)+4, (short)duration);
    }
    
    public void fadeChannelVoltage(int channel, double voltage, int duration){
        String channelBaseString = "Externals/"+AddressString+"/Aout"+(channel+1);
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", 0.0);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 100.0);
        double targetDelta = voltage - min;
        double totalDelta = max - min;
        double percentage = targetDelta/totalDelta;
        // Computes raw itself rather than calling setChannelPercentage, so a voltage below Min is
        // not dropped and is written as its truncated negative value.
        int raw = (int) (65535.0 * percentage);
        ArrayUtils.setShort(_outBytes, (channel * 2), (short)raw);
        ArrayUtils.setShort(_outBytes, (channel * 2)+4, (short)duration);
    }
    
    public double getScaledInput(int channel){
        // channel is one-based, 1..4, and indexes RawIn[channel-1]; raw 0 maps to Min and 65535
        // maps to Max.
        String channelBaseString = "Externals/"+AddressString+"/Ain"+channel;
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", -10.0);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 10.0);
        return scaleValue(RawIn[channel-1],min,max);
    }
    
    public double getScaledOutput(int channel){
        // channel is one-based, 1..2; the value comes from the last read, not from the staged
        // output.
        String channelBaseString = "Externals/"+AddressString+"/Aout"+channel;
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", 0.0);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 100.0);
        return scaleValue(RawOut[channel-1],min,max);
    }
    

    public void commit() throws IOException {
        // Sends all 8 bytes, so the other output's staged level and duration go out too.
        JANOS.writeDeviceBlock(Address, _outBytes);
    }
    
    public void printValues(){
        // Prints the values cached by the last read; before any read, LastReadTime is 0.
        System.out.println("Read "+AddressString + " @ "+new Date(LastReadTime));
        for(int channel=0;  channel<4; channel++){
            System.out.println("In "+(channel +1)+": "+RawIn[channel]+"   "+getScaledInput(channel+1));
        }
        for(int channel=0;  channel<2; channel++){
            System.out.println("Out "+(channel +1)+": "+RawOut[channel]+"   "+getScaledOutput(channel+1));
        }
    }

    @Override
    public Object get(String fieldName) {
        // A name such as scaledin_3 selects channel 3. Without an underscore the channel is 1, and
        // a non-numeric suffix throws NumberFormatException.
        int channel = 1;
        int underscorePos = fieldName.indexOf("_");
        if (-1 != underscorePos) {
            channel = Integer.parseInt(fieldName.substring(underscorePos + 1));
            fieldName = fieldName.substring(0, underscorePos);
        }
        if ("rawin".equalsIgnoreCase(fieldName)) {
            // Channels outside 1..4 throw ArrayIndexOutOfBoundsException.
            return RawIn[channel - 1];
        } else if ("scaledin".equalsIgnoreCase(fieldName)) {
            return this.getScaledInput(channel);
        } else if ("descin".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/ain%d/desc", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "Channel " + channel);
        } else if ("unitsin".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/ain%d/units", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "v");
        } else if ("rawout".equalsIgnoreCase(fieldName)) {
            return RawOut[channel - 1];
        } else if ("scaledout".equalsIgnoreCase(fieldName)) {
            return this.getScaledOutput(channel);
        } else if ("descout".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/aout%d/desc", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "Channel " + channel);
        } else if ("unitsout".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/aout%d/units", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "%");
        } else throw new UnsupportedOperationException("Not supported yet.");
    }
}
