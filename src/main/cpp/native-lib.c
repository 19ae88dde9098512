/*
 * native-lib: the JNI side of cn.wandersnail.bleutility.native_.NativeLib.
 * initialize() remembers the package of the Context it is given and tells whether it is the app's
 * own; checkAppLegality() throws while no such initialize() has happened. The client credentials
 * and the mail password are not kept here: they come from the run's environment
 * (BLEUTILITY_CLIENT_USER, BLEUTILITY_CLIENT_PASSWORD, BLEUTILITY_EMAIL_PASSWORD), empty when unset.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define APP_PACKAGE "navovo.blehelper"

static int legal = 0;

static const char *env_or_empty(const char *name) {
    const char *value = getenv(name);
    return value ? value : "";
}

JNIEXPORT jboolean JNICALL
Java_cn_wandersnail_bleutility_native_1_NativeLib_initialize(JNIEnv *env, jobject thiz, jobject context) {
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
    if ((*env)->ExceptionCheck(env) || name == NULL) return JNI_FALSE;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    legal = strcmp(chars, APP_PACKAGE) == 0;
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return legal ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_cn_wandersnail_bleutility_native_1_NativeLib_checkAppLegality(JNIEnv *env, jobject thiz) {
    if (!legal) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
        (*env)->ThrowNew(env, ex, "illegal app");
    }
}

JNIEXPORT jobjectArray JNICALL
Java_cn_wandersnail_bleutility_native_1_NativeLib_getClientInfo(JNIEnv *env, jobject thiz) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray info = (*env)->NewObjectArray(env, 2, stringClass, NULL);
    (*env)->SetObjectArrayElement(env, info, 0, (*env)->NewStringUTF(env, env_or_empty("BLEUTILITY_CLIENT_USER")));
    (*env)->SetObjectArrayElement(env, info, 1, (*env)->NewStringUTF(env, env_or_empty("BLEUTILITY_CLIENT_PASSWORD")));
    return info;
}

JNIEXPORT jstring JNICALL
Java_cn_wandersnail_bleutility_native_1_NativeLib_getEmailPassword(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, env_or_empty("BLEUTILITY_EMAIL_PASSWORD"));
}
