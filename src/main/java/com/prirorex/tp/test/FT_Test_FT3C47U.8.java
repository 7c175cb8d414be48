package com.prirorex.tp.test;

import fts.jni.bridge.FT_Protocol;

public class FT_Test_FT3C47U extends FT_Test_FT5X46
{
	int m_iForceTouchTx = 0;
	int m_iForceTouchRx = 0;

	protected void ForceTouch_SCap_CB_Test(FT_Item ptestItem)
	{
		int iRow = 0;
		String strBuffer = "";
		// Rows 0 and 1 of the CB buffer are Rx and Tx for proof on, rows 2 and 3 for proof off;
		// each entry caps how many values of that row are read, e.g. m_iForceTouchRx = 3 reads
		// only j = 0..2.
		int[] ArrayIndex = { m_iForceTouchRx, m_iForceTouchTx, m_iForceTouchRx, m_iForceTouchTx };
		FT_Frame.FRAME_TYPE frameType;

		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
		ptestItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

		int iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
		int iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.FORCE_TOUCH);

		// Rows 0 to 3 are read below, so iTxNum must be at least 4 or indexing fails.
		int[][] iMsgBuffer = new int[iTxNum][iRxNum];
		m_Protocol.getCB(iMsgBuffer, FT_Protocol.DATA_TYPE.FORCE_TOUCH);

		SetCheckItem(m_Protocol.readReg(0x09));
		boolean bTestResult = true;

		// Each frame restarts iRow and strBuffer, but bTestResult spans all frames.
		for (int iItem = 0; iItem < ptestItem.m_FrameList.size(); iItem++) //frame
		{
			iRow = 0;
			strBuffer = "";
			FT_Frame InFrame = ptestItem.m_FrameList.get(iItem);

			frameType = InFrame.m_FrameType;
			if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameType)
			{
				iRow = 0;
				TestResultInfo("\r\n\r\n//////////////////////Force Touch SCapCB In WaterProof On Mode:");
				ptestItem.m_strMark += "\r\n\r\n//////////////////////Force Touch SCapCB In WaterProof On Mode:";

				String strMsg = "\r\n========= Out of Threshold in Force Touch SCap Proof On CB Test:\r\n";
				String strNode = "\r\n";

				for (int i = 0; i < 2; i++) //rx tx
				{
					if (0 == i)
					{
						strNode += "\r\nRx:\t";
					}
					else
					{
						strNode += "\r\nTx:\t";
					}

					// A disabled row still gets its "Rx:" or "Tx:" label in strNode but adds no
					// values and no row count.
					if (!m_bCBLimiter[i])
					{
						continue;
					}

					// iRow counts only enabled, non-empty rows; it is the row number in Point
					// messages and becomes m_iLine.
					if (ArrayIndex[i] != 0)
					{
						iRow++;
						strBuffer += "\r\n";
					}

					for (int j = 0; j < iRxNum; j++)
					{
						int iData = 0;
						int iMinAbsThreshold = m_Config.m_ForceTouch_ScapCB_ON_Min_Node[i][j];
						int iMaxAbsThreshold = m_Config.m_ForceTouch_ScapCB_ON_Max_Node[i][j];
						// Limits are read before this bound check, so the threshold arrays must be
						// at least iRxNum wide.
						if (j >= ArrayIndex[i])
						{
							break;
						}

						iData = iMsgBuffer[i][j];

						strBuffer += (iData + ",");
						strNode += String.format("%3d ", iMsgBuffer[i][j]);

						// Only nodes flagged true here are compared to the limits; the rest are
						// logged unchecked.
						if (m_Config.m_bInvalidNodeS[i][j])
						{
							if (iData > iMaxAbsThreshold) // Node Over max Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
							else if (iData < iMinAbsThreshold) // Node less min Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
						}
					}
				}

				TestResultInfo(strNode);
				ptestItem.m_strMark += strNode;

				if (!bTestResult)
				{
					TestResultInfo(strMsg);
					ptestItem.m_strMark += strMsg;
				}
			}
			else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == InFrame.m_FrameType)
			{
				TestResultInfo("\r\n\r\n////////////////////// Force Touch SCapCB In WaterProof Off Mode:");
				ptestItem.m_strMark += "\r\n\r\n////////////////////// Force Touch SCapCB In WaterProof Off Mode:";
				String strMsg = "\r\n========= Out of Threshold in Force Touch SCap Proof Off CB Test:\r\n";
				String strNode = "\r\n";

				for (int i = 2; i < 4; i++) //rx tx
				{
					if (2 == i)
					{
						strNode += "\r\nRx:\t";
					}
					else
					{
						strNode += "\r\nTx:\t";
					}

					if (!m_bCBLimiter[i])
					{
						continue;
					}

					if (ArrayIndex[i] != 0)
					{
						iRow++;
						strBuffer += "\r\n";
					}

					for (int j = 0; j < iRxNum; j++)
					{
						int iData = 0;
						int iMinAbsThreshold = m_Config.m_ForceTouch_ScapCB_OFF_Min_Node[i][j];
						int iMaxAbsThreshold = m_Config.m_ForceTouch_ScapCB_OFF_Max_Node[i][j];
						if (j >= ArrayIndex[i])
						{
							break;
						}

						iData = iMsgBuffer[i][j];

						strBuffer += (iData + ",");
						strNode += String.format("%3d ", iMsgBuffer[i][j]);

						if (m_Config.m_bInvalidNodeS[i][j])
						{
							if (iData > iMaxAbsThreshold) // Node Over max Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
							else if (iData < iMinAbsThreshold) // Node less min Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
						}
					}
				}

				TestResultInfo(strNode);
				ptestItem.m_strMark += strNode;

				if (!bTestResult)
				{
					TestResultInfo(strMsg);
					ptestItem.m_strMark += strMsg;
				}
			}

			// Frames of other types get an empty log and zero lines; m_iColumn is iRxNum even when
			// rows hold fewer values.
			InFrame.m_strLogText = strBuffer;
			InFrame.m_iColumn = iRxNum;
			InFrame.m_iLine = iRow;
		}

		if (bTestResult)
		{
			ptestItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n// Force Touch SCap CB Test is PASS!");
			ptestItem.m_strMark += "\r\n\r\n// Force Touch SCap CB Test is PASS!";
		}
		else
		{
			ptestItem.m_Result = FT_Item.RESULT_TYPE.NG;
			// Sets bit 16 on failure and keeps the other bits of m_bTPTest.
			m_bTPTest |= 0x01 << 16;
			TestResultInfo("\r\n\r\n// Force Touch SCap CB Test is NG!");
			ptestItem.m_strMark += "\r\n\r\n// Force Touch SCap CB Test is NG!";
		}

		return;
	}

}
