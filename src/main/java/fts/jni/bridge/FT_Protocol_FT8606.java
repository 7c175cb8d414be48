/*
 * Drives the touch controller's factory mode over I2C to read channel counts, raw and difference
 * frames, a baseline and per-node CB values. Frames hold one row per Tx line plus one extra row,
 * at index m_iTxNum, for the keys. getRawData fills rows through ReadRawData_Line, which splits a
 * line into blocks that ReadRawData_Block reads and turns into 16-bit values. GetBaseData fills
 * m_BaseData, which GetDiffer subtracts from when m_bDiff is off.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol_FT8606 extends FT_Protocol_FT5x46
{
    /**
     * <p>按键个数</p>
     */
    int m_iKeyNum = 6;

    @Override
    public int getTxNum()
	{
		// Returns the non-zero enterFactory code instead of a count if factory mode could not be
		// entered.
		int iRet = enterFactory();
		FT_ConstData.ft_sleep(20);
		if(iRet == 0)
			iRet = readReg(2);

		return iRet;
	}
    @Override
    public int getRxNum()
	{
		int iRet = enterFactory();
		FT_ConstData.ft_sleep(20);
		if(iRet == 0)
			iRet = readReg(3);

		return iRet;
	}
    @Override
    public int getVirtualTxNum(DATA_TYPE eType)
	{
		int iTxNum = m_iTxNum;
		switch(eType)
		{
			case RAWDATA:
			case DIFFER:
			case NOISE:
			case CB:
			    // The added row is the key row, so with m_iTxNum 18 callers get 19 rows.
			    iTxNum++;
                break;
			case DEFAULT:
			    iTxNum = m_iTxNum;
				break;
			default:
				break;
		}

		return iTxNum;
	}
    @Override
    public int getVirtualRxNum(DATA_TYPE eType)
	{
		// Ignores eType, so every row is walked as wide as the larger of the Tx and Rx counts.
		return Math.max(m_iTxNum, m_iRxNum);
	}
    @Override
    public int getKeyNum()
	{
		return m_iKeyNum;
	}
    @Override
    public int getRawData(int rawdata[][], int x)
	{
		int iRet = enterFactory();
		// In difference mode the controller is set through register 0x06 and gain register 30
		// before the scan, so the frame read back is already differences.
		if (m_bDiff) {
		    writeReg(0x06, 0x01);
		    writeReg(30, m_ucMcGain);
        }

		if(iRet == 0)
		{
			iRet = startScan(1);
			if(iRet == 0)
			{
				// Each node takes two bytes, so a line of m_iRxNum nodes is read as m_iRxNum*2
				// bytes.
				for(int i = 0; i < m_iTxNum; i++)
					ReadRawData_Line(0, i, m_iRxNum*2, rawdata[i]);
                // The key row is read last into row m_iTxNum, with m_iKeyNum*2 bytes.
                ReadRawData_Line(0, m_iTxNum, m_iKeyNum*2, rawdata[m_iTxNum]);
			}
		}

        if (!m_bDiff) {
            writeReg(0x06, 0x00);
        }
		
		return iRet;
	}

    @Override
    public int getRawData(int rawdata[][])
    {
        return getRawData(rawdata, 0);
    }
    @Override
    public boolean GetDiffer(int diff[][])
    {
        long	start = System.currentTimeMillis();	//开始时间
        if (!m_bDiff) {
            int	rawdata[][] = new int[80][80];
            getRawData(rawdata);
            for(int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
            {
                for(int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
                {
                    // Touch rows use base minus raw, while the key row uses raw minus base.
                    if (i<m_iTxNum)
                        diff[i][j] = (m_BaseData[i][j] - rawdata[i][j]);
                    else
                        diff[i][j] = (rawdata[i][j] - m_BaseData[i][j]);
                }
            }
        } else {
            getRawData(diff);
        }

        return true;
    }
    @Override
    public void GetBaseData(int iFrames)
	{
		ClearBaseData();
		int rawdata[][] = new int[80][80];
        // The first iFrames frames are read and discarded before averaging starts.
        for(int k = 0; k < iFrames; k++) {
            getRawData(rawdata);
        }
        for(int k = 0; k < 8; k++)
		{
			getRawData(rawdata);
			for(int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
			{
				for(int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
                {
                    m_BaseData[i][j] += rawdata[i][j];
                }
			}

            FT_ConstData.ft_sleep(4);
		}

        for(int i = 0; i < getVirtualTxNum(DATA_TYPE.DIFFER); i++)
		{
			for(int j = 0; j < getVirtualRxNum(DATA_TYPE.DEFAULT); j++)
			{
				// Integer division by the 8 summed frames, so sums of 803 give a baseline of 100.
				m_BaseData[i][j] = (m_BaseData[i][j]/8);
			}
		}		
	}
    @Override
    public int GetCiCb(int CiCb[][])
    {
        long	ts = System.currentTimeMillis();	//开始时间
        int iRxNum;

        char reg[] = new char[1];
        int iRet = enterFactory();
        if (iRet == 0) {

            // Scanning is tried up to three times, and the rows are read even if all three fail.
            for (int i = 0; i < 3; i++) {
                iRet = startScan(1);

                if (iRet == 0)
                    break;
            }
            for (int i = 0; i < m_iTxNum+1; i++) {

                // With m_iRxNum 32 and i 10 the start node is 320, written as 0x01 to register
                // 0x18 and 0x40 to 0x19.
                int wStartNode = m_iRxNum * i;
                writeReg(0x18, (wStartNode >> 8) & 0xFF);
                writeReg(0x19, wStartNode & 0xFF);

                FT_ConstData.ft_sleep(1);
                reg[0] = 0x6E;
                // The last row, at i equal to m_iTxNum, reads only m_iKeyNum values.
                iRxNum = (i < m_iTxNum) ? m_iRxNum : m_iKeyNum;
                char data[] = new char[iRxNum];
                _ReadIIC(reg, 1, data, iRxNum);
                for (int j = 0; j < iRxNum; j++)
                    CiCb[i][j] = data[j];
            }
        }

        Log.e("TAG", "time="+(System.currentTimeMillis() - ts));
        // Returns 1 whether or not factory mode or the scan succeeded.
        return 1;
    }

    @Override
    public int GetCiCb(int CiCb[])
    {
        return 0;
    }

    @Override
    protected int ReadRawData_Line(int iTxNum, int iLineNum, int bytenum, int rawdata[])
    {
        if(8 == m_iI2CRWByte)
        {
            return ReadRawData_Line_8Byte(iTxNum, iLineNum, bytenum, rawdata);
        }
        return ReadRawData_Line_Inf(iTxNum, iLineNum, bytenum, rawdata);
    }	

    @Override
    protected int ReadRawData_Line_Inf(int iTxNum, int iLineNum, int iBytenum, int rawdata[])
    {	
        return ReadRawData_Block(0,iLineNum,iBytenum,rawdata);
    }
    @Override
    protected int ReadRawData_Line_8Byte(int mode, int linenum, int bytenum, int rawdata[])
    {
        int iRet = 12;
        int byte_read = 0;

        // Rounds up to whole 8-byte chunks, so 12 bytes give two reads of 8 and 4 bytes.
        int iLoop = (bytenum % 8 == 0) ? (bytenum / 8) : (bytenum / 8 + 1);
        int data[] = new int[8 / 2];

        for (int i = 0; i < iLoop; i++) {
            int datalen = 0;
            if ((bytenum - i * 8) > 8)
                datalen = 8;
            else
                datalen = bytenum - i * 8;
            // The chunk index goes in as the block number, so only chunk 0 sends the read command,
            // and the method returns the last chunk's status.
            iRet = ReadRawData_Block(i, linenum, datalen, data);
            // read data
            for (int j = 0; j < datalen / 2; j++) {
                rawdata[byte_read / 2 + j] = data[j];
            }

            byte_read += datalen;
        }

        return iRet;

    }

	@Override
	protected int ReadRawData_Block(int iBlock, int iLineNum, int iBytenum, int rawdata[])
	{
	    long	ts = System.currentTimeMillis();	//开始时间
        int iRet = -1;
       	char reg[] = new char[3];
        char data[] = new char[iBytenum];
		boolean	bCmd = false;

        char reg_low = (char) 0xAD;

        if (iLineNum == 0) {
            bCmd = true;
        } else if (m_iTxNum == iLineNum){
            bCmd = true;
            reg_low = (char) 0xAE;
        } else {
            bCmd = false;
        }

		if(bCmd && iBlock == 0 )
		{
			reg[0] = 0x01;
            reg[1] = reg_low;
			iRet = writeIIC(reg, 2);
			if(iRet >= 0)
			{				
			    reg[0] = 0x6a;
				iRet = readIIC(reg, 1, data, iBytenum);
			    FT_ConstData.ft_sleep(5);
			}
		}
		else
		{
			// Later lines and blocks read with no register bytes written first.
			iRet = readIIC(reg, 0, data, iBytenum);

			if(iRet != 0)
				Log.i("5422","ReCode = " + iRet);
		}
		
		if(iRet >= 0)
		{
			for(int i = 0 ; i < (iBytenum>>1); i++)
			{
                // Bytes are big-endian pairs cast to a signed short, so 0xFF and 0x38 give -200.
                rawdata[i] = (short) ((data[i*2] << 8) + data[(i*2)+1]);
			}
		}

        Log.i("5422","Rawdata Block times:" + (System.currentTimeMillis() - ts));

		return iRet;
	}
}
