package com.prirorex.tp.test;
import fts.jni.bridge.FT_Protocol;

public class FT_Test_FT5X46 extends FT_Test {
    protected boolean m_bV3TP;
    int m_iNormalizeType;

    // SCapRawData_Test
	protected void SCap_Rawdata_Test(FT_Item item) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n";

		int Rx_Index = m_iRxNum;
		int Tx_Index = m_iTxNum;

		boolean ItemResult = true;
		// Valid cell count for each SCap row, in Rx, Tx, Rx, Tx order. With 12 Tx and 20 Rx, rows
		// 0 and 2 show 20 values and rows 1 and 3 show 12.
		int[] iLineList = new int[] { m_iRxNum, m_iTxNum, m_iRxNum, m_iTxNum };

		int nProofState = m_Protocol.readReg(0x09);
		SetCheckItem(nProofState);
		// Auto switch to no mapping if needed, then use the TX/RX num reported by the TP
		if (m_bV3TP) {
            if (1 != m_Protocol.readReg(0x54)) {
                m_Protocol.writeReg(0x54, 1);
            }
            // The counts are read only after 0x54 is set to 1, and are passed to the protocol
            // before the virtual sizes below are queried.
            Tx_Index = m_Protocol.readReg(85);
            Rx_Index = m_Protocol.readReg(86);
            m_Protocol.SetTxRxNum(Tx_Index, Rx_Index);
			iLineList[0] = iLineList[2] = Rx_Index;
			iLineList[1] = iLineList[3] = Tx_Index;
		}

        int iTxNum_CB = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int iRxNum_CB = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] Result = new int[iTxNum_CB][iRxNum_CB];

        int iTxNum_RawData = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int[][] RawData = new int[iTxNum_RawData][iRxNum_CB];
        m_Protocol.getRawData(RawData);
		// the SCap rows follow the Tx rows in the raw data
		for (int i = 0; i < 4; i++) {
			for (int k = 0; k < iRxNum_CB; k++) {
				// Rows Tx_Index to Tx_Index+3 of the raw data are the SCap lines, so RawData needs
				// at least Tx_Index+4 rows and Result at least 4. Result rows 0 and 1 are proof-on
				// Rx and Tx; rows 2 and 3 are proof-off Rx and Tx.
				Result[i][k] = RawData[Tx_Index + i][k];
                item.m_strData[i][k] = Result[i][k] + "";
			}
		}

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

                            // Result rows are iRxNum_CB wide, but a Tx row holds only Tx_Index
                            // values, so each row stops at its own length.
                            if ((k >= iLineList[m])) {
								break;
							}
							strA_LogData += Result[m][k] + ",";
							strA_LogItem += String.format("%5d ", Result[m][k]);
							// A node is range-checked only where m_bInvalidNodeS is true.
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
				// ItemResult is shared by all frames, so a failure in an earlier frame also prints
				// this frame's threshold block.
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
        // Puts the TX/RX mapping back and waits 10 ms before later items run.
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
			// Bit 2 of m_bTPTest flags an SCap raw data failure.
			m_bTPTest = m_bTPTest | 2;
			TestResultInfo("\r\n\r\n//SCap Rawdata Test is NG!");
			item.m_strMark += "\r\n\r\n//SCap Rawdata Test is NG!";
		}
	}

	boolean SwitchToNoMapping() {
		int iRet = 0;
        // Acts only when 0x53 reads 1. It returns false only when the value read back from 0x54 is
        // not 1; if 0x54 is already 1, it returns true without writing.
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

    protected void PanelDiffer_Test(FT_Item item) {
        // With normalize type 0 the item is skipped and its result is left unchanged.
        if (0 == m_iNormalizeType) {
            return;
        }
        int iTxNum_RawData = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int iRxNum_Default = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] RawData = new int[iTxNum_RawData][iRxNum_Default];
        int iOldMappingState = 0;

        if (m_bV3TP) {
            // The old mapping state is saved here and written back unconditionally after all
            // frames.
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

            // 0x16 and 0xFB are saved and cleared per frame, then restored at the end of that
            // frame.
            int iRegValue = m_Protocol.readReg(0x16);

            m_Protocol.writeReg(0x16, 0x0);

            if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frame.m_FrameType) {
                m_Protocol.writeReg(0x0A, 0X81);//发高频。
            }

            int nFlag = m_Protocol.readReg(0xFB);

            // 读之前应清零
            m_Protocol.writeReg(0xFB, 0x00);

            // If the flag does not read back as 0, the whole test fails.
            if (0 != m_Protocol.readReg(0xFB)) {
                bResult = false;
            }

            // Only the values left by the third read are used.
            for (int k = 0; k < 3; k++) {
                m_Protocol.getRawData(RawData);
            }

            // Thresholds 10 and 11 are only printed; the check uses the per-node limits.
            String strInformation = "\r\n========= Out of Threshold in PanelDiffer Test: Min PanelDiffer = "
                    + m_Config.m_iBasic_Threshold[10] + ",Max PanelDiffer = "
                    + m_Config.m_iBasic_Threshold[11] + "\r\n";
            String strB_LogData = "";
            String strB_LogItem = "";

            // Uses the configured Tx/Rx counts, not the virtual raw data sizes.
            for (int m = 0; m < m_iTxNum; m++) {
                strB_LogData += "\r\n";
                strB_LogItem += "\r\n";

                for (int k = 0; k < m_iRxNum; k++) {
                    // Stored in tenths with integer division (1234 becomes 123). This also applies
                    // to skipped nodes, which are never checked.
                    item.m_strData[m][k] = RawData[m][k] / 10 + "";
                    item.m_bResult[m][k] = 0;

                    // m_bResult is 0 for pass, 1 for out of range and 2 for a skipped node.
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
            // Bit 0x100 of m_bTPTest flags a PanelDiffer failure.
            m_bTPTest = m_bTPTest | 0x100;
            TestResultInfo("\r\n//PanelDiffer Test is NG!");
        }
    }
}
