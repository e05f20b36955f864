/*
 * Carries one ad log entry: a request identity, the ad id, country code, app version, OS version,
 * OS kind, a registration date string and an action type. The five-argument constructor fills only
 * the ad id and the four device strings. Identity, regDate and actionType then keep their defaults
 * until their setters run.
 */
package com.rentatix.blackbox.vo;

public class AdLogVo {
    
    private int identity; //광고 요청 단위
    private int advId; //광고 Id
    private String countryCode; // 국가 코드 
    private String appVersion; //App 버전
    private String osVersion; //OS 버전 API 레벨
    private String osKind; //OS 종류
    /**
     * Kept as a String, so its format is whatever the caller supplies.
     */
    private String regDate; // 등록 일자
    
    private int actionType; // 광고 Action 타입
    
    
    
    public int getIdentity() {
        return identity;
    }
    public void setIdentity(int identity) {
        this.identity = identity;
    }
    public int getAdvId() {
        return advId;
    }
    public void setAdvId(int advId) {
        this.advId = advId;
    }
    public String getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getOsKind() {
        return osKind;
    }
    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }
    public String getRegDate() {
        return regDate;
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
    
    /**
     * Leaves every int at 0 and every String at null.
     */
    public AdLogVo() {};
    
    /**
     * Identity, regDate and actionType are not parameters, so they stay 0, null and 0 unless set
     * afterwards.
     */
    public AdLogVo(int advId, String countryCode, String appVersion, String osVersion, String osKind) {
        this.advId = advId;
        this.countryCode = countryCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.osKind = osKind;
    }
    public int getActionType() {
        return actionType;
    }
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
    
}
