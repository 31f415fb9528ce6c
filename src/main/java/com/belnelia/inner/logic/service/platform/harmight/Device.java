/*
 * Holds one device's description as a plain mutable record. Each getter and setter only reads or
 * writes its matching field, with no checks, conversion or defaults. The fields are
 * package-private, so code in the same package can also set them directly. Unset int fields read
 * as 0 and unset object fields as null. The hashed identifier fields are stored exactly as given:
 * nothing here derives them from the raw did, dpid or mac values or checks them against those
 * values.
 */
package com.belnelia.inner.logic.service.platform.harmight;

class Device {

    //设备操作系统，ios或android
    String os;

    //设备品牌
    String make;

    //设备具体型号
    String model;

    //系统版本
    String osv;

    //是否支持JS，0不支持，1支持
    int js;

    //设备类型
    int devicetype;

    //运营商
    String carrier;

    //是原始的sysua
    String sysua;

    //是原始的ua或userAgent
    String ua;

    //设备ip
    String ip;

    //地理位置
    Geo geo;

    //设备唯一标识
    String did;

    //设备UUID
    String dpid;

    //设备ID的MD5
    String didmd5;

    //硬件设备的物理地址
    String mac;

    //dpid的MD5
    String dpidmd5;

    //mac的MD5
    String macmd5;

    //dpid的SHA1
    String dpidsha1;
    //mac的SHA1
    String macsha1;

    //设备ID的SHA1
    String didsha1;

    //ios 广告标识符
    String ifa;

    //设备扩展信息
    DeviceExt ext;

    //语言
    String language;

    //设备的屏幕尺寸，像素值
    int w;

    /**
     * Screen height, paired with w and read in the same pixel unit; neither value is checked for
     * being positive.
     */
    int h;

    //设备网络连接类型
    int connectiontype;


    /**
     * Accessors below are bare pass-throughs, so a caller that needs a value filled in must set it
     * before the record is read.
     */
    public String getCarrier() {
        return carrier;
    }

    public int getConnectiontype() {
        return connectiontype;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public String getDid() {
        return did;
    }

    public String getDidmd5() {
        return didmd5;
    }

    public String getDidsha1() {
        return didsha1;
    }

    public String getDpid() {
        return dpid;
    }

    public String getDpidmd5() {
        return dpidmd5;
    }

    public String getDpidsha1() {
        return dpidsha1;
    }

    public DeviceExt getExt() {
        return ext;
    }

    public Geo getGeo() {
        return geo;
    }

    public int getH() {
        return h;
    }

    public String getIfa() {
        return ifa;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Returns whatever was stored; the 0/1 meaning in the field comment is not enforced, so any
     * int can come back.
     */
    public int getJs() {
        return js;
    }

    public String getLanguage() {
        return language;
    }

    public String getMac() {
        return mac;
    }

    public String getMacmd5() {
        return macmd5;
    }

    public String getMacsha1() {
        return macsha1;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String getSysua() {
        return sysua;
    }

    public String getUa() {
        return ua;
    }

    public int getW() {
        return w;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDidmd5(String didmd5) {
        this.didmd5 = didmd5;
    }

    public void setDidsha1(String didsha1) {
        this.didsha1 = didsha1;
    }

    public void setDpid(String dpid) {
        this.dpid = dpid;
    }

    public void setDpidmd5(String dpidmd5) {
        this.dpidmd5 = dpidmd5;
    }

    public void setDpidsha1(String dpidsha1) {
        this.dpidsha1 = dpidsha1;
    }

    /**
     * Stores the reference as given, so later changes to that extension object show through
     * getExt.
     */
    public void setExt(DeviceExt ext) {
        this.ext = ext;
    }

    /**
     * Null is accepted and simply leaves the record without a location.
     */
    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    /**
     * Accepts any int, including zero or negative, since nothing validates screen dimensions.
     */
    public void setH(int h) {
        this.h = h;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJs(int js) {
        this.js = js;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMacmd5(String macmd5) {
        this.macmd5 = macmd5;
    }

    public void setMacsha1(String macsha1) {
        this.macsha1 = macsha1;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setSysua(String sysua) {
        this.sysua = sysua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setW(int w) {
        this.w = w;
    }
}
