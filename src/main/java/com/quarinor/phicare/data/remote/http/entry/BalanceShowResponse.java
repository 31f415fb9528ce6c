/*
 * Declares no fields and only an empty constructor, so every instance carries no data.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class BalanceShowResponse {
  public BalanceShowResponse(){

  }
}
