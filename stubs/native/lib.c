/* Stand-in for the app's native library (lib.so): see README. It decodes nothing: the text
   argument comes back as given, the Context-only calls and PrideVexService.rdt() give "". */
#include <jni.h>

#define PKG(name) Java_app_pridevex_vpncore_ipowernetXvpn_utils_PrefUtil_##name
#define PASS2(name) JNIEXPORT jstring JNICALL PKG(name)(JNIEnv *env, jclass cls, jstring key, jstring text) { return text; }
#define PASS1(name) JNIEXPORT jstring JNICALL PKG(name)(JNIEnv *env, jclass cls, jstring text) { return text; }
#define EMPTY(name) JNIEXPORT jstring JNICALL PKG(name)(JNIEnv *env, jclass cls, jobject ctx) { return (*env)->NewStringUTF(env, ""); }

PASS2(Ap) PASS2(PbX) PASS2(Nx) PASS2(sEn) PASS2(sN) PASS2(xO) PASS2(xQ)
PASS1(DeEx) PASS1(deS) PASS1(dX) PASS1(EnEx) PASS1(enS) PASS1(eX)
EMPTY(aBx) EMPTY(aX)

JNIEXPORT jstring JNICALL Java_app_pridevex_vpncore_ipowernetXvpn_service_PrideVexService_rdt(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
