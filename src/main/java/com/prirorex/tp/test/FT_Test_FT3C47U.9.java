package com.prirorex.tp.test;

public class FT_Test_FT3C47U extends FT_Test_FT5X46 {

	/**
	 * Number of force touch channels at the end of the Tx and Rx blocks. With both at 0 the loops
	 * run no iterations and the test passes.
	 */
	int m_iForceTouchTx = 0;
	int m_iForceTouchRx = 0;
	protected boolean m_bV3TP;

	/**
	 * Reads one ADC frame in factory mode and keeps only the force touch channels. It then judges
	 * channel-to-ground and channel-to-channel resistance in kΩ against the configured thresholds.
	 * Any exception marks the item NG.
	 */
	void TestItem_ForceTouch_WeakShortTest(FT_Item Item) {

		boolean bTestResult = false;

		String strChannel_Channel =	"\r\n\r\nForce Touch Short Circuit (Channel and Channel):\r\n";
		String strChannel_Ground = "\r\n\r\nForce Touch Short Circuit (Channel and Ground):\r\n";
		String strTemp = "";
		String strRshort = "";
		String strFail = "";

		final float fMulNumber = 1.0f;
		final float fSensitivity = 25.1f;

		char btCap_Tx = 0;
		char btCap_Rx = 0;
		int iCT = 0;
		int i, j;
		int iFrameLen = 0;
		int[] iTemp1;
		int iComTimes = 1;
		int iDiff = 0;
		int iFailCount = 0;
		int Sum_Sen = 0;
		boolean bCapShort = false;
		// Mapping type written back at the end of the test
		char uMapType[] = { 1 };
		char uShort1[] = new char[1];
		char uTxNum[] = new char[1];
		char uRxNum[] = new char[1];

		TestResultInfo("\r\n\r\n==============================Test Item: -----  Force Touch Weak Short-Circuit Test \r\n\r\n");

		m_Protocol.enterWork();
		Sleep(50);
		// This register is read in work mode before factory mode is entered. A value above 5 other
		// than 0xFF selects the other formula in every loop of this test.
		m_Protocol._ReadReg(0xB1, uShort1);

		bCapShort = m_Config.g_stCfg_FT3C47_BasicThreshold.bForceTouch_WeakShortTest_CapShortTest;

		try {
			if (0 != m_Protocol.enterFactory()) {
				TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode."));
				throw new Exception("Enter factory Fail.");
			}
			m_Protocol._ReadReg(0xEB, uTxNum);

			if (0 != m_Protocol._ReadReg(0xEC, uRxNum)) {
				throw new Exception("Comm Fail.");
			}

			// Get Tx Rx
			btCap_Tx = uTxNum[0];
			btCap_Rx = uRxNum[0];
			iCT = btCap_Tx + btCap_Rx;
			// Frame layout: ground offset, channel cap, Tx block, Rx block, mutual reference, then
			// Tx and Rx water wave values. With 10 Tx and 6 Rx this is 2 + 32 + 1 = 35 values.
			iFrameLen = 2 + 2 * (btCap_Tx + btCap_Rx) + 1;
			m_Protocol.startScan(1);

			// Get adc data
			iTemp1 = new int[iFrameLen];
			for (i = 0; i < iComTimes; ++i) {
				// The length argument is twice the frame value count.
				int iRet = m_Protocol.WeakShort_GetAdcData(2 * iFrameLen, iTemp1, 1);
				Sleep(50);
				if (0 != iRet) {
					throw new Exception("GetAdcData Fail.");
				}
			}

			// Process and save adc data: keep only the force touch channels
			int iForceNum = m_iForceTouchTx + m_iForceTouchRx;
			// Same layout cut down to the force channels. With 1 Tx and 1 Rx force channel it is 2
			// * 3 + 1 = 7 values, with the mutual reference at index 4 and the water wave values
			// at 5 and 6.
			int iForceFrameLen = 2 * (m_iForceTouchTx + m_iForceTouchRx + 1) + 1;
			int iRxEnd = iCT + 2; // end of the Rx block, also the position of the mutual reference
			int iWaterStart = iCT + 3; // start of the water wave data
			int iForceWaterPos = iForceNum + 3;

			int[] arrTemp = new int[iForceFrameLen];

			arrTemp[0] = iTemp1[0];
			arrTemp[1] = iTemp1[1];
			// Save Tx Adc data
			System.arraycopy(iTemp1, btCap_Tx + 2 - m_iForceTouchTx, arrTemp, 2, m_iForceTouchTx);
			// Save Rx Adc data
			System.arraycopy(iTemp1, iRxEnd - m_iForceTouchRx, arrTemp, m_iForceTouchTx + 2, m_iForceTouchRx);
			arrTemp[iForceNum + 2] = iTemp1[iRxEnd];
			// Save Tx water wave Adc data
			System.arraycopy(iTemp1, iWaterStart + btCap_Tx - m_iForceTouchTx, arrTemp, iForceWaterPos, m_iForceTouchTx);
			// Save Rx water wave Adc data
			System.arraycopy(iTemp1, iFrameLen - m_iForceTouchRx, arrTemp, m_iForceTouchTx + iForceWaterPos, m_iForceTouchRx);

			int iChannelCap = iTemp1[1];
			int iChanRefer = iTemp1[iRxEnd];
			float[]Mstrsume = new float[iCT]; // res of Channel and Ground.
			float[]DeltaC = new float[iCT]; // res of Channel and Channel.

			int ichCGTH = m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_WeakShortTest_CG;
			int iGround = iTemp1[0] - 1024;

			strChannel_Ground += String.format("Drefp=Offset - 1024:    %5d\t\r\n", iChannelCap);
			strChannel_Ground += String.format("Doffset=Ground:  %5d\t\r\n", iGround);

			strRshort = "\r\nForce Touch Rshort(Ground):";
			strTemp = "Dsen:";
			strFail = "\r\n\r\nForce Touch Short Circuit (Channel and Ground):\r\n";
			iFailCount = 0;
			for (j = 0; j < iForceNum; ++j) {
				Sum_Sen = arrTemp[j + 2];
				strTemp += String.format("%5d\t", Sum_Sen);

				// Resistance of Channel and Ground
				int vcomref = iGround + 2047 - Sum_Sen;
				// Channels with vcomref <= 0 get no value and never count as failures.
				if (vcomref > 0) {
					if (uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) {
						iDiff = iChannelCap - Sum_Sen;
						// A non-positive difference is reported as exactly the threshold, which
						// does not fail.
						if (iDiff <= 0) {
							Mstrsume[j] = ichCGTH;
							strRshort += String.format("%.02f  ", Mstrsume[j]);
							continue;
						}
						Mstrsume[j] = (float) ((float) (Sum_Sen - iGround + 384) / iDiff * 57.0f - 1.2);
					} else {
						Mstrsume[j] = (Sum_Sen - iGround + 410) * fSensitivity * fMulNumber / vcomref - 3.f;
					}
					if (Mstrsume[j] < 0) Mstrsume[j] = 0;
					strRshort += String.format("%.02f  ", Mstrsume[j]);
					// A reading below ground fails even when the resistance passes.
					if (ichCGTH > Mstrsume[j] || (Sum_Sen - iGround) < 0) {
						iFailCount += 1;
						strFail += String.format("FS%02d: %.02f(kΩ),\t", (j + 1), Mstrsume[j]);
					}
				}
			}
			strRshort += "\r\n";
			strTemp += "\r\n";

			TestResultInfo(strChannel_Ground + strTemp + strRshort);
			if (iFailCount > 0) {
				TestResultInfo(strFail);
				bTestResult = false;
			} else {
				bTestResult = true;
			}

			int ichCCTH = m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_WeakShortTest_CC;
			strChannel_Channel += String.format("Drefp=Mutual:    %5d\t\r\n", iChanRefer);
			strChannel_Channel += String.format("Doffset=Offset - 1024:  %5d\t\r\n", iGround);
			strChannel_Channel += "Dsen:";
			// The reference for the second formula is never below iGround + 116.
			int iSum = Math.max(iChanRefer, (iGround + 116));

			strRshort = "\r\nForce Touch Rshort(Channel):";
			strFail = "\r\n\r\nForce Touch Short Circuit (Channel and Channel):\r\n";
			iFailCount = 0;
			for ( j = 0; j < iForceNum; ++j) {
				Sum_Sen = arrTemp[j + iForceNum + 3];
				strChannel_Channel += String.format("%5d\t", Sum_Sen);
				if ((uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) || (Sum_Sen - iChanRefer) >= 0) {
					if (uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) {
						iDiff = iChanRefer - Sum_Sen;
						if (iDiff <= 0) {
							DeltaC[j] = ichCCTH;
							strRshort += String.format("%.02f  ", DeltaC[j]);
							continue;
						}
						DeltaC[j] = (float) (Sum_Sen - iGround - 123) * 57 * fMulNumber / iDiff - 2f;
					} else {
						iDiff = Sum_Sen - iSum;
						// Avoids dividing by zero.
						if (iDiff == 0) iDiff = 1;
						// The integer part truncates before the float step: 100 * 24 / 7 gives
						// 342, not 342.86.
						DeltaC[j] = ((iGround + 2047 - iSum) * 24 / iDiff - 27) * fMulNumber - 6f;
					}
					strRshort += String.format("%.02f  ", DeltaC[j]);
					// The logged value is the one before clamping. Values down to -240 are clamped
					// to 0 and then fail. Lower values are skipped and never fail.
					if (DeltaC[j] < 0 && DeltaC[j] >= -240){
						DeltaC[j] = 0f;
					} else if (DeltaC[j] < -240){
						continue;
					}
					if (( DeltaC[j] <= 0) || (  DeltaC[j] < ichCCTH)) {
						iFailCount += 1;
						strFail += String.format("FS%02d: %.02f(kΩ),\t", (j + 1), DeltaC[j]);
					}
				}
			}

			strChannel_Channel += "\r\n";
			strRshort += "\r\n";
			TestResultInfo(strChannel_Channel + strRshort);

			// With the cap short option on, channel-to-channel failures are not final here. They
			// are checked again after calibration below.
			if (iFailCount > 0 && !bCapShort) {
				TestResultInfo(strFail);
				bTestResult = false;
			}

			// DeltaC is reused for the recheck, so values from the first pass must not carry over.
			for (i = 0; i < iCT; ++i) {
				DeltaC[i] = 0f;
			}
			if (bCapShort && (iFailCount != 0)) {
				// Calibration.
				m_Protocol._WriteReg(0x5E, (char)20);
				Sleep(3000);

				int[] iTempDataCap = new int[iFrameLen];
				int[] iTempDataOriginal = new int[iForceFrameLen];
				for (i = 0; i < iComTimes; ++i) {
					int iRet = m_Protocol.WeakShort_GetAdcData(2 * iFrameLen, iTempDataCap, 1);
					Sleep(50);
					if (0 != iRet) {
						throw new Exception("GetAdcData Fail.");
					}
					iTempDataOriginal[0] = iTempDataCap[0];
					iTempDataOriginal[1] = iTempDataCap[1];

					// Save Tx Adc data
					System.arraycopy(iTempDataCap, btCap_Tx + 2 - m_iForceTouchTx, iTempDataOriginal, 2, m_iForceTouchTx);
					// Save Rx Adc data
					System.arraycopy(iTempDataCap, iRxEnd - m_iForceTouchRx, iTempDataOriginal, m_iForceTouchTx + 2,
							m_iForceTouchRx);

					iTempDataOriginal[iForceNum + 2] = iTempDataCap[iRxEnd];

					// Save Tx water wave Adc data
					System.arraycopy(iTempDataCap, iWaterStart + btCap_Tx - m_iForceTouchTx, iTempDataOriginal,
							iForceWaterPos, m_iForceTouchTx);
					// Save Rx water wave Adc data
					System.arraycopy(iTempDataCap, iFrameLen - m_iForceTouchRx, iTempDataOriginal,
							m_iForceTouchTx + iForceWaterPos, m_iForceTouchRx);
				}

				strTemp = "\r\nOriginal:\r\n" ;
				for (j = 0; j < iForceNum; ++j)
				{
					Sum_Sen = iTempDataOriginal[j + iForceNum + 3];
					// Approximate
					if (((uShort1[0] > 5 && uShort1[0] != (char)0xFF) || (Sum_Sen - iChanRefer) >= 0) )
					{
						if (uShort1[0] > 5 && uShort1[0] != (char)0xFF) {
							iDiff = iChanRefer - Sum_Sen;
							if (iDiff <= 0) {
								DeltaC[j] = ichCCTH;
								strTemp += String.format("%.02f  ", DeltaC[j]);
								continue;
							}
							DeltaC[j] = (float) (Sum_Sen - iGround - 123) * 57 * fMulNumber / iDiff - 2f;
						} else {
							iDiff = Sum_Sen - iSum;
							if (iDiff == 0) iDiff = 1;
							DeltaC[j] = ((iGround + 2047 - iSum) * 24 / iDiff - 27) * fMulNumber - 6f;
						}
						strTemp += String.format("%.02f  ", DeltaC[j]);
						if (DeltaC[j] < 0 && DeltaC[j] >= -240){
							DeltaC[j] = 0f;
						}
					}
				}
				TestResultInfo(strTemp);

				boolean bCapResult = false;
				for (j = 0; j < iForceNum; ++j)
				{
					int index = j + iForceNum + 3;
					// Ratio of the first water wave reading to the reading after calibration. A
					// zero divisor gives infinity or NaN, not an exception, and NaN fails every
					// comparison below.
					double fRatio = ((double) arrTemp[index]) / iTempDataOriginal[index];
					if ((uShort1[0] > 5 && uShort1[0] != (char)0xFF))
					{
						if (fRatio < 0.99) {
							bCapResult = true;
							break;
						}
					}
					else
					{
						if (fRatio >= 1.1) {
							bCapResult = true;
							break;
						}
					}
				}
				// The scale factor grows with how far the ratio moved: 1.2, 1.6 or 2.
				if (bCapResult) {
					strTemp = "\r\nNG:\r\n";
					for (j = 0; j < iForceNum; ++j) {
						int index = j + iForceNum + 3;
						double fRatio = ((double) arrTemp[index]) / iTempDataOriginal[index];
						if (uShort1[0] > 5 && uShort1[0] != (char)0xFF) {
							if (fRatio >= 0.99) {
								DeltaC[j] = DeltaC[j] * 1.2f;
							} else if (fRatio > 0.97 && fRatio < 0.99) {
								DeltaC[j] = DeltaC[j] * 1.6f;
							} else if (fRatio < 0.97) {
								DeltaC[j] = DeltaC[j] * 2f;
							}
						} else {
							if (fRatio >= 1.12) {
								DeltaC[j] = DeltaC[j] * 2f;
							} else if (fRatio >= 1.04 && fRatio < 1.12) {
								DeltaC[j] = DeltaC[j] * 1.6f;
							} else if (fRatio < 1.04) {
								DeltaC[j] = DeltaC[j] * 1.2f;
							}
						}
						strTemp += String.format("%.02f  ", DeltaC[j]);
					}
					TestResultInfo(strTemp);
				}else {
					strTemp = "\r\nOK:\r\n" ;
					for ( j = 0; j < iForceNum; ++j) {
						strTemp += String.format("%.02f  ", DeltaC[j]);
					}
					TestResultInfo(strTemp );
				}

				strTemp = "\r\nOutofThreshold(<):\r\n" ;
				iFailCount = 0;
				for ( j = 0; j < iForceNum; ++j){
					if(DeltaC[j] < ichCGTH){
						iFailCount += 1;
						strTemp += String.format("FS%02d: %.02f(kΩ),\t", (j + 1), DeltaC[j]);
					}
				}
				if (iFailCount > 0) {
					TestResultInfo(strTemp );
					bTestResult = false;
				} else {
					bTestResult = true;
				}
			}
			if(m_bV3TP )
			{
				// Recover mapping mode.
				if(m_Protocol._WriteReg(0x54,(char)uMapType[0]) != 0 )
				{
					TestResultInfo("\r\nFailed to restore mapping type!\r\n " );
					bTestResult = false;
				}
			}

		} catch (Exception e) {
			bTestResult = false;
		}

		if (bTestResult) {
			Item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Force Touch Weak Short Test is OK.");
			Item.m_strMark = Item.m_strMark + "\r\n\r\n//Force Touch  Weak Short Test is OK.";
		} else {
			Item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n//Force Touch Weak Short Test is NG.");
			// Sets this item's failure bit in the shared result mask.
			m_bTPTest |= 0x20000;

			Item.m_strMark = Item.m_strMark + "\r\n\r\n//Force Touch Weak Short Test is NG.";
		}

	}
}
