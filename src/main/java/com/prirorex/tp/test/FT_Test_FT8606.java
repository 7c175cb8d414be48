/*
 * Runs a touch-panel controller's production test over I2C and writes a pass/NG report. initDevice
 * opens the bus, and initTestItems builds the item list from configuration flags. startTestTP then
 * caches the firmware, vendor and channel-count registers and runs each item by the low byte of
 * its code. Each failing item ORs its own bit into m_bTPTest, which is returned as the run result.
 * The virtual-button item is interactive: VirtualButton_Test only arms state, and each later touch
 * is judged by TestVirtualButton against the same item and mask. The noise tests share
 * m_NoiseData: Noise_Test divides it, moves it into tempNoise and zeroes it, then one Caculate
 * method refills it.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_Protocol;
import fts.jni.bridge.FT_Protocol_FT8606;

import java.util.Vector;

/**
 * Per-run state lives in fields shared across calls: the cached register values and counts from
 * startTestTP, the failure mask, and the virtual-button progress.
 */
public class FT_Test_FT8606 extends FT_Test {

	String TAG = "8606";
	/**
	 * Set by VirtualButton_Test and dereferenced by TestVirtualButton, so a touch must not be
	 * judged before the item has been armed.
	 */
	FT_Item m_VirtualItem = null;

	public static final int LEN_FLASH_ECC_MAX = 0xFFFE;
	public static final int START_ADDR = 0x1000;
	// register address of the project code
	public static final char F5003 = 0x81;
	public static final char WINBOND = 0x80;

	public static final char SYSCLK_48M = 0x00;
	public static final char SYSCLK_24M = 0x01;

	/**
	 * Indexes into m_bVirtualKey for the four touch rectangles checked in TestVirtualButton.
	 */
	private final static int btn1 = 0;
	private final static int btn2 = 1;
	private final static int btn3 = 2;
	private final static int btn4 = 3;
	/**
	 * Instance initializers run in textual order, so this must stay above m_bVirtualKey for the
	 * array to get 4 slots.
	 */
	int MAX_BTN_NUM = 4;
	/**
	 * Counts touches that land outside every enabled button or repeat an already pressed one;
	 * VirtualButton_Test resets it to 0.
	 */
	int m_iTouchNG_Num = 0;
	/**
	 * 0 while buttons remain, 1 once all enabled buttons are pressed, 2 once too many bad touches
	 * occur; TestVirtualButton shifts it into the upper bits of its return value.
	 */
	int m_iButtonResult = 0;
	private boolean[] m_bVirtualKey = new boolean[MAX_BTN_NUM];
	protected char m_iSysCLK = SYSCLK_24M;
	int m_iCheckID1 = 0x86;
	int m_iCheckID2 = 0x06;

	interface SwitchCMD {
		char Download = 0x88;
		char Upgrade = 'U';
	}

	/**
	 * Installs the chip-specific configuration and protocol objects into the base-class fields
	 * that every other method reads.
	 */
	public FT_Test_FT8606() {
		m_Config = new FT_Config_FT8606();
		m_Protocol = new FT_Protocol_FT8606();
	}

	@Override
	public boolean initDevice(int iDeviceType, int iDeviceID, int iSlaveAddr,
							  int iRw_way) {
		// Interface type and index are set before openDevice so the open uses them.
		m_Protocol.setI2CInterface(iDeviceType);
		m_Protocol.setI2CIndex(iDeviceID);
		// 1. open I2C
		if (m_Protocol.openDevice()) {
			// Drops the lowest bit, so a passed 0x70 becomes the address 0x38.
			m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
			// Slave address and byte mode are set only after a successful open; on failure the
			// method returns false with neither set.
			m_Protocol.SetI2CRWByte(iRw_way);
		} else
			return false;

		return true;
	}

	@Override
	public void releaseDevice() {
		// 1. set workmode as normal mode
		switchWorkMode();

		// 2. close I2C
		try {
			// A failure to close is logged and swallowed, so releaseDevice never throws from here.
			m_Protocol.closeDevice();
		} catch (Exception e) {
			Log.d(TAG, "releaseDevice");
		}
	}

	@Override
	protected void initTestItems() {
		// TestItemCode combines this base with an item type and an index; startTestTP later
		// dispatches on the low byte of the result.
		int iTestItemCodeBase = m_Config.m_Interface.IC_Type;
		FT_Item ftItem = null;
		FT_Frame ftFrame = null;
		// The download item is added only when download is enabled and the run mode is 1 or 2.
		if ((m_bEnableDownload)
				&& (1 == m_Config.m_iRun_Mode || 2 == m_Config.m_iRun_Mode)) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.CfgItem,
					1),
					"Download Test");
			m_itemList.add(ftItem);
		}

		// Each m_bTestItem index matches the dispatch index, and the order of these blocks is the
		// run order: factory ID, project code, FW version, channel number, CB, RawData, Noise,
		// then Virtual Button.
		if (m_Config.m_bTestItem[3]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					3), "Factory ID Test");
			m_itemList.add(ftItem);
		}

		if (m_Config.m_bTestItem[4]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					4), "Project Code Test");
			m_itemList.add(ftItem);
		}

		if (m_Config.m_bTestItem[5]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					5), "FW Version Test");
			m_itemList.add(ftItem);
		}

		if (m_Config.m_bTestItem[8]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					8),
					"Channel Number Test");
			m_itemList.add(ftItem);
		}

		if (m_Config.m_bTestItem[13]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					13), "CB Test");
			// Each data item gets one frame, whose log text and grid size the test fills in later.
			ftFrame = new FT_Frame(13, "CB Test",
					FT_Frame.FRAME_TYPE.DEFAULT, 1);
			ftItem.m_FrameList.add(ftFrame);
			m_itemList.add(ftItem);
		}
		if (m_Config.m_bTestItem[7]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					7), "RawData Test");
			ftFrame = new FT_Frame(7,
					"RawData Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			ftItem.m_FrameList.add(ftFrame);
			m_itemList.add(ftItem);
		}

		if (m_Config.m_bTestItem[12]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					12), "Noise Test");
			ftFrame = new FT_Frame(12,
					"Noise Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			ftItem.m_FrameList.add(ftFrame);
			m_itemList.add(ftItem);
		}

		// Added last so it runs after every other item; VirtualButton_Test arms only when none of
		// them has failed.
		if (m_Config.m_bTestItem[24]) {
			ftItem = new FT_Item(TestItemCode(iTestItemCodeBase,
					FT_Item.ITEM_TYPE.DataTestItem,
					24),
					"Virtual Button Test");
			ftFrame = new FT_Frame(
					24,
					"Virtual Button Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			ftItem.m_FrameList.add(ftFrame);
			m_itemList.add(ftItem);
		}
	}

	@Override
	public int startTestTP() throws Exception {
		long time1 = 0, time2 = 0, time3 = 0;
		// Clears results from a previous run before any register is read.
		clearTestResult();
		// Both registers are read before switchFactoryMode, and these cached values are what
		// FW_Version_Test and FactoryID_Test compare later.
		m_fwVer = m_Protocol.readReg(0xA6);
		m_Vid = m_Protocol.readReg(0xA8);
		switchFactoryMode();
		// Channel counts are read in factory mode and cached. The data tests use them as loop
		// bounds, and they are passed back to the protocol object.
		m_iTxNum = m_Protocol.getTxNum();
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);

		// Bits ORed in on NG: channel 1, CB 4, FW 16, factory ID 0x20, project code 0x40, RawData
		// 0x80, noise 2048 and virtual button 0x1000. For example, FW and noise both failing
		// return 16 | 2048 = 2064.
		m_bTPTest = 0;
		// With no items, the loop does nothing, the report says ALL TEST NG and -1 is returned.
		if (m_itemList.size() == 0)
			m_bTPTest = -1;

		// The time values only feed the debug log lines and have no effect on results.
		time1 = System.currentTimeMillis();
		for (int i = 0; i < m_itemList.size(); i++) {
			FT_Item ftItem = m_itemList.get(i);
			// The low byte is the index given to TestItemCode. Item 1 has no case, so it does
			// not run here, though SendMessage(0) still fires.
			switch (0xFF & ftItem.m_iItemCode) {
				case 3:
					FactoryID_Test(ftItem);
					break;
				case 4:
					Project_Code_Test(ftItem);
					break;
				case 5:
					FW_Version_Test(ftItem);
					break;
				case 8:
					ChannelNumber_Test(ftItem);
					break;
				case 7:
					Rawdata_Test(ftItem);
					Log.e("TAG", "time2 = " + (System.currentTimeMillis() - time2));
					break;
				case 13:
					time3 = System.currentTimeMillis();
					CB_Test(ftItem);
					time2 = System.currentTimeMillis();
					Log.e("TAG", "time1 = " + (time2 - time1) + ", time3 = "
							+ (time2 - time3));
					break;
				case 12:
					Noise_Test(ftItem);
					break;
				case 24:
					VirtualButton_Test(ftItem);
					break;
			}

			SendMessage(0);
		}
		// The log is written after all items, and the verdict comes from the mask: 0 means pass,
		// and any bit or -1 means NG.
		writeLog();
		if (m_bTPTest == 0)
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		else
			TestResultInfo("\r\n\r\n//ALL TEST NG");

		// Returns the controller to work mode before handing the mask back.
		switchWorkMode();

		return m_bTPTest;
	}

	protected void FW_Version_Test(FT_Item ftItem) {
		boolean bCalResult = false;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n");

		// Exact match of the version cached at the start of startTestTP against threshold 0; the
		// register is not read again here.
		if (m_fwVer == m_Config.m_iBasic_Threshold[0])
			bCalResult = true;
		TestResultInfo(String.format("Main Version of IC Firmware: 0x%02x, Set Main Version: 0x%02x", m_fwVer,
				m_Config.m_iBasic_Threshold[0]));

		if (bCalResult) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Firmware Version Test is PASS!");
		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			// Sets bit 16 (0x10) in the run mask.
			m_bTPTest |= 16;
			TestResultInfo("\r\n\r\n//Firmware Version Test is NG!");
		}
	}

	protected void FactoryID_Test(FT_Item ftItem) {
		boolean bCalResult = false;
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Factory ID Test \r\n\r\n");
		// 1. compare the factory ID
		if (m_Vid == m_Config.m_iBasic_Threshold[1])
			bCalResult = true;

		TestResultInfo(String.format("//Factory ID of IC Firmware: 0x%02x, Set Factory ID Number: 0x%02x", m_Vid,
				m_Config.m_iBasic_Threshold[1]));

		// 2. judge the result
		if (bCalResult) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Factory ID Test is PASS!");
		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x20;
			TestResultInfo("\r\n\r\n//Factory ID Test is NG!");
		}
	}

	protected void Project_Code_Test(FT_Item ftItem) {

		TestResultInfo("\r\n\r\n==============================Test Item: -----  Project Code Test \r\n\r\n");
		// 1. enter factory mode
		m_Protocol.enterFactory();

		// 2. read the project code
		m_Protocol.writeReg(0x17, 0x20);
		// The read sends the single address byte F5003 and takes back 32 chars.
		char[] iAddress = new char[1];
		iAddress[0] = F5003;
		char []uProCode = new char[32];
		m_Protocol.readIIC(iAddress, 1, uProCode, 32);
		String strTemp = String.valueOf(uProCode);
		// String.valueOf keeps all 32 chars. trim removes leading and trailing chars up to U+0020,
		// NUL included, so "ABC" followed by 29 NULs becomes "ABC".
		strTemp = strTemp.trim();
		TestResultInfo("\r\nProject Code from Firmware:\t" + strTemp);

		TestResultInfo("\r\nProject Code from Setting:\t" + m_Config.m_strProjectCode);
		// The project code comparison ignores case, so "abc" matches a setting of "ABC".
		if (strTemp.equalsIgnoreCase(m_Config.m_strProjectCode)) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Project Code Test is PASS!");
		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x40;
			TestResultInfo("\r\n\r\n//Project Code Test is NG!");
		}
	}

	protected void ChannelNumber_Test(FT_Item ftItem) {
		boolean bCalResult = false;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");

		// Thresholds 8 and 9 hold the expected Tx and Rx counts; both must match the counts read
		// at startup.
		if (m_iTxNum == m_Config.m_iBasic_Threshold[8]
				&& (m_iRxNum == m_Config.m_iBasic_Threshold[9]))
			bCalResult = true;

		TestResultInfo(String.format("Get channels: (Tx: %d, Rx: %d), Set channels: (Tx: %d, Rx: %d)", m_iTxNum,
				m_iRxNum, m_Config.m_iBasic_Threshold[8],
				m_Config.m_iBasic_Threshold[9]));

		if (bCalResult) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is PASS!");

		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 1;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is NG!");
		}
	}

	protected void Rawdata_Test(FT_Item ftItem) {
		boolean bCalResult = true;
		int[][] iData = null;
		int iTxNum = 0;
		int iRxNum = 0;

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");

		// The grid is sized from the protocol's virtual Tx count for raw data and its default Rx
		// count.
		iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		iData = new int[iTxNum][iRxNum];

		for (int i = 0; i < ftItem.m_FrameList.size(); i++) {
			FT_Frame frame = ftItem.m_FrameList.get(i);
			// All three reads fill the same array, so only the last frame's values are checked.
			for (int j = 0; j < 3; j++) {
				m_Protocol.getRawData(iData);
			}

			TestResultInfo("\r\n\r\n========= Out of Threshold in RawData Test: Rawdata Test Min = "
					+ m_Config.m_iBasic_Threshold[4]
					+ ",Rawdata Test Max = "
					+ m_Config.m_iBasic_Threshold[5]
					+ "\r\n\r\n");
			String strLog = "";
			String temp = "";
			String strFail = "\r\n";
			for (int j = 0; j < iTxNum; j++) {
				strLog += "\r\n";
				temp += "\r\n";
				for (int k = 0; k < m_iRxNum; k++) {
					// A node marked 0 in m_bInvalidNode is printed as "/" and never compared.
					if (m_Config.m_bInvalidNode[j][k] == 0) {
						// invalid node, do not print
						strLog += "    / ";
						temp += String.format("%5s ", "/");
						continue;
					} else if ((j < m_iTxNum) || (k < m_iKeyNum)) {
						strLog += iData[j][k] + ", ";
						temp += String.format("%5d ", iData[j][k]);
						// out of threshold
						int minimum = m_Config.m_iBasic_Threshold[4];
						int maximum = m_Config.m_iBasic_Threshold[5];
						// The range is inclusive and 1-based in the report. With min 3000 and max
						// 9000, 9100 at j=0, k=2 adds "Point(1, 3 ): 9100".
						if ((iData[j][k] > maximum) || (iData[j][k] < minimum)) {
							strFail += String.format(
									"Point(%d, %d ): %d \r\n", j + 1, k + 1,
									iData[j][k]);
							bCalResult = false;
						}
					}
				}
			}

			// strLog is the comma-separated grid kept on the frame; temp is the aligned table sent
			// to the report.
			frame.m_strLogText = strLog;
			frame.m_iLine = m_iTxNum;
			frame.m_iColumn = m_iRxNum;
			TestResultInfo(temp);
			TestResultInfo(strFail);
		}

		if (bCalResult) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//RawData Test is PASS!");
		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x80;
			TestResultInfo("\r\n\r\n//RawData Test is NG!");
		}
	}

	protected void CB_Test(FT_Item ftItem) {
		boolean bCalResult = true;
		int[][] iData = null;
		int iTxNum = 0;
		int iRxNum = 0;
		String strFail = "";
		long time = 0;
		long time2 = 0;

		TestResultInfo("\r\n\r\n==============================Test Item: -------- CB Test \r\n\r\n");

		// Uses the same grid sizing and node rules as Rawdata_Test, but does one GetCiCb read per
		// frame and checks against thresholds 6 and 7.
		iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		iData = new int[iTxNum][iRxNum];
		for (int i = 0; i < ftItem.m_FrameList.size(); i++) {
			FT_Frame frame = ftItem.m_FrameList.get(i);
			time = System.currentTimeMillis();
			m_Protocol.GetCiCb(iData);
			time2 = System.currentTimeMillis();
			Log.e("TAG", "getcb = " + (time2 - time));
			TestResultInfo("\r\n\r\n========= Out of Threshold in CB Test: CB Test Min = "
					+ m_Config.m_iBasic_Threshold[6]
					+ ",CB Test Max = "
					+ m_Config.m_iBasic_Threshold[7]
					+ "\r\n\r\n");
			String temp = "";
			// strFail restarts for each frame, so each frame reports only its own failures.
			strFail = "\r\n";
			String strLog = "";
			for (int j = 0; j < iTxNum; j++) {
				strLog += "\r\n";
				temp += "\r\n";
				for (int k = 0; k < m_iRxNum; k++) {
					if (m_Config.m_bInvalidNode[j][k] == 0) {
						// invalid node, do not print
						strLog += "    / ";
						temp += String.format("%5s ", "/");
						continue;
					} else if ((j < m_iTxNum) || (k < m_iKeyNum)) {
						strLog += iData[j][k] + ", ";
						temp += String.format("%5d ", iData[j][k]);
						// out of threshold
						int minimum = m_Config.m_iBasic_Threshold[6];
						int maximum = m_Config.m_iBasic_Threshold[7];
						if ((iData[j][k] > maximum) || (iData[j][k] < minimum)) {

							strFail += String
									.format("Point(%d, %d ): %d \r\n", j + 1,
											k + 1, iData[j][k]);
							bCalResult = false;
						}
					}
				}
			}
			frame.m_strLogText = strLog;
			frame.m_iLine = m_iTxNum;
			frame.m_iColumn = m_iRxNum;

			TestResultInfo(temp);
			TestResultInfo(strFail);
		}

		if (bCalResult) {
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//CB Test is PASS!");
		} else {
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 4;
			TestResultInfo("\r\n\r\n//CB Test is NG!");
		}
	}

	protected void Noise_Test(FT_Item ftItem) {
		// Threshold 23 is the frame count, 24 the sampling span, and 25 chooses frames when 0 and
		// time otherwise.
		int iFrameNum = m_Config.m_iBasic_Threshold[23];
		int iSecondTimeSpan = m_Config.m_iBasic_Threshold[24];
		boolean bByFrame = (0 == m_Config.m_iBasic_Threshold[25]);

		float count = 0;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");

		int vecTemp[][];

		Vector<int[][]> vecRawData = new Vector<int[][]>();
		{
			// Three GetRawData calls run before sampling; nothing from them is stored in
			// vecRawData here.
			for (int i = 0; i < 3; i++) {
				GetRawData();
			}
		}
		// sample raw data by frame or by time
		if (bByFrame)
			SampeleByFrame(iFrameNum, vecRawData);
		else
			SampleByTime(iSecondTimeSpan, vecRawData);
		int i = 0;
		// debug
		for (i = 0; i < vecRawData.size(); i++) {
			TestResultInfo(String.format("\r\n Raw Data, the frame is: %d", i));
			String strRaw = "\r\n";
			for (int j = 0; j < m_Config.m_iBasic_Threshold[8] + 1; j++) {
				for (int k = 0; k < m_Config.m_iBasic_Threshold[9]; k++) {
					vecTemp = vecRawData.elementAt(i);
					strRaw += String.format("%5d ", vecTemp[j][k]);
				}
				strRaw += "\r\n";
			}
			TestResultInfo(strRaw);
		}

		float tempNoise[][] = new float[80][80];
		// Divides each node of that region by the number of sampled frames, for example 1200 over
		// 4 frames gives 300. With no frames, the values are left unchanged.
		for (int j = 0; j < m_Config.m_iBasic_Threshold[8] + 1; j++) {
			for (int k = 0; k < m_Config.m_iBasic_Threshold[9]; k++) {
				count = (float) vecRawData.size();
				if (count > 0)
					m_NoiseData[j][k] = (m_NoiseData[j][k] / count);
			}
		}
		// The whole 80 by 80 block moves into tempNoise and m_NoiseData is zeroed. The chosen
		// method then starts from zero and can use tempNoise as a per-node reference.
		for (int m = 0; m < 80; m++) {
			for (int n = 0; n < 80; n++) {
				tempNoise[m][n] = m_NoiseData[m][n];
				m_NoiseData[m][n] = 0;
			}
		}
		// Threshold 26 picks the method: 0 gives the RMS deviation from tempNoise, 1 the largest
		// absolute deviation, 2 the largest minus the smallest sample, and 3 the largest change
		// between neighbouring frames. Any other value leaves m_NoiseData at zero.
		if (0 == m_Config.m_iBasic_Threshold[26]) {
			CaculateNoiseBaseOnAve(tempNoise, vecRawData);
		} else if (1 == m_Config.m_iBasic_Threshold[26]) {
			CaculateNoiseBaseOnMax(tempNoise, vecRawData);
		} else if (2 == m_Config.m_iBasic_Threshold[26]) {
			CaculateNoiseBaseOnMaxMin(tempNoise, vecRawData);
		} else if (3 == m_Config.m_iBasic_Threshold[26]) {
			CaculateNoiseBaseOnDiffer(tempNoise, vecRawData);
		}
		// refer to testbasic threshold
		int iNoiseTestThreshold = m_Config.m_iBasic_Threshold[22];
		// check all point: Min<= S <=Max
		boolean bTestResult = true;
		Vector<NodeVal> vecFail = new Vector<NodeVal>();
		FT_Test.AnalyzeInfoIncell sAnaInfo = new FT_Test.AnalyzeInfoIncell(
				m_Config.m_iBasic_Threshold[8], m_Config.m_iBasic_Threshold[9],
				6, true);
		// iMin stays all zero and iMax is filled with threshold 22, so a node fails only when its
		// absolute noise exceeds that limit; with a limit of 40, 41.5 fails and 40.0 passes.
		int iMin[][] = new int[80][80];
		int iMax[][] = new int[80][80];

		ArrayFillWithVal(iMax, m_Config.m_iBasic_Threshold[22]);

		// m_bInvalidNode serves as the per-node state map that AnalyzeTestResultInCell checks.
		bTestResult = AnalyzeTestResultInCell(m_NoiseData, iMin, iMax,
				m_Config.m_bInvalidNode, sAnaInfo, "\r\n", vecFail);
		TestResultInfo("\r\n");
		if (bTestResult == false) {
			// Failures are listed with two decimals.
			PrintNodeValue(vecFail, "\r\n Out of Threshold in Noise Test:\r\n",
					2);
		}

		// Only the first frame receives the noise grid, m_iTxNum by m_iRxNum values with two
		// decimals each.
		if (ftItem.m_FrameList.size() > 0) {
			FT_Frame frame = ftItem.m_FrameList.get(0);
			String strRaw = "\r\n";
			for (int m = 0; m < m_iTxNum; m++) {
				for (int n = 0; n < m_iRxNum; n++) {
					strRaw += String.format("%.2f,", m_NoiseData[m][n]);
				}
				strRaw += "\r\n";
			}
			frame.m_strLogText = strRaw;
			frame.m_iColumn = m_iRxNum;
			frame.m_iLine = m_iTxNum;
			TestResultInfo(strRaw);
		}

		if (true == bTestResult) {
			TestResultInfo("\r\n\r\n//Noise Test is OK!\r\n");
			ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
		} else {
			TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
			m_bTPTest |= 2048;
			ftItem.m_Result = FT_Item.RESULT_TYPE.NG;
		}
		// The sampled frames are not kept after this test.
		vecRawData.clear();
	}

	protected void VirtualButton_Test(FT_Item ftItem) {
		// Arms the interactive test only if nothing has failed so far. Otherwise no state is
		// reset, no message is sent and m_VirtualItem is not updated.
		if (m_bTPTest == 0)
		{			
			m_iTouchNG_Num = 0;
			for (int m = 0; m < MAX_BTN_NUM; m++) {
				m_bVirtualKey[m] = false;
			}

			// Message 9 is sent after the flags are cleared, so touches judged by
			// TestVirtualButton start from no buttons pressed.
			SendMessage(9);
			m_VirtualItem = ftItem;
		}
	}

	protected void Download_Test(FT_Item ftItem) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Download Test \r\n\r\n");

		// Marks the item Pass without talking to the device.
		ftItem.m_Result = FT_Item.RESULT_TYPE.Pass;
		TestResultInfo("\r\n\r\n//CB Test is PASS!");
	}

	@Override
	public int TestVirtualButton(float x, float y) {
		// The return code's low part: 0 to 2 means button 1 to 3 was newly pressed, 5 means a bad
		// touch, and the initial 3 is kept when button 4 is newly pressed.
		int iPosContrl = 3;
		int iResult = 1;
		boolean bAllPressed = true;
		int iCurBtn = 0;
		int iCount = 0;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Virtual Button Test \r\n\r\n");
		// Button 1 accepts x strictly between thresholds 32 and 35 and y strictly between 33 and
		// 36. It counts only when threshold 28, the number of enabled buttons, is at least 1;
		// since iCurBtn is 0, the later checks need 2, 3 and 4.
		if (x > m_Config.m_iBasic_Threshold[32]
				&& x < m_Config.m_iBasic_Threshold[35]
				&& y > m_Config.m_iBasic_Threshold[33]
				&& y < m_Config.m_iBasic_Threshold[36]
				&& m_Config.m_iBasic_Threshold[28] >= (iCurBtn + 1)) {
			if (!m_bVirtualKey[btn1]) {
				m_bVirtualKey[btn1] = true;
				iPosContrl = 0;
			} else {
				// Touching an already pressed button counts as a bad touch.
				m_iTouchNG_Num++;
				iPosContrl = 5;
			}
		} else if (x > m_Config.m_iBasic_Threshold[37]
				&& x < m_Config.m_iBasic_Threshold[39]
				&& y > m_Config.m_iBasic_Threshold[38]
				&& y < m_Config.m_iBasic_Threshold[40]
				&& m_Config.m_iBasic_Threshold[28] >= (iCurBtn + 2)) {
			if (!m_bVirtualKey[btn2]) {
				m_bVirtualKey[btn2] = true;
				iPosContrl = 1;
			} else {
				m_iTouchNG_Num++;
				iPosContrl = 5;
			}
		} else if (x > m_Config.m_iBasic_Threshold[41]
				&& x < m_Config.m_iBasic_Threshold[43]
				&& y > m_Config.m_iBasic_Threshold[42]
				&& y < m_Config.m_iBasic_Threshold[44]
				&& m_Config.m_iBasic_Threshold[28] >= (iCurBtn + 3)) {
			if (!m_bVirtualKey[btn3]) {
				m_bVirtualKey[btn3] = true;
				iPosContrl = 2;
			} else {
				m_iTouchNG_Num++;
				iPosContrl = 5;
			}
		} else if (x > m_Config.m_iBasic_Threshold[45]
				&& x < m_Config.m_iBasic_Threshold[47]
				&& y > m_Config.m_iBasic_Threshold[46]
				&& y < m_Config.m_iBasic_Threshold[48]
				&& m_Config.m_iBasic_Threshold[28] >= (iCurBtn + 4)) {
			if (!m_bVirtualKey[btn4]) {
				m_bVirtualKey[btn4] = true;
			} else {
				m_iTouchNG_Num++;
				iPosContrl = 5;
			}
		} else {
			// A touch outside every enabled rectangle counts as a bad touch.
			m_iTouchNG_Num++;
			iPosContrl = 5;
		}
		// Checks the first threshold-28 flags; a value above MAX_BTN_NUM would index past the
		// 4-slot array and throw.
		for (iCount = 0; iCount < m_Config.m_iBasic_Threshold[28]; iCount++) {
			if (!m_bVirtualKey[iCount]) {
				bAllPressed = false;
			}
		}

		if (!bAllPressed) {
			// Only when bad touches reach threshold 30 before all buttons are pressed does the
			// item turn NG. Until then each touch marks it Pass with a button result of 0.
			if (m_iTouchNG_Num >= m_Config.m_iBasic_Threshold[30]) {
				m_iButtonResult = 2;
				iResult = 0;
			} else {
				m_iButtonResult = 0;
			}

		} else {
			m_iButtonResult = 1;
		}

		if (iResult == 1) {
			m_VirtualItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Virtual Button Test is PASS!");
		} else {
			m_VirtualItem.m_Result = FT_Item.RESULT_TYPE.NG;
			// Sets bit 0x1000 in the shared mask.
			m_bTPTest |= 0x1000;
			TestResultInfo("\r\n\r\n//Virtual Button Test is NG!");
		}

		SendMessage(0);
		// Packs both results. A final touch newly pressing button 2 gives (1 << 4) | 1 = 17, and a
		// failing touch outside all buttons gives (2 << 4) | 5 = 37.
		return (m_iButtonResult << 4) | iPosContrl;
	}

	/**
	 * @Description:Caculate noise based on average value
	 */

	void CaculateNoiseBaseOnAve(float[][] tempNoise, Vector<int[][]> vecRawData) {
		int vecTemp[][];
		// Only the m_iTxNum by m_iRxNum region is used here, without the extra row the other
		// methods cover.
		for (int i = 0; i < vecRawData.size(); i++) {
			vecTemp = vecRawData.elementAt(i);
			for (int j = 0; j < m_iTxNum; j++) {
				for (int k = 0; k < m_iRxNum; k++) {
					// sigma( (xi -xax)^2) / N
					m_NoiseData[j][k] += Math.abs((vecTemp[j][k] - tempNoise[j][k]))
							* Math.abs((vecTemp[j][k] - tempNoise[j][k]));

				}
			}
		}

		for (int j = 0; j < m_iTxNum; j++) {
			for (int k = 0; k < m_iRxNum; k++) {
				float count = vecRawData.size();
				if (count > 0) {
					// sigma( (xi -xax)^2) / N
					m_NoiseData[j][k] = (float) (Math.sqrt(m_NoiseData[j][k]
							/ count));
				}
			}
		}
	}

	/**
	 * @Description:Caculate noise based on maximum value
	 */
	void CaculateNoiseBaseOnMax(float[][] tempNoise, Vector<int[][]> vecRawData) {
		// caculate noise basing on maximum value
		for (int i = 0; i < vecRawData.size(); i++) {
			// Needs m_NoiseData zeroed beforehand, which Noise_Test does. The loop covers m_iTxNum
			// + 1 rows, so each frame must hold that many. With a reference of 100 and samples 97
			// and 104, the result is 4.
			int vecTemp[][] = vecRawData.elementAt(i);
			for (int j = 0; j < m_iTxNum + 1; j++) {
				for (int k = 0; k < m_iRxNum; k++) {

					// find max(abs( sigma(xi -tempNoise)))
					float tempval = Math.abs(vecTemp[j][k] - tempNoise[j][k]);

					m_NoiseData[j][k] = Math.max(m_NoiseData[j][k], tempval);
				}
			}
		}
	}

	/**
	 * @Description:Caculate noise based on maximum value and minimum value
	 */
	void CaculateNoiseBaseOnMaxMin(float[][] tempNoise,
			Vector<int[][]> vecRawData) {
		// caculate noise basing on MaxMin value
		float MaxMinVaule[][] = new float[80][80];
		float MinVaule[][] = new float[80][80];
		for (int m = 0; m < 80; m++) {
			for (int n = 0; n < 80; n++) {
				// The extreme starting values are replaced by the first sample. With no frames,
				// each node ends at -100 minus 65535, that is -65635.
				MinVaule[m][n] = 65535;
				MaxMinVaule[m][n] = -100;
			}
		}

		for (int i = 0; i < vecRawData.size(); i++) {
			int[][] vecTemp = vecRawData.elementAt(i);
			for (int j = 0; j < m_iTxNum; j++) {
				for (int k = 0; k < m_iRxNum; k++) {
					// track the maximum and minimum value
					MaxMinVaule[j][k] = Math.max(vecTemp[j][k],
							MaxMinVaule[j][k]);
					MinVaule[j][k] = Math
							.min(vecTemp[j][k], MinVaule[j][k]);
				}
			}
		}
		for (int j = 0; j < m_iTxNum; j++) {
			for (int k = 0; k < m_iRxNum; k++) {
				// For samples 97, 104 and 101 the node gets 104 - 97 = 7.
				m_NoiseData[j][k] = (MaxMinVaule[j][k] - MinVaule[j][k]);
			}
		}
	}

	/**
	 * @Description:Caculate noise based on difference of adjacent sampling
	 *                      value
	 */
	void CaculateNoiseBaseOnDiffer(float[][] tempNoise,
			Vector<int[][]> vecRawData) {
		// Starts at 1 so each frame is paired with the one before it; fewer than two frames leave
		// every node at zero.
		for (int i = 1; i < vecRawData.size(); i++) {
			int[][] vecTemp = vecRawData.elementAt(i);
			int[][] vecTemp2 = vecRawData.elementAt(i - 1);
			for (int j = 0; j < m_iTxNum + 1; j++) {
				for (int k = 0; k < m_iRxNum; k++) {

					// find max(abs(difference of adjacent frames))
					float tempval = Math.abs(vecTemp[j][k] - vecTemp2[j][k]);
					// For frames 100, 103 and 99 the differences are 3 and 4, so the node keeps 4.
					m_NoiseData[j][k] = Math.max(m_NoiseData[j][k], tempval);
				}
			}
		}
	}

	public boolean AnalyzeTestResultInCell(float[][] data,
										   int[][] miniLimit, int[][] maxLimit, int[][] nNodeState,
										   AnalyzeInfoIncell sAnaInfo, String strHead, Vector<NodeVal> vecFail) {

		int nTxNum = sAnaInfo.iTxNum;
		int nRxNum = sAnaInfo.iRxNum;

		String strLog = "";
		String strFail = strHead;

		int nKeyTotal = sAnaInfo.iKeyTotal;
		boolean bCheckKey = sAnaInfo.bIncludeKey;
		String strTemp = "";
		float data_cur;
		int bCtrlKey = (bCheckKey) ? 1 : 0;

		// Covers nTxNum rows, plus one key row when bIncludeKey is set.
		for (int i = 0; i < (nTxNum + bCtrlKey); i++) {
			// Chx01: xx xx xx *
			strTemp = (i < nTxNum) ? String.format("Chx%02d:\t", i + 1)
					: String.format("Key%-2s:\t", "");

			strLog += strTemp;
			// data
			for (int j = 0; j < nRxNum; j++) {
				// Node state 3 is shown as "*" and not checked.
				if (3 == nNodeState[i][j]) {
					strLog += String.format("%5s\t", "*");
					continue;
				}

				// State 0, or state 2 when keys are excluded, is shown as "/" and not checked.
				if ((0 == nNodeState[i][j])
						|| (!sAnaInfo.bIncludeKey && (2 == nNodeState[i][j]))) {
					strLog += String.format("%5s\t", "/");
					continue;
				}

				// In the key row, columns at or past iKeyTotal are neither shown nor checked.
				if (((i >= nTxNum) && (j >= nKeyTotal))) {
					continue;
				}

				data_cur = data[i][j];

				boolean bIsFail = false;
				if (sAnaInfo.bAbsCompare) {
					if ((Math.abs(data[i][j]) < miniLimit[i][j])
							|| (Math.abs(data[i][j]) > maxLimit[i][j])) {
						bIsFail = true;
						// Failures are recorded with 1-based row and column and the signed value;
						// with limits 0 and 40, -45.2 fails on its absolute value 45.2 and is
						// stored as -45.2.
						vecFail.add(new NodeVal(i + 1, j + 1, data[i][j]));
					}
				} else {
					if ((Math.abs(data[i][j]) < miniLimit[i][j])
							|| (Math.abs(data[i][j]) > maxLimit[i][j])) {
						bIsFail = true;
						vecFail.add(new NodeVal(i + 1, j + 1, data[i][j]));
					}
				}

				if (!bIsFail) {
					strLog += (String.format("%3.2f ", data_cur));
				} else {
					strFail += strLog + String.format("%3.2f ", data_cur);
					strLog = "";
				}

			}
			strLog += "\r\n";
		}

		boolean bTestPass = true;
		if (!strLog.isEmpty()) {
			strFail += strLog;
		}

		// The verdict depends only on vecFail being empty after the scan, so entries already in
		// the vector passed in also make it fail.
		if (!vecFail.isEmpty()) {
			bTestPass = false;
		}

		return bTestPass;
	}

	int PrintNodeValue(Vector<NodeVal> vecNode, String strInfo, int iPrecision) {
		// With nothing to print, 0 is returned and no report line is written.
		if (vecNode.isEmpty()) {
			return 0;
		}

		String strTemp = "";
		int iCount = 0;
		int iPrintNum = 4;
		String strFmt = "Point(%-2d, %-2d): %-9s\t";

		for (int i = 0; i < vecNode.size(); i++) {
			NodeVal sNode = vecNode.elementAt(i);

			iCount++;
			strFmt = "%." + iPrecision + "f ";
			// Each value is formatted with iPrecision decimals, so 45.237 at precision 2 becomes
			// "45.24 ", then padded to 9 columns.
			String strNodeVal = String.format(strFmt, sNode.Value);
			strTemp += String.format("Point(%-2d, %-2d): %-9s\t",
					sNode.iRow, sNode.iCol, strNodeVal);

			// Starts a new line after every fourth point.
			if (0 == (iCount % iPrintNum)) {
				strTemp += "\r\n";
			}
		}

		if (iCount > 0) {
			// The header goes first, followed by the points; the return value is the number of
			// points printed.
			strTemp = strInfo + "\r\n" + strTemp + "\r\n";
			TestResultInfo(strTemp);
		}
		return iCount;
	}
}
