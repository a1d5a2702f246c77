/*
 * Drives a module with four inputs and two outputs, with input scaling defaulting to 4..20 ma.
 * read fetches a 12-byte block at most once per 100 ms and holds the SENSOR_PORT lock, as commit
 * also does. When UpdateRegistryWithValues is set, read mirrors the scaled values to the registry.
 * Output setters stage two 16-bit levels in a 4-byte buffer that commit writes, and the first
 * setter call seeds that buffer from a read of the current outputs. getByIndex caches one instance
 * per registry address in the shared map.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.janoslib.utils.RegistryUtils;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Date;

public class TypeFE extends ExternalModule{

    
    public int [] RawIn = new int[4];
    public int [] RawOut = new int[2];
    /**
     * Bytes 0-1 and 2-3 hold the levels of outputs 1 and 2, with no fade durations. The buffer is
     * all zero until initialize runs.
     */
    private final byte [] _writeBytes = new byte[4];
    /**
     * Set only by a successful initialize.
     */
    private boolean _initialized = false;
    
    public static TypeFE getByIndex(int index){
        //registry key for this external
        String typeIndexRegistryKey = String.format("externals/deviceorder/%s_%d","TypeFE", index+1);
        String addressString = JANOS.getRegistryString(typeIndexRegistryKey, null);
        if(null!=addressString){
            if(!ModulesByAddress.containsKey(addressString)){
                long address = HexUtils.parseHexAsLong(addressString);
                // Passing index+1 lets the base constructor build the TypeString TypeFE_<index+1>,
                // which matches the registry key.
                TypeFE typeFe = new TypeFE(address, index+1);
                ModulesByAddress.put(addressString, typeFe);
            }
            return (TypeFE)ModulesByAddress.get(addressString);
        }
        return null;
    }
    
    public TypeFE(long address, int index){
        super(address, index, "TypeFE");    
    }
    
    /**
     * Seeds the write block with the current outputs, so a commit after setting one channel does
     * not drive the other to zero. A failed read is thrown, so nothing is set or committed;
     * _initialized stays false, and the next set call tries again.
     */
    private void initialize(){
        try{
            // A read inside the 100 ms window returns without reading, so the seed comes from the
            // cached RawOut.
            read();
            //copy current output to write array for any bits not being set
            ArrayUtils.setShort(_writeBytes, 0, (short)RawOut[0]);
            ArrayUtils.setShort(_writeBytes, 2, (short)RawOut[1]);
            _initialized=true;
        }catch(IOException ex){
            throw new RuntimeException(ex);
        }
    } 
    
    public static TypeFE [] getDeviceArray() {
        RegistryEnumerateModules registryEnumerateModules = new RegistryEnumerateModules("FE");
        String[] externalDeviceAddressStrings = registryEnumerateModules.getExternalDeviceAddressStrings();
        TypeFE[] deviceArray = new TypeFE[externalDeviceAddressStrings.length];

        for (int i = 0; i < externalDeviceAddressStrings.length; i++) {
            String deviceString = externalDeviceAddressStrings[i];
            System.out.println("found: "+deviceString);
            long deviceAddress = getDeviceAddressForDeviceString(deviceString);
            // Here the index follows enumeration order, and these instances are not cached.
            deviceArray[i] = new TypeFE(deviceAddress, i+1);
        }
        return deviceArray;
    }
    
    @Override
    public void read() throws IOException{
        long timeSinceLastRead = System.currentTimeMillis() - LastReadTime;
        // Calls within 100 ms of the last successful read do nothing and keep the cached values.
        // LastReadTime starts at 0, so the first call always reads.
        if (100 < timeSinceLastRead) {
            synchronized (SENSOR_PORT) {
                // The lock is shared by every module, so it serializes device access with commit
                // and with other modules' reads; it is released if the length check throws.
                _dataBlock = JANOS.readDeviceBlock(Address);
                if (_dataBlock.length != 12) {
                    throw new IOException("Unable to read " + AddressString);
                }
            }
            // Updated only after a good read, so a failed read is retried on the next call.
            LastReadTime = System.currentTimeMillis();
            if (null != _dataBlock) {
                for (int channel = 0; channel < 4; channel++) {
                    RawIn[channel] = ArrayUtils.getShort(_dataBlock, channel * 2) & 0xFFFF;
                }
                for (int channel = 0; channel < 2; channel++) {
                    RawOut[channel] = ArrayUtils.getShort(_dataBlock, channel * 2 + 8) & 0xFFFF;
                }
            }
            if (null != TypeString) {
                // Mirror keys use TypeString, while the scaling ranges behind the values use
                // AddressString.
                if (RegistryUtils.getRegistryKey("Externals/" + TypeString + "/UpdateRegistryWithValues", false)) {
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
    }
    
    public void setChannelPercentage(int channel, double percent){
        if(!_initialized){
            initialize();
        }
        
        // channel is zero-based here, unlike in setChannel. Full scale is 65520: 50% gives 32760
        // and 100% gives 65520, stored as short bits 0xFFF0. No range check is made.
        int raw = (int) ((percent / 100.0) * 65520.0);
        ArrayUtils.setShort(_writeBytes, (channel*2), (short)raw);
    }

    public void setChannelAmps(int channel, double amps){
        // Fixed 4..20 mA span: 12 mA gives 0.5, which is 50% and raw 32760, while 4 mA gives 0.
        double min = 4;
        double max = 20;
        double targetDelta = amps - min;
        double totalDelta = max - min;
        double percentage = targetDelta/totalDelta;
        setChannelPercentage(channel, percentage*100.0);
    }
    
    public void setChannel(int channel, int value){
        if(!_initialized){
            initialize();
        }
        // channel is one-based: 1 writes bytes 0-1 and 2 writes bytes 2-3; value keeps its low 16
        // bits.
        ArrayUtils.setShort(_writeBytes, ((channel-1) * 2), (short)value);
    }
    

    

    public double getScaledInput(int channel){
        String channelBaseString = "Externals/"+AddressString+"/Ain"+channel;
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", 4);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 20);
        // With the default 4..20 range, raw 0 gives 4, 65535 gives 20, and 32768 gives about 12.0.
        return scaleValue(RawIn[channel-1],min,max);
    }
    
    public double getScaledOutput(int channel){
        String channelBaseString = "Externals/"+AddressString+"/Aout"+channel;
        double min = JANOS.getRegistryDouble(channelBaseString + "/Min", 0.0);
        double max = JANOS.getRegistryDouble(channelBaseString + "/Max", 100.0);
        // Reports the output level from the last read, not the staged value.
        return scaleValue(RawOut[channel-1],min,max);
    }
    
    public String getInputUnits(int channel){
        String channelBaseString = "Externals/"+AddressString+"/Ain"+channel;
        // Units default to ma when no Units key exists.
        return JANOS.getRegistryString(channelBaseString+"/Units", "ma");
    }
    
    public String getOutputUnits(int channel){
        String channelBaseString = "Externals/"+AddressString+"/Aout"+channel;
        return JANOS.getRegistryString(channelBaseString+"/Units", "ma");
    }
    

    @Override
    public void commit() throws IOException {
        synchronized (SENSOR_PORT) {
            // Writes both staged levels; if no setter has run, the buffer is still all zero and
            // both outputs are written as 0.
            JANOS.writeDeviceBlock(Address, _writeBytes);
            // Set inside the lock, and only if the write returns without throwing.
            LastWriteTime = System.currentTimeMillis();
        }
    }

    @Override
    public void printValues() {
        // Prints cached values; read is not called here.
        System.out.println("Read " + AddressString + " @ " + new Date(LastReadTime));
        for (int channel = 0; channel < 4; channel++) {
            System.out.println("In " + (channel + 1) + ": " + RawIn[channel] + "   " + getScaledInput(channel + 1));
        }
        for (int channel = 0; channel < 2; channel++) {
            System.out.println("Out " + (channel + 1) + ": " + RawOut[channel] + "   " + getScaledOutput(channel + 1));
        }
    }

    @Override
    public Object get(String fieldName) {
        // A name such as rawout_2 picks channel 2. Without an underscore the channel is 1, and a
        // non-numeric suffix throws NumberFormatException.
        int channel = 1;
        int underscorePos = fieldName.indexOf("_");
        if (-1 != underscorePos) {
            channel = Integer.parseInt(fieldName.substring(underscorePos + 1));
            fieldName = fieldName.substring(0, underscorePos);
        }
        if ("rawin".equalsIgnoreCase(fieldName)) {
            return RawIn[channel - 1];
        } else if ("scaledin".equalsIgnoreCase(fieldName)) {
            return this.getScaledInput(channel);
        } else if ("descin".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/ain%d/desc", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "Channel " + channel);
        } else if ("unitsin".equalsIgnoreCase(fieldName)) {
            String registryKeyString = String.format("externals/%s/ain%d/units", this.AddressString, channel);
            return JANOS.getRegistryString(registryKeyString, "ma");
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
        } else throw new RuntimeException("Invalid Field Name: " + fieldName);    }
}
