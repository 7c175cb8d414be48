package com.prirorex.tp.test;

import fts.jni.bridge.FT_ConstData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class FT_Test_FT5X46 extends FT_Test {

    /* 配置是否继承V3 */
    protected boolean m_bV3TP=false;

    /**
     * Runs the CM test. It enters factory mode, then checks the maximum and minimum CM against
     * configured limits when the corresponding threshold flags equal 1. It restores registers
     * 0xfb, 0x0A and 0x16 and returns the status of the last restore write.
     */
    protected int TestItem_CMTest(FT_Item item)
    {
        try
        {
            char[] bMapType = {0xFF};     //0x54
            // Starts at 1 so that the finally block still writes a defined value to 0xfb when the
            // read below never happens.
            char[] WriteVal = {1};        //0xFB

            boolean bTestResult = true;
            char[] bAfeGain = {0};        //0x20
            char[] bAfeCapL = {0};        //0x22
            char[] bAfeCapH = {0};        //0x21
            char[] bCapShift = {0};       //0x23
            char[] bFreq = {0};           //0x33
            char[] bDivider = {0};        //0x35

            int iRet = 0;
            // Both backups stay 0 unless read, and the finally block writes them back regardless.
            char[] cBak10={0};
            char[] cbak16={0};

            try
            {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- CM Test\r\n");
                // Assignment rather than append resets any earlier mark on the item.
                item.m_strMark = "\r\n\r\n==============================Test Item: -------- CM Test\r\n";

                iRet = m_Protocol.enterFactory();
                if( (iRet) != 0)
                {
                    // A code outside the ErrorCode table throws here, and the catch below turns
                    // that into NG.
                    TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[iRet] );
                    throw new Exception("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[iRet] );
                }

                if( m_bV3TP )
                {
                    //switch mapping type
                    m_Protocol._ReadReg(0x54, bMapType);
                    // The short-circuit avoids a write when the mapping type is already 0.
                    if( (bMapType[0] != 0x00) && ( m_Protocol._WriteReg(0x54, 0x00) != 0) )
                    {
                        bTestResult = false;
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                    }
                }

                //Read Reg fir
                iRet = m_Protocol._ReadReg(0xfb, WriteVal);
                if( (iRet) != 0)
                {
                    TestResultInfo("\r\nRead fir Reg Failed.\r\n");
                    // The finally block still runs before this value is returned, and its own
                    // return replaces it if restoring 0xfb fails.
                    return iRet;
                }

                //Read Cap
                char[] ColCap = new char[80];
                char[] RowCap = new char[80];
                iRet = m_Protocol.GetCapCol(0x80 + m_iRxNum, ColCap);
                if( (iRet) == 0 )
                    iRet = m_Protocol.GetCapRow(0x80 + m_iTxNum, RowCap);
                if( (iRet) != 0 )
                {
                    TestResultInfo("\r\n\r\nFailed to Read Tx/Rx Cap! ");
                    throw new Exception("r\n\r\nFailed to Read Tx/Rx Cap!");
                }

                //Save registers 0x16 and 0x0A
                m_Protocol._ReadReg(0x16,cbak16);
                m_Protocol._ReadReg(0x0A,cBak10);

                m_Protocol._WriteReg(0x16, 0x00);
                Sleep(100);
                iRet = m_Protocol._WriteReg(0xfb, 0x00);
                Sleep(100);
                if( (iRet) != 0 )
                {
                    TestResultInfo("Failed to write fir reg\r\n");
                    throw new Exception("Failed to write fir reg\r\n");
                }

                // Running minimum for the min check. If every node is skipped, 10000.0 is what
                // gets reported.
                double dCF = 10000.0;

                //Check CM max
                if (1 == m_Config.m_iBasic_Threshold[58])
                {
                    // The max check uses 0x80 and the min check uses 0x81, followed by three
                    // GetRawData calls before m_RawData is converted.
                    m_Protocol._WriteReg(0x0A, 0x80);
                    Sleep(10);
                    for (int t = 0; t < 3; t++)
                        GetRawData();

                    Sleep(10);
                    m_Protocol._ReadReg(0x22, bAfeCapL);
                    m_Protocol._ReadReg(0x21, bAfeCapH);
                    m_Protocol._ReadReg(0x23, bCapShift);
                    m_Protocol._ReadReg(0x33, bFreq);
                    m_Protocol._ReadReg(0x35, bDivider);
                    // Only this last register read is checked for failure.
                    if (m_Protocol._ReadReg(0x20, bAfeGain) != 0)
                    {
                        TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                        throw new Exception("\r\n\r\nFailed to Read Reg! ");
                    }

                    double[][] CmData = new double[80][80];
                    int[][] InvalidData = new int[80][80];
                    Vector<NodeVal> errorlst = new Vector<NodeVal>();
                    double dMax = 0.0;

                    //Convert raw data to CM values
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            // In m_bInvalidNode, 0 skips the node and 2 selects the 0x21
                            // capacitance. Any other value uses 0x22.
                            if (m_Config.m_bInvalidNode[y][x] == 0)
                            {
                                InvalidData[y][x] = -1;
                            }
                            else
                            {
                                // Worked example: caps 50 and 50 give CB 17.6. AfeCapL 128 with
                                // shift 1 gives CA 1.0. Gain 4 gives GainA 8.0. Freq 10 with
                                // divider 0 gives iClk 40. dDiv is then 171840, so raw 10000
                                // yields a CM of about 1.02.
                                double CB = (RowCap[y] + ColCap[x]) * 0.176;
                                double CA = (double) bAfeCapL[0] / ((1 << bCapShift[0]) * 64);
                                double CAKey = (double) bAfeCapH[0] / ((1 << bCapShift[0]) * 64);
                                double GainA = bAfeGain[0] * 0.5 + 6.0;
                                // iClk is bFreq times 2 to the power bDivider+2, e.g. divider 0
                                // gives 4 and divider 1 gives 8. A divider of 29 or more overflows
                                // int.
                                int iClk = bFreq[0] * (2 << (bDivider[0] + 1));
                                double dDiv;
                                if (2 == m_Config.m_bInvalidNode[y][x])
                                    dDiv = CAKey * 537.0 * GainA * iClk;
                                else
                                    dDiv = CA * 537.0 * GainA * iClk;
                                // dDiv is zero whenever any of the capacitance, frequency or
                                // derived factors is zero. The 0.01 floor keeps the CM finite
                                // instead of Infinity or NaN.
                                if (0.0 == dDiv)
                                    dDiv = 0.01;
                                CmData[y][x] = m_RawData[y][x] * CB / dDiv;
                                dMax = Math.max(dMax, CmData[y][x]);
                            }
                        }
                    }

                    TestResultInfo("\r\n=========Check CM Max \r\n");
                    item.m_strMark += "\r\n=========Check CM Max \r\n";

                    double[][] StdData = new double[80][80];
                    double[][] MaxLimitData = new double[80][80];
                    for (int y = 0; y < 80; y++)
                    {
                        for (int x = 0; x < 80; x++)
                        {
                            StdData[y][x] = 0.0;
                            MaxLimitData[y][x] = m_Config.m_CMTest_Max[y][x];
                        }
                    }

                    String[] errinfo = {"\r\n" };
                    AnalyzeInfo info = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                    // Zeros go where the min check passes the configured minimum, and the
                    // configured maximum goes where the min check passes 20.0.
                    if (!this.AnalyzeTestResultMCap(CmData, StdData, MaxLimitData, m_Config.m_bInvalidNode,
                            info, errinfo, errorlst, false))
                    {
                        bTestResult = false;
                    }

                    String sMax = String.format("Max Cm: %.01f\r\n", dMax);
                    TestResultInfo(sMax);
                    item.m_strMark += sMax;
                }

                //Check CM min
                if (1 == m_Config.m_iBasic_Threshold[57])
                {
                    m_Protocol._WriteReg(0x0A, 0x81);
                    Sleep(10);
                    for (int t = 0; t < 3; t++)
                        GetRawData();

                    Sleep(10);
                    m_Protocol._ReadReg(0x22, bAfeCapL);
                    m_Protocol._ReadReg(0x21, bAfeCapH);
                    m_Protocol._ReadReg(0x23, bCapShift);
                    m_Protocol._ReadReg(0x33, bFreq);
                    m_Protocol._ReadReg(0x35, bDivider);
                    if (m_Protocol._ReadReg(0x20, bAfeGain) != 0)
                    {
                        TestResultInfo("\r\n\r\nFailed to Read Reg! ");
                        throw new Exception("\r\n\r\nFailed to Read Reg! ");
                    }

                    double[][] CmData = new double[80][80];
                    int[][] InvalidData = new int[80][80];
                    Vector<NodeVal> errorlst = new Vector<NodeVal>();

                    //Convert raw data to CM values
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            if (m_Config.m_bInvalidNode[y][x] == 0)
                            {
                                InvalidData[y][x] = -1;
                            }
                            else
                            {
                                double CB = (RowCap[y] + ColCap[x]) * 0.176;
                                double CA = (double) bAfeCapL[0] / ((1 << bCapShift[0]) * 64);
                                double CAKey = (double) bAfeCapH[0] / ((1 << bCapShift[0]) * 64);
                                double GainA = bAfeGain[0] * 0.5 + 6.0;
                                int iClk = bFreq[0] * (2 << (bDivider[0] + 1));
                                double dDiv;
                                if (2 == m_Config.m_bInvalidNode[y][x])
                                    dDiv = CAKey * 537.0 * GainA * iClk;
                                else
                                    dDiv = CA * 537.0 * GainA * iClk;
                                if (0.0 == dDiv)
                                    dDiv = 0.01;
                                CmData[y][x] = m_RawData[y][x] * CB / dDiv;
                                dCF = Math.min(dCF, CmData[y][x]);
                            }
                        }
                    }

                    TestResultInfo("\r\n=========Check CM Min \r\n");
                    item.m_strMark += "\r\n=========Check CM Min \r\n";

                    //对校验过的数据进行门槛值比较
                    double[][] StdData = new double[80][80];
                    double[][] MinLimitData = new double[80][80];

                    // Unlike the max check, only the Tx by Rx area is filled, and the rest stays
                    // 0.
                    for (int y = 0; y < m_iTxNum; y++)
                    {
                        for (int x = 0; x < m_iRxNum; x++)
                        {
                            StdData[y][x] = 20.0;
                            MinLimitData[y][x] = m_Config.m_CMTest_Min[y][x];
                        }
                    }

                    String[] errinfo = {"\r\n" };
                    AnalyzeInfo info = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

                    if (!this.AnalyzeTestResultMCap(CmData, MinLimitData, StdData, m_Config.m_bInvalidNode,
                            info, errinfo, errorlst, false))
                    {
                        bTestResult = false;
                    }

                    String sMin = String.format("Min Cm: %.01f\r\n", dCF);
                    TestResultInfo(sMin);
                    item.m_strMark += sMin;
                }

                // This restore is inside the try, so it is skipped once an exception has been
                // thrown above.
                if( m_bV3TP )
                {
                    if( m_Protocol._WriteReg(0x54, bMapType[0]) != 0)
                    {
                        bTestResult = false;
                        TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure inside the try becomes an NG result instead of propagating.
                bTestResult = false;
                ex.printStackTrace();
                // 将错误信息输出到文本中
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                TestResultInfo( sw.toString());
            }
            finally
            {
                //Restore Reg fir
                iRet = m_Protocol._WriteReg(0xfb, WriteVal[0]);
                Sleep(100);
                if( (iRet) != 0 )
                {
                    TestResultInfo("\r\nWrite fir Reg  Failed.\r\n");
                    return iRet;
                }

                m_Protocol._WriteReg(0x0A, cBak10[0]);
                Sleep(10);
                // This write's status is what the method finally returns.
                iRet = m_Protocol._WriteReg(0x16, cbak16[0]);
                Sleep(100);

                if (bTestResult)
                {
                    item.m_Result = FT_Item.RESULT_TYPE.Pass;
                    item.m_strMark += "\r\n//CM Test is PASS!";
                    TestResultInfo("\r\n//CM Test is PASS!");
                }
                else
                {
                    item.m_Result = FT_Item.RESULT_TYPE.NG;
                    // Sets bit 7 of m_bTPTest to record this item's failure.
                    m_bTPTest |= 128L;
                    TestResultInfo("\r\n//CM Test is NG!");
                    item.m_strMark += "\r\n//CM Test is NG!";
                }
            }
            return iRet;
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

}
