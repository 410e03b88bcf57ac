/*
 * Describes a device by system id; hardware type is always DEFAULT_TYPE, the name is empty and
 * state stays 0.
 */
package com.galratra.android.http.bean;

public class DeviceInfo{
    private static final long DEFAULT_TYPE = 1;

    public long system_id;
    public long hardware_type;
    public String hardware_name;
    public int state;

    public DeviceInfo(long device_id){
        system_id = device_id;
        hardware_type = DEFAULT_TYPE;
        hardware_name = "";
    }

    public DeviceInfo(String device_id){
        // Long.valueOf throws NumberFormatException for a null or non-numeric id; "123" gives 123.
        system_id = Long.valueOf(device_id).longValue();
        hardware_type = DEFAULT_TYPE;
        hardware_name = "";
    }

}
