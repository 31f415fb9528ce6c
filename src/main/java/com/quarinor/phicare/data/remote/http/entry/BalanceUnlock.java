/*
 * Carries a single member id, set after no-argument construction; the class offers no getter for
 * it.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class BalanceUnlock {
  private String memberId;
  public BalanceUnlock(){

  }
  public void setMemberId(String memberId){
    this.memberId = memberId;
  }
}
