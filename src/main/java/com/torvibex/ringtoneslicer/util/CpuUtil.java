/*
 * Native CPU queries; the "cpu" library loads on first use of the class.
 */
package com.torvibex.ringtoneslicer.util;

public class CpuUtil {
    static {
        System.loadLibrary("cpu");
    }

    public static native String getCpuFamily();

    public static native boolean isArmCpu();

    public static native boolean isNeonSupport();

}
