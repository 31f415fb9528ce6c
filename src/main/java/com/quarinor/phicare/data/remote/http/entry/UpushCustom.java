/*
 * Models a custom push message: a type string, a description, a BalancePushData payload, and
 * electrode number, weight and lock values. It also defines string constants for action names,
 * payload key names and type values.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class UpushCustom {
  /**
   * The three ACTION constants are plain strings that share one prefix; any code that sends or
   * matches these actions must use exactly the same text.
   */
  public static final String ACTION_UPUSH_LOGIN_OUT = "com.quarinor.smartwatchapp.loginOut";
  public static final String ACTION_UPUSH_NEW_LOCKED_DATA =
      "com.quarinor.smartwatchapp.newLockedData";
  public static final String ACTION_UPUSH_NEW_DATA_TO_ASSIGN =
      "com.quarinor.smartwatchapp.newDataToAssign";

  /**
   * Key names are kept as constants so callers spell them one way; the key string itself keeps the
   * spelling pushDiscription.
   */
  public static final String PUSH_DISCRIPTION = "pushDiscription";
  public static final String ELECTRODE_NUMBER = "electrodeNumber";
  public static final String WEIGHT = "weight";
  public static final String TYPE_BALANCE_DATA_PUSH = "balance_data_push";
  public static final String TYPE_LOGOUT = "logout";
  private String type;
  private String description;
  private BalancePushData data;
  private int electrodeNumber;
  private double weight;
  /**
   * Primitive fields default to 0, 0.0 and false when never set, so an absent value can't be told
   * apart from a real zero or false.
   */
  private boolean lock;

  /**
   * The accessor names use PushType and PushDiscription, while the fields they read and write are
   * type and description.
   */
  public String getPushType() {
    return type;
  }

  public void setPushType(String type) {
    this.type = type;
  }

  public String getPushDiscription() {
    return description;
  }

  public void setPushDiscription(String description) {
    this.description = description;
  }

  public void setData(BalancePushData data) {
    this.data = data;
  }

  public BalancePushData getData() {
    return this.data;
  }

  public boolean isLock() {
    return lock;
  }

  public void setLock(boolean lock) {
    this.lock = lock;
  }

  public int getElectrodeNumber() {
    return electrodeNumber;
  }

  public void setElectrodeNumber(int electrodeNumber) {
    this.electrodeNumber = electrodeNumber;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  /**
   * data is printed through its own toString; BalancePushData does not override it, so the payload
   * shows in the default class-and-hash form.
   */
  @Override
  public String toString() {
    return "UpushCustom{" + "type='" + type + '\'' + ", description='" + description + '\'' +
        ", data=" + data + ", electrodeNumber=" + electrodeNumber + ", weight=" + weight +
        ", lock=" + lock + '}';
  }
}
