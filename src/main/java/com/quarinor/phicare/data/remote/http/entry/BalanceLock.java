/*
 * Carries a single member id, set after no-argument construction; the class offers no getter for
 * it.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class BalanceLock {
  private String memberId;
  public BalanceLock(){

  }
  public void setMemberId(String memberId){
    this.memberId = memberId;
  }
}
