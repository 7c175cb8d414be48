package com.prirorex.tp.test;

import fts.jni.bridge.FT_Protocol;

public class FT_Test_FT5X46 extends FT_Test {
    protected boolean m_bV3TP;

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
	if (m_bV3TP)
	{
	// Register 0x54 is saved here and restored after the test, so the test does not leave it
	// cleared.
	reg54  = m_Protocol.readReg(0x54);
	if (reg54 != 0) m_Protocol.writeReg(0x54 , 0x00);
	}

	TestResultInfo( "\r\n\r\n==============================Test Item: -----  Uniformity Test \r\n\r\n" );
	m_Protocol.writeReg(0x16, 0x01);
	// The old 0xFB value is kept so it can be written back at exit. The read-back below confirms
	// the write took effect.
	regFB = m_Protocol.readReg(0xFB);
	m_Protocol.writeReg(0xFB, 0x01);
	temp = m_Protocol.readReg(0xFB);
	if (temp != 1)
	{
		TestResultInfo("Write FIR Error");
		bTestResult =  false;
	}
	
	// The last frame read stays in iData and is the one all checks use.
	for (i = 0; i < 3; i++)		//skip the first 3 frames
	{
		m_Protocol.getRawData(iData);
	}

	for (fr = 0; fr < ti.m_FrameList.size(); fr++)
	{
		String strLog = "";
		FT_Frame frame = ti.m_FrameList.get(fr);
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
					// Only nodes whose m_bInvalidNode entry is 1 are compared.
					if (1 == m_Config.m_bInvalidNode[i][j])
					{
						// Worked example: neighbours 900 and 1000 give 100 * 100 / 1000 = 10, a
						// percent difference relative to the larger value.
						iMaxDivide = (Math.abs(iData[i][j] - iData[i][j - 1]));
						iUniMax = Math.max(iData[i][j] , iData[i][j - 1]);
						// Guards against division by zero when both neighbours read 0.
						if (iUniMax == 0) iUniMax = 1;
						iUniformity[i][j] = 100 * iMaxDivide / iUniMax;
						// Results are stored one column left, so this grid is Rx-1 wide, matching
						// m_iColumn below.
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
						// Results are stored one row up, so this grid is Tx-1 high, matching
						// m_iLine below.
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
		TestResultInfo( strLogRaw );
		TestResultInfo(strWarn);
	}
	// The min/max ratio check runs only when m_iBasic_Threshold[17] is 1.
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
		// Example: min 800 and max 1000 give 80, which fails if it is below
		// m_iBasic_Threshold[14]. If no node is compared, minRaw stays 30000 against maxRaw 1, so
		// the check passes.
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
		// Bit 0x0200 in m_bTPTest marks the uniformity failure.
		m_bTPTest |= 0x0200;
		TestResultInfo("\r\n\r\n//Uniformity Test is NG!");
	}
	}

}
