/*
 * Wraps a status, a description and a nested data object, and exposes that object's code and
 * message directly.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class KCodeActivationResponse {
  private String description;
  private String status;
  private KCodeResponseData data;

  public String getDescription() {
    return description;
  }

  public String getStatus() {
    return status;
  }

  /**
   * Delegates to data, so the response must hold a data object; with data null, this method,
   * getMessage and toString all throw NullPointerException.
   */
  public String getCode() {
    return data.getCode();
  }

  public String getMessage() {
    return data.getMessage();
  }

  @Override
  public String toString() {
    return "KCodeActivationResponse{"
        + "description="
        + description
        + " , status='"
        + status
        + " , data='"
        + data.toString()
        + "}";
  }
}
