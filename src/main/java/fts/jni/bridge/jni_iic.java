/*
 * Exposes the native fti2cjni library's I2C device, slave address, register access and reset-line
 * calls as static methods, with constants for reset levels and I2C types.
 */
package fts.jni.bridge;

import android.util.Log;

public class jni_iic {

	public static final int TP_RESET_LOW = 0;
	public static final int TP_RESET_HIGH = 1;
	public static final int I2C_TYPE_KERNEL = 1;
	public static final int I2C_TYPE_FTS = 2;

	static {
		// A SecurityException is only logged, so later native calls fail if the library did not
		// load.
		try {
			System.loadLibrary("fti2cjni");
		} catch (SecurityException f) {
	
			Log.d("loadLibrary","loadLibrary fti2cjni failt!");
		}
	}

	public static native int opendevice();
	public static native int closedevice();
	public static native int setI2CType(int iType);
	public static native int setI2Cindex(int index);
	public static native int SetSlaveAddr(int addr);
	public static native int IIC_Read(char[] wBuf, int wBytes, char[] rBuf, int rBytes);
	public static native int IIC_Write(char[] wBuf, int wBytes);
	public static native int SetTPReset(int flag);
	public static native int ReadTPReg(int reg);
	public static native int WriteTPReg(int reg, int data);


}
