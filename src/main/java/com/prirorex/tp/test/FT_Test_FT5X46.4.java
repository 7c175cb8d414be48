package com.prirorex.tp.test;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class FT_Test_FT5X46 extends FT_Test {

	protected boolean m_bV3TP;
	
	/**
	 * Runs the noise test and stores Pass or NG in item.m_Result. Every failure ends in the catch
	 * below, so the method itself never throws.
	 */
	protected void TestItem_NoiseTest(FT_Item item) {
		boolean bResult = true;
		boolean bFWProcess = false;
		char chValue[] = new char[1];
		char chFir[] = new char[1];
		char chSwitch[] = new char[1];
		Vector<int[][]> SampleList = new Vector<int[][]>();

		try {
			Exception ex = null;
			int iRet = m_Protocol.enterFactory();
			Sleep(20);

			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Enter factory Mode!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}
			
			iRet = m_Protocol._ReadReg(0x1A, chSwitch);
			Log.e("noise", "strSwitch=" + (int) chSwitch[0]);

			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Enter work Mode!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}
				
			// FW processing is used only when threshold 56 is 0 and register 0x1A reads 1.
			if (m_Config.m_iBasic_Threshold[56] == 0
					&& 0x01 == chSwitch[0])
				bFWProcess = true;
			
			if(m_Config.m_iBasic_Threshold[40] != 0){//if open gloved mode,the write 1 to register
				TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test In Glove Mode\r\n\r\n");
				iRet = m_Protocol._WriteReg(0xF6, 0x01);	
				if(iRet != 0){
					ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw ex;
				}
			}else{
				TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");
			}	
			iRet = m_Protocol._WriteReg(0x06, 0x01);
			Sleep(200);
			iRet = m_Protocol._ReadReg(0x06, chValue);
			Log.e("noise", "chValue=" + (int) chValue[0]);
			if (iRet != 0 || (0x01 != chValue[0]))
			{
				ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}

			// keep the current 0xFB value to restore it afterwards
			iRet = m_Protocol._ReadReg(0xFB, chFir);
			Sleep(10);
			Log.e("noise", "chFir=" + (int) chFir[0]);
			iRet = m_Protocol._WriteReg(0xFB, 0x01);
			Sleep(100);
			if (iRet != 0) {
				ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
				TestResultInfo(ex.getMessage());
				throw ex;
			}

			if (m_bV3TP) {
				// switch to mapping type 0 if another one is set
				m_Protocol._ReadReg(0x54, chSwitch);
				Log.e("noise", "strSwitch=" + (int) chSwitch[0]);
				if (chSwitch[0] != '\0'
						&& m_Protocol._WriteReg(0x54, '\0') != 0) {
					ex = new Exception(
							"\r\nFailed to switch mapping type!\r\n ");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to switch mapping type!\r\n");
				}
			}
			 long currTime = System.currentTimeMillis();
			 int chNewFir = m_Config.m_iBasic_Threshold[68];
			 iRet = m_Protocol._WriteReg(0x0A, chNewFir);
			 Sleep(20);
			 if (iRet != 0) {
			 ex = new Exception("\r\nFailed to Write Reg!\r\n ");
			 TestResultInfo(ex.getMessage());
			 throw new Exception("\r\nFailed to switch mapping type!\r\n");
			 }
			 // A nonzero value triggers 30 scans 20 ms apart, about 600 ms plus scan time, as the
			 // log line below reports.
			 if(chNewFir !=0){
				 for (int i = 0; i < 30; i++)
				 {
					 iRet = m_Protocol.startScan(0x01);
					 Sleep(20);	
					 Log.e("force", "startScan = "+ iRet);
				 }
			 }
		
			 Log.e("force", "chNewFir="+chNewFir+", time="+(System.currentTimeMillis() - currTime));

			int iScanCount = m_Config.m_iBasic_Threshold[35];
			int iIntervalTime = m_Config.m_iBasic_Threshold[36];
			boolean bSampModeFrame = m_Config.m_iBasic_Threshold[37] == 0;// different
																			// sample
																			// mode
			int iDiscardFrames = m_Config.m_iBasic_Threshold[39];
			// Cleared first because the division below treats each entry as a sum over the
			// collected samples.
			for (int i = 0; i < m_NoiseData.length; i++) {
				for (int j = 0; j < m_NoiseData[i].length; j++)
					m_NoiseData[i][j] = 0.0f;
			}

			if (bFWProcess) {
				// set scan times
				Log.e("force", "bFWProcess="+bFWProcess+", iScanCount="+iScanCount);
				iRet = m_Protocol._WriteReg(0x1C, iScanCount);
				Sleep(10);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				iRet = m_Protocol._WriteReg(0x1B, 0x01);
				Sleep(20);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				// Up to three tries. The third failure throws.
				for (int j = 0; j < 3; j++) {
					iRet = GetRawData();
					if (iRet == 0)
						break;
					else if (j >= 2 && iRet != 0) {
						String strMessage = String.format(
								"\r\nGet Raw Data, Times: %d, Error Code: 0x%x",
								j + 1, iRet);
						TestResultInfo(strMessage);
						throw new Exception(strMessage);
					}
				}

				// Copies a fixed 80 x 80 block, so both arrays must be at least that size.
				for (int i = 0; i < 80; i++) {
					for (int j = 0; j < 80; j++)
						m_NoiseData[i][j] = m_RawData[i][j];
				}
			} else {
				Log.e("force", "bFWProcess="+bFWProcess+", bSampModeFrame="+bSampModeFrame);
				// Three reads are made. Only a failure on the third read throws; failures on the
				// first two are ignored.
				for (int i = 0; i < 3; i++) {
					iRet = GetRawData();

					if (i >= 2 && iRet != 0) {
						String strMessage = String.format(
								"\r\nGet Raw Data, Times: %d, Error Code: 0x%x",
								i + 1, iRet);
						TestResultInfo(strMessage);
						throw new Exception(strMessage);
					}
				}

				if (bSampModeFrame)
					SampeleByFrame(iScanCount, SampleList);
				else
					SampleByTime(iIntervalTime, SampleList);

				float fNoiseRawdata[][] = new float[80][80];
				for (int i = 0; i < m_iTxNum; i++) {
					for (int j = 0; j < m_iRxNum; j++) {
						// With no samples the entries keep their value instead of being divided by
						// zero.
						int iScanCountAct = SampleList.size();
						if (iScanCountAct > 0)
							m_NoiseData[i][j] /= iScanCountAct;
					}
				}

				// The averages move into fNoiseRawdata and m_NoiseData is reset. Only threshold 38
				// values 0 to 3 pick a calculation; any other value leaves the noise data all
				// zero.
				for (int i = 0; i < m_NoiseData.length; i++) {
					for (int j = 0; j < m_NoiseData[i].length; j++) {
						fNoiseRawdata[i][j] = m_NoiseData[i][j];
						m_NoiseData[i][j] = 0.0f;
					}
				}

				if (m_Config.m_iBasic_Threshold[38] == 0)
					CaculateNoiseBaseOnAve(fNoiseRawdata, SampleList);
				else if (1 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseBaseOnMax(fNoiseRawdata, SampleList);
				else if (2 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseBaseOnMaxMin(fNoiseRawdata, SampleList);
				else if (3 == m_Config.m_iBasic_Threshold[38])
					CaculateNoiseNegAndMinRawdata(fNoiseRawdata, SampleList);
			}

			char chNoiseValue[] = new char[1];

			// 0: thresholds from the noise value of the FW, otherwise a fixed threshold
			int iEnterWorkNoiseCheck = m_Config.m_iBasic_Threshold[54];
			if (iEnterWorkNoiseCheck == 0) {
				// Without glove mode, the noise value comes from register 13 under FW processing.
				// Otherwise it comes from 0x80, which is read in work mode before returning to
				// factory mode. In glove mode it comes from 0xF7.
				if (0 == m_Config.m_iBasic_Threshold[40]) {
					if (bFWProcess) {
						iRet = m_Protocol._ReadReg(13, chNoiseValue);
						Log.e("noise", "chNoiseValue2=" + (int) chNoiseValue[0]);
					} else {
						Sleep(10);
						m_Protocol.enterWork();

						Sleep(100);
						iRet = m_Protocol._ReadReg(0x80, chNoiseValue);
						Log.e("noise", "chNoiseValue3=" + (int) chNoiseValue[0]);

						Sleep(100);
						iRet = m_Protocol.enterFactory();
						Sleep(100);

						if (iRet != 0) {
							ex = new Exception(
									"\r\nFailed to enter factory!\r\n ");
							TestResultInfo(ex.getMessage());
							throw ex;
						}
					}

				} else {
					iRet = m_Protocol._ReadReg(0xF7, chNoiseValue);
					Log.e("noise", "chNoiseValue1=" + (int) chNoiseValue[0]);

					if (iRet != 0) {
						ex = new Exception("\r\nFailed to Read  Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}
				}
			}

			String strResult[] = new String[1];
			strResult[0] = "\r\n";
			Vector<NodeVal> vTX = new Vector<NodeVal>();
			AnalyzeInfo analyzeInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);
			int iRawTSL[][] = new int[80][80];
			int iRawTSH[][] = new int[80][80];
			boolean bMCapResult = true;
			// The coefficient is a percentage of the noise value read above. Without FW processing
			// that value is scaled by 4 first. E.g. coefficient 80 and value 25 give 20 with FW
			// processing and 80 without.
			for (int i = 0; i < m_iTxNum; i++) {
				for (int j = 0; j < m_iRxNum; j++) {
						if (iEnterWorkNoiseCheck == 0) {
							if (bFWProcess) {
								iRawTSL[i][j] = (int) ((m_Config.m_NoistTestCoefficient_Node[i][j]
										* chNoiseValue[0] / 100f));
							} else {
								iRawTSL[i][j] = (int) ((m_Config.m_NoistTestCoefficient_Node[i][j]
										* chNoiseValue[0] * 4 / 100f));
							}
						}	 else
							iRawTSL[i][j] = m_Config.m_iBasic_Threshold[55];
					}
				}
				// In max mode with threshold 69 set, frames are judged one at a time, and the loop
				// stops once iGoodFrameToAve frames fail. E.g. threshold 69 = 3 and 10 samples:
				// the third failing frame ends the loop and its absolute values become the noise
				// data. Otherwise the noise data is the per-node maximum of absolute values over
				// the passing frames.
				if (1 == m_Config.m_iBasic_Threshold[38]
						&& 0 != m_Config.m_iBasic_Threshold[69] && !bFWProcess) {
					// Clamped to 1..sample count. With no samples it becomes 0, the loop never
					// runs, and the all-zero fAveRawdata is taken as the noise data.
					int iGoodFrameToAve = Math.max(1,
							m_Config.m_iBasic_Threshold[69]);
					iGoodFrameToAve = Math.min(SampleList.size(),
							iGoodFrameToAve);
					float fAveRawdata[][] = new float[80][80];
					Vector<int[][]> vGoodFrames = new Vector<int[][]>();
					int iBadCount = 0;
					for (int k = 0; k < SampleList.size()
							&& iBadCount < iGoodFrameToAve; k++) {
						strResult[0] = "\r\n";
						vTX.removeAllElements();
						int[][] CurrentNoiseData = SampleList.elementAt(k);
						for (int i = 0; i < m_iTxNum; i++) {
							for (int j = 0; j < m_iRxNum; j++) {
								fAveRawdata[i][j] = Math
										.abs(CurrentNoiseData[i][j]);
							}
						}

						bMCapResult = AnalyzeTestResultMCapZero(fAveRawdata,
								iRawTSH, iRawTSL, m_Config.m_bInvalidNode,
								analyzeInfo, strResult, vTX);
						if (!bMCapResult) {
							iBadCount++;
						} else
							vGoodFrames.add(CurrentNoiseData);
					}
					if (iBadCount >= iGoodFrameToAve) {
						for (int i = 0; i < fAveRawdata.length; i++) {
							for (int j = 0; j < fAveRawdata[i].length; j++)
								m_NoiseData[i][j] = fAveRawdata[i][j];
						}
					} else {
						for (int i = 0; i < fAveRawdata.length; i++) {
							for (int j = 0; j < fAveRawdata[i].length; j++)
								m_NoiseData[i][j] = 0;
						}

						for (int k = 0; k < vGoodFrames.size(); k++) {
							int[][] CurrentNoiseData = vGoodFrames
									.elementAt(k);
							for (int i = 0; i < m_iTxNum; i++) {
								for (int j = 0; j < m_iRxNum; j++)
									m_NoiseData[i][j] = Math.max(
											m_NoiseData[i][j],
											Math.abs(CurrentNoiseData[i][j]));
							}
						}
					}

					strResult[0] = "\r\n";
					vTX.removeAllElements();
					bMCapResult = AnalyzeTestResultMCapZero(m_NoiseData,
							iRawTSH, iRawTSL, m_Config.m_bInvalidNode,
							analyzeInfo, strResult, vTX);
				} else
					bMCapResult = AnalyzeTestResultMCapZero(m_NoiseData, iRawTSH,
							iRawTSL, m_Config.m_bInvalidNode, analyzeInfo,
							strResult, vTX);

				TestResultInfo(strResult[0]);
				if (!bMCapResult) {
					int iErrorType = 2;
					PrintNodeValue(vTX, "\r\n Out of Threshold in Noise Test:\r\n",
							iErrorType);
					bResult = false;
				}

				// mark the nodes out of threshold
				for (int k = 0; k < vTX.size(); k++) {
					NodeVal val = vTX.elementAt(k);
					// Node rows and columns are 1-based.
					item.m_bResult[val.iRow - 1][val.iCol - 1] = 1;
				}

				double fMaxValue = 0.0;
				// If every node is invalid, Max 0 and Min 1000 are reported and the average stays
				// 0.
				double fMinValue = 1000.0;
				double fTotal = 0.0;
				int iAverageCount = m_iTxNum * m_iRxNum;
				int iMinAverage = 0;

				String strMessage = "";
				int iWidth = m_iRxNum;
				int iHeight = m_iTxNum;
				FT_Frame frame = item.m_FrameList.get(0);

				for (int i = 0; i < iHeight; i++) {
					strMessage += "\r\n";
					for (int j = 0; j < iWidth; j++) {
						strMessage += String.format("%.2f,", m_NoiseData[i][j]);
						// Nodes marked 0 are left out of max, min and average, and are marked 2 in
						// the item result.
						if (m_Config.m_bInvalidNode[i][j] == 0) {
							iAverageCount--;
							item.m_bResult[i][j] = 2;
							continue;
						}
							

						fMaxValue = Math.max(fMaxValue, m_NoiseData[i][j]);
						fMinValue = Math.min(fMinValue, m_NoiseData[i][j]);
						fTotal += m_NoiseData[i][j];
						item.m_strData[i][j] = String.format("%.2f,",
								m_NoiseData[i][j]);

						frame.m_strLogText = strMessage;
						frame.m_iColumn = m_iRxNum;
						frame.m_iLine = m_iTxNum;
					}
				}

				if (iAverageCount > 0)
					fTotal /= iAverageCount;

				if (iEnterWorkNoiseCheck != 0) {
					strMessage = String
							.format("\r\nNoise:Max: %.2f, Min: %.2f, Avg: %.2f ",
									fMaxValue, fMinValue, fTotal);
				} else {
					strMessage = String
							.format("\r\nNoise:Original Value: %d, Max: %.2f, Min: %.2f, Avg: %.2f ",
									(int) chNoiseValue[0], fMaxValue, fMinValue,
									fTotal);
				}
				TestResultInfo(strMessage);

				// get rawdata after stop scan
				int iMinRawdata = 0xFFFF;
				// In glove mode, the minimum raw value over nodes marked 1 is compared with
				// threshold 41. Falling below it fails the test without skipping the restores.
				// With no such node the minimum stays 0xFFFF.
				if (0 != m_Config.m_iBasic_Threshold[40]) {
					m_Protocol._WriteReg(0x0A, 0x00);
					iRet = m_Protocol._WriteReg(0x06, 0x00);
					if (iRet != 0) {
						ex = new Exception("\r\nFailed to write Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}

					// cache data after stop scan
					for (int i = 0; i < 3; i++) {
						GetRawData();
					}

					for (int i = 0; i < m_iTxNum; i++) {
						for (int j = 0; j < m_iRxNum; j++) {
							if (m_Config.m_bInvalidNode[i][j] == 0)// 如果为0，则认为是无效点;1为有效点；2为无效，但保留点;
							{
								iRawTSL[i][j] = -1;
								continue;
							} else if (m_Config.m_bInvalidNode[i][j] == 2) {
								iRawTSL[i][j] = -1;
								continue;
							} else {
								if (iMinRawdata > m_RawData[i][j]) {
									iMinRawdata = m_RawData[i][j];
								}
							}

						}
					}

					strMessage = String.format("\r\n\r\nGet Min_Rawdata is:%d; Set Min_Rawdata is %d.\r\n",
							iMinRawdata, m_Config.m_iBasic_Threshold[41]);
					TestResultInfo(strMessage);
					if (iMinRawdata < m_Config.m_iBasic_Threshold[41]) {
						ex = new Exception(
								"\r\nGet Min Rawdata is less than Set min Rawdata!\r\n ");
						TestResultInfo(ex.getMessage());
						bResult = false;
					}
				}

				if (0 != m_Config.m_iBasic_Threshold[40]) {
					iRet = m_Protocol._WriteReg(0xF6, 0x00);// clear gloved mode
					if (iRet != 0) {
						ex = new Exception("\r\nFailed to write Reg!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}

				}

				iRet = m_Protocol._WriteReg(0x1B, 0x00);
				Sleep(20);
				if (iRet != 0) {
					ex = new Exception("\r\nWrite reg failed.\r\n");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to write Reg!\r\n ");
				}

				// Puts back the 0xFB value saved before the test.
				iRet = m_Protocol._WriteReg(0xFB, chFir[0]);
				Sleep(100);
				if (iRet != 0) {
					ex = new Exception("\r\nFailed to write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw ex;
				}

				iRet = m_Protocol._WriteReg(0x06, 0x00);
				Sleep(200);
				if (iRet != 0) {
					ex = new Exception("\r\nFailed to Read or Write Reg!\r\n ");
					TestResultInfo(ex.getMessage());
					throw new Exception("\r\nFailed to write Reg!\r\n ");
				}

				if (m_bV3TP) {
					iRet = m_Protocol._WriteReg(0x54, chSwitch[0]);
					if (iRet != 0) {
						ex = new Exception(
								"\r\nFailed to restore mapping type!\r\n ");
						TestResultInfo(ex.getMessage());
						throw ex;
					}
				}

				m_Protocol._WriteReg(0x0A, 0x00);
			} catch (Exception e) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				TestResultInfo(errors.toString());
				bResult = false;
			}

			if (bResult) {
				TestResultInfo("\r\n\r\n//Noise Test is Pass!\r\n");
				item.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else {
				TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
				item.m_Result = FT_Item.RESULT_TYPE.NG;
				// Bit 0x800 of m_bTPTest marks a failed noise test.
				m_bTPTest |= 0x00000800;
			}

		}

}
