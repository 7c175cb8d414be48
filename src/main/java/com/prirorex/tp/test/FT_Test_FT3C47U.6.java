package com.prirorex.tp.test;

import fts.jni.bridge.FT_ConstData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class FT_Test_FT3C47U extends FT_Test_FT5X46 {
    protected boolean m_bV3TP;

    @Override
    protected int TestItem_CMTest(FT_Item testItem) {
        int iRet = 0;
        boolean bTestResult = false;
        // Saved register 0xFB and 0x54 values, written back when the test ends
        char[] bTemp = {1};
        char[] bTemp0 = {0xFF};

        // Saved register 0x0A and 0x16 values, written back when the test ends
        char[] bRegData = new char[1];
        char[] bRegData2 = new char[1];
        char bW32Data[] = new char[1];
        char bW33Data[] = new char[1];
        char bW34Data[] = new char[1];
        char bW35Data[] = new char[1];
        char bW51Data[] = new char[1];
        char bW53Data[] = new char[1];

        bTestResult = true;
        try {
            TestResultInfo(
                    "\r\n\r\n==============================Test Item: -------- CM Test\r\n");
            testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- CM Test\r\n";
            iRet = this.m_Protocol.enterFactory();
            if (iRet != 0) {
                TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: "
                        + FT_ConstData.ErrorCode[iRet]);
                bTestResult = false;
                throw new Exception(
                        "\r\n\r\n// Failed to Enter factory Mode. Error Code: "
                                + FT_ConstData.ErrorCode[iRet]);
            }

            if (m_bV3TP) {
                // 0x54 is written only when it reads nonzero.
                m_Protocol._ReadReg(0x54, bTemp0);
                if (bTemp0[0] != 0) {
                    iRet = m_Protocol._WriteReg(0x54, 0);
                    if (iRet != 0) {
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                        bTestResult = false;
                    }
                }
            }

            iRet = m_Protocol._ReadReg(0xFB, bTemp);
            if (iRet != 0) {
                TestResultInfo("\r\nRead fir Reg Failed.\r\n");
                // The finally block still runs before this value is returned, restoring 0xFB, 0x0A
                // and 0x16.
                return iRet;
            }

            // Both cap buffers hold 80 entries, like the 80x80 node arrays, so m_iTxNum and
            // m_iRxNum must not exceed 80.
            char[] wCBuf = new char[80];
            char[] wChannelNum = new char[80];

            // wCBuf is indexed by Rx column l and wChannelNum by Tx row k in the formula below.
            iRet = m_Protocol.GetCapCol(m_iRxNum + 128, wCBuf);
            if (0 == iRet) {
                iRet = m_Protocol.GetCapRow(m_iTxNum + 128, wChannelNum);
            }
            if (0 != iRet) {
                TestResultInfo("\r\n\r\nFailed to Read Tx/Rx Cap! ");
                bTestResult = false;
                throw new Exception("r\n\r\nFailed to Read Tx/Rx Cap!");
            }

            // 0x16 and 0x0A must be saved before they are overwritten, here and by the 0x0A writes
            // in each pass. The finally block writes these saved values back.
            m_Protocol._ReadReg(0x16, bRegData2);
            m_Protocol._ReadReg(0x0A, bRegData);
            m_Protocol._WriteReg(0x16, 0);
            Sleep(100);
            iRet = m_Protocol._WriteReg(0xFB, 0);
            Sleep(100);

            if (0 != iRet) {
                TestResultInfo("Failed to write fir reg\r\n");
                bTestResult = false;
                throw new Exception("Failed to write fir reg\r\n");
            }

            boolean bRet = true;
            int k, l;
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMax) {
                // 0x0A is set to 0x80 for the max pass and to 0x81 for the min pass. Raw data is
                // then read three times, and the calculation uses m_RawData as it stands after the
                // last read.
                iRet = m_Protocol._WriteReg(0x0A, 0x80);
                Sleep(10);
                for (k = 0; k < 3; k++) {
                    GetRawData();
                }

                Sleep(10);

                iRet = m_Protocol._ReadReg(0x22, bW34Data);
                iRet = m_Protocol._ReadReg(0x21, bW33Data);
                iRet = m_Protocol._ReadReg(0x23, bW35Data);
                iRet = m_Protocol._ReadReg(0x33, bW51Data);
                iRet = m_Protocol._ReadReg(0x35, bW53Data);
                iRet = m_Protocol._ReadReg(0x20, bW32Data);

                if (0 != iRet) {
                    TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                    bTestResult = false;
                    throw new Exception("\r\n\r\nFailed to Read Reg! ");
                }

                double[][] CMRawData = new double[80][80];
                double Cf, Cc, Vref, Cdiv;
                int ADCValue;
                double maxCM = 0;
                Vector<NodeVal> vCMs = new Vector<NodeVal>();
                int[][] NodeTypes = new int[80][80];
                for (k = 0; k < m_iTxNum; k++) {
                    for (l = 0; l < m_iRxNum; l++) {
                        // A node flag of 0 skips the node, leaving its CM value at 0. A flag of 2
                        // takes the Cc numerator from register 0x21; any other nonzero flag takes
                        // it from 0x22.
                        if (0 == m_Config.m_bInvalidNode[k][l]) {
                            NodeTypes[k][l] = -1;
                        } else {
                            // Capacitance from the channel caps, the reference voltage and the ADC settings
                            Cf = (wChannelNum[k] + wCBuf[l]) * 0.176;
                            if (2 == m_Config.m_bInvalidNode[k][l])
                                Cc = ((double) bW33Data[0]) / ((1 << bW35Data[0]) * 64);
                            else
                                Cc = ((double) bW34Data[0]) / ((1 << bW35Data[0]) * 64);
                            // Worked example: caps 10 + 15 give Cf = 4.4. 0x22 = 128 with 0x23 = 1
                            // gives Cc = 128 / 128 = 1.0. 0x20 = 4 gives Vref = 8.0. 0x33 = 3 with
                            // 0x35 = 1 gives ADCValue = 3 * (2 << 2) = 24. So Cdiv = 1.0 * 537 * 8
                            // * 24 = 103104.
                            Vref = bW32Data[0] * 0.5 + 6.0;
                            ADCValue = bW51Data[0] * (2 << (bW53Data[0] + 1));
                            Cdiv = Cc * 537.0 * Vref * ADCValue;
                            // A zero divisor would make the quotient Infinity or NaN. With 0.01
                            // the node instead gets a large finite value that the limit check can
                            // judge.
                            if (0.0 == Cdiv) {
                                Cdiv = 0.01;
                            }
                            CMRawData[k][l] = m_RawData[k][l] * Cf / Cdiv;
                            // maxCM starts at 0, so the reported maximum is never below 0.
                            maxCM = Math.max(maxCM, CMRawData[k][l]);
                        }
                    }
                }

                TestResultInfo("\r\n=========Check CM Max \r\n");
                testItem.m_strMark += "\r\n=========Check CM Max \r\n";
                double[][] upBounder = new double[80][80];
                double[][] downBounder = new double[80][80];
                for (int i = 0; i < 80; i++) {
                    for (int j = 0; j < 80; j++) {
                        upBounder[i][j] = 0;
                        downBounder[i][j] = m_Config.m_CMTest_Max[i][j];
                    }
                }

                String[] ErrorInfo = {"\r\n"};

                AnalyzeInfo Param = new FT_Test.AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                bRet = AnalyzeTestResultMCap(CMRawData, upBounder,
                        downBounder, m_Config.m_bInvalidNode, Param, ErrorInfo, vCMs, false);
                if (!bRet) bTestResult = false;
                String DataInfo = String.format("Max Cm: %.01f\r\n", maxCM);
                TestResultInfo(DataInfo);
                testItem.m_strMark += DataInfo;
            }

            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMin) {

                iRet = m_Protocol._WriteReg(0x0A, 0x81);
                Sleep(10);
                for (k = 0; k < 3; k++) {
                    GetRawData();
                }

                Sleep(10);

                iRet = m_Protocol._ReadReg(0x22, bW34Data);
                iRet = m_Protocol._ReadReg(0x21, bW33Data);
                iRet = m_Protocol._ReadReg(0x23, bW35Data);
                iRet = m_Protocol._ReadReg(0x33, bW51Data);
                iRet = m_Protocol._ReadReg(0x35, bW53Data);
                iRet = m_Protocol._ReadReg(0x20, bW32Data);

                if (0 != iRet) {
                    TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                    bTestResult = false;
                    throw new Exception("\r\n\r\nFailed to Read Reg! ");
                }

                double[][] CMRawData = new double[80][80];
                double Cf, Cc, Vref, Cdiv;
                int ADCValue;
                // If no node is valid, minCM is never lowered and "Min Cm: 10000.0" is reported.
                double minCM = 10000;
                Vector<NodeVal> vCMs = new Vector<NodeVal>();
                int[][] NodeTypes = new int[80][80];

                for (k = 0; k < m_iTxNum; k++) {
                    for (l = 0; l < m_iRxNum; l++) {
                        if (0 == m_Config.m_bInvalidNode[k][l]) {
                            NodeTypes[k][l] = -1;
                        }
                        else {
                            Cf = (wChannelNum[k] + wCBuf[l]) * 0.176;
                            if (2 == m_Config.m_bInvalidNode[k][l])
                                Cc = ((double) bW33Data[0]) / ((1 << bW35Data[0]) * 64);
                            else
                                Cc = ((double) bW34Data[0]) / ((1 << bW35Data[0]) * 64);
                            Vref = bW32Data[0] * 0.5 + 6.0;
                            ADCValue = bW51Data[0] * (2 << (bW53Data[0] + 1));
                            Cdiv = Cc * 537.0 * Vref * ADCValue;
                            if (0.0 == Cdiv) {
                                Cdiv = 0.01;
                            }
                            CMRawData[k][l] = m_RawData[k][l] * Cf / Cdiv;
                            minCM = Math.min(minCM, CMRawData[k][l]);
                        }
                    }
                }

                TestResultInfo("\r\n=========Check CM Min \r\n");
                testItem.m_strMark += "\r\n=========Check CM Min \r\n";
                double[][] upBounder = new double[80][80];
                double[][] downBounder = new double[80][80];
                // Unlike the max pass, only the Tx by Rx cells are filled; the remaining cells
                // stay 0.
                for (int i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        downBounder[i][j] = 20;
                        upBounder[i][j] = m_Config.m_CMTest_Min[i][j];
                    }
                }

                String[] ErrorInfo = {"\r\n"};

                AnalyzeInfo Param = new FT_Test.AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                bRet = AnalyzeTestResultMCap(CMRawData, upBounder,
                        downBounder, m_Config.m_bInvalidNode, Param, ErrorInfo, vCMs, false);
                if (!bRet) bTestResult = false;
                String DataInfo = String.format("Min Cm: %.01f\r\n", minCM);
                TestResultInfo(DataInfo);
                testItem.m_strMark += DataInfo;
            }

            // This restore is inside the try, so it is skipped when an exception is thrown.
            if (m_bV3TP) {
                iRet = m_Protocol._WriteReg(0x54, bTemp0[0]);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    bTestResult = false;
                }
            }
        } catch (Exception e) {
            bTestResult = false;
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            TestResultInfo(sw.toString());
        } finally {
            // Runs on every exit from the try, even after the early return or a thrown exception.
            // A failed 0xFB restore returns at once, which skips the 0x0A and 0x16 restores and
            // the Pass/NG marking, and replaces any return value already pending from the try.
            iRet = m_Protocol._WriteReg(0xFB, bTemp[0]);
            Sleep(100);
            if (iRet != 0) {
                TestResultInfo("\r\nWrite fir Reg  Failed.\r\n");
                return iRet;
            }

            iRet = m_Protocol._WriteReg(0x0A, bRegData[0]);
            Sleep(10);

            iRet = m_Protocol._WriteReg(0x16, bRegData2[0]);
            Sleep(100);

            if (bTestResult) {
                testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
                testItem.m_strMark += "\r\n//CM Test is PASS!";
                TestResultInfo("\r\n//CM Test is PASS!");
            } else {
                testItem.m_Result = FT_Item.RESULT_TYPE.NG;
                // Sets bit 0x80 of m_bTPTest to flag the CM failure and leaves the other bits as
                // they are.
                m_bTPTest |= 0x80;
                TestResultInfo("\r\n//CM Test is NG!");
                testItem.m_strMark += "\r\n//CM Test is NG!";
            }
        }

        // This is the status of the 0x16 restore write, not the test verdict; pass or fail is
        // reported through testItem.m_Result.
        return iRet;
    }
}
