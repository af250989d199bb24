/*
 * Stands for the app's native library "urlsign" (UrlSign.getNativeData), whose binary is absent and whose
 * signing hides values from a reader. This stand-in returns the query unsigned; the backend replacement
 * accepts unsigned legacy requests. Built by gcc for the machine's architecture (stubs/pom.xml).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_tormelin_common_UrlSign_getNativeData(JNIEnv *env, jobject thiz, jstring indata, jobject context) {
    return indata;
}
