/*
 * Runs a factory test sequence on a touch controller over I2C and reports pass or fail for each
 * item. The constructor binds an FT_Config_FT5X46 and an FT_Protocol_FT5x46, and initTestItems
 * turns the enabled m_Config.m_bTestItem flags into FT_Item entries with their frames. startTestTP
 * reads versions and channel counts in factory mode, then calls one test method per item in list
 * order. Each test changes controller registers, reads raw, CB or ADC data and judges it against
 * m_Config limits. It writes back the registers it saved and ORs its own failure bit into
 * m_bTPTest, which startTestTP returns.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol_FT5x46;
import fts.jni.bridge.FT_Protocol;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Holds the chip's register numbers, water-proof check codes and test routines. startTestTP fills
 * m_iTxNum, m_iRxNum, m_bV3TP and m_iNormalizeType before any test runs, and the tests read them,
 * so a test method called on its own works with whatever values the last run left.
 */
public class FT_Test_FT5X46 extends FT_Test
{

	
	/**
	 * Register addresses on the controller. Many methods use the same addresses as plain literals:
	 * 0x54 also appears as 84, 0x55 and 0x56 as 85 and 86, 0xFB as 251, 0x0A as 10 and 0x16 as 22.
	 * Searching for a constant name therefore does not find every access to its register.
	 */
	static final int REG_PATTERN_5422				= 0x53;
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
	
	/**
	 * Shares the value 0x16 with REG_NORMALIZE_TYPE, so both names refer to the same register.
	 */
	static final int REG_SERIALIZE_SEC				= 0x16;
	static final int REG_NOISE_SAMPLE_FRAME			= 0x1c;
	static final int REG_KEY_NUL					= 0x21;
	static final int REG_FW_PROCESS					= 0x1a;
	static final int REG_LCD_NOISE_MODE				= 0x1b;
	static final int REG_LCD_NOISE_CONFICIENT		= 0x0F;
	static final int REG_LCD_NOISE_MAX_NG			= 0x10;
	static final int REG_LCD_NOISE_FRAMEFAILED		= 0x11;
	static final int REG_9							= 0x9;
	
	static final int REG_RELEASECODEID_L			= 0xAF;
	static final int REG_RELEASECODEID_H			= 0xAE;
	

	String TAG = "5422";

	/**
	 * Codes read from register 9 (0x09) by the two SCap tests. SetCheckItem turns each code into
	 * four booleans in m_bCBLimiter, where indexes 0 and 1 are the proof-on Rx and Tx rows and
	 * indexes 2 and 3 are the proof-off Rx and Tx rows.
	 */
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

	/**
	 * These values match the two cases of m_iNormalizeType: the raw data and uniformity tests take
	 * their fixed path for 0 and their auto path for any other value.
	 */
	protected final int MC_FIX	= 0;
	protected final int MC_AUTO	= 1;

	/**
	 * Every other method reaches the chip through m_Protocol and reads its limits from m_Config,
	 * so both must be set before initDevice or any test is called.
	 */
	public FT_Test_FT5X46()
	{
		m_Config = new FT_Config_FT5X46();
		m_Protocol = new FT_Protocol_FT5x46();
	}

	/**
	 * Sets the I2C interface and index before opening, because openDevice uses them. The slave
	 * address is shifted right by one only after a successful open, so 0x70 becomes 0x38. On
	 * failure the method returns false and leaves the address and read/write byte count unset.
	 */
	@Override
	public boolean initDevice(int iI2CInterface, int iI2CIndex, int iSlaveAddr, int iRwByte)
	{
		m_Protocol.setI2CInterface(iI2CInterface);
		m_Protocol.setI2CIndex(iI2CIndex);
		if (m_Protocol.openDevice())
		{
			m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
			m_Protocol.SetI2CRWByte(iRwByte);
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Puts the chip back into work mode before closing the device. Any exception from closeDevice
	 * is only logged, so releaseDevice itself never throws from the close.
	 */
	@Override
	public void releaseDevice()
	{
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
	 * Builds m_itemList in a fixed order: factory ID, FW version, channel number, raw data, panel
	 * differ, SCap CB, SCap raw data, weak short, uniformity, noise, LCD noise and CM. startTestTP
	 * runs the items in this order. It dispatches on the item code's low byte, and its cases use
	 * the same numbers passed here as the third TestItemCode argument.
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
			// Each raw data frame is added only when its m_iBasic_Threshold flag is exactly 1. If
			// neither flag is 1, the item has no frames, the test loops run zero times and the
			// result depends only on the FIR write check.
			if (1 == m_Config.m_iBasic_Threshold[8])
				item.m_FrameList.add(new FT_Frame(7, "RawData Low", FT_Frame.FRAME_TYPE.MCAP_FREQ_L, 1));
			if (1 == m_Config.m_iBasic_Threshold[9])
				item.m_FrameList.add(new FT_Frame(7, "RawData High", FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 2));

			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[20])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 20), "PanelDiffer Test", 0);
			// Panel differ always gets exactly one high-frequency frame, which is the only frame
			// type that test changes the frequency register for.
			item.m_FrameList.add(new FT_Frame(20, "PanelDiffer", FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 1));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[9])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 9), "SCap CB Test", 0);
			// The proof-on frame is added before the proof-off frame, so when both are enabled the
			// SCap CB test reports proof-on first.
			if(1 == m_Config.m_iBasic_Threshold[29])
				item.m_FrameList.add(new FT_Frame(9, "SCapCB Proof On", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			if(1 == m_Config.m_iBasic_Threshold[28])
				item.m_FrameList.add(new FT_Frame(9, "SCapCB Proof Off", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
			m_itemList.add(item);
		}

		if( m_Config.m_bTestItem[10] )
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 10), "SCap Rawdata Test", 0);
			// Same flag-per-frame rule as the CB item, but driven by thresholds 23 and 22 instead
			// of 29 and 28.
			if(1 == m_Config.m_iBasic_Threshold[23])
				item.m_FrameList.add(new FT_Frame(10, "SCapRawData Proof ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			if(1 == m_Config.m_iBasic_Threshold[22])
				item.m_FrameList.add( new FT_Frame(10, "SCapRawData Proof OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2) );
			m_itemList.add( item );
		}

		if (m_Config.m_bTestItem[15])
		{
			// Both weak short frames are always added; WeakShortTest runs the ground check for the
			// GC frame and the channel-to-channel check for the CC frame.
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 15), "Weak Short-Circuit Test", 0);
			item.m_FrameList.add(new FT_Frame(15, "Weak Short-Circuit GC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_GC, 1));
			item.m_FrameList.add(new FT_Frame(15, "Weak Short-Circuit CC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_CC, 2));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[16])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 16), "RawData Uniformity Test", 0);
			// Uniformity frames depend on thresholds 15 and 16; the uniformity tests compute Tx
			// neighbour ratios only for a Tx_Hole frame and Rx neighbour ratios only for an
			// Rx_Hole frame.
			if (1 == m_Config.m_iBasic_Threshold[15])
				item.m_FrameList.add(new FT_Frame(16, "Uniformity Tx Hole Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
			if (1 == m_Config.m_iBasic_Threshold[16])
				item.m_FrameList.add(new FT_Frame(16, "Uniformity Rx Hole Test", FT_Frame.FRAME_TYPE.Rx_Hole, 2));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[14])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 14), "Noise Test", 0);
			// TestItem_NoiseTest writes its log into m_FrameList.get(0), so this item needs at
			// least this one frame.
			item.m_FrameList.add(new FT_Frame(14, "Noise Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
			m_itemList.add(item);
		}
		if (m_Config.m_bTestItem[25])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 25), "LCD Noise Test", 0);
			// TestItem_LCD_NoiseTest never reads its frame list, so this frame only gives the item
			// an entry for frame-based output.
			item.m_FrameList.add(new FT_Frame(25, "LCD Noise Test", FT_Frame.FRAME_TYPE.DEFAULT, 0));
			m_itemList.add(item);
		}

		if (m_Config.m_bTestItem[17])
		{
			item = new FT_Item(TestItemCode(iChipType, FT_Item.ITEM_TYPE.DataTestItem, 17), "CM Test", 0);

			// TestItem_CMTest does not read m_FrameList either; the frame carries no data from the
			// test.
			item.m_FrameList.add(new FT_Frame(17, "CM Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));
			m_itemList.add(item);
		}


	}

	/**
	 * Sets which of the four SCap rows are judged. For example, 0x45 (WATER_RX_NORMAL_RX) gives
	 * {true, false, true, false}, so only the proof-on Rx and proof-off Rx rows are checked. Any
	 * code not listed falls to the default and enables all four rows.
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
			default:
					m_bCBLimiter[0] = true;
					m_bCBLimiter[1] = true;
					m_bCBLimiter[2] = true;
					m_bCBLimiter[3] = true;
					break;					
		}	
	
	}

	/**
	 * Runs the whole sequence and returns a failure bitmask, where 0 means all items passed.
	 * Returns -1 when the normalize type on the chip differs from the configuration, or when no
	 * item is enabled. clearTestResult runs first so results from an earlier run do not leak in.
	 */
	@Override
	public int startTestTP() throws Exception
	{

		clearTestResult();
		m_Protocol.setTestFlag(1);
		
		// -------------- Read fw version & VID
		m_fwVer = m_Protocol.readReg(0xA6);
		
		m_Vid = m_Protocol.readReg(0xA8);

		// The firmware version and VID are read before the switch to factory mode. FW_Version_Test
		// later compares m_fwVer instead of reading the chip again.
		switchFactoryMode();

		// Channel and key counts are read in factory mode and handed back to the protocol object.
		// The SCap tests later call SetTxRxNum again with the values of registers 85 and 86, so
		// items that run after them see the protocol with those counts.
		m_iTxNum = m_Protocol.getTxNum();
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);
		
		// Register 0x53 reading 1 marks a V3 panel. m_bV3TP then decides whether each test saves,
		// switches and restores the mapping register 0x54.
		if(1 == m_Protocol.readReg(REG_PATTERN_5422) )
		{
			m_bV3TP = true;
		} else
		{
			m_bV3TP = false;
		}
		
		// The register value must match Normalize_Type from the configuration. For example, chip 1
		// against config 0 sends message 7, returns the chip to work mode and returns -1 without
		// running any item.
		m_iNormalizeType = m_Protocol.readReg(REG_NORMALIZE_TYPE);
		TestResultInfo(String.format("\r\n\r\n Read iNormalize Type = %d, Set iNormalize Type = %d  \r\n\r\n",m_iNormalizeType,m_Config.m_Interface.Normalize_Type));
		if(m_iNormalizeType != m_Config.m_Interface.Normalize_Type)
		{
			SendMessage(7);
			switchWorkMode();
			return -1;
		}

		// With an empty item list the loop below does not run, so -1 is returned and the summary
		// prints ALL TEST NG.
		m_bTPTest = 0;
		if (m_itemList.size() == 0)
		{
			m_bTPTest = -1;
		}
		 
		for (int i = 0; i < m_itemList.size(); i++)
		{
			FT_Item item = m_itemList.get(i);

			// Only the low byte of the item code selects the test. A code with no case here is
			// skipped, but SendMessage(0) is still sent for it.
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

			// One progress message is sent per item, after its test has finished, whether it
			// passed or not.
			SendMessage(0);
		}
		
		// The log is written before the summary line is added, so the summary goes only to
		// TestResultInfo output.
		writeLog();
		
		if (m_bTPTest == 0)
		{
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		} else
		{
			TestResultInfo("\r\n\r\n//ALL TEST NG");
		}

		// Returns to work mode and clears the test flag before handing back the mask. The bits are
		// 0x1 channel, 0x2 SCap raw, 0x4 SCap CB, 0x10 FW version, 0x20 factory ID, 0x80 raw data
		// and CM, 0x100 panel differ, 0x200 uniformity, 0x400 weak short and 0x800 noise and LCD
		// noise.
		switchWorkMode();
		m_Protocol.setTestFlag(0);

		return m_bTPTest;
	}

	/**
	 * Compares the version read in startTestTP with threshold 32. For example, chip 0x12 against
	 * set 0x12 passes, and 0x11 against 0x12 sets bit 0x10 in m_bTPTest. The message is both
	 * logged and kept in item.m_strMark.
	 */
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

	/**
	 * Reads one factory ID byte and compares it with threshold 33. Any failure along the way is
	 * thrown, then caught below, so the finally block always judges the item. Returns the last
	 * protocol error code, which startTestTP does not use.
	 */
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

		try
		{
			iErrorCode = m_Protocol.enterFactory();
			if (0 != iErrorCode)
			{
				// The error code indexes FT_ConstData.ErrorCode to get its text. The thrown
				// Exception only leaves the try block; iResult stays 0, so the finally block marks
				// the item NG.
				StrMsg = String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[iErrorCode]);
				item.m_strMark += StrMsg;
				TestResultInfo(StrMsg);
				throw new Exception(StrMsg);
			}
			// Writes 4 to register 0x50, then reads one byte from 0x51 through a raw I2C transfer.
			// The read is attempted only if that write returned 0.
			iErrorCode = m_Protocol._WriteReg(0x50, 4);
			// ---------------------------------------Read Reg
			char[] wPara = new char[1];
			char[] rBuf = new char[100];
			wPara[0] = 0x51;
			if (0 == iErrorCode)
			{
				iErrorCode = m_Protocol._ReadIIC(wPara, 1, rBuf, 1);
			}
			// rBuf is new, so when the read is skipped rBuf[0] is the char default 0. The non-zero
			// error code makes the next check throw before that value is used.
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
			// Runs on every path, including thrown failures, so the item always gets a result and
			// bit 0x20 is set whenever iResult is not 1.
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

		return iErrorCode;
	}

	/**
	 * Set in startTestTP from register 0x53 and read by every test that switches the mapping
	 * register 0x54.
	 */
	protected boolean m_bV3TP;
	/**
	 * Read from register 0x16 in startTestTP. A value of 0 selects the fixed raw data and
	 * uniformity paths and makes PanelDiffer_Test return without testing.
	 */
	int m_iNormalizeType;

	/************************************************************************
	 * Name: ChannelNumber_Test Brief: Compare the Tx/Rx channel numbers with
	 * the configured ones. Input: ft_item Output: no Return: no
	 ***********************************************************************/
	protected void ChannelNumber_Test(FT_Item ft_item) {
		// / "Test Channel Number
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");
		ft_item.m_strMark = "\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n";
		// Both counts must equal the configured ones. For example, read Tx 18, Rx 30 against set
		// 18 and 32 fails and ORs bit 0x1 into m_bTPTest.
		boolean bRet = true;

		if (m_iTxNum != m_Config.m_iBasic_Threshold[0] || m_iRxNum != m_Config.m_iBasic_Threshold[1]) {
			bRet = false;
		}

		String str = String.format("Get channels: (Tx: %d, Rx: %d), Set channels: (Tx: %d, Rx: %d)", m_iTxNum,
				m_iRxNum, m_Config.m_iBasic_Threshold[0], m_Config.m_iBasic_Threshold[1]);
		TestResultInfo(str);
		ft_item.m_strMark += str;

		if (bRet) {
			ft_item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is PASS!");
			ft_item.m_strMark += "\r\n\r\n//ChannelNumber Test is PASS!";
		} else {
			ft_item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 1;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is NG!");
			ft_item.m_strMark += "\r\n\r\n//ChannelNumber Test is NG!";
		}
	}

	/************************************************************************
	 * Name: Rawdata_Test Brief: Check touch panel's rawdata Input: ft_item
	 * Output: no Return: no
	 ***********************************************************************/
	protected void Rawdata_Test(FT_Item ft_item) {
		// / "Test rawdata!
		if (m_iNormalizeType == 0) {
			// Only the value 0 selects the fixed path; every other normalize type value goes to
			// the auto path.
			Rawdata_Test_McFix(ft_item);
		} else {
			Rawdata_Test_McAuto(ft_item);
		}
	}

	/************************************************************************
	 * Name: Rawdata_Test_McFix Brief: Check touch panel's rawdata, MC fixed.
	 * Input: ft_item Output: no Return: no
	 ***********************************************************************/
	protected void Rawdata_Test_McFix(FT_Item ft_item) {
		// / "Test rawdata!
		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		// Holds the backed-up register 84 and 251 values, which are written back after all frames.
		int iReg84 = 0;
		int iReg251 = 0;
		boolean bRet = true;
		int i, j;

		// /Calculate rawdata length
		int txNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		// The buffer uses the protocol's virtual counts for raw data, which can be larger than
		// m_iTxNum by m_iRxNum. The judging loops below cover only m_iTxNum by m_iRxNum.
		int[][] iRawData = (int[][]) Array.newInstance(int.class, new int[] { txNum, rxNum });

		// On a V3 panel, register 84 (0x54, the mapping switch) is forced to 0 for the reads. Its
		// old value is written back after the frames.
		if (m_bV3TP) {
			iReg84 = m_Protocol.readReg(84);
			if (iReg84 != 0) {
				/* fill MC FIX flag with 0x00 */
				m_Protocol.writeReg(84, 0);
			}
		}

		/* register 251 holds the FIR setting */
		iReg251 = m_Protocol.readReg(251);
		// FIR (register 251) is set to 0 and read back. A mismatch marks the test failed but the
		// frames are still read and judged.
		m_Protocol.writeReg(251, 0x00);
		if (0x00 != m_Protocol.readReg(251)) {
			bRet = false;
			TestResultInfo("//- Write FIR Error \r\n");
		}

		/* for each Rawdata frame */
		int iFrameCount = ft_item.m_FrameList.size();
		String strRawData;
		String strShow;
		String strError;
		FT_Frame ft_Frame;
		int iMin = 0, iMax = 0;
		// Each frame selects a frequency: the high frame writes 0x81 to register 10 (0x0A) and the
		// low frame writes 0x80. A frame of any other type keeps iMin and iMax from the previous
		// node, initially 0 and 0.
		for (int iFrame = 0; iFrame < iFrameCount; iFrame++) {

			strRawData = "";
			strError = "\r\n";
			ft_Frame = ft_item.m_FrameList.get(iFrame);
			strShow = "";
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == ft_Frame.m_FrameType) {
				strShow = "\r\n\r\n========= Out of Threshold in RawData Test: " + "High Min Rawdata = "
						+ m_Config.m_iBasic_Threshold[6] + ",High Max Rawdata = " + m_Config.m_iBasic_Threshold[7]
						+ "\r\n\r\n";
				/* set frequency as High */
				m_Protocol.writeReg(10, 0x81);
			} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == ft_Frame.m_FrameType) {
				/* Set frequency as LOW */
				m_Protocol.writeReg(10, 0x80);

				strShow = "\r\n\r\n========= Out of Threshold in RawData Test: " + "Low Min Rawdata = "
						+ m_Config.m_iBasic_Threshold[4] + ",Low Max Rawdata = " + m_Config.m_iBasic_Threshold[5]
						+ "\r\n\r\n";
			}

			// / Read rawdata
			for (j = 0; j < 3; j++)
				m_Protocol.getRawData(iRawData);

			// / Compare with Threshold
			for (i = 0; i < m_iTxNum; i++) {
				// The raw data was read three times into the same buffer, so only the third read's
				// values are judged here.
				strRawData += "\r\n";
				strShow += "\r\n";
				for (j = 0; j < m_iRxNum; j++) {
					// Save rawdata
					ft_item.m_strData[i][j] = "" + iRawData[i][j];
					// Compare with threshold
					ft_item.m_bResult[i][j] = 1;// Reset item
					// A node flagged 0 in m_bInvalidNode is shown as "/" and never compared with
					// the limits.
					if (m_Config.m_bInvalidNode[i][j] == 0) {// node is not used
						strRawData += "    /, ";
						strShow += String.format("%5s ", "/");
						ft_item.m_bResult[i][j] = 2;
						continue;
					}

					/* Show Rawdata */
					strRawData += iRawData[i][j] + ", ";
					strShow += String.format("%5d ", iRawData[i][j]);

					/* get thresholds */
					if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == ft_Frame.m_FrameType) {
						iMin = m_Config.m_RawDataTest_High_Min_Node[i][j];
						iMax = m_Config.m_RawDataTest_High_Max_Node[i][j];
					} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == ft_Frame.m_FrameType) {
						iMin = m_Config.m_RawDataTest_Low_Min_Node[i][j];
						iMax = m_Config.m_RawDataTest_Low_Max_Node[i][j];
					}

					/* check wether out of range */
					if (iRawData[i][j] > iMax || iRawData[i][j] < iMin) {
						strError += String.format("Point(%d, %d ): %d \r\n", i + 1, j + 1, iRawData[i][j]);
						ft_item.m_bResult[i][j] = 0;
						bRet = false;
					}
				}
			}

			// The frame keeps the comma-separated text of its own frame only, because strRawData
			// is reset at the start of each frame.
			ft_Frame.m_strLogText = strRawData;
			ft_Frame.m_iLine = m_iTxNum;
			ft_Frame.m_iColumn = m_iRxNum;
			TestResultInfo(strShow);
			TestResultInfo(strError);
		}

		// restore the value of register
		m_Protocol.writeReg(251, iReg251);
		// FIR is restored after all frames, not per frame, so every frame in the loop reads with
		// FIR at 0.
		if (m_bV3TP)
			m_Protocol.writeReg(84, iReg84);

		// / Rawdata Test Result!
		if (bRet) {
			ft_item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//RawData Test is PASS!");
		} else {
			ft_item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Uses the same bit 0x80 as TestItem_CMTest, so the returned mask cannot tell these
			// two failures apart.
			m_bTPTest |= 0x80;
			TestResultInfo("\r\n\r\n//RawData Test is NG!");
		}
	}

	/************************************************************************
	 * Name: Rawdata_Test_McAuto Brief: Check touch panel's rawdata, MC auto.
	 * Input: ft_item Output:no Return:no
	 ***********************************************************************/
	protected void Rawdata_Test_McAuto(FT_Item ft_item) {
		// / Prepare
		int frameCount;
		// Unlike the fixed path, the frame list is pruned and only high-frequency frames are
		// judged.
		FT_Frame ft_Frame;
		int i, j;
		int iMin = 0, iMax = 0;

		/* init rawdata buffer */
		int txNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		// Same sizing as the fixed path: virtual counts for the buffer, m_iTxNum by m_iRxNum for
		// judging.
		int[][] iRawData = (int[][]) Array.newInstance(int.class, new int[] { txNum, rxNum });

		/* back up the current value of register 84 */
		int iReg84 = 0;
		// Register 84 (0x54) is cleared on V3 panels and restored only after all frames.
		if (m_bV3TP) {
			/* read current MCU mode to set to active mode later */
			iReg84 = m_Protocol.readReg(84);
			/* fill MC FIX flag with 0x00 */
			if (iReg84 != 0)
				m_Protocol.writeReg(84, 0);
		}

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");

		/* remove All MCAP_FREQ_L Frame */
		for (i = ft_item.m_FrameList.size() - 1; i >= 0; i--) {
			// Low-frequency frames are removed from the item itself, so they are gone from the
			// list for any later use. The loop runs backwards, so a removal does not shift indexes
			// that are still to be visited.
			ft_Frame = ft_item.m_FrameList.get(i);
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == ft_Frame.m_FrameType)
				ft_item.m_FrameList.remove(i);
		}

		frameCount = ft_item.m_FrameList.size();

		int iFirBackup = 0;
		boolean bRet = true;
		for (int iFrame = 0; iFrame < frameCount; iFrame++) {

			// Each frame writes 1 to register 22 (0x16) before reading.
			ft_Frame = ft_item.m_FrameList.get(iFrame);

			/* switch to Feature test mode */
			m_Protocol.writeReg(22, 0x01);

			/* select as High frequency */
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == ft_Frame.m_FrameType)
				m_Protocol.writeReg(10, 0x81);

			// / Write FW Mode
			iFirBackup = m_Protocol.readReg(251);/* backup */
			m_Protocol.writeReg(251, 0x01);/* Set to 1 for FIR */
			if (0x01 != m_Protocol.readReg(251)) {
				TestResultInfo("\r\n //- Write FIR Error \r\n");
				bRet = false;
			}

			// / Read rawdata
			for (j = 0; j < 3; j++)
				m_Protocol.getRawData(iRawData);

			// The header always prints thresholds 6 and 7, the high limits, since only high frames
			// remain.
			String strShow = "\r\n\r\n========= Out of Threshold in RawData Test: " + "Low Min Rawdata = "
					+ m_Config.m_iBasic_Threshold[6] + ",High Max Rawdata = " + m_Config.m_iBasic_Threshold[7]
					+ "\r\n\r\n";
			String strRawData = "";
			String strData = "";
			for (i = 0; i < m_iTxNum; i++) {
				strRawData += "\r\n";
				strData += "\r\n";
				for (j = 0; j < m_iRxNum; j++) {
					// Save rawdata
					ft_item.m_strData[i][j] = "" + iRawData[i][j];
					// Compare with threshold
					ft_item.m_bResult[i][j] = 0;// Reset item
					if (m_Config.m_bInvalidNode[i][j] == 0) {// node is not used
						strRawData += "    / ";
						strData += String.format("%5s ", "/");
						ft_item.m_bResult[i][j] = 2;
						continue;
					}

					/* Show Rawdata */
					strRawData += iRawData[i][j] + ",";
					strData += String.format("%5d ", iRawData[i][j]);

					/* get thresholds */
					if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == ft_Frame.m_FrameType) {
						// Limits are loaded only for high frames. Because low frames were removed,
						// any other frame type keeps the previous node's limits, initially 0 and
						// 0.
						iMin = m_Config.m_RawDataTest_High_Min_Node[i][j];
						iMax = m_Config.m_RawDataTest_High_Max_Node[i][j];
					}

					/* check wether out of range */
					if (iRawData[i][j] > iMax || iRawData[i][j] < iMin) {
						// The failure line includes the node's own limits. For example, 1450
						// against max 1400 and min 900 at [2][3] prints Point(3, 4 ): 1450,
						// max=1400 min=900.
						strShow += String.format("Point(%d, %d ): %d, max=%d min=%d\r\n", i + 1, j + 1, iRawData[i][j],
								iMax, iMin);
						ft_item.m_bResult[i][j] = 1;
						bRet = false;
					}
				}
			}

			ft_Frame.m_strLogText = strRawData;
			ft_Frame.m_iLine = m_iTxNum;
			ft_Frame.m_iColumn = m_iRxNum;

			TestResultInfo(strData);
			TestResultInfo(strShow);

			// Return to MC Auto mode
			m_Protocol.writeReg(251, iFirBackup);/* Restore value */
		}

		/* restore the value of register */
		if (m_bV3TP)
			m_Protocol.writeReg(84, iReg84);

		// / Rawdata Test Result!
		if (bRet) {
			ft_item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n//RawData Test is PASS!");
		} else {
			ft_item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Sets bit 0x80, the same bit the fixed path and the CM test use.
			m_bTPTest |= 0x80;
			TestResultInfo("\r\n//RawData Test is NG!");
		}
	}

	/************************************************************************
	 * Name: SCap_CB_Test Brief: Check touch panel's SCap CB Input: ft_item
	 * Output: no Return: no
	 ***********************************************************************/
	protected void SCap_CB_Test(FT_Item ft_item) {
		/* scap cb channel num */
		final int SCAP_CB_ON_RX = 0;
		// Row indexes into iChNum, m_bCBLimiter, the CB data and the CB limit arrays: 0 and 1 for
		// proof-on Rx and Tx, 2 and 3 for proof-off Rx and Tx.
		final int SCAP_CB_ON_TX = 1;
		final int SCAP_CB_OFF_RX = 2;
		final int SCAP_CB_OFF_TX = 3;

		// / "Test SCap CB
		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
		ft_item.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

		// / Prepare
		int iChNum[] = { m_iRxNum, m_iTxNum, m_iRxNum, m_iTxNum };

		// bRet is shared by both frames, so a failure found in the proof-on frame also makes the
		// proof-off frame print its out-of-threshold block.
		boolean bRet = true;
		int j, m;
		int[][] iCBData = null;
		String strScreen;
		String strTemp;

		// On V3 panels register 84 (0x54) is set to 1 so registers 85 and 86 give the unmapped Tx
		// and Rx counts. These counts replace the channel limits and are also passed to
		// SetTxRxNum. For example, 85 reading 20 and 86 reading 36 limit the Rx rows to 36 values
		// and the Tx rows to 20.
		if (m_bV3TP) {// /V3 Device
			// / Switch register 84 to 1 before reading the SCap channel numbers
			if (m_Protocol.readReg(84) != 0x01)
				m_Protocol.writeReg(84, 0x01);
			int iTempData1 = m_Protocol.readReg(85);
			int iTempData2 = m_Protocol.readReg(86);
			m_Protocol.SetTxRxNum(iTempData1, iTempData2);
			// //CB_OFF
			iChNum[SCAP_CB_OFF_RX] = iTempData2;
			iChNum[SCAP_CB_ON_RX] = iTempData2;
			// //CB_ON
			iChNum[SCAP_CB_OFF_TX] = iTempData1;
			iChNum[SCAP_CB_ON_TX] = iTempData1;
		}

		// /Read Cb
		int iCBTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
		int iCBRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		// The buffer is sized after SetTxRxNum, from the protocol's virtual CB counts. GetCiCb
		// fills it, then register 9 is read and passed to SetCheckItem to pick the rows checked
		// below.
		iCBData = (int[][]) Array.newInstance(int.class, new int[] { iCBTxNum, iCBRxNum });

		/* read cb */
		m_Protocol.GetCiCb(iCBData);

		/* get normalize type */
		int iNormalizeType = m_Protocol.readReg(9);

		/* initialize CB Check table according to Nomalize type */
		SetCheckItem(iNormalizeType);

		// /Show and check SCap CB Data for each frame
		for (int iFrame = 0; iFrame < ft_item.m_FrameList.size(); iFrame++) {
			// Counts the rows actually judged in this frame. It is used as the row number in Point
			// lines and as the frame's line count.
			int iChCount = 0;

			FT_Frame ft_Frame = ft_item.m_FrameList.get(iFrame);

			/* SCapCB in Proof on */
			if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == ft_Frame.m_FrameType) {
				TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:");
				ft_item.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:";

				strScreen = "\r\n========= Out of Threshold in SCap Proof On CB Test:\r\n";
				strTemp = "";
				String strCBData = "\r\n";

				/* check Rx or Tx */
				for (m = 0; m < 2; m++) {
					// The row label is added before the limiter check, so a skipped row still
					// shows an empty "Rx:" or "Tx:" line.
					if (m == 0)
						strCBData += "\r\nRx:\t";
					else
						strCBData += "\r\nTx:\t";

					/* check cb whether to be tested */
					if (!m_bCBLimiter[m])
						continue;
					else
						iChCount++;

					strTemp += "\r\n";
					for (j = 0; j < iCBRxNum; j++) {
						/* get Max, Min */
						int iMin = m_Config.m_ScapCB_ON_Min_Node[m][j];
						int iMax = m_Config.m_ScapCB_ON_Max_Node[m][j];
						// Rows hold iCBRxNum entries, but each row stops at its own channel count.
						// The limits are read before this break, so the config arrays must be at
						// least iCBRxNum wide.
						if (j >= iChNum[m])
							break;

						// Show SCap CB Data
						strTemp += iCBData[m][j] + ",";
						strCBData += String.format("%3d ", iCBData[m][j]);

						/* check whether valid */
						if (!m_Config.m_bInvalidNodeS[m][j])
							continue;

						// Nodes whose m_bInvalidNodeS flag is false are shown but not judged. A
						// judged node fails when it is outside [min, max] from the proof-on limit
						// arrays.
						if (iCBData[m][j] > iMax || iCBData[m][j] < iMin) {
							strScreen += String.format("Point(%d, %d ): %d\r\n", iChCount, j + 1, iCBData[m][j]);
							bRet = false;
						}
					}
				}

				TestResultInfo(strCBData);
				ft_item.m_strMark += strCBData;
				if (!bRet) {
					TestResultInfo(strScreen);
					ft_item.m_strMark += strScreen;
				}
			}
			/* SCapCB in off */
			else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == ft_Frame.m_FrameType) {
				TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:");
				ft_item.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:";

				strScreen = "\r\n========= Out of Threshold in SCap Proof Off CB Test:\r\n";
				strTemp = "";
				String strCBData = "\r\n";

				/* check Rx or Tx */
				for (m = 2; m < 4; m++) {
					// Proof-off uses row indexes 2 and 3 both into the CB data and into the OFF
					// limit arrays, so those arrays need at least four rows.
					if (2 == m)
						strCBData += "\r\nRx:\t";
					else
						strCBData += "\r\nTx:\t";

					/* check cb whether to be tested */
					if (!m_bCBLimiter[m])
						continue;
					else
						iChCount++;

					strTemp += "\r\n";
					for (j = 0; j < iCBRxNum; j++) {
						/* get Max, Min */
						int iMin = m_Config.m_ScapCB_OFF_Min_Node[m][j];
						int iMax = m_Config.m_ScapCB_OFF_Max_Node[m][j];
						if (j >= iChNum[m])
							break;

						// Show SCap CB Data
						strTemp += iCBData[m][j] + ",";
						strCBData += String.format("%3d ", iCBData[m][j]);

						/* check whether valid */
						if (!m_Config.m_bInvalidNodeS[m][j])
							continue;

						if (iCBData[m][j] > iMax || iCBData[m][j] < iMin) {
							strScreen += String.format("Point(%d, %d ): %d\r\n", iChCount, j + 1, iCBData[m][j]);
							bRet = false;
						}
					}
				}

				TestResultInfo(strCBData);
				ft_item.m_strMark += strCBData;
				if (!bRet) {
					TestResultInfo(strScreen);
					ft_item.m_strMark += strScreen;
				}
			} else {
				// Any other frame type gets an empty log text but still has its line and column
				// counts set below.
				strTemp = "";
			}

			ft_Frame.m_strLogText = strTemp;
			ft_Frame.m_iColumn = iCBRxNum;
			ft_Frame.m_iLine = iChCount;
		}

		// Register 84 is set to 0, not to its value before the test, and the 10 ms pause follows
		// only when a write was needed.
		if (m_bV3TP) {
			int iTemp = m_Protocol.readReg(84);
			if (iTemp != 0x00) {
				m_Protocol.writeReg(84, 0x00); // Enter to
												// normal
												// mode
				Sleep(10);
			}
		}

		// / SCap CB Test Result!
		if (bRet) {
			ft_item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//SCap CB Test is PASS!");
			ft_item.m_strMark += "\r\n\r\n//SCap CB Test is PASS!";
		} else {
			ft_item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Bit 0x4 marks an SCap CB failure in the mask returned by startTestTP.
			m_bTPTest |= 4;
			TestResultInfo("\r\n\r\n//SCap CB Test is NG!");
			ft_item.m_strMark += "\r\n\r\n//SCap CB Test is NG!";
		}
	}

    // SCapRawData_Test
	protected void SCap_Rawdata_Test(FT_Item item) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n";

		// Without V3, m_iTxNum is the row where the SCap rows start inside the raw data buffer.
		int Rx_Index = m_iRxNum;
		int Tx_Index = m_iTxNum;

		boolean ItemResult = true;
		// Holds the per-row length limits in the same 0..3 order as m_bCBLimiter: proof-on Rx and
		// Tx, then proof-off Rx and Tx.
		int[] iLineList = new int[] { m_iRxNum, m_iTxNum, m_iRxNum, m_iTxNum };

		// Register 9 decides which SCap rows are judged, as in SCap_CB_Test.
		int nProofState = m_Protocol.readReg(0x09);
		SetCheckItem(nProofState);
		// Auto switch to no mapping if needed, then use the TX/RX num reported by the TP
		if (m_bV3TP) {
            // On V3 panels the mapping register 0x54 is switched to 1, and registers 85 and 86
            // give the Tx and Rx counts. These become both the row start and the row length
            // limits.
            if (1 != m_Protocol.readReg(0x54)) {
                m_Protocol.writeReg(0x54, 1);
            }
            Tx_Index = m_Protocol.readReg(85);
            Rx_Index = m_Protocol.readReg(86);
            m_Protocol.SetTxRxNum(Tx_Index, Rx_Index);
			iLineList[0] = iLineList[2] = Rx_Index;
			iLineList[1] = iLineList[3] = Tx_Index;
		}

        int iTxNum_CB = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int iRxNum_CB = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        // Result takes the four SCap rows copied out of the raw data, so it needs at least four
        // rows.
        int[][] Result = new int[iTxNum_CB][iRxNum_CB];

        int iTxNum_RawData = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int[][] RawData = new int[iTxNum_RawData][iRxNum_CB];
        m_Protocol.getRawData(RawData);
		// the SCap rows follow the Tx rows in the raw data
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < iRxNum_CB; k++) {
				// The SCap rows follow the mutual rows in one raw data read. With Tx_Index 20, raw
				// rows 20 to 23 become Result rows 0 to 3, so RawData needs at least Tx_Index + 4
				// rows.
				Result[i][k] = RawData[Tx_Index + i][k];
                item.m_strData[i][k] = Result[i][k] + "";
			}
		}

		// A frame that is neither proof-on nor proof-off keeps an empty log text and zero lines.
		for (int i = 0; i < item.m_FrameList.size(); i++) {
			String strLogData = "";
			int iLine = 0;
            FT_Frame frame = item.m_FrameList.get(i);
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frame.m_FrameType) {
				TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n");
				item.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n";

				String strA_Information = "\r\n========= Out of Threshold in SCap Proof On RawData Test:\r\n";
				String strA_LogData = "";
				String strA_LogItem = "\r\n";
				int iLine_Index = 0;

				for (int m = 0; m < 2; m++) {
                    if (0 == m) {
						strA_LogItem += "\r\nRx:\t";
					} else {
						strA_LogItem += "\r\nTx:\t";
					}

                    if (true == m_bCBLimiter[m]) {
						iLine_Index++;
						strA_LogData += "\r\n";
                        for (int k = 0; (k < iRxNum_CB); k++) {
							int iMax = m_Config.m_ScapRawData_ON_Max_Node[m][k];
							int iMin = m_Config.m_ScapRawData_ON_Min_Node[m][k];

                            // The limits are read before this break, so the config arrays must
                            // cover iRxNum_CB columns.
                            if ((k >= iLineList[m])) {
								break;
							}
							strA_LogData += Result[m][k] + ",";
							strA_LogItem += String.format("%5d ", Result[m][k]);
							// Nodes with m_bInvalidNodeS false are logged but not compared.
							if (m_Config.m_bInvalidNodeS[m][k]) {
								if ((Result[m][k] > iMax || Result[m][k] < iMin)) {
									strA_Information += String.format("Point(%d, %d ): %d\r\n", iLine_Index, k + 1,
											Result[m][k]);
									ItemResult = false;
								}
							}

						}

					}

				}
				TestResultInfo(strA_LogItem);
				item.m_strMark += strA_LogItem;
				// ItemResult is shared by both frames, so a proof-on failure also prints the
				// proof-off out-of-threshold header.
				if (ItemResult == false) {
					TestResultInfo(strA_Information);
					item.m_strMark += strA_Information;
				}
				strLogData = strA_LogData;
				iLine = iLine_Index;
			} else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frame.m_FrameType) {
				TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n");
				item.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n";

				String strC_Information = "\r\n========= Out of Threshold in SCap Proof Off RawData Test:\r\n";
				String strC_LogData = "";
				String strC_LogItem = "\r\n";
				int iLine_Index = 0;
                int m;

				for (m = 2; m < 4; m++) {
					if (2 == m) {
						strC_LogItem += "\r\nRx:\t";
					} else {
						strC_LogItem += "\r\nTx:\t";
					}
                    if (true == m_bCBLimiter[m]) {
						iLine_Index++;
						strC_LogData += "\r\n";
                        for (int k = 0; (k < iRxNum_CB); k++) {
							// Proof-off rows 2 and 3 index the OFF limit arrays directly, so those
							// arrays need four rows.
							int iMax = m_Config.m_ScapRawData_OFF_Max_Node[m][k];
							int iMin = m_Config.m_ScapRawData_OFF_Min_Node[m][k];

                            if ((k >= iLineList[m])) {
								break;
							}
                            strC_LogData += Result[m][k] + ",";
                            strC_LogItem += String.format("%5d ", Result[m][k]);
							if (m_Config.m_bInvalidNodeS[m][k]) {
                                if ((Result[m][k] > iMax || Result[m][k] < iMin)) {
									strC_Information += String.format("Point(%d, %d ): %d\r\n", iLine_Index, k + 1,
                                            Result[m][k]);
									ItemResult = false;
								}
							}

						}

					}

				}
				TestResultInfo(strC_LogItem);
				item.m_strMark += strC_LogItem;
				if (ItemResult == false) {
					TestResultInfo(strC_Information);
					item.m_strMark += strC_Information;
				}
				strLogData = strC_LogData;
				iLine = iLine_Index;
			}

			frame.m_strLogText = strLogData;
			frame.m_iLine = iLine;
			frame.m_iColumn = iRxNum_CB;

		}
        // Sets mapping back to 0 only if it is not already 0. It does not return to the value read
        // before the test, and the 10 ms pause follows only that write.
        if (m_bV3TP && m_Protocol.readReg(0x54) != 0) {
            // 恢复tx与rx映射
            m_Protocol.writeReg(0x54, 0);
            Sleep(10);
        }

		if (ItemResult == true) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//SCap Rawdata Test is PASS!");
			item.m_strMark += "\r\n\r\n//SCap Rawdata Test is PASS!";

		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Bit 0x2 marks an SCap raw data failure.
			m_bTPTest = m_bTPTest | 2;
			TestResultInfo("\r\n\r\n//SCap Rawdata Test is NG!");
			item.m_strMark += "\r\n\r\n//SCap Rawdata Test is NG!";
		}
	}

	/**
	 * Switches register 0x54 to 1 only on a V3 chip (register 0x53 reads 1) where it is not
	 * already 1, then reads back to verify and waits 20 ms. Returns true when no switch was needed
	 * or the read-back shows 1, and false only on a mismatch.
	 */
	boolean SwitchToNoMapping() {
		int iRet = 0;
        if (1 == m_Protocol.readReg(0x53)) {
            if (1 != m_Protocol.readReg(0x54)) {
                m_Protocol.writeReg(0x54, 1);
                iRet = 1 == m_Protocol.readReg(0x54) ? 0 : -1;
				Sleep(20);
			}
		}

        if (0 != iRet) {
			TestResultInfo("Switch To NoMapping Failed!\r\n");
			return false;
		}

		return true;
	}

    /**
     * When m_iNormalizeType is 0 it returns at once, leaving item.m_Result and m_bTPTest as they
     * were.
     */
    protected void PanelDiffer_Test(FT_Item item) {
        if (0 == m_iNormalizeType) {
            return;
        }
        int iTxNum_RawData = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int iRxNum_Default = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] RawData = new int[iTxNum_RawData][iRxNum_Default];
        int iOldMappingState = 0;

        // On V3 panels the mapping register 0x54 is saved and cleared to 0, then written back with
        // the saved value after all frames.
        if (m_bV3TP) {
            iOldMappingState = m_Protocol.readReg(0x54);
            // switch to mapping
            if (0 != iOldMappingState) {
                m_Protocol.writeReg(0x54, 0);
            }
        }

        TestResultInfo("\r\n\r\n==============================Test Item: -------- PannelDiffer Test \r\n\r\n");
        int size = item.m_FrameList.size();
        boolean bResult = true;
        for (int i = 0; i < size; i++) {
            FT_Frame frame = item.m_FrameList.get(i);

            // For each frame, register 0x16 is saved and set to 0, the frequency is set high for
            // high frames, and FIR (0xFB) is saved and cleared. FIR must read back 0, otherwise
            // the test fails while still reading data.
            int iRegValue = m_Protocol.readReg(0x16);

            m_Protocol.writeReg(0x16, 0x0);

            if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frame.m_FrameType) {
                m_Protocol.writeReg(0x0A, 0X81);//发高频。
            }

            int nFlag = m_Protocol.readReg(0xFB);

            // 读之前应清零
            m_Protocol.writeReg(0xFB, 0x00);

            if (0 != m_Protocol.readReg(0xFB)) {
                bResult = false;
            }

            // Only the third of the three reads stays in RawData and is judged.
            for (int k = 0; k < 3; k++) {
                m_Protocol.getRawData(RawData);
            }

            String strInformation = "\r\n========= Out of Threshold in PanelDiffer Test: Min PanelDiffer = "
                    + m_Config.m_iBasic_Threshold[10] + ",Max PanelDiffer = "
                    + m_Config.m_iBasic_Threshold[11] + "\r\n";
            String strB_LogData = "";
            String strB_LogItem = "";

            for (int m = 0; m < m_iTxNum; m++) {
                strB_LogData += "\r\n";
                strB_LogItem += "\r\n";

                for (int k = 0; k < m_iRxNum; k++) {
                    // m_strData gets the value divided by 10 for every node, including unused
                    // ones. For valid nodes the buffer itself is also divided in place, with
                    // integer truncation: 1237 becomes 123.
                    item.m_strData[m][k] = RawData[m][k] / 10 + "";
                    item.m_bResult[m][k] = 0;

                    if (0 == m_Config.m_bInvalidNode[m][k]) {
                        strB_LogData += "    / ";
                        strB_LogItem += String.format("%5s ", "/");
                        item.m_bResult[m][k] = 2;
                        continue;
                    }
                    RawData[m][k] = RawData[m][k] / 10;
                    strB_LogData += RawData[m][k] + ",";
                    strB_LogItem += String.format("%4d ", RawData[m][k]);

                    int max = m_Config.m_PanelDifferTest_Max_Node[m][k];
                    int min = m_Config.m_PanelDifferTest_Min_Node[m][k];
                    // The divided value is compared with the node limits. For example, 123 against
                    // max 120 fails and marks m_bResult 1.
                    if (RawData[m][k] > max || RawData[m][k] < min) {
                        strInformation += String.format("Point(%d, %d ): %d, max=%d min=%d\r\n", m + 1, k + 1,
                                RawData[m][k], max, min);
                        item.m_bResult[m][k] = 1;
                        bResult = false;
                    }
                }
            }

            frame.m_strLogText = strB_LogData;
            frame.m_iLine = m_iTxNum;
            frame.m_iColumn = m_iRxNum;
            TestResultInfo(strB_LogItem);
            TestResultInfo(strInformation);
            // FIR and register 0x16 are restored at the end of each frame, in reverse order of how
            // they were changed.
            m_Protocol.writeReg(0xFB, nFlag);
            m_Protocol.writeReg(0x16, iRegValue);


        }

        if (m_bV3TP) {
            m_Protocol.writeReg(0x54, iOldMappingState);
        }

        if (bResult) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n//PanelDiffer Test is PASS!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Bit 0x100 marks a panel differ failure.
            m_bTPTest = m_bTPTest | 0x100;
            TestResultInfo("\r\n//PanelDiffer Test is NG!");
        }
    }

	/**
	 * Measures noise per node either from firmware-processed data or from samples taken here. It
	 * builds per-node thresholds and judges them with AnalyzeTestResultMCapZero. Every failing
	 * step throws, and the catch block marks the item NG. Registers changed before a throw are not
	 * restored, because the restores sit at the end of the try block.
	 */
	protected void TestItem_NoiseTest(FT_Item item) {
		boolean bResult = true;
		boolean bFWProcess = false;
		char chValue[] = new char[1];
		char chFir[] = new char[1];
		char chSwitch[] = new char[1];
		Vector<int[][]> SampleList = new Vector<int[][]>();

		try {
			Exception ex = null;
			// Factory mode is required for the raw data and register accesses below; a non-zero
			// status ends the test.
			int iRet = m_Protocol.enterFactory();
			Sleep(20);

			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Enter factory Mode!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}
			
			// Register 0x1A reading 1 together with threshold 56 being 0 selects firmware
			// processing. chSwitch is reused later for the 0x54 backup, which is why bFWProcess is
			// decided before that.
			iRet = m_Protocol._ReadReg(0x1A, chSwitch);
			Log.e("noise", "strSwitch=" + (int) chSwitch[0]);

			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Enter work Mode!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}
				
			if (m_Config.m_iBasic_Threshold[56] == 0
					&& 0x01 == chSwitch[0])
				bFWProcess = true;
			
			// A non-zero threshold 40 selects glove mode: 0xF6 is set to 1 here and cleared to 0
			// near the end.
			if(m_Config.m_iBasic_Threshold[40] != 0){//if open gloved mode,the write 1 to register
				TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test In Glove Mode\r\n\r\n");
				iRet = m_Protocol._WriteReg(0xF6, 0x01);	
				if(iRet != 0){
					ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw ex;
				}
			}else{
				TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");
			}	
			// Writes 1 to register 0x06, waits 200 ms and requires it to read back as 1.
			iRet = m_Protocol._WriteReg(0x06, 0x01);
			Sleep(200);
			iRet = m_Protocol._ReadReg(0x06, chValue);
			Log.e("noise", "chValue=" + (int) chValue[0]);
			if (iRet != 0 || (0x01 != chValue[0]))
			{
				ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}

			// keep the current 0xFB value to restore it afterwards
			iRet = m_Protocol._ReadReg(0xFB, chFir);
			// FIR (0xFB) was saved into chFir and is now set to 1. iRet is overwritten by the
			// write, so only a failed write is detected, and chFir is written back near the end.
			Sleep(10);
			Log.e("noise", "chFir=" + (int) chFir[0]);
			iRet = m_Protocol._WriteReg(0xFB, 0x01);
			Sleep(100);
			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}

			// On V3 panels the current mapping value is saved into chSwitch and switched to 0 when
			// non-zero. It is written back from chSwitch near the end.
			if (m_bV3TP) {
				// switch to mapping type 0 if another one is set
				m_Protocol._ReadReg(0x54, chSwitch);
				Log.e("noise", "strSwitch=" + (int) chSwitch[0]);
				if (chSwitch[0] != '\0'
						&& m_Protocol._WriteReg(0x54, '\0') != 0) {
					ex = new Exception(
							"\r\nFailed to switch mapping type!\r\n ");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to switch mapping type!\r\n");
				}
			}
			 long currTime = System.currentTimeMillis();
			 // Threshold 68 goes into register 0x0A. When it is non-zero, 30 scans spaced 20 ms
			 // apart follow, at least 600 ms, and the elapsed time is logged.
			 int chNewFir = m_Config.m_iBasic_Threshold[68];
			 iRet = m_Protocol._WriteReg(0x0A, chNewFir);
			 Sleep(20);
			 if (iRet != 0) {
			 ex = new Exception("\r\nFailed to Write Reg!\r\n ");
			 TestResultInfo(ex.getMessage());
			 throw new Exception("\r\nFailed to switch mapping type!\r\n");
			 }
			 if(chNewFir !=0){
				 for (int i = 0; i < 30; i++)
				 {
					 iRet = m_Protocol.startScan(0x01);
					 Sleep(20);	
					 Log.e("force", "startScan = "+ iRet);
				 }
			 }
		
			 Log.e("force", "chNewFir="+chNewFir+", time="+(System.currentTimeMillis() - currTime));

			// Threshold 35 is the scan count, 36 the sampling interval, and 37 equal to 0 selects
			// sampling by frame instead of by time.
			int iScanCount = m_Config.m_iBasic_Threshold[35];
			int iIntervalTime = m_Config.m_iBasic_Threshold[36];
			boolean bSampModeFrame = m_Config.m_iBasic_Threshold[37] == 0;// different
																			// sample
																			// mode
			int iDiscardFrames = m_Config.m_iBasic_Threshold[39];
			// m_NoiseData is cleared because the calculation methods below either add into it or
			// take maxima against its current values.
			for (int i = 0; i < m_NoiseData.length; i++) {
				for (int j = 0; j < m_NoiseData[i].length; j++)
					m_NoiseData[i][j] = 0.0f;
			}

			// Firmware path: scan count into 0x1C and 1 into 0x1B, then the raw data read, which
			// is copied into m_NoiseData as the noise values.
			if (bFWProcess) {
				// set scan times
				Log.e("force", "bFWProcess="+bFWProcess+", iScanCount="+iScanCount);
				iRet = m_Protocol._WriteReg(0x1C, iScanCount);
				Sleep(10);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				iRet = m_Protocol._WriteReg(0x1B, 0x01);
				Sleep(20);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				// Up to three read attempts, stopping at the first success; an exception is thrown
				// only if the third one also fails.
				for (int j = 0; j < 3; j++) {
					iRet = GetRawData();
					if (iRet == 0)
						break;
					else if (j >= 2 && iRet != 0) {
						String strMessage = String.format(
								"\r\nGet Raw Data, Times: %d, Error Code: 0x%x",
								j + 1, iRet);
						TestResultInfo(strMessage);
						throw new Exception(strMessage);
					}
				}

				// The copy covers a fixed 80 by 80 area, so both m_RawData and m_NoiseData must be
				// at least that size.
				for (int i = 0; i < 80; i++) {
					for (int j = 0; j < 80; j++)
						m_NoiseData[i][j] = m_RawData[i][j];
				}
			} else {
				Log.e("force", "bFWProcess="+bFWProcess+", bSampModeFrame="+bSampModeFrame);
				// Host path: three reads with no early stop, where only a failure on the third
				// ends the test. The samples are then collected by frame or by time into
				// SampleList.
				for (int i = 0; i < 3; i++) {
					iRet = GetRawData();

					if (i >= 2 && iRet != 0) {
						String strMessage = String.format(
								"\r\nGet Raw Data, Times: %d, Error Code: 0x%x",
								i + 1, iRet);
						TestResultInfo(strMessage);
						throw new Exception(strMessage);
					}
				}

				if (bSampModeFrame)
					SampeleByFrame(iScanCount, SampleList);
				else
					SampleByTime(iIntervalTime, SampleList);

				float fNoiseRawdata[][] = new float[80][80];
				// Divides m_NoiseData by the number of samples to get a per-node mean. With an
				// empty SampleList the values are left as they are.
				for (int i = 0; i < m_iTxNum; i++) {
					for (int j = 0; j < m_iRxNum; j++) {
						int iScanCountAct = SampleList.size();
						if (iScanCountAct > 0)
							m_NoiseData[i][j] /= iScanCountAct;
					}
				}

				// The mean moves into fNoiseRawdata as the baseline and m_NoiseData is cleared
				// again, so the chosen calculation starts from zero.
				for (int i = 0; i < m_NoiseData.length; i++) {
					for (int j = 0; j < m_NoiseData[i].length; j++) {
						fNoiseRawdata[i][j] = m_NoiseData[i][j];
						m_NoiseData[i][j] = 0.0f;
					}
				}

				// Threshold 38 picks the noise measure: 0 RMS around the mean, 1 largest absolute
				// value, 2 max minus min, 3 largest step between consecutive samples. Any other
				// value leaves m_NoiseData all zero.
				if (m_Config.m_iBasic_Threshold[38] == 0)
					CaculateNoiseBaseOnAve(fNoiseRawdata, SampleList);
				else if (1 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseBaseOnMax(fNoiseRawdata, SampleList);
				else if (2 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseBaseOnMaxMin(fNoiseRawdata, SampleList);
				else if (3 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseNegAndMinRawdata(fNoiseRawdata, SampleList);
			}

			char chNoiseValue[] = new char[1];

			// 0: thresholds from the noise value of the FW, otherwise a fixed threshold
			int iEnterWorkNoiseCheck = m_Config.m_iBasic_Threshold[54];
			if (iEnterWorkNoiseCheck == 0) {
				// Outside glove mode the firmware path reads register 13. The host path switches
				// to work mode, reads 0x80 and then must get back into factory mode. Glove mode
				// reads 0xF7 instead.
				if (0 == m_Config.m_iBasic_Threshold[40]) {
					if (bFWProcess) {
						iRet = m_Protocol._ReadReg(13, chNoiseValue);
						Log.e("noise", "chNoiseValue2=" + (int) chNoiseValue[0]);
					} else {
						Sleep(10);
						m_Protocol.enterWork();

						Sleep(100);
						iRet = m_Protocol._ReadReg(0x80, chNoiseValue);
						Log.e("noise", "chNoiseValue3=" + (int) chNoiseValue[0]);

						Sleep(100);
						iRet = m_Protocol.enterFactory();
						Sleep(100);

						if (iRet != 0) {
							ex = new Exception(
									"\r\nFailed to enter factory!\r\n ");
							TestResultInfo(ex.getMessage());
							throw ex;
						}
					}

				} else {
					iRet = m_Protocol._ReadReg(0xF7, chNoiseValue);
					Log.e("noise", "chNoiseValue1=" + (int) chNoiseValue[0]);

					if (iRet != 0) {
						ex = new Exception("\r\nFailed to Read  Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}
				}
			}

			String strResult[] = new String[1];
			strResult[0] = "\r\n";
			Vector<NodeVal> vTX = new Vector<NodeVal>();
			AnalyzeInfo analyzeInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);
			// iRawTSH stays all zero. It is passed in the same position where the LCD noise test
			// passes its all-zero minThresholds.
			int iRawTSL[][] = new int[80][80];
			int iRawTSH[][] = new int[80][80];
			boolean bMCapResult = true;
			// Threshold per node: coefficient times noise value over 100, times 4 more on the host
			// path. For example, coefficient 50 and value 20 give 10 with firmware processing and
			// 40 without.
			for (int i = 0; i < m_iTxNum; i++) {
				for (int j = 0; j < m_iRxNum; j++) {
						if (iEnterWorkNoiseCheck == 0) {
							if (bFWProcess) {
								iRawTSL[i][j] = (int) ((m_Config.m_NoistTestCoefficient_Node[i][j]
										* chNoiseValue[0] / 100f));
							} else {
								iRawTSL[i][j] = (int) ((m_Config.m_NoistTestCoefficient_Node[i][j]
										* chNoiseValue[0] * 4 / 100f));
							}
						}	 else
							iRawTSL[i][j] = m_Config.m_iBasic_Threshold[55];
					}
				}
				// Good-frame mode applies only to threshold 38 = 1 on the host path with threshold
				// 69 non-zero. The frame limit is clamped to between 1 and the sample count, and
				// with no samples at all it becomes 0.
				if (1 == m_Config.m_iBasic_Threshold[38]
						&& 0 != m_Config.m_iBasic_Threshold[69] && !bFWProcess) {
					int iGoodFrameToAve = Math.max(1,
							m_Config.m_iBasic_Threshold[69]);
					iGoodFrameToAve = Math.min(SampleList.size(),
							iGoodFrameToAve);
					float fAveRawdata[][] = new float[80][80];
					Vector<int[][]> vGoodFrames = new Vector<int[][]>();
					int iBadCount = 0;
					// Each sample is judged alone, and the loop stops once the bad count reaches
					// the limit. With limit 2 and samples 1 and 3 bad out of 5, it stops after
					// sample 3.
					for (int k = 0; k < SampleList.size()
							&& iBadCount < iGoodFrameToAve; k++) {
						strResult[0] = "\r\n";
						vTX.removeAllElements();
						int[][] CurrentNoiseData = SampleList.elementAt(k);
						for (int i = 0; i < m_iTxNum; i++) {
							for (int j = 0; j < m_iRxNum; j++) {
								fAveRawdata[i][j] = Math
										.abs(CurrentNoiseData[i][j]);
							}
						}

						bMCapResult = AnalyzeTestResultMCapZero(fAveRawdata,
								iRawTSH, iRawTSL, m_Config.m_bInvalidNode,
								analyzeInfo, strResult, vTX);
						if (!bMCapResult) {
							iBadCount++;
						} else
							vGoodFrames.add(CurrentNoiseData);
					}
					// When the limit was reached, the noise is the absolute values of the last
					// sample judged. Otherwise it is the per-node maximum over the good frames.
					// With no samples the limit is 0, so the all-zero array is copied.
					if (iBadCount >= iGoodFrameToAve) {
						for (int i = 0; i < fAveRawdata.length; i++) {
							for (int j = 0; j < fAveRawdata[i].length; j++)
								m_NoiseData[i][j] = fAveRawdata[i][j];
						}
					} else {
						for (int i = 0; i < fAveRawdata.length; i++) {
							for (int j = 0; j < fAveRawdata[i].length; j++)
								m_NoiseData[i][j] = 0;
						}

						for (int k = 0; k < vGoodFrames.size(); k++) {
							int[][] CurrentNoiseData = vGoodFrames
									.elementAt(k);
							for (int i = 0; i < m_iTxNum; i++) {
								for (int j = 0; j < m_iRxNum; j++)
									m_NoiseData[i][j] = Math.max(
											m_NoiseData[i][j],
											Math.abs(CurrentNoiseData[i][j]));
							}
						}
					}

					// The final judgement runs on the chosen noise values. Both branches fill vTX
					// with the failing nodes.
					strResult[0] = "\r\n";
					vTX.removeAllElements();
					bMCapResult = AnalyzeTestResultMCapZero(m_NoiseData,
							iRawTSH, iRawTSL, m_Config.m_bInvalidNode,
							analyzeInfo, strResult, vTX);
				} else
					bMCapResult = AnalyzeTestResultMCapZero(m_NoiseData, iRawTSH,
							iRawTSL, m_Config.m_bInvalidNode, analyzeInfo,
							strResult, vTX);

				TestResultInfo(strResult[0]);
				if (!bMCapResult) {
					int iErrorType = 2;
					// Failing nodes are printed with 2 decimal places, four per line.
					PrintNodeValue(vTX, "\r\n Out of Threshold in Noise Test:\r\n",
							iErrorType);
					bResult = false;
				}

				// mark the nodes out of threshold
				for (int k = 0; k < vTX.size(); k++) {
					// NodeVal rows and columns are 1-based, so they are shifted back to index
					// m_bResult.
					NodeVal val = vTX.elementAt(k);
					item.m_bResult[val.iRow - 1][val.iCol - 1] = 1;
				}

				// fMinValue starts at 1000.0, so the reported Min never exceeds 1000. Max starts
				// at 0.
				double fMaxValue = 0.0;
				double fMinValue = 1000.0;
				double fTotal = 0.0;
				// The average uses only nodes not flagged 0. If every node is flagged 0 the count
				// reaches 0 and fTotal is left undivided at 0.
				int iAverageCount = m_iTxNum * m_iRxNum;
				int iMinAverage = 0;

				String strMessage = "";
				int iWidth = m_iRxNum;
				int iHeight = m_iTxNum;
				// Frame 0 receives the noise table; the log text is refreshed at each valid node
				// as the table grows.
				FT_Frame frame = item.m_FrameList.get(0);

				for (int i = 0; i < iHeight; i++) {
					strMessage += "\r\n";
					for (int j = 0; j < iWidth; j++) {
						strMessage += String.format("%.2f,", m_NoiseData[i][j]);
						if (m_Config.m_bInvalidNode[i][j] == 0) {
							iAverageCount--;
							item.m_bResult[i][j] = 2;
							continue;
						}
							

						fMaxValue = Math.max(fMaxValue, m_NoiseData[i][j]);
						fMinValue = Math.min(fMinValue, m_NoiseData[i][j]);
						fTotal += m_NoiseData[i][j];
						item.m_strData[i][j] = String.format("%.2f,",
								m_NoiseData[i][j]);

						frame.m_strLogText = strMessage;
						frame.m_iColumn = m_iRxNum;
						frame.m_iLine = m_iTxNum;
					}
				}

				if (iAverageCount > 0)
					fTotal /= iAverageCount;

				// The chip noise value is printed only when thresholds were derived from it.
				if (iEnterWorkNoiseCheck != 0) {
					strMessage = String
							.format("\r\nNoise:Max: %.2f, Min: %.2f, Avg: %.2f ",
									fMaxValue, fMinValue, fTotal);
				} else {
					strMessage = String
							.format("\r\nNoise:Original Value: %d, Max: %.2f, Min: %.2f, Avg: %.2f ",
									(int) chNoiseValue[0], fMaxValue, fMinValue,
									fTotal);
				}
				TestResultInfo(strMessage);

				// get rawdata after stop scan
				int iMinRawdata = 0xFFFF;
				// In glove mode scanning is stopped (0x0A and 0x06 set to 0), three reads follow,
				// and the minimum over nodes flagged 1 is compared with threshold 41. Failing this
				// check marks NG without throwing.
				if (0 != m_Config.m_iBasic_Threshold[40]) {
					m_Protocol._WriteReg(0x0A, 0x00);
					iRet = m_Protocol._WriteReg(0x06, 0x00);
					if (iRet != 0) {
						ex = new Exception("\r\nFailed to write Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}

					// cache data after stop scan
					for (int i = 0; i < 3; i++) {
						GetRawData();
					}

					for (int i = 0; i < m_iTxNum; i++) {
						for (int j = 0; j < m_iRxNum; j++) {
							if (m_Config.m_bInvalidNode[i][j] == 0)// 如果为0，则认为是无效点;1为有效点；2为无效，但保留点;
							{
								iRawTSL[i][j] = -1;
								continue;
							} else if (m_Config.m_bInvalidNode[i][j] == 2) {
								iRawTSL[i][j] = -1;
								continue;
							} else {
								if (iMinRawdata > m_RawData[i][j]) {
									iMinRawdata = m_RawData[i][j];
								}
							}

						}
					}

					strMessage = String.format("\r\n\r\nGet Min_Rawdata is:%d; Set Min_Rawdata is %d.\r\n",
							iMinRawdata, m_Config.m_iBasic_Threshold[41]);
					TestResultInfo(strMessage);
					if (iMinRawdata < m_Config.m_iBasic_Threshold[41]) {
						ex = new Exception(
								"\r\nGet Min Rawdata is less than Set min Rawdata!\r\n ");
						TestResultInfo(ex.getMessage());
						bResult = false;
					}
				}

				if (0 != m_Config.m_iBasic_Threshold[40]) {
					// Glove mode is turned off again in the same register 0xF6 that was set at the
					// start.
					iRet = m_Protocol._WriteReg(0xF6, 0x00);// clear gloved mode
					if (iRet != 0) {
						ex = new Exception("\r\nFailed to write Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}

				}

				// 0x1B is cleared on both paths, although only the firmware path set it to 1.
				iRet = m_Protocol._WriteReg(0x1B, 0x00);
				Sleep(20);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to write Reg!\r\n ");
				}

				// FIR goes back to the value saved in chFir, then 0x06 to 0 and the mapping back
				// to chSwitch. Each write has its own pause, and any failure throws.
				iRet = m_Protocol._WriteReg(0xFB, chFir[0]);
				Sleep(100);
				if (iRet != 0) {
					ex = new Exception("\r\nFailed to write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				iRet = m_Protocol._WriteReg(0x06, 0x00);
				Sleep(200);
				if (iRet != 0) {
					ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to write Reg!\r\n ");
				}

				if (m_bV3TP) {
					iRet = m_Protocol._WriteReg(0x54, chSwitch[0]);
					if (iRet != 0) {
						ex = new Exception(
								"\r\nFailed to restore mapping type!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}
				}

				// Register 0x0A is set to 0, not to the value it had before the test, and the
				// status of this write is not checked.
				m_Protocol._WriteReg(0x0A, 0x00);
			} catch (Exception e) {
				// The stack trace is written into the test log and the item becomes NG. Register
				// restores after the failing step do not run.
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				TestResultInfo(errors.toString());
				bResult = false;
			}

			if (bResult) {
				TestResultInfo("\r\n\r\n//Noise Test is Pass!\r\n");
				item.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else {
				TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
				item.m_Result = FT_Item.RESULT_TYPE.NG;
				// The noise test and the LCD noise test share bit 0x800.
				m_bTPTest |= 0x00000800;
			}

		}

    /**
     * Checks LCD noise with the chip's own noise processing. It needs register 26 (0x1A) to read
     * 1, judges the firmware's NG frame count and the per-node noise, and returns the last
     * protocol status.
     */
    protected int TestItem_LCD_NoiseTest(FT_Item item) {

        int iRet = 0;
        boolean bRet_AnalyzeData = false;
        boolean bTestResult = true;

        char[] bReg = new char[1];
        char[] bRegNoisePara = new char[1];

        char[] bReg10 = new char[1];
        char[] bReg251 = new char[1];

        char[] chLcd_NManm_Frame_Control = new char[1];
        char[] chLcd_Noise_Value_Control = new char[1];
        char[] chLcd_Noise_Frame_Control = new char[1];
        char[] chLcd_Noise_Mode = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- LCD Noise Test\r\n");

        try {
            iRet = m_Protocol.enterFactory();
            Sleep(20);
            if (iRet != 0) {
                String str = "\r\nFailed to Enter factory Mode!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            // Register 26 reading anything other than 1 means firmware mode is not supported, and
            // the test ends as NG.
            if ((iRet = m_Protocol._ReadReg(26, bReg)) == 0) {
                if (0x01 != bReg[0]) {
                    String str = "\r\nFW Don't support FW mode to test LcdNoiseTest!\r\n ";
                    TestResultInfo(str);
                    throw new Exception(str);
                }
            } else {
                String str = "\r\nFailed to Read Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            // Register 6 is set to 1 for the test and written back to 0 at the end.
            iRet = m_Protocol._WriteReg(6, 1);
            Sleep(100);
            if (iRet != 0) {
                String str = "\r\nFailed to Write Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            // FIR (251) is set to 1 only when it differs, and restored later only when the saved
            // value was not 1.
            iRet = m_Protocol._ReadReg(251, bReg251);
            Sleep(10);
            if (0x01 != bReg251[0]) {
                iRet = m_Protocol._WriteReg(251, 1);
                Sleep(100);
                if (iRet != 0) {
                    String str = "\r\nFailed to Read or Write Reg!\r\n ";
                    TestResultInfo(str);
                    throw new Exception(str);
                }
            }

            // Register 10 is set to threshold 67 when it differs, followed by 30 scans 20 ms
            // apart. The old value is written back at the end.
            iRet = m_Protocol._ReadReg(10, bReg10);
            Sleep(10);
            if (bReg10[0] != m_Config.m_iBasic_Threshold[67]) {
                iRet = m_Protocol._WriteReg(10, m_Config.m_iBasic_Threshold[67]);
                Sleep(10);
                for (int j = 0; j < 30; j++) {
                    m_Protocol.startScan(1);
                    Sleep(20);
                }
            }

            // Registers 28, 15, 16 and 27 receive thresholds 59, 60, 62 and 61. Of their saved
            // values, only register 27's is written back, and the array read from 28 is later
            // reused for register 17's value.
            iRet = m_Protocol._ReadReg(28, chLcd_NManm_Frame_Control);
            iRet = m_Protocol._WriteReg(28, m_Config.m_iBasic_Threshold[59]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(15, chLcd_Noise_Value_Control);
            iRet = m_Protocol._WriteReg(15, m_Config.m_iBasic_Threshold[60]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(16, chLcd_Noise_Frame_Control);
            iRet = m_Protocol._WriteReg(16, m_Config.m_iBasic_Threshold[62]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(27, chLcd_Noise_Mode);
            Log.e("noise", "fw chLcd_Noise_Mode=" + (int) chLcd_Noise_Mode[0]);
            iRet = m_Protocol._WriteReg(27, m_Config.m_iBasic_Threshold[61]);
            Log.e("noise", "ini chLcd_Noise_Mode=" + m_Config.m_iBasic_Threshold[61]);
            Sleep(20);
            // Up to three read attempts, stopping at the first success; only a third failure
            // throws.
            for (int ii = 0; ii < 3; ii++) {
                if ((iRet = GetRawData()) == 0)
                    break;
                else {
                    if (ii >= 2) {
                        if (iRet != 0) {
                            String str = String.format("\r\nGet noise Data, Times: %d, Error Code: 0x%x",
                                    (ii + 1),
                                    iRet);
                            TestResultInfo(str);
                            throw new Exception(str);
                        }
                    }
                }
            }


            // The fixed 80 by 80 copy requires both arrays to be at least that size.
            for (int i = 0; i < 80; i++) {
                for (int j = 0; j < 80; j++) {
                    m_NoiseData[i][j] = m_RawData[i][j];
                }
            }

            // Register 17 holds the NG frame count. For example, 3 against threshold 63 set to 2
            // fails, while 2 passes.
            iRet = m_Protocol._ReadReg(17, chLcd_NManm_Frame_Control);
            if (iRet == 0) {
                TestResultInfo(String.format("\r\nGet Ng Frame = %d, Set Max Ng Frame = %d\r\n", (int) chLcd_NManm_Frame_Control[0],
                        m_Config.m_iBasic_Threshold[63]));
                if (chLcd_NManm_Frame_Control[0] > m_Config.m_iBasic_Threshold[63])
                    bRet_AnalyzeData = false;
                else {
                    bRet_AnalyzeData = true;
                }

                // Threshold 64 equal to 1 uses the fixed threshold 65 for all nodes. Otherwise
                // each node uses coefficient times register 13 over 100, so coefficient 80 and
                // value 25 give 20.
                if (1 != m_Config.m_iBasic_Threshold[64])
                    iRet = m_Protocol._ReadReg(13, bRegNoisePara);

                // Analyse
                String[] szTmp = new String[]{"\r\n"};
                Vector<NodeVal> failNodes = new Vector<NodeVal>();

                AnalyzeInfo AnaInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);
                int[][] minThresholds = new int[80][80];
                int[][] thresholds = new int[80][80];

                for (int i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        if (1 == m_Config.m_iBasic_Threshold[64])
                            thresholds[i][j] = m_Config.m_iBasic_Threshold[65];
                        else
                            thresholds[i][j] = (int) ((float) m_Config.m_LCDNoistTest_Coefficient_Node[i][j] * bRegNoisePara[0] / 100.0f);
                    }
                }
                // minThresholds stays all zero; the result overrides bTestResult, which started
                // true.
                bTestResult = AnalyzeTestResultMCapZero(m_NoiseData, minThresholds, thresholds,
                        m_Config.m_bInvalidNode, AnaInfo, szTmp, failNodes);

                TestResultInfo(szTmp[0]);

                if (false == bTestResult) {
                    PrintNodeValue(failNodes, "\r\n Out of Threshold in Noise Test:\r\n", 2);
                    bRet_AnalyzeData = false;
                }

                // Add Test Result Info
                for (int i = 0; i < failNodes.size(); i++) {
                    NodeVal Node = failNodes.elementAt(i);
                    // Marks failing nodes using the 1-based row and column from NodeVal.
                    item.m_bResult[Node.iRow - 1][Node.iCol - 1] = (char) 1;
                }

                // Mark invalid nodes and keep the noise data of valid ones
                String sOrgData = "";
                for (int i = 0; i < m_iTxNum; i++) {
                    sOrgData += "\r\n";
                    for (int j = 0; j < m_iRxNum; j++) {
                        sOrgData += String.format("%.2f,", m_NoiseData[i][j]);
                        if (m_Config.m_bInvalidNode[i][j] == 0)
                            item.m_bResult[i][j] = (char) 2;
                        else {
                            item.m_strData[i][j] = String.format("%.2f,", m_NoiseData[i][j]);
                        }
                    }
                }

                // Restore Test Environment
                iRet = m_Protocol._WriteReg(6, 0);
                // A failed write of register 6 marks NG but continues. Failed writes for 251, 10
                // and 27 throw, which skips the remaining restores.
                Sleep(200);
                if (iRet != 0) {
                    String str = "\r\nFailed to Read or Write Reg!\r\n ";
                    TestResultInfo(str);
                    bRet_AnalyzeData = false;
                }

                if ((char) 0x01 != bReg251[0]) {
                    iRet = m_Protocol._WriteReg(251, bReg251[0]);
                    Sleep(50);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
                if (bReg10[0] != m_Config.m_iBasic_Threshold[67]) {
                    iRet = m_Protocol._WriteReg(10, bReg10[0]);
                    Sleep(10);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
                if (chLcd_Noise_Mode[0] != m_Config.m_iBasic_Threshold[61]) {
                    iRet = m_Protocol._WriteReg(27, chLcd_Noise_Mode[0]);
                    Sleep(10);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
            } else {
                // Reaching here means register 17 could not be read, and the test ends as NG.
                String str = "\r\nFailed to Read Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }


        } catch (Exception e) {
            StringWriter w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            e.printStackTrace(p);
            TestResultInfo(w.toString());

            bRet_AnalyzeData = false;
        }

        // bRet_AnalyzeData starts false, so only a run that reaches the analysis and keeps it true
        // can pass.
        if (!bRet_AnalyzeData || !bTestResult) {
            TestResultInfo("\r\n//LCD Test is NG!");
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x800;
        } else {
            TestResultInfo("\r\n//LCD Test is PASS!");
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
        }

        // Returns the status of the last protocol call, which may be a restore write rather than a
        // read.
        return iRet;
    }

    protected void Rawdata_Uniformity_Test(FT_Item item) {
        // A normalize type of 0 selects the fixed path; any other value selects the auto path.
        if (0 == m_iNormalizeType)
            Rawdata_Uniformity_Test_McFix(item);
        else
            Rawdata_Uniformity_Test_McAuto(item);
    }

    /**
     * Checks how evenly raw data changes between neighbouring nodes, and optionally the ratio of
     * the smallest to the largest raw value.
     */
    protected void Rawdata_Uniformity_Test_McFix(FT_Item item) {
        int i, j;
        int iMaxValue = 0, iMinValue = 30000, iMinMaxRatio = 0;

        int iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] iTestDataCB = new int[iTxNum][iRxNum];
        int iOldData = 0;

        String strTestFailLinear = "", strLinearityTable = "";
        String strTestFailMaxMin = "", strLogText = "";
        boolean bTestResult = true;

        // On V3 panels the mapping register 0x54 is cleared to 0 and written back with the saved
        // value at the end.
        if (m_bV3TP) {
            iOldData = m_Protocol.readReg(0x54);
            if (iOldData != 0) {
                m_Protocol.writeReg(0x54, 0);
            }
        }

        // Register 10 (0x0A) is set to 0 before the three reads, and only the third read is
        // judged.
        m_Protocol.writeReg(10, 0);
        for (i = 0; i < 3; i++) {
            m_Protocol.getRawData(iTestDataCB);
        }

        TestResultInfo("\r\n\r\n==============================Test Item: -----  Uniformity Test \r\n\r\n");

        FT_Frame sFrame;
        for (j = 0; j < item.m_FrameList.size(); j++) {
            sFrame = item.m_FrameList.get(j);
            // Tx hole compares each node with its left neighbour as difference times 100 over the
            // larger value. For example, 900 and 1000 give 10, judged against threshold 12. The
            // result is stored at column idx-1 and printed with column idx.
            if (FT_Frame.FRAME_TYPE.Tx_Hole == sFrame.m_FrameType) {
                int[][] iDataLinearityTx = new int[iTxNum][iRxNum];

                strTestFailLinear = "\r\n=========  Tx Linearity Out Of Range: \r\n";

                // log file
                strLogText = "";
                strLinearityTable = "";
                for (i = 0; i < m_iTxNum; i++) {
                    strLogText += "\r\n";
                    strLinearityTable += "\r\n";
                    for (int idx = 1; idx < m_iRxNum; idx++) {
                        // Only nodes flagged exactly 1 are compared, so nodes flagged 2 are
                        // skipped as well as unused ones.
                        if (1 == m_Config.m_bInvalidNode[i][idx]) {
                            int iDiffValue = Math.abs(iTestDataCB[i][idx] - iTestDataCB[i][idx - 1]);
                            iMaxValue = Math.max(iTestDataCB[i][idx], iTestDataCB[i][idx - 1]);
                            // A larger value of 0 is replaced by 1 to avoid dividing by zero. With
                            // two negative values the percentage turns negative: -5 and -10 give
                            // -100, which passes.
                            if (iMaxValue == 0)
                                iMaxValue = 1;

                            iDataLinearityTx[i][idx] = iDiffValue * 100 / iMaxValue;

                            item.m_strData[i][idx - 1] = "" + iDataLinearityTx[i][idx];

                            if (iDataLinearityTx[i][idx] > m_Config.m_iBasic_Threshold[12])
                            {
                                strTestFailLinear += String.format("Point(%d, %d ): %d  \r\n", i + 1, idx, iDataLinearityTx[i][idx]);
                                item.m_bResult[i][idx - 1] = 1;
                                bTestResult = false;
                            }
                            strLogText += iDataLinearityTx[i][idx] + ",";
                            strLinearityTable += String.format("%3d ", iDataLinearityTx[i][idx]);
                        }
                    }
                }
                sFrame.m_strLogText = strLogText;
                sFrame.m_iLine = m_iTxNum;
                sFrame.m_iColumn = m_iRxNum - 1;

            }

            // Rx hole compares each node with the node above it against threshold 13. Results are
            // stored and printed at row i-1, so the first row has no entry.
            if (FT_Frame.FRAME_TYPE.Rx_Hole == sFrame.m_FrameType) {
                int[][] iDataLinearityRx = new int[iTxNum][iRxNum];
                strTestFailLinear = "\r\n=========  Rx Linearity Out Of Range: \r\n";

                // log file
                strLogText = "";
                strLinearityTable = "";
                for (i = 1; i < m_iTxNum; i++) {
                    strLogText += "\r\n";
                    strLinearityTable += "\r\n";
                    for (int idx = 0; idx < m_iRxNum; idx++) {
                        if (1 == m_Config.m_bInvalidNode[i][idx]) {
                            int iDiffValue = Math.abs(iTestDataCB[i][idx] - iTestDataCB[i - 1][idx]);
                            iMaxValue = Math.max(iTestDataCB[i][idx], iTestDataCB[i - 1][idx]);
                            if (iMaxValue == 0)
                                iMaxValue = 1;

                            iDataLinearityRx[i][idx] = iDiffValue * 100 / iMaxValue;

                            item.m_strData[i - 1][idx] = "" + iDataLinearityRx[i][idx];
                            if (iDataLinearityRx[i][idx] > m_Config.m_iBasic_Threshold[13])
                            {
                                strTestFailLinear += String.format("Point(%d, %d ): %d  \r\n", i, idx + 1, iDataLinearityRx[i][idx]);
                                item.m_bResult[i - 1][idx] = 1;
                                bTestResult = false;
                            }
                            strLogText += iDataLinearityRx[i][idx] + ",";
                            strLinearityTable += String.format("%3d ", iDataLinearityRx[i][idx]);
                        }
                    }
                }
                sFrame.m_strLogText = strLogText;
                sFrame.m_iLine = m_iTxNum - 1;
                sFrame.m_iColumn = m_iRxNum;

            }
            // The table and the out-of-range header print for every frame, even when nothing
            // failed.
            TestResultInfo(strLinearityTable);
            TestResultInfo(strTestFailLinear);
        }

        // Threshold 17 equal to 1 enables the min/max check: |min| times 100 over |max| against
        // threshold 14. For example, 800 and 1000 give 80, which fails against 85. With no valid
        // node, min stays 30000 and max becomes 1, so the ratio passes.
        if (1 == m_Config.m_iBasic_Threshold[17]) {
            // Check the min/max ratio of rawdata over valid nodes
            iMaxValue = 0;
            iMinValue = 30000;
            for (i = 0; i < m_iTxNum; i++) {
                for (j = 0; j < m_iRxNum; j++) {
                    if (1 == m_Config.m_bInvalidNode[i][j]) {
                        if (iTestDataCB[i][j] > iMaxValue)
                            iMaxValue = iTestDataCB[i][j];
                        if (iTestDataCB[i][j] < iMinValue)
                            iMinValue = iTestDataCB[i][j];
                    }
                }
            }

            if (iMaxValue == 0)
                iMaxValue = 1;
            iMinMaxRatio = Math.abs(iMinValue) * 100 / Math.abs(iMaxValue);
            if (iMinMaxRatio < m_Config.m_iBasic_Threshold[14]) {
                strTestFailMaxMin += String.format("=========Check Min/Max\r\n Min: %d, Max: %d, , Get Value of Min/Max: %d, Set Value: %d", iMinValue, iMaxValue, iMinMaxRatio, m_Config.m_iBasic_Threshold[14]);
                bTestResult = false;
            }

            TestResultInfo(strTestFailMaxMin);
        }

        // Writes back the mapping value saved at the start.
        if (m_bV3TP) {
            m_Protocol.writeReg(0x54, iOldData);
        }

        if (bTestResult)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Uniformity Test is PASS!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Adds this test's failure bit to m_bTPTest, keeping earlier ones.
            m_bTPTest |= 0x200;
            TestResultInfo("\r\n\r\n//Uniformity Test is NG!");
        }
    }

    /*
     * Uniformity test: reads raw data, checks the linearity between neighbouring nodes
     * for Tx and Rx hole frames and, if enabled, the min/max ratio of the raw data.
     */
    protected void Rawdata_Uniformity_Test_McAuto(FT_Item ti) {
        int i, j, fr;
        int maxRaw = 0, minRaw = 30000;
        String strWarn = "";
        String strLogRaw = "";
        boolean bTestResult = true;
	int reg54  = 0;
	int iTxNum=m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);		
	int iRxNum=m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
	int	iData[][] = new int[iTxNum][iRxNum];		
	int temp;
	int regFB;
	// On V3 panels mapping 0x54 is cleared to 0 and restored at the end with the saved value.
	if (m_bV3TP)
	{
	reg54  = m_Protocol.readReg(0x54);
	if (reg54 != 0) m_Protocol.writeReg(0x54 , 0x00);
	}

	TestResultInfo( "\r\n\r\n==============================Test Item: -----  Uniformity Test \r\n\r\n" );
	// Register 0x16 is set to 1, and FIR (0xFB) is saved, set to 1 and read back; a mismatch marks
	// NG but the test continues.
	m_Protocol.writeReg(0x16, 0x01);
	regFB = m_Protocol.readReg(0xFB);
	m_Protocol.writeReg(0xFB, 0x01);
	temp = m_Protocol.readReg(0xFB);
	if (temp != 1)
	{
		TestResultInfo("Write FIR Error");
		bTestResult =  false;
	}
	
	for (i = 0; i < 3; i++)		//skip the first 3 frames
	{
		// The three reads share one buffer, so iData holds the third frame.
		m_Protocol.getRawData(iData);
	}

	for (fr = 0; fr < ti.m_FrameList.size(); fr++)
	{
		String strLog = "";
		FT_Frame frame = ti.m_FrameList.get(fr);
		// Same left-neighbour ratio as the fixed path against threshold 12, but each checked
		// node's m_bResult is first reset to 0.
		if (FT_Frame.FRAME_TYPE.Tx_Hole == frame.m_FrameType) 
		{
			int iUniformity[][] = new int[iTxNum][iRxNum];	
			int iMaxDivide , iUniMax;
			strWarn = "\r\n=========  Tx Linearity Out Of Range: \r\n";
			strLogRaw = "";
			for (i = 0; i < m_iTxNum; i++)
			{
				strLog += "\r\n";
				strLogRaw += "\r\n";
				for (j = 1; j < m_iRxNum; j++)
				{
					if (1 == m_Config.m_bInvalidNode[i][j])
					{
						iMaxDivide = (Math.abs(iData[i][j] - iData[i][j - 1]));
						iUniMax = Math.max(iData[i][j] , iData[i][j - 1]);
						if (iUniMax == 0) iUniMax = 1;
						iUniformity[i][j] = 100 * iMaxDivide / iUniMax;
						ti.m_strData[i][j - 1] = (iUniformity[i][j])+"";
						ti.m_bResult[i][j - 1] = 0;	
						if (iUniformity[i][j] > m_Config.m_iBasic_Threshold[12])
						{
							strWarn += String.format("Point(%d, %d ): %d  \r\n", i+1, j, iUniformity[i][j]);
							ti.m_bResult[i][j - 1] = 1;	
							bTestResult = false;
						}
						strLog += iUniformity[i][j] + ",";
						strLogRaw += String.format("%3d ", iUniformity[i][j]);
					}
				}
			}
			frame.m_strLogText = strLog;
			frame.m_iLine = m_iTxNum;
			frame.m_iColumn = m_iRxNum - 1;
		}
		// Same upper-neighbour ratio against threshold 13, stored at row i-1.
		if (FT_Frame.FRAME_TYPE.Rx_Hole == frame.m_FrameType) 
		{
			int iUniformity[][] = new int[iTxNum][iRxNum];	
			int iMaxDivide , iUniMax;
			strWarn = "\r\n=========  Rx Linearity Out Of Range: \r\n";
			strLogRaw = "";
			for (i = 1; i < m_iTxNum; i++)
			{
				strLog += "\r\n";
				strLogRaw += "\r\n";
				for (j = 0; j < m_iRxNum; j++)
				{
					if (1 == m_Config.m_bInvalidNode[i][j])
					{
						iMaxDivide = (Math.abs(iData[i][j] - iData[i - 1][j]));
						iUniMax = Math.max(iData[i][j] , iData[i - 1][j]);
						if (iUniMax == 0) iUniMax = 1;
						iUniformity[i][j] = 100 * iMaxDivide / iUniMax;
						ti.m_strData[i - 1][j] = (iUniformity[i][j])+"";
						ti.m_bResult[i - 1][j] = 0;	
						if (iUniformity[i][j] > m_Config.m_iBasic_Threshold[13])
						{
							strWarn += String.format("Point(%d, %d ): %d  \r\n", i, j+1, iUniformity[i][j]);
							ti.m_bResult[i - 1][j] = 1;	
							bTestResult = false;
						}
						strLog += iUniformity[i][j] + ",";
						strLogRaw += String.format("%3d ", iUniformity[i][j]);
					}
				}
			}
			frame.m_strLogText = strLog;
			frame.m_iLine = m_iTxNum - 1;
			frame.m_iColumn = m_iRxNum;
		}
		// strLogRaw and strWarn are set only inside a Tx or Rx hole frame, so a frame of another
		// type prints the previous frame's text again.
		TestResultInfo( strLogRaw );
		TestResultInfo(strWarn);
	}
	// Same min/max ratio as the fixed path. Here the summary line always prints, followed by NG or
	// Pass.
	if (1 == m_Config.m_iBasic_Threshold[17])
	{
		for (i = 0; i < m_iTxNum; i++)
		{
			for (j = 0; j < m_iRxNum; j++)
			{
				if (1 == m_Config.m_bInvalidNode[i][j])
				{
					if (iData[i][j] > maxRaw)
					{
						maxRaw = iData[i][j];
					}
					if (iData[i][j] < minRaw)
					{
						minRaw = iData[i][j];
					}
				}
			}
		}
		int iUniformityTmp = 0;
		if (maxRaw == 0) maxRaw = 1;
		iUniformityTmp = 100 * (Math.abs(minRaw)) / (Math.abs(maxRaw));
		strWarn = String.format("\r\n=========Check Min/Max\r\n Min: %d, Max: %d, , Get Value of Min/Max: %d, Set Value: %d", minRaw, maxRaw, iUniformityTmp, m_Config.m_iBasic_Threshold[14]);
		if (iUniformityTmp < m_Config.m_iBasic_Threshold[14])
		{
			strWarn += "\r\n=========Check Min/Max NG \r\n ";
			bTestResult = false;
		}
		else
		{
			strWarn += "\r\n=========Check Min/Max Pass \r\n ";
		}
		TestResultInfo(strWarn);
	}
	//exit Test
	m_Protocol.writeReg(0xFB, regFB);
	// FIR was written back first, then the mapping register on V3 panels.
	if (m_bV3TP)
	m_Protocol.writeReg(0x54  ,reg54);

	if (bTestResult) 
	{
		ti.m_Result = FT_Item.RESULT_TYPE.Pass;
		TestResultInfo("\r\n\r\n//Uniformity Test is PASS!");
	}
	else
	{
		ti.m_Result = FT_Item.RESULT_TYPE.NG;
		// Bit 0x200 marks a uniformity failure.
		m_bTPTest |= 0x0200;
		TestResultInfo("\r\n\r\n//Uniformity Test is NG!");
	}
	}

	/**
	 * Checks for weak shorts from one ADC read. The GC frame computes each channel's resistance to
	 * ground and the CC frame its resistance to other channels, each judged against a threshold.
	 * Any exception, including a bad offset, marks NG.
	 */
	protected void WeakShortTest(FT_Item item){
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n";
		// The test mode in register 0xB1 is read in work mode, before switching to factory mode.
		m_Protocol.enterWork();

		boolean	 bTestPass = true;
		String   strText = "";
		String   strChannelText;
		String   strHead;

		int iThreshold;
		int iTxNum;
		int iRxNum;
		int iChNum;
		int iAdcBufSize;
		int iAdcData[];
		int iOffset;
		int iDrefp;
		int iDref1;
		int iDsen;
		int iDoffset;

		float    fR;
		float[]  fRsLcZ;
		float[]  fRsLcX;

		int      iTestMode;

		String   strTemp;
		int      bData;


		// A mode above 5 other than 255 selects the reference-voltage formulas; any other mode
		// selects the offset-based ones.
		iTestMode = m_Protocol.readReg(0xB1);
		//[A]  enter to Factory mode
		try{
		bData = m_Protocol.enterFactory();
		if (bData != 0)
		{
			strTemp = String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[bData]);
			TestResultInfo(strTemp);
			throw new Exception(strTemp);
		}

		// iGrip stays -1 on non-V3 panels, where it is never written back.
		int iGrip = -1;
		if (m_bV3TP == true)
		{
			iGrip = m_Protocol.readReg(0x54);
			if (iGrip != 1)
				m_Protocol.writeReg(0x54, 1);
		}


		//[B] read param
		iTxNum = m_Protocol.readReg(0x02);
		// Channel counts come from registers 0x02 and 0x03, not from m_iTxNum and m_iRxNum.
		iRxNum = m_Protocol.readReg(0x03);

		iChNum = iTxNum + iRxNum;
		// Layout: [0] offset, [1] Drefp, [2..ChNum+1] ground data, [ChNum+2] Dref1, then ChNum
		// channel-to-channel values. For example, Tx 10 and Rx 20 give ChNum 30, size 63, Dref1 at
		// 32 and the first channel value at 33.
		iAdcBufSize = (iChNum + 1) * 2 + 1; //Offset, then Drefp + channels and Dref1 + channels
		iAdcData = new int[iAdcBufSize];

		//[C] start scan

		m_Protocol.startScan(1);  
		Sleep(50);

		for (int iRead = 0; iRead < 1; iRead++)
		{
			//[D] read ADC data, the offset must lie in (0, 2000]
			m_Protocol.WeakShort_GetAdcData(iAdcBufSize * 2, iAdcData, 1);
			// The length passed was twice the entry count. An offset outside (0, 2000] dumps both
			// data rows into the log and throws, which ends the test as NG.
			if (iAdcData[0] <= 0 || iAdcData[0] > 2000)
			{
				TestResultInfo("iAdcData =================== :\r\n");
				item.m_strMark += "iAdcData =================== :\r\n";
				strTemp = "";
				for (int k = 0; k < iChNum; k++)
				{
					strTemp += iAdcData[k + 2] + ",";
					if (k + 1 == iTxNum)
						strTemp += "\r\n";
				}
				strTemp += "\r\n";
				for (int k = 0; k < iChNum; k++)
				{
					strTemp += iAdcData[k + 2 + iTxNum + iRxNum + 1] + ",";
					if (k + 1 == iTxNum)
						strTemp += "\r\n";
				}
				TestResultInfo(strTemp + "\r\n");
				throw new Exception("Get AdcData Error, Offset = " + iAdcData[0]);
			}

			//[E] get Sensor Channel Data

			iOffset = iAdcData[0];
			iDrefp = iAdcData[1];
			iDref1 = iAdcData[iChNum + 2];

			//ADC
			strText = "\r\n\u5bf9\u5730\u6570\u636e:\r\n";
			strChannelText = "\r\n\r\n\u901a\u9053\u95f4\u6570\u636e\uff1a\r\n";
			// For k from 0 to ChNum the first table takes iAdcData[k] and the second
			// iAdcData[k+1+ChNum], labelled Ch for k = 0, then Tx and Rx.
			for(int k=0;k<=iChNum;k++)
			{
				if (k == 0)
					strTemp = String.format("Ch%02d: %4d,\t", k, iAdcData[k]);
				else if (k <= iTxNum)
				    strTemp = String.format("Tx%02d: %4d,\t", k, iAdcData[k]);
				else
				    strTemp = String.format("Rx%02d: %4d,\t", (k - iTxNum), iAdcData[k]);
				if (k % 10 == 0)
				    strText += "\r\n" + strTemp;
				else
				    strText += strTemp;

				if (k == 0)
					strTemp = String.format("Ch%02d: %4d,\t", k, iAdcData[k + 1 + iChNum]);
				else if (k <= iTxNum)
					strTemp = String.format("Tx%02d: %4d,\t", k, iAdcData[k + 1 + iChNum]);
				else
					strTemp = String.format("Rx%02d: %4d,\t", (k - iTxNum), iAdcData[k + 1 + iChNum]);
				if (k % 10 == 0)
					strChannelText += "\r\n" + strTemp;
				else
					strChannelText += strTemp;
			}
			
			//WeakShortData 
			strText=String.format("\r\n\r\nOffset: %d", iOffset);
			
			// The resistance arrays start at 0 for every channel; entries the loops skip keep that
			// value.
			fRsLcZ = new float[iChNum];
			fRsLcX = new float[iChNum];
			for(int k=0;k<iChNum;k++)//reset value
			{
				fRsLcZ[k]=0;
				fRsLcX[k]=0;
			}
			
			//caculate the weak short circuit resistor

			for (int iIndexFrame = 0; iIndexFrame < item.m_FrameList.size(); iIndexFrame++)
			{
				FT_Frame frame = item.m_FrameList.get(iIndexFrame);
				int iFailCount = 0;
				// Doffset is the offset minus 1024, so offset 1100 gives 76. Channels with Doffset
				// + 2047 - Dsen <= 0 are skipped without failing: Dsen 2200 gives -77.
				if (FT_Frame.FRAME_TYPE.WEAK_SHORT_GC == frame.m_FrameType)
				{
					iThreshold = m_Config.m_iBasic_Threshold[30];

					iDoffset = iOffset - 1024;					//Doffset 
					strHead = "\r\n\r\nShort Circuit (Channel and Ground):\r\n";
					strHead += String.format("Drefp:    %5d\t\r\n", iDrefp);
					strHead += String.format("Doffset:  %5d\t\r\n", iDoffset);
					strText = "\r\n\r\nShort Circuit (Channel and Ground): GC\r\n";
					
					String strDsenLine = "Dsen:";
					String strGroundLine="\r\nRshort(Ground):";
					for (int i = 0; i < iChNum; i++)
					{
						iDsen = iAdcData[2 + i];
						strDsenLine += String.format("%5d\t", iDsen);
						if (i + 1 == iTxNum)
							strDsenLine += "\r\n";

						if (iDoffset + 2047 - iDsen <= 0)
							continue;

						if (i == iTxNum)
							strGroundLine+="\r\n";

						// Reference formula: (Dsen - Doffset + 384) / (Drefp - Dsen) * 57 - 1.2.
						// Drefp 2000, Dsen 1000 and Doffset 76 give 73.36. If Drefp - Dsen <= 0,
						// the value is set to the threshold and not judged.
						if (iTestMode > 5 && iTestMode != 255)
						{   //voltage reference based calculation
							int iGround;
							iGround = (iDrefp - iDsen);
							if (iGround <= 0) {
								fRsLcX[i] = iThreshold;
								strGroundLine += String.format("%.02f  ", fRsLcX[i]);
								continue; // Ground > Drefp
							}
							fRsLcX[i] = (float)((float)(iDsen - iDoffset + 384) / iGround * 57.0f - 1.2);
						}
						else
						{
							// Offset formula: (Dsen - Doffset + 410) * 25.1 / (Doffset + 2047 -
							// Dsen) - 3. Dsen 1000 and Doffset 76 give 26.82.
							fRsLcX[i] = (float)(((iDsen - iDoffset + 410) * 25.1 * 1) / (iDoffset + 2047 - iDsen) - 3);
						}
						
						if(fRsLcX[i]<0) fRsLcX[i] = 0;
						strGroundLine+=String.format("%.02f  ", fRsLcX[i]);
						// Negative results were raised to 0 first. A channel fails below the
						// threshold or when Dsen is below Doffset, so 26.82 against 30 fails.
						if ((iThreshold > fRsLcX[i]) || (iDsen - iDoffset) < 0)
						{
							int iCount = i + 1;
							// The diagnostic line prints once, when the 20th failure is reached.
							if(20 == ++iFailCount)
								TestResultInfo("CG iDoffset=" + iDoffset + ",iDsen=" + iDsen + ",fKcal=" + 1.0f +"\r\n");
							// Only Rx failures set a flag in m_scWeakShortRx, at the Rx index; Tx
							// failures are reported as text only.
							if (iCount <= iTxNum)
							{
								strTemp = String.format("Tx%02d: %.02f(k\u03a9),\t", iCount, fRsLcX[i]);
							}
							else {
								strTemp = String.format("Rx%02d: %.02f(k\u03a9),\t", i - iTxNum + 1, fRsLcX[i]);
								item.m_scWeakShortRx[i - iTxNum] = 1;
							}
							
							// A line break is added before every 10th failure entry.
							if ((iFailCount % 10) == 0)
								strText += "\r\n" + strTemp;
							else
								strText += strTemp;
						}
					}
					strDsenLine += "\r\n";
					strHead += strDsenLine;
					if(iFailCount > 0)
					{
						TestResultInfo(strText);
						item.m_strMark += strText;
						bTestPass = false;
					}
					//We still continue to do CC test if fail the GC test
				}
				if (FT_Frame.FRAME_TYPE.WEAK_SHORT_CC == frame.m_FrameType)
				{
					// The channel-to-channel check uses threshold 31, the second data half, and a
					// reference of the larger of Dref1 and Doffset + 116.
					iThreshold = m_Config.m_iBasic_Threshold[31];
					iDoffset = iOffset - 1024;					//Doffset 
					strText = "\r\n\r\nShort Circuit (Channel and Channel): CC\r\n";

					strHead = "\r\n\r\nShort Circuit (Channel and Channel): \r\n";
					strHead += String.format("Drefp:    %5d\t\r\n", iDref1);
					strHead += String.format("Doffset:  %5d\t\r\n", iDoffset);
					strHead += "Dsen:";
					
					String strGroundLine="\r\nRshort(Channel):";
					int fDrefp_CC=Math.max(iDref1,iDoffset+116);
					for (int i = 0; i < iChNum; i++)
				  {
						iDsen = iAdcData[iChNum + 2 + 1 + i];
						
						strHead += String.format("%5d\t", iDsen);
						if (i + 1 == iTxNum)
							strHead += "\r\n";
						
						// In offset mode a channel is evaluated only when Dsen is at least Dref1;
						// below that it is skipped without failing.
						if ((iTestMode > 5 && iTestMode != 255) || iDsen - iDref1 >= 0)
						{   	        
							if (i == iTxNum)
								strGroundLine+="\r\n";
										
							if (iTestMode > 5 && iTestMode != 255)
							{   //voltage reference based calculation
								int iChChannel;
								iChChannel = (iDref1 - iDsen);
								if (iChChannel <= 0) {
									fRsLcZ[i] = iThreshold;
									strGroundLine += String.format("%.02f  ", fRsLcZ[i]);
									continue; // Channel > Drefp
								}
								// Reference formula: (Dsen - Doffset - 123) * 57 / (Dref1 - Dsen)
								// - 2. Dref1 2000, Dsen 1500 and Doffset 76 give 146.31. If Dref1
								// - Dsen <= 0, the value is set to the threshold and not judged.
								fRsLcZ[i] = ((iDsen - iDoffset - (float)123) * 57 * (float)1 / iChChannel - (float)2.0);
							}
							else
							{
								int iChChannel;
								// Offset formula with integer division: 24 * (Doffset + 2047 -
								// ref) / (Dsen - ref) - 27 - 6, where a zero divisor becomes 1.
								// Doffset 76, ref 1900 and Dsen 1950 give 5352 / 50 = 107, then
								// 74.
								iChChannel =iDsen - fDrefp_CC; 
								if(iChChannel==0) iChChannel=1;
								fRsLcZ[i] = ((int)((24 * (iDoffset + 2047 - fDrefp_CC)) / iChChannel) - 27) * (float)1 - 6;
							}
							fR=fRsLcZ[i];
							strGroundLine+=String.format("%.02f  ", fRsLcZ[i]);
							// Values in [-240, 0) become 0 and fail as <= 0. Values below -240 are
							// skipped and never counted.
							if (fRsLcZ[i] < 0 && fRsLcZ[i] >= -240)
									fRsLcZ[i] = 0;
							else if (fRsLcZ[i] < -240)
									continue;
		
							// Failures set m_mcWeakShortTx at the channel index for Tx, or
							// m_mcWeakShortRx at the Rx index.
							if (fRsLcZ[i] <= 0 || fRsLcZ[i] < iThreshold)
							{
								int iCount = i + 1;
								iFailCount++;
								if(20 == iFailCount)
									TestResultInfo("CC iDoffset=" + iDoffset + ", iDsen=" + iDsen + ", fKcal=" + 1.0f + "\r\n");
								if (iCount <= iTxNum)
								{
									strTemp = String.format("Tx%02d: %.02f(k\u03a9),\t", iCount, fRsLcZ[i]);
									item.m_mcWeakShortTx[i] = 1;
								}
								else {
									strTemp = String.format("Rx%02d: %.02f(k\u03a9),\t", i - iTxNum + 1, fRsLcZ[i]);
									item.m_mcWeakShortRx[i - iTxNum] = 1;
								}
								if ((iFailCount % 10) == 0)
									strText += "\r\n" + strTemp;
								else
									strText += strTemp;
							}	
						}
				  }
					strHead += "\r\n";
					
					if(iFailCount > 0)
					{
						TestResultInfo(strText);
						item.m_strMark += strText;
						bTestPass = false;		
					}
				}
				// Frames get no log text; results go only through TestResultInfo and
				// item.m_strMark.
				frame.m_strLogText = "";
			}//for	
		}

		//[F] return to work mode					
		if (m_bV3TP)
				m_Protocol.writeReg(0x54, iGrip);

		}
		catch (Exception e) {
			// Any exception in the block, including the bad offset, marks NG. The mapping restore
			// at the end of the try block is then skipped.
			TestResultInfo("Get AdcData Exception:" + "\r\n");
			bTestPass = false;
		}			
		if (bTestPass)
		{
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Weak Short Test is OK.");
			item.m_strMark += "\r\n\r\n//Weak Short Test is OK.";
		}
		else
		{
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n//Weak Short Test is NG.");
			// Bit 0x400 marks a weak short failure.
			m_bTPTest |= 0x400;
			item.m_strMark += "\r\n\r\n//Weak Short Test is NG.";
		}
	}
	
	/**
	 * Writes 0x60 to register 0x50, then reads registers 0x60 to 0x6A and turns each value into
	 * one char of an 11-character name. The read runs in factory mode and ends in work mode, and
	 * no read status is checked.
	 */
	@Override
	public String ReadIC_ID(){
		String strIcName = "";
		//[A] enter factory Mode
		switchFactoryMode();
		
		//[B] Read ID
		m_Protocol.writeReg(0x50, 0x60);
		for (int i = 0; i < 11; i++)
		{
			int bIdData = m_Protocol.readReg(0x60 + i);
			strIcName += (char)bIdData;
		}
		
		//[C] switch to work Mode
		switchWorkMode();
		return strIcName;
	}

    /**
     * Converts raw data into capacitance values and checks their maximum and minimum against
     * per-node limits. The outer try rethrows any Throwable unchanged through rethrow$, so the
     * method needs no throws clause.
     */
    protected int TestItem_CMTest(FT_Item item)
    {
        try
        {
            // bMapType starts at 0xFF and WriteVal at 1. These defaults are what the restores
            // write when a register could not be read.
            char[] bMapType = {0xFF};     //0x54
            char[] WriteVal = {1};        //0xFB

            boolean bTestResult = true;
            char[] bAfeGain = {0};        //0x20
            char[] bAfeCapL = {0};        //0x22
            char[] bAfeCapH = {0};        //0x21
            char[] bCapShift = {0};       //0x23
            char[] bFreq = {0};           //0x33
            char[] bDivider = {0};        //0x35

            int iRet = 0;
            // Both backups stay 0 unless read, and the finally block writes them back only once
            // they have been read.
            char[] cBak10={0};
            // bRegBacked stays false until both registers have been read, so the finally block
            // does not write the zero defaults.
            char[] cbak16={0};
            boolean bRegBacked = false;

            try
            {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- CM Test\r\n");
                item.m_strMark = "\r\n\r\n==============================Test Item: -------- CM Test\r\n";

                iRet = m_Protocol.enterFactory();
                if( (iRet) != 0)
                {
                    TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[iRet] );
                    throw new Exception("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[iRet] );
                }

                // On V3 panels mapping 0x54 is switched to 0; a failed switch marks NG but the
                // test continues.
                if( m_bV3TP )
                {
                    //switch mapping type
                    m_Protocol._ReadReg(0x54, bMapType);
                    if( (bMapType[0] != 0x00) && ( m_Protocol._WriteReg(0x54, 0x00) != 0) )
                    {
                        bTestResult = false;
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                    }
                }

                //Read Reg fir
                iRet = m_Protocol._ReadReg(0xfb, WriteVal);
                // This return still passes through the finally block, which writes WriteVal back
                // to FIR and judges the item from bTestResult. If that FIR write fails, the
                // finally block's own return replaces this one.
                if( (iRet) != 0)
                {
                    TestResultInfo("\r\nRead fir Reg Failed.\r\n");
                    return iRet;
                }

                //Read Cap
                char[] ColCap = new char[80];
                // Column caps are read with 0x80 + m_iRxNum and row caps with 0x80 + m_iTxNum; the
                // row read runs only if the column read succeeded.
                char[] RowCap = new char[80];
                iRet = m_Protocol.GetCapCol(0x80 + m_iRxNum, ColCap);
                if( (iRet) == 0 )
                    iRet = m_Protocol.GetCapRow(0x80 + m_iTxNum, RowCap);
                if( (iRet) != 0 )
                {
                    TestResultInfo("\r\n\r\nFailed to Read Tx/Rx Cap! ");
                    throw new Exception("r\n\r\nFailed to Read Tx/Rx Cap!");
                }

                //Save registers 0x16 and 0x0A
                m_Protocol._ReadReg(0x16,cbak16);
                // Both saved values are written back in the finally block once bRegBacked is set.
                m_Protocol._ReadReg(0x0A,cBak10);
                bRegBacked = true;

                // Register 0x16 and FIR are set to 0 with a 100 ms pause each; only the FIR write
                // status is checked.
                m_Protocol._WriteReg(0x16, 0x00);
                Sleep(100);
                iRet = m_Protocol._WriteReg(0xfb, 0x00);
                Sleep(100);
                if( (iRet) != 0 )
                {
                    TestResultInfo("Failed to write fir reg\r\n");
                    throw new Exception("Failed to write fir reg\r\n");
                }

                // dCF starts at 10000 and becomes the smallest CM value found in the minimum
                // check.
                double dCF = 10000.0;

                //Check CM max
                if (1 == m_Config.m_iBasic_Threshold[58])
                {
                    // Threshold 58 equal to 1 enables the maximum check: frequency register 0x0A
                    // set to 0x80, three reads, then the AFE settings. Only a failed read of 0x20
                    // throws.
                    m_Protocol._WriteReg(0x0A, 0x80);
                    Sleep(10);
                    for (int t = 0; t < 3; t++)
                        GetRawData();

                    Sleep(10);
                    m_Protocol._ReadReg(0x22, bAfeCapL);
                    m_Protocol._ReadReg(0x21, bAfeCapH);
                    m_Protocol._ReadReg(0x23, bCapShift);
                    m_Protocol._ReadReg(0x33, bFreq);
                    m_Protocol._ReadReg(0x35, bDivider);
                    if (m_Protocol._ReadReg(0x20, bAfeGain) != 0)
                    {
                        TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                        throw new Exception("\r\n\r\nFailed to Read Reg! ");
                    }

                    double[][] CmData = new double[80][80];
                    int[][] InvalidData = new int[80][80];
                    Vector<NodeVal> errorlst = new Vector<NodeVal>();
                    double dMax = 0.0;

                    //Convert raw data to CM values
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            if (m_Config.m_bInvalidNode[y][x] == 0)
                            {
                                InvalidData[y][x] = -1;
                            }
                            else
                            {
                                // CM = raw * CB / (CA * 537 * GainA * iClk), with iClk = freq *
                                // 2^(divider+2). Caps 10 and 10, cap 64, shift 0, gain 0, freq 1
                                // and divider 0 give 3.52 / 12888 per count, so raw 5000 gives
                                // about 1.37.
                                double CB = (RowCap[y] + ColCap[x]) * 0.176;
                                double CA = (double) bAfeCapL[0] / ((1 << bCapShift[0]) * 64);
                                double CAKey = (double) bAfeCapH[0] / ((1 << bCapShift[0]) * 64);
                                double GainA = bAfeGain[0] * 0.5 + 6.0;
                                int iClk = bFreq[0] * (2 << (bDivider[0] + 1));
                                double dDiv;
                                // Nodes flagged 2 use the register 0x21 cap instead of 0x22. A
                                // zero divisor is replaced by 0.01.
                                if (2 == m_Config.m_bInvalidNode[y][x])
                                    dDiv = CAKey * 537.0 * GainA * iClk;
                                else
                                    dDiv = CA * 537.0 * GainA * iClk;
                                if (0.0 == dDiv)
                                    dDiv = 0.01;
                                CmData[y][x] = m_RawData[y][x] * CB / dDiv;
                                dMax = Math.max(dMax, CmData[y][x]);
                            }
                        }
                    }

                    TestResultInfo("\r\n=========Check CM Max \r\n");
                    item.m_strMark += "\r\n=========Check CM Max \r\n";

                    // The maximum check uses 0 as every node's lower bound and m_CMTest_Max as the
                    // upper bound, filled over the full 80 by 80 area.
                    double[][] StdData = new double[80][80];
                    double[][] MaxLimitData = new double[80][80];
                    for (int y = 0; y < 80; y++)
                    {
                        for (int x = 0; x < 80; x++)
                        {
                            StdData[y][x] = 0.0;
                            MaxLimitData[y][x] = m_Config.m_CMTest_Max[y][x];
                        }
                    }

                    String[] errinfo = {"\r\n" };
                    AnalyzeInfo info = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                    // PrintInfo is false and errorlst is not printed, so only the Max Cm line is
                    // reported.
                    if (!this.AnalyzeTestResultMCap(CmData, StdData, MaxLimitData, m_Config.m_bInvalidNode,
                            info, errinfo, errorlst, false))
                    {
                        bTestResult = false;
                    }

                    String sMax = String.format("Max Cm: %.01f\r\n", dMax);
                    TestResultInfo(sMax);
                    item.m_strMark += sMax;
                }

                //Check CM min
                if (1 == m_Config.m_iBasic_Threshold[57])
                {
                    // Threshold 57 equal to 1 enables the minimum check, with 0x0A set to 0x81
                    // before the three reads.
                    m_Protocol._WriteReg(0x0A, 0x81);
                    Sleep(10);
                    for (int t = 0; t < 3; t++)
                        GetRawData();

                    Sleep(10);
                    m_Protocol._ReadReg(0x22, bAfeCapL);
                    m_Protocol._ReadReg(0x21, bAfeCapH);
                    m_Protocol._ReadReg(0x23, bCapShift);
                    m_Protocol._ReadReg(0x33, bFreq);
                    m_Protocol._ReadReg(0x35, bDivider);
                    if (m_Protocol._ReadReg(0x20, bAfeGain) != 0)
                    {
                        TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                        throw new Exception("\r\n\r\nFailed to Read Reg! ");
                    }

                    double[][] CmData = new double[80][80];
                    int[][] InvalidData = new int[80][80];
                    Vector<NodeVal> errorlst = new Vector<NodeVal>();

                    //Convert raw data to CM values
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            if (m_Config.m_bInvalidNode[y][x] == 0)
                            {
                                InvalidData[y][x] = -1;
                            }
                            else
                            {
                                double CB = (RowCap[y] + ColCap[x]) * 0.176;
                                double CA = (double) bAfeCapL[0] / ((1 << bCapShift[0]) * 64);
                                double CAKey = (double) bAfeCapH[0] / ((1 << bCapShift[0]) * 64);
                                double GainA = bAfeGain[0] * 0.5 + 6.0;
                                int iClk = bFreq[0] * (2 << (bDivider[0] + 1));
                                double dDiv;
                                if (2 == m_Config.m_bInvalidNode[y][x])
                                    dDiv = CAKey * 537.0 * GainA * iClk;
                                else
                                    dDiv = CA * 537.0 * GainA * iClk;
                                if (0.0 == dDiv)
                                    dDiv = 0.01;
                                CmData[y][x] = m_RawData[y][x] * CB / dDiv;
                                dCF = Math.min(dCF, CmData[y][x]);
                            }
                        }
                    }

                    TestResultInfo("\r\n=========Check CM Min \r\n");
                    item.m_strMark += "\r\n=========Check CM Min \r\n";

                    //对校验过的数据进行门槛值比较
                    double[][] StdData = new double[80][80];
                    double[][] MinLimitData = new double[80][80];

                    // The limits are filled only over m_iTxNum by m_iRxNum: m_CMTest_Min is the
                    // lower bound and 20.0 the upper bound.
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            StdData[y][x] = 20.0;
                            MinLimitData[y][x] = m_Config.m_CMTest_Min[y][x];
                        }
                    }

                    String[] errinfo = {"\r\n" };
                    AnalyzeInfo info = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                    if (!this.AnalyzeTestResultMCap(CmData, MinLimitData, StdData, m_Config.m_bInvalidNode,
                            info, errinfo, errorlst, false))
                    {
                        bTestResult = false;
                    }

                    String sMin = String.format("Min Cm: %.01f\r\n", dCF);
                    TestResultInfo(sMin);
                    item.m_strMark += sMin;
                }

                // The mapping restore is inside the try block, so an exception before it leaves
                // 0x54 at 0.
                if( m_bV3TP )
                {
                    if( m_Protocol._WriteReg(0x54, bMapType[0]) != 0)
                    {
                        bTestResult = false;
                        TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception marks NG and writes its stack trace to the test log; the finally
                // block still restores and judges.
                bTestResult = false;
                ex.printStackTrace();
                // 将错误信息输出到文本中
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                TestResultInfo( sw.toString());
            }
            finally
            {
                //Restore Reg fir
                iRet = m_Protocol._WriteReg(0xfb, WriteVal[0]);
                Sleep(100);
                if( (iRet) != 0 )
                {
                    TestResultInfo("\r\nWrite fir Reg  Failed.\r\n");
                    return iRet;
                }

                // When run, 0x0A and then 0x16 get their saved values, and the status of the 0x16
                // write becomes the method's return value.
                if (bRegBacked)
                {
                    m_Protocol._WriteReg(0x0A, cBak10[0]);
                    Sleep(10);
                    // When it runs, this write's status is what the method finally returns.
                    iRet = m_Protocol._WriteReg(0x16, cbak16[0]);
                    Sleep(100);
                }

                if (bTestResult)
                {
                    item.m_Result = FT_Item.RESULT_TYPE.Pass;
                    item.m_strMark += "\r\n//CM Test is PASS!";
                    TestResultInfo("\r\n//CM Test is PASS!");
                }
                else
                {
                    item.m_Result = FT_Item.RESULT_TYPE.NG;
                    // 128L is bit 0x80, the same bit as the raw data test. The compound assignment
                    // narrows the long result back to the field's type.
                    m_bTPTest |= 128L;
                    TestResultInfo("\r\n//CM Test is NG!");
                    item.m_strMark += "\r\n//CM Test is NG!";
                }
            }
            return iRet;
        }
        catch (Throwable thrown)
        {
            // rethrow$ throws the original Throwable unchanged; writing throw here lets the
            // compiler see that this path always ends.
            throw rethrow$(thrown);
        }
    }

	/*
	 * FT5X46 tests
	 *
	 */
	/** @brief Judge the value of MCAP test result if it is valid
	 * <p>
	 * Only the value between min and max is valid
	 * <p>
	 * @param data The value of MCAP test result
	 * @param ResultInfo The test configuration
	 * @param ErrorShow The buffer used to save the detail information of test result
	 * @param NodeInfo Receives the abnormal nodes
	 * @param PrintInfo Whether the node values are written to ErrorShow
	 * */
	boolean AnalyzeTestResultMCap(double data[][], double min[][], double max[][], int flag[][], AnalyzeInfo ResultInfo, String[] ErrorShow, Vector<NodeVal> NodeInfo, boolean PrintInfo)
    {
        // Each row starts with a 1-based "Txnn:" label. Nodes flagged 3 show "*", and nodes
        // flagged 0, or 2 when bIncludeKey is false, show "/" without being judged.
        String NodeData = "";
        for (int i = 0; i < ResultInfo.iTxNum; i++) {
            NodeData += String.format("Tx%02d:\t", i + 1);
            for (int j = 0; j < ResultInfo.iRxNum; j++) {
                if (3 == flag[i][j]) {
                    NodeData += String.format("%5s\t", "*");
                }
                else if ((0 == flag[i][j]) || (!ResultInfo.bIncludeKey && (2 == flag[i][j]))) {
                    NodeData += String.format("%5s\t", "/");
                }
                else {
                    boolean ret = true;
                    // Both branches use the same absolute-value test, so bAbsCompare does not
                    // change the outcome. For example, -5 against min 0 and max 4 fails because 5
                    // > 4.
                    if (ResultInfo.bAbsCompare && ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j]))) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }
                    else if ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j])) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }

                    // With PrintInfo on, a failing value flushes the pending row text and itself
                    // into ErrorShow[0]. The rest of the text is appended after the loop.
                    if (PrintInfo)
                    {
                    	if(ret)
                    	{
                    		NodeData += String.format("%3.2f ", data[i][j]);
                    	}
                    	else
                    	{
                    		ErrorShow[0] +=NodeData;
                    		ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                    		NodeData = "";
                    	}
                    }
                }
            }
            NodeData += "\r\n";
        }
        if (!NodeData.isEmpty()) {
        	ErrorShow[0] += NodeData;
        }
        // The result is based on the whole vector, so entries the caller put in beforehand also
        // make it return false.
        return NodeInfo.isEmpty();
    }
	/**
	 * fw sets the decimal places, so fw = 2 prints 3.14159 as "3.14 ". Entries are printed four
	 * per line and the count is returned, or 0 with no output for an empty list.
	 */
	int PrintNodeValue(Vector<NodeVal> NodeInfo,String Title,int fw)
    {
        if (NodeInfo.isEmpty()) return 0;
        String s = "";
        int iDiff = 0;
        for (int i=0;i< NodeInfo.size();i++) {
        	NodeVal val = NodeInfo.elementAt(i);
            iDiff++;
            String num = String.format("%." + fw + "f ", val.Value);
            s += String.format("Point(%-2d, %-2d): %-9s\t", val.iRow, val.iCol, num);
            if (iDiff%4 == 0) {
                s += "\r\n";
            }
        }
        if (iDiff > 0) 	TestResultInfo(Title + "\r\n" + s + "\r\n");

        return iDiff;
    }
	/** @brief Calculate the value of deviation 
	 * <p>
	 * fValue[i][j] += (value[i][j] - beseLineValue[i][j])^2 for every sample,
	 * then fValue[i][j] = sqrt(fValue[i][j] / number of samples)
	 * <p>
	 * @param beseLineValue The reference value of each node
	 * @param vDatas All the values for deviation operation 
	 * */
	void CaculateNoiseBaseOnAve(float [][]beseLineValue,Vector<int[][]>vDatas)
	{
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					// Adds the squared difference from the baseline into m_NoiseData, so the
					// caller must clear it first. For example, samples 10 and 14 around baseline
					// 12 add 4 + 4, giving sqrt(8 / 2) = 2.
					m_NoiseData[row][col] += (Math.abs(nData[row][col] - beseLineValue[row][col]))*(Math.abs(nData[row][col] - beseLineValue[row][col]));
				}
			}
		}

		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				int size=vDatas.size();
				// With no samples, m_NoiseData is left unchanged.
				if(size>0)
				{
					m_NoiseData[row][col] = (float)Math.sqrt((m_NoiseData[row][col]/size));
				}
				
			}
		}
	}
	/** @brief Calculate the max value of all the value
	 * <p>
	 * Find the max absolute value of vDatas.
	 * fValue[i][j]  = MAX(abs(Value[m][i][j]),fValue[i][j],...)
	 * <p>
	 * @param vDatas 
	 * */
	void CaculateNoiseBaseOnMax(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					// Keeps the largest absolute value against what m_NoiseData already holds, so
					// it must start at zero. For example, samples -7 and 5 give 7.
					float val=Math.abs((float)nData[row][col]);
					m_NoiseData[row][col]=Math.max(m_NoiseData[row][col],val);
					
				}
			}
		}
		
	}
	/** @brief Calculate the value of max minus min
	 * <p>
	 * Find the max value and the min value of vDatas.
	 * fValue[i][j] = Max(Value[m][i][j],Value[m+1][i][j],,...) - Min(Value[m][i][j],Value[m+1][i][j],,,...)
	 * <p>
	 * @param vDatas
	 * */
	void CaculateNoiseBaseOnMaxMin(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		float MaxValue[][]=new float[80][80];
		float MinValue[][]=new float[80][80];
		for(int row=0;row<80;row++)
		{
			for(int col=0;col<80;col++)
			{
				// With no samples, every node ends at -100 - 65535 = -65635.
				MinValue[row][col]=65535;
				MaxValue[row][col]=-100;
				
			}
		}
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					// For example, samples 10, 14 and 9 give 14 - 9 = 5.
					MaxValue[row][col]=Math.max(nData[row][col],MaxValue[row][col]);
					MinValue[row][col]=Math.min(nData[row][col], MinValue[row][col]);
				}
			}
		}
		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				m_NoiseData[row][col] = MaxValue[row][col]-MinValue[row][col];
			}
		}
		
	}
	/** @brief Store the largest difference between two consecutive samples of each node */
	void CaculateNoiseNegAndMinRawdata(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		int result[][]=new int[80][80];
		// Compares each sample with the next one, so samples 10, 14 and 9 give max(4, 5) = 5. With
		// fewer than two samples the loop does not run and every node gets 0.
		for(int index=0;index<vDatas.size()-1;index++)
		{
			int[][] nData =vDatas.elementAt(index);
			int[][] nData_next =vDatas.elementAt(index+1);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					if(result[row][col]<Math.abs(nData[row][col]-nData_next[row][col]))
					{
						result[row][col]=Math.abs(nData[row][col]-nData_next[row][col]);
					}
				}
			}
		}
		
		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				// Overwrites m_NoiseData over m_iTxNum by m_iRxNum, so earlier contents there do
				// not matter.
				m_NoiseData[row][col] = result[row][col];
			}
		}
		
	}
	/** @brief Judge the value of MCAP test result if it is valid
	 * <p>
	 * Only the value between min and max is valid
	 * <p>
	 * @param data The value of MCAP test result
	 * @param ResultInfo The test configuration
	 * @param ErrorShow The buffer used to save the detail information of test result
	 * @param NodeInfo Receives the abnormal nodes
	 * */
    boolean AnalyzeTestResultMCap(float data[][], int min[][], int max[][], int flag[][], AnalyzeInfo ResultInfo, String[] ErrorShow, Vector<NodeVal> NodeInfo)
    {
        String NodeData = "";
        // Counts nodes that are skipped or below 1e-05, negative values included. For example, a 2
        // by 2 grid with one "/" node and three zeros reaches 4, and every node is then reported
        // as abnormal.
        int nCalibrateNum = 0;
        int ONE = 1;
        for (int i = 0; i < ResultInfo.iTxNum; i++) {
            NodeData += String.format("Tx%02d:\t", i + ONE);

            for (int j = 0; j < ResultInfo.iRxNum; j++) {
                if (3 == flag[i][j]) {
                    NodeData += String.format("%5s\t", "*");
                    nCalibrateNum++;
                }
                else if ((0 == flag[i][j]) || (!ResultInfo.bIncludeKey && (2 == flag[i][j]))) {
                    NodeData += String.format("%5s\t", "/");
                    nCalibrateNum++;
                }
                else {
                    boolean ret = true;
                    if(data[i][j] < 1e-05F)
                    {
                    	nCalibrateNum++;
                    }
                    // Both branches apply the same absolute-value range test, so bAbsCompare does
                    // not change the outcome.
                    if (ResultInfo.bAbsCompare && ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j]))) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }
                    else if ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j])) {
                        NodeInfo.add(new NodeVal(i + 1, j + ONE, data[i][j]));
                        ret = false;
                    }

                    // Unlike the double overload, values are always written, with failing values
                    // flushing the pending row text into ErrorShow[0].
                    if (ret) {
                        NodeData += String.format("%3.2f ", data[i][j]);
                    }
                    else {
                        ErrorShow[0] +=NodeData;
                        ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                        NodeData = "";
                    }
                }
            }
            NodeData += "\r\n";
        }
        
        // Every node is skipped or near zero: report all nodes as abnormal
        if(nCalibrateNum >= ResultInfo.iTxNum * ResultInfo.iRxNum )
        {
        	// The caller's text in ErrorShow[0] is replaced by a plain list of all values.
        	NodeInfo.clear();
        	ErrorShow[0]="";
        	NodeData="";
        	for (int i = 0; i < ResultInfo.iTxNum; i++) 
        	{
                
                for (int j = 0; j < ResultInfo.iRxNum; j++)
                {
                	NodeInfo.add(new NodeVal(i + ONE, j + ONE, data[i][j]));
                	ErrorShow[0] +=NodeData;
                    ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                    NodeData = "";
                }
                NodeData += "\r\n";
        	}
        	return false;
        }
        if (!NodeData.isEmpty()) 
        {
        	ErrorShow[0] += NodeData;
        }
        return NodeInfo.isEmpty();
    }

	/** Throws the given throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original Throwable, checked or not, leaves
		// unchanged. The RuntimeException return type lets callers write throw rethrow$(t).
		throw (T) thrown;
	}
}
