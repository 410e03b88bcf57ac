/*
 * Holds a country's name and code with its list of phone numbers. Accessor names differ from
 * fields (getCountry reads country_name, getPhoneList reads phone_num_list), and the field names
 * are what drive name-based JSON mapping.
 */
package com.galratra.android.http.bean;

import java.util.List;

public class MeetingPhoneRsp {
    private String country_name;
    private String country_code;
    private List<String> phone_num_list;

    public String getCountry() {
        return country_name;
    }

    public void setCountry(String country) {
        this.country_name = country;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public List<String> getPhoneList() {
        return phone_num_list;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phone_num_list = phoneList;
    }

    /**
     * The label printed is MeetingPhoneInfo, not the class name, which matters when searching
     * logs.
     */
    @Override
    public String toString() {
        return "MeetingPhoneInfo{" +
                "country_name='" + country_name + '\'' +
                ", country_code='" + country_code + '\'' +
                ", phone_num_list=" + phone_num_list +
                '}';
    }
}
