/*
 * Adds FT5606 raw-data reading on top of the FT5x02 protocol. getRawData and GetDiffer enter
 * factory mode, trigger one scan with startScan, then read each of the m_iTxNum rows with one of
 * two readers, chosen by m_iI2CRWByte. Both readers select the row by writing its index after byte
 * 0x01 and read it in pages of up to 40 bytes. Pages are switched by writing a page_change value,
 * shifted left by four, to register 0, and on success page_change[0] is written back. Each byte
 * pair becomes one big-endian value, and GetDiffer subtracts the inherited m_BaseData baseline
 * from each value.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol_FT5606 extends FT_Protocol_FT5x02 {

    // 5606 寄存器读写原始数据
    public int FT5606_ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] pBuffer) {
        // Returns 0 on success or the first negative port result; pBuffer receives LenbyByte/2
        // values.
        final int LEN = 40;
        int err;
        int i = 0;
        char RegAddrI2C[] = new char[3];
        char usI2CLen = (char) 2;
        char pbt_buf[] = new char[LenbyByte];
        // Page values indexed by page number: page 0 uses 4 and later pages use 6, 7 and 3, each
        // shifted left by four before being written to register 0.
        int[] page_change = {4, 6, 7, 3};
        char StrtPos;
        int iCurOffSet = 0;
        RegAddrI2C[0] = (char) 0x01;
        RegAddrI2C[1] = (char) OFFSET_ADDR;
        err = m_Port.writeIIC(RegAddrI2C, usI2CLen);
        if (err < 0) {
            return err;
        }
        // Runs LenbyByte/40 + 1 passes, e.g. 60 bytes gives pages 0 and 1 reading 40 and 20 bytes.
        for (StrtPos = 0; StrtPos < LenbyByte / LEN + 1; StrtPos++) {
            if (StrtPos > 0) {
                iCurOffSet = page_change[(int) StrtPos];
                iCurOffSet = iCurOffSet << 4;
                err = m_Port.writeReg(0x00, iCurOffSet);
                if (err < 0) {
                    return err;
                }
            }
            char pReadData[] = new char[LEN];
            RegAddrI2C[0] = (char) 0x10;
            // The page length is the remaining byte count capped at 40; it goes in the second
            // address byte and is also the read length.
            RegAddrI2C[1] = (char) ((LenbyByte - StrtPos * LEN) > LEN ? LEN : (LenbyByte - StrtPos * LEN));
            err = m_Port.readIIC(RegAddrI2C, usI2CLen - 1, pReadData, (RegAddrI2C[1]));
            if (err < 0) {
                return err;
            }
            i = 0;
            // Page data lands in pbt_buf at offset StrtPos*40, so pbt_buf ends up holding the
            // whole row in order.
            for (int m = StrtPos * LEN; m < (StrtPos * LEN + RegAddrI2C[1]); m++) {
                pbt_buf[m] = (char) pReadData[i];
                i++;
            }
        }
        // Switch back to the first page
        iCurOffSet = page_change[0];
        iCurOffSet = iCurOffSet << 4;
        // The page reset comes before byte conversion, so if it fails pBuffer is left untouched.
        err = m_Port.writeReg(0x00, iCurOffSet);
        if (err < 0) {
            return err;
        }
        /*** Data process ***/
        for (int k = 0; k < LenbyByte >> 1; k++)
            pBuffer[k] = (short) (((pbt_buf[k << 1] << 8) + pbt_buf[(k << 1) + 1]));
        return 0;
    }

    // MTK 5606 寄存器读写原始数据
    public int MTK_FT5606_ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] pBuffer) {
        // Uses the same paging as FT5606_ReadRawData, but reads each page in chunks of at most 8
        // bytes, where chunk j addresses register 0x10 + 8*j. Each chunk is converted straight
        // into pBuffer at index StrtPos*20 + c_offset/2.
        int err;
        char RegAddrI2C[] = new char[3];
        char pbt_buf[] = new char[LenbyByte];
        int[] page_change = {4, 6, 7, 3};
        int StrtPos;
        int iCurOffSet = 0;
        int LEN = 40;
        int iReadCount = 0;
        int iLeftLen = 0;
        int iOneWrLen = 8;
        RegAddrI2C[0] = 0x01;
        RegAddrI2C[1] = (char) OFFSET_ADDR;
        err = m_Port.writeIIC(RegAddrI2C, 2);
        if (err < 0)
            return err;
        for (StrtPos = 0; StrtPos < LenbyByte / LEN + 1; StrtPos++) {
            if (StrtPos > 0) {
                iCurOffSet = page_change[StrtPos];
                iCurOffSet = iCurOffSet << 4;
                err = m_Port.writeReg(0x00, iCurOffSet);
                if (err < 0)
                    return err;
            }
            // Bytes in the current page, at most LEN
            iLeftLen = (LenbyByte - StrtPos * LEN) > LEN ? LEN : (LenbyByte - StrtPos * LEN);
            // Ceiling division, e.g. a 20-byte page gives 20/8 = 2 with a remainder, so 3 chunks
            // of 8, 8 and 4 bytes.
            if (iLeftLen % iOneWrLen == 0) {
                iReadCount = iLeftLen / iOneWrLen;
            } else {
                iReadCount = iLeftLen / iOneWrLen + 1;
            }
            for (int j = 0; j < iReadCount; j++) {
                int c_offset = j * iOneWrLen;
                int iReadLen = (iLeftLen - c_offset) > iOneWrLen ? iOneWrLen : (iLeftLen - c_offset);
                RegAddrI2C[0] = (char) (0x10 + c_offset);
                // The second address byte carries the whole page length, not this chunk's length.
                RegAddrI2C[1] = (char) iLeftLen;
                // Every chunk is read into the start of pbt_buf, which is why conversion indexes
                // pbt_buf from 0.
                err = m_Port.readIIC(RegAddrI2C, 2, pbt_buf, iReadLen);
                // A failed chunk ends the read and its error is returned.
                if (err < 0) {
                    return err;
                }
                /*** Data process ***/
                for (int k = 0; k < iReadLen >> 1; k++)
                    pBuffer[StrtPos * LEN / 2 + c_offset / 2 + k] = (short) (((pbt_buf[k << 1] << 8) + pbt_buf[(k << 1) + 1]));
            }
        }
        // Switch back to the first page
        iCurOffSet = page_change[0];
        iCurOffSet = iCurOffSet << 4;
        err = m_Port.writeReg(0x00, iCurOffSet);
        if (err < 0)
            return err;
        return 0;
    }

    @Override
    public int getRawData(int[][] ipData) {
        // ipData needs m_iTxNum rows of at least m_iRxNum entries, because each row is requested
        // as m_iRxNum * 2 bytes.
        int ret = 0;
        // 1. 进入工厂模式
        ret = enterFactory();
        // 2. 扫描原始数据
        if (0 == ret) {
            if (0 == (ret = startScan(1))) {
                // 3. 读取原始数据
                for (int i = 0; i < m_iTxNum; i++) {
                    // An m_iI2CRWByte of 8 selects the chunked reader. A failed row stops the
                    // loop and its result is returned.
                    if (8 == m_iI2CRWByte)
                        ret = MTK_FT5606_ReadRawData(i, m_iRxNum * 2, ipData[i]);
                    else
                        ret = FT5606_ReadRawData(i, m_iRxNum * 2, ipData[i]);
                    if (ret != 0)
                        break;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean GetDiffer(int[][] ipDiffer) {
        // The row readers' results are ignored here, and each output entry is the raw value minus
        // m_BaseData at the same position.
        int[][] iRawData = new int[m_iTxNum][m_iRxNum];
        if (0 == enterFactory()) {
            if (0 == startScan(1)) {
                for (int i = 0; i < m_iTxNum; i++) {
                    if (8 == m_iI2CRWByte)
                        MTK_FT5606_ReadRawData(i, m_iRxNum * 2, iRawData[i]);
                    else
                        FT5606_ReadRawData(i, m_iRxNum * 2, iRawData[i]);

                    // 4. 计算差异值
                    for (int j = 0; j < m_iRxNum; j++) {
                        ipDiffer[i][j] = iRawData[i][j] - m_BaseData[i][j];
                    }
                }
            } else {
                Log.i("GetDiffer", "startScan Fail");
            }
        } else {
            Log.i("GetDiffer", "EnterFactory Fail");
        }
        // Returns false on every path; the result reaches the caller only through ipDiffer.
        return false;
    }

}
