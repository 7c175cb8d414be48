/*
 * Re-implements the FT5x02 raw-data readers and frame routines with the same register sequence.
 * Each row is selected by writing its index after 0x01, then read from register 0x10, either in
 * 8-byte chunks when m_iI2CRWByte is 8 or in one transfer capped at 60 bytes. Byte pairs are
 * joined big-endian. startScan, m_BaseData and GetBaseData are inherited, and GetBaseData reaches
 * these overrides through getRawData.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol_FT5x06 extends FT_Protocol_FT5x02 {

	public FT_Protocol_FT5x06() {
		ClearBaseData();
	}

	@Override
	public void SetTxRxNum(int txNum, int rxNum) {
		m_iTxNum = txNum;
		m_iRxNum = rxNum;
	}

	// mtk6573 寄存器读写原始数据
	@Override
	public int MTK6573_ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] pBuffer) {
		int k, err;
		char RegAddrI2C[] = new char[3];
		char pbt_buf[] = new char[LenbyByte];
		int iOneWrLen = 8;
		int iReadCount;

		RegAddrI2C[0] = (char) 0x01;
		RegAddrI2C[1] = (char) OFFSET_ADDR;
		err = m_Port.writeIIC(RegAddrI2C, 2);
		if (err < 0)
			return err;
		// Ceiling division, e.g. 20 bytes gives 3 chunks of 8, 8 and 4 bytes.
		if (LenbyByte % iOneWrLen == 0)
			iReadCount = LenbyByte / iOneWrLen;
		else
			iReadCount = LenbyByte / iOneWrLen + 1;
		for (int j = 0; j < iReadCount; j++) {
			int c_offset = j * iOneWrLen;
			RegAddrI2C[0] = (char) (0x10 + c_offset);
			RegAddrI2C[1] = (char) ((LenbyByte - c_offset) > iOneWrLen ? iOneWrLen : (LenbyByte - c_offset));
			err = m_Port.readIIC(RegAddrI2C, 2, pbt_buf, RegAddrI2C[1]);
			// A skipped chunk leaves its pBuffer entries as they were, and only the final chunk's
			// error reaches the caller.
			if (err < 0) {
				continue;
			}
			/*** Data process ***/
			for (k = 0; k < (RegAddrI2C[1] >> 1); k++)
				pBuffer[(c_offset >> 1) + k] = (int) (((pbt_buf[k << 1] << 8) + pbt_buf[(k << 1) + 1]));
		}

		return err;
	}

	// 寄存器读写原始数据
	@Override
	public int ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] pBuffer) {

		// Byte cap for the single transfer; an 80-byte row reads only 60 bytes.
		final int TX_NUM_MAX = 60;

		int k, err;
		char RegAddrI2C[] = new char[3];
		char pbt_buf[] = new char[LenbyByte];
		int iReadLen = LenbyByte;
		if (iReadLen > TX_NUM_MAX) {
			iReadLen = TX_NUM_MAX;
		}

		RegAddrI2C[0] = (char) 0x01;
		RegAddrI2C[1] = (char) OFFSET_ADDR;
		err = m_Port.writeIIC(RegAddrI2C, 2);
		if (err < 0)
			return err;
		RegAddrI2C[0] = (char) 0x10;
		RegAddrI2C[1] = (char) iReadLen;
		err = m_Port.readIIC(RegAddrI2C, 2, pbt_buf, iReadLen);
		if (err < 0) {
			return err;
		}
		/*** Data process ***/
		for (k = 0; k < (LenbyByte >> 1); k++)
			pBuffer[k] = (short) (((pbt_buf[k << 1] << 8) + pbt_buf[(k << 1) + 1]));

		return err;
	}

	@Override
	public int getRawData(int[][] ipData) {
		int i, ret = 0;
		// 1. 进入工厂模式
		ret = enterFactory();
		// 2. 扫描原始数据
		if (0 == ret) {
			if (0 == (ret = startScan(1))) {
				// 3. 读取原始数据
				for (i = 0; i < m_iTxNum; i++) {
					// The loop continues past a failed row, so ret reflects the last row only.
					if (8 == m_iI2CRWByte)
						ret = MTK6573_ReadRawData(i, m_iRxNum * 2, ipData[i]);
					else
						ret = ReadRawData(i, m_iRxNum * 2, ipData[i]);
				}
			}
		}
		return ret;
	}

	@Override
	public boolean GetDiffer(int[][] ipDiffer) {
		int i, j;
		int[][] iRawData = new int[m_iTxNum][m_iRxNum];
		if (0 == enterFactory()) {
			if (0 == startScan(1)) {
				for (i = 0; i < m_iTxNum; i++) {
					if (8 == m_iI2CRWByte)
						MTK6573_ReadRawData(i, m_iRxNum * 2, iRawData[i]);
					else
						ReadRawData(i, m_iRxNum * 2, iRawData[i]);

					// 4. 计算差异值
					for (j = 0; j < m_iRxNum; j++) {
						ipDiffer[i][j] = iRawData[i][j] - m_BaseData[i][j];
					}
				}
			} else {
				Log.i("GetDiffer", "startScan Fail");
			}
		} else {
			Log.i("GetDiffer", "EnterFactory Fail");
		}
		return false;
	}
}
