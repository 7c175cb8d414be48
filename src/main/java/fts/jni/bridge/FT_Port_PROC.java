/*
 * Implements FT_Port over a proc file: every operation writes a one-byte command code followed by
 * its arguments, and results are read back from the same file. The output stream, the file and the
 * chosen path are static, so all instances share them. A constructor call with a different mode
 * changes the path used by the next openDevice. openDevice must succeed before any read or write,
 * because proc_write uses the stream it opens. Bus index, interface type and slave address are
 * accepted as no-ops returning 0; the other operations return 0 or a value on success and -1 on
 * failure.
 */
package fts.jni.bridge;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FT_Port_PROC extends FT_Port {
    private static String               TAG             = "FT_Port";

    /**
     * Command codes written as the first byte. PROC_SET_TEST_FLAG and PROC_RESET_TP are both 8, so
     * resetTP and setESDFlag send the same leading byte and differ only in length, one byte versus
     * two.
     */
    private static final int PROC_UPGRADE = 0;
    private static final int PROC_READ_REGISTER = 1;
    private static final int PROC_WRITE_REGISTER = 2;
    private static final int PROC_RAWDATA = 3;
    private static final int PROC_AUTOCLB = 4;
    private static final int PROC_UPGRADE_INFO = 5;
    private static final int PROC_WRITE_DATA = 6;
    private static final int PROC_READ_DATA = 7;
    private static final int PROC_SET_TEST_FLAG = 8;
    private static final int PROC_RESET_TP = 8;

    /**
     * procpath is the fallback node; new_proc_path is tried first and is rewritten by
     * FT_Port_PROC(int).
     */
    private static String procpath = "/proc/ft5x0x-debug";
    private static String new_proc_path = "/proc/ftxxxx-debug";
    private static File procFile = null;
    private static FileOutputStream fw = null;

    public FT_Port_PROC() {
        super();
    }
    /**
     * Only PROC2 picks the second node. Any other mode resets the shared path to the default,
     * undoing an earlier PROC2 instance.
     */
    public FT_Port_PROC(int mode) {
    	super();
    	if(PROC2 == mode){
    		new_proc_path = "/proc/ftxxxx-debug2";
    	} else{
    		new_proc_path = "/proc/ftxxxx-debug";
    	}
    }

    @Override
    public int setI2CIndex(int index) {
        return 0;
    }

    @Override
    public int setI2CInterface(int i2Ctype) {
        return 0;
    }

    @Override
    public int setSlaveAddr(int slaveaddr) {
        return 0;
    }

    @Override
    public boolean openDevice() {
        boolean isOpen = false;

        procFile = new File(new_proc_path);
        // fall back to the older proc node when the new one is absent
        if (!procFile.exists()) {
            procFile = new File(procpath);
        }

        if(procFile != null) {
            try {
                // FileNotFoundException is an IOException, so a missing or unwritable node lands
                // in the catch and the method returns false.
                fw = new FileOutputStream(procFile);

                isOpen = true;
            }
            catch (IOException e) {
                Log.e(TAG, "open output or input stream error");
                e.printStackTrace();
                isOpen = false;
            }
        }
        return isOpen;
    }

    @Override
    public void closeDevice() {
        // Closes the stream but keeps the fw reference, so a later write on it throws IOException
        // and fails with -1 until openDevice replaces it.
        if(procFile != null && fw != null) {
            try {
                fw.close();
            }
            catch (IOException e) {
                Log.e(TAG, "close output and input error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Two-step read: send [1, regaddr], then read one byte back. Only the low 8 bits of regaddr
     * are sent, so 0x1A5 becomes 0xA5. Success gives 0 to 255, failure -1.
     */
    @Override
    public int readReg(int regaddr) {
        int retval = -1;

        byte buf[] = new byte[2];
        byte buf2[] = new byte[1];
        buf[0] = PROC_READ_REGISTER;
        buf[1] = (byte) regaddr;
        if(proc_write(buf)) {
            if(proc_read(buf2, 1)) {
                // Masking undoes sign extension: a register value 0xF0 is stored as byte -16 and
                // becomes 240.
                retval = (int) ((int) buf2[0] & 0xFF);
            }
        }
        return retval;
    }

    /**
     * Sends [2, regaddr, regvalue], each truncated to 8 bits; returns 0 if the write succeeds and
     * -1 otherwise. Nothing is read back to confirm.
     */
    @Override
    public int writeReg(int regaddr, int regvalue) {
        boolean ret = false;
        byte buf[] = new byte[3];
        buf[0] = PROC_WRITE_REGISTER;
        buf[1] = (byte) regaddr;
        buf[2] = (byte) regvalue;

        ret = proc_write(buf);
        if(ret) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Prefixes PROC_WRITE_DATA to the low byte of each of the first len chars; len must not exceed
     * wBuf.length. With len 0 only the command byte is sent.
     */
    @Override
    public int writeIIC(char[] wBuf, int len) {
        boolean ret = false;
        byte buf[] = new byte[len + 1];
        buf[0] = PROC_WRITE_DATA;
        for(int i = 0; i < len; i++) {
            buf[i + 1] = (byte) wBuf[i];
        }
        ret = proc_write(buf);
        if(ret) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Reads rlen bytes into rBuf, which must hold at least rlen. When wlen is above 0, the read
     * command plus wlen bytes is sent first; when wlen is 0, nothing is written and the file is
     * read directly.
     */
    @Override
    public int readIIC(char[] wBuf, int wlen, char[] rBuf, int rlen) {
        byte bufReadCmd[] = new byte[wlen + 1];
        byte data[] = new byte[rlen];
        bufReadCmd[0] = PROC_READ_DATA;
        for(int i = 0; i < wlen; i++) {
            bufReadCmd[i + 1] = (byte) wBuf[i];
        }

        if(wlen > 0) {
            if(proc_write(bufReadCmd)) {
                if(proc_read(data, rlen)) {
                    for(int i = 0; i < rlen; i++) {
                        // A byte such as 0x9C is -100; cast to char it becomes 0xFF9C, and the
                        // mask leaves 0x9C, i.e. 156. Slots past a short read keep the 0 that data
                        // was created with.
                        rBuf[i] = (char) ((char) data[i] & 0xFF);
                    }
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else {
                return -1;
            }
        }
        else {
            if(proc_read(data, rlen)) {
                for(int i = 0; i < rlen; i++) {
                    rBuf[i] = (char) ((char) data[i] & 0xFF);
                }
                return 0;
            }
            else {
                return -1;
            }
        }
    }

    /**
     * Sends the single byte [8]; returns 0 or -1 from the write.
     */
    @Override
    public int resetTP() {
        boolean ret = false;
        byte buf[] = new byte[1];
        buf[0] = PROC_RESET_TP;
        ret = proc_write(buf);
        if(ret) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Sends [8, flag] with flag truncated to 8 bits.
     */
    @Override
    public int setESDFlag(int flag) {
        boolean ret = false;
        byte buf[] = new byte[2];
        buf[0] = PROC_SET_TEST_FLAG;
        buf[1] = (byte) flag;
        ret = proc_write(buf);
        if(ret) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Writes the whole buffer to the shared stream and flushes; returns true only if neither step
     * throws IOException. A null fw, when openDevice has not run or failed, throws
     * NullPointerException, which is not caught here.
     */
    private static boolean proc_write(byte[] buf) {
        boolean isOK = false;
        try {
            fw.write(buf);
            fw.flush();
            isOK = true;
        }
        catch (IOException e) {
            Log.e(TAG, "write file error buf0=" + (int) buf[0]);
            // The second byte is logged only when present, so a one-byte command cannot index past
            // the end.
            if (buf.length > 1)
                Log.e(TAG, "write file error buf1=" + (int) buf[1]);

            e.printStackTrace();
            isOK = false;
        }
        return isOK;
    }

    /**
     * Opens a new input stream for each call and closes it in finally, so every read starts from
     * the beginning of the node.
     */
    private static boolean proc_read(byte[] buf, int readlen) {
        boolean isOK = false;
        try {
            FileInputStream fr = new FileInputStream(procFile);
            try {
                // One read call, which may return fewer than readlen bytes. Any count of 0 or more
                // is success; only -1, end of stream, counts as failure.
                if(fr.read(buf, 0, readlen) < 0) {
                    Log.d(TAG, "read file failed");
                    isOK = false;
                }
                else {
                    isOK = true;
                }
            }
            finally {
                fr.close();
            }
        }
        catch (IOException e) {
            Log.e(TAG, "read file error");
            e.printStackTrace();
            isOK = false;
        }
        return isOK;
    }
}
