package com.prirorex.tp.test;

import fts.jni.bridge.FT_ConstData;

public class FT_Test_FT5X46 extends FT_Test{
	
	protected boolean m_bV3TP = false;
	
	protected void WeakShortTest(FT_Item item){
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n";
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


		// The test mode is read before entering factory mode. Values above 5, except 255, select
		// the reference-voltage formulas below.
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

		// iGrip stays -1 unless m_bV3TP is set, and it is written back only in that case.
		int iGrip = -1;
		if (m_bV3TP == true)
		{
			iGrip = m_Protocol.readReg(0x54);
			if (iGrip != 1)
				m_Protocol.writeReg(0x54, 1);
		}


		//[B] read param
		iTxNum = m_Protocol.readReg(0x02);
		iRxNum = m_Protocol.readReg(0x03);

		iChNum = iTxNum + iRxNum;
		// Buffer layout: [0] offset, [1] Drefp, then iChNum ground readings, then Dref1, then
		// iChNum channel readings. Example: 10 Tx + 20 Rx gives iChNum 30 and 63 entries, with
		// Dref1 at [32] and channel readings at [33..62].
		iAdcBufSize = (iChNum + 1) * 2 + 1; //Offset, then Drefp + channels and Dref1 + channels
		iAdcData = new int[iAdcBufSize];

		//[C] start scan

		m_Protocol.startScan(1);  
		Sleep(50);

		// The loop body runs exactly once.
		for (int iRead = 0; iRead < 1; iRead++)
		{
			//[D] read ADC data, the offset must lie in (0, 2000]
			m_Protocol.WeakShort_GetAdcData(iAdcBufSize * 2, iAdcData, 1);
			// The exception is caught at the end of the method and marks the item NG.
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
					// k + 2 + iTxNum + iRxNum + 1 equals k + iChNum + 3, so this dumps the
					// channel-to-channel block.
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
				if (FT_Frame.FRAME_TYPE.WEAK_SHORT_GC == frame.m_FrameType)
				{
					iThreshold = m_Config.m_iBasic_Threshold[30];

					// Example: an offset of 1100 gives a Doffset of 76.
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

						// This is the denominator of the formula at the else branch. When it is
						// not positive, the channel is skipped, keeps 0 and is not counted as a
						// failure.
						if (iDoffset + 2047 - iDsen <= 0)
							continue;

						if (i == iTxNum)
							strGroundLine+="\r\n";

						if (iTestMode > 5 && iTestMode != 255)
						{   //voltage reference based calculation
							int iGround;
							iGround = (iDrefp - iDsen);
							// A reading at or above Drefp is set to the threshold, so the check
							// below does not fail it.
							if (iGround <= 0) {
								fRsLcX[i] = iThreshold;
								strGroundLine += String.format("%.02f  ", fRsLcX[i]);
								continue; // Ground > Drefp
							}
							// Example: Dsen 500, Doffset 76, Drefp 1000 gives 808 / 500 * 57 - 1.2
							// = 90.91.
							fRsLcX[i] = (float)((float)(iDsen - iDoffset + 384) / iGround * 57.0f - 1.2);
						}
						else
						{
							// Example: Dsen 500, Doffset 76 gives 834 * 25.1 / 1623 - 3 = 9.90.
							fRsLcX[i] = (float)(((iDsen - iDoffset + 410) * 25.1 * 1) / (iDoffset + 2047 - iDsen) - 3);
						}
						
						if(fRsLcX[i]<0) fRsLcX[i] = 0;
						strGroundLine+=String.format("%.02f  ", fRsLcX[i]);
						if ((iThreshold > fRsLcX[i]) || (iDsen - iDoffset) < 0)
						{
							int iCount = i + 1;
							// The debug line is logged only once, at the twentieth failure.
							if(20 == ++iFailCount)
								TestResultInfo("CG iDoffset=" + iDoffset + ",iDsen=" + iDsen + ",fKcal=" + 1.0f +"\r\n");
							if (iCount <= iTxNum)
							{
								strTemp = String.format("Tx%02d: %.02f(k\u03a9),\t", iCount, fRsLcX[i]);
							}
							else {
								strTemp = String.format("Rx%02d: %.02f(k\u03a9),\t", i - iTxNum + 1, fRsLcX[i]);
								item.m_scWeakShortRx[i] = 1;
							}
							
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
					iThreshold = m_Config.m_iBasic_Threshold[31];
					iDoffset = iOffset - 1024;					//Doffset 
					strText = "\r\n\r\nShort Circuit (Channel and Channel): CC\r\n";

					strHead = "\r\n\r\nShort Circuit (Channel and Channel): \r\n";
					strHead += String.format("Drefp:    %5d\t\r\n", iDref1);
					strHead += String.format("Doffset:  %5d\t\r\n", iDoffset);
					strHead += "Dsen:";
					
					String strGroundLine="\r\nRshort(Channel):";
					// The CC reference is at least Doffset + 116.
					int fDrefp_CC=Math.max(iDref1,iDoffset+116);
					for (int i = 0; i < iChNum; i++)
				  {
						iDsen = iAdcData[iChNum + 2 + 1 + i];
						
						strHead += String.format("%5d\t", iDsen);
						if (i + 1 == iTxNum)
							strHead += "\r\n";
						
						// In the older modes, only channels reading at or above Dref1 are
						// evaluated.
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
								fRsLcZ[i] = ((iDsen - iDoffset - (float)123) * 57 * (float)1 / iChChannel - (float)2.0);
							}
							else
							{
								int iChChannel;
								iChChannel =iDsen - fDrefp_CC; 
								// Both operands are int, so a zero divisor would throw
								// ArithmeticException.
								if(iChChannel==0) iChChannel=1;
								// Integer division truncates before 27 and 6 are subtracted.
								fRsLcZ[i] = ((int)((24 * (iDoffset + 2047 - fDrefp_CC)) / iChChannel) - 27) * (float)1 - 6;
							}
							fR=fRsLcZ[i];
							// The unclamped value is logged before the range handling below.
							strGroundLine+=String.format("%.02f  ", fRsLcZ[i]);
							// Results in [-240, 0) become 0 and count as failures. Results below
							// -240 are skipped and never counted.
							if (fRsLcZ[i] < 0 && fRsLcZ[i] >= -240)
									fRsLcZ[i] = 0;
							else if (fRsLcZ[i] < -240)
									continue;
		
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
				frame.m_strLogText = "";
			}//for	
		}

		//[F] return to work mode					
		if (m_bV3TP)
				m_Protocol.writeReg(0x54, iGrip);

		}
		catch (Exception e) {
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
			// Bit 0x400 of m_bTPTest records the weak short failure.
			m_bTPTest |= 0x400;
			item.m_strMark += "\r\n\r\n//Weak Short Test is NG.";
		}
	}
	
	@Override
	public String ReadIC_ID(){
		String strIcName = "";
		//[A] enter factory Mode
		switchFactoryMode();
		
		//[B] Read ID
		m_Protocol.writeReg(0x50, 0x60);
		// After 0x60 is written to register 0x50, registers 0x60 to 0x6A are read, and each byte
		// becomes one character of the name.
		for (int i = 0; i < 11; i++)
		{
			int bIdData = m_Protocol.readReg(0x60 + i);
			strIcName += (char)bIdData;
		}
		
		//[C] switch to work Mode
		switchWorkMode();
		return strIcName;
	}
}
