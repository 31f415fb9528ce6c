/*
 * Serializable record of one history point: a measure id, weight, bfr and creation time, set in
 * one constructor and changeable through setters.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.io.Serializable;

// 历史数据
public class WeightHistoryInfo implements Serializable {
  private long measureId;
  private double weight;
  private double bfr;
  private long createTime;

  /**
   * Takes its four values by position; weight and bfr are both doubles, so swapping them compiles
   * without complaint. Because this constructor is declared, no no-argument one exists.
   */
  public WeightHistoryInfo(long measureId, double weight, double bfr, long createTime) {
    this.measureId = measureId;
    this.weight = weight;
    this.bfr = bfr;
    this.createTime = createTime;
  }

  public long getMeasureId() {
    return measureId;
  }

  public void setMeasureId(long measureId) {
    this.measureId = measureId;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public double getBfr() {
    return bfr;
  }

  public void setBfr(double bfr) {
    this.bfr = bfr;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }
}
