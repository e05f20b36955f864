/*
 * Checked exception with no message of its own, created either empty or wrapping a cause
 * Throwable.
 */
package com.rentatix.blackbox.recode;

public class CameraHardwareException extends Exception {
    private static final long serialVersionUID = -4453804913829319918L;

    public CameraHardwareException() { super(); }
    public CameraHardwareException(Throwable tr) { super(tr); }
}
