/* Stand-in for the native library "tcipher-lib" that CipherHelper loads (its original is not in the repo).
 * It runs strings through CipherHelper's own Java cipher with a key of this replacement's own. */
#include <jni.h>
#include <unistd.h>

static const char *TRANSFORMATION = "AES/CBC/PKCS5Padding";
static const char *ALGORITHM = "AES";
static const char *KEY = "stub-cipher-key1";
static const char *IV = "stub-cipher-iv-1";

static jstring cipher(JNIEnv *env, jclass cls, const char *method, jstring src) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, method,
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, src,
            (*env)->NewStringUTF(env, KEY), (*env)->NewStringUTF(env, IV),
            (*env)->NewStringUTF(env, TRANSFORMATION), (*env)->NewStringUTF(env, ALGORITHM));
}

JNIEXPORT jstring JNICALL Java_com_priveria_lib_cipher_CipherHelper_encryptJNI(JNIEnv *env, jclass cls, jstring src) {
    return cipher(env, cls, "encrypt", src);
}

JNIEXPORT jstring JNICALL Java_com_priveria_lib_cipher_CipherHelper_descryptJNI(JNIEnv *env, jclass cls, jstring src) {
    return cipher(env, cls, "descrypt", src);
}

JNIEXPORT jint JNICALL Java_com_priveria_lib_cipher_CipherHelper_getUIDJNI(JNIEnv *env, jclass cls) {
    return (jint) getuid();
}
