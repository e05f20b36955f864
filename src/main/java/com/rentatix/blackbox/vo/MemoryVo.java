/*
 * Reports memory figures: an error flag plus total and available amounts as doubles. Values start
 * as false and 0.0. The code fixes no unit and does not check available against total.
 */
package com.rentatix.blackbox.vo;

public class MemoryVo {
    
    private boolean isExistError;
    private double totalMemory;
    private double availableMemory;
    public boolean isExistError() {
        return isExistError;
    }
    public void setExistError(boolean isExistError) {
        this.isExistError = isExistError;
    }
    public double getTotalMemory() {
        return totalMemory;
    }
    public void setTotalMemory(double totalMemory) {
        this.totalMemory = totalMemory;
    }
    public double getAvailableMemory() {
        return availableMemory;
    }
    public void setAvailableMemory(double availableMemory) {
        this.availableMemory = availableMemory;
    }
    

    
}
