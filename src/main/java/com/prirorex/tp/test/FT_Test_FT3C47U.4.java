package com.prirorex.tp.test;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Noise test variants for this controller; both test items are overridden, while the sampling,
 * raw-data and analysis helpers are used as inherited.
 */
public class FT_Test_FT3C47U extends FT_Test_FT5X46 {


    /**
     * When true, the noise test forces register 0x54 to 0 for the run and writes the saved value
     * back at the end.
     */
    protected boolean m_bV3TP = false;


    @Override
    protected void TestItem_NoiseTest(FT_Item Item) {
        // Failing nodes are marked iNodeFlag - 1 (1) in m_bResult and invalid nodes 2, so the two
        // stay distinguishable.
        int i = 0, iRet = 0, iInvalidNodeNum = 0, iNodeFlag = 2;
        boolean b_result = true;
        float[][] NoiseData_temp;

        char[] chValue = new char[1];
        char[] chFir = new char[1];
        char[] strSwitch = new char[1];
        Vector<int[][]> RawDatas = new Vector<int[][]>();

        try {
            iRet = m_Protocol.enterFactory();
            Sleep(20);
            if (iRet != 0) {
                TestResultInfo("\r\nFailed to Enter factory Mode!\r\n ");
                throw new Exception("\r\nFailed to Enter factory Mode!\r\n ");
            }

            iRet = m_Protocol._ReadReg(0x1A, strSwitch);
            Log.e("noise", "strSwitch=" + (int) strSwitch[0]);
            if (iRet != 0) {
                TestResultInfo("\r\nFailed to Enter work Mode!\r\n ");
                throw new Exception("\r\nFailed to Enter work Mode!\r\n ");
            }

            // FW computes the noise when the tool doesn't and register 0x1A reads 1
            boolean bFWProcess = false;
            // This must run before the V3 branch below, because strSwitch is reused there to hold
            // the 0x54 value and the 0x1A reading is lost.
            if (!m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_TPToolProcess && (0x01 == strSwitch[0])) {
                bFWProcess = true;
            }

            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test In Glove Mode\r\n\r\n");
                if (m_Protocol._WriteReg(0xF6, 1) != 0) {
                    TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                    throw new Exception("\r\nFailed to Read or Write Reg!\r\n ");
                }
            } else {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");
            }

            // The write result is not checked here; the read-back below fails the test unless 0x06
            // reads exactly 1.
            m_Protocol._WriteReg(0x06, 1);
            Sleep(200);

            iRet = m_Protocol._ReadReg(0x06, chValue);
            Log.e("noise", "chValue=" + (int) chValue[0]);
            if (!((iRet == 0) && (0x01 == chValue[0]))) {
                TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                throw new Exception("\r\nFailed to Read or Write Reg!\r\n ");
            }

            // save the current fir value, restored at the end
            iRet = m_Protocol._ReadReg(0xFB, chFir);
            Sleep(10);
            Log.e("noise", "chFir=" + (int) chFir[0]);

            // Fir is forced to 1 for the measurement; the value saved in chFir is written back
            // near the end.
            int iNewFir = 0x01;
            iRet = m_Protocol._WriteReg(0xFB, iNewFir);
            Sleep(100);
            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                throw new Exception("\r\nFailed to Read or Write Reg!\r\n ");
            }

            // switch mapping type on V3 TP
            if (m_bV3TP) {
                m_Protocol._ReadReg(0x54, strSwitch);
                Log.e("noise", "strSwitch=" + (int) strSwitch[0]);
                if (strSwitch[0] != 0x00) {
                    if (m_Protocol._WriteReg(0x54, 0x00) != 0) {
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                        throw new Exception("\r\nFailed to switch mapping type!\r\n");
                    }
                }
            }

            // The start time is only used to log how long the frequency switch and scans took.
            long time = System.currentTimeMillis();
            int chNewFir = m_Config.g_stCfg_FT3C47_BasicThreshold.Set_Frequency;
            iRet = m_Protocol._WriteReg(0x0A, chNewFir);
            Sleep(20);
            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Write Reg!\r\n ");
                throw new Exception("\r\nFailed to switch mapping type!\r\n");
            }

            // With a non-zero frequency, 30 scans run at 20 ms spacing, about 600 ms at least;
            // their return codes are only logged.
            if (0 != chNewFir) {
                for (i = 0; i < 30; i++) {
                    iRet = m_Protocol.startScan(1);
                    Sleep(20);
                    Log.e("force", "startScan = " + iRet);
                }
            }

            Log.e("force", "chNewFir=" + chNewFir + ", time=" + (System.currentTimeMillis() - time));

            int iNoiseFrames = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_Frames;
            int iNoiseTime = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_Time;
            // NoiseTest_SampeMode 0 samples a frame count; any other value samples for
            // NoiseTest_Time.
            boolean bSampModeFrame = (m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_SampeMode == 0);
            int iShowTip = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_ShowTip;

            // Clears leftovers from an earlier run, since both branches below build on
            // m_NoiseData.
            for (i = 0; i < m_NoiseData.length; i++)
                for (int j = 0; j < m_NoiseData[i].length; j++) {
                    m_NoiseData[i][j] = 0;
                }

            // 如果FW处理，则忽略采样模式、采样时间的设置
            if (bFWProcess) {
                // write reg to FW process noise-test
                Log.e("force", "bFWProcess=" + bFWProcess + ", iNoiseFrames=" + iNoiseFrames);
                // 0x1C takes the frame count and 0x1B = 1 starts the firmware's own noise
                // computation; both must be written before the raw data read.
                iRet = m_Protocol._WriteReg(0x1C, iNoiseFrames);
                Sleep(10);
                if (0 != iRet) {
                    TestResultInfo("\r\nWrite reg failed.\r\n");
                    throw new Exception("\r\nWrite reg failed.\r\n");
                }
                iRet = m_Protocol._WriteReg(0x1B, 0x01);
                Sleep(20);
                if (0 != iRet) {
                    TestResultInfo("\r\nWrite reg failed.\r\n");
                    throw new Exception("\r\nWrite reg failed.\r\n");
                }
                int iTimes = 3;
                iRet = 0;
                // Up to three reads; the first success stops the loop and only a third failure
                // throws.
                for (i = 0; i < iTimes; i++)
                {
                    iRet = GetRawData();
                    if (0 == iRet) {
                        break;
                    } else {
                        if ((i >= iTimes - 1) && (iRet != 0)) {
                            String str = String.format("\r\nGet Raw Data, Times: %d, Error Code: 0x%x", i + 1, iRet);
                            TestResultInfo(str);
                            throw new Exception(str);
                        }
                        continue;
                    }
                }

                // 使用上面獲取并且存儲的RawData數據
                for (i = 0; i < 80; i++) {
                    for (int j = 0; j < 80; j++) {
                        m_NoiseData[i][j] = m_RawData[i][j];
                    }
                }
            } else {
                // TP Tool Caculate
                Log.e("force", "bFWProcess=" + bFWProcess + ", bSampModeFrame=" + bSampModeFrame);

                // always reads three frames; only a failure on the last one is fatal
                int iTimes = 3;
                iRet = 0;
                for (i = 0; i < iTimes; i++) {
                    iRet = GetRawData();
                    if ((i >= iTimes - 1) && (iRet != 0)) {
                        String str = String.format("\r\nGet Raw Data, Times: %d, Error Code: 0x%x", i + 1, iRet);
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }

                if (bSampModeFrame)// Sampeling by Frame
                {
                    SampeleByFrame(iNoiseFrames, RawDatas);
                } else// Sampeling by Time
                {
                    SampleByTime(iNoiseTime, RawDatas);
                }

                NoiseData_temp = new float[80][80];
                // Divides what sampling left in m_NoiseData by the frame count, e.g. 1200 over 30
                // frames gives 40; skipped when no frame was gathered so there is no division by
                // zero.
                for (i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        int iSize = RawDatas.size();
                        if (iSize > 0) {
                            m_NoiseData[i][j] = m_NoiseData[i][j] / iSize;
                        }
                    }
                }

                // The averages move to NoiseData_temp and m_NoiseData is cleared before the chosen
                // calculation runs; a NoiseMode other than 0 to 3 leaves it all zero.
                for (i = 0; i < m_NoiseData.length; i++) {
                    for (int j = 0; j < m_NoiseData[i].length; j++) {
                        NoiseData_temp[i][j] = m_NoiseData[i][j];
                        m_NoiseData[i][j] = 0;
                    }
                }

                if (m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode == 0) {
                    CaculateNoiseBaseOnAve(NoiseData_temp, RawDatas);
                } else if (1 == m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode) {
                    CaculateNoiseBaseOnMax(NoiseData_temp, RawDatas);
                } else if (2 == m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode) {
                    CaculateNoiseBaseOnMaxMin(NoiseData_temp, RawDatas);
                } else if (3 == m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode) {
                    CaculateNoiseNegAndMinRawdata(NoiseData_temp, RawDatas);
                }
            }

            char[] chNoiseValue = new char[1];
            // With bNoiseThreshold_Choose the fixed threshold is used and no register is read, so
            // chNoiseValue keeps its default 0 and is not used.
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose) {
            } else if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                iRet = m_Protocol._ReadReg(0xF7, chNoiseValue);
                Log.e("noise", "chNoiseValue1=" + (int) chNoiseValue[0]);
                if (!(iRet == 0)) {
                    TestResultInfo("\r\nFailed to Read  Reg!\r\n ");
                    throw new Exception("\r\nFailed to Read  Reg!\r\n ");
                }
            } else if (bFWProcess) {
                m_Protocol._ReadReg(0x0D, chNoiseValue);

                Log.e("noise", "chNoiseValue2=" + (int) chNoiseValue[0]);
            } else
            {
                // Work mode is entered only to read 0x80; factory mode must be restored before the
                // register writes that follow.
                Sleep(10);
                m_Protocol.enterWork();
                Sleep(100);
                iRet = m_Protocol._ReadReg(0x80, chNoiseValue);
                Log.e("noise", "chNoiseValue3=" + (int) chNoiseValue[0]);

                Sleep(100);

                iRet = m_Protocol.enterFactory();
                Sleep(100);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to enter factory!\r\n ");
                    throw new Exception("\r\nFailed to enter factory!\r\n ");
                }
            }

            String pszMsg[] = {"\r\n"};
            Vector<NodeVal> errorNodes = new Vector<NodeVal>();
            AnalyzeInfo analyzeInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

            // Threshold stays all zero; only Threshold_Real is filled below.
            int Threshold[][] = new int[80][80];
            int Threshold_Real[][] = new int[80][80];
            // 点噪声阈值计算
            for (i = 0; i < m_iTxNum; i++) {
                for (int j = 0; j < m_iRxNum; j++) {
                    if (!m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose) {
                        if (bFWProcess) {
                            // Firmware-processed values are scaled by coefficient / 100,
                            // tool-processed ones by four times that. For value 30 and coefficient
                            // 100: 30 and 120. The cast truncates.
                            Threshold_Real[i][j] = (int) ((float) (chNoiseValue[0]) * m_Config.m_NoistTestCoefficient_Node[i][j] / 100.0f);
                        } else {
                            Threshold_Real[i][j] = (int) ((float) (chNoiseValue[0]) * m_Config.m_NoistTestCoefficient_Node[i][j] * (4f) / 100.0f);

                        }
                    } else {
                        Threshold_Real[i][j] = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_Threshold;
                    }
                }
            }

            // 如果噪声测试的值打开了,则取锁定的噪声值中的minNgFrame个最小值内的最大值作为最终噪声值,同时修正错误节点的噪声值
            if (1 == m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode) {
                int iNoiseTest_MinNgFrame = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_MinNgFrame;

                // Only applies to tool-processed data with a non-zero MinNgFrame.
                if ((0 != iNoiseTest_MinNgFrame) && (!bFWProcess)) {
                    // 容错处理
                    iNoiseTest_MinNgFrame = Math.max(1, iNoiseTest_MinNgFrame);
                    // Clamped to 1..frame count, e.g. 5 with 3 frames gives 3. With no frames it
                    // becomes 0, the loop never runs, and the result is all zero.
                    iNoiseTest_MinNgFrame = Math.min(RawDatas.size(), iNoiseTest_MinNgFrame);

                    float fRawData[][] = new float[80][80];
                    int iNgCount = 0;
                    Vector<int[][]> rawFrames = new Vector<int[][]>();

                    // Stops as soon as MinNgFrame failing frames are seen; passing frames are kept
                    // in rawFrames.
                    for (int iNoiseRawDataIndex = 0; (iNoiseRawDataIndex < RawDatas.size()) && (iNgCount < iNoiseTest_MinNgFrame); iNoiseRawDataIndex++) {
                        pszMsg[0] = "\r\n";
                        errorNodes.removeAllElements();
                        for (i = 0; i < m_iTxNum; i++) {
                            int[][] pnRawData = RawDatas.elementAt(iNoiseRawDataIndex);
                            for (int j = 0; j < m_iRxNum; j++) {
                                fRawData[i][j] = Math.abs(pnRawData[i][j]);
                            }
                        }
                        // 筛选出符合测试的噪声值中未通过的帧数
                        if (!AnalyzeTestResultMCapZero(fRawData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes)) {
                            iNgCount++;
                        } else// 满足条件的噪声值
                        {
                            rawFrames.add(RawDatas.elementAt(iNoiseRawDataIndex));
                        }
                    }

                    // 筛选出min个测试通过的噪声值取最差的作为最终噪声值
                    if (iNgCount >= iNoiseTest_MinNgFrame) {
                        for (i = 0; i < fRawData.length; i++) {
                            for (int j = 0; j < fRawData[i].length; j++) {
                                m_NoiseData[i][j] = fRawData[i][j];
                            }
                        }
                    } else {
                        // 先初始化为0
                        for (i = 0; i < fRawData.length; i++) {
                            for (int j = 0; j < fRawData[i].length; j++) {
                                m_NoiseData[i][j] = 0;
                            }
                        }
                        // 取测试通过的噪声值中最差一帧最为结果
                        for (int iFrameIndex = 0; iFrameIndex < rawFrames.size(); iFrameIndex++) {
                            int[][] pnRawData = rawFrames.elementAt(iFrameIndex);
                            for (i = 0; i < m_iTxNum; i++) {
                                for (int j = 0; j < m_iRxNum; j++) {
                                    m_NoiseData[i][j] = Math.max(m_NoiseData[i][j], Math.abs(pnRawData[i][j]));
                                }
                            }
                        }

                    }

                    // The per-frame checks above filled the message and error list, so they are
                    // reset before the final analysis.
                    pszMsg[0] = "\r\n";
                    errorNodes.removeAllElements();
                    b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
                }// 否则走正常的结果判断流程
                else {
                    b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
                }
            } else {
                b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
            }

            TestResultInfo(pszMsg[0]);

            if (!b_result) {
                b_result = false;
                PrintNodeValue(errorNodes, "\r\n Out of Threshold in Noise Test:\r\n", iNodeFlag);
            } else {
                b_result = true;
            }
            // 将错误的那些点做标记，以区别不合格的点
            for (i = 0; i < errorNodes.size(); i++) {
                NodeVal val = errorNodes.elementAt(i);
                // Error node rows and columns are 1-based.
                Item.m_bResult[val.iRow - 1][val.iCol - 1] = iNodeFlag - 1;
            }

            // dMin starts at 1000, so Min reads 1000 when every valid node exceeds it or none is
            // valid.
            double dMax = 0, dMin = 1000, dCurrent, dAverage = 0, dSum = 0;
            String strTmp = "";
            int[][] pData = new int[80][80];
            // Item.m_FrameList must not be empty; otherwise the exception ends the test as NG.
            FT_Frame pFrame = Item.m_FrameList.get(0);
            for (i = 0; i < m_iTxNum; i++) {
                strTmp += "\r\n";
                for (int j = 0; j < m_iRxNum; j++) {
                    dCurrent = m_NoiseData[i][j];
                    strTmp += String.format("%.2f,", m_NoiseData[i][j]);
                    // 标记无效点
                    if (m_Config.m_bInvalidNode[i][j] == 0) {
                        Item.m_bResult[i][j] = 2;
                        iInvalidNodeNum++;
                        continue;
                    }

                    pFrame.m_strLogText = strTmp; // 数据存入缓冲区
                    pFrame.m_iColumn = m_iRxNum;
                    pFrame.m_iLine = m_iTxNum;

                    dMax = Math.max(dMax, dCurrent);
                    dMin = Math.min(dMin, dCurrent);
                    dSum = dSum + dCurrent;
                    Item.m_strData[i][j] = String.format("%.2f,", m_NoiseData[i][j]);
                }
            }
            String str = "";
            // The average covers valid nodes only and is skipped when there are none.
            if (m_iTxNum * m_iRxNum - iInvalidNodeNum > 0) {
                dAverage = dSum / (m_iTxNum * m_iRxNum - iInvalidNodeNum);
            }

            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose) {
                str = String.format("\r\nNoise:Max: %.2f, Min: %.2f, Avg: %.2f ", dMax, dMin, dAverage);
            } else {
                str = String.format("\r\nNoise:Original Value: %d, Max: %.2f, Min: %.2f, Avg: %.2f ", (int) (chNoiseValue[0]), dMax, dMin, dAverage);
            }

            TestResultInfo(str);


            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                // 根据原始值获取是否离手
                int iMinRawData = 0xFFFF;
                m_Protocol._WriteReg(0x0A, 0x00);// 组合去掉频率
                iRet = m_Protocol._WriteReg(0x06, 0x00);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to write Reg!\r\n ");
                    throw new Exception("\r\nFailed to write Reg!\r\n ");
                }
                // 最低校验3针rawdata
                for (i = 0; i < 3; i++) {
                    GetRawData();

                }
                for (i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        // Nodes marked 0 or 2 are left out of the minimum.
                        if (m_Config.m_bInvalidNode[i][j] == 0)// 无效点
                        {
                            pData[i][j] = -1;
                        } else if (m_Config.m_bInvalidNode[i][j] == 2)// 无效区域
                        {
                            pData[i][j] = -1;
                        } else {
                            if (iMinRawData > m_RawData[i][j]) {
                                iMinRawData = m_RawData[i][j];
                            }
                        }
                    }
                }
                str = String.format("\r\n\r\nGet Min_Rawdata is:%d; Set Min_Rawdata is %d.\r\n", iMinRawData, m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_RawdataMin);
                TestResultInfo(str);
                // A low raw value fails the test even when the noise itself passed.
                if (iMinRawData < m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_RawdataMin) {
                    TestResultInfo("\r\nGet Min Rawdata is less than Set min Rawdata!\r\n ");
                    b_result = false;
                }
            }

            // restore
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                iRet = m_Protocol._WriteReg(0xF6, 0);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to write Reg!\r\n ");
                    throw new Exception("\r\nFailed to write Reg!\r\n ");
                }
            }

            // 退出FW噪声测试模式
            iRet = m_Protocol._WriteReg(0x1B, 0x00);
            Sleep(20);
            if (0 != iRet) {
                TestResultInfo("\r\nWrite reg failed.\r\n");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }
            // restore fir value
            iRet = m_Protocol._WriteReg(0xFB, chFir[0]);
            Sleep(100);

            if (0 != iRet) {
                TestResultInfo("\r\nFailed to write Reg!\r\n ");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }

            iRet = m_Protocol._WriteReg(0x06, 0x00);
            Sleep(200);

            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }

            if (m_bV3TP) {
                // restore mapping type
                if (m_Protocol._WriteReg(0x54, strSwitch[0]) != 0) {
                    TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    throw new Exception("\r\nFailed to restore mapping type!\r\n ");
                }
            }

            m_Protocol._WriteReg(0x0A, 0x00);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            TestResultInfo(sw.toString());
            b_result = false;
        }
        if (b_result) {
            TestResultInfo("\r\n\r\n//Noise Test is Pass!\r\n");
            Item.m_Result = FT_Item.RESULT_TYPE.Pass;
        } else {
            TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
            Item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Sets bit 0x800 in m_bTPTest to record a noise failure.
            m_bTPTest = m_bTPTest | 0x800;
        }
    }


    @Override
    protected int TestItem_LCD_NoiseTest(FT_Item Item) {
        char[] chValue = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- LCD Noise Test\r\n");
        // None of these write results is checked; the config values go straight to the registers.
        m_Protocol._WriteReg(0x06, 1);
        Sleep(100);

        m_Protocol._WriteReg(0x1C, m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_MaxFrame);
        Sleep(10);
        m_Protocol._WriteReg(0x0F, m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_Conficient);
        Sleep(10);
        m_Protocol._WriteReg(0x10, m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_MaxNgPoint);
        Sleep(10);
        m_Protocol._WriteReg(0x1B, m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_Noise_Mode);
        Sleep(10);

        boolean bResult = true;
        // This return code is overwritten by the 0x11 read, so the method returns only that read's
        // code.
        int iRet = GetRawData();

        iRet = m_Protocol._ReadReg(0x11, chValue);
        // Fails only when the NG frame count exceeds Lcd_Noise_FrameNum; 3 against a limit of 3
        // passes.
        if (chValue[0] > m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_FrameNum) {
            bResult = false;
        }

        TestResultInfo(String.format("\r\nGet Ng Frame = %d, Set Max Ng Frame = %d\r\n", (int) chValue[0], m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_FrameNum));

        // On a pass Item.m_Result is left as it was.
        if (!bResult) {
            TestResultInfo("\r\n//LCD Test is NG!");
            Item.m_Result = FT_Item.RESULT_TYPE.NG;
        }
        return iRet;
    }
}
