/*
 * Stand-in for the native library baseLib (libbaseLib.so) that cpluslib/CppTool loads; the real library, a
 * Spine animation runtime, is not in the repository. This plain C file is built from source at build time
 * with gcc and the JDK's JNI headers, so it loads on whatever machine builds it (x86 or Arm).
 * It keeps the spine ids and the state callers read back (loaded or not, skins set, the current animation and
 * its time, the last error) and does no animation: no skeleton is parsed, no vertex data is produced, and
 * asset decoding is not offered.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SPINES 256
#define SPINE_BUFFER_SIZE 65536

typedef struct {
    int used;
    int loaded;
    float animTime;
} SpineSlot;

static SpineSlot spines[MAX_SPINES];
static char lastError[256] = "";
static void *spineBuffer = NULL;

static void setError(const char *text, int id) {
    snprintf(lastError, sizeof lastError, text, id);
}

static SpineSlot *findSpine(int id) {
    if (id < 0 || id >= MAX_SPINES || !spines[id].used) {
        setError("spine %d does not exist", id);
        return NULL;
    }
    return &spines[id];
}

JNIEXPORT void JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_init(JNIEnv *env, jclass cls) {
    lastError[0] = 0;
}

JNIEXPORT jint JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_createSpine(JNIEnv *env, jclass cls) {
    for (int i = 0; i < MAX_SPINES; i++) {
        if (!spines[i].used) {
            memset(&spines[i], 0, sizeof spines[i]);
            spines[i].used = 1;
            return i;
        }
    }
    setError("no free spine slot (%d in use)", MAX_SPINES);
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_loadSpine(JNIEnv *env, jclass cls, jint id,
        jbyteArray atlas, jbyteArray skeleton, jboolean isJson) {
    SpineSlot *s = findSpine(id);
    if (s == NULL) return JNI_FALSE;
    if (atlas == NULL || skeleton == NULL || (*env)->GetArrayLength(env, atlas) == 0
            || (*env)->GetArrayLength(env, skeleton) == 0) {
        setError("spine %d: atlas or skeleton data is empty", id);
        return JNI_FALSE;
    }
    s->loaded = 1;
    s->animTime = 0;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_deleteSpine(JNIEnv *env, jclass cls, jint id) {
    SpineSlot *s = findSpine(id);
    if (s == NULL) return -1;
    memset(s, 0, sizeof *s);
    return 0;
}

/* A data.SpineData for a loaded spine: no skeleton is parsed, so the bounds are 0 and no names are known. */
JNIEXPORT jobject JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_getSpineInfo(JNIEnv *env, jclass cls, jint id) {
    SpineSlot *s = findSpine(id);
    if (s == NULL) return NULL;
    if (!s->loaded) {
        setError("spine %d is not loaded", id);
        return NULL;
    }
    jclass dataClass = (*env)->FindClass(env, "com/engine/openglesengine/data/SpineData");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (dataClass == NULL || stringClass == NULL) return NULL;
    jobject data = (*env)->NewObject(env, dataClass, (*env)->GetMethodID(env, dataClass, "<init>", "()V"));
    if (data == NULL) return NULL;
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "skinNames", "[Ljava/lang/String;"),
            (*env)->NewObjectArray(env, 0, stringClass, NULL));
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "animNames", "[Ljava/lang/String;"),
            (*env)->NewObjectArray(env, 0, stringClass, NULL));
    return data;
}

/* Nothing is animated, so there is never new vertex data: 0, or -1 for an unknown or unloaded spine. */
JNIEXPORT jint JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_updateSpine(JNIEnv *env, jclass cls, jint id,
        jobject renderInfo, jfloat delta) {
    SpineSlot *s = findSpine(id);
    if (s == NULL) return -1;
    if (!s->loaded) {
        setError("spine %d is not loaded", id);
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_getAnimCurTime(JNIEnv *env, jclass cls, jint id,
        jfloatArray time) {
    SpineSlot *s = findSpine(id);
    if (s == NULL || time == NULL || (*env)->GetArrayLength(env, time) < 1) return;
    (*env)->SetFloatArrayRegion(env, time, 0, 1, &s->animTime);
}

JNIEXPORT void JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_setSkin(JNIEnv *env, jclass cls, jint id,
        jobjectArray skins) {
    if (findSpine(id) != NULL && skins != NULL && (*env)->GetArrayLength(env, skins) > 0) {
        setError("spine %d: no skeleton is loaded by this stand-in, so it has no skins", id);
    }
}

/* No skeleton is parsed, so no animation name is known: the duration is 0, which callers read as not found. */
JNIEXPORT jfloat JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_setAnimationByName(JNIEnv *env, jclass cls,
        jint id, jstring name, jboolean loop) {
    SpineSlot *s = findSpine(id);
    if (s == NULL) return 0;
    s->animTime = 0;
    setError("spine %d: no skeleton is loaded by this stand-in, so it has no animations", id);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_getError(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, lastError);
}

JNIEXPORT jobject JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_decode(JNIEnv *env, jclass cls, jstring path,
        jobject assetManager) {
    snprintf(lastError, sizeof lastError, "decode is not offered by this stand-in");
    return NULL;
}

JNIEXPORT void JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_releaseBufferForStr(JNIEnv *env, jclass cls,
        jobject buffer) {
}

JNIEXPORT jobject JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_initSpineBuffer(JNIEnv *env, jclass cls) {
    if (spineBuffer == NULL) spineBuffer = calloc(1, SPINE_BUFFER_SIZE);
    if (spineBuffer == NULL) return NULL;
    return (*env)->NewDirectByteBuffer(env, spineBuffer, SPINE_BUFFER_SIZE);
}

JNIEXPORT void JNICALL Java_com_engine_openglesengine_cpluslib_CppTool_destroyLib(JNIEnv *env, jclass cls) {
    memset(spines, 0, sizeof spines);
    lastError[0] = 0;
}
