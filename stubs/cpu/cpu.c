/* Stand-in for the native library "cpu" that CpuUtil loads: it answers as the phone's ARM CPU
   with NEON, the CPU the app's audio tool is built for. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_torvibex_ringtoneslicer_util_CpuUtil_getCpuFamily(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "ARM");
}

JNIEXPORT jboolean JNICALL Java_com_torvibex_ringtoneslicer_util_CpuUtil_isArmCpu(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_torvibex_ringtoneslicer_util_CpuUtil_isNeonSupport(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}
