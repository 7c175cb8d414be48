package com.prirorex.tp.test;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;

public class FT_Test_FT3C47U extends FT_Test_FT5X46 {
	protected boolean m_bV3TP;
	int m_iNormalizeType;

	@Override
	protected int FactoryID_Test(FT_Item CurItem) {
		int i_Ret = 0;
		boolean bTestResult = false;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Factory ID Test \r\n");
		CurItem.m_strMark = "\r\n\r\n==============================Test Item: -------- Factory ID Test \r\n";

		try {
			char[] Data = new char[100];

			i_Ret = m_Protocol.enterFactory();
			if (i_Ret != 0) {
				// The error code indexes FT_ConstData.ErrorCode directly, so it must be within
				// that table's range.
				TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
				CurItem.m_strMark += "\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret];

				throw new Exception("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);

			} else {
				char[] chrPacketIn = new char[1];
				// Register 0x50 is written before 0x51 is read. The read is skipped if the write
				// fails.
				i_Ret = m_Protocol._WriteReg(0x50, 0x04);
				chrPacketIn[0] = 0x51;
				if (i_Ret == 0) {
					i_Ret = m_Protocol._ReadIIC(chrPacketIn, 1, Data, 1);// 读取ID
				}

				// Data is zero-filled, so a failed read leaves 0 here. The failure branch below
				// throws before this value is compared.
				int iFactoryIdRead = (int) Data[0];

				if (i_Ret != 0) {
					TestResultInfo("\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
					CurItem.m_strMark += "\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret];
					throw new Exception("\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
				}

				int iFactoryIdSetting = m_Config.g_stCfg_FT3C47_BasicThreshold.Factory_ID_Number;

				String strTmp = String.format("\r\nGet Data:0x%02x, Set Data: 0x%02x ", iFactoryIdRead, iFactoryIdSetting);
				TestResultInfo(strTmp);
				CurItem.m_strMark += strTmp;

				bTestResult = (iFactoryIdSetting == iFactoryIdRead);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// An exception on any path lands here with bTestResult still false, so the item is
			// marked NG and bit 5 is set. The return value is nonzero only for protocol errors,
			// not for a mismatched ID.
			if (bTestResult) {
				TestResultInfo("\r\n\r\n//Factory ID Test is OK!");
				CurItem.m_strMark += ("\r\n\r\n//Factory ID Test is OK!");
				CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else {
				TestResultInfo("\r\n\r\n//Factory ID Test is NG!");
				CurItem.m_strMark += ("\r\n\r\n//Factory ID Test is NG!");
				CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
				m_bTPTest |= (0x01 << 5);
			}
		}
		return i_Ret;
	}

	@Override
	protected void ChannelNumber_Test(FT_Item CurItem) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");
		CurItem.m_strMark = "\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n";

		boolean bTestResult = true;

		// The test fails if either the Tx or the Rx count differs from the configured value. On
		// failure bit 0 of m_bTPTest is set.
		if ((m_iTxNum != m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNum)
				|| (m_iRxNum != m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNum)) {
			bTestResult = false;
		}

		String strMsg = String.format("Get channels: (Tx: %d, Rx: %d), Set channels: (Tx: %d, Rx: %d)", m_iTxNum, m_iRxNum,
				m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNum);
		TestResultInfo(strMsg);
		CurItem.m_strMark += strMsg;

		if (bTestResult) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is PASS!");
			CurItem.m_strMark += ("\r\n\r\n//ChannelNumber Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= (0x01 << 0);
			TestResultInfo("\r\n\r\n//ChannelNumber Test is NG!");
			CurItem.m_strMark += ("\r\n\r\n//ChannelNumber Test is NG!");
		}

	}

	@Override
	protected void Rawdata_Test(FT_Item CurItem) {
		// A normalize type of 0 selects the fixed test, and any other value selects the auto test.
		if (m_iNormalizeType == 0) {
			Rawdata_Test_McFix(CurItem);
		} else {
			Rawdata_Test_McAuto(CurItem);

		}
	}

	@Override
	protected void Rawdata_Test_McFix(FT_Item CurItem) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		int RawData[][];
		boolean bRawData = true;
		int count = 0;
		int Iir = 0;
		int i_MinThreshold = 0;
		int i_MaxThreshold = 0;

		// The buffer is sized from the protocol's virtual Tx/Rx counts, but the loops below use
		// m_iTxNum/m_iRxNum, so those must not exceed the virtual counts.
		RawData = new int[m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA)][m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT)];

		// Switch from V3 to V2
		int iV3RegBak = 0;
		// Register 0x54 is saved and cleared only on V3 panels, and written back with the saved
		// value after all frames. A value already at 0 is not rewritten.
		if( m_bV3TP )
		{
			iV3RegBak = m_Protocol.readReg(0x54); 
			if( iV3RegBak != 0 )
			{
				m_Protocol.writeReg( 0x54, 0); 				
			}
		}

		int iFreqCount = CurItem.m_FrameList.size();
		for (int Index = 0; Index < iFreqCount; ++Index) {
			FT_Frame curFrame = CurItem.m_FrameList.get(Index);

			// 切换到高频/低频
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x81);
			} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == curFrame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x80);
			}

			// FIR register 0xFB is saved, forced to 0 and read back for every frame, then restored
			// at the end of that frame. A failed read-back marks the test NG but the frame is
			// still read.
			Iir = m_Protocol.readReg((0xFB));
			m_Protocol.writeReg((0xFB), 0x00);

			if (m_Protocol.readReg((0xFB)) != 0x00) {
				TestResultInfo("//- Write FIR Error \r\n");
				bRawData = false;
			}

			count = 0;
			// getRawData runs three times and each call overwrites RawData, so only the third
			// frame is judged.
			while (count < 3) {
				m_Protocol.getRawData(RawData);
				count++;
			}

			// 打印rawdata
			String strMsg = "\r\n" + "\r\n========= Out of Threshold in RawData Test: High Min Rawdata = "
					+ m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Min + ",High Max Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Max
					+ "\r\n" + "\r\n";
			String strPointInfo = "\r\n";
			String strLogText = "";
			for (int i = 0; i < m_iTxNum; i++) {
				strLogText += "\r\n";
				strMsg += "\r\n";
				for (int j = 0; j < m_iRxNum; j++) {
					CurItem.m_strData[i][j] = RawData[i][j] + "";
					// 没有值的点默认成功
					CurItem.m_bResult[i][j] = 1;

					if (m_Config.m_bInvalidNode[i][j] == 0) {
						strLogText += "    /, ";
						strMsg += String.format("%5s ", "/");
						CurItem.m_bResult[i][j] = 2;
					} else {

						strLogText += (RawData[i][j] + ", ");
						strMsg += String.format("%5d ", RawData[i][j]);

						// For a frame type that is neither high nor low frequency, the thresholds
						// keep their previous values, which are 0 on the first frame.
						if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_High_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_High_Max_Node[i][j];
						} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_Low_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_Low_Max_Node[i][j];
						}

						if ((RawData[i][j] > i_MaxThreshold) || (RawData[i][j] < i_MinThreshold)) {
							// Point indices are logged 1-based, so node [0][0] appears as Point(1,
							// 1 ).
							strPointInfo += (String.format("Point(%d, %d ): %d \r\n", (i + 1), (j + 1), RawData[i][j]));
							CurItem.m_bResult[i][j] = 0;
							bRawData = false;
						}
					}
				}
			}

			curFrame.m_strLogText = strLogText;
			curFrame.m_iLine = m_iTxNum;
			curFrame.m_iColumn = m_iRxNum;

			m_Protocol.writeReg((0xFB), Iir);

			TestResultInfo(strMsg);
			TestResultInfo(strPointInfo);
		}

		// Switch from V2 to V3
		if( m_bV3TP )
		{
			m_Protocol.writeReg( 0x54, iV3RegBak);
		}

		if (bRawData) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//RawData Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			// Both raw-data variants report NG through bit 7 of m_bTPTest.
			m_bTPTest |= (0x01 << 7);
			TestResultInfo("\r\n\r\n//RawData Test is NG!");
		}

	}

	@Override
	protected void Rawdata_Test_McAuto(FT_Item CurItem) {
		int RawData[][];
		RawData = new int[m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA)][m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT)];

		int count = 0;
		boolean bRawData = true;
		int Iir = 0;
		int i_MinThreshold = 0;
		int i_MaxThreshold = 0;

		// Switch from V3 to V2
		int iV3RegBak = 0;
		if (m_bV3TP) {
			iV3RegBak = m_Protocol.readReg(0x54);
			if (iV3RegBak != 0) {
				m_Protocol.writeReg(0x54, 0x00);
			}
		}

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		int iFreqCount = CurItem.m_FrameList.size();
		for (int Index = 0; Index < iFreqCount; ++Index) {
			FT_Frame curFrame = CurItem.m_FrameList.get(Index);

			// 启动mc自动模式
			m_Protocol.writeReg(0x16, 0x01);

			// 切换到高频
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x81);
			}

			Iir = m_Protocol.readReg((0xFB));
			// In auto mode FIR is forced to 1 instead of 0 and checked the same way.
			m_Protocol.writeReg((0xFB), 0x01);

			if (m_Protocol.readReg((0xFB)) != 0x01) {
				TestResultInfo("\r\n //- Write FIR Error \r\n");
				bRawData = false;
			}

			count = 0;
			while (count < 3) {
				m_Protocol.getRawData(RawData);
				count++;
			}

			// 打印rawdata
			String strMsg = "\r\n" + "\r\n========= Out of Threshold in RawData Test: Low Min Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Min
					+ ",High Max Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Max + "\r\n" + "\r\n";
			String strLogText = "";
			String strMarkInfo = "";
			for (int i = 0; i < m_iTxNum; i++) {
				strLogText += "\r\n";
				strMarkInfo += "\r\n";
				for (int j = 0; j < m_iRxNum; j++) {
					CurItem.m_strData[i][j] = RawData[i][j] + "";
					// In this method m_bResult uses the opposite codes from Rawdata_Test_McFix: 0
					// = pass, 1 = out of range and 2 = invalid node.
					CurItem.m_bResult[i][j] = 0;
					if (m_Config.m_bInvalidNode[i][j] == 0) {
						strLogText += "    / ";
						strMarkInfo += String.format("%5s ", "/");
						CurItem.m_bResult[i][j] = 2;
					} else {

						strLogText += (RawData[i][j] + ",");
						strMarkInfo += String.format("%5d ", RawData[i][j]);

						if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_High_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_High_Max_Node[i][j];
						}

						if ((RawData[i][j] > i_MaxThreshold) || (RawData[i][j] < i_MinThreshold)) {
							strMsg += (String.format("Point(%d, %d ): %d, max=%d min=%d\r\n", (i + 1), (j + 1), RawData[i][j], i_MaxThreshold, i_MinThreshold));
							CurItem.m_bResult[i][j] = 1;
							bRawData = false;
						}
					}
				}
			}

			curFrame.m_strLogText = strLogText;
			curFrame.m_iLine = m_iTxNum;
			curFrame.m_iColumn = m_iRxNum;
			TestResultInfo(strMarkInfo);
			TestResultInfo(strMsg);
			m_Protocol.writeReg((0xFB), Iir);
		}

		// Switch from V2 to V3
		if (m_bV3TP) {
			m_Protocol.writeReg(0x54, iV3RegBak);
		}

		if (bRawData) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n//RawData Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= (0x01 << 7);
			TestResultInfo("\r\n//RawData Test is NG!");
		}

	}

}
