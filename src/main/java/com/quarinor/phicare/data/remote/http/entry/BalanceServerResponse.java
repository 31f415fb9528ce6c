/*
 * Holds a status, a description and a list of server entries, and picks one entry at random on
 * request.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.util.List;
import java.util.Random;

public class BalanceServerResponse {
  private String status;
  private String description;
  private List<BalanceServerInfo> data;

  public BalanceServerResponse() {
  }

  public List getData() {
    return this.data;
  }

  public String getDescription() {
    return this.description;
  }

  public String getStatus() {
    return this.status;
  }

  /**
   * Uses a fresh Random on each call, so two calls may return different entries; returns null when
   * data is null, and a non-null list must hold at least one entry because nextInt needs a
   * positive bound.
   */
  public BalanceServerInfo getServerInfo() {
    BalanceServerInfo balanceServerInfo = null;
    if (this.data != null) {
      Random random = new Random();
      balanceServerInfo = this.data.get(random.nextInt(this.data.size()));
    }
    return balanceServerInfo;
  }
}
