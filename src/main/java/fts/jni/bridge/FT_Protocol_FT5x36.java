/*
 * Handles the FT5x36 variant of the FT5x02 protocol: drive voltage at register 0x05, per-address
 * raw reads, Ci/Cb reads and baseline-relative differences. getRawData reads m_iTxNum + 4 rows.
 * GetRawData flattens the four extra rows, and getVirtualTxNum/getVirtualRxNum define the row and
 * column span used elsewhere. GetBaseData fills the shared m_BaseData with an eight-sample
 * average, which GetDiffer then subtracts, so a baseline must be taken before differences mean
 * anything.
 */
package fts.jni.bridge;

public class FT_Protocol_FT5x36 extends FT_Protocol_FT5x02
{

	// **发射电压寄存器**
	private int Reg_VolAddr = 0x05;

	public static final int FT5X36_PROOF_ON = 0;

	public static final int FT5X36_PROOF_OFF = 1;

	@Override
	public int SetDriverVol(int vol)
	{

		return m_Port.writeReg(Reg_VolAddr, vol);

	}

	@Override
	public int GetDriverVol()
	{
		return m_Port.readReg(Reg_VolAddr);
	}

	@Override
	public int MTK6573_ReadRawData(int addr, int RawDataLen, int[] psdata)
	{
		// Chunk j starts at 0x10 + 8*j, so the third chunk reads from 0x20.
		final int FT5x36_GetStartAddr = 0x10;

		int iByteReadCount = 8;// I2C Read Bytes 每次读取字节数

		int iRet = 0;
		char[] ucWrData = new char[3];
		char[] ucRdData = new char[RawDataLen];

		// **读取原始值**
		ucWrData[0] = 0x01;
		ucWrData[1] = (char) addr;
		iRet = m_Port.writeIIC(ucWrData, 2);

		if (iRet < 0)
		{
			return iRet;
		}

		int iRowCount = 0;
		int iRowRemainderNum = 0;

		// FT5x36,8byte取得的数据
		iRowCount = RawDataLen / iByteReadCount; // compute row number
		iRowRemainderNum = RawDataLen % iByteReadCount; // compute row
														// remainder byte
														// number
		if (iRowRemainderNum != 0)
		{
			iRowCount += 1;
		}

		for (int j = 0; j < iRowCount; j++)
		{
			int iGetSingleROwLen = RawDataLen - j * iByteReadCount;
			if (iGetSingleROwLen > iByteReadCount)
			{
				iGetSingleROwLen = iByteReadCount;
			}

			// *写入偏移地址*
			ucWrData[0] = (char) (FT5x36_GetStartAddr + j * 8);
			ucWrData[1] = (char) iGetSingleROwLen;

			iRet = m_Port.readIIC(ucWrData, 2, ucRdData, iGetSingleROwLen);

			// *转换数据*;
			if (iRet >= 0)
			{
				for (int k = 0; k < iGetSingleROwLen >> 1; k++)
				{
					// **先调用psdata是为了保存每次返回的值，因为后续需要把返回的额值拼接到一个buffer中**
					psdata[j * iByteReadCount / 2 + k] = (ucRdData[2 * k] << 8) + ucRdData[2 * k + 1];
				}
			}
		}

		// 返回最后一次读取的结果
		return iRet;
	}

	/**
	 * 读取FT5x36点ID的原始值
	 * 
	 * @param addr：要取的列的列号
	 * @param RawDataLen：取出来的原始值中的字节数
	 * @param pusdata：存放取出来的原始值的指针
	 */
	@Override
	public int ReadRawData(int addr, int RawDataLen, int[] pusdata)
	{
		int i = 0, iRet = 0;
		char[] ucWrData = new char[3];
		char[] ucRdData = new char[RawDataLen];

		// 读取原始值
		int iByteReadCount = 60;
		// Only one read of at most 60 bytes is made; ucRdData starts zeroed, so any outputs past
		// the 30th become 0.
		int iRawLen = RawDataLen > iByteReadCount ? iByteReadCount : RawDataLen;

		// *写入要获取对应原始数据的列地址*
		ucWrData[0] = 0x01;
		ucWrData[1] = (char) addr;
		iRet = m_Port.writeIIC(ucWrData, 2);
		if (iRet < 0)
		{
			return iRet;
		}

		// *写入获取原始值的起始偏移地址*
		ucWrData[0] = 0x10;
		ucWrData[1] = (char) iRawLen;

		iRet = m_Port.readIIC(ucWrData, 2, ucRdData, iRawLen);
		if (iRet < 0)
		{
			return iRet;
		}

		for (i = 0; i < RawDataLen >> 1; i++)
		{
			// The short cast sign-extends, so negative raw values come out negative.
			pusdata[i] = (short) ((ucRdData[2 * i] << 8) + ucRdData[2 * i + 1]);
		}
		return iRet;
	}

	/**
	 * 读取 m_iTxNum + 4 个地址的原始值，返回进入工厂模式或扫描的结果
	 */
	@Override
	public int getRawData(int[][] iRawdata)
	{
		int iRet = 0;
		if (0 == (iRet = enterFactory()))
		{
			if (0 == (iRet = startScan(1)))
			{
				// 读取数据
				for (int i = 0; i < m_iTxNum + 4; i++)
				{
					// Example: Tx 10, Rx 20 reads rows 0..13. Rows 11 and 13 read 20 bytes (Tx*2)
					// and the others read 40.
					int iRowLen = m_iRxNum * 2;
					/** 第 Tx+1 和 Tx+3 个addr的数据按发射通道数处理 */
					if (i == m_iTxNum + 1 || i == m_iTxNum + 3)
					{
						iRowLen = m_iTxNum * 2;
					}
					if (8 == m_iI2CRWByte)
					{
						MTK6573_ReadRawData(i, iRowLen, iRawdata[i]);
					} else
					{
						ReadRawData(i, iRowLen, iRawdata[i]);
					}
				}
			}
		}

		return iRet;
	}

	@Override
	public int GetRawData(int[] Value)
	{
		// The fixed 80x80 buffer requires m_iTxNum + 4 rows and each row's value count to stay
		// within 80.
		int[][] buffer = new int[80][80];

		getRawData(buffer);

		// Value must hold 2*(Tx+Rx) entries. Example with Rx 20, Tx 10: h 0..19 from row 10,
		// 20..29 from row 11, 30..49 from row 12, 50..59 from row 13.
		for (int h = 0; h < (m_iTxNum + m_iRxNum) * 2; h++)
		{
			// 把获取到的值重新排序
			if (h < m_iRxNum)
			{
				Value[h] = buffer[m_iTxNum][h];
			} else if (h >= m_iRxNum && h < m_iRxNum + m_iTxNum)
			{
				Value[h] = buffer[m_iTxNum + 1][h - m_iRxNum];
			} else if (h >= m_iRxNum + m_iTxNum && h < m_iRxNum * 2 + m_iTxNum)
			{
				Value[h] = buffer[m_iTxNum + 2][h - m_iRxNum - m_iTxNum];
			} else
			{
				Value[h] = buffer[m_iTxNum + 3][(h - m_iRxNum * 2 - m_iTxNum)];
			}
		}

		// Returns 1 whatever getRawData reported.
		return 1;
	}

	@Override
	public boolean GetDiffer(int[][] Value)
	{
		int[][] iRawBuf = new int[80][80];
		getRawData(iRawBuf);
		// Covers Tx+4 rows and max(Tx,Rx) columns, the same span GetBaseData averages.
		for (int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
		{
			for (int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
			{
				Value[i][j] = iRawBuf[i][j] - m_BaseData[i][j];
			}
		}
		return true;
	}

	@Override
	public void GetBaseData(int iGetBaseCount)
	{
		// 清空上次的BaseData值
		ClearBaseData();

		// 基准数据
		int[][] itemp = new int[80][80];

		// 先丢弃前 iGetBaseCount 次数据，再取 8 次平均值
		for (int h = 0; h < iGetBaseCount; h++)
		{
			// These warm-up frames are read and discarded.
			getRawData(itemp);
		}
		for (int h = 0; h < 8; h++)
		{
			getRawData(itemp);

			for (int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
			{
				for (int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
				{
					// Sums eight frames into m_BaseData, which ClearBaseData reset beforehand.
					m_BaseData[i][j] += itemp[i][j];
				}
			}
			FT_ConstData.ft_sleep(4);
		}
		for (int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
		{
			for (int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
			{
				// The shift divides the sum by 8. Example: a sum of 8004 gives 1000, and negative
				// sums round downward.
				m_BaseData[i][j] = m_BaseData[i][j] >> 3;
			}
		}
	}

	@Override
	public int getTxNum()
	{
		int iRet = 0;

		if (0 == enterFactory())
		{
			// Unlike FT5x26, no key channels are added to register 3.
			iRet = m_Port.readReg(0x03);
		}
		return iRet;
	}

	@Override
	public int getRxNum()
	{
		int iRet = 0;
		if (0 == enterFactory())
		{
			iRet = m_Port.readReg(0x04);
		}
		return iRet;
	}

	/**
	 * 真实的通道数
	 */
	@Override
	public int getVirtualTxNum(FT_Protocol.DATA_TYPE type)
	{
		int iRet = m_iTxNum;
		switch (type)
		{
		case DIFFER:
		case RAWDATA:
		case NOISE:
			// The four extra rows match the extra addresses getRawData reads. CB uses 4 rows,
			// matching cicb rows 0..3 in GetCiCb.
			iRet = m_iTxNum + 4;
			break;

		case CB:
			iRet = 4;
			break;

		default:
			break;
		}
		return iRet;
	}

	/**
	 * 获取真实通道数返回值,取TX通道数和RX通道数最大值
	 */
	@Override
	public int getVirtualRxNum(FT_Protocol.DATA_TYPE type)
	{
		// The type is ignored, and the wider count lets one column span fit both Tx-length and
		// Rx-length rows.
		return m_iTxNum > m_iRxNum ? m_iTxNum : m_iRxNum;
	}

	@Override
	public int GetCiCb(int[] cicb)
	{
		int i = 0;
		int[] cb = new int[m_iTxNum + m_iRxNum];
		// 取CB
		GetCB(cicb, 0);
		// cicb must hold 2*(Tx+Rx) entries: Ci for Rx then Tx first, then the Cb values copied
		// after them.
		GetCB(cb, 1);
		for (i = 0; i < m_iTxNum + m_iRxNum; i++)
		{
			cicb[m_iTxNum + m_iRxNum + i] = cb[i];// 按接收通道、发射通道排列
		}
		return 1;
	}

	@Override
	public int GetCiCb(int[][] cicb)
	{
		int i = 0;
		int[] cb = new int[m_iRxNum + m_iTxNum];
		// Ci
		GetCB(cb, 0);
		// Rows 0 and 1 receive Ci for Rx and Tx; rows 2 and 3 below receive Cb in the same split.
		for (i = 0; i < m_iRxNum + m_iTxNum; i++)
		{
			if (i < m_iRxNum)
			{
				cicb[0][i] = cb[i];
			} else
			{
				cicb[1][i - m_iRxNum] = cb[i];
			}
		}
		// Cb
		GetCB(cb, 1);
		for (i = 0; i < m_iTxNum + m_iRxNum; i++)
		{
			if (i < m_iRxNum)
			{
				cicb[2][i] = cb[i];
			} else
			{
				cicb[3][i - m_iRxNum] = cb[i];
			}
		}
		return 1;
	}

	/**
	 * 读取 Ci 或 CB 值，先存放Rx通道的值，再存放Tx通道的值
	 * 
	 * @param temp 用来返回读取的值
	 * @param iRCB 写入寄存器0x0A的值，为0时读取Ci，为1时读取CB
	 * @return 总是返回0
	 */
	private int GetCB(int[] temp, int iRCB)
	{
		int i = 0;
		int iRawdatareturn = 0;
		char[] cChr = new char[2];
		char[] RegVal = new char[1];
		// 1.enter factory
		iRawdatareturn = enterFactory();
		// The pause runs even when entering factory mode failed.
		FT_ConstData.ft_sleep(20);
		// 3.读取CB
		if (iRawdatareturn != 0)
		{
			// On failure temp is left untouched and 0 is still returned, the same as on success.
			return 0;
		}
		// 写的是设置读取CB的数据
		writeReg(0x0A, iRCB);

		// The scan follows the 0x0A write so the per-channel registers hold the selected Ci or Cb
		// values.
		startScan(1);

		// *rx cb:[RegA7B][RegA7C]
		for (i = 0; i < m_iRxNum; i++)
		{
			// 加上寄存器
			RegVal[0] = (char) (0x7B + i);
			// 默认就是队寄存器进行操作。
			m_Port.readIIC(RegVal, 1, cChr, 1);
			// One byte per channel, from register 0x7B + i; Rx channel 2 comes from 0x7D.
			temp[i] = cChr[0];
		}
		// *tx cb:[RegA93][RegA94]
		for (i = 0; i < m_iTxNum; i++)
		{
			// 加上寄存器
			RegVal[0] = (char) (0x93 + i);
			// 默认就是队寄存器进行操作。
			m_Port.readIIC(RegVal, 1, cChr, 1);
			// Tx values follow the Rx values, each from register 0x93 + i.
			temp[m_iRxNum + i] = cChr[0];
		}
		return 0;
	}
}
