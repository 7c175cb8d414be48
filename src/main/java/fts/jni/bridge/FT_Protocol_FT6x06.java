/*
 * Reads capacitance data from a touch controller over I2C and arranges it as grids. After factory
 * mode is entered and a scan is started, raw values arrive as big-endian 16-bit pairs and are laid
 * out as two rows of Rx channels plus a key row. GetBaseData averages eight such frames into
 * BaseData, and GetDiffer subtracts that baseline from a fresh frame, so SetTxRxNum and SetKeyNum
 * must be called before either. Ci/Cb values are read one register at a time, and raw transfers
 * use 8-byte packets when m_iI2CRWByte is 8.
 */
package fts.jni.bridge;

public class FT_Protocol_FT6x06 extends FT_Protocol {
    int             m_iKeyNum = 0;
    private int     Max_Channel = 36;
	/**
	 * Flat baseline: row r, column c sits at r*m_iRxNum+c, and key values start at 2*m_iRxNum.
	 * Zeroing and averaging touch only its first Max_Channel entries.
	 */
	private int[]   BaseData;
 
	public FT_Protocol_FT6x06() {
        m_iKeyNum = 0;
        Max_Channel = 36;
        BaseData = new int[Max_Channel*2];
        ClearBaseData();
	}

    @Override
	public int getTxNum(){
        return 0;
    };

	@Override
	public int getRxNum() {
		int iReturn = enterFactory();
		// If factory mode fails, the entry code itself is returned in place of the register value.
		iReturn=(iReturn == 0)?readReg(0x0A):iReturn;
		return iReturn;
	}

    @Override
    public int getVirtualTxNum(DATA_TYPE dataType){ return 3; };

    @Override
    public int getVirtualRxNum(DATA_TYPE dataType){ return m_iRxNum; };

	@Override
	public int getKeyNum() {
		int iReturn = enterFactory();
		iReturn=(iReturn == 0)?readReg(0x0B):iReturn;
		return iReturn;
	}


    @Override
    public void SetTxRxNum(int iTxNum, int iRxNum) {
        // A zero Tx count folds the Rx count into two rows: iRxNum 24 gives m_iTxNum 3 and
        // m_iRxNum 12, and an odd count drops its last channel.
        if (iTxNum != 0) {
            m_iTxNum = iTxNum;
            m_iRxNum = iRxNum;
        } else {
            m_iTxNum = 3;
            m_iRxNum = iRxNum/2;
        }
    }

    @Override
    public void SetKeyNum(int iKeyNum) {
        m_iKeyNum = iKeyNum;
    }

    @Override
	public boolean GetDiffer(int[][] iDiffer) {
        int[][] m_iDiffer = new int[m_iTxNum][m_iRxNum];
        // The read's status is not passed on, and the method returns false in every case.
        getRawData(m_iDiffer);

		for(int i = 0;i<m_iTxNum;i++)
		{
			for(int j = 0;j<m_iRxNum;j++)
			{
		          iDiffer[i][j] = m_iDiffer[i][j] - BaseData[i*m_iRxNum+j];
			}
		}
        return false;
	}

    public void ClearBaseData() {
        for (int j = 0; j < Max_Channel; j++) {
            BaseData[j] = 0;
        }
    }

    @Override
    public void GetBaseData(int iWaitTime) {
        ClearBaseData();

        // Frames from the first iWaitTime reads are discarded so the device can settle; only the
        // eight reads after them are summed.
        int[][] m_iBaseData = new int[m_iTxNum][m_iRxNum];
        //wait for stabe
        for (int i = 0; i < iWaitTime; i++) getRawData(m_iBaseData);
        //get base data
        for (int i = 0; i < 8; i++) {
            getRawData(m_iBaseData);
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < m_iRxNum; k++) {
                    // Each frame adds rows 0 and 1 at their flat offsets, and the m_iKeyNum keys
                    // of row 2 after 2*m_iRxNum.
                    BaseData[j * m_iRxNum + k] += m_iBaseData[j][k];
                }
            }
            for (int j = 0; j < m_iKeyNum; j++) {
                BaseData[2 * m_iRxNum + j] += m_iBaseData[2][j];
            }
            FT_ConstData.ft_sleep(4);
        }

        for (int i = 0; i < Max_Channel; i++) {
            // Integer division truncates: eight sums from 800 to 807 total 6428, which averages to
            // 803.
            BaseData[i] = BaseData[i] / 8;
        }
    }

    //get Ci and Cb data
	@Override
	public int GetCiCb(int[] iCiCb) {
		int iReturn = enterFactory();
		FT_ConstData.ft_sleep(200);
		// A failed factory entry skips every read, still waits 200 ms and leaves iCiCb unchanged.
		if(iReturn == 0)
		{
			//try to start a scan up to 3 times
			for(int i = 0;(i<3)&&(startScan(1) != 0);i++)
			{
			}

			// One register per value, 10 ms apart, Rx*2 channels first and then the keys. With
			// m_iRxNum 12 and 3 keys, 27 values are read from 0x11 through 0x2B.
			for(int i = 0;i< m_iRxNum*2+ m_iKeyNum;i++)
			{
				iCiCb[i] = readReg(0x11+i);
				FT_ConstData.ft_sleep(10);
			}
		}
	    // Returns 1 whether or not anything was read.
	    return 1;
	}


    @Override
    public int GetCiCb(int[][] iCiCb) {
        int[] CiCbValue = new int[Max_Channel];
        for (int i = 0; i < Max_Channel; i++) CiCbValue[i] = 0;

        //get Ci and Cb data
        GetCiCb(CiCbValue);

        for (int i = 0; i < m_iTxNum; i++) {
            for (int j = 0; j < m_iRxNum; j++) {
                // The break ends only the current row; every later row starts at a larger index
                // and also copies nothing.
                if((i * m_iRxNum + j) >= Max_Channel) break;
                iCiCb[i][j] = CiCbValue[i * m_iRxNum + j];
            }
        }

        return 1;
    }
	
    @Override
    public int getRawData(int[][] iRawData) {
        int iReturn = enterFactory();
		int iTimes = 0;
		// Retries every 5 ms. The post-increment check allows 52 retries after the first call
		// before giving up with the last code; scan start below follows the same pattern.
		while(iReturn != 0)
		{
			FT_ConstData.ft_sleep(5);
			iReturn = enterFactory();
			if (iTimes++ > 50) break;
		}
		
		if(iReturn == 0)
		{
			iReturn = startScan(1);
			iTimes = 0;
			while(iReturn != 0)
			{
				FT_ConstData.ft_sleep(5);
				iReturn = startScan(1);
				if (iTimes++ > 50) break;
			}
		}
			
		if(iReturn== 0)
		{
            int[] iRetRawDdata = new int[Max_Channel];
            // Two rows of Rx values plus the keys, two bytes each: m_iRxNum 12 and 3 keys give 54
            // bytes, or 27 values. The grid rows are filled even when this read reports a failure.
            iReturn = (8 == m_iI2CRWByte) ? FT6x06_ReadRawData_8byte(0, m_iRxNum * 2 * 2 + m_iKeyNum * 2, iRetRawDdata) :
                    FT6x06_ReadRawData(0, m_iRxNum * 2 * 2 + m_iKeyNum * 2, iRetRawDdata);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < m_iRxNum; j++) {
                    iRawData[i][j] = iRetRawDdata[i * m_iRxNum + j];
                }
            }
            for (int i = 0; i < m_iKeyNum; i++) {
                iRawData[2][i] = iRetRawDdata[2 * m_iRxNum + i];
            }
		} else return iReturn;
		
		return iReturn;
	}

	@Override
    public int GetRawData(int[] iRawData) {
        int iReturn = enterFactory();
		if(iReturn == 0)
		{
			for(int i = 0;i<3;i++)
			{
				iReturn = startScan(1);
				if(iReturn == 0) break;
			}

			if(iReturn== 0)
			{ 
				// Scan start gets at most three tries, and values stay in the flat order the
				// device sends.
				return (8 == m_iI2CRWByte) ? FT6x06_ReadRawData_8byte(0, m_iRxNum * 2 * 2 + m_iKeyNum * 2, iRawData) :
                        FT6x06_ReadRawData(0, m_iRxNum * 2 * 2 + m_iKeyNum * 2, iRawData);
			} else return iReturn;
		} else return iReturn;
	}

    public int FT6x06_ReadRawData_8byte(int start,int len,int[] RawDdata)
    {
        char[] I2C_wBuffer = new char[3];
        char[] I2C_rBuffer = new char[len];
        int len_temp= 0;

        // The request is capped at Max_Channel*2, which is 72 bytes or 36 values; the read buffer
        // keeps the uncapped size.
        len = len>(Max_Channel*2)? (Max_Channel*2) : len;

        I2C_wBuffer[0] = (char)0x01;
        I2C_wBuffer[1] = (char)0x00;
        int iReCode = m_Port.writeIIC(I2C_wBuffer, 2);
        if (iReCode >= 0) { 
            //read in packets of at most 8 bytes
            int iPackets = (0 == len % 8) ? (len / 8) : (len / 8 + 1);
            for (int i = 0; i < iPackets; i++) {
                // Each packet names its own start, 0xB0 plus 8 per packet, and its length. 54
                // bytes make seven packets, and the last one, 6 bytes long, fills values 24 to 26.
                len_temp = ((len - i * 8) > 8) ? 8 : (len - i * 8);
                I2C_wBuffer[0] = (char) (0xB0 + 8 * i);
                I2C_wBuffer[1] = (char) (len_temp);
                iReCode = m_Port.readIIC(I2C_wBuffer, 2, I2C_rBuffer, len_temp);
                // A failed packet is skipped and the loop goes on, so only the last packet's code
                // is returned.
                if (iReCode >= 0) {
                    for (int j = 0; j < (len_temp >> 1); j++) {
                        // High byte first; each 8-byte packet holds four values, so packet i
                        // starts at value i*4. An odd trailing byte is dropped by len_temp>>1.
                        RawDdata[i * 4 + j] = (I2C_rBuffer[2 * j] << 8) + I2C_rBuffer[2 * j + 1];
                    }
                }
            }
        }
        return iReCode;
    }
	
	public int FT6x06_ReadRawData(int start,int len,int[] RawDdata)
	{
		char[] I2C_wBuffer = new char[3];
		char[] I2C_rBuffer = new char[len];
		
		len = len>(Max_Channel*2)? (Max_Channel*2) : len;

		I2C_wBuffer[0] = (char) 0x01;
		I2C_wBuffer[1] = (char) 0x00;
		
		int iReCode =  m_Port.writeIIC(I2C_wBuffer, 2);
        if (iReCode >= 0) {
            I2C_wBuffer[0] = (char) 0xB0;
            // One transfer: the start 0xB0 and the whole byte count, after the same two-byte write
            // the packet reader sends first.
            I2C_wBuffer[1] = (char) (len);
            iReCode = m_Port.readIIC(I2C_wBuffer, 2, I2C_rBuffer, len);
        }
		if(iReCode >= 0)
		{
			for(int i = 0;i < (len>>1);i++)
			{
				RawDdata[i] = (I2C_rBuffer[2*i]<<8)+I2C_rBuffer[2*i+1];
			}
		} 
		
		return iReCode;
	}
}
