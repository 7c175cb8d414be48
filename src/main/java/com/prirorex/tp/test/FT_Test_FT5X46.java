package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol_FT5x46;

public class FT_Test_FT5X46 extends FT_Test
{

	
	static final int REG_PATTERN_5422				= 0x53;
	/**
	 * This is the same address as REG_SERIALIZE_SEC.
	 */
	static final int REG_NORMALIZE_TYPE 			= 0x16;
	static final int REG_MAPPING_SWITCH				= 0x54;
	static final int REG_TX_NOMAPPING_NUM			= 0x55;
	static final int REG_RX_NOMAPPING_NUM			= 0x56;
	static final int REG_FIR						= 0xfb;
	static final int REG_TE_TEST					= 0x5f;
	static final int REG_FREQUENCY					= 0x0A;
	static final int REG_VA_MUL						= 0x22;
	static final int REG_SHIFT						= 0x23;
	static final int REG_SAMPLE_MOD					= 0x35;
	static final int REG_TX_CLK_NUM					= 0x33;//ADC时钟数量
	static final int REG_SCAN_VOL					= 0x20;//TX驱动电压控制寄存器
	
	static final int REG_SERIALIZE_SEC				= 0x16;
	static final int REG_NOISE_SAMPLE_FRAME			= 0x1c;
	static final int REG_KEY_NUL					= 0x21;
	static final int REG_FW_PROCESS					= 0x1a;
	static final int REG_LCD_NOISE_MODE				= 0x1b;
	static final int REG_LCD_NOISE_CONFICIENT		= 0x0F;
	static final int REG_LCD_NOISE_MAX_NG			= 0x10;
	static final int REG_LCD_NOISE_FRAMEFAILED		= 0x11;
	static final int REG_9							= 0x9;
	
	/**
	 * The high byte sits at the lower address, 0xAE, and the low byte at 0xAF.
	 */
	static final int REG_RELEASECODEID_L			= 0xAF;
	static final int REG_RELEASECODEID_H			= 0xAE;
	

	String TAG = "5422";

	protected final int WATER_ALL_NORMAL_TX = 0;
	protected final int WATER_ALL_NORMAL_RX = 1;
	protected final int WATER_ALL_NORMAL_ALL = 2;
	protected final int WATER_ALL_NORMAL_NONE = 0x80;
	
	protected final int WATER_TX_NORMAL_TX = 0x40;
	protected final int WATER_TX_NORMAL_NONE = 0xc0;

	protected final int WATER_RX_NORMAL_RX = 0x45;
	protected final int WATER_RX_NORMAL_NONE = 0xc4;

	protected final int WATER_NONE_NORMAL_TX = 0x20;
	protected final int WATER_NONE_NORMAL_RX = 0x21;
	protected final int WATER_NONE_NORMAL_ALL = 0x22;
	protected final int WATER_NONE_NORMAL_NONE = 0xa0;
	protected boolean	m_bV3TP = false;

	protected final int MC_FIX	= 0;
	protected final int MC_AUTO	= 1;
	int					m_iNormalizeType= 0;

	public FT_Test_FT5X46()
	{
		m_Config = new FT_Config_FT5X46();
		m_Protocol = new FT_Protocol_FT5x46();
	}

	@Override
	public boolean initDevice(int iI2CInterface, int iI2CIndex, int iSlaveAddr, int iRwByte)
	{
		// The interface and index must be set before openDevice; the slave address and byte count
		// are only applied once the open succeeds.
		m_Protocol.setI2CInterface(iI2CInterface);
		m_Protocol.setI2CIndex(iI2CIndex);
		if (m_Protocol.openDevice())
		{
			// The caller passes the address with the read/write bit position included; the shift
			// drops the low bit, so 0x70 becomes 0x38.
			m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
			m_Protocol.SetI2CRWByte(iRwByte);
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public void releaseDevice()
	{
		// The device is returned to work mode before the handle is closed. A failure to close is
		// only logged.
		switchWorkMode();

		try
		{
			m_Protocol.closeDevice();
		} catch (Exception e)
		{
			Log.d("COMM", "releaseDevice");
		}
	}

	/**
	 * List order is run order. An item whose frames are all switched off is still added and still
	 * runs.
	 */
	@Override
	protected void initTestItems()
	{
		int iChipType = m_Config.m_Interface.IC_Type;
		FT_Item item;
		if (m_Config.m_bTestItem[3])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 3), "Factory ID Test", 0);
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[5])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 5), "FW Version Test", 0);
			m_itemList.add(item);
		}

		if( m_Config.m_bTestItem[11] )
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 11), "Channel Number Test", 0);
			m_itemList.add(item);
		} 

		if (m_Config.m_bTestItem[7])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 7), "RawData Test", 0);
			// A frame is added only when its threshold flag equals exactly 1; any other value
			// skips it.
			if (1 == m_Config.m_iBasic_Threshold[8])
				item.m_FrameList.add(new FT_Frame(7, "RawData Low", FT_Frame.FRAME_TYPE.MCAP_FREQ_L, 1));
			if (1 == m_Config.m_iBasic_Threshold[9])
				item.m_FrameList.add(new FT_Frame(7, "RawData High", FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 2));

			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[20])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 20), "PanelDiffer Test", 0);
			item.m_FrameList.add(new FT_Frame(20, "PanelDiffer", FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 1));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[9])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 9), "SCap CB Test", 0);
			if(1 == m_Config.m_iBasic_Threshold[29])
				item.m_FrameList.add(new FT_Frame(9, "SCapCB Proof On", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			if(1 == m_Config.m_iBasic_Threshold[28])
				item.m_FrameList.add(new FT_Frame(9, "SCapCB Proof Off", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
			m_itemList.add(item);
		}

		if( m_Config.m_bTestItem[10] )
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 10), "SCap Rawdata Test", 0);
			if(1 == m_Config.m_iBasic_Threshold[23])
				item.m_FrameList.add(new FT_Frame(10, "SCapRawData Proof ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			if(1 == m_Config.m_iBasic_Threshold[22])
				item.m_FrameList.add( new FT_Frame(10, "SCapRawData Proof OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2) );
			m_itemList.add( item );
		}

		if (m_Config.m_bTestItem[15])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 15), "Weak Short-Circuit Test", 0);
			item.m_FrameList.add(new FT_Frame(15, "Weak Short-Circuit GC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_GC, 1));
			item.m_FrameList.add(new FT_Frame(15, "Weak Short-Circuit CC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_CC, 2));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[16])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 16), "RawData Uniformity Test", 0);
			if (1 == m_Config.m_iBasic_Threshold[15])
				item.m_FrameList.add(new FT_Frame(16, "Uniformity Tx Hole Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
			if (1 == m_Config.m_iBasic_Threshold[16])
				item.m_FrameList.add(new FT_Frame(16, "Uniformity Rx Hole Test", FT_Frame.FRAME_TYPE.Rx_Hole, 2));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[14])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 14), "Noise Test", 0);
			item.m_FrameList.add(new FT_Frame(14, "Noise Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
			m_itemList.add(item);
		}
		if (m_Config.m_bTestItem[25])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 25), "LCD Noise Test", 0);
			item.m_FrameList.add(new FT_Frame(25, "LCD Noise Test", FT_Frame.FRAME_TYPE.DEFAULT, 0));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[17])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 17), "CM Test", 0);

			item.m_FrameList.add(new FT_Frame(17, "CM Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));
			m_itemList.add(item);
		}


	}

	/**
	 * Maps a water/normal mode code to the four limiter flags. Flag 0 follows water Rx, flag 1
	 * water Tx, flag 2 normal Rx and flag 3 normal Tx. For example, 0x45 turns on flags 0 and 2.
	 */
	protected void SetCheckItem(int iCheckItem)
	{
		switch(iCheckItem)
		{
				case WATER_ALL_NORMAL_NONE:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = false;
					break;		
				case WATER_ALL_NORMAL_TX:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = true;
					break;		
				case WATER_ALL_NORMAL_RX:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = false;
					break;			
				case WATER_ALL_NORMAL_ALL:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = true;
					break;					
				case WATER_RX_NORMAL_RX:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = false;
					break;					
				case WATER_RX_NORMAL_NONE:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = false;
					break;	
				case WATER_TX_NORMAL_TX:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = true;
					break;					
				case WATER_TX_NORMAL_NONE:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = false;
					break;		
				case WATER_NONE_NORMAL_NONE:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = false;
					break;					
				case WATER_NONE_NORMAL_RX:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = false;
					break;					
				case WATER_NONE_NORMAL_TX:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = false;
					m_bCBLimiter[3] = true;
					break;					
				case WATER_NONE_NORMAL_ALL:
					m_bCBLimiter[0] = false;
					m_bCBLimiter[1] = false;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = true;
					break;	
			// An unrecognised code enables all four limiters.
			default:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = true;
					break;					
		}	
	
	}

	@Override
	public int startTestTP() throws Exception
	{

		clearTestResult();
		m_Protocol.setTestFlag(1);
		
		// -------------- Read fw version & VID
		m_fwVer = m_Protocol.readReg(0xA6);
		
		m_Vid = m_Protocol.readReg(0xA8);

		switchFactoryMode();

		m_iTxNum = m_Protocol.getTxNum();
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		// The counts are written back so the protocol object holds this panel's Tx, Rx and key
		// dimensions for the frame reads that follow.
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);
		
		// Only a value of exactly 1 sets m_bV3TP; any other value clears it.
		if(1 == m_Protocol.readReg(REG_PATTERN_5422) )
		{
			m_bV3TP = true;
		} else
		{
			m_bV3TP = false;
		}
		
		m_iNormalizeType = m_Protocol.readReg(REG_NORMALIZE_TYPE);
		TestResultInfo(String.format("\r\n\r\n Read iNormalize Type = %d, Set iNormalize Type = %d  \r\n\r\n",m_iNormalizeType,m_Config.m_Interface.Normalize_Type));
		// A mismatch stops the run before any item executes: the device is put back in work mode
		// and -1 is returned.
		if(m_iNormalizeType != m_Config.m_Interface.Normalize_Type)
		{
			SendMessage(7);
			switchWorkMode();
			return -1;
		}

		// 0 means pass and -1 means no items were configured. Each failing item ORs in its own
		// bit, for example 0x10 for firmware version and 0x20 for factory ID, so any nonzero
		// return is a failure.
		m_bTPTest = 0;
		if (m_itemList.size() == 0)
		{
			m_bTPTest = -1;
		}
		 
		for (int i = 0; i < m_itemList.size(); i++)
		{
			FT_Item item = m_itemList.get(i);

			// Only the low byte is compared, and it matches the index that initTestItems passed to
			// TestItemCode. An unknown index runs nothing, but SendMessage(0) still fires for it.
			switch (item.m_iItemCode & 0xff)
			{
				case 11:		
					ChannelNumber_Test( item );
					break;						

				case 9:
					SCap_CB_Test(item);
					break;

				case 7:
					Rawdata_Test(item);
					break;
					
				case 20:
					PanelDiffer_Test(item);
					break;
					
				case 10:
					SCap_Rawdata_Test( item );
					break;

				case 15:
					WeakShortTest(item);
					break;

				case 16:
					Rawdata_Uniformity_Test( item );
					break;
					
				case 14:
					TestItem_NoiseTest(item);
					break;
					
				case 25:
					TestItem_LCD_NoiseTest(item);
					break;

				case 5:
					FW_Version_Test(item);
					break;

				case 3:
					FactoryID_Test(item);
					break;

				case 17:
					TestItem_CMTest(item);
					break;

				
				default:
					break;
			}

			SendMessage(0);
		}
		
		// The log is written before the overall PASS/NG line is printed.
		writeLog();
		
		if (m_bTPTest == 0)
		{
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		} else
		{
			TestResultInfo("\r\n\r\n//ALL TEST NG");
		}

		// Factory mode is left before the test flag is cleared.
		switchWorkMode();
		m_Protocol.setTestFlag(0);

		return m_bTPTest;
	}

	protected void FW_Version_Test( FT_Item item)
	{
		String StrMsg;
		int iMainVersion;
		boolean bTestResult = false;
		String message = "\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n";
		TestResultInfo(message);
		item.m_strMark = message;

		// Main Version Test
		iMainVersion = m_fwVer;

		// m_fwVer is the 0xA6 value that startTestTP read before entering factory mode.
		if (iMainVersion == m_Config.m_iBasic_Threshold[32])
			bTestResult = true;

		StrMsg = String.format("Main Version of IC Firmware: 0x%02x, Set Main Version: 0x%02x", iMainVersion, m_Config.m_iBasic_Threshold[32]);

		TestResultInfo(StrMsg);
		item.m_strMark += StrMsg;

		if (bTestResult)
		{
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			message = "\r\n\r\n//Firmware Version Test is PASS!";

			TestResultInfo(message);
			item.m_strMark += message;
		} else
		{
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x10;
			message = "\r\n\r\n//Firmware Version Test is NG!";
			TestResultInfo(message);
			item.m_strMark += message;
		}
	}

	protected int FactoryID_Test( FT_Item item)
	{
		String StrMsg;
		int ucPValue = 0;
		int ReadData = 0;
		int iResult = 0;
		int iSettedData = 0;
		int iErrorCode = 0;
		String message = "\r\n\r\n==============================Test Item: -------- Factory ID Test \r\n";
		TestResultInfo(message);
		item.m_strMark = message;

		// Any failure below throws so that control drops straight to finally. There iResult is
		// still 0, so the item is marked NG and bit 0x20 is set.
		try
		{
			iErrorCode = m_Protocol.enterFactory();
			if (0 != iErrorCode)
			{
				StrMsg = String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[iErrorCode]);
				item.m_strMark += StrMsg;
				TestResultInfo(StrMsg);
				throw new Exception(StrMsg);
			}
			// Writing 4 to 0x50 comes before the one-byte read of 0x51. If the write fails, the
			// read is skipped, and the error is reported in the check that follows.
			iErrorCode = m_Protocol._WriteReg(0x50, 4);
			// ---------------------------------------Read Reg
			char[] wPara = new char[1];
			char[] rBuf = new char[100];
			wPara[0] = 0x51;
			if (0 == iErrorCode)
			{
				iErrorCode = m_Protocol._ReadIIC(wPara, 1, rBuf, 1);
			}
			// rBuf[0] is copied even when the read failed, but in that case the exception below is
			// thrown before the value is compared.
			ucPValue = rBuf[0];
			if (0 != iErrorCode)
			{
				StrMsg = String.format("\r\n\r\n// Failed to Read Register. Error Code: %s", FT_ConstData.ErrorCode[iErrorCode]);
				item.m_strMark += StrMsg;
				TestResultInfo(StrMsg);
				throw new Exception(StrMsg);
			}

			ReadData = ucPValue;
			iSettedData = m_Config.m_iBasic_Threshold[33];

			StrMsg = String.format("\r\nGet Data:0x%02x, Set Data: 0x%02x ", ReadData, iSettedData);
			TestResultInfo(StrMsg);
			item.m_strMark += StrMsg;

			// ---------------------------------------Judge ID
			if (iSettedData == ReadData)
			{
				iResult = 1;
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (iResult == 1)
			{
				message = "\r\n\r\n//Factory ID Test is OK!";
				TestResultInfo(message);
				item.m_strMark += message;
				item.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else
			{
				message = "\r\n\r\n//Factory ID Test is NG!";
				TestResultInfo(message);
				item.m_strMark += message;
				item.m_Result = FT_Item.RESULT_TYPE.NG;
				m_bTPTest |= 0x20;
			}
		}

		// This returns the last protocol error code, not the pass/fail result, so 0 can come back
		// while the item is NG on an ID mismatch.
		return iErrorCode;
	}
}
