package com.prirorex.tp.test;

import fts.jni.bridge.FT_Protocol;

/**
 * Overrides the SCap CB, SCap rawdata and panel differ tests and the no-mapping switch. When
 * m_bV3TP is set, these use register 0x54 (read as 84) and take Tx/Rx counts from registers 85 and
 * 86.
 */
public class FT_Test_FT3C47U extends FT_Test_FT5X46
{
    protected boolean m_bV3TP;
    /**
     * A value of 0 makes PanelDiffer_Test return at once.
     */
    int m_iNormalizeType;

    /**
     * Checks the waterproof-on rows 0 and 1 and the waterproof-off rows 2 and 3 of the CB data
     * against their per-node limits.
     */
    @Override
    protected void SCap_CB_Test(FT_Item testItem)
    {
        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
        testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

        int[] arrThreshold = new int[4];
        arrThreshold[0] = m_iRxNum;
        arrThreshold[1] = m_iTxNum;
        arrThreshold[2] = m_iRxNum;
        arrThreshold[3] = m_iTxNum;

        if(m_bV3TP)
		{
			// Register 84 is register 0x54. It is set to 1, the value SwitchToNoMapping writes,
			// before the Tx and Rx counts are read from 85 (0x55) and 86 (0x56).
			if(m_Protocol.readReg(84) != 1)
				m_Protocol.writeReg(0x54, 1);
			
			int iTxNum = m_Protocol.readReg(85);
			int iRxNum = m_Protocol.readReg(86);
			
			m_Protocol.SetTxRxNum(iTxNum, iRxNum);
			

			// Entries 0 and 2 cap the Rx rows and entries 1 and 3 cap the Tx rows. Rows 0 and 1
			// belong to waterproof on, rows 2 and 3 to waterproof off.
			arrThreshold[0] = iRxNum;
	        arrThreshold[1] = iTxNum;
	        arrThreshold[2] = iRxNum;
	        arrThreshold[3] = iTxNum;
		}

        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        
        // Rows 0 to 3 are indexed below, so the CB virtual Tx count must be at least 4.
        int[][] iCBBuffer = new int[virtualTxNum][virtualRxNum];        
        m_Protocol.GetCiCb(iCBBuffer);

        SetCheckItem(m_Protocol.readReg(9));

        // Counts failures across every frame and is never reset, so it decides the overall result.
        int errorTimes = 0;

        for (int k = 0; k < testItem.m_FrameList.size(); k++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k);
            String cString;
            int temp;
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:";

                String cError = "\r\n========= Out of Threshold in SCap Proof On CB Test:\r\n";
                String cTemp1 = "\r\n";
                cString = "";
                temp = 0;
                for (int n = 0; n < 2; n++)
                {
                    if (n == 0)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        // temp counts only enabled rows and is the first Point coordinate. If row
                        // 0 is disabled and row 1 enabled, Tx errors are reported as Point(1,
                        // ...).
                        temp++;
                        cString += "\r\n";						
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            // The limits are read before the length check, so each limit row needs
                            // an entry at index arrThreshold[n] whenever that is below
                            // virtualRxNum.
                            int minValue = m_Config.m_ScapCB_ON_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapCB_ON_Max_Node[n][i];

                            // Stops a Tx row at the Tx count even though the loop runs to
                            // virtualRxNum.
                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i] + ",";
                            cTemp1 += String.format("%3d ", iCBBuffer[n][i]);

                            // Only nodes whose m_bInvalidNodeS entry is true are range-checked;
                            // the others are still printed.
                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i+1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                        
                    }
                }
                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

				// if the result is ng
                if (0 != errorTimes)
                {
                	TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:";

                String cError = "\r\n========= Out of Threshold in SCap Proof Off CB Test:\r\n";
                cString = "";
                String cTemp1 = "\r\n";
                temp = 0;
                for (int n = 2; n < 4; n++)
                {
                    if (2 == n)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapCB_OFF_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapCB_OFF_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i]+",";                      
                            cTemp1 += String.format("%3d ", iCBBuffer[n][i]);

                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }
                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {
                	TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else
            {
                temp = 0;
                cString = "";
            }

            // Frames of any other type end with an empty log and zero lines.
            frameOne.m_strLogText = cString;
            frameOne.m_iColumn = virtualRxNum;
            frameOne.m_iLine = temp;
        }

		// Leaves register 0x54 at 0 whatever it held on entry, then waits 10 ms.
		if(m_bV3TP && m_Protocol.readReg(84) != 0)
		{
			m_Protocol.writeReg(0x54, 0);
			Sleep(10);
		}
				
        if (errorTimes == 0)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap CB Test is PASS!");
            testItem.m_strMark += "\r\n\r\n//SCap CB Test is PASS!";
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            // Each test sets its own bit in m_bTPTest: 2 for SCap rawdata, 4 for SCap CB and 0x100
            // for panel differ. The bits accumulate across tests.
            m_bTPTest |= 4;
            TestResultInfo("\r\n\r\n//SCap CB Test is NG!");
            testItem.m_strMark += "\r\n\r\n//SCap CB Test is NG!";
        }
    }

    /**
     * Takes the four SCap rows from the raw frame and checks them like the CB test, against the
     * rawdata limits.
     */
    @Override
    protected void SCap_Rawdata_Test(FT_Item testItem)
    {
        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n");
        testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n";

        int[] arrThreshold = new int[4];
        arrThreshold[0] = m_iRxNum;
        arrThreshold[1] = m_iTxNum;
        arrThreshold[2] = m_iRxNum;
        arrThreshold[3] = m_iTxNum;

        // Defaults to the configured Tx count and is replaced by register 85 in V3TP mode, because
        // it is the row offset into the raw frame.
        int iTxNum = m_iTxNum;
        
	    SetCheckItem(m_Protocol.readReg(9));
        
        if(m_bV3TP)
		{
			if(m_Protocol.readReg(84) != 1)
				m_Protocol.writeReg(0x54, 1);
			
			iTxNum = m_Protocol.readReg(85);
			int iRxNum = m_Protocol.readReg(86);
			
			m_Protocol.SetTxRxNum(iTxNum, iRxNum);
			

			arrThreshold[0] = iRxNum;
	        arrThreshold[1] = iTxNum;
	        arrThreshold[2] = iRxNum;
	        arrThreshold[3] = iTxNum;
		}
        
        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        int[][] iCBBuffer = new int[virtualTxNum][virtualRxNum];
        int virtualRawTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int[][] iRawBuffer = new int[virtualRawTxNum][virtualRxNum];
       
	    m_Protocol.getRawData(iRawBuffer);

        // the self-capacitance rows follow the mutual rows in the raw data
        for (int row = 0; row < 4; row ++)
        {
            for (int col = 0; col < virtualRxNum; col ++)
            {
                // Rows iTxNum to iTxNum+3 of the raw frame become SCap rows 0 to 3. With iTxNum
                // 20, raw rows 20 to 23 are copied, so the raw buffer needs at least iTxNum+4
                // rows.
                iCBBuffer[row][col] = iRawBuffer[row+iTxNum][col];
                // Stores all four rows at full virtual width, ignoring the Rx and Tx caps applied
                // to the log.
                testItem.m_strData[row][col] = "" + iCBBuffer[row][col];
            }
        }

        int errorTimes = 0;

        for (int k = 0; k < testItem.m_FrameList.size(); k++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k);
            String cString;
            int temp;
            
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n";

                String cError = "\r\n========= Out of Threshold in SCap Proof On RawData Test:\r\n";
                String cTemp1 = "\r\n";
                cString = "";
                temp = 0;
                for (int n = 0; n < 2; n++)
                {
                    if (n == 0)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapRawData_ON_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapRawData_ON_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i]+",";
                            cTemp1 += String.format("%5d ", iCBBuffer[n][i]);

                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }

                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {               		
                    TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n";

                String cError = "\r\n========= Out of Threshold in SCap Proof Off RawData Test:\r\n";
                cString = "";
                String cTemp1 = "\r\n";
                temp = 0;
                for (int n = 2; n < 4; n++)
                {
                    if (2 == n)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapRawData_OFF_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapRawData_OFF_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i] + ",";
                            cTemp1 += String.format("%5d ", iCBBuffer[n][i]);

                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }

                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {
                    TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else
            {
                temp = 0;
                cString = "";
            }

            frameOne.m_strLogText = cString;
            frameOne.m_iColumn = virtualRxNum;
            frameOne.m_iLine = temp;
        }

		if(m_bV3TP && m_Protocol.readReg(84) != 0)
		{
			m_Protocol.writeReg(0x54, 0);
			Sleep(10);
		}		
        
        if (errorTimes == 0)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is PASS!");
            testItem.m_strMark += "\r\n\r\n//SCap Rawdata Test is PASS!";
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 2;
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is NG!");
            testItem.m_strMark += "\r\n\r\n//SCap Rawdata Test is NG!";
        }
    }

    @Override
    boolean SwitchToNoMapping()
    {
        int  iErrorCount = 0;

        // Acts only when register 83 reads 1 and 0x54 is not already 1; otherwise it returns true
        // without writing.
        if (1  ==  m_Protocol.readReg(83) &&  1 != m_Protocol.readReg(0x54))
        {
        	m_Protocol.writeReg(0x54, 1);
            
            // A read-back other than 1 is the only failure. The 20 ms wait happens either way.
            if(1  !=  m_Protocol.readReg(0x54))
            {
                iErrorCount++;
            }

            Sleep(20);
        }

        if (iErrorCount != 0)
        {
            TestResultInfo("Switch To NoMapping Failed!\r\n");
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks raw data divided by 10 against per-node limits for every frame, with registers 0x16
     * and 0xfb cleared during each frame.
     */
    @Override
    protected void PanelDiffer_Test(FT_Item testItem)
    {
    	// Returns without setting testItem.m_Result or logging anything.
    	if (m_iNormalizeType == 0)
            return;

        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        int[][] iRawData = new int[virtualTxNum][virtualRxNum];
        
        int iMapping = 0;
        if (m_bV3TP)
        {
            // switch to mapped mode, remember the previous state
        	iMapping = m_Protocol.readReg(84);

            if (iMapping != 0)
            {
                m_Protocol.writeReg(0x54, 0);
            }
        }

        TestResultInfo("\r\n\r\n==============================Test Item: -------- PannelDiffer Test \r\n\r\n");

        int Num = testItem.m_FrameList.size();
        int iFails = 0;
        
        for (int k_Index = 0; k_Index < Num; k_Index++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k_Index);

            // Saved and cleared for each frame, then restored after that frame is logged.
            int val = m_Protocol.readReg(0x16);
            m_Protocol.writeReg(0x16, 0);

            if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frameOne.m_FrameType)
            {
            	m_Protocol.writeReg(0x0a, 129);
            }

            // A clear that does not read back as 0 counts as a failure, so the test can be NG with
            // every node in range.
            int iDJYCheck_C = m_Protocol.readReg(0xfb);
            m_Protocol.writeReg(0xfb, 0);
            if (m_Protocol.readReg(0xfb) != 0)
            {
                iFails++;
            }

            // Only the third read is kept; the first two are overwritten.
            for (int m = 0; m < 3; m++)
            {
                m_Protocol.getRawData(iRawData);
            }

            String cTemp = "\r\n========= Out of Threshold in PanelDiffer Test: Min PanelDiffer = "
                    + m_Config.g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Min + ",Max PanelDiffer = "
                    + m_Config.g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Max + "\r\n";
            String cLog = "";
            String cTemp1 = "";
            
            // Walks the configured Tx/Rx counts rather than the virtual ones, so the buffer and
            // limit tables must be at least that large.
            for (int i = 0; i < m_iTxNum; i++)
            {
                cLog += "\r\n";
                cTemp1 += "\r\n";
                for (int j = 0; j < m_iRxNum; j++)
                {
                	// Stored values use integer division by 10, so 1234 becomes 123. Skipped nodes
                	// are stored this way too.
                	testItem.m_strData[i][j] = "" + iRawData[i][j]/10;
                	// m_bResult is 0 for in range, 1 for out of range and 2 for a node skipped
                	// because m_bInvalidNode is 0.
                	testItem.m_bResult[i][j] = 0;
                	
                	if(0 == m_Config.m_bInvalidNode[i][j])
                	{
                		cLog +=  "    / ";
                		cTemp1 += String.format("%5s ", "/");

                    	testItem.m_bResult[i][j] = 2;
                	}
                	else
                	{
                        iRawData[i][j] = iRawData[i][j]/10;

                        cLog +=  iRawData[i][j] + ",";
                        cTemp1 += String.format("%4d ", iRawData[i][j]);

                        int MinValue = m_Config.m_PanelDifferTest_Min_Node[i][j];
                        int MaxValue = m_Config.m_PanelDifferTest_Max_Node[i][j];

                        // The limits apply to the value after division.
                        if (iRawData[i][j] > MaxValue || iRawData[i][j] < MinValue)
                        {
                            cTemp += String.format("Point(%d, %d ): %d, max=%d min=%d\r\n",
                                    i + 1, j + 1, iRawData[i][j], MaxValue, MinValue);
                            testItem.m_bResult[i][j] = 1;
                            iFails++;
                        }
                	}
                }
            }

    		frameOne.m_strLogText = cLog;
            frameOne.m_iLine = m_iTxNum;
            frameOne.m_iColumn = m_iRxNum;

            TestResultInfo(cTemp1);
            // The threshold header is logged for every frame, even when no point fails.
            TestResultInfo(cTemp);

            // Restored in the reverse order of saving.
            m_Protocol.writeReg(0xfb, iDJYCheck_C);
            m_Protocol.writeReg(0x16, val);
        }

        if (m_bV3TP)
        {
        	m_Protocol.writeReg(0x54, iMapping);
        }

        if (0 == iFails)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n//PanelDiffer Test is PASS!");
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x100;
            TestResultInfo("\r\n//PanelDiffer Test is NG!");
        }
    }
}
