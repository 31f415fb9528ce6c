/*
 * Holds targetBfr and targetWeight as floats, plus the bfrStandard and weightStandard int arrays,
 * with a toString that prints the array contents.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.util.Arrays;

public class UserTargetInfo {
  private float targetBfr;
  private float targetWeight;
  private int[] bfrStandard;
  private int[] weightStandard;

  public float getTargetBfr() {
    return targetBfr;
  }

  public void setTargetBfr(float targetBfr) {
    this.targetBfr = targetBfr;
  }

  public float getTargetWeight() {
    return targetWeight;
  }

  public void setTargetWeight(float targetWeight) {
    this.targetWeight = targetWeight;
  }

  /**
   * Returns the stored array itself rather than a copy, so a caller writing into it changes this
   * object; the setter likewise keeps the caller's array.
   */
  public int[] getBfrStandard() {
    return bfrStandard;
  }

  public void setBfrStandard(int[] bfrStandard) {
    this.bfrStandard = bfrStandard;
  }

  public int[] getWeightStandard() {
    return weightStandard;
  }

  public void setWeightStandard(int[] weightStandard) {
    this.weightStandard = weightStandard;
  }

  /**
   * Arrays.toString prints the elements, for example [1, 2, 3], and prints null for an unset array
   * instead of throwing.
   */
  @Override
  public String toString() {
    return "UserTargetInfo{"
        + "targetBfr="
        + targetBfr
        + ", targetWeight="
        + targetWeight
        + ", bfrStandard="
        + Arrays.toString(bfrStandard)
        + ", weightStandard="
        + Arrays.toString(weightStandard)
        + '}';
  }
}
