/*
 * Reads one frame of FT5x26 mutual-capacitance raw data in factory mode, row by row for each
 * transmit channel, and converts byte pairs into signed 16-bit values. getRawData enters factory
 * mode and runs one scan. For each Tx row it then calls one of two readers, picked by
 * m_iI2CRWByte, asking for m_iRxNum * 2 bytes. Both readers write the Tx channel to address 0x01
 * and save register 0. They pick 40-byte pages through the high nibble of register 0, keeping its
 * low nibble, read from address 0x08, and finally restore register 0.
 */
package fts.jni.bridge;

public class FT_Protocol_FT5x26 extends FT_Protocol_FT5x02
{
	@Override
	public int getTxNum()
	{
		int iRet = 0;
		// If entering factory mode fails, the count stays 0; otherwise it is register 3 plus two.
		if (0 == enterFactory())
		{
			iRet = readReg(3);
			iRet += 2;// 由于新的FT5x26的通道数，包括了按键，所以为了能用通用的获取Rawdata的方式，在这里需要加2通道
		}
		return iRet;
	}

	@Override
	public int getRxNum()
	{
		int iRet = 0;
		// Unlike getTxNum, a nonzero factory-entry result is returned as the count itself.
		iRet = enterFactory();

		if (0 == iRet)
		{
			iRet = readReg(4);
		}
		return iRet;
	}

	@Override
	public int getKeyNum()
	{
		// Key channels are already folded into the Tx count by getTxNum, so none are reported
		// separately.
		return 0;
	}

	@Override
	public int getRawData(int[][] iDataBuf)
	{
		int iRet = 0;
		// 开启工厂模式
		if (0 == (iRet = enterFactory()))
		{
			// 扫描一次
			if (0 == (iRet = startScan(1)))
			{
				// 读取数据
				for (int i = 0; i < m_iTxNum; i++)
				{
					// iRet is overwritten on every row, so the returned value reflects only the
					// last row read.
					if (8 == m_iI2CRWByte)
					{
						iRet = FT5x26_ReadRawData_8Byte(i, m_iRxNum * 2, iDataBuf[i]);
					} else
					{
						iRet = FT5x26_ReadRawData(i, m_iRxNum * 2, iDataBuf[i]);
					}
				}
			}
		}
		return iRet;
	}

	/** 读取 FT5x26点id 的 MCap Raw数据,16Byte RW */
	public int FT5x26_ReadRawData(int iTxChNum, int iSendByte, int[] usData)
	{
		int iRet = 0;
		// 设置一次发送数据长度并读取数据

		// FT5x26芯片寄存器所规定的最多获得数据的字节数,如果超过这个长度，会读取出来数据不正确
		int iGetRawmaxLen = 40;
		// 1个芯片寄存器理最多可以获取 40个字节的数据,需要分四次性获取数据
		int iRawLenPage1 = iGetRawmaxLen;
		// Pages 2 to 4 stay 0 unless iSendByte exceeds 40, 80 or 120 bytes respectively.
		int iRawLenPage2 = 0;
		int iRawLenPage3 = 0;
		int iRawLenPage4 = 0;

		// 不同通道数的FT5x26 获取费用的 RawData
		if (iSendByte > iGetRawmaxLen && iSendByte <= 2 * iGetRawmaxLen)
		{
			// Example: 60 bytes (30 Rx channels) gives pages of 40 and 20 bytes.
			iRawLenPage2 = iSendByte - iGetRawmaxLen;
			iRawLenPage3 = 0;
			iRawLenPage4 = 0;
		} else if (iSendByte > 2 * iGetRawmaxLen && iSendByte <= 3 * iGetRawmaxLen)
		{
			// Example: 100 bytes gives pages of 40, 40 and 20 bytes.
			iRawLenPage2 = iGetRawmaxLen;
			iRawLenPage3 = iSendByte - 2 * iGetRawmaxLen;
			iRawLenPage4 = 0;
		} else if (iSendByte > 3 * iGetRawmaxLen)
		{
			iRawLenPage2 = iGetRawmaxLen;
			iRawLenPage3 = iGetRawmaxLen;
			iRawLenPage4 = iSendByte - 3 * iGetRawmaxLen;
		} else
		{
			// 一页即可读完
			iRawLenPage1 = iSendByte;
		}

		/* Temp Buf */
		char[] ucWrData = new char[3];
		char[] ucRdData = new char[iSendByte];
		char[] ucTmpData = new char[iSendByte];

		int regvalue1 = 0;
		// The original value of register 0 is kept so its low nibble survives each page switch and
		// the whole register can be restored afterwards.
		regvalue1 = readReg(0);

		ucWrData[0] = 0x01;// FT5x26 DataType
		ucWrData[1] = (char) iTxChNum;
		// Writing the Tx channel number to address 0x01 selects which row the following page reads
		// return.
		iRet = writeIIC(ucWrData, 2);

		if (iRet > 0)
		{
			/** 取得第一页所有点的MCap Raw值 */
			// Send data type to FT5x26
			writeReg(0, (regvalue1 & 0x0F) | 0x20);// First Page
			// Page 1 is read only if the channel write reported more than 0 bytes; later pages are
			// attempted regardless.
			ucWrData[0] = 0x08;
			readIIC(ucWrData, 1, ucRdData, iRawLenPage1);
		}

		/** 取得第二页所有点的MeasuredRaw值 */
		// Send data type 0x08 and read data
		if (iRawLenPage2 > 0)
		{
			// 读取Raw值
			// Send data type to FT5x26 and read MCap value
			iRet = writeReg(0, (regvalue1 & 0x0F) | 0x30);// Second page
			if (iRet > 0)
			{
				ucWrData[0] = 0x08;
				ucWrData[1] = (char) iRawLenPage2;
				iRet = readIIC(ucWrData, 1, ucTmpData, iRawLenPage2);
				// Offsets use page index times iRawLenPage1, which is right because iRawLenPage1
				// is always 40 whenever a later page exists.
				for (int i = 0; i < iRawLenPage2; i++)
					ucRdData[i + 1 * iRawLenPage1] = ucTmpData[i];
			}
		}

		// 取得第三页所有点的MeasuredRaw值
		// Send data type 0x08 and read data
		if (iRawLenPage3 > 0)
		{
			iRet = writeReg(0, (regvalue1 & 0x0F) | 0x40); // Third page
			if (iRet > 0)
			{
				ucWrData[0] = 0x08;
				ucWrData[1] = (char) iRawLenPage3;
				// Pages 3 and 4 write two bytes, so the length byte goes out with the 0x08
				// address; pages 1 and 2 send only the address.
				iRet = readIIC(ucWrData, 2, ucTmpData, iRawLenPage3);
				for (int i = 0; i < iRawLenPage3; i++)
					ucRdData[i + 2 * iRawLenPage1] = ucTmpData[i];

			}
		}

		// 取得第四页所有点的MeasuredRaw值
		// Send data type 0x08 and read data
		if (iRawLenPage4 > 0)
		{
			// 开始读取Raw值
			// Send data type to FT5x26 and read MCap value
			iRet = writeReg(0, (regvalue1 & 0x0F) | 0x50);// Last page

			if (iRet > 0)
			{
				ucWrData[0] = 0x08;
				ucWrData[1] = (char) iRawLenPage4;
				iRet = readIIC(ucWrData, 2, ucTmpData, iRawLenPage4);
				for (int i = 0; i < iRawLenPage4; i++)
					ucRdData[i + 3 * iRawLenPage1] = ucTmpData[i];
			}
		}

		// 5,转换成有符号 int 类型
		for (int i2 = 0; i2 < iSendByte >> 1; i2++)
		{
			// The high byte comes first and the short cast sign-extends, so bytes 0xFF, 0xFE
			// become -2.
			usData[i2] = (short) ((ucRdData[i2 * 2] << 8) + ucRdData[i2 * 2 + 1]);
			System.out.println(i2 + ":" + ucRdData[i2] + ":" + usData[i2]);
		}

		// 取得数据后，把寄存器0x0恢复为原来的值
		iRet = writeReg(0, regvalue1);
		if (iRet < 0)
		{
			return iRet;
		}
		return 0;
	}

	/** 读取FT5x26点id 的 MCap Raw数据,8Byte RW */
	public int FT5x26_ReadRawData_8Byte(int iTxChNum, int iSendByte, int[] usData)
	{
		int iRet = 0;
		/* 设置一次发送数据长度并读取数据 */
		int iGetRawmaxLen = 40;// FT5x26芯片寄存器所规定的最多获得数据的字节数,如果超过这个长度，会读取出来数据不正确
		// Example: 100 bytes gives 3 pages. An exact multiple such as 80 also gives 3, and the
		// last page switches but reads no rows.
		int iDataTypeCount = 1 + iSendByte / iGetRawmaxLen;

		char[] ucWrData = new char[3];
		char[] ucRdData = new char[iSendByte];
		// Page n uses flag n shifted into the high nibble, giving 0x30 to 0x50. Entry 0 is never
		// used because page 0 skips the switch, and iSendByte must stay below 160 to keep the
		// index within these four entries.
		int[] dwPageFlag = new int[] { 0x02, 0x03, 0x04, 0x05 };
		int regvalue = 0;
		int iPageNum = 0;
		int iByteReadCount = 8;// I2C Read Bytes 每次读取字节数

		ucWrData[0] = 0x01;
		ucWrData[1] = (char) iTxChNum;

		iRet = writeIIC(ucWrData, 2);
		if (iRet < 0)
		{
			return iRet;
		}

		iRet = readReg(0);
		regvalue = iRet;

		/* 读取数据类型1 */
		for (iPageNum = 0; iPageNum < iDataTypeCount; iPageNum++)
		{
			// 第一页不需要切换页
			if (iPageNum > 0)
			{
				iRet = writeReg(0, (dwPageFlag[iPageNum] << 4) | (regvalue & 0x0F));
				if (iRet < 0)
				{
					return iRet;
				}
			}

			int iRowLen = 0;
			int iRowCount = 0;
			int iRowRemainderNum = 0;

			// 所有通道数的取得都是分页的,每页40byte
			iRowLen = iSendByte - iPageNum * iGetRawmaxLen; // compute
															// row remain
															// byte number
			if (iRowLen > iGetRawmaxLen)
			{
				iRowLen = iGetRawmaxLen;
			}

			// FT5x26,8byte取得的数据
			iRowCount = iRowLen / iByteReadCount; // compute row number
			iRowRemainderNum = iRowLen % iByteReadCount; // compute row
															// remainder byte
															// number
			if (iRowRemainderNum != 0)
			{
				iRowCount += 1;
			}
			for (int j = 0; j < iRowCount; j++)
			{
				int iGetSingleROwLen = iRowLen - j * iByteReadCount;
				if (iGetSingleROwLen > iByteReadCount)
				{
					iGetSingleROwLen = iByteReadCount;
				}

				// Only the first chunk of a page writes address 0x08 and the length; later chunks
				// write zero bytes before reading.
				if (j == 0)
				{
					ucWrData[0] = 0x08;
					ucWrData[1] = (char) iGetSingleROwLen;
					iRet = readIIC(ucWrData, 2, ucRdData, iGetSingleROwLen);

				} else
				{
					ucWrData[0] = 0x08;
					ucWrData[1] = (char) iGetSingleROwLen;
					iRet = readIIC(ucWrData, 0, ucRdData, iGetSingleROwLen);
				}

				// 转换数据
				if (iRet >= 0)
				{
					for (int k = 0; k < iGetSingleROwLen >> 1; k++)
					{
						// Each chunk lands at ucRdData[0], so the output index is page*20 +
						// chunk*4 + k. Example: page 1, chunk 2, k 1 goes to index 29.
						usData[k + iPageNum * iGetRawmaxLen / 2 + j * iByteReadCount / 2] = (short) ((ucRdData[k * 2] << 8) + ucRdData[k * 2 + 1]);
					}
				}
			}
		}

		// 取得数据后，把寄存器0x0恢复为原来的值
		iRet = writeReg(0, regvalue);
		if (iRet < 0)
		{
			return iRet;
		}
		return 0;
	}
}
