/*
 * Carries one log request record: an identity, version code and name, OS version, country code,
 * the fullVersionYn string, a request date string and a device id. It can be built empty and
 * filled through setters, or filled in one call through the eight-argument constructor.
 */
package com.rentatix.blackbox.vo;

public class AutoboyLogVo {
    
    private int identity; //로그 요청 단위
    private int versionCode; //버전 코드
    private String versionName; //버전 명
    private String osVersion; //OS 버전 API 레벨
    private String countryCode; //국가 코드
    /**
     * Held as a String rather than a boolean, so any value the caller passes is kept as is.
     */
    private String fullVersionYn; // 전체 버전 요청 여부
    /**
     * A plain String; no date format is checked or enforced here.
     */
    private String regDate; //요청 일자
    private String deviceId; //디바이스 Id
    
    
    
    public int getIdentity() {
        return identity;
    }
    public void setIdentity(int identity) {
        this.identity = identity;
    }
    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public String getVersionName() {
        return versionName;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public String getFullVersionYn() {
        return fullVersionYn;
    }
    public void setFullVersionYn(String fullVersionYn) {
        this.fullVersionYn = fullVersionYn;
    }
    public String getRegDate() {
        return regDate;
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    
    /**
     * Leaves the two ints at 0 and all six Strings at null.
     */
    public AutoboyLogVo() {};
    
    /**
     * Parameters follow the field declaration order exactly, so swapping two String arguments at a
     * call site compiles silently and stores them in the wrong fields.
     */
    public AutoboyLogVo(int identity, int versionCode, String versionName, String osVersion, String countryCode,
            String fullVersionYn, String regDate, String deviceId) {
        // Calls Object's constructor, which Java would call implicitly anyway.
        super();
        this.identity = identity;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.osVersion = osVersion;
        this.countryCode = countryCode;
        this.fullVersionYn = fullVersionYn;
        this.regDate = regDate;
        this.deviceId = deviceId;
    }
    
}
