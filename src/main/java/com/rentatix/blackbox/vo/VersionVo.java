/*
 * Describes one app version entry: a version code and name, a registration date string, a version
 * type, the forceYn string and a target version. No constructor is declared, so the ints start at
 * 0 and the Strings at null until the setters fill them.
 */
package com.rentatix.blackbox.vo;

public class VersionVo {
        
    private int appVersionCode;
    private String appVersionName;
    private String regDate;
    /**
     * A plain int; this class defines no set of allowed values.
     */
    private int versionType;
    /**
     * Kept as a String, so any value passed in is stored unchanged.
     */
    private String forceYn; // 강제 업데이트 여부 
    private int targetVersion; //강제 업데이트 타켓 버전
    
    
    public int getAppVersionCode() {
        return appVersionCode;
    }
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
    public String getAppVersionName() {
        return appVersionName;
    }
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }
    public String getRegDate() {
        return regDate;
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
    public int getVersionType() {
        return versionType;
    }
    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
    public String getForceYn() {
        return forceYn;
    }
    public void setForceYn(String forceYn) {
        this.forceYn = forceYn;
    }
    public int getTargetVersion() {
        return targetVersion;
    }
    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }
    
    
}
