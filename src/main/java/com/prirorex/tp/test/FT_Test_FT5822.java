/*
 * Runs the factory touch-panel test sequence for the FT5822 controller. A list of test items is
 * built from the config flags. startTestTP then reads the firmware version and vendor ID and
 * enters factory mode. It reads the channel counts and pushes them into the protocol object, then
 * runs each item through a switch on its code. Each item stores Pass or NG on itself, and each
 * failing item ORs its own bit into m_bTPTest, which startTestTP returns as the overall verdict.
 * The item methods depend on state that startTestTP fills first: m_fwVer, m_Vid, m_iTxNum and
 * m_iRxNum.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;
import fts.jni.bridge.FT_Protocol_FT5822;

import java.util.Vector;

/**
 * Specializes FT_Test_FT5X46 with FT5822 config and protocol objects. The SCap tests are passed to
 * the parent unchanged; the other items are replaced here.
 */
public class FT_Test_FT5822 extends FT_Test_FT5X46 {
	
	public static final boolean DEBUG_WEAKSHORT = false;
	
	/**
	 * Register addresses of the high and low bytes of the release code ID. TestItem_WeakShortTest
	 * combines them as (high << 8) + low to choose between the old and new weak short routines.
	 */
	public static final int REG_RELEASECODEID_H      = 0xAE;
	public static final int REG_RELEASECODEID_L      = 0xAF;
	
	String TAG = "5822";
	
	/**
	 * Installs the FT5822 config and protocol objects that every test below uses: m_Config
	 * supplies thresholds and node maps, and m_Protocol talks to the chip.
	 */
	public FT_Test_FT5822() {
		m_Config        = new FT_Config_FT5822();
		m_Protocol      = new FT_Protocol_FT5822();
	}
	
	/**
	 * Adds one FT_Item for each enabled m_bTestItem flag. The order of the if blocks sets the run
	 * order, because startTestTP walks m_itemList by index. The number given to TestItemCode for
	 * each item matches a case in the startTestTP switch, which compares item code & 0xFF. Change
	 * both places together or the item is silently skipped.
	 */
	@Override
	protected void initTestItems() {		
		// The IC type goes into every item code, so items built for different IC types get
		// different codes.
		int ICType   = m_Config.m_Interface.IC_Type;
		
		if(m_Config.m_bTestItem[3]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 3), "Factory ID Test");
			m_itemList.add(item);
		}
		if(m_Config.m_bTestItem[5]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 5), "FW Version Test");
			m_itemList.add(item);
		}
		if(m_Config.m_bTestItem[11]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 11), "Channel Number Test");
			m_itemList.add(item);
		}
		if(m_Config.m_bTestItem[7]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 7), "RawData Test");
			// Threshold slot 9 equal to 1 adds the high-frequency frame. Without it the item has
			// no frames, so Rawdata_Test's frame loop never runs and the item passes with no data
			// checked.
			if (1 == m_Config.m_iBasic_Threshold[9]) {
				FT_Frame frame_normal = new FT_Frame(7, "RawData High", FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 2);
				item.m_FrameList.add(frame_normal);
			}
			m_itemList.add(item);
		}
		if(m_Config.m_bTestItem[9]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 9), "SCap CB Test");
			// Slot 29 enables the proof-on frame and slot 28 the proof-off frame. Either, both or
			// neither may be added before the parent SCap_CB_Test receives the item.
			if (1 == m_Config.m_iBasic_Threshold[29])
			{
				FT_Frame frame_normal = new FT_Frame(9, "SCapCB Proof On", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1);
				item.m_FrameList.add(frame_normal);
			}
			if (1 == m_Config.m_iBasic_Threshold[28])
			{
				FT_Frame frame_hole = new FT_Frame(9, "SCapCB Proof Off", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2);
				item.m_FrameList.add(frame_hole);
			}
			m_itemList.add(item);
		}
		if(m_Config.m_bTestItem[10]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 10), "SCap Rawdata Test");
			
			// Slots 23 and 22 enable the proof-on and proof-off frames of the SCap raw data item,
			// in the same way as the CB item above.
			if(1 == m_Config.m_iBasic_Threshold[23]) {
				FT_Frame frame_normal = new FT_Frame(10, "SCapRawData Proof ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1);
				item.m_FrameList.add(frame_normal);
			}
			if(1 == m_Config.m_iBasic_Threshold[22]) {
				FT_Frame frame_hole = new FT_Frame(10, "SCapRawData Proof OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2);
				item.m_FrameList.add(frame_hole);
			}
			
			m_itemList.add(item);
		}

		if(m_Config.m_bTestItem[16]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 16), "RawData Uniformity Test");
			// Slot 15 adds the Tx-direction frame and slot 16 the Rx-direction frame. If neither
			// is set, Rawdata_Uniformity_Test still reads raw data and can still run its min/max
			// ratio check under slot 17.
			if(1 == m_Config.m_iBasic_Threshold[15]) {
				FT_Frame frame_normal = new FT_Frame(16, "Uniformity Tx Hole Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1);
				item.m_FrameList.add(frame_normal);
			}
			if(1 == m_Config.m_iBasic_Threshold[16]) {
				FT_Frame frame_hole = new FT_Frame(16, "Uniformity Rx Hole Test", FT_Frame.FRAME_TYPE.Rx_Hole, 2);
				item.m_FrameList.add(frame_hole);
			}
			
			m_itemList.add(item);
		}

		if(m_Config.m_bTestItem[15]) {
			// The weak short item always gets its two frames. TestItem_WeakShortTest never reads
			// item.m_FrameList, so these frames carry no log data.
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 15), "Weak Short-Circuit Test");
			FT_Frame frame_normal = new FT_Frame(15, "Weak Short-Circuit GC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_GC, 1);
			item.m_FrameList.add(frame_normal);
			frame_normal = new FT_Frame(15, "Weak Short-Circuit CC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_CC, 2);
			item.m_FrameList.add(frame_normal);
			m_itemList.add(item);
		}
		
		if(m_Config.m_bTestItem[14]) {
			FT_Item item = new FT_Item(TestItemCode(ICType, FT_Item.ITEM_TYPE.DataTestItem, 14), "Noise Test");
			// The noise frame reuses the Tx_Hole type. TestItem_NoiseTest only takes frame 0 to
			// hold the noise table text and never checks its type.
			FT_Frame frame_normal = new FT_Frame(14, "Noise Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1);
			item.m_FrameList.add(frame_normal);
			
			m_itemList.add(item);
		}
	}
	
	/**
	 * Runs the whole sequence once. Firmware version (0xA6) and vendor ID (0xA8) are read before
	 * factory mode and cached for FW_Version_Test and FactoryID_Test. Tx/Rx/key counts are read
	 * after the switch and written back with SetKeyNum/SetTxRxNum before any item runs. Every
	 * per-node loop below uses m_iTxNum and m_iRxNum as bounds.
	 */
	@Override
	public int startTestTP() throws Exception {
		//1. log
		clearTestResult();
		//2. read FW version & vendor ID
		m_fwVer = m_Protocol.readReg(0xA6);
		m_Vid   = m_Protocol.readReg(0xA8);
		
		//3. Enter Factory Mode
		switchFactoryMode();
		
		//4. get Tx/Rx/key number	
		m_iTxNum = m_Protocol.getTxNum();
		// These counts are later compared against threshold slots 0 and 1 by ChannelNumber_Test,
		// so a wrong count fails that item rather than stopping the run.
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		Log.i("5422", "tx=" + m_iTxNum + "rx=" + m_iRxNum);
		// Both setters run before the item loop, so later raw data reads use the counts just
		// fetched.
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);
		
		//Start Test
		m_bTPTest = 0;
		// m_bTPTest was cleared just above, so the returned mask reflects only this run. Each item
		// runs exactly once, in list order.
		for(int r = 0; r < m_itemList.size(); r++) {
			FT_Item item = m_itemList.get(r);
			
			// Only the low byte of the item code selects the test. An unknown code hits default
			// and the item keeps whatever result it had.
			switch(item.m_iItemCode&0xFF) {
			case 11:			
				ChannelNumber_Test(item);
				break;
				
			case 5:
				FW_Version_Test(item);
				break;
				
			case 3:
				FactoryID_Test(item);
				break;
				
			case 7:
				Rawdata_Test(item);
				break;
				
			case 9:
				SCap_CB_Test(item);
				break;
				
			case 10:
				SCap_Rawdata_Test(item);
				break;	
				
			case 16:	
				Rawdata_Uniformity_Test(item);
				break;

			case 15:
				TestItem_WeakShortTest(item);
				break;

			case 14:	
				TestItem_NoiseTest(item);
				break;
								
			default:
				break;	
			}
			
			// Runs after every item, including ones that matched no case.
			SendMessage(0);
		}
		
		writeLog();
		
		// The overall verdict is simply whether any item set a bit in m_bTPTest.
		if(0 == m_bTPTest) {
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		} else {
			TestResultInfo("\r\n\r\n//ALL TEST NG");
		}

		//switch to work mode
		switchWorkMode();
		
		// Zero means every item passed. Otherwise it is the OR of the failure bits: 0x1 channel
		// number, 0x10 firmware version, 0x20 factory ID, 0x80 raw data, 0x200 uniformity, 0x400
		// weak short and 0x800 noise, plus any bits the parent SCap tests set.
		return m_bTPTest;
	}
	
	/**
	 * Compares the version cached by startTestTP with threshold slot 32 by exact equality, with no
	 * register read here. For example, chip 0x12 against set value 0x12 passes, while 0x11 fails
	 * and sets bit 0x10.
	 */
	@Override
	protected void FW_Version_Test(FT_Item item) {		
		TestResultInfo("\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n");
	    
		boolean bTestResult = true;
		
		if(m_fwVer != m_Config.m_iBasic_Threshold[32]) {
			bTestResult = false;
		}
		TestResultInfo(String.format("Main Version of IC Firmware: 0x%02x, Set Main Version: 0x%02x", m_fwVer, m_Config.m_iBasic_Threshold[32]));
				
		//check
		if(bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Firmware Version Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x10;
			TestResultInfo("\r\n\r\n//Firmware Version Test is NG!");
		}
	}
	
	/**
	 * Checks the vendor ID cached in m_Vid against slot 33 by exact equality and sets bit 0x20 on
	 * mismatch. It returns 0 whether the check passes or fails, so callers must read item.m_Result
	 * for the outcome.
	 */
	@Override
	protected int FactoryID_Test(FT_Item item) {
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Factory ID Test \r\n\r\n");
	    
		boolean bTestResult = true;
		
		if(m_Vid != m_Config.m_iBasic_Threshold[33]) {
			bTestResult = false;
		}
		
		TestResultInfo(String.format("//Factory ID of IC Firmware: 0x%02x, Set Factory ID Number: 0x%02x", m_Vid, m_Config.m_iBasic_Threshold[33]));
				
		//check
		if(bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Factory ID Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x20;
			TestResultInfo("\r\n\r\n//Factory ID Test is NG!");
		}
		return 0;
	}
	
	/**
	 * Both counts must match: Tx against slot 0 and Rx against slot 1. For example, chip (18, 32)
	 * against set (18, 30) is NG and sets bit 0x1.
	 */
	@Override
	protected void ChannelNumber_Test(FT_Item item) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");
	    
		boolean bTestResult = true;
		
		/*Check the Tx/Rx numbers*/
		if((m_iTxNum != m_Config.m_iBasic_Threshold[0]) || (m_iRxNum != m_Config.m_iBasic_Threshold[1])) {
			bTestResult = false;
		}
		TestResultInfo(String.format("Get channels: (Tx: %d, Rx: %d), Set channels: (Tx: %d, Rx: %d)", 
				m_iTxNum, m_iRxNum, m_Config.m_iBasic_Threshold[0], m_Config.m_iBasic_Threshold[1]));
				
		//check
		if(bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 1;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is NG!");
		}
	}
	
	/**
	 * For each frame, sets the chip up for raw data, reads a frame of raw data, and checks every
	 * valid node against its per-node limits. The FIR register (0xFB) is saved, forced to 1 and
	 * then restored for each frame. The item fails on any out-of-range node or a FIR write that
	 * does not read back as 1, and then sets bit 0x80.
	 */
	@Override
	protected void Rawdata_Test(FT_Item item) {
		// The buffer is sized from the virtual Tx/Rx counts, but the loops below only walk
		// m_iTxNum by m_iRxNum.
		int rawdata_tx_num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rawdata_rx_num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);		
		int rawDataBuff[][] = new int[rawdata_tx_num][rawdata_rx_num];
		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		
		int maxRawdata = 0;
		int minRawdata = 0;
		boolean bTestResult = true;
		String strLog0 = "";
		
		for(int fraNum = 0; fraNum < item.m_FrameList.size(); fraNum++) {
			FT_Frame frame = (FT_Frame)(item.m_FrameList.get(fraNum));
			//normal threshold
			m_Protocol.writeReg(0x16, 0x01);
			// Register 0x0A is set to 0x81 only for the high-frequency frame. Register 0x16 is set
			// to 1 for every frame.
			if(FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x81);
			}
			
			// The current FIR value is kept so it can be written back after the frame's data is
			// checked.
			int nCurFir = m_Protocol.readReg(0xFB);
			//Set the FIR
			m_Protocol.writeReg(0xFB, 1);
			// Reading the value back confirms the write. A value other than 1 marks the item NG,
			// but the test still goes on to read and check data.
			int nFir =  m_Protocol.readReg(0xFB);
			if( nFir != 1){
				TestResultInfo("\r\n //- Write FIR Error \r\n");
				bTestResult = false;
			}
			
			//get rawdata
			for (int i = 0; i < 3; i++) {
				// Raw data is read three times and only what the last call leaves in the buffer is
				// checked. The earlier reads give the chip time to settle after the register
				// changes.
				m_Protocol.getRawData(rawDataBuff);
			}
				
			String strMessageNodeValue = "";
			
			// The header prints slots 6 and 7 as the limits, but the node check below uses the
			// per-node High_Max and High_Min arrays instead.
			strMessageNodeValue = "\r\n\r\n========= Out of Threshold in RawData Test: "+"Low Min Rawdata = "+m_Config.m_iBasic_Threshold[6]+",High Max Rawdata = "+m_Config.m_iBasic_Threshold[7] + "\r\n\r\n";
			String logTempRawData = "";
			String logTempRawData2 = "";
			int iValue = 0;
			// Two texts are built: a comma-separated one stored on the frame, and a padded one
			// (width 5) for the result output. Every node is logged, but only nodes with an
			// invalid-node flag of 1 are checked.
			for(int tx = 0; tx < m_iTxNum; tx++) {
				logTempRawData += "\r\n";
				logTempRawData2 += "\r\n";
				for(int rx = 0; rx < m_iRxNum; rx++) {
					iValue = rawDataBuff[tx][rx];
					logTempRawData = logTempRawData + iValue + ",";
					logTempRawData2 = logTempRawData2 + String.format("%5d ", iValue);
					
					// The limits are loaded only for MCAP_FREQ_H frames, which is the only frame
					// type initTestItems gives this item. They start at 0.
					if(1 == m_Config.m_bInvalidNode[tx][rx]) {
						if(FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frame.m_FrameType) {
							maxRawdata = m_Config.m_RawDataTest_High_Max_Node[tx][rx];
							minRawdata = m_Config.m_RawDataTest_High_Min_Node[tx][rx];
						}
						
						// A node fails if it is strictly outside [min, max], so values equal to
						// either limit pass. Points are printed 1-based; for example, tx 0, rx 4
						// is shown as Point(1, 5).
						if((iValue > maxRawdata) || (iValue < minRawdata)) {
							strMessageNodeValue += String.format("Point(%d, %d ): %d, "+"max=%d min=%d\r\n",
									tx+1, rx+1, iValue, maxRawdata, minRawdata);
							
							bTestResult = false;
						}
					}				
				}	
			}
			
			// The frame records the table size so its comma list can later be split into m_iTxNum
			// rows of m_iRxNum values.
			strLog0 = logTempRawData;
			frame.m_strLogText = strLog0;
			frame.m_iLine      = m_iTxNum;
			frame.m_iColumn    = m_iRxNum;
			
			// After the table and the list of failing points are printed, FIR is restored to the
			// value read before this frame.
			TestResultInfo(logTempRawData2);
			TestResultInfo(strMessageNodeValue);
			//restore the FIR
			m_Protocol.writeReg(0xFB, nCurFir);
		}
		
		if(bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n//RawData Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Any failed frame or FIR write fails the whole item.
			m_bTPTest |= 0x80;
			TestResultInfo("\r\n//RawData Test is NG!");
		}
	}

	/**
	 * Passes the item unchanged to the FT5X46 SCap CB test.
	 */
	@Override
	protected void SCap_CB_Test(FT_Item item) {
		super.SCap_CB_Test(item);
	}

	/**
	 * Passes the item unchanged to the FT5X46 SCap raw data test.
	 */
	@Override
	protected void SCap_Rawdata_Test(FT_Item item) {
		super.SCap_Rawdata_Test(item);
	}

	/**
	 * Reads one raw data frame at normal frequency (0x0A = 0) and checks it in up to three ways.
	 * The Tx frame checks the change from each node to its left neighbour, the Rx frame checks the
	 * change from each node to the one above, and slot 17 enables a min/max ratio check. Every
	 * enabled check uses the same buffer. Any failure sets bit 0x200.
	 */
	@Override
	protected void Rawdata_Uniformity_Test(FT_Item item) {
		int rawdata_tx_num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rawdata_rx_num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		int rawDataBuff[][] = new int[rawdata_tx_num][rawdata_rx_num];
		int m_RawMax = 0;
		// These start values make the first valid node replace both extremes. The min/max block
		// resets them again before use.
		int m_RawMin = 30000;
		int[][] rawUp;
		boolean bTestResult = true;
		
		// Register 0x0A is cleared so this data is taken at the normal frequency, even if
		// Rawdata_Test left it at 0x81.
		m_Protocol.writeReg(0x0A, 0x00);
		
		//get rawdata
		for(int k = 0; k < 3; k++) {
			// As in Rawdata_Test, only the third read is checked.
			m_Protocol.getRawData(rawDataBuff);
		}
		
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Uniformity Test \r\n\r\n");
		String strMessage = "";
		String strData    = "";
		String strLog     = "";
		// Each frame handled here resets strData and strLog. The output lines after the two
		// direction blocks print whichever direction this frame ran.
		for(int fraNum = 0; fraNum < item.m_FrameList.size(); fraNum++) {
			FT_Frame frame = (FT_Frame)(item.m_FrameList.get(fraNum));
			//tx direction
			if(FT_Frame.FRAME_TYPE.Tx_Hole == frame.m_FrameType) {
				// A new rawUp array per frame keeps Tx results from leaking into the Rx pass.
				strMessage = "\r\n=========  Tx Linearity Out Of Range: \r\n";
				rawUp = new int[rawdata_tx_num][rawdata_rx_num];
				int max;
				int maxT;
				
				strData = "";
				strLog  = "";
				
				for(int tx = 0; tx < m_iTxNum; tx++) {
					strLog += "\r\n";
					strData += "\r\n";					
					// rx starts at 1 because every node is compared with rx-1, so column 0 has no
					// left neighbour.
					for(int rx = 1; rx < m_iRxNum; rx++) {					
						if(1 == m_Config.m_bInvalidNode[tx][rx]) {
							// Only nodes flagged 1 are compared. The neighbour's own flag is not
							// checked.
							rawUp[tx][rx] = Math.abs((rawDataBuff[tx][rx]) - rawDataBuff[tx][rx-1]);
							max = Math.max(rawDataBuff[tx][rx], rawDataBuff[tx][rx-1]);
							// A zero larger value would divide by zero, so 1 is used as the
							// divisor instead.
							maxT = (0 == max)? 1 : max;
							// Integer percentage of the larger value, rounded down. For example,
							// 1000 beside 900 gives 100*100/1000 = 10, and 1000 beside 985 gives
							// 15*100/1000 = 1.
							rawUp[tx][rx] = (rawUp[tx][rx] * 100) / maxT;

							// A node fails above slot 12; a value equal to the limit passes. The
							// row is printed 1-based, while the column is printed as rx without
							// adding 1.
							if(rawUp[tx][rx] > m_Config.m_iBasic_Threshold[12]) {
								strMessage += String.format("Point(%d, %d ): %d  \r\n",
										tx+1, rx, rawUp[tx][rx]);
								bTestResult = false;
							}
							
							strLog += rawUp[tx][rx] + ",";
							strData += String.format("%3d ", rawUp[tx][rx]);
						}		
					}			
				}
				
				frame.m_strLogText    = strLog;
				frame.m_iLine         = m_iTxNum;
				// The column count is one less here because column 0 produces no value.
				frame.m_iColumn       = m_iRxNum - 1;//Tx hole test m_Column is one less than that of other test items
			}
			
			//rx direction
			if(FT_Frame.FRAME_TYPE.Rx_Hole == frame.m_FrameType) {
				// Same calculation as the Tx pass, but down the columns: each node is compared
				// with the node above it (tx-1), tx starts at 1, and the limit is slot 13.
				strMessage = "\r\n=========  Rx Linearity Out Of Range: \r\n";
				strData = "";
				strLog  = "";
				rawUp = new int[rawdata_tx_num][rawdata_rx_num];
				
				int max;
				int maxT;
				
				for(int tx = 1; tx < m_iTxNum; tx++) {
					strLog += "\r\n";
					strData += "\r\n";
					for(int rx = 0; rx < m_iRxNum; rx++) {					
						if(1 == m_Config.m_bInvalidNode[tx][rx]) {
							rawUp[tx][rx] = Math.abs((rawDataBuff[tx][rx]) - rawDataBuff[tx-1][rx]);
							max = Math.max(rawDataBuff[tx][rx], rawDataBuff[tx-1][rx]);
							maxT = (0 == max)? 1 : max;
							rawUp[tx][rx] = (rawUp[tx][rx] * 100) / maxT;
							
							if(rawUp[tx][rx] > m_Config.m_iBasic_Threshold[13]) {
								strMessage += String.format("Point(%d, %d ): %d  \r\n",
										tx, rx+1, rawUp[tx][rx]);
								bTestResult = false;
							}				
							
							strLog += rawUp[tx][rx] + ",";
							strData += String.format("%3d ", rawUp[tx][rx]);
						}			
					}			
				}
				
				frame.m_strLogText    = strLog;
				// The row count is one less here because row 0 produces no value.
				frame.m_iLine         = m_iTxNum - 1;//Rx hole test m_Line is one less than that of other test items
				frame.m_iColumn       = m_iRxNum;
			}
			
			// Prints the percentage table for this frame, then the out-of-range points, or just
			// the header if none failed.
			TestResultInfo(strData);
			TestResultInfo(strMessage);
		}
		
		/*Check the max/min rawdata*/
		if( 1 == m_Config.m_iBasic_Threshold[17] ) {
			// The ratio check covers only nodes flagged 1 and reuses the same buffer as the
			// direction checks.
			String strMaxMin = "";
			m_RawMin = 30000;
			m_RawMax = 0;
			for (int m = 0; m < m_iTxNum; m++) {
				for (int n = 0; n < m_iRxNum; n++) {
					if (1 == m_Config.m_bInvalidNode[m][n]) {
						if (rawDataBuff[m][n] > m_RawMax) {
							m_RawMax = rawDataBuff[m][n];
						}

						if (rawDataBuff[m][n] < m_RawMin) {
							m_RawMin = rawDataBuff[m][n];
						}
					}
				}
			}

			// A zero maximum becomes 1 to avoid dividing by zero. If no node is flagged, min stays
			// 30000 and max 0, so the ratio is 3000000 and the check passes.
			int maxT = (0 == m_RawMax) ? 1 : m_RawMax;
			// Integer percentage of min over max. For example, min 800 and max 1000 give 80, which
			// fails if slot 14 is 85. The absolute values let negative readings still produce a
			// ratio.
			int iRatio = Math.abs(m_RawMin) * 100 / Math.abs(maxT);

			// Fails only when the ratio is strictly below slot 14. On a pass strMaxMin stays empty
			// and an empty line is printed.
			if (iRatio < m_Config.m_iBasic_Threshold[14]) {
                bTestResult = false;
				strMaxMin = String.format("=========Check Min/Max\r\n Min: %d, Max: %d, "
								+ ", Get Value of Min/Max: %d, Set Value: %d",
						m_RawMin, maxT, iRatio, m_Config.m_iBasic_Threshold[14]);
			} 
			
			TestResultInfo(strMaxMin);
		}
		
		if(bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Uniformity Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Tx, Rx and min/max failures all share bit 0x200.
			m_bTPTest |= 0x200;
			TestResultInfo("\r\n\r\n//Uniformity Test is NG!");
		}
	}

	/**
	 * Enters work mode, reads the release code ID, and picks the new weak short routine when that
	 * ID is greater than 0x0102, otherwise the old one. The chosen routine writes its verdict into
	 * bTestResult[0] in its own finally block, so the verdict is kept even when it throws. The
	 * catch here then forces false. The finally here sets the item result and bit 0x400, so every
	 * path records a result. Returns the last protocol return code.
	 */
	int TestItem_WeakShortTest(FT_Item item) {
		boolean[] bTestResult={true};//one element array so the called tests can report the result
		int ret = 0;
		
		//1. log
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Weak Short-Circuit Test \r\n\r\n");
		
		//2. enter WorkMode
		try {
			// A nonzero return indexes FT_ConstData.ErrorCode for the message text, then throws so
			// the release code ID is never read.
			ret = m_Protocol.enterWork();
			Sleep(200);
			if(0 != ret) {
				String error = String.format("\r\n\r\n// Failed to Enter work Mode. Error Code: %s", FT_ConstData.ErrorCode[ret]);
				TestResultInfo(error);
				bTestResult[0] = false;
				throw new Exception(error);
			}
			
			//read release code ID
			int iRtn = m_Protocol.readReg(REG_RELEASECODEID_L);
			Sleep(2);
			int iRtn2 = m_Protocol.readReg(REG_RELEASECODEID_H);
			Sleep(2);
			// Example: high byte 0x01 and low byte 0x03 give 0x0103, which is greater than 0x0102,
			// so the new routine runs; 0x0102 itself runs the old one.
			iRtn = (iRtn2 << 8) + iRtn;
			
			if (iRtn > 0x0102) {
				ret = TestItem_NewWeakShortTest(bTestResult);
			} else {
				ret = TestItem_OldWeakShortTest(bTestResult);
			}
		} catch (Exception e) {
			// The exception is only printed to the stack trace. The test result text gets the
			// generic NG line below, not the exception message.
			e.printStackTrace();
			bTestResult[0] = false;
		}finally {
			
			if(bTestResult[0]) {
				item.m_Result = FT_Item.RESULT_TYPE.Pass;
				TestResultInfo("\r\n\r\n//Weak Short Test is OK.");
			}
			else {
				item.m_Result = FT_Item.RESULT_TYPE.NG;
				TestResultInfo("\r\n\r\n//Weak Short Test is NG.");
				m_bTPTest |= 0x400;
			}
		}
		
		return ret;
	}
	
	/**
	 * Screens every channel against one set of ADC readings, then measures suspect channels
	 * against ground and against each other. A channel is suspect when its first-pass value is
	 * below slot 31. A ground short fails when its value is below slot 30 and above 70. A channel
	 * pair fails when the larger of its two directional values is below slot 31 and above 70.
	 * Channels below 70 are measured again with a second formula, and any value still under the
	 * limit fails. Uses channel counts from registers 0x02/0x03, not the cached ones.
	 */
	protected int TestItem_OldWeakShortTest( boolean[] bTestResult ) throws Exception
	{
		// Filled by WeakShort_GetGndClbData only when a suspect channel is found; otherwise
		// clbData[0] stays 0.
		int[] clbData = new int[1];
		int clbMutual = 0;
		int offset = 0;
		boolean bResult = true;
		
		String strLog = "";
		String strMessage = "";
		
		int ret = 0;

		try {
			ret = m_Protocol.enterFactory();
			if (ret != 0) {
				strMessage = String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s",
						FT_ConstData.ErrorCode[ret]);
				TestResultInfo("");
				bResult = false;
				throw new Exception(strMessage);
			}
			
			// The counts are read from the chip rather than taken from m_iTxNum/m_iRxNum.
			int Tx_Num = m_Protocol.readReg(0x02);
			int Rx_Num = m_Protocol.readReg(0x03);
			
			int TotalChan = Tx_Num + Rx_Num;
			// Example with Tx 18 and Rx 32: TotalChan is 50 and iAdcLen is (18+1+32)*2+1 = 103.
			// The requested byte count below is twice that, so there are two bytes per value.
			int iAdcLen = (Tx_Num + 1 + Rx_Num) * 2 + 1;
			char[] iCode = new char[TotalChan + 3];
			int[] iAdcData = new int[iAdcLen];
			// Large enough for the first-pass ADC read and for every ordered channel pair in the
			// mutual stage (50*50 = 2500 in the example above).
			int[] iAdcTotalData = new int[Math.max(iAdcLen, TotalChan * TotalChan)];
			
			for (int i = 0; i < 1; i++) {
				// Each WeakShort_GetAdcData call passes a mode number: 1 here, 2 and 3 for the
				// ground passes, 4 and 5 for the mutual passes. Each loop runs once. A nonzero
				// return throws, and the finally still records the verdict.
				ret = m_Protocol.WeakShort_GetAdcData(2 * iAdcLen, iAdcData, 1);
				Sleep(50);
				if (ret != 0) {
					bResult = false;
					throw new Exception("Get AdcData Error, ReCode=" + ret);
				}
			}

			// As used below, index 0 holds the offset, TotalChan+2 the mutual calibration value,
			// and TotalChan+3 onward one value per channel. With 50 channels those are indexes 53
			// to 102, which fits in 103.
			offset = iAdcData[0];

			clbMutual = iAdcData[TotalChan + 2];
			
			float fDetectValue[] = new float[TotalChan];
			float fDetectGndValue[] = new float[TotalChan];
			float fDetectTotalValue[] = new float[TotalChan];
			int iThreshold = m_Config.m_iBasic_Threshold[30];
			int iInvalidData = m_Config.m_iBasic_Threshold[31];
			// The offset read from the chip is shifted down by 1024 before every formula. For
			// example, a raw 1124 becomes 100.
			offset -= 1024;

			boolean bFlag = false;
			for (int i=0; i<TotalChan; i++) {
				int k = i + TotalChan + 3;
				// Channel i's reading is at index i + TotalChan + 3.
				int scale = clbMutual - iAdcData[k];
				// A zero or negative denominator sets the value to slot 31 itself. That value is
				// never below slot 31, so the channel is not suspect.
				if (scale <= 0) {
					fDetectValue[i] = iInvalidData;
				} else {
					// Example: offset 100, reading 500 and calibration 2500 give scale 2000 and
					// (400*202 + 79786)/2000 = 160586/2000 ≈ 80.3. Negative results are clamped to
					// 0.
					fDetectValue[i] = (float) ((iAdcData[k] - offset) * 202 + 79786) / scale;
					if (fDetectValue[i] < 0.0f) {
						fDetectValue[i] = 0;
					}

					// One channel below slot 31 is enough to set bFlag, which turns on both the
					// ground and mutual stages below.
					if (iInvalidData > fDetectValue[i]) {
						bFlag = true;
					}
				}
			}
			
			// A snapshot of the first-pass values. The mutual stage overwrites fDetectValue but
			// takes its channel list from this copy.
			for(int i = 0; i < TotalChan; i++) {
				fDetectTotalValue[i] = fDetectValue[i];
			}

			// for GND
			if (bFlag)
			{
				// The ground calibration value is needed only when a suspect channel exists, so it
				// is fetched here.
				ret = m_Protocol.WeakShort_GetGndClbData(clbData);
				if (ret != 0) {
					bResult = false;
					throw new Exception("GetGndClbData Error");
				}

				char[] GNDshortch1 = new char[TotalChan];
				char[] GNDshortch2 = new char[TotalChan];
				
				int bCount = 0;
				int bCount2 = 0;
				
				// Channels are stored 1-based as chars, so channel index 0 is sent as 1.
				for (int i = 0; i < TotalChan; i++) {
					if (fDetectValue[i] < iInvalidData) {
						GNDshortch1[bCount] = (char)(i + 1);
						bCount++;
					}
				}
				
				if(bCount > 0) {
					// The command is 0xF8, then the channel count, then the channel numbers, and
					// it is sent with length count+2. The ADC read that follows returns one value
					// per listed channel, in list order.
					iCode[0] = (char)0xF8;
					iCode[1] = (char)bCount;
					for(int i = 0; i < bCount; i++) {
						iCode[i + 2] = GNDshortch1[i];
					}
					
					// The return code of the write is overwritten by the next read, so only a
					// failed read stops the test.
					ret = m_Protocol._WriteIIC(iCode, (short)(bCount + 2));
					
					for (int i = 0; i < 1; i++) {
						// Mode 2 reads the ground values, two bytes for each listed channel.
						ret = m_Protocol.WeakShort_GetAdcData(2 * bCount, iAdcTotalData, 2);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode=" + ret);
						}
					}
					
					strLog = "\r\nGND Short:" + "\n";
					int k = 0;
					int ClbData = clbData[0];
					for (int i = 0; i < bCount; i++) {
						k = iAdcTotalData[i];
						// Same formula as the first pass, but against the ground calibration value
						// and minus 3. Channels with a zero or negative denominator are skipped.
						int scale = ClbData - k;
						if (scale <= 0) {
							if (i == bCount - 1) {
								TestResultInfo(strLog);
							}
							continue;
						}
						// Example: offset 100, k 400 and ground calibration 2000 give (300*202 +
						// 79786)/1600 - 3 = 140386/1600 - 3 ≈ 84.7.
						float fResistanceValue = (float) ((k - offset) * 202 + 79786) / scale - 3.0f;
						if (fResistanceValue < 0) {
							fResistanceValue = 0.0f;
						}
						
						// Only values below slot 30 are recorded. Values at or above it are
						// ignored for ground.
						if (iThreshold > fResistanceValue) {
							fDetectGndValue[GNDshortch1[i] - 1] = fResistanceValue;
							iAdcData[GNDshortch1[i] + 1] = k;
							// Above 70 the channel is logged and fails. Channel numbers below
							// Tx_Num print as Tx; larger ones print as Rx with Tx_Num subtracted,
							// so with Tx_Num 18, channel 5 prints as Tx5 and channel 20 as Rx2.
							if (fResistanceValue > 70) {
								strLog += (GNDshortch1[i] < Tx_Num ? 
										(String.format("Tx%d", (int) GNDshortch1[i])) : 
											String.format("Rx%d", (GNDshortch1[i] - Tx_Num)));
								strLog += (String.format(": %.02f, ADC: %d", fResistanceValue, k) + " " + "\r\n");
								bResult = false;
							}
							
							// keep the channel for a second measurement
							if (fResistanceValue < 70) {
								// Values below 70 are queued once each for the second ground
								// measurement. A value of exactly 70 is neither logged nor queued.
								int j = 0;
								for (j = 0; j < bCount2; j++) {
									if (GNDshortch1[i] == GNDshortch2[j]) {
										break;
									}
								}
								
								// The scan finished without a match, so the channel is not yet
								// queued.
								if (j >= bCount2) {
									GNDshortch2[bCount2] = GNDshortch1[i];
									bCount2++;
								}
							}
						}
						
						if (i == bCount - 1) {
							TestResultInfo(strLog);
						}
					}
				}
					
				// Second ground pass: same command layout, read mode 3, and a second formula ((k -
				// offset)*4.3 + 1698)/scale - 2. Here any value below slot 30 fails, with no
				// cutoff at 70.
				if(bCount2 > 0) {
					iCode[0] = (char)0xF8;
					iCode[1] = (char)bCount2;
					for (int i = 0; i < bCount2; i++) {
						iCode[i + 2] = GNDshortch2[i];
					}
					
					ret = m_Protocol._WriteIIC(iCode, (short)(bCount2 + 2));
					
					for (int i = 0; i < 1; i++) {
						ret = m_Protocol.WeakShort_GetAdcData(2 * bCount2, iAdcTotalData, 3);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode=" + ret);
						}
					}
					
					int ClbData = clbData[0];
					strLog = "";
					for (int i = 0; i < bCount2; i++) {
						int k = iAdcTotalData[i];
						int scale = ClbData - k;
						if (scale <= 0) {
							continue;
						}
						float fResistanceValue = (float) ((k - offset) * 4.3 + 1698.0) / scale - 2.0f;
						if (fResistanceValue < 0) {
							fResistanceValue = 0.0f;
						}
						
						if (iThreshold > fResistanceValue) {
							fDetectGndValue[GNDshortch2[i] - 1] = fResistanceValue;
							iAdcData[GNDshortch2[i] + 1] = k;
							strLog += (GNDshortch2[i] < Tx_Num ? 
									(String.format("Tx%d", (int) GNDshortch2[i])) : 
										String.format("Rx%d", (GNDshortch2[i] - Tx_Num)));
							strLog += (String.format(": %.02f, ADC: %d", fResistanceValue, k) + "\r\n");
							bResult = false;
						}
					}		
					TestResultInfo(strLog);
				}
			}// if (bFlag) for GND
			
			// for Mutual
			if (bFlag)
			{
				char[] shortch1 = new char[TotalChan];
				char[] shortch2 = new char[TotalChan];
				
				int bCount = 0;
				int bCount2 = 0;
				boolean bPrint = false;
				
				// Mutual candidates come from the first-pass snapshot, not from the ground
				// results.
				for (int i=0; i<TotalChan; i++) {
					if(fDetectTotalValue[i] < iInvalidData) {
						shortch1[bCount] = (char)(i + 1);
		        		bCount++;
					}
				}
				
				// A pair needs at least two candidates. With fewer, the first mutual pass is
				// skipped and nothing is queued for the second.
				if (bCount > 1) {
	        		strLog = "Mutual Short:" + "\n";
	        		
					// Number of ordered pairs. Example: 3 candidates give 3*2 = 6 readings;
					// MutualShort holds 3 entries, one per unordered pair.
					int iLen = bCount * (bCount - 1);
	        		structCompareChannel[] ComparData = new structCompareChannel[iLen];
	        		structCompareChannel[] MutualShort = new structCompareChannel[iLen / 2];

	        		iCode[0] = (char)0xF8;
		        	iCode[1] = (char)bCount;
	        		for(int i = 0; i < bCount; i++) {
	        			iCode[i + 2] = shortch1[i];
	        		}
	        		
	        		// One command lists every candidate. The chip then returns all ordered-pair
	        		// readings in a single mode 4 read.
	        		ret = m_Protocol._WriteIIC(iCode, (short)(bCount + 2));
					
					for (int i = 0; i < 1; i++) {
						ret = m_Protocol.WeakShort_GetAdcData(2 * iLen, iAdcTotalData, 4);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode=" + ret);
						}
					}
					
					// Readings are consumed in row order: every i, then every j other than i. The
					// chip's output must follow that order. adcCount advances even when a pair is
					// skipped, so later pairs stay aligned.
					int TestNum = 0;
					int adcCount = 0;
		        	for(int i = 0; i < bCount; i++) {
		        		for (int j = 0; j < bCount; j++) {
		        			if(shortch1[i] != shortch1[j]) {
		        				// Each directional value uses the mutual calibration value and the
		        				// first formula minus 3.
		        				int k = iAdcTotalData[adcCount++];
		        				int scale = clbMutual - k;
		        				if (scale <= 0) {
		        					continue;
		        				}
		        				
		    					float fResistanceValue = (float)((k - offset) * 202 + 79786) / scale - 3.0f;
		    					if (fResistanceValue < 0) {
		    						fResistanceValue = 0.0f;
		    					}
		    					
		    					ComparData[TestNum] = new structCompareChannel();
		    					ComparData[TestNum].bCh1 = shortch1[i];
		    					ComparData[TestNum].bCh2 = shortch1[j];
		    					ComparData[TestNum].fResistanceValue = fResistanceValue;
		    					ComparData[TestNum].iAdcValue = k;
		    					TestNum+=1;
		        			}		        			
		        		}	        		
		        	}
		        	
		        	// Each unordered pair appears twice, as (a,b) and (b,a). Because jj starts
		        	// after ii, each pair is matched once, which keeps iShortCount within iLen/2.
		        	// A pair skipped in either direction for a non-positive denominator is never
		        	// matched.
		        	int iShortCount = 0;
		        	for(int ii=0; ii<TestNum; ii++)
		        	{
		        		for (int jj = ii+1; jj<TestNum; jj++)
		        		{
		        			if (ComparData[ii].bCh1 == ComparData[jj].bCh2 &&
		        				ComparData[ii].bCh2 == ComparData[jj].bCh1)
		        			{
		        				// use larger value
		        				float fRealValue = ComparData[ii].fResistanceValue;
		        				int k = ComparData[ii].iAdcValue;
		        				if (ComparData[ii].fResistanceValue < ComparData[jj].fResistanceValue)
		        				{
		        					fRealValue = ComparData[jj].fResistanceValue;
		        					k = ComparData[jj].iAdcValue;
		        				}
		        				// The larger of the two directions is kept, and the pair counts
		        				// only if that value is below slot 31.
		        				if (iInvalidData > fRealValue)
		        				{
		        					MutualShort[iShortCount] = new structCompareChannel();
		        					MutualShort[iShortCount].bCh1 = ComparData[ii].bCh1;
		        					MutualShort[iShortCount].bCh2 = ComparData[ii].bCh2;
		        					MutualShort[iShortCount].fResistanceValue = fRealValue;
			        				MutualShort[iShortCount].iAdcValue = k;
		        					
			        				fDetectValue[MutualShort[iShortCount].bCh1 - 1] = fRealValue;
									fDetectValue[MutualShort[iShortCount].bCh2 - 1] = fRealValue;
									
									// Index ch + 2 + TotalChan is the first-pass slot of channel
									// ch, because ch is 1-based. The pair's reading replaces both
									// channels' original readings.
									iAdcData[MutualShort[iShortCount].bCh1 + 2 + TotalChan] = k;
									iAdcData[MutualShort[iShortCount].bCh2 + 2 + TotalChan] = k;
									
			        				// As with ground, only values above 70 fail here; values below
			        				// 70 go on to the second measurement.
			        				if (MutualShort[iShortCount].fResistanceValue > 70) {
										strLog += (MutualShort[iShortCount].bCh1 < Tx_Num ? 
												(String.format("Tx%d", (int) MutualShort[iShortCount].bCh1)) : 
													String.format("Rx%d", (MutualShort[iShortCount].bCh1 - Tx_Num)));
										strLog += (" with ");
										strLog += (MutualShort[iShortCount].bCh2 < Tx_Num ? 
												(String.format("Tx%d", (int) MutualShort[iShortCount].bCh2)) : 
													String.format("Rx%d", (MutualShort[iShortCount].bCh2 - Tx_Num)));
										strLog += (String.format(": %.02f, ADC: %d", MutualShort[iShortCount].fResistanceValue, MutualShort[iShortCount].iAdcValue) + "\r\n");
										bPrint = true;
										bResult = false;
									}
									iShortCount+=1;
		        				}
		        			}
		        		}
		        	}
		        	
		        	// collect the channels of the pairs below 70 for a second measurement
		        	for (int m = 0; m < iShortCount; m++) {
		        		// Both channels of each pair below 70 are added to shortch2, each only
		        		// once.
		        		if (MutualShort[m].fResistanceValue < 70) {
		        			int x;
		        			for (x = 0; x < bCount2; x++) {
		        				if (MutualShort[m].bCh1 == shortch2[x]) {
		        					break;
		        				}
		        			}
		        			if (x >= bCount2) {
		        				shortch2[bCount2] = MutualShort[m].bCh1;
		        				bCount2++;
		        			}
		        			for (x = 0; x < bCount2; x++) {
		        				if (MutualShort[m].bCh2 == shortch2[x]) {
		        					break;
		        				}
		        			}
		        			if (x >= bCount2) {
		        				shortch2[bCount2] = MutualShort[m].bCh2;
		        				bCount2++;
		        			}
		        		}
		        	}
					
		        	// The mutual log is printed only when at least one pair failed.
		        	if (bPrint)
					{
		        		TestResultInfo(strLog);
						bPrint = false;
					}
				}
					
				// Second mutual pass over the queued channels, using read mode 5 and the second
				// formula minus 3. Every matched pair below slot 31 fails.
				if (bCount2 > 0)
				{		
					// Example: 2 queued channels give 2 readings, (a,b) and (b,a).
					int iLen = bCount2 * ( bCount2 - 1);
	        		structCompareChannel[] ComparData2 = new structCompareChannel[iLen];
	        		structCompareChannel[] MutualShort2 = new structCompareChannel[iLen / 2];
	        		iCode[0] = (char)0xF8;
		        	iCode[1] = (char)bCount2;
	        		for(int i = 0; i < bCount2; i++) {
	        			iCode[i + 2] = shortch2[i];
	        		}
	        		
	        		ret = m_Protocol._WriteIIC(iCode, (short)(bCount2 + 2));
			
					for (int i = 0; i < 1; i++) {
						// Uses the same single-command layout as the first mutual pass.
						ret = m_Protocol.WeakShort_GetAdcData(2 * iLen, iAdcTotalData, 5);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode=" + ret);
						}
					}						
					int TestNum = 0;
					int adcCount = 0;
		        	for(int i = 0; i < bCount2; i++) {
		        		for (int j = 0; j < bCount2; j++) {
		        			if(shortch2[i] != shortch2[j]) {
		        				int k = iAdcTotalData[adcCount++];
		        				int scale = clbMutual - k;
		        				if (scale <= 0) {
		        					continue;
		        				}
		        				
		        				float fResistanceValue = (float)((k - offset) * 4.3 + 1698.0) / scale - 3.0f;
		    					if (fResistanceValue < 0) {
		    						fResistanceValue = 0.0f;
		    					}
		    					
		    					ComparData2[TestNum] = new structCompareChannel();
		    					ComparData2[TestNum].bCh1 = shortch2[i];
		    					ComparData2[TestNum].bCh2 = shortch2[j];
		    					ComparData2[TestNum].fResistanceValue = fResistanceValue;
		    					ComparData2[TestNum].iAdcValue = k;
		    					TestNum+=1;
		        			}		        				        				
		        		}	        		
		        	}

		        	strLog = "\n";
		        	int iShortCount = 0;
		        	for(int ii=0; ii<TestNum; ii++)
		        	{
		        		// jj starts at ii, but a pair never matches itself because its two
		        		// channels always differ.
		        		for (int jj = ii; jj<TestNum; jj++)
		        		{
		        			if (ComparData2[ii].bCh1 == ComparData2[jj].bCh2 &&
		        				ComparData2[ii].bCh2 == ComparData2[jj].bCh1)
		        			{
		        				// use larger value
		        				float fRealValue = ComparData2[ii].fResistanceValue;
		        				int k = ComparData2[ii].iAdcValue;
								if (ComparData2[ii].fResistanceValue < ComparData2[jj].fResistanceValue)
								{
									fRealValue = ComparData2[jj].fResistanceValue;
									k = ComparData2[jj].iAdcValue;
								}
								
								if (iInvalidData > fRealValue)
								{	
									MutualShort2[iShortCount] = new structCompareChannel();
									MutualShort2[iShortCount].bCh1 = ComparData2[ii].bCh1;
		        					MutualShort2[iShortCount].bCh2 = ComparData2[ii].bCh2;
		        					MutualShort2[iShortCount].fResistanceValue = fRealValue;
			        				MutualShort2[iShortCount].iAdcValue = k;	

				        			fDetectValue[MutualShort2[iShortCount].bCh1 - 1] = fRealValue;
				        			fDetectValue[MutualShort2[iShortCount].bCh2 - 1] = fRealValue;
				    				iAdcData[MutualShort2[iShortCount].bCh1 + 2 + TotalChan] = k;
				    				iAdcData[MutualShort2[iShortCount].bCh2 + 2 + TotalChan] = k;
				    				
									strLog += (MutualShort2[iShortCount].bCh1 < Tx_Num ? 
											(String.format("Tx%d", (int) MutualShort2[iShortCount].bCh1)) : 
												String.format("Rx%d", (MutualShort2[iShortCount].bCh1 - Tx_Num)));
									strLog += (" with ");
									strLog += (MutualShort2[iShortCount].bCh2 < Tx_Num ? 
											(String.format("Tx%d", (int) MutualShort2[iShortCount].bCh2)) : 
												String.format("Rx%d", (MutualShort2[iShortCount].bCh2 - Tx_Num)));
									strLog += (String.format(": %.02f, ADC: %d", MutualShort2[iShortCount].fResistanceValue, MutualShort2[iShortCount].iAdcValue) + "\r\n");
									iShortCount++;
									bPrint = true;
									bResult = false;
								}			        					
		        			}
		        		}	        		
		        	}		        	

					if (bPrint) {
						TestResultInfo(strLog);
					}
				}
			}//if mutual
		} 
		finally
		{
			// Writes bResult through the array in this finally block, so the caller sees the
			// verdict even after a throw. The summary string with the calibration values is built
			// but not passed to TestResultInfo.
			strLog = String.format(" ClbData_GND:%d, ClbData_Mutual:%d, Offset:%d", clbData[0], clbMutual, offset);
			bTestResult[0] = bResult;
		}
		
		return ret;
	}
	
	/**
	 * Holds one measurement between two 1-based channel numbers: the raw ADC value and the value
	 * computed from it. The mutual stages fill one per ordered pair, and then one per accepted
	 * unordered pair.
	 */
	class structCompareChannel{
		char	bCh1;
		char	bCh2;

		int		iAdcValue;
		float	fResistanceValue;
	}
	
    /**
     * Follows the old routine step by step. The differences are a 200 ms wait after entering
     * factory mode, the ground log printed only on failure, and a mutual stage that sends one
     * command and reads one line per candidate channel. The ADC data reassembled from those lines
     * has the same order as the old single read, so pair matching and limits are unchanged.
     */
    int TestItem_NewWeakShortTest(boolean[] bTestResult) throws Exception {
    	int ret = 0;
    	
        String strLog = "";
        String strMessage = "";
        int[] clbData = new int[1];
        int clbMutual = 0;
        int offset = 0;
        boolean bResult = true;
        boolean bFlag = false;
        try {
            ret = m_Protocol.enterFactory();
            if (ret != 0) {
                strMessage = String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code" + FT_ConstData.ErrorCode[ret]);
                TestResultInfo(strMessage);
                bResult = false;
                throw new Exception(strMessage);
            }
            // Gives the chip 200 ms after factory mode is entered, before the channel registers
            // are read.
            Sleep(200);
            
            // read current data
            int Tx_Num = m_Protocol.readReg(0x02);
            int Rx_Num = m_Protocol.readReg(0x03);
            int TotalChan = Tx_Num + Rx_Num;
            int iAdcLen = (Tx_Num + 1 + Rx_Num) * 2 + 1;

            char[] iCode = new char[TotalChan + 3];
            // One spare element beyond the first-pass read length.
            int[] iAdcData = new int[iAdcLen + 1];
            // Sized for every ordered pair, which the per-line reads below fill in sequence.
            int[] iAdcTotalData = new int[TotalChan * TotalChan];
            for (int i = 0; i < 1; i++) {
                ret = m_Protocol.WeakShort_GetAdcData(2 * iAdcLen, iAdcData, 1);
                Sleep(50);
                if (ret != 0) {
                    bResult = false;
                    throw new Exception("GetAdcData Error, ReCode = " + ret);
                }
            }
            offset = iAdcData[0];
            clbMutual = iAdcData[TotalChan + 2];

            float fDetectValue[] = new float[TotalChan];
            float fDetectGndValue[] = new float[TotalChan];
            float fDetectTotalValue[] = new float[TotalChan];
            int iThreshold = m_Config.m_iBasic_Threshold[30];
			int iInvalidData = m_Config.m_iBasic_Threshold[31];
			
            offset -= 1024;
			for (int i=0; i<TotalChan; i++) {
				int k = i + TotalChan + 3;
				
				int scale = clbMutual - iAdcData[k];
				if (scale <= 0) {
					fDetectValue[i] = iInvalidData;
				} else {
					fDetectValue[i] = (float) ((iAdcData[k] - offset) * 202 + 79786) / scale;
					if (fDetectValue[i] < 0.0f) {
						fDetectValue[i] = 0;
					}

					if (iInvalidData > fDetectValue[i]) {
						bFlag = true;
					}
				}
			}

            for (int i = 0; i < TotalChan; i++) {
                fDetectTotalValue[i] = fDetectValue[i];
            }

			// for GND
			if (bFlag) {
				ret = m_Protocol.WeakShort_GetGndClbData(clbData);
				if (ret != 0) {
					bResult = false;
					throw new Exception("GetAdcData Error, ReCode = " + ret);
				}

				char[] GNDshortch1 = new char[TotalChan];
				char[] GNDshortch2 = new char[TotalChan];
				
				int bCount = 0;
				int bCount2 = 0;
				
				for (int i = 0; i < TotalChan; i++) {
					if (fDetectValue[i] < iInvalidData) {
						GNDshortch1[bCount] = (char)(i + 1);
						bCount++;
					}
				}
				
				if(bCount > 0) {
					iCode[0] = (char)0xF8;
					iCode[1] = (char)bCount;
					for(int i = 0; i < bCount; i++) {
						iCode[i + 2] = GNDshortch1[i];
					}
					
					ret = m_Protocol._WriteIIC(iCode, (short)(bCount + 2));
					
					for (int i = 0; i < 1; i++) {
						ret = m_Protocol.WeakShort_GetAdcData(2 * bCount, iAdcTotalData, 2);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode = " + ret);
						}
					}
					
					strLog = "GND Short:" + "\n";
					int k = 0;
					int ClbData = clbData[0];
					for (int i = 0; i < bCount; i++) {
						k = iAdcTotalData[i];
						int scale = ClbData - k;
						if (scale <= 0) {
							continue;
						}
						float fResistanceValue = (float) ((k - offset) * 202 + 79786) / scale - 3.0f;
						if (fResistanceValue < 0) {
							fResistanceValue = 0.0f;
						}
						
						if (!(iThreshold > fResistanceValue)) {
							continue;
						}
						fDetectGndValue[GNDshortch1[i] - 1] = fResistanceValue;
						iAdcData[GNDshortch1[i] + 1] = k;
						if (fResistanceValue > 70) {
							strLog += (GNDshortch1[i] < Tx_Num ? 
									(String.format("Tx%d", (int) GNDshortch1[i])) : 
										String.format("Rx%d", (GNDshortch1[i] - Tx_Num)));
							strLog += (String.format(": %.02f, ADC: %d", fResistanceValue, k) + " " + "\r\n");
							bResult = false;
						}
						
						// keep the channel for a second measurement
						if (fResistanceValue < 70) {
							int j = 0;
							for (j = 0; j < bCount2; j++) {
								if (GNDshortch1[i] == GNDshortch2[j]) {
									break;
								}
							}
							
							if (j >= bCount2) {
								GNDshortch2[bCount2] = GNDshortch1[i];
								bCount2++;
							}
						}
					}
				} else {
					strLog = "";
				}
				
				if (bCount2 > 0) {
					iCode[0] = (char)0xF8;
					iCode[1] = (char)bCount2;
					for (int i = 0; i < bCount2; i++) {
						iCode[i + 2] = GNDshortch2[i];
					}
					
					ret = m_Protocol._WriteIIC(iCode, (short)(bCount2 + 2));
					
					for (int i = 0; i < 1; i++) {
						ret = m_Protocol.WeakShort_GetAdcData(2 * bCount2, iAdcTotalData, 3);
						Sleep(50);
						if (ret != 0) {
							bResult = false;
							throw new Exception("GetAdcData Error, ReCode = " + ret);
						}
					}
					
					int ClbData = clbData[0];
					for (int i = 0; i < bCount2; i++) {
						int k = iAdcTotalData[i];
						int scale = ClbData - k;
						if (scale <= 0) {
							continue;
						}
						float fResistanceValue = (float) ((k - offset) * 4.3 + 1698.0) / scale - 2.0f;
						if (fResistanceValue < 0) {
							fResistanceValue = 0.0f;
						}
						
						if (iThreshold > fResistanceValue) {
							fDetectGndValue[GNDshortch2[i] - 1] = fResistanceValue;
							iAdcData[GNDshortch2[i] + 1] = k;
							strLog += (GNDshortch2[i] < Tx_Num ? 
									(String.format("Tx%d", (int) GNDshortch2[i])) : 
										String.format("Rx%d", (GNDshortch2[i] - Tx_Num)));
							strLog += (String.format(": %.02f, ADC: %d", fResistanceValue, k) + "\r\n");
							bResult = false;
						}
					}
				}
				
				// The first and second ground passes share strLog. It is printed once, and only if
				// something has failed so far.
				if (!bResult) {
					TestResultInfo(strLog);
				}
			}

			// for Mutual
            if (bFlag) {
				char[] shortch1 = new char[TotalChan];
				char[] shortch2 = new char[TotalChan];
				
				int bCount = 0;
				int bCount2 = 0;
				boolean bPrint = false;
				String strHead;
				
				for (int i = 0; i < TotalChan; i++) {
					if (fDetectTotalValue[i] < iInvalidData) {
						shortch1[bCount] = (char)(i + 1);
						bCount++;
					}
				}
				
				if (bCount > 1) {
					int iLineLen = bCount - 1;
					int iLen = bCount * iLineLen;
					structCompareChannel[] ComparData = new structCompareChannel[iLen];
					structCompareChannel[] MutualShort = new structCompareChannel[iLen / 2];
					
					iCode[0] = (char)0xF8;
					// The count field is one more than the candidate count because the current
					// channel is sent ahead of the full list.
					iCode[1] = (char)(bCount + 1);
					int adcIndex = 0;
					for (int i = 0; i < bCount; i++) {
						// set current line
						iCode[2] = shortch1[i];
						// Layout: 0xF8, count+1, the current channel, then every candidate.
						// Example with candidates 3, 7, 9 and current channel 7: 0xF8, 4, 7, 3, 7,
						// 9.
						for (int j = 0; j < bCount; j++) {
							iCode[j + 3] = shortch1[j];
						}
						
						// The command length is count+3 to include the current channel byte. iCode
						// is sized TotalChan+3, so it fits.
						ret = m_Protocol._WriteIIC(iCode, (short)(bCount + 3));
						
						int[] iAdcLineData = new int[iLineLen + 1];
						for (int j = 0; j < 1; j++) {
							// get mutual compare
							ret = m_Protocol.WeakShort_GetAdcData(2 * iLineLen, iAdcLineData, 4);
							// Each line returns bCount-1 values, one for each other candidate, in
							// list order.
							Sleep(50);
							if (ret != 0) {
								bResult = false;
								throw new Exception("GetAdcData Error, ReCode = " + ret);
							}
						}
						
						// Lines are appended in order, rebuilding the same i-then-j sequence the
						// pair loop below reads.
						for (int j = 0; j < iLineLen; j++) {
							iAdcTotalData[adcIndex + j] = iAdcLineData[j];
						}
						adcIndex += iLineLen;
					}
					
					int TestNum = 0;
					int adcCount = 0;
					for (int i = 0; i < bCount; i++) {
						for (int j = 0; j < bCount; j++) {
							if (shortch1[i] != shortch1[j]) {
								int k = iAdcTotalData[adcCount++];
								int scale = clbMutual - k;
								if (scale <= 0) {
									continue;
								}
								
								float fResistanceValue = (float) ((k - offset) * 202 + 79786) / scale - 3.0f;
								if (fResistanceValue < 0) {
									fResistanceValue = 0.0f;
								}
								
								ComparData[TestNum] = new structCompareChannel();
								ComparData[TestNum].bCh1 = shortch1[i];
								ComparData[TestNum].bCh2 = shortch1[j];
								ComparData[TestNum].fResistanceValue = fResistanceValue;
								ComparData[TestNum].iAdcValue = k;
								TestNum++;
							}
						}
					}
					
					String strMutual = "Mutual Short:" + "\n";
					int iShortCount = 0;
					for (int ii = 0; ii < TestNum; ii++) {
						for (int jj = ii + 1; jj < TestNum; jj++) {
							if (ComparData[ii].bCh1 == ComparData[jj].bCh2 && ComparData[ii].bCh2 == ComparData[jj].bCh1) {
								// use larger value
								float fRealValue = ComparData[ii].fResistanceValue;
								int k = ComparData[ii].iAdcValue;
								if (ComparData[ii].fResistanceValue < ComparData[jj].fResistanceValue) {
									fRealValue = ComparData[jj].fResistanceValue;
									k = ComparData[jj].iAdcValue;
								}
								
								if (iInvalidData > fRealValue) {
									MutualShort[iShortCount] = new structCompareChannel();
									MutualShort[iShortCount].bCh1 = ComparData[ii].bCh1;
									MutualShort[iShortCount].bCh2 = ComparData[ii].bCh2;
									MutualShort[iShortCount].fResistanceValue = fRealValue;
									MutualShort[iShortCount].iAdcValue = k;
									
									fDetectValue[MutualShort[iShortCount].bCh1 - 1] = fRealValue;
									fDetectValue[MutualShort[iShortCount].bCh2 - 1] = fRealValue;
									iAdcData[MutualShort[iShortCount].bCh1 + 2 + TotalChan] = k;
									iAdcData[MutualShort[iShortCount].bCh2 + 2 + TotalChan] = k;
									
									if (MutualShort[iShortCount].fResistanceValue > 70) {
										strMutual += (MutualShort[iShortCount].bCh1 < Tx_Num ? 
												(String.format("Tx%d", (int) MutualShort[iShortCount].bCh1)) : 
													String.format("Rx%d", (MutualShort[iShortCount].bCh1 - Tx_Num)));
										strMutual += (" with ");
										strMutual += (MutualShort[iShortCount].bCh2 < Tx_Num ? 
												(String.format("Tx%d", (int) MutualShort[iShortCount].bCh2)) : 
													String.format("Rx%d", (MutualShort[iShortCount].bCh2 - Tx_Num)));
										strMutual += (String.format(": %.02f, ADC: %d", MutualShort[iShortCount].fResistanceValue, MutualShort[iShortCount].iAdcValue) + "\r\n");
										bPrint = true;
										bResult = false;
									}
									iShortCount++;
								}
							}
						}
					}
					
					// collect the channels of the pairs below 70 for a second measurement
					for (int m = 0; m < iShortCount; m++) {
						if (MutualShort[m].fResistanceValue < 70) {
							int x;
							for (x = 0; x < bCount2; x++) {
								if (MutualShort[m].bCh1 == shortch2[x]) {
									break;
								}
							}
							if (x >= bCount2) {
								shortch2[bCount2] = MutualShort[m].bCh1;
								bCount2++;
							}
							for (x = 0; x < bCount2; x++) {
								if (MutualShort[m].bCh2 == shortch2[x]) {
									break;
								}
							}
							if (x >= bCount2) {
								shortch2[bCount2] = MutualShort[m].bCh2;
								bCount2++;
							}
						}
					}
					
					// If the first pass printed nothing, the "Mutual Short:" header moves to the
					// second pass's log, so it appears only with any second-pass lines.
					if (!bPrint) {
						strHead = "Mutual Short:";
					} else {
						TestResultInfo(strMutual);
						strHead = "";
						bPrint = false;
					}
				} else {
					strHead = "";
				}
				
				if (bCount2 > 0) {
					// The second pass uses the same per-line command and read mode 5, plus the
					// second formula minus 3. Every matched pair below slot 31 fails.
					String strMutual = strHead + "\n";
					int iLineLen = bCount2 - 1;
					int iLen = bCount2 * iLineLen;
					structCompareChannel[] ComparData = new structCompareChannel[iLen];
					structCompareChannel[] MutualShort = new structCompareChannel[iLen / 2];
					
					iCode[0] = (char)0xF8;
					// Same line layout as the first mutual pass: the current channel followed by
					// the full queued list.
					iCode[1] = (char)(bCount2 + 1);
					int adcIndex = 0;
					for (int i = 0; i < bCount2; i++) {
						// set current line
						iCode[2] = shortch2[i];
						for (int j = 0; j < bCount2; j++) {
							iCode[j + 3] = shortch2[j];
						}
						
						ret = m_Protocol._WriteIIC(iCode, (short)(bCount2 + 3));
						
						int[] iAdcLineData = new int[iLineLen];
						for (int j = 0; j < 1; j++) {
							// get mutual compare
							ret = m_Protocol.WeakShort_GetAdcData(2 * iLineLen, iAdcLineData, 5);
							Sleep(50);
							if (ret != 0) {
								bResult = false;
								throw new Exception("GetAdcData Error, ReCode = " + ret);
							}
						}
						
						for (int j = 0; j < iLineLen; j++) {
							iAdcTotalData[adcIndex + j] = iAdcLineData[j];
						}
						adcIndex += iLineLen;
					}
					
					int TestNum = 0;
					int adcCount = 0;
					for (int i = 0; i < bCount2; i++) {
						for (int j = 0; j < bCount2; j++) {
							if (shortch2[i] != shortch2[j]) {
								int k = iAdcTotalData[adcCount++];
								int scale = clbMutual - k;
								if (scale <= 0) {
									continue;
								}
								
								float fResistanceValue = (float) ((k - offset) * 4.3 + 1698.0) / scale - 3.0f;
								if (fResistanceValue < 0) {
									fResistanceValue = 0.0f;
								}
								
								ComparData[TestNum] = new structCompareChannel();
								ComparData[TestNum].bCh1 = shortch2[i];
								ComparData[TestNum].bCh2 = shortch2[j];
								ComparData[TestNum].fResistanceValue = fResistanceValue;
								ComparData[TestNum].iAdcValue = k;
								TestNum++;
							}
						}
					}
					
					int iShortCount = 0;
					for (int ii = 0; ii < TestNum; ii++) {
						for (int jj = ii; jj < TestNum; jj++) {
							if (ComparData[ii].bCh1 == ComparData[jj].bCh2 && ComparData[ii].bCh2 == ComparData[jj].bCh1) {
								// use larger value
								float fRealValue = ComparData[ii].fResistanceValue;
								int k = ComparData[ii].iAdcValue;
								if (ComparData[ii].fResistanceValue < ComparData[jj].fResistanceValue) {
									fRealValue = ComparData[jj].fResistanceValue;
									k = ComparData[jj].iAdcValue;
								}
								
								if (iInvalidData > fRealValue) {
									MutualShort[iShortCount] = new structCompareChannel();
									MutualShort[iShortCount].bCh1 = ComparData[ii].bCh1;
									MutualShort[iShortCount].bCh2 = ComparData[ii].bCh2;
									MutualShort[iShortCount].fResistanceValue = fRealValue;
									MutualShort[iShortCount].iAdcValue = k;
									
									fDetectValue[MutualShort[iShortCount].bCh1 - 1] = fRealValue;
									fDetectValue[MutualShort[iShortCount].bCh2 - 1] = fRealValue;
									iAdcData[MutualShort[iShortCount].bCh1 + 2 + TotalChan] = k;
									iAdcData[MutualShort[iShortCount].bCh2 + 2 + TotalChan] = k;
									
									strMutual += (MutualShort[iShortCount].bCh1 < Tx_Num ? 
											(String.format("Tx%d", (int) MutualShort[iShortCount].bCh1)) : 
												String.format("Rx%d", (MutualShort[iShortCount].bCh1 - Tx_Num)));
									strMutual += (" with ");
									strMutual += (MutualShort[iShortCount].bCh2 < Tx_Num ? 
											(String.format("Tx%d", (int) MutualShort[iShortCount].bCh2)) : 
												String.format("Rx%d", (MutualShort[iShortCount].bCh2 - Tx_Num)));
									strMutual += (String.format(": %.02f, ADC: %d", MutualShort[iShortCount].fResistanceValue, MutualShort[iShortCount].iAdcValue) + "\r\n");
									iShortCount++;
									bPrint = true;
									bResult = false;
								}
							}
						}
					}
					
					if (bPrint) {
						TestResultInfo(strMutual);
					}
				}
			}
            
        } finally {
            strLog = String.format(" ClbData_GND:%d, ClbData_Mutual:%d, Offset:%d", clbData[0], clbMutual, offset);
            // The verdict is written through the array even after an exception, so
            // TestItem_WeakShortTest still sees it.
            bTestResult[0] = bResult;
        }

        return ret;

    }
    
    /**
     * Measures noise by sampling raw data in factory scan mode and comparing each valid node with
     * a limit built from a chip register. Slot 40 switches to glove mode, which writes 0xF6 before
     * the test and adds a minimum raw data check. Registers 0x0A, 0xFB and 0x06 are changed and
     * restored near the end. Any failed step marks the item NG and sets bit 0x800, but the test
     * keeps running.
     */
    @Override
    protected void TestItem_NoiseTest(FT_Item item) {
    	boolean bTestResult = true;
    	int m_ReCode;
		char[] chReadBuff = new char[1];
		char[] chFir = new char[1];
		char[] chFre = new char[1];

		//switch to factory mode
		m_ReCode = m_Protocol.enterFactory();
		// A failed entry is reported but does not stop the test; later register accesses still
		// run.
		if (m_ReCode != 0) {
			TestResultInfo("\r\nFailed to Enter work Mode!\r\n ");
			bTestResult = false;		
		}
		
		// Slot 40 equal to 1 selects glove mode: register 0xF6 is set to 1 here and cleared at the
		// end.
		if (1 == m_Config.m_iBasic_Threshold[40]) {
			TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test In Glove Mode\r\n\r\n");
			m_ReCode = m_Protocol._WriteReg(0xF6, 0x01);
			Sleep(10);
			if(m_ReCode != 0){
				TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
				bTestResult = false;
			}	
		}else{
			TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");			
		}
		
		//the frequence for MCap noise test
		m_ReCode = m_Protocol._ReadReg(0x0A, chFre);
		// The current frequency is read only for the error message. The write below forces 0x0A to
		// 0 and does not restore the old value.
		Sleep(10);
		if(m_ReCode != 0){
			TestResultInfo(String.format("\r\nFre = %d; ReCode = %d; before rawdata test\r\n", (int) chFre[0], m_ReCode));
		}
		m_ReCode = m_Protocol._WriteReg(0x0A, 0x00);
		Sleep(20);
		if(m_ReCode != 0){
			TestResultInfo(String.format("\r\nFailed to write Reg.\r\n") );
		}
		
		//switch to scan mode
		m_Protocol._WriteReg(0x06, 0x01);
		// 0x06 = 1 switches the chip to scan mode. After 200 ms the register must read back as 1,
		// or the item fails.
		Sleep(200);

		if(m_Protocol._ReadReg(0x06, chReadBuff) != 0 || 0x01 != chReadBuff[0]) {
			TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
			bTestResult = false;
		}
					
		//save the default FIR
		m_ReCode = m_Protocol._ReadReg(0xFB, chFir);
		Sleep(10);
		if(m_ReCode != 0){
			TestResultInfo(String.format("\r\nchFir = %d;ReCode = %d; before rawdata test\r\n", (int) chFir[0], m_ReCode));
		}				
		// FIR is saved in chFir before being forced to 1, and it is restored from chFir near the
		// end.
		m_ReCode = m_Protocol._WriteReg(0xFB, 0x01);
		Sleep(100);
		if(m_ReCode != 0){
			TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
			bTestResult = false;
		}

		// Slot 35 is the frame count and slot 36 the sampling time. Slot 37 equal to 0 selects
		// sampling by frame count.
		int iFrame = m_Config.m_iBasic_Threshold[35];
		int iSamplingTime = m_Config.m_iBasic_Threshold[36];		
		boolean bSampingMode = (0 == m_Config.m_iBasic_Threshold[37]);
		
		//collects the sampled frames
		Vector rawData = new Vector();
					
		// Three warm-up reads; only the third read's error code can fail the item.
		for(int frameIndex = 0; frameIndex < 3; frameIndex++) {
			m_ReCode = GetRawData();
			if(frameIndex >= 2) {
				if(m_ReCode != 0) {
					TestResultInfo(String.format("\r\nGet Raw Data, Times: %d, Error Code: 0x%x", frameIndex+1, m_ReCode));
					bTestResult = false;
				}
			}
		}
		
		if(bSampingMode) {
			SampeleByFrame(iFrame, rawData);
		} else {
			SampleByTime(iSamplingTime, rawData);
		}
		
		float[][] Noise = new float[80][80];
		for(int ii1 = 0; ii1 < m_iTxNum; ii1++) {
			for(int jj1 = 0; jj1 < m_iRxNum; jj1++) {
				// m_NoiseData holds per-node sums here. Dividing by the sample count gives the
				// mean; for example, a sum of 60 over 20 samples gives 3.0. With no samples, the
				// values are left as they are.
				if(rawData.size() > 0) {
					m_NoiseData[ii1][jj1] = m_NoiseData[ii1][jj1]/(float)rawData.size();
				}
			}
		}
				
		// The averages are copied into Noise and m_NoiseData is zeroed, so the calculation method
		// chosen below starts from zeroed m_NoiseData.
		for(int i=0; i<m_NoiseData.length; i++) {
			for(int j=0; j<m_NoiseData[i].length; j++) {
				Noise[i][j] = m_NoiseData[i][j];
				m_NoiseData[i][j] = 0.0f;
			}
		}
		
		// Slot 38 chooses the calculation method (0 to 3). Any other value leaves m_NoiseData all
		// zero, so every node passes the noise limit.
		if(0 == m_Config.m_iBasic_Threshold[38]) {
			CaculateNoiseBaseOnAve(Noise, rawData);
		} else if(1 == m_Config.m_iBasic_Threshold[38]) {
			CaculateNoiseBaseOnMax(Noise, rawData);
		} else if (2 == m_Config.m_iBasic_Threshold[38]) {
			CaculateNoiseBaseOnMaxMin(Noise, rawData);
		} else if(3 == m_Config.m_iBasic_Threshold[38]){
			CaculateNoiseNegAndMinRawdata(Noise, rawData);
		}
		
		char[] chNoiseBuff = new char[1];
		float fNoiseCoefficient;
		float fNoiseFactor;
		// Glove mode: the limit is slot 42/100 times register 0xF7. For example, slot 42 = 120 and
		// 0xF7 = 10 give 12.
		if(1 == m_Config.m_iBasic_Threshold[40]){
			//Read Reg 0xF7
			if(m_Protocol._ReadReg(0xF7, chNoiseBuff) != 0){
				TestResultInfo("\r\nFailed to Read  Reg!\r\n ");
				bTestResult = false;
			}
			fNoiseCoefficient = m_Config.m_iBasic_Threshold[42] / 100.0f;
			fNoiseFactor = chNoiseBuff[0];
		}else{		
			//Read Reg 0x80
			Sleep(10);
			// Register 0x80 is read in work mode, so the chip leaves factory mode and returns;
			// only the return to factory mode is checked.
			m_Protocol.enterWork();
			Sleep(100);
			m_Protocol._ReadReg(0x80, chNoiseBuff);
			Sleep(100);
			m_ReCode = m_Protocol.enterFactory();
			Sleep(100);
			if(m_ReCode != 0){
				TestResultInfo("\r\nFailed to Read  Reg!\r\n ");
				bTestResult = false;
			}
			// Normal mode: the limit is slot 34/100 times register 0x80 times 4. For example,
			// 50/100 * 20 * 4 = 40.
			fNoiseCoefficient = m_Config.m_iBasic_Threshold[34] / 100.0f * chNoiseBuff[0];
			fNoiseFactor = 4.0f;
		}	
		float fNoiseMax = fNoiseCoefficient * fNoiseFactor;
		
		int[][] iNodeMark = new int[80][80];
		String[] strResult = {"\r\n"};
		Vector<FT_Test.NodeVal> errorNodes = new Vector<>();
		FT_Test.AnalyzeInfo info = new FT_Test.AnalyzeInfo(m_iTxNum, m_iRxNum, true);
		int[][] minHole = new int[80][80];
		int[][] maxHole = new int[80][80];
		for(int i = 0; i < m_iTxNum; i++) {
			for(int j = 0; j < m_iRxNum; j++) {
				// The limit is truncated to an int for every node, and the minimum limit stays 0.
				// Noise up to the limit is therefore allowed, and only the upper limit varies.
				maxHole[i][j] = (int)fNoiseMax;
			}
		}
		
		// Checks the final m_NoiseData against these limits, using the invalid-node map. Failing
		// nodes are collected in errorNodes and printed.
		boolean bNoiseOk = AnalyzeTestResultMCapZero(m_NoiseData, minHole, maxHole, m_Config.m_bInvalidNode, info, strResult, errorNodes);
		TestResultInfo("\r\nNoise Data:");
		if(!bNoiseOk) {
			PrintNodeValue(errorNodes, "\r\n Out of Threshold in Noise Test:\r\n", 2);
			bTestResult = false;
		}
		
		// The noise table (two decimals per node) is stored on frame 0 for the log and printed to
		// the result.
		if (item.m_FrameList.size()>0){
			FT_Frame frame = (FT_Frame)(item.m_FrameList.get(0));
			String strTemp = "";
			for (int nRow=0; nRow < m_iTxNum; nRow++){
				strTemp = strTemp + "\r\n";
				for (int nColomn = 0; nColomn < m_iRxNum; nColomn++){					
					strTemp = strTemp  + String.format("%6.2f,", m_NoiseData[nRow][nColomn]);
				}

			}
			frame.m_strLogText = strTemp;
			frame.m_iColumn    = m_iRxNum;
			frame.m_iLine      = m_iTxNum;
			
			TestResultInfo(strTemp);			
		}
		
		if(1 == m_Config.m_iBasic_Threshold[40]) {
			// Glove mode only: after returning to normal frequency and work mode, the lowest raw
			// value over usable nodes must reach slot 41. Nodes flagged 0 or 2 are excluded. If
			// none qualify, the minimum stays 65535.
			int iMinRawdata = 65535;

			//Set Mcu frequence == 0
			m_Protocol._WriteReg(0x0A, 0x00);
		
			//Enter into the work mode
			if(m_Protocol._WriteReg(0x06, 0x00) != 0){
				TestResultInfo("\r\nFailed to write Reg!\r\n ");
			}

			// Check the min rawdata
			for(int iFrame1 = 0; iFrame1 < 3; iFrame1++) {
				GetRawData();	
			}
			
			// m_RawData is taken from the last of the three GetRawData calls just above.
			for(int i=0; i<m_iTxNum; i++) {
				for(int j=0; j<m_iRxNum; j++) {
					if(m_Config.m_bInvalidNode[i][j] == 0) {
						iNodeMark[i][j] = -1;
					} else if(2 == m_Config.m_bInvalidNode[i][j]) {
						iNodeMark[i][j] = -1;
					} else if(iMinRawdata > m_RawData[i][j]) {
						iMinRawdata = m_RawData[i][j];
					}
				}
			}
			
		    // The measured and configured minimums are printed, then the item fails if the
		    // measured one is lower.
		    TestResultInfo(String.format("\r\n\r\nGet Min_Rawdata is:%d; Set Min_Rawdata is %d.\r\n",  iMinRawdata,m_Config.m_iBasic_Threshold[41]));
		    //Get the min value
		    if(iMinRawdata < m_Config.m_iBasic_Threshold[41]){
		    	TestResultInfo("\r\nGet Min Rawdata is less than Set min Rawdata!\r\n ");
				bTestResult = false;
		    }
		}
		// 0xF6 is cleared for any nonzero slot 40. A failed write is logged but does not fail the
		// item.
		if(0 != m_Config.m_iBasic_Threshold[40] && m_Protocol._WriteReg(0xF6, 0x00) != 0){
			TestResultInfo("\r\nFailed to write Reg!\r\n ");
		}
		
		// From here, restore steps that fail do fail the item: 0x0A back to 0, FIR back to the
		// saved value, and 0x06 back to 0.
		m_ReCode = m_Protocol._WriteReg(0x0A, 0x00);
		Sleep(20);
		if(m_ReCode != 0){
			TestResultInfo(String.format("\r\n Failed to write Reg; ReCode = %d; \r\n", m_ReCode));
			bTestResult = false;
		}

		//restore the FIR
		m_ReCode = m_Protocol._WriteReg(0xFB, chFir[0]);
		// Restores the FIR value saved in chFir before sampling.
		Sleep(50);
		if(m_ReCode != 0){
			TestResultInfo("\r\nFailed to write Reg!\r\n ");
			bTestResult = false;
		}

		 // Writing 0 to 0x06 leaves scan mode, with 200 ms for the chip to settle.
		 m_ReCode = m_Protocol._WriteReg(0x06, 0x00);
		 Sleep(200);
		 if(m_ReCode != 0){
			 TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
			 bTestResult = false;
		 }
		
		if(bTestResult) {
			TestResultInfo("\r\n\r\n//Noise Test is Pass!\r\n");
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
		} else {
			TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Every failure path in the noise test ends here and sets bit 0x800.
			m_bTPTest |= 0x800;
		}
    }
	
}
