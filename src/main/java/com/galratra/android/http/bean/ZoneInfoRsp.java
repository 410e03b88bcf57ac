/*
 * Holds location and time zone details alongside an ip string: zone id and name, region, area and
 * country codes and names, city, and longitude and latitude. Every value is a String, so callers
 * must parse the coordinates before any arithmetic. There is no constructor or setter, so each
 * field is null unless set by reflection.
 */
package com.galratra.android.http.bean;

public class ZoneInfoRsp {

    private String time_zone_id;
    private String time_zone_name;
    private String region_name;
    private String region_code;
    private String area_code;
    private String longitude;
    private String latitude;
    private String country_code;
    private String country_name;
    private String ip;
    private String city;

    public String getTime_zone_id() {
        return time_zone_id;
    }

    public String getTime_zone_name() {
        return time_zone_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getRegion_code() {
        return region_code;
    }

    public String getArea_code() {
        return area_code;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }
}
