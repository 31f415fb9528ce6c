/*
 * Gathers the values for an activation request: a kCode, a phone number, the mac and sn values,
 * and five location fields copied from a LocationInfo.
 */
package com.quarinor.phicare.data.remote.http.entry;

import com.quarinor.phicare.data.model.location.LocationInfo;

public class KCodeActivation {
  private String country;
  private String city;
  private String province;
  private String locationCode;
  private String county;
  private String kCode;
  private String phoneNumber;
  private String mac;
  private String sn;

  public void setkCode(String kCode) {
    this.kCode = kCode;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setSn(String sn) {
    this.sn = sn;
  }

  /**
   * Copies all five location fields in one go. A null argument leaves every earlier value
   * untouched, and county is filled from getDistrict rather than from a county getter.
   */
  public void setLocation(LocationInfo locationInfo) {
    if (locationInfo != null) {
      city = locationInfo.getCity();
      province = locationInfo.getProvince();
      country = locationInfo.getCountry();
      locationCode = locationInfo.getLocationCode();
      county = locationInfo.getDistrict();
    }
  }
}
