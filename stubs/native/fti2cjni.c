/*
 * Stand-in for the vendor's native library fti2cjni, which talks to the phone's touch-panel
 * controller over I2C (class fts.jni.bridge.jni_iic). The controller is a device that this
 * machine does not have: here it is a block of 256 byte-wide registers kept in memory that the
 * calls read and store, so that a test can set the controller's registers and run the FT test
 * library on them.
 */
#include <jni.h>

static jchar regs[256];
/* The address after the last byte read or written, where a read with no address goes on. */
static int next_addr;

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_opendevice(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_closedevice(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_setI2CType(JNIEnv *env, jclass cls, jint type)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_setI2Cindex(JNIEnv *env, jclass cls, jint index)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_SetSlaveAddr(JNIEnv *env, jclass cls, jint addr)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_SetTPReset(JNIEnv *env, jclass cls, jint flag)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_ReadTPReg(JNIEnv *env, jclass cls, jint reg)
{
    return regs[reg & 0xff];
}

JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_WriteTPReg(JNIEnv *env, jclass cls, jint reg, jint data)
{
    regs[reg & 0xff] = (jchar) (data & 0xff);
    return 0;
}

/* wBuf[0] is the first register's address, the bytes after it are stored from there on. */
JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_IIC_1Write(JNIEnv *env, jclass cls,
        jcharArray wBuf, jint wlen)
{
    jchar *w;
    int i;
    if (wlen <= 0) {
        return 0;
    }
    w = (*env)->GetCharArrayElements(env, wBuf, NULL);
    for (i = 1; i < wlen; i++) {
        regs[(w[0] + i - 1) & 0xff] = w[i] & 0xff;
    }
    next_addr = (w[0] + wlen - 1) & 0xff;
    (*env)->ReleaseCharArrayElements(env, wBuf, w, JNI_ABORT);
    return 0;
}

/* Reads rlen registers from the address in wBuf[0], or from where the last access ended. */
JNIEXPORT jint JNICALL Java_fts_jni_bridge_jni_1iic_IIC_1Read(JNIEnv *env, jclass cls,
        jcharArray wBuf, jint wlen, jcharArray rBuf, jint rlen)
{
    jchar *r;
    int addr = next_addr;
    int i;
    if (wlen > 0) {
        jchar *w = (*env)->GetCharArrayElements(env, wBuf, NULL);
        addr = w[0];
        (*env)->ReleaseCharArrayElements(env, wBuf, w, JNI_ABORT);
    }
    r = (*env)->GetCharArrayElements(env, rBuf, NULL);
    for (i = 0; i < rlen; i++) {
        r[i] = regs[(addr + i) & 0xff];
    }
    (*env)->ReleaseCharArrayElements(env, rBuf, r, 0);
    next_addr = (addr + rlen) & 0xff;
    return 0;
}
