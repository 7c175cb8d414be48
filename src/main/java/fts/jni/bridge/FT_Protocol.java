/*
 * Defines the base touch-panel protocol. Register and I2C access go to one static port object,
 * which setI2CInterface chooses. Many chip-specific reads, such as channel counts, raw data, CB
 * and weak-short data, return fixed defaults here. Mode control uses register 0, whose bits 4–6
 * read 0 in work mode and 4 in factory mode. Calling enterFactory and then startScan prepares a
 * frame. The underscore wrappers turn port results into status codes: 0 for success, 5 for a
 * failed read and 4 for a failed write, while 12 marks a failed mode switch.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol {
	/**
	 * Selects which data layout the row and column counts describe; the base getters ignore it.
	 */
	public enum DATA_TYPE
	{
		RAWDATA, DIFFER, NOISE, CB, 
		TOTAL, FORCE_TOUCH, DEFAULT,
	}
	public static final String TAG = "FT_COMM";
	public static final int FINAL_RAWLEN_8 = 8;
	public static final int DIFF_BASE_FRAME_NUM = 8;
	/**
	 * Static, so every protocol instance shares one port, and setI2CInterface replaces it for all
	 * of them. It is an IIC port until another interface is chosen.
	 */
	public static FT_Port m_Port = new FT_Port_IIC();	
	/**
	 * Flag values 0–7 for getRawData(int[][], int); the base class ignores the flag and runs the
	 * single-argument overload.
	 */
	public static final int ALL_RAW = 0;
	public static final int ALL_SC = 1;
	public static final int MC_RAW = 2;
	public static final int SC_PROOF = 3;
	public static final int SC_NORMAL = 4;
	public static final int SC_TOTAL_PRESSURE = 5;
	public static final int SC_TOTAL_PROOF = 6;
	public static final int SC_TOTAL_NORMAL = 7;
	protected int m_iI2CRWByte = 8;
	protected boolean m_bMCRawAuto = false;
	protected int m_iMCRawDiscard = 20;
	/**
	 * Holds the active threshold divided by 100; SetMCRawAuto stores 5000 as 50.
	 */
	protected int m_iMcClbVal = 0x5a;
	protected boolean m_bDiff = false;
	protected int m_ucMcGain = 0x40;
	public static final int MTK_ADDR_COL_OFFSET0_5336	=	0xd6;
	protected int m_iTxNum = 0, m_iRxNum = 0;
	
	
	public FT_Protocol()
	{
		m_iTxNum = 0;
		m_iRxNum = 0;
		m_bDiff = false;
		m_ucMcGain = 0x40;
	}
	
	
	public int getTxNum() throws Exception
	{
		return 0;
	}
	
	public int getRxNum() throws Exception
	{
		return 0;
	}
	
	public int getKeyNum() throws Exception
	{
		return 0;
	}	
	public void SetTxRxNum(int txNum, int rxNum)
	{
		return;
	}
	public int setPannel(int handle)
	{
		return -1;
	}
	public int getVirtualTxNum(DATA_TYPE type)
	{
		return m_iTxNum;
	}
	/**
	 * Columns span the larger of the two channel counts, e.g. 12 Tx and 20 Rx give 20.
	 */
	public int getVirtualRxNum(DATA_TYPE type)
	{
		return Math.max(m_iRxNum, m_iTxNum);
	}
	public int getRowNum(DATA_TYPE type)
	{
		return m_iTxNum;
	}
	public int getColNum(DATA_TYPE type)
	{
		return Math.max(m_iRxNum, m_iTxNum);
	}
	
	// 不进入工作模式读rawdata，需要DIFF的话，需要设置为1
	public void setDIFF_from_FW(boolean bDiff, int ucMcGain)
	{
		m_ucMcGain = ucMcGain;
		m_bDiff = bDiff;
	}
	
	
	public void setI2CIndex(int index)
	{
		m_Port.setI2CIndex(index);
	}
	
	/**
	 * Interfaces 0 and 3 get a PROC port with that index; any other value builds a new IIC port
	 * and passes the value on. Slave address or I2C index set earlier went to the old port, so set
	 * them again after this call.
	 */
	public void setI2CInterface(int iI2CInterface)
	{        
		if(iI2CInterface == 0)
		{
			m_Port = new FT_Port_PROC(0);
			Log.i(TAG, "new Port PROC");
		}else if(3 == iI2CInterface) 
		{
			m_Port = new FT_Port_PROC(iI2CInterface);
			Log.i(TAG, "new Port PROC");
		} else{
			m_Port = new FT_Port_IIC();
			m_Port.setI2CInterface(iI2CInterface);
			Log.i(TAG, "new Port IIC");
		}
		
	}
	
	public void setSlaveAddr(int iSlaveAddr)
	{
		m_Port.setSlaveAddr(iSlaveAddr);
	}
	public boolean openDevice()
	{
		return m_Port.openDevice();
	}
	
	public void closeDevice()
	{
		 m_Port.closeDevice();
	 }
	
	public int readReg(int iReg)
	{
		return m_Port.readReg(iReg);
	}
	
	public int writeReg(int iReg, int iValue)
	{
		return m_Port.writeReg(iReg, iValue);
	}

	public int readIIC(char[] abWriteBuf, int writeLen, char[] abReadBuf, int readLen)
	{
		return m_Port.readIIC(abWriteBuf, writeLen, abReadBuf, readLen);
	}
	
	public int writeIIC(char[] abWriteBuf, int writeLen)
	{
		return m_Port.writeIIC(abWriteBuf, writeLen);
	}
	@Deprecated
	public int resetTP()
	{
		return m_Port.resetTP();
	}
	public int setTestFlag(int iFlag)
	{
		return m_Port.setESDFlag(iFlag);
	}
	
	/**
	 * Any non-negative port result becomes 0 and a negative one becomes 5.
	 */
	public int _ReadIIC(char[] abWriteBuf, int writeLen, char[] abReadBuf, int readLen)
	{
		if(m_Port.readIIC(abWriteBuf, writeLen, abReadBuf, readLen) >= 0)
		{
			return 0;
		}else
		{
			return 5;
		}		
	}
	
	/**
	 * Same mapping as _ReadIIC, except a failed write gives 4.
	 */
	public int _WriteIIC(char[] abWriteBuf, int writeLen)
	{
		if(m_Port.writeIIC(abWriteBuf, writeLen) >= 0)
		{
			return 0;
		}else
		{
			return 4;
		}		
	}
	
	/**
	 * On success the register value is stored as a char in pbData[0], so pbData needs at least one
	 * element; on a negative result pbData is untouched and 5 is returned.
	 */
	public int _ReadReg(int iReg, char[] pbData)
	{
		int iReValue = 0;
		
		iReValue = m_Port.readReg(iReg);
		
		if(iReValue >= 0)
		{
			pbData[0] = (char)iReValue;		
			return 0;
		}else{
			return 5;
		}
		
	}
	public int _WriteReg(int iReg, int pbData)
	{
		int iReValue = 0;
		
		iReValue = m_Port.writeReg(iReg, pbData);
		
		if(iReValue >= 0)
		{		
			return 0;
		}else{
			return 4;
		}
		
	}

public int getRawData(int[][] iRawData, int iFlag)

{
	return getRawData(iRawData);
}

public int getRawData(int[][] iRawData)
{
	return -1;
};	

public int getCB(int[][] iCB, DATA_TYPE type)
{
	return -1;
};


public void SetKeyNum(int iNumKey)
{}
@Deprecated
public void SetSpecialMode(boolean bFlag)
{}	
protected void Sleep(int iTime_ms)
{

	FT_ConstData.ft_sleep(iTime_ms);
}

/**
 * Column offsets sit in consecutive registers starting at 0xd6, so column 2 is register 0xd8.
 */
public int setOffsetCol(int iCol, int iValue)
{
	return writeReg(MTK_ADDR_COL_OFFSET0_5336 + iCol, iValue);
}

/**
 * piValue[0] receives the raw readReg result, which is negative when the read fails.
 */
public int getOffsetCol(int iCol, int[] piValue)
{
	piValue[0] = readReg(MTK_ADDR_COL_OFFSET0_5336 + iCol);
	return 0;
}

public int GetDriverVol()
{
	return -1;
}
public int SetDriverVol(int iIdx)
{
	return -1;
}

public int WeakShort_GetGndClbData(int[] iWeakData) throws Exception
{
	return -1;
}
public int WeakShort_GetAdcData(int addr, int[] iWeakAdcData, int iCount) throws Exception
{
	return -1;
}

public void SetI2CRWByte(int iValue)
{
	m_iI2CRWByte = iValue;
}

/**
 * Stores the auto-calibration settings that subclass raw reads use; integer division keeps the
 * threshold in hundreds, so 250 becomes 2.
 */
public void SetMCRawAuto(boolean bEnable, int iFrameCount, int iActiveThreshold)
{
	m_bMCRawAuto = bEnable;
	m_iMCRawDiscard = iFrameCount;
	m_iMcClbVal = iActiveThreshold / 100;
}

public void GetBaseData(int iModul)
{
	
}

// Returns 3 for factory mode, 1 for work mode, otherwise the last register value read
public int getRunState()
{
	int iRegData = 0;
	iRegData = m_Port.readReg(1);
	if(iRegData < 0)
	{
		return iRegData;
	}
	// A first value other than 0xff means factory mode. A 0xff is checked again, and only a second
	// readable value that is not 0xff means work mode.
	if(iRegData != 0xff)
	{
		Log.d(TAG, "Run state is factory");
		return 3;
	}else{
		iRegData = m_Port.readReg(1);
		if(iRegData >= 0 && iRegData != 0xff)
		{
			Log.d(TAG, "Run state is work");
			return 1;
		}else{
			return iRegData;
		}
	}
}

/**
 * Clears register 0 when its bits 4–6 are non-zero, e.g. 0x40 gives (0x40>>4)&7 = 4, so 0 is
 * written and the register reread. Returns 0 when already in work mode or when the reread shows 0;
 * 12 when a read fails or the mode stays the same; and the negative write result when the write
 * fails.
 */
public int enterWork()
{
	int iRegData = 0;
	int iReCode = 0;
	iRegData = m_Port.readReg(0);
	if(iRegData < 0)
	{
		iReCode = 12;
	}else {
		iRegData = (iRegData >> 4) & 0x7;
		if(iRegData != 0)
		{
			iReCode = m_Port.writeReg(0, 0);
			if(iReCode >= 0){
				iRegData = m_Port.readReg(0);
				if(iRegData >= 0)
				{
					iRegData = (iRegData >> 4) & 0x7;
					if(iRegData == 0)
					{
						iReCode = 0;
					}else{
						iReCode = 12;
					}
				}else{
					iReCode = 12;
				}
			}
		}
	}

	return iReCode;
}

/**
 * Mirrors enterWork: it writes 0x40 so bits 4–6 become 4, checks that value on reread, and uses
 * the same return codes.
 */
public int enterFactory()
{
	int iRegData = 0;
	int iReCode = 0;
	iRegData = m_Port.readReg(0);
	if(iRegData < 0)
	{
		iReCode = 12;
	}else {
		iRegData = (iRegData >> 4) & 0x7;
		if(iRegData != 4)
		{
			iReCode = m_Port.writeReg(0, 0x40);
			if(iReCode >= 0){
				iRegData = m_Port.readReg(0);
				if(iRegData >= 0)
				{
					iRegData = (iRegData >> 4) & 0x7;
					if(iRegData == 4)
					{
						iReCode = 0;
					}else{
						iReCode = 12;
					}
				}else{
					iReCode = 12;
				}
			}
		}
	}

	Log.i("5422", "Enter Factory, ReCode=" + iReCode);
	return iReCode;
}

/**
 * Scan mode 0 is refused with 3. Register 0 is read only to confirm the device answers; if that
 * read fails, 12 is returned.
 */
public int startScan(int iScanMode)
{
	int iReCode = 0;
	int iRegData = 0;
	if(iScanMode == 0)
		return 3;

	iRegData = m_Port.readReg(0);
	if(iRegData < 0)
	{
		iReCode = 12;
		return iReCode;
	}

	// Writing 1 to register 8 starts the scan. The loop checks the register every 8 ms, up to 80
	// times, about 640 ms in all.
	iReCode = writeReg(8, 1);		
	if(iReCode >= 0)
	{
		int j = 0;
		// Poll until the scan register clears or cannot be read
		while(j++ < 80)
		{
			FT_ConstData.ft_sleep(8);
			iRegData = m_Port.readReg(8);
			if(iRegData < 0 || iRegData == 0)
			{
				break;
			}
		}
		// A poll that stopped early leaves j below 80 and counts as success; running the loop out
		// returns 5.
		return j < 80 ? 0 : 5;
	}

	return iReCode;
}

public int GetRawData(int[] rawdata)
{
	return -1;
}

public int ReadRawData(int line, int offset, int[] rawdata)
{
	return 0;
}

public int GetCiCb(int[][] iCiCb)
{
	return 0;
}
public int GetCiCb(int[] iCiCb)
{
	return 0;
}

public boolean GetDiffer(int[][] iDiffer)
{
	return false;
}

public int GetCapRow(int iRow, char[] pccInfo)
{
	return -1;
}

public int GetCapCol(int iCol, char[] pccInfo)
{
	return -1;
}

}
