/*
 * Implements FT_Port by passing each call straight to the matching static method of jni_iic and
 * returning its status unchanged. openDevice alone converts the status, treating any non-negative
 * value as success. No state is held in this class.
 */
package fts.jni.bridge;

public class FT_Port_IIC extends FT_Port {
    
    @Override
    public int setI2CIndex(int index) {
        return jni_iic.setI2Cindex(index);
    }

    @Override
    public int setI2CInterface(int i2Ctype) {
        return jni_iic.setI2CType(i2Ctype);
    }

    @Override
    public int setSlaveAddr(int slaveaddr) {
        return jni_iic.SetSlaveAddr(slaveaddr);
    }

    @Override
    public boolean openDevice() {
        return jni_iic.opendevice() >= 0;
    }

    @Override
    public void closeDevice() {
        jni_iic.closedevice();
    }

    @Override
    public int readReg(int regaddr) {
        return jni_iic.ReadTPReg(regaddr);
    }

    @Override
    public int writeReg(int regaddr, int regvalue) {
        return jni_iic.WriteTPReg(regaddr, regvalue);
    }

    @Override
    public int writeIIC(char[] wBuf, int len) {
        return jni_iic.IIC_Write(wBuf, len);
    }

    @Override
    public int readIIC(char[] wBuf, int wlen, char[] rBuf, int rlen) {
        return jni_iic.IIC_Read(wBuf, wlen, rBuf, rlen);
    }

    /**
     * Drives the reset line to 1 then 0 with no pause between; only the result of the second call
     * is returned.
     */
    @Override
    public int resetTP() {
        jni_iic.SetTPReset(1);
        return jni_iic.SetTPReset(0);
    }

    /**
     * No-op: the flag is ignored and 0 is returned.
     */
    @Override
    public int setESDFlag(int flag) {
        return 0;
    }

}
