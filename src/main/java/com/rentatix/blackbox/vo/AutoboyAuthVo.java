/*
 * Bundles two boolean flags with a VersionVo reference. With no constructor declared, both flags
 * start false and versionVo starts null until its setter is called.
 */
package com.rentatix.blackbox.vo;

public class AutoboyAuthVo {

    private boolean isProVersion;
    private boolean parentId;
    private VersionVo versionVo;
    
    public boolean isProVersion() {
        return isProVersion;
    }
    public void setProVersion(boolean isProVersion) {
        this.isProVersion = isProVersion;
    }
    public boolean isParentId() {
        return parentId;
    }
    public void setParentId(boolean parentId) {
        this.parentId = parentId;
    }
    public VersionVo getVersionVo() {
        return versionVo;
    }
    public void setVersionVo(VersionVo versionVo) {
        this.versionVo = versionVo;
    }
    
}
