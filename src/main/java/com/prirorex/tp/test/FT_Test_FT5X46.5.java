package com.prirorex.tp.test;

import android.util.Log;
import fts.jni.bridge.FT_Protocol;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class FT_Test_FT5X46 extends FT_Test {

    protected boolean m_bV3TP;
    int m_iNormalizeType;

    /**
     * Puts the panel in factory mode and requires register 26 to read 1. It sets the noise
     * registers from config, captures noise data, and judges both the NG frame count and each node
     * against its limit.
     */
    protected int TestItem_LCD_NoiseTest(FT_Item item) {

        int iRet = 0;
        boolean bRet_AnalyzeData = false;
        boolean bTestResult = true;

        char[] bReg = new char[1];
        char[] bRegNoisePara = new char[1];

        char[] bReg10 = new char[1];
        char[] bReg251 = new char[1];

        char[] chLcd_NManm_Frame_Control = new char[1];
        char[] chLcd_Noise_Value_Control = new char[1];
        char[] chLcd_Noise_Frame_Control = new char[1];
        char[] chLcd_Noise_Mode = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- LCD Noise Test\r\n");

        try {
            iRet = m_Protocol.enterFactory();
            Sleep(20);
            if (iRet != 0) {
                String str = "\r\nFailed to Enter factory Mode!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            if ((iRet = m_Protocol._ReadReg(26, bReg)) == 0) {
                if (0x01 != bReg[0]) {
                    String str = "\r\nFW Don't support FW mode to test LcdNoiseTest!\r\n ";
                    TestResultInfo(str);
                    throw new Exception(str);
                }
            } else {
                String str = "\r\nFailed to Read Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            iRet = m_Protocol._WriteReg(6, 1);
            Sleep(100);
            if (iRet != 0) {
                String str = "\r\nFailed to Write Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }

            iRet = m_Protocol._ReadReg(251, bReg251);
            Sleep(10);
            if (0x01 != bReg251[0]) {
                iRet = m_Protocol._WriteReg(251, 1);
                Sleep(100);
                if (iRet != 0) {
                    String str = "\r\nFailed to Read or Write Reg!\r\n ";
                    TestResultInfo(str);
                    throw new Exception(str);
                }
            }

            iRet = m_Protocol._ReadReg(10, bReg10);
            Sleep(10);
            if (bReg10[0] != m_Config.m_iBasic_Threshold[67]) {
                iRet = m_Protocol._WriteReg(10, m_Config.m_iBasic_Threshold[67]);
                Sleep(10);
                // These 30 scans run only when register 10 had to be changed.
                for (int j = 0; j < 30; j++) {
                    m_Protocol.startScan(1);
                    Sleep(20);
                }
            }

            // Registers 28, 15 and 16 are set from config here. Only registers 6, 251, 10 and 27
            // are written back at the end. This array is later reused for register 17.
            iRet = m_Protocol._ReadReg(28, chLcd_NManm_Frame_Control);
            iRet = m_Protocol._WriteReg(28, m_Config.m_iBasic_Threshold[59]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(15, chLcd_Noise_Value_Control);
            iRet = m_Protocol._WriteReg(15, m_Config.m_iBasic_Threshold[60]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(16, chLcd_Noise_Frame_Control);
            iRet = m_Protocol._WriteReg(16, m_Config.m_iBasic_Threshold[62]);
            Sleep(10);

            iRet = m_Protocol._ReadReg(27, chLcd_Noise_Mode);
            Log.e("noise", "fw chLcd_Noise_Mode=" + (int) chLcd_Noise_Mode[0]);
            iRet = m_Protocol._WriteReg(27, m_Config.m_iBasic_Threshold[61]);
            Log.e("noise", "ini chLcd_Noise_Mode=" + m_Config.m_iBasic_Threshold[61]);
            Sleep(20);
            // Up to three attempts. The exception is raised only after the third failure.
            for (int ii = 0; ii < 3; ii++) {
                if ((iRet = GetRawData()) == 0)
                    break;
                else {
                    if (ii >= 2) {
                        if (iRet != 0) {
                            String str = String.format("\r\nGet noise Data, Times: %d, Error Code: 0x%x",
                                    (ii + 1),
                                    iRet);
                            TestResultInfo(str);
                            throw new Exception(str);
                        }
                    }
                }
            }


            // Copies the full 80x80 block whatever m_iTxNum and m_iRxNum are, so both buffers must
            // be at least 80x80.
            for (int i = 0; i < 80; i++) {
                for (int j = 0; j < 80; j++) {
                    m_NoiseData[i][j] = m_RawData[i][j];
                }
            }

            iRet = m_Protocol._ReadReg(17, chLcd_NManm_Frame_Control);
            if (iRet == 0) {
                TestResultInfo(String.format("\r\nGet Ng Frame = %d, Set Max Ng Frame = %d\r\n", (int) chLcd_NManm_Frame_Control[0],
                        m_Config.m_iBasic_Threshold[63]));
                // A frame count equal to threshold[63] still passes. Only a larger count fails.
                if (chLcd_NManm_Frame_Control[0] > m_Config.m_iBasic_Threshold[63])
                    bRet_AnalyzeData = false;
                else {
                    bRet_AnalyzeData = true;
                }

                if (1 != m_Config.m_iBasic_Threshold[64])
                    iRet = m_Protocol._ReadReg(13, bRegNoisePara);

                // Analyse
                String[] szTmp = new String[]{"\r\n"};
                Vector<NodeVal> failNodes = new Vector<NodeVal>();

                AnalyzeInfo AnaInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);
                // Left all zero, so the lower bound for every node is 0.
                int[][] minThresholds = new int[80][80];
                int[][] thresholds = new int[80][80];

                for (int i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        // When threshold[64] is 1, every node uses the fixed limit threshold[65].
                        // Otherwise the limit is the node coefficient times register 13, over 100,
                        // truncated. For example, 45 * 33 / 100 = 14.85 gives 14.
                        if (1 == m_Config.m_iBasic_Threshold[64])
                            thresholds[i][j] = m_Config.m_iBasic_Threshold[65];
                        else
                            thresholds[i][j] = (int) ((float) m_Config.m_LCDNoistTest_Coefficient_Node[i][j] * bRegNoisePara[0] / 100.0f);
                    }
                }
                bTestResult = AnalyzeTestResultMCapZero(m_NoiseData, minThresholds, thresholds,
                        m_Config.m_bInvalidNode, AnaInfo, szTmp, failNodes);

                TestResultInfo(szTmp[0]);

                if (false == bTestResult) {
                    PrintNodeValue(failNodes, "\r\n Out of Threshold in Noise Test:\r\n", 2);
                    bRet_AnalyzeData = false;
                }

                // Add Test Result Info
                for (int i = 0; i < failNodes.size(); i++) {
                    NodeVal Node = failNodes.elementAt(i);
                    // Fail node rows and columns are 1-based, so subtract one to index m_bResult.
                    item.m_bResult[Node.iRow - 1][Node.iCol - 1] = (char) 1;
                }

                // Mark invalid nodes and keep the noise data of valid ones
                String sOrgData = "";
                for (int i = 0; i < m_iTxNum; i++) {
                    sOrgData += "\r\n";
                    for (int j = 0; j < m_iRxNum; j++) {
                        sOrgData += String.format("%.2f,", m_NoiseData[i][j]);
                        // A value of 0 means the node is skipped. It is marked 2 and gets no data
                        // string.
                        if (m_Config.m_bInvalidNode[i][j] == 0)
                            item.m_bResult[i][j] = (char) 2;
                        else {
                            item.m_strData[i][j] = String.format("%.2f,", m_NoiseData[i][j]);
                        }
                    }
                }

                // Restore Test Environment
                iRet = m_Protocol._WriteReg(6, 0);
                // A failed write of register 6 marks the test NG but does not throw, so the
                // remaining restores still run.
                Sleep(200);
                if (iRet != 0) {
                    String str = "\r\nFailed to Read or Write Reg!\r\n ";
                    TestResultInfo(str);
                    bRet_AnalyzeData = false;
                }

                // Each register is written back only if the test changed it, using the value read
                // before the change.
                if ((char) 0x01 != bReg251[0]) {
                    iRet = m_Protocol._WriteReg(251, bReg251[0]);
                    Sleep(50);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
                if (bReg10[0] != m_Config.m_iBasic_Threshold[67]) {
                    iRet = m_Protocol._WriteReg(10, bReg10[0]);
                    Sleep(10);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
                if (chLcd_Noise_Mode[0] != m_Config.m_iBasic_Threshold[61]) {
                    iRet = m_Protocol._WriteReg(27, chLcd_Noise_Mode[0]);
                    Sleep(10);
                    if (iRet != 0) {
                        String str = "\r\nFailed to Read or Write Reg!\r\n ";
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }
            } else {
                String str = "\r\nFailed to Read Reg!\r\n ";
                TestResultInfo(str);
                throw new Exception(str);
            }


        } catch (Exception e) {
            StringWriter w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            e.printStackTrace(p);
            TestResultInfo(w.toString());

            bRet_AnalyzeData = false;
        }

        if (!bRet_AnalyzeData || !bTestResult) {
            TestResultInfo("\r\n//LCD Test is NG!");
            item.m_Result = FT_Item.RESULT_TYPE.NG;
        } else {
            TestResultInfo("\r\n//LCD Test is PASS!");
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
        }

        // Returns only the status of the last register call, which can come from a restore write.
        // The pass or fail verdict is carried in item.m_Result, not in this value.
        return iRet;
    }

    /**
     * A normalize type of 0 selects the fixed variant. Any other value selects the auto variant.
     */
    protected void Rawdata_Uniformity_Test(FT_Item item) {
        if (0 == m_iNormalizeType)
            Rawdata_Uniformity_Test_McFix(item);
        else
            Rawdata_Uniformity_Test_McAuto(item);
    }

    protected void Rawdata_Uniformity_Test_McFix(FT_Item item) {
        int i, j;
        int iMaxValue = 0, iMinValue = 30000, iMinMaxRatio = 0;

        // Tx count is taken for RAWDATA and Rx count for DEFAULT. The loops below run to m_iTxNum
        // and m_iRxNum, so these counts must not be smaller.
        int iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] iTestDataCB = new int[iTxNum][iRxNum];
        int iOldData = 0;

        String strTestFailLinear = "", strLinearityTable = "";
        String strTestFailMaxMin = "", strLogText = "";
        boolean bTestResult = true;

        // On V3 panels, register 0x54 is cleared for the measurement and the saved value is put
        // back before returning.
        if (m_bV3TP) {
            iOldData = m_Protocol.readReg(0x54);
            if (iOldData != 0) {
                m_Protocol.writeReg(0x54, 0);
            }
        }

        // Register 10 is set to 0 and is not restored by this method.
        m_Protocol.writeReg(10, 0);
        // Each call overwrites iTestDataCB, so only the third frame is analysed.
        for (i = 0; i < 3; i++) {
            m_Protocol.getRawData(iTestDataCB);
        }

        TestResultInfo("\r\n\r\n==============================Test Item: -----  Uniformity Test \r\n\r\n");

        FT_Frame sFrame;
        for (j = 0; j < item.m_FrameList.size(); j++) {
            sFrame = item.m_FrameList.get(j);
            if (FT_Frame.FRAME_TYPE.Tx_Hole == sFrame.m_FrameType) {
                int[][] iDataLinearityTx = new int[iTxNum][iRxNum];

                strTestFailLinear = "\r\n=========  Tx Linearity Out Of Range: \r\n";

                // log file
                strLogText = "";
                strLinearityTable = "";
                for (i = 0; i < m_iTxNum; i++) {
                    strLogText += "\r\n";
                    strLinearityTable += "\r\n";
                    for (int idx = 1; idx < m_iRxNum; idx++) {
                        // Only the current node is checked for validity. Its left neighbour is
                        // used even when that neighbour is marked 0.
                        if (1 == m_Config.m_bInvalidNode[i][idx]) {
                            // Linearity is the neighbour difference as a percent of the larger
                            // value. For example, 1000 and 900 give 100 * 100 / 1000 = 10. A zero
                            // maximum becomes 1 to avoid division by zero.
                            int iDiffValue = Math.abs(iTestDataCB[i][idx] - iTestDataCB[i][idx - 1]);
                            iMaxValue = Math.max(iTestDataCB[i][idx], iTestDataCB[i][idx - 1]);
                            if (iMaxValue == 0)
                                iMaxValue = 1;

                            iDataLinearityTx[i][idx] = iDiffValue * 100 / iMaxValue;

                            // The result lands one column left, which is why this frame reports
                            // m_iRxNum - 1 columns.
                            item.m_strData[i][idx - 1] = "" + iDataLinearityTx[i][idx];

                            if (iDataLinearityTx[i][idx] > m_Config.m_iBasic_Threshold[12])
                            {
                                strTestFailLinear += String.format("Point(%d, %d ): %d  \r\n", i + 1, idx, iDataLinearityTx[i][idx]);
                                item.m_bResult[i][idx - 1] = 1;
                                bTestResult = false;
                            }
                            strLogText += iDataLinearityTx[i][idx] + ",";
                            strLinearityTable += String.format("%3d ", iDataLinearityTx[i][idx]);
                        }
                    }
                }
                sFrame.m_strLogText = strLogText;
                sFrame.m_iLine = m_iTxNum;
                sFrame.m_iColumn = m_iRxNum - 1;

            }

            if (FT_Frame.FRAME_TYPE.Rx_Hole == sFrame.m_FrameType) {
                int[][] iDataLinearityRx = new int[iTxNum][iRxNum];
                strTestFailLinear = "\r\n=========  Rx Linearity Out Of Range: \r\n";

                // log file
                strLogText = "";
                strLinearityTable = "";
                // Starts at row 1 and compares each row with the row above. Results are stored one
                // row up, giving m_iTxNum - 1 lines.
                for (i = 1; i < m_iTxNum; i++) {
                    strLogText += "\r\n";
                    strLinearityTable += "\r\n";
                    for (int idx = 0; idx < m_iRxNum; idx++) {
                        if (1 == m_Config.m_bInvalidNode[i][idx]) {
                            int iDiffValue = Math.abs(iTestDataCB[i][idx] - iTestDataCB[i - 1][idx]);
                            iMaxValue = Math.max(iTestDataCB[i][idx], iTestDataCB[i - 1][idx]);
                            if (iMaxValue == 0)
                                iMaxValue = 1;

                            iDataLinearityRx[i][idx] = iDiffValue * 100 / iMaxValue;

                            item.m_strData[i - 1][idx] = "" + iDataLinearityRx[i][idx];
                            if (iDataLinearityRx[i][idx] > m_Config.m_iBasic_Threshold[13])
                            {
                                strTestFailLinear += String.format("Point(%d, %d ): %d  \r\n", i, idx + 1, iDataLinearityRx[i][idx]);
                                item.m_bResult[i - 1][idx] = 1;
                                bTestResult = false;
                            }
                            strLogText += iDataLinearityRx[i][idx] + ",";
                            strLinearityTable += String.format("%3d ", iDataLinearityRx[i][idx]);
                        }
                    }
                }
                sFrame.m_strLogText = strLogText;
                sFrame.m_iLine = m_iTxNum - 1;
                sFrame.m_iColumn = m_iRxNum;

            }
            TestResultInfo(strLinearityTable);
            TestResultInfo(strTestFailLinear);
        }

        // Runs only when threshold[17] is 1. The ratio is min * 100 / max; for example, min 800
        // and max 1000 give 80, which fails when below threshold[14]. With no valid node, min
        // stays 30000 and max becomes 1, so the check passes.
        if (1 == m_Config.m_iBasic_Threshold[17]) {
            // Check the min/max ratio of rawdata over valid nodes
            iMaxValue = 0;
            iMinValue = 30000;
            for (i = 0; i < m_iTxNum; i++) {
                for (j = 0; j < m_iRxNum; j++) {
                    if (1 == m_Config.m_bInvalidNode[i][j]) {
                        if (iTestDataCB[i][j] > iMaxValue)
                            iMaxValue = iTestDataCB[i][j];
                        if (iTestDataCB[i][j] < iMinValue)
                            iMinValue = iTestDataCB[i][j];
                    }
                }
            }

            if (iMaxValue == 0)
                iMaxValue = 1;
            iMinMaxRatio = Math.abs(iMinValue) * 100 / Math.abs(iMaxValue);
            if (iMinMaxRatio < m_Config.m_iBasic_Threshold[14]) {
                strTestFailMaxMin += String.format("=========Check Min/Max\r\n Min: %d, Max: %d, , Get Value of Min/Max: %d, Set Value: %d", iMinValue, iMaxValue, iMinMaxRatio, m_Config.m_iBasic_Threshold[14]);
                bTestResult = false;
            }

            TestResultInfo(strTestFailMaxMin);
        }

        if (m_bV3TP) {
            m_Protocol.writeReg(0x54, iOldData);
        }

        if (bTestResult)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Uniformity Test is PASS!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Records this test's failure code in m_bTPTest.
            m_bTPTest = 0x200;
            TestResultInfo("\r\n\r\n//Uniformity Test is NG!");
        }
    }

}
