/*
 * Drives a module that reads four 16-bit raw inputs from a 16-byte block. It writes a 16-byte
 * block with a level for each of three output channels at bytes 0-5 and a fade duration for each
 * at bytes 8-13. setChannels or fadeChannels stage values in the write buffer, and commit sends
 * the whole buffer, so channels not named in a call are resent with their last staged values.
 * getByIndex looks the address up in the registry and caches one instance per address.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.utils.HexUtils;
import com.dallelor.system.ArrayUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;

public class TypeF9 extends ExternalModule{
    
    public int [] RawIn = new int[4];
    public double[] ValueIn = new double[4];
    private final byte [] _writeBytes = new byte[16];

    
    public static TypeF9 getByIndex(int index){
        String typeString = "TypeF9_"+(index +1);
        // index is zero-based and the key uses index+1; a missing key returns null.
        String addressString = JANOS.getRegistryString("externals/deviceorder/"+typeString, null);
        
        if(null!=addressString){
            if(!ModulesByAddress.containsKey(addressString)){
                long address = HexUtils.parseHexAsLong(addressString);
                TypeF9 typeF9 = new TypeF9(address);
                // Overwrites the TypeIndex 0 and TypeString TypeF9_0 that the constructor set
                // through the base lookup.
                typeF9.TypeIndex = index+1;
                typeF9.TypeString = typeString;                
                ModulesByAddress.put(addressString, typeF9);
            }
            return (TypeF9)ModulesByAddress.get(addressString);
        }
        return null;
    }
    
    public TypeF9(long address){
        super(address, -1, "TypeF9");
    }
    
    public static TypeF9 [] getDeviceArray() {
        RegistryEnumerateModules registryEnumerateModules = new RegistryEnumerateModules("F9");
        String[] externalDeviceAddressStrings = registryEnumerateModules.getExternalDeviceAddressStrings();
        TypeF9[] deviceArray = new TypeF9[externalDeviceAddressStrings.length];

        for (int i = 0; i < externalDeviceAddressStrings.length; i++) {
            String deviceString = externalDeviceAddressStrings[i];
            long deviceAddress = getDeviceAddressForDeviceString(deviceString);
            // These instances are not put in ModulesByAddress.
            deviceArray[i] = new TypeF9(deviceAddress);
            AppLog.vital(deviceString + " = " + deviceArray[i].AddressString);
        }
        return deviceArray;
    }
    
    protected static ExternalModule createModule(long deviceAddress){
        return new TypeF9(deviceAddress);
    }
    
    @Override
    public void read() throws IOException{
         byte [] readDeviceBlock = JANOS.readDeviceBlock(Address);
         if (readDeviceBlock.length !=  16){
             throw new IOException("Unable to read "+AddressString);  
         }
         LastReadTime = System.currentTimeMillis();
        
         for(int channel=0; channel<4;channel++){
             // Masking turns the signed short into 0..65535.
             RawIn[channel] = ArrayUtils.getShort(readDeviceBlock, channel*2) & 0xFFFF; 
         }
    }
    
    public void setChannels(int channelMask, double percent){
        
        if(0== channelMask){
            throw new RuntimeException("channelMask out of range");
        }
        // Passes a zero fade duration, which fadeChannels writes as 1.
        fadeChannels(channelMask, percent, 0);
    }
    
    public void fadeChannels(int channelMask, double percent, int duration){
        
        if(channelMask>0x07){
            throw new IllegalArgumentException("Channel must be a binary mask between 0x00 and 0x07");
        }
        
        if(percent>100){
            throw new IllegalArgumentException("Percent must be between 0 and 100");
        }
        
        if(duration>0xFFFE){
            throw new IllegalArgumentException("Fade duration must be between 0 and 65534");
        }
        
        // Levels run 1..65535: 0% gives 1, 50% gives 32768, and 100% gives 65535, stored as short
        // bits 0xFFFF.
        double val = percent / 100.0; 
        val *= 65534.0; 
        val+=1;
        
        for(int i=0; i<3; i++){
            // Bits 0-2 of the mask pick channels 0-2; the other channels keep their earlier staged
            // values.
            if(((channelMask >> i) & 0x01)==0x01){
                ArrayUtils.setShort(_writeBytes, i * 2, (short)val);
            }
        }
        for(int i=0; i<3; i++){
            if(((channelMask >> i) & 0x01)==0x01){
                // Durations are stored plus one, so 0 is written as 1 and the largest allowed
                // value, 65534, as 65535.
                ArrayUtils.setShort(_writeBytes, i * 2 + 8, (short)(duration +1));
            }
        }
    }
    
    public void commit() throws IOException {
        JANOS.writeDeviceBlock(Address, _writeBytes);
    }
    
    public void printValues(){
        
    }

    public Object get(String fieldName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
