/* Stand-in for the game's native library AzureMobile (the Unity game's engine code is not rebuilt).
 * It implements the native methods that com.fennolor.ZLUtility.ZLUtility declares by printing what
 * they receive to standard output. Built by gcc during the Maven build (see pom.xml). */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onGetImage(JNIEnv *env, jclass cls, jstring objectName, jint imageType) {
    const char *path = objectName ? (*env)->GetStringUTFChars(env, objectName, NULL) : NULL;
    printf("AzureMobile.onGetImage(%s, %d)\n", path ? path : "null", (int) imageType);
    fflush(stdout);
    if (path) (*env)->ReleaseStringUTFChars(env, objectName, path);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onLowMemory(JNIEnv *env, jclass cls, jint level) {
    printf("AzureMobile.onLowMemory(%d)\n", (int) level);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_fennolor_ZLUtility_ZLUtility_onBattery(JNIEnv *env, jobject self, jint level, jint temperature, jint status) {
    printf("AzureMobile.onBattery(%d, %d, %d)\n", (int) level, (int) temperature, (int) status);
    fflush(stdout);
}
