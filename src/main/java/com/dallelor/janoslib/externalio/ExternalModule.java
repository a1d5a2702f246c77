/*
 * Base for external I/O modules: holds a device address and its 16-digit upper-case hex form, a
 * type index and type string, read and write times and a raw data block, and leaves read, commit,
 * printValues and get to subclasses. Static helpers turn a device-order registry entry into a
 * 64-bit address. A map and a sensor-port object are shared by every subclass.
 */
package com.dallelor.janoslib.externalio;

import com.dallelor.janoslib.text.QuickDateFormat;
import com.dallelor.sensor.SensorPort;
import com.dallelor.system.JANOS;

import java.io.IOException;
import java.util.Hashtable;

public abstract class ExternalModule {

    private final static String EXTERNAL_DEVICEORDER_REGISTRY_STRING="Externals/DeviceOrder";
    
    public long Address;
    public String AddressString;
    public int TypeIndex;
    public String TypeString;
    public long LastReadTime;
    public long LastWriteTime;
    protected byte [] _dataBlock;
    
    protected static String[] _externalDevices;
    /**
     * Keyed by the registry address string and shared by all subclasses, so getByIndex hands back
     * one instance per entry.
     */
    protected static final Hashtable<String,ExternalModule> ModulesByAddress = new Hashtable<>();

    protected final static SensorPort SENSOR_PORT = new SensorPort();
    protected final static QuickDateFormat  QUICK_DATE_FORMAT = new QuickDateFormat("yyyy-MM-dd HH:mm:ss zzz");
    
     protected static long getDeviceAddressForDeviceString(String modString){
        String addressString = JANOS.getRegistryString(String.format("%s/%s", EXTERNAL_DEVICEORDER_REGISTRY_STRING, modString), "");
        System.out.println("addressString = "+addressString);
        int len = addressString.length();
        // The value needs more than 8 hex digits, or substring or parseLong throws, as it does
        // with the empty default. Parsing the two halves separately keeps a 16-digit address with
        // its top bit set from overflowing parseLong.
        long address = Long.parseLong(addressString.substring(0, len - 8), 16);
        
        //all but the last 8 hex digits form the upper 32 bits
        address <<= 32;
        address += Long.parseLong(addressString.substring(len - 8), 16);
        return address;
    }
    
    protected static int getIndexForAddress(long address){
        //list the device order keys from the registry
        
        String[] externalDeviceOrderKeys = JANOS.getRegistryList(EXTERNAL_DEVICEORDER_REGISTRY_STRING);
        for(String externalDeviceKey:externalDeviceOrderKeys){
            System.out.println("externalDeviceKey = "+externalDeviceKey);
        }
        
        
        
        // Returns 0, so a negative constructor index gives TypeIndex 0 and a type string ending in
        // _0.
        return 0;
    }
    
    
    
    public ExternalModule(long address, int index, String typeString){
        setAddress(address);
        System.out.println(Address + " index = "+index);
        if(0>index){
            index = getIndexForAddress(address);
            System.out.println(Address + " index is now "+index);
        }
        
        this.TypeIndex = index;
        this.TypeString = typeString + "_" +index;

    }
    
    private void setAddress(long address){
        this.Address = address;
        // Left-pads to 16 digits, so 0xAB becomes 00000000000000AB.
        this.AddressString = "0000000000000000" + Long.toHexString(address);
        this.AddressString = this.AddressString.substring(this.AddressString.length()-16);
        this.AddressString = this.AddressString.toUpperCase();   
    }
    
    public long getMinReadInterval(){
        return 0;
    }
    
    public abstract void read() throws Throwable;
    public abstract void commit() throws IOException;
    
    public byte [] getDataBlock(){
        return _dataBlock;
    }
    
    
    public abstract void printValues();
    
    public float scaleValue(int raw, double min, double max) {
        // Linear over 0..65535, so raw 32768 with a range of -10..10 gives about 0.00015.
        double percent = raw / 65535.0;
        return (float) ((percent * (max - min)) + min);
    }
    
    public abstract Object get(String fieldName);
}
