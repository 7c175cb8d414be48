package com.prirorex.tp.test;
import fts.jni.bridge.FT_Protocol;
import java.lang.reflect.Array;

/**
 * Each test item sets Pass or NG on its FT_Item. On NG it ORs a bit into m_bTPTest: 1 for channel
 * number, 4 for SCap CB, 0x80 for rawdata. Earlier failure bits are kept.
 */
public class FT_Test_FT5X46 extends FT_Test {

	/**
	 * When set, register 84 is switched for the duration of the rawdata and SCap CB tests and set
	 * back afterwards.
	 */
	protected boolean m_bV3TP;
	/**
	 * 0 selects the MC fixed rawdata test. Any other value selects MC auto.
	 */
	int m_iNormalizeType;

	/************************************************************************
	 * Name: ChannelNumber_Test Brief: Compare the Tx/Rx channel numbers with
	 * the configured ones. Input: ft_item Output: no Return: no
	 ***********************************************************************/
	protected void ChannelNumber_Test(FT_Item ft_item) {
		// / "Test Channel Number
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");
		// Assigned rather than appended, so anything stored in m_strMark before this item is
		// dropped.
		ft_item.m_strMark = "\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n";
		boolean bRet = true;

		// Threshold[0] is the expected Tx count and [1] the expected Rx count. Both must match to
		// pass.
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
		int iReg84 = 0;
		int iReg251 = 0;
		boolean bRet = true;
		int i, j;

		// /Calculate rawdata length
		int txNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		int[][] iRawData = (int[][]) Array.newInstance(int.class, new int[] { txNum, rxNum });

		// On V3 devices register 84 is saved and zeroed here, then written back after all frames.
		if (m_bV3TP) {
			iReg84 = m_Protocol.readReg(84);
			if (iReg84 != 0) {
				/* fill MC FIX flag with 0x00 */
				m_Protocol.writeReg(84, 0);
			}
		}

		/* register 251 holds the FIR setting */
		iReg251 = m_Protocol.readReg(251);
		// The saved value is written back only after every frame is done.
		m_Protocol.writeReg(251, 0x00);
		// A failed FIR write marks the test NG, but the frames are still read and logged.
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
		for (int iFrame = 0; iFrame < iFrameCount; iFrame++) {

			strRawData = "";
			strError = "\r\n";
			ft_Frame = ft_item.m_FrameList.get(iFrame);
			strShow = "";
			// High frames write 0x81 and low frames 0x80 to register 10. Other frame types leave
			// it as it was.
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
				// The checks use what iRawData holds after the third getRawData call. The loops
				// run over m_iTxNum by m_iRxNum, which must fit inside the txNum by rxNum buffer.
				strRawData += "\r\n";
				strShow += "\r\n";
				for (j = 0; j < m_iRxNum; j++) {
					// Save rawdata
					ft_item.m_strData[i][j] = "" + iRawData[i][j];
					// Compare with threshold
					ft_item.m_bResult[i][j] = 1;// Reset item
					// In this method m_bResult 1 means in range, 0 means out of range and 2 means
					// an unused node.
					if (m_Config.m_bInvalidNode[i][j] == 0) {// node is not used
						strRawData += "    /, ";
						strShow += String.format("%5s ", "/");
						ft_item.m_bResult[i][j] = 2;
						continue;
					}

					/* Show Rawdata */
					strRawData += iRawData[i][j] + ", ";
					// A frame that is neither high nor low frequency keeps iMin and iMax from the
					// previous node checked. Both start at 0, so on the first node every nonzero
					// value would fail.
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

			ft_Frame.m_strLogText = strRawData;
			ft_Frame.m_iLine = m_iTxNum;
			ft_Frame.m_iColumn = m_iRxNum;
			TestResultInfo(strShow);
			TestResultInfo(strError);
		}

		// restore the value of register
		m_Protocol.writeReg(251, iReg251);
		if (m_bV3TP)
			m_Protocol.writeReg(84, iReg84);

		// / Rawdata Test Result!
		if (bRet) {
			ft_item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//RawData Test is PASS!");
		} else {
			ft_item.m_Result = FT_Item.RESULT_TYPE.NG;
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
		FT_Frame ft_Frame;
		int i, j;
		int iMin = 0, iMax = 0;

		/* init rawdata buffer */
		int txNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int rxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		int[][] iRawData = (int[][]) Array.newInstance(int.class, new int[] { txNum, rxNum });

		/* back up the current value of register 84 */
		int iReg84 = 0;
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
			ft_Frame = ft_item.m_FrameList.get(i);
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == ft_Frame.m_FrameType)
				ft_item.m_FrameList.remove(i);
		}

		frameCount = ft_item.m_FrameList.size();

		int iFirBackup = 0;
		boolean bRet = true;
		for (int iFrame = 0; iFrame < frameCount; iFrame++) {

			// Register 22, and register 10 on high frames, are written on every frame and not
			// restored by this method.
			ft_Frame = ft_item.m_FrameList.get(iFrame);

			/* switch to Feature test mode */
			m_Protocol.writeReg(22, 0x01);

			/* select as High frequency */
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == ft_Frame.m_FrameType)
				m_Protocol.writeReg(10, 0x81);

			// / Write FW Mode
			iFirBackup = m_Protocol.readReg(251);/* backup */
			// Backed up and restored once per frame, so each frame starts from the value the
			// previous frame restored.
			m_Protocol.writeReg(251, 0x01);/* Set to 1 for FIR */
			if (0x01 != m_Protocol.readReg(251)) {
				TestResultInfo("\r\n //- Write FIR Error \r\n");
				bRet = false;
			}

			// / Read rawdata
			for (j = 0; j < 3; j++)
				m_Protocol.getRawData(iRawData);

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
					// Here m_bResult 0 means in range, 1 means out of range and 2 means an unused
					// node.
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
						iMin = m_Config.m_RawDataTest_High_Min_Node[i][j];
						iMax = m_Config.m_RawDataTest_High_Max_Node[i][j];
					}

					/* check wether out of range */
					if (iRawData[i][j] > iMax || iRawData[i][j] < iMin) {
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
		final int SCAP_CB_ON_TX = 1;
		final int SCAP_CB_OFF_RX = 2;
		final int SCAP_CB_OFF_TX = 3;

		// / "Test SCap CB
		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
		ft_item.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

		// / Prepare
		int iChNum[] = { m_iRxNum, m_iTxNum, m_iRxNum, m_iTxNum };

		boolean bRet = true;
		int j, m;
		int[][] iCBData = null;
		String strScreen;
		String strTemp;

		if (m_bV3TP) {// /V3 Device
			// / Switch register 84 to 1 before reading the SCap channel numbers
			if (m_Protocol.readReg(84) != 0x01)
				m_Protocol.writeReg(84, 0x01);
			// Register 85 gives the Tx count and 86 the Rx count. They replace the physical counts
			// for both waterproof modes and go to SetTxRxNum before the CB buffer is sized.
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
		iCBData = (int[][]) Array.newInstance(int.class, new int[] { iCBTxNum, iCBRxNum });

		/* read cb */
		m_Protocol.GetCiCb(iCBData);

		/* get normalize type */
		int iNormalizeType = m_Protocol.readReg(9);

		/* initialize CB Check table according to Nomalize type */
		SetCheckItem(iNormalizeType);

		// /Show and check SCap CB Data for each frame
		for (int iFrame = 0; iFrame < ft_item.m_FrameList.size(); iFrame++) {
			// Counts only the rows enabled in m_bCBLimiter. It is the row number in Point output
			// and becomes the frame's m_iLine.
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
						// Min and max are read before this bound check, so every threshold row
						// must have iCBRxNum entries even past the channel count. The loop stops
						// at whichever of iCBRxNum and iChNum[m] is smaller.
						if (j >= iChNum[m])
							break;

						// Show SCap CB Data
						strTemp += iCBData[m][j] + ",";
						strCBData += String.format("%3d ", iCBData[m][j]);

						/* check whether valid */
						if (!m_Config.m_bInvalidNodeS[m][j])
							continue;

						// Nodes whose m_bInvalidNodeS is false are still shown but never
						// range-checked.
						if (iCBData[m][j] > iMax || iCBData[m][j] < iMin) {
							strScreen += String.format("Point(%d, %d ): %d\r\n", iChCount, j + 1, iCBData[m][j]);
							bRet = false;
						}
					}
				}

				TestResultInfo(strCBData);
				ft_item.m_strMark += strCBData;
				// bRet carries over from earlier frames, so once any frame has failed, every later
				// frame also prints its out-of-threshold block, even with no point out of range.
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
				// Frames of any other type get empty log text and zero lines.
				strTemp = "";
			}

			ft_Frame.m_strLogText = strTemp;
			ft_Frame.m_iColumn = iCBRxNum;
			ft_Frame.m_iLine = iChCount;
		}

		if (m_bV3TP) {
			// Register 84 is set back to 0, with a 10 ms pause, only when it is not already 0.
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
			m_bTPTest |= 4;
			TestResultInfo("\r\n\r\n//SCap CB Test is NG!");
			ft_item.m_strMark += "\r\n\r\n//SCap CB Test is NG!";
		}
	}

}
