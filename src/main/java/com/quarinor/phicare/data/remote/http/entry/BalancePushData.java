/*
 * Pairs a lock flag with an integer raw-data id, both set through setters.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class BalancePushData {
  /**
   * Stays false until setHasLock is called.
   */
  private boolean hasLock;
  /**
   * Stays 0 until set; nothing here checks that an id is positive.
   */
  private int balanceRawDataId;

  public void setHasLock(boolean hasLock) {
    this.hasLock = hasLock;
  }

  public void setBalanceRawDataId(int balanceRawDataId) {
    this.balanceRawDataId = balanceRawDataId;
  }
  public boolean getHasLock(){
    return hasLock;
  }
  public int getBalanceRawDataId(){
    return balanceRawDataId;
  }
}
