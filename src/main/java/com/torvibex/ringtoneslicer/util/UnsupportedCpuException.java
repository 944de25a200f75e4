/*
 * Checked exception thrown by BinaryInstaller's worker when the CPU is not ARM.
 */
package com.torvibex.ringtoneslicer.util;

public final class UnsupportedCpuException extends  Exception {}
