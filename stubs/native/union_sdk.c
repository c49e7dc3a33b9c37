/*
 * Stand-in for the game engine's native library libunion-sdk: the other end of
 * com.dalrevex.sdk.base.api.SDKBase (System.loadLibrary("union-sdk")).
 * SDKBase.doCallback hands every doApi answer to the static native callBack; here it is printed
 * to stderr (stdout from native code would upset surefire's channel to its forked JVM).
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        fputs("null", stderr);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return; /* OutOfMemoryError is pending */
    }
    fputs(chars, stderr);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* public static native void callBack(String apiName, int code, String msg, String data) */
JNIEXPORT void JNICALL Java_com_dalrevex_sdk_base_api_SDKBase_callBack(JNIEnv *env, jclass clazz,
        jstring apiName, jint code, jstring msg, jstring data) {
    (void) clazz;
    fputs("union-sdk callBack: apiName=", stderr);
    print_string(env, apiName);
    fprintf(stderr, " code=%d msg=", (int) code);
    print_string(env, msg);
    fputs(" data=", stderr);
    print_string(env, data);
    fputc('\n', stderr);
    fflush(stderr);
}
