/*
 * Reads touch-sensor data from a controller through the register and I2C calls this class
 * inherits. getRawData enters factory mode and starts a scan with startScan, which sets bit 7 of
 * register 0 and waits for it to clear. It then reads each Tx row and four extra rows through
 * ReadRawData_Line. That method splits a row into 8-byte chunks when m_iI2CRWByte is 8, and
 * m_bSpecialRawdata chooses between the two block readers. GetBaseData averages frames into
 * m_BaseData, and GetDiffer subtracts them from a fresh frame. Every read depends on m_iTxNum and
 * m_iRxNum, so SetTxRxNum must be called first.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol_FT5x46 extends FT_Protocol {
    public static final int FT5X46_PROOF_OFF = 0;
    public static final int FT5X46_PROOF_ON = 1;

    /**
     * GetCapCol and GetCapRow use the McRx/McTx cap buffer and cap address registers. The block
     * readers use the literal 0x36, the same value as REG_RawBuf0.
     */
    public final int REG_RawBuf0 = 0x36;
    public final int REG_RawBuf1 = 0x37;
    public final int REG_McTxCapBuf0 = 0x38;
    public final int REG_McTxCapBuf1 = 0x39;
    public final int REG_McRxCapBuf0 = 0x3A;
    public final int REG_McRxCapBuf1 = 0x3B;
    public final int REG_McTxOrderBuf0 = 0x3C;
    public final int REG_McTxOrderBuf1 = 0x3D;
    public final int REG_McRxOrderBuf0 = 0x3E;
    public final int REG_McRxOrderBuf1 = 0x3F;
    public final int REG_K1Delay = 0x40;
    public final int REG_K2Delay = 0x41;
    public final int REG_SCSampleCycle = 0x42;

    //mc read
    public final int REG_McRxCapAddrR = 0x26;
    public final int REG_McTxCapAddrR = 0x24;

    /**
     * Counts getRawData calls made while continuous mode is on. Dividing it by m_iMCRawDiscard
     * picks which of the seven auto frames to fetch.
     */
    int m_iMcAutoFrame = 0;
    /**
     * Holds 21 values, three for each of seven frames. GetMcAutoData(n) fills indices 3n to 3n+2.
     */
    char[] m_McAutoData = new char[0x15];

    /**
     * Set by SetSpecialMode. When true, rows go through ReadRawData_Block_New instead of
     * ReadRawData_Block.
     */
    private boolean m_bSpecialRawdata = false;

    /**
     * The baseline frame that GetDiffer subtracts. Its 80×80 size matches getTxNum and getRxNum,
     * which reject counts of 80 or more.
     */
    public int[][] m_BaseData = new int[80][80];

    /**
     * Zeroes the whole baseline so the sums in GetBaseData start from zero.
     */
    public void ClearBaseData() {
        int i, j;
        for (i = 0; i < 80; i++)
            for (j = 0; j < 80; j++)
                m_BaseData[i][j] = 0;
    }

    public FT_Protocol_FT5x46() {
        super();
    }

    @Override
    public void SetSpecialMode(boolean bSpecial) {
        m_bSpecialRawdata = bSpecial;
    }

    /**
     * Tries enterFactory up to three times and sleeps 20 ms after each try, including a successful
     * one. Register 2 must then read 1 to 79, or the method throws.
     */
    @Override
    public int getTxNum() throws Exception {
        int ret = 0;
        for (int i = 0; i < 3; i++) {
            ret = enterFactory();
            FT_ConstData.ft_sleep(20);
            if (ret == 0) {
                break;
            }
        }
        if (ret != 0) {
            throw new Exception("get txnum exception, enter factory fail!");
        }
        int txnum = readReg(2);
        if (txnum <= 0 || txnum >= 80) {
            throw new Exception("read txnum exception, txnum=" + txnum);
        }
        return txnum;
    }

    /**
     * Works like getTxNum but reads the count from register 3.
     */
    @Override
    public int getRxNum() throws Exception {
        int ret = 0;
        for (int i = 0; i < 3; i++) {
            ret = enterFactory();
            FT_ConstData.ft_sleep(20);
            if (ret == 0) {
                break;
            }
        }
        if (ret != 0) {
            throw new Exception("get rxnum exception, enter factory fail!");
        }
        int rxnum = readReg(3);
        if (rxnum <= 0 || rxnum >= 80) {
            throw new Exception("read rxnum exception, txnum=" + rxnum);
        }
        return rxnum;
    }

    /**
     * DIFFER, RAWDATA and NOISE add the four extra rows that getRawData reads after the Tx rows,
     * so Tx 15 gives 19. CB gives the four CB rows.
     */
    @Override
    public int getVirtualTxNum(DATA_TYPE mode) {
        int vTxNum = m_iTxNum;
        switch (mode) {
            case DIFFER:
            case RAWDATA:
            case NOISE:
                vTxNum = m_iTxNum + 4;
                break;
            case CB:
                vTxNum = 4;
                break;
            case DEFAULT:
                vTxNum = m_iTxNum;
                break;
            default:
                break;
        }
        return vTxNum;
    }

    /**
     * Ignores the mode. Extra rows 1 and 3 hold m_iTxNum values, so each row must be wide enough
     * for the larger count: Tx 15 and Rx 28 give 28.
     */
    @Override
    public int getVirtualRxNum(DATA_TYPE mode) {
        return Math.max(m_iTxNum, m_iRxNum);
    }


    /**
     * Values are not checked here. Arrays are 80 wide, so larger counts would overrun them.
     */
    @Override
    public void SetTxRxNum(int iTxNum, int iRxNum) {
        this.m_iTxNum = iTxNum;
        this.m_iRxNum = iRxNum;
    }

    /**
     * A mode of 0 returns 3 without scanning. A failed first read returns 12, and a failed write
     * returns its own code.
     */
    @Override
    public int startScan(int iMode) {
        int rc = 12;
        int iCount = 0;
        int bVal;

        if (0 == iMode)
            return 3;
        Log.i("focal", 600 + "");
        iCount = 600;
        bVal = m_Port.readReg(0);
        if (bVal < 0)
            return rc;

        bVal |= (1 << 7);
        rc = writeReg(0, bVal);
        if (rc < 0)
            return rc;

        // wait for the scan bit to clear
        int i;
        // Polls every 8 ms, up to 600 times (about 4.8 s). The loop ends early when bit 7 clears,
        // and a failed read ends the method with its error.
        for (i = 0; i < iCount; i++) {
            FT_ConstData.ft_sleep(8);
            bVal = m_Port.readReg(0);
            if (bVal < 0)
                return bVal;
            if ((bVal >> 7) == 0)
                break;
        }

        // Returns 0 only if the bit cleared before the last poll. A clear found at i = 599 gives
        // 600 < 600, which is false, so the result is 5.
        if (i + 1 < iCount) {
            return 0;
        } else
            return 5;
    }

    /**
     * Register 6 is set to 1 in diff mode and reset to 0 at the end, even when the scan fails. An
     * early return happens only when enterFactory itself fails.
     */
    @Override
    public int getRawData(int[][] a2iData) {
        int rc = enterFactory();
        if (rc != 0) return rc;
        if (m_bDiff) {
            writeReg(6, 1);
            writeReg(30, m_ucMcGain);
        }
        final boolean bShowContinuous = m_bMCRawAuto;
        if (bShowContinuous) {
            writeReg(0x1f, m_iMcClbVal);
            // With m_iMCRawDiscard = 3, counters 3, 6, …, 21 fetch frames 1 to 7, which are stored
            // at indices 0 to 6. After 21, frame exceeds 7 and nothing more is fetched.
            int frame = m_iMcAutoFrame / m_iMCRawDiscard;
            if (((m_iMcAutoFrame % m_iMCRawDiscard) == 0)
                    && (frame > 0) && (frame <= 7)) {
                GetMcAutoData(frame - 1);
            }
            m_iMcAutoFrame++;
        }
        rc = startScan(1);
        if (rc == 0) {
            // Each row reads m_iRxNum*2 bytes, giving m_iRxNum values. A failed row keeps its
            // error in rc, but the remaining rows are still read.
            for (int i = 0; i < m_iTxNum; i++) {
                int len = m_iRxNum * 2;
                int ret = ReadRawData_Line(0, i, len, a2iData[i]);
                if (ret < 0) rc = ret;
            }
            for (int i = 0; i < 4; i++) {
                int len = m_iRxNum * 2;
                // Extra rows 1 and 3 hold one value per Tx line, so they read m_iTxNum*2 bytes.
                if ((1 == i) || (3 == i))
                    len = m_iTxNum * 2;
                int ret = ReadRawData_Line(0, m_iTxNum + i, len,
                        a2iData[m_iTxNum + i]);
                if (ret < 0) rc = ret;
            }
            if (bShowContinuous) {
                // Overwrites the first 21 cells of the extra rows in row-major order at width
                // m_iRxNum. With Rx 16, cells 0 to 15 fill row Tx, and 16 to 20 fill row Tx+1,
                // columns 0 to 4.
                for (int i = 0; i < 21; i++) {
                    a2iData[m_iTxNum + (i / m_iRxNum)][(i % m_iRxNum)] = m_McAutoData[i];
                    a2iData[m_iTxNum + (i / m_iRxNum)][(i % m_iRxNum)] = m_McAutoData[i];
                    a2iData[m_iTxNum + (i / m_iRxNum)][(i % m_iRxNum)] = m_McAutoData[i];
                }
            }
        }
        writeReg(6, 0);

        return rc;
    }

    /**
     * Selects frame nIndex in register 0x0A, writes 6 to register 4, then polls for 2 up to 50
     * times at 5 ms. On timeout it returns 0 without reading. Otherwise it reads 3 bytes from
     * 0x21, stores them in reverse order and returns 1.
     */
    protected int GetMcAutoData(int nIndex) {
        int rc2 = 1;
        char[] szIIC = new char[3];
        char[] data = new char[3];
        writeReg(0x0A, nIndex);
        writeReg(0x04, 6);
        for (int i = 0; i < 50; i++) {
            FT_ConstData.ft_sleep(5);
            if (2 == readReg(0x04))
                break;
            if (i == 49)
                rc2 = 0;
        }
        if (rc2 == 1) {
            szIIC[0] = 0x21;
            readIIC(szIIC, 1, data, 3);
            m_McAutoData[nIndex * 3] = data[2];
            m_McAutoData[nIndex * 3 + 1] = data[1];
            m_McAutoData[nIndex * 3 + 2] = data[0];
            return 1;
        }
        return rc2;
    }

    /**
     * Chooses a type byte: 0xAA for Tx rows, 0xAC for extra rows 0 and 1, 0xAB for extra rows 2
     * and 3. An extra row's number is remapped to 0 or 1 within its type.
     */
    private int ReadRawData_Block_New(int index, int line, int len, int[] buffer) {
        long startTime = System.currentTimeMillis();

        int rc = 0;
        char[] szIIC = new char[3];
        char[] data = new char[len];
        int m_b0AddAe = 0, m_b1AddAe = 0, type82add = 0;
        if (line == 0) {
            m_b0AddAe = 1;
            m_b1AddAe = 0;
            type82add = 0xAA;
        } else if (m_iTxNum == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 1;
            type82add = 0xAC;
            line = 0;
        } else if (m_iTxNum + 1 == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAC;
            line = 1;
        } else if (m_iTxNum + 2 == line) {
            m_b0AddAe = 1;
            m_b1AddAe = 0;
            type82add = 0xAB;
            line = 0;
        } else if (m_iTxNum + 3 == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAB;
            line = 1;
        } else {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAA;
        }

        // On the first chunk of row 0, extra row 0 or extra row 2, it sends 0xAE before the type
        // byte and writes 0 to registers 44 and 45, because index is 0.
        if ((m_b0AddAe != 0 || m_b1AddAe != 0) && index == 0) {
            szIIC[0] = 0x01;
            szIIC[1] = 0xAE;
            writeIIC(szIIC, 2);
            szIIC[0] = 0x01;
            szIIC[1] = (char) type82add;
            rc = writeIIC(szIIC, 2);
            writeReg(44, (index & 1));
            writeReg(45, (index >> 1) & 1);
            if (rc >= 0) {
                szIIC[0] = 0x36;
                rc = readIIC(szIIC, 1, data, len);
            }
            if (rc >= 0) {
                for (int i = 0; i < len / 2; i++) {
                    // Joins two bytes high-first, and the short cast makes values of 0x8000 and
                    // above negative: 0xFF, 0xFE gives -2. If a read fails, buffer is left
                    // unchanged.
                    buffer[i] = (short) ((data[i * 2] << 8) + data[i * 2 + 1]);
                }
            }
        } else {
            szIIC[0] = 0x01;
            szIIC[1] = (char) type82add;
            rc = writeIIC(szIIC, 2);
            int offset = (line * m_iRxNum + ((index * 8) / 2));
            writeReg(44, (offset >> 8) & 0xff);
            writeReg(45, (offset) & 0xff);
            if (rc >= 0) {
                szIIC[0] = 0x36;
                rc = readIIC(szIIC, 1, data, len);
            }
            if (rc >= 0) {
                for (int i = 0; i < len / 2; i++) {
                    buffer[i] = (short) ((data[i * 2] << 8) + data[i * 2 + 1]);
                }
            }
        }

        Log.i("5422", "Spec Rawdata Block times:" + (System.currentTimeMillis() - startTime));

        return rc;
    }

    /**
     * Uses the same type mapping as ReadRawData_Block_New but keeps line numbers unchanged.
     */
    protected int ReadRawData_Block(int index, int line, int len, int[] buffer) {
        long startTime = System.currentTimeMillis();

        int rc = 0;
        char[] szIIC = new char[3];
        char[] data = new char[len];
        int m_b0AddAe = 0, m_b1AddAe = 0, type82add = 0;
        if (line == 0) {
            m_b0AddAe = 1;
            m_b1AddAe = 0;
            type82add = 0xAA;
        } else if (m_iTxNum == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 1;
            type82add = 0xAC;
        } else if (m_iTxNum + 1 == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAC;
        } else if (m_iTxNum + 2 == line) {
            m_b0AddAe = 1;
            m_b1AddAe = 0;
            type82add = 0xAB;
        } else if (m_iTxNum + 3 == line) {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAB;
        } else {
            m_b0AddAe = 0;
            m_b1AddAe = 0;
            type82add = 0xAA;
        }

        // Only the first chunk of row 0 or of extra rows 0 and 2 sends the type byte and the 0x36
        // address, then sleeps 5 ms. Every other chunk issues a read with no command bytes. Each
        // mode in getRawData(int[][], int) starts at one of these addressed rows: row 0, extra row
        // 0 or extra row 2.
        if ((m_b0AddAe != 0 || m_b1AddAe != 0) && index == 0) {
            szIIC[0] = 0x01;
            szIIC[1] = (char) type82add;
            rc = writeIIC(szIIC, 2);
            if (rc >= 0) {
                szIIC[0] = 0x36;
                rc = readIIC(szIIC, 1, data, len);
                FT_ConstData.ft_sleep(5);
            }
        } else {
            rc = readIIC(szIIC, 0, data, len);
            if (rc != 0)
                Log.i("5422", "ReCode = " + rc);

        }
        if (rc >= 0) {
            for (int i = 0; i < len / 2; i++) {
                buffer[i] = (short) ((data[i * 2] << 8) + data[i * 2 + 1]);
            }
        }

        Log.i("5422", "Rawdata Block times:" + (System.currentTimeMillis() - startTime));

        return rc;
    }


    /**
     * In diff mode, getRawData sets register 6, and the frame is copied straight into data. The
     * result of getRawData is ignored, and the method always returns true.
     */
    @Override
    public boolean GetDiffer(int[][] data) {
        long startTime = System.currentTimeMillis();
        int[][] tempData = new int[80][80];
        if (m_bDiff) {
            this.getRawData(data);
        } else {
            this.getRawData(tempData);

            for (int i = 0; i < this.getVirtualTxNum(DATA_TYPE.DIFFER); i++) {
                for (int j = 0; j < this.getVirtualRxNum(DATA_TYPE.DEFAULT); j++) {
                    // Tx rows compute baseline minus current, and the extra rows compute current
                    // minus baseline. With a baseline of 1000 and a reading of 950, a Tx cell
                    // gives 50 and an extra-row cell gives -50.
                    if (i < m_iTxNum) {
                        data[i][j] = m_BaseData[i][j] - tempData[i][j];
                    } else {
                        data[i][j] = tempData[i][j] - m_BaseData[i][j];
                    }
                }
            }
        }
        Log.e("Timer", "time=" + (System.currentTimeMillis() - startTime) + ", m_bDiff=" + m_bDiff);
        return true;
    }

    /**
     * Discards nCount warm-up frames, then sums 8 frames. Each cell is divided by 8 with integer
     * division, so a sum of 8007 becomes 1000.
     */
    @Override
    public void GetBaseData(int nCount) {

        ClearBaseData();
        int[][] data = new int[80][80];
        for (int i = 0; i < nCount; i++)
            this.getRawData(data);
        for (int k = 0; k < 8; k++) {
            this.getRawData(data);

            for (int i = 0; i < this.getVirtualTxNum(DATA_TYPE.DIFFER); i++) {
                for (int j = 0; j < this.getVirtualRxNum(DATA_TYPE.DEFAULT); j++) {
                    m_BaseData[i][j] = m_BaseData[i][j] + data[i][j];
                }
            }
            FT_ConstData.ft_sleep(4);
        }

        for (int i = 0; i < this.getVirtualTxNum(DATA_TYPE.DIFFER); i++) {
            for (int j = 0; j < this.getVirtualRxNum(DATA_TYPE.DEFAULT); j++) {
                m_BaseData[i][j] = m_BaseData[i][j] / 8;
            }
        }
    }

    /**
     * data must hold 2×(Tx+Rx) values. Type 1 fills the first Tx+Rx, and type 0 is appended after
     * it. With Tx 15 and Rx 28, indices 0 to 42 hold type 1 and 43 to 85 hold type 0.
     */
    @Override
    public int GetCiCb(int[] data) {
        GetCB(data, 1);
        int[] temp = new int[m_iTxNum + m_iRxNum];
        GetCB(temp, 0);

        for (int i = 0; i < m_iTxNum + m_iRxNum; i++) {
            data[m_iTxNum + m_iRxNum + i] = temp[i];
        }
        return 1;
    }

    /**
     * Each GetCB result holds Rx values followed by Tx values. Type 1 fills rows 0 and 1, and type
     * 0 fills rows 2 and 3. Tx+Rx must not exceed 80, the buffer length.
     */
    @Override
    public int GetCiCb(int[][] temp) {
        int[] buffer = new int[80];
        GetCB(buffer, 1);
        System.arraycopy(buffer, 0, temp[0], 0, m_iRxNum);
        System.arraycopy(buffer, m_iRxNum, temp[1], 0, m_iTxNum);

        GetCB(buffer, 0);
        System.arraycopy(buffer, 0, temp[2], 0, m_iRxNum);
        System.arraycopy(buffer, m_iRxNum, temp[3], 0, m_iTxNum);
        return 1;
    }

    /**
     * Register 68 selects the set by type, and register 69 is cleared. After a successful scan,
     * Tx+Rx bytes are read from 0x4E, one byte per value. If the scan fails, data is not touched
     * and the scan code is returned.
     */
    private int GetCB(int[] data, int type) {
        int rc2 = 1;
        char[] buff = new char[data.length];
        char[] buff2 = new char[1];
        int i;

        rc2 = enterFactory();
        if (rc2 != 0)
            return rc2;

        writeReg(68, type);
        writeReg(69, 0);
        rc2 = startScan(1);
        if (rc2 == 0) {
            buff2[0] = 0x4E;
            readIIC(buff2, 1, buff, m_iTxNum + m_iRxNum);
            for (i = 0; i < (m_iTxNum + m_iRxNum); i++) {
                data[i] = buff[i];
            }
        }
        return rc2;
    }

    /**
     * Writes 1 to register 7 to start sampling, then reads iLen bytes from 0xF4. It returns 0 on
     * success, or the first non-zero code.
     */
    @Override
    public int WeakShort_GetAdcData(int iLen, int[] ia44AdcData, int iFrameCount) throws Exception {
        int rc = 1;
        int i;
        int iCount = 0;
        char[] data_buff = new char[1];
        char[] buffer2 = new char[iLen];

        rc = _WriteReg(0x07, 0x01);
        if (rc != 0) {
            return rc;
        }
        Sleep(100);
        data_buff[0] = (char) 0xFF;
        iCount = 100;
        // Polls register 7 for 0 up to 100 × 5 ms after the 100 ms start delay. The read below
        // runs only if the poll sees 0.
        for (i = 0; i < iCount; i++) {
            Sleep(5);
            rc = _ReadReg(0x07, data_buff);
            if (rc == 0 && data_buff[0] == 0x00)
                break;
        }
        if (i >= iCount)
            return rc != 0 ? rc : 1;
        // Longer reads are split after 126 bytes, and the remainder is read with no command byte.
        // For iLen 200, 126 bytes are read, then 74 bytes are copied in at offset 126.
        if (iLen > 126) {
            data_buff[0] = (char) 0xF4;
            rc = _ReadIIC(data_buff, 1, buffer2, 126);
            if (rc != 0) {
                return rc;
            }
            char[] temp = new char[iLen - 126];
            rc = _ReadIIC(data_buff, 0, temp, iLen - 126);
            if (rc != 0) {
                return rc;
            }
            System.arraycopy(temp, 0, buffer2, 126, iLen - 126);
        } else {
            data_buff[0] = (char) 0xF4;
            rc = _ReadIIC(data_buff, 1, buffer2, iLen);
            if (rc != 0) {
                return rc;
            }
        }
        for (i = 0; i < iLen / 2; i++) {
            // Pairs bytes high-first into iLen/2 values. Unlike the raw rows, there is no short
            // cast here.
            ia44AdcData[i] = (buffer2[i * 2] << 8) + buffer2[i * 2 + 1];
        }
        return rc;
    }


    /**
     * Below 128, the value is a channel: it sets address register 0x26 and reads the single
     * register 0x3A. From 128 up, it sets the address to 0 and reads iChCol-0x80 bytes, so 148
     * reads 20 bytes. pbVal must hold that many.
     */
    @Override
    public int GetCapCol(int iChCol, char[] pbVal) {
        int rc = 1;
        if (iChCol < 128) {
            rc = _WriteReg(REG_McRxCapAddrR, iChCol);
            if (rc == 0)
                rc = _ReadReg(REG_McRxCapBuf0, pbVal);
        } else {
            char[] bReadCmd = new char[4];
            rc = _WriteReg(REG_McRxCapAddrR, 0);
            bReadCmd[0] = 0x3A;
            if (rc == 0)
                rc = _ReadIIC(bReadCmd, 1, pbVal, iChCol - 0x80);
        }
        return rc;
    }

    /**
     * Mirrors GetCapCol with 0x24 and 0x38, but it reads even if the address write failed and
     * returns only the read's code.
     */
    @Override
    public int GetCapRow(int iChRow, char[] pbVal) {
        int rc = 1;
        if (iChRow < 128) {
            rc = _WriteReg(REG_McTxCapAddrR, iChRow);
            rc = _ReadReg(REG_McTxCapBuf0, pbVal);
        } else {
            char[] bReadCmd = new char[4];
            rc = _WriteReg(REG_McTxCapAddrR, 0);
            bReadCmd[0] = 0x38;
            rc = _ReadIIC(bReadCmd, 1, pbVal, iChRow - 0x80);
        }
        return rc;
    }

    /**
     * Reads nothing unless factory entry and the scan succeed. Errors from individual row reads
     * are not checked, so a successful scan returns 0.
     */
    @Override
    public int getRawData(int[][] a2iData, int mode) {
        int rc = enterFactory();
        if (rc != 0) {
            return rc;
        }
        rc = startScan(1);
        if (rc != 0) {
            return rc;
        }

        switch (mode) {
            // Mode 0 reads the full frame: the Tx rows and the four extra rows at their usual
            // positions.
            case 0:
                for (int i = 0; i < m_iTxNum; i++) {
                    ReadRawData_Line(0, i, m_iRxNum * 2, a2iData[i]);
                }
                ReadRawData_Line(0, m_iTxNum, m_iRxNum * 2, a2iData[m_iTxNum]);
                ReadRawData_Line(0, m_iTxNum + 1, m_iTxNum * 2, a2iData[m_iTxNum + 1]);
                ReadRawData_Line(0, m_iTxNum + 2, m_iRxNum * 2, a2iData[m_iTxNum + 2]);
                ReadRawData_Line(0, m_iTxNum + 3, m_iTxNum * 2, a2iData[m_iTxNum + 3]);
                break;
            // Modes 1, 3 and 4 pack the extra rows from row 0: mode 1 copies all four, mode 3
            // extra rows 0 and 1, mode 4 extra rows 2 and 3.
            case 1:
                ReadRawData_Line(0, m_iTxNum, m_iRxNum * 2, a2iData[0]);
                ReadRawData_Line(0, m_iTxNum + 1, m_iTxNum * 2, a2iData[1]);
                ReadRawData_Line(0, m_iTxNum + 2, m_iRxNum * 2, a2iData[2]);
                ReadRawData_Line(0, m_iTxNum + 3, m_iTxNum * 2, a2iData[3]);
                break;
            case 3:
                ReadRawData_Line(0, m_iTxNum, m_iRxNum * 2, a2iData[0]);
                ReadRawData_Line(0, m_iTxNum + 1, m_iTxNum * 2, a2iData[1]);
                break;
            // Mode 2 reads only the Tx rows. Any mode not listed reads nothing.
            case 2:
                for (int i = 0; i < m_iTxNum; i++) {
                    ReadRawData_Line(0, i, m_iRxNum * 2, a2iData[i]);
                }
                break;
            case 4:
                ReadRawData_Line(0, m_iTxNum + 2, m_iRxNum * 2, a2iData[0]);
                ReadRawData_Line(0, m_iTxNum + 3, m_iTxNum * 2, a2iData[1]);
            default:
                break;
        }

        return rc;
    }


    /**
     * When m_iI2CRWByte is 8, each row is read in 8-byte chunks. Otherwise the whole row is read
     * at once.
     */
    protected int ReadRawData_Line(int index, int line, int len, int[] buffer) {
        return 8 == m_iI2CRWByte ? ReadRawData_Line_8Byte(index, line, len, buffer) : ReadRawData_Line_Inf(index, line, len, buffer);
    }

    /**
     * Ignores index and always passes 0, so the whole row is read as a single first chunk.
     */
    protected int ReadRawData_Line_Inf(int index, int line, int len, int[] buffer) {
        if (m_bSpecialRawdata)
            return ReadRawData_Block_New(0, line, len, buffer);
        else
            return ReadRawData_Block(0, line, len, buffer);
    }

    /**
     * temp holds one chunk's 4 values. A len of 0 skips the loop and returns the initial 12.
     */
    protected int ReadRawData_Line_8Byte(int index, int line, int len, int[] buffer) {
        int rc = 12;
        int[] temp = new int[4];

        // Splits the line into 8-byte reads, rounding up. A 40-byte line takes 5 reads, and a
        // 20-byte line takes 8, 8 and 4. A failed read ends the line and its result is returned.
        int cnt = len % 8 == 0 ? len / 8 : len / 8 + 1;
        for (int i = 0; i < cnt; i++) {
            // offset/2 turns the chunk's byte position into a value index, so chunk 2 fills values
            // 8 to 11. An odd tempLen drops its last byte.
            int offset = i * 8;
            int tempLen = len - i * 8;
            if (tempLen > 8)
                tempLen = 8;
            if (m_bSpecialRawdata)
                rc = ReadRawData_Block_New(i, line, tempLen, temp);
            else
                rc = ReadRawData_Block(i, line, tempLen, temp);
            if (rc < 0)
                return rc;
            for (int j = 0; j < tempLen / 2; j++) {
                buffer[offset / 2 + j] = temp[j];
            }
        }
        return rc;
    }

}
