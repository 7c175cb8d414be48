/*
 * Abstract device access that callers code against, so an I2C-based port and a proc-file port can
 * be swapped without changing how registers are read and written; subclasses supply bus, interface
 * and slave-address selection, open and close, single-register access, raw transfers, reset and a
 * flag write.
 */
package fts.jni.bridge;

public abstract class FT_Port {
    
    public static final int IIC_STANDARD                        = 1;
    public static final int IIC_FTS                             = 2;
    
    /**
     * PROC2 makes FT_Port_PROC(int) use the second debug node; PROC, or any other value, selects
     * the default node.
     */
    public static final int PROC                                = 0;
    public static final int PROC2                               = 3;
	
	public abstract int setI2CIndex(int index);
	public abstract int setI2CInterface(int i2Ctype);	
    public abstract int setSlaveAddr(int slaveaddr);
    public abstract boolean openDevice();
    public abstract void closeDevice();
    public abstract int readReg(int regaddr);
    public abstract int writeReg(int regaddr, int regvalue);
    public abstract int writeIIC(char []wBuf, int len);
    public abstract int readIIC(char []wBuf, int wlen, char []rBuf, int rlen );
    public abstract int resetTP();
    public abstract int setESDFlag(int flag);
}
