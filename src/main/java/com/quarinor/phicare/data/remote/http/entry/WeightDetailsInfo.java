/*
 * Serializable holder for one detailed measurement record whose 32 values, from height and weight
 * through the Bfr and Slm groups to the creation time, are all kept as Strings. A single
 * constructor takes every value by position; setters can then replace any single value, getters
 * return values unchanged, and toString prints them all. No value is parsed or checked, so numbers
 * arrive and leave as text, and null passes through.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.io.Serializable;

public class WeightDetailsInfo implements Serializable {
  /**
   * Each field is a String, so values such as height or weight keep whatever text and formatting
   * the caller supplied; arithmetic needs parsing first.
   */
  private String height;
  private String weight;
  private String sex;
  private String age;
  private String exf;
  private String lnf;
  private String tf;
  private String tfr;
  private String lbm;
  private String slm;
  private String pm;
  private String fm;
  private String bfr;
  private String ee;
  private String od;
  private String mc;
  private String wc;
  private String bmr;
  private String msw;
  private String vfr;
  /**
   * The five fields after bodyAge and the five after those share the Bfr and Slm suffixes, with
   * the prefixes ra, la, rl, ll and tr in the same order in both groups.
   */
  private String bodyAge;
  private String raBfr;
  private String laBfr;
  private String rlBfr;
  private String llBfr;
  private String trBfr;
  private String raSlm;
  private String laSlm;
  private String rlSlm;
  private String llSlm;
  private String trSlm;
  /**
   * Text here, unlike the long createTime in WeighInfo and WeightHistoryInfo.
   */
  private String createTime;

  /**
   * Assigns all 32 values in declaration order. Every parameter is a String, so swapping two
   * arguments still compiles and stores values in the wrong fields. Because this constructor is
   * declared, Java provides no no-argument one, so every instance needs all 32 values up front.
   */
  public WeightDetailsInfo(
      String height,
      String weight,
      String sex,
      String age,
      String exf,
      String lnf,
      String tf,
      String tfr,
      String lbm,
      String slm,
      String pm,
      String fm,
      String bfr,
      String ee,
      String od,
      String mc,
      String wc,
      String bmr,
      String msw,
      String vfr,
      String bodyAge,
      String raBfr,
      String laBfr,
      String rlBfr,
      String llBfr,
      String trBfr,
      String raSlm,
      String laSlm,
      String rlSlm,
      String llSlm,
      String trSlm,
      String createTime) {
    // No null or format check runs here; each argument is stored exactly as given.
    this.height = height;
    this.weight = weight;
    this.sex = sex;
    this.age = age;
    this.exf = exf;
    this.lnf = lnf;
    this.tf = tf;
    this.tfr = tfr;
    this.lbm = lbm;
    this.slm = slm;
    this.pm = pm;
    this.fm = fm;
    this.bfr = bfr;
    this.ee = ee;
    this.od = od;
    this.mc = mc;
    this.wc = wc;
    this.bmr = bmr;
    this.msw = msw;
    this.vfr = vfr;
    this.bodyAge = bodyAge;
    this.raBfr = raBfr;
    this.laBfr = laBfr;
    this.rlBfr = rlBfr;
    this.llBfr = llBfr;
    this.trBfr = trBfr;
    this.raSlm = raSlm;
    this.laSlm = laSlm;
    this.rlSlm = rlSlm;
    this.llSlm = llSlm;
    this.trSlm = trSlm;
    this.createTime = createTime;
  }

  /**
   * Getters hand back the stored String as is, null included.
   */
  public String getHeight() {
    return height;
  }

  /**
   * Setters overwrite one value without touching the others or validating the text.
   */
  public void setHeight(String height) {
    this.height = height;
  }

  /**
   * Returned as text, so a stored "65.5" comes back as that same String, not as a number.
   */
  public String getWeight() {
    return weight;
  }

  public void setWeight(String weight) {
    this.weight = weight;
  }

  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public String getAge() {
    return age;
  }

  public void setAge(String age) {
    this.age = age;
  }

  public String getExf() {
    return exf;
  }

  public void setExf(String exf) {
    this.exf = exf;
  }

  public String getLnf() {
    return lnf;
  }

  public void setLnf(String lnf) {
    this.lnf = lnf;
  }

  public String getTf() {
    return tf;
  }

  public void setTf(String tf) {
    this.tf = tf;
  }

  public String getTfr() {
    return tfr;
  }

  public void setTfr(String tfr) {
    this.tfr = tfr;
  }

  public String getLbm() {
    return lbm;
  }

  public void setLbm(String lbm) {
    this.lbm = lbm;
  }

  public String getSlm() {
    return slm;
  }

  public void setSlm(String slm) {
    this.slm = slm;
  }

  public String getPm() {
    return pm;
  }

  public void setPm(String pm) {
    this.pm = pm;
  }

  public String getFm() {
    return fm;
  }

  public void setFm(String fm) {
    this.fm = fm;
  }

  /**
   * Returns text here, while WeighInfo.getBfr returns a double, so code moving values between the
   * two must parse.
   */
  public String getBfr() {
    return bfr;
  }

  public void setBfr(String bfr) {
    this.bfr = bfr;
  }

  public String getEe() {
    return ee;
  }

  public void setEe(String ee) {
    this.ee = ee;
  }

  public String getOd() {
    return od;
  }

  public void setOd(String od) {
    this.od = od;
  }

  public String getMc() {
    return mc;
  }

  public void setMc(String mc) {
    this.mc = mc;
  }

  public String getWc() {
    return wc;
  }

  public void setWc(String wc) {
    this.wc = wc;
  }

  public String getBmr() {
    return bmr;
  }

  public void setBmr(String bmr) {
    this.bmr = bmr;
  }

  public String getMsw() {
    return msw;
  }

  public void setMsw(String msw) {
    this.msw = msw;
  }

  public String getVfr() {
    return vfr;
  }

  public void setVfr(String vfr) {
    this.vfr = vfr;
  }

  public String getBodyAge() {
    return bodyAge;
  }

  public void setBodyAge(String bodyAge) {
    this.bodyAge = bodyAge;
  }

  /**
   * The ra, la, rl, ll and tr getters and setters follow this same pattern for both the Bfr and
   * Slm groups.
   */
  public String getRaBfr() {
    return raBfr;
  }

  public void setRaBfr(String raBfr) {
    this.raBfr = raBfr;
  }

  public String getLaBfr() {
    return laBfr;
  }

  public void setLaBfr(String laBfr) {
    this.laBfr = laBfr;
  }

  public String getRlBfr() {
    return rlBfr;
  }

  public void setRlBfr(String rlBfr) {
    this.rlBfr = rlBfr;
  }

  public String getLlBfr() {
    return llBfr;
  }

  public void setLlBfr(String llBfr) {
    this.llBfr = llBfr;
  }

  public String getTrBfr() {
    return trBfr;
  }

  public void setTrBfr(String trBfr) {
    this.trBfr = trBfr;
  }

  public String getRaSlm() {
    return raSlm;
  }

  public void setRaSlm(String raSlm) {
    this.raSlm = raSlm;
  }

  public String getLaSlm() {
    return laSlm;
  }

  public void setLaSlm(String laSlm) {
    this.laSlm = laSlm;
  }

  public String getRlSlm() {
    return rlSlm;
  }

  public void setRlSlm(String rlSlm) {
    this.rlSlm = rlSlm;
  }

  public String getLlSlm() {
    return llSlm;
  }

  public void setLlSlm(String llSlm) {
    this.llSlm = llSlm;
  }

  public String getTrSlm() {
    return trSlm;
  }

  public void setTrSlm(String trSlm) {
    this.trSlm = trSlm;
  }

  /**
   * Returns the creation time as text; its format is whatever the constructor or setter received.
   */
  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  /**
   * Builds one line listing every field in declaration order, with each value in single quotes, so
   * a null prints as 'null' and an empty string as ''. The prefix reads WeightDetailsRequest
   * rather than the class name, which matters when searching logs.
   */
  @Override
  public String toString() {
    return "WeightDetailsRequest{"
        + "height='"
        + height
        + '\''
        + ", weight='"
        + weight
        + '\''
        + ", sex='"
        + sex
        + '\''
        + ", age='"
        + age
        + '\''
        + ", exf='"
        + exf
        + '\''
        + ", lnf='"
        + lnf
        + '\''
        + ", tf='"
        + tf
        + '\''
        + ", tfr='"
        + tfr
        + '\''
        + ", lbm='"
        + lbm
        + '\''
        + ", slm='"
        + slm
        + '\''
        + ", pm='"
        + pm
        + '\''
        + ", fm='"
        + fm
        + '\''
        + ", bfr='"
        + bfr
        + '\''
        + ", ee='"
        + ee
        + '\''
        + ", od='"
        + od
        + '\''
        + ", mc='"
        + mc
        + '\''
        + ", wc='"
        + wc
        + '\''
        + ", bmr='"
        + bmr
        + '\''
        + ", msw='"
        + msw
        + '\''
        + ", vfr='"
        + vfr
        + '\''
        + ", bodyAge='"
        + bodyAge
        + '\''
        + ", raBfr='"
        + raBfr
        + '\''
        + ", laBfr='"
        + laBfr
        + '\''
        + ", rlBfr='"
        + rlBfr
        + '\''
        + ", llBfr='"
        + llBfr
        + '\''
        + ", trBfr='"
        + trBfr
        + '\''
        + ", raSlm='"
        + raSlm
        + '\''
        + ", laSlm='"
        + laSlm
        + '\''
        + ", rlSlm='"
        + rlSlm
        + '\''
        + ", llSlm='"
        + llSlm
        + '\''
        + ", trSlm='"
        + trSlm
        + '\''
        + ", createTime='"
        + createTime
        + '\''
        + '}';
  }
}
