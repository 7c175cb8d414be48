package com.prirorex.tp.test;

import fts.jni.bridge.FT_ConstData;

public class FT_Test_FT3C47U extends FT_Test_FT5X46 

{
	protected boolean m_bV3TP;

	@Override
	protected void WeakShortTest(FT_Item item)
	{		
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n";
		
		m_Protocol.enterWork();
		
		// The scan mode is read before switching to factory mode. It selects which resistance
		// formula each frame uses.
		int iScanMode = m_Protocol.readReg(0xB1);
		boolean GetOK = true;
		
		try {	
			
			int ret = m_Protocol.enterFactory();
	        if(ret != 0) {
	        		TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[ret]));			
	                throw new Exception(String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[ret]));
	        }
	        
	        int iSelfFreq = -1;
	        
	        // V3 panels must run with register 0x54 at 1. Its prior value is kept for restoring
	        // afterwards, and stays -1 otherwise.
	        if(m_bV3TP)
	        {
	        	iSelfFreq = m_Protocol.readReg(0x54);
		        
		        if(iSelfFreq != 1)
					m_Protocol.writeReg(0x54, 1);
	        }
	        
	        
	        int iTxNum = m_Protocol.readReg(0xEB);
			int iRxNum = m_Protocol.readReg(0xEC);
			int uSensorNum = iTxNum + iRxNum;
			// Buffer layout: [0] offset, [1] ground reference, [2..n+1] ground data, [n+2] channel
			// reference, [n+3..2n+2] channel data, where n = Tx + Rx. For example, Tx=10 and Rx=20
			// give 2*31+1 = 63 ints, with the last index at 62.
			int uAdcLenth = 2 * (iTxNum + 1 + iRxNum) + 1;				
			
	        m_Protocol.startScan(1);
			Sleep(50);
			
			int bAdcData_Single[] = new int[uAdcLenth];
			for (int i = 0; i < 1; i++) {
				m_Protocol.WeakShort_GetAdcData(2 * uAdcLenth, bAdcData_Single, 1);

				// An offset outside 1..2000 dumps both data blocks and aborts into the catch, so
				// the result is NG.
				if (bAdcData_Single[0] <= 0
						|| bAdcData_Single[0] > 2000) {

					TestResultInfo("iAdcData =================== :\r\n");
					item.m_strMark = item.m_strMark
							+ "iAdcData =================== :\r\n";
					String strTmp3 = "";
					for (int dv = 0; dv < uSensorNum; dv++) {
						strTmp3 = strTmp3 + bAdcData_Single[dv + 2] + ",";
						if (dv + 1 == iTxNum)
							strTmp3 = strTmp3 + "\r\n";
					}

					strTmp3 = strTmp3 + "\r\n";

					for (int dv = 0; dv < uSensorNum; dv++) {
						// This is dv + n + 3, the channel-to-channel block.
						strTmp3 = strTmp3 + bAdcData_Single[dv + 2
								+ iTxNum + iRxNum + 1] + ",";
						if (dv + 1 == iTxNum)
							strTmp3 = strTmp3 + "\r\n";
					}

					strTmp3 = strTmp3 + "\r\n";
					TestResultInfo(strTmp3);

					throw new Exception("Get AdcData Error, Offset = "
							+ bAdcData_Single[0]);
				}
			}
            
			int nDoffset = bAdcData_Single[0];
            int nDref = bAdcData_Single[1];
            int nDref2 = bAdcData_Single[uSensorNum + 2];
			
			String strFormat1 = "\r\n\r\n通道间数据：\r\n";
			String strFormat2 = "\r\n对地数据:\r\n";

			for (int iTxIdx = 0; iTxIdx <= uSensorNum; iTxIdx++) {
				String strTemp = "";
				if (iTxIdx == 0) {
					strTemp = String.format("Ch%02d: %4d,\t", iTxIdx,
							bAdcData_Single[iTxIdx]);
				} else if (iTxIdx <= iTxNum) {
					strTemp = String.format("Tx%02d: %4d,\t", iTxIdx,
							bAdcData_Single[iTxIdx]);
				} else {
					strTemp = String.format("Rx%02d: %4d,\t", iTxIdx - iTxNum,
							bAdcData_Single[iTxIdx]);
				}

				if (iTxIdx % 10 == 0) {
					strFormat2 = strFormat2 + "\r\n" + strTemp;
				} else {
					strFormat2 += strTemp;
				}
				
				if (iTxIdx == 0) {
					strTemp = String.format("Ch%02d: %4d,\t", iTxIdx,
							bAdcData_Single[iTxIdx + 1 + uSensorNum]);
				} else if (iTxIdx <= iTxNum) {
					strTemp = String.format("Tx%02d: %4d,\t", iTxIdx,
							bAdcData_Single[iTxIdx + 1 + uSensorNum]);
				} else {
					strTemp = String.format("Rx%02d: %4d,\t", iTxIdx - iTxNum,
							bAdcData_Single[iTxIdx + 1 + uSensorNum]);
				}
				

				if (iTxIdx % 10 == 0) {
					strFormat1 = strFormat1 + "\r\n" + strTemp;
				} else {
					strFormat1 += strTemp;
				}
			}

			String strOffset = String.format("\r\n\r\nOffset: %d", nDoffset);

			// ////////////////////////////////////////////////////
			int iResult = 0;
			float fKcal = 1.0f;	
			int nRowData = 0;
			int nDsen = 0;
			int nDrefp = -1;
			String strFormat3 = "Drefp:    %5d\t\r\n";
			String strFormat4 = "Doffset:  %5d\t\r\n";
			String strFormat5 = "Dsen:";
			int kongjuGC = 0;
			float Kohm_pf[] = new float[uSensorNum];
			float Kohm_pf2[] = new float[uSensorNum];
			int nDsenMax = 0;

			for (int m = 0; m < uSensorNum; m++) {
				Kohm_pf[m] = 0.0f;
				Kohm_pf2[m] = 0.0f;
			}

			// ///////////////////////////////////////////////////////////////////////////////////
			// //////Short Test
			for (int iFameNo = 0; iFameNo < item.m_FrameList.size(); iFameNo++) {
				FT_Frame retFrame = item.m_FrameList.get(iFameNo);
			
				if (FT_Frame.FRAME_TYPE.WEAK_SHORT_GC == retFrame.m_FrameType) {
										
					iResult = m_Config.g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CG;
					nRowData = 0;
					
					strFormat2 = "\r\n\r\nShort Circuit (Channel and Ground):\r\n";

					
					nDrefp = nDref;
					nDsen = nDoffset - 1024;
					
					
					strFormat2 += String.format(strFormat3, nDref);
					strFormat2 += String.format(strFormat4, nDoffset
							- 1024);
					strFormat2 += strFormat5;

					String strFormat6 = "\r\nRshort(Ground):";
					String strFormat7 = "\r\n\r\nShort Circuit (Channel and Ground): GC\r\n";

					kongjuGC = 0;
					
					for (int iTxIdx2 = 0; iTxIdx2 < uSensorNum; iTxIdx2++) {
						nRowData = bAdcData_Single[iTxIdx2 + 2];		
						
						if (iTxIdx2 == 0) {
							strFormat2 += String.format("%5d\t", nRowData);
						} else if (iTxIdx2 <= iTxNum) {
							strFormat2 += String.format("%5d\t", nRowData);
						} else {
							strFormat2 += String.format("%5d\t", nRowData);
						}

						if (iTxIdx2 + 1 == iTxNum) {
							strFormat2 += "\r\n";
						}

						// Only channels reading below offset + 1023 are evaluated for ground
						// shorts.
						if (nDsen + 2047 - nRowData > 0) {
							if (iTxIdx2 == iTxNum) {

								strFormat6 += "\r\n";
							}
							if (iScanMode > 0x05 && iScanMode != 0xFF) {
								// A reading at or above the reference would make the divisor zero
								// or negative. The threshold itself is logged instead, and the
								// channel is not counted.
								if (nDrefp - nRowData <= 0) {
									Kohm_pf2[iTxIdx2] = iResult;

									strFormat6 += String.format("%.02f  ",
											Kohm_pf2[iTxIdx2]);

									continue;
								}

								// Worked example: nDsen=0, nRowData=100, nDrefp=500 gives
								// (484/400)*57 - 1.2 = 67.77.
								Kohm_pf2[iTxIdx2] = (float) (((float) (nRowData - nDsen + 384) / (float) (nDrefp - nRowData)) * 57 - 1.2);

							} else {

								Kohm_pf2[iTxIdx2] = (float) (((nRowData - nDsen + 410) * 25.1 * 1) / (nDsen + 2047 - nRowData) - 3.0);
							}
							
							if (Kohm_pf2[iTxIdx2] < 0.0f)
								Kohm_pf2[iTxIdx2] = 0.0f;
							strFormat6 = strFormat6 + String.format("%.02f  ",
									Kohm_pf2[iTxIdx2]);
							
							// A channel passes only when its value reaches the threshold and its
							// reading is not below nDsen.
							if (!(iResult > Kohm_pf2[iTxIdx2]) && nRowData - nDsen >= 0)
								continue;

							kongjuGC++;

							// The diagnostic line is printed once, on the twentieth failing
							// channel.
							if (20 == kongjuGC) {
								String strResult = "CG iDoffset="
										+ nDsen
										+ ",iDsen="
										+ nRowData
										+ ",fKcal="
										+ fKcal + "\r\n";

								TestResultInfo(strResult);
							}

							String strTemp = "";
							if (iTxIdx2 + 1 <= iTxNum) {
								
								strTemp = String.format("%s%02d: %.02f(k%s),\t", "Tx", iTxIdx2 + 1, Kohm_pf2[iTxIdx2], "\u03A9");

							} else {
								strTemp = String.format("%s%02d: %.02f(k%s),\t", "Rx", iTxIdx2 + 1 - iTxNum,
										Kohm_pf2[iTxIdx2], "\u03A9");

								item.m_scWeakShortRx[iTxIdx2] = 1;
							}
							
							// A line break is inserted before every tenth failing entry.
							if (kongjuGC % 10 == 0)
								strFormat7 = strFormat7 + "\r\n";

							strFormat7 = strFormat7 + strTemp;
							
						}

					}
					
					strFormat2 = strFormat2 + "\r\n" + strFormat6;
						
					// The item fails only when at least one channel fell below its threshold.
					if (kongjuGC > 0) {
						TestResultInfo(strFormat7);
						item.m_strMark = item.m_strMark + strFormat7;

						// 有相应阀值的内容输出才设为FALSE
						GetOK = false;							
					}
					
				} else if (FT_Frame.FRAME_TYPE.WEAK_SHORT_CC == retFrame.m_FrameType) {
					iResult = m_Config.g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CC;
					nRowData = 0;
					int nShort2 = nDoffset - 1024;
					String strFormat7 = "\r\n\r\nShort Circuit (Channel and Channel): CC\r\n";
					
					String strFormat6 = "\r\n\r\nShort Circuit (Channel and Channel): \r\n";
					strFormat6 += String.format(strFormat3, nDref2);
					strFormat6 += String.format(strFormat4, nShort2);
					strFormat6 += String.format(strFormat5);
					String strFormat8 = "\r\nRshort(Channel):";
					
					kongjuGC = 0;

					
					nRowData = 0;

					
					// The divisor baseline is never below offset - 1024 + 116.
					nDsenMax = Math.max(nDref2, nShort2 + 116);

					for (int iTxIdx2 = 0; iTxIdx2 < uSensorNum; iTxIdx2++) {
						nRowData = bAdcData_Single[iTxIdx2 + uSensorNum + 3];


						if (iTxIdx2 == 0) {
							strFormat6 += String.format("%5d\t", nRowData);
						} else if (iTxIdx2 <= iTxNum) {
							strFormat6 += String.format("%5d\t", nRowData);
						} else {
							strFormat6 += String.format("%5d\t", nRowData);
						}

						if (iTxIdx2 + 1 == iTxNum) {
							strFormat6 += "\r\n";
						}
						
						// In the lower scan modes, channels reading under the channel reference
						// are not evaluated.
						if (!(iScanMode > 0x05 && iScanMode != 0xFF) && nRowData - nDref2 < 0)
							continue;

						if (iTxIdx2 == iTxNum) {
							strFormat8 += "\r\n";
						}
						
						if (iScanMode > 0x05 && iScanMode != 0xFF) {							
							if (nDref2 - nRowData <= 0) {
								Kohm_pf[iTxIdx2] = iResult;
								strFormat8 += String.format("%.02f  ",
										Kohm_pf[iTxIdx2]);
								
								continue;
							}

							Kohm_pf[iTxIdx2] = (float) (nRowData - nShort2 - 123) * 57 * 1.0f / (nDref2 - nRowData) - 2.0f;

						} else {
							int nDiv = nRowData - nDsenMax;
							// Keeps the integer division below from dividing by zero.
							if (nDiv == 0)
								nDiv = 1;
							
							// integer arithmetic before the conversion to float
							Kohm_pf[iTxIdx2] = ((nShort2 + 2047 - nDsenMax) * 24 / nDiv - 27) * 1.0f - 6.0f;
						}
						
			
						strFormat8 = strFormat8 + String.format("%.02f  ",
									Kohm_pf[iTxIdx2]);	
						
						// Values in [-240, 0) become 0 and then count as failures below. Anything
						// under -240 is dropped without being counted.
						if (Kohm_pf[iTxIdx2] < 0 && Kohm_pf[iTxIdx2] >= -240.0f) {
							Kohm_pf[iTxIdx2] = 0.0f;
						} else if (Kohm_pf[iTxIdx2] < -240.0f) {
							continue;
						} 

						if (Kohm_pf[iTxIdx2] <= 0 || Kohm_pf[iTxIdx2] < iResult) {
							kongjuGC++;

							if (20 == kongjuGC) {
								
								String strResult = "CC iDoffset="
										+ nShort2
										+ ", iDsen="
										+ nRowData
										+ ", fKcal="
										+ fKcal + "\r\n";
								TestResultInfo(strResult);
							}
							String strTemp = "";
							if (iTxIdx2 + 1 <= iTxNum) {
								strTemp = String.format("%s%02d: %.02f(k%s),\t", "Tx", iTxIdx2 + 1, Kohm_pf[iTxIdx2], "\u03A9");
								item.m_mcWeakShortTx[iTxIdx2] = 1;

							} else {
								strTemp = String.format("%s%02d: %.02f(k%s),\t", "Rx", iTxIdx2 + 1 - iTxNum,
										Kohm_pf[iTxIdx2], "\u03A9");
								item.m_mcWeakShortRx[iTxIdx2 - iTxNum] = 1;
							}
							
							
							if (kongjuGC % 10 == 0)
								strFormat7 = strFormat7 + "\r\n";

							strFormat7 = strFormat7 + strTemp;
						}

					}
					
					strFormat6 = strFormat6 + "\r\n" + strFormat8;
					
					if (kongjuGC > 0) {
						TestResultInfo(strFormat7);
						item.m_strMark = item.m_strMark	+ strFormat7;
						// 有相应阀值的内容输出才设为FALSE
						GetOK = false;					
					}

					
				}
				
				// The frame's log text is cleared after each frame is processed.
				retFrame.m_strLogText = "";
				
			}
			
			// restore the original value of register 0x54
			if (m_bV3TP)
				m_Protocol.writeReg(0x54, iSelfFreq);
			}
		catch (Exception e)
		{			
			TestResultInfo("Get AdcData Exception:\r\n");
			// Any exception, including a failed factory-mode entry, makes the test NG.
			GetOK	=	false;
		}
	
		if (GetOK) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n" + "//Weak Short Test is OK.");
			item.m_strMark = item.m_strMark + "\r\n\r\n" + "//Weak Short Test is OK.";
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n" + "//Weak Short Test is NG.");
			// Bit 0x400 records a weak-short failure in the overall result mask.
			m_bTPTest |=  0x400;
			
			item.m_strMark = item.m_strMark + "\r\n\r\n" + "//Weak Short Test is NG.";
		}
	}
	
	@Override
	public String	ReadIC_ID()
	{
		// Factory mode is held only while the ID registers are read, then work mode is restored.
		switchFactoryMode();
		m_Protocol.writeReg(0x50, 0x60);
		
		String strIC_ID = "";
		// Eleven consecutive registers from 0x60 are read, each value taken as one char.
		for (int i = 0; i < 11; i++) {
			int reg = m_Protocol.readReg(0x60 + i);
			strIC_ID += (char) reg;
		}
		
		switchWorkMode();
		return strIC_ID;
	}	
}
