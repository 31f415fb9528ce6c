/*
 * Holds a place as five strings and derives two display names from them: getCityName falls back to
 * the province, and getAddress joins the non-empty parts. It is Serializable, so it can be passed
 * whole.
 */
package com.quarinor.phicare.data.model.location;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A place of the user or the scale: region code, country, province, city and district.
 */
public class LocationInfo implements Serializable {

    /**
     * A fixed id lets serialized objects read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String locationCode;
    private String country;
    private String province;
    private String city;
    private String district;

    /**
     * Leaves every field null, to be filled by the setters.
     */
    public LocationInfo() {
    }

    public LocationInfo(String locationCode, String country, String province, String city,
            String district) {
        this.locationCode = locationCode;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /** The city, else the province (a region without cities). */
    public String getCityName() {
        // TextUtils.isEmpty covers both null and "", so city "" with province "Beijing" gives
        // "Beijing".
        return TextUtils.isEmpty(city) ? province : city;
    }

    /** Province, city and district, without repeats or blanks, e.g. "California Los Angeles". */
    public String getAddress() {
        StringBuilder address = new StringBuilder();
        // Holds the part appended last, so only a repeat of the part right before it is dropped;
        // "Beijing", "Beijing", "Chaoyang" gives "Beijing Chaoyang".
        String last = null;
        for (String part : new String[] {province, city, district}) {
            if (!TextUtils.isEmpty(part) && !part.equals(last)) {
                // The space goes only between parts, so the text never starts or ends with one.
                if (address.length() > 0) {
                    address.append(' ');
                }
                address.append(part);
                last = part;
            }
        }
        // When all three parts are empty or null, the result is "".
        return address.toString();
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "LocationInfo{code=" + locationCode + ", country=" + country + ", province="
                + province + ", city=" + city + ", district=" + district + "}";
    }
}
