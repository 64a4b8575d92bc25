/*
 * Stand-in for the app's JNI library behind com.syritor.util.SUtils.getVal1..4.
 * It returns the stand-in server's own AES key (getVal1), IV (getVal2), algorithm (getVal3)
 * and cipher transformation (getVal4); the stand-in server in stubs/java decrypts request
 * bodies with the same values. The original app's values are not known and not used.
 * Built by build/native.sh with gcc for this machine.
 */
#include <jni.h>

#define STANDIN_KEY "standin-key-0123"
#define STANDIN_IV "standin-iv-45678"

JNIEXPORT jstring JNICALL Java_com_syritor_util_SUtils_getVal1(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_KEY);
}

JNIEXPORT jstring JNICALL Java_com_syritor_util_SUtils_getVal2(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_IV);
}

JNIEXPORT jstring JNICALL Java_com_syritor_util_SUtils_getVal3(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "AES");
}

JNIEXPORT jstring JNICALL Java_com_syritor_util_SUtils_getVal4(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "AES/CBC/PKCS5Padding");
}
