package com.prirorex.tp.test;

import java.util.Vector;

/**
 * Test steps for the FT3C47U, built on FT_Test_FT5X46: it overrides the mutual capacitance
 * analysis and the noise formulas, and adds the force touch channel and SCap raw data items.
 */
public class FT_Test_FT3C47U extends FT_Test_FT5X46 {

    /**
     * Force touch channel counts, set only by TestItem_ForceTouch_ChannelsTest. While they stay 0,
     * ForceTouch_SCap_Rawdata_Test has no columns to read or check, so the channel test must run
     * first.
     */
    int m_iForceTouchTx = 0;
    int m_iForceTouchRx = 0;

    /*******************************************************************************
     * [Function Description]:
     *  AnalyzeTestResultMCap : Analyze test mutualcapacitance data .
     *
     * [Parameters]:
     *  Data[in] : the specified  data
     *  Min[in] : The lower limit data
     *  Max[in] : The upper limit data
     *   InvalidNodeFlag[in] : the specified INVALID_NODES data of each node
     *   tAnalyzeInfo[in]: the info of test data: NodeXX
     *  strLog[out] : save the log informantion of result
     *  pVet[out] : Save the node data information which is exceeding the specified range
     *  bOutputLog[in] : whether the node values are written into the log
     *
     * [Return]:    boolean : the test result of specified item, if all  data is no out of range,PASS then return true;otherwise return false;
     *******************************************************************************/
    @Override
    boolean AnalyzeTestResultMCap(double[][] Data, double[][] Min, double[][] Max, int[][] InvalidNodeFlag, FT_Test.AnalyzeInfo tAnalyzeInfo, String[] strLog, Vector<FT_Test.NodeVal> pVet, boolean bOutputLog) {
        boolean bOutSpec1;
        String strLine = "";
        for (int iTX = 0; iTX < tAnalyzeInfo.iTxNum; iTX++) {
            strLine += String.format("Tx%02d:\t", iTX + 1);
            for (int iRX = 0; iRX < tAnalyzeInfo.iRxNum; iRX++) {
                // Nodes flagged 3 are logged as "*" and never checked. Flag 0 is logged as "/",
                // and so is flag 2 when bIncludeKey is false.
                if(3 == InvalidNodeFlag[iTX][iRX]){
                    strLine += String.format("%5s\t", "*");
                    continue;
                }
                if ((InvalidNodeFlag[iTX][iRX] == 0) || (false == tAnalyzeInfo.bIncludeKey && 2 == InvalidNodeFlag[iTX][iRX])) {
                    strLine += String.format("%5s\t", "/");
                    continue;
                }

                bOutSpec1 = false;
                if (tAnalyzeInfo.bAbsCompare) {
                    if ((Math.abs(Data[iTX][iRX]) < Min[iTX][iRX]) ||
                            (Math.abs(Data[iTX][iRX]) > Max[iTX][iRX])) {
                        bOutSpec1 = true;
                        // Row and column are stored 1-based, so node [0][0] is reported as
                        // Point(1, 1).
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                } else {
                    if ((Math.abs(Data[iTX][iRX]) < Min[iTX][iRX]) ||
                            (Math.abs(Data[iTX][iRX]) > Max[iTX][iRX])) {
                        bOutSpec1 = true;
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                }

                // In-range values wait in strLine. An out-of-range value flushes the waiting text
                // and itself into strLog[0], so the log keeps every value in order. When
                // bOutputLog is false, only the Tx labels, markers and line breaks reach the log.
                if (bOutputLog) {
                    if (!bOutSpec1) {
                        strLine += String.format("%3.2f ", Data[iTX][iRX]);
                    } else {
                        strLog[0] += strLine;
                        strLog[0] += String.format("%3.2f ", Data[iTX][iRX]);
                        strLine = "";
                    }
                }
            }
            strLine += "\r\n";
        }

        if (!strLine.isEmpty()) {
            strLog[0] += strLine;
        }

        // pVet is not cleared on entry, so entries the caller left in it also make the result
        // false.
        if (pVet.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /*******************************************************************************
     * [Function Description]:
     *  PrintNodeValue : Print node value into test data.
     *
     * [Parameters]:
     *  pProFaultVet[in] : node value infornation.
     *  strInfo[in] : current test item.
     *  iFormatLenght[in] :  the lenght of format;such as 3 express the the lenght of data into test data will be "%.3".
     *
     * [Return]: return count of problem node.
     *******************************************************************************/
    @Override
    int PrintNodeValue(Vector<FT_Test.NodeVal> pProFaultVet, String strInfo, int iFormatLenght) {
        if (pProFaultVet.isEmpty()) {
            return 0;
        }

        int iNodeNum = 0;
        int i = 0;
        String strBuff = "", strTemp;

        while (i < pProFaultVet.size()) {
            FT_Test.NodeVal pVal = pProFaultVet.elementAt(i);
            iNodeNum++;
            // With iFormatLenght 3 the pattern is "%.3f ", so 12.5 prints as "12.500 ".
            strTemp = String.format("%." + iFormatLenght + "f ", pVal.Value);
            strBuff += String.format("Point(%-2d, %-2d): %-9s\t", pVal.iRow, pVal.iCol, strTemp);

            // Four points are printed per line.
            if ((iNodeNum % 4) == 0)
                strBuff += "\r\n";

            i++;
        }

        if (iNodeNum > 0) {
            TestResultInfo(strInfo + "\r\n" + strBuff + "\r\n");
        }

        return iNodeNum;
    }

    /*******************************************************************************
     * [Function Description]:
     *  CaculateNoiseBaseOnAve : Accumulate node value formula : (Base line value - this value)^2,
     *  then take the square root of the mean.
     *
     * [Parameters]:
     *  fBaseLine[in] : Base Line Data
     *  pTempDataVet[in] :  store the current sample datas
     *
     * [Return]:
     *******************************************************************************/
    @Override
    void CaculateNoiseBaseOnAve(float[][] fBaseLine, Vector<int[][]> pTempDataVet) {
        int i;
        int iTX, iRX;
        int iCount;
        int[][] iTempData;

        for (i = 0; i < pTempDataVet.size(); i++) {
            iTempData = pTempDataVet.elementAt(i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {

                        // m_NoiseData is added to, not assigned, so it must hold zeros on entry
                        // for the result to be the RMS deviation. Example: baseline 100 and
                        // samples 98, 102, 101 give squares 4, 4, 1; the sum 9 divided by 3 is 3,
                        // and its square root is about 1.73.
                        m_NoiseData[iTX][iRX] += (Math.abs(iTempData[iTX][iRX] - fBaseLine[iTX][iRX]) * Math.abs(iTempData[iTX][iRX] - fBaseLine[iTX][iRX]));

                    }
                }
            }
        }

        for (iTX = 0; iTX < m_iTxNum; iTX++) {
            {
                for (iRX = 0; iRX < m_iRxNum; iRX++) {
                    iCount = pTempDataVet.size();

                    // With no samples, m_NoiseData is left as it was and no division by zero
                    // occurs.
                    if (iCount > 0) {
                        m_NoiseData[iTX][iRX] = (float) Math.sqrt(m_NoiseData[iTX][iRX] / iCount);

                    }
                }
            }
        }
    }

    /*******************************************************************************
     * [Function Description]:
     *  CaculateNoiseBaseOnMax : get node max value formula : Max(Max,|this value|).
     *
     * [Parameters]:
     *  fBaseLine[in] : Base Line Data
     *  pTempDataVet[in] :   store the current sample datas
     *
     * [Return]:
     *******************************************************************************/
    @Override
    void CaculateNoiseBaseOnMax(float[][] fBaseLine, Vector<int[][]> pTempDataVet) {
        int i;
        int iTX, iRX;
        int[][] iTempData;

        for (i = 0; i < pTempDataVet.size(); i++) {
            iTempData = pTempDataVet.elementAt(i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {
                        float temp = 0;
                        // fBaseLine is not used here. The result per node is the largest absolute
                        // raw sample, or the value already in m_NoiseData if that is larger.
                        // Example: samples -7, 5 and 3 give 7.
                        temp = Math.abs((float) iTempData[iTX][iRX]);
                        m_NoiseData[iTX][iRX] = Math.max(m_NoiseData[iTX][iRX], temp);

                    }
                }
            }
        }
    }

    /*******************************************************************************
     * [Function Description]:
     *  CaculateNoiseBaseOnMaxMin : get node noise formula Noise=>Max-Min.
     *
     * [Parameters]:
     *  fBaseLine[in] : Base Line Data
     *  pTempDataVet[in] :   store the current sample datas
     *
     * [Return]:
     *******************************************************************************/
    @Override
    void CaculateNoiseBaseOnMaxMin(float[][] fBaseLine, Vector<int[][]> pTempDataVet) {
        int i;
        int iTX, iRX;
        int[][] iTempData;
        // The fixed 80 x 80 work arrays require m_iTxNum and m_iRxNum to be at most 80.
        float[][] fMinValue = new float[80][80];
        float[][] fMaxValue = new float[80][80];

        for (iTX = 0; iTX < 80; iTX++) {
            {
                for (iRX = 0; iRX < 80; iRX++) {
                    // These starting values are replaced by the first sample. With no samples,
                    // every node ends at -100 - 65535 = -65635.
                    fMinValue[iTX][iRX] = 65535f;
                    fMaxValue[iTX][iRX] = -100.0f;
                }
            }
        }

        for (i = 0; i < pTempDataVet.size(); i++) {
            iTempData = pTempDataVet.elementAt(i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {
                        fMaxValue[iTX][iRX] = Math.max(iTempData[iTX][iRX], fMaxValue[iTX][iRX]);
                        fMinValue[iTX][iRX] = Math.min(iTempData[iTX][iRX], fMinValue[iTX][iRX]);
                    }
                }
            }
        }

        for (iTX = 0; iTX < m_iTxNum; iTX++) {
            {
                for (iRX = 0; iRX < m_iRxNum; iRX++) {
                    // Example: samples 10, 14 and 12 give a noise of 14 - 10 = 4.
                    m_NoiseData[iTX][iRX] = fMaxValue[iTX][iRX] - fMinValue[iTX][iRX];
                }
            }
        }
    }

    /*******************************************************************************
     * [Function Description]:
     *  CaculateNoiseNegAndMinRawdata : get noise formula : Max(|this frame - next frame|)
     *  over each pair of consecutive samples.
     *
     * [Parameters]:
     *  fBaseLine[in] :  the Base line data
     *  pTempDataVet[in] :  store the current sample datas
     *
     * [Return]:
     *******************************************************************************/
    @Override
    void CaculateNoiseNegAndMinRawdata(float[][] fBaseLine, Vector<int[][]> pTempDataVet) {
        // Starts at zero, and both dimensions must be at most 80. With fewer than two samples the
        // loop does not run, and every node's noise is 0.
        int iPostRawData[][] = new int[80][80];
        int i;
        int iTX, iRX;
        int[][] iNegRawData;
        int[][] iPosRawData;

        // i is advanced inside the body by ++i, so the pairs are (0,1), (1,2), and so on. Example:
        // samples 10, 13 and 11 give differences 3 and 2, so the noise is 3.
        for (i = 0; i < pTempDataVet.size() - 1; ) {
            iNegRawData = pTempDataVet.elementAt(i);
            iPosRawData = pTempDataVet.elementAt(++i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {
                        if (iPostRawData[iTX][iRX] < (Math.abs(iNegRawData[iTX][iRX] - iPosRawData[iTX][iRX]))) {
                            iPostRawData[iTX][iRX] = Math.abs(iNegRawData[iTX][iRX] - iPosRawData[iTX][iRX]);
                        }
                    }
                }
            }
        }

        for (iTX = 0; iTX < m_iTxNum; iTX++) {
            {
                for (iRX = 0; iRX < m_iRxNum; iRX++) {
                    // Unlike the average and max formulas, this overwrites m_NoiseData instead of
                    // building on it.
                    m_NoiseData[iTX][iRX] = iPostRawData[iTX][iRX];
                }
            }
        }

    }

    /*******************************************************************************
     * [Function Description]:
     *  AnalyzeTestResultMCap : Analyze test data.
     *
     * [Parameters]:
     *  Data[in] :  the data which will be judged
     *  Min[in] :  The lower limit data
     *   Max[in] : The upper limit data
     *   InvalidNode[in] : the specified INVALID_NODES data of each node
     *  tAnalyzeInfo[in] : the TX and RX number of TP and the compare options
     *  strLog[out] : save the log informantion of result
     *  pVet[out] : Save the node data information which is exceeding the specified range
     *
     * [Return]:the test result of specified item, if all  data is no out of range,PASS then return true;otherwise return false;
     *  If every valid node is zero, all nodes are reported and false is returned.
     *******************************************************************************/
    @Override
    boolean AnalyzeTestResultMCap(float[][] Data, int[][] Min, int[][] Max, int[][] InvalidNode, FT_Test.AnalyzeInfo tAnalyzeInfo, String[] strLog, Vector<FT_Test.NodeVal> pVet) {
        boolean bOutSpec1;
        String strLine = "";

        int iZeroDataCount = 0;
        int iInvalidNodeCount = 0;


        for (int iTX = 0; iTX < tAnalyzeInfo.iTxNum; iTX++) {
            strLine += String.format("Tx%02d:\t", iTX + 1);
            for (int iRX = 0; iRX < tAnalyzeInfo.iRxNum; iRX++) {
                if (3 == InvalidNode[iTX][iRX]) {
                    strLine += String.format("%5s\t", "*");
                    iInvalidNodeCount++;
                    continue;
                }
                if ((InvalidNode[iTX][iRX] == 0) || (false == tAnalyzeInfo.bIncludeKey && 2 == InvalidNode[iTX][iRX])) {
                    strLine += String.format("%5s\t", "/");
                    iInvalidNodeCount++;
                    continue;
                }

                // Any value below 1e-05 counts as zero, negative values included.
                if (Data[iTX][iRX] < 1e-05F) {
                    iZeroDataCount++;
                }

                bOutSpec1 = false;
                if (tAnalyzeInfo.bAbsCompare) {
                    if ((Math.abs(Data[iTX][iRX]) < Min[iTX][iRX]) ||
                            (Math.abs(Data[iTX][iRX]) > Max[iTX][iRX])) {
                        bOutSpec1 = true;
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                } else {
                    if ((Math.abs(Data[iTX][iRX]) < Min[iTX][iRX]) ||
                            (Math.abs(Data[iTX][iRX]) > Max[iTX][iRX])) {
                        bOutSpec1 = true;
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                }

                // This overload always writes the log. Buffered in-range text is flushed on each
                // out-of-range value, as in the double overload.
                if (!bOutSpec1) {
                    strLine += String.format("%3.2f ", Data[iTX][iRX]);
                } else {
                    strLog[0] += strLine;
                    strLog[0] += String.format("%3.2f ", Data[iTX][iRX]);
                    strLine = "";
                }
            }
            strLine += "\r\n";
        }

        // If zero-valued and skipped nodes together cover the whole grid, every node is reported,
        // skipped ones too, and the result is false. Example: a 2 x 3 grid with 2 skipped and 4
        // zero nodes gives 6 >= 6. A grid where every node is skipped also lands here.
        if (iZeroDataCount + iInvalidNodeCount >= tAnalyzeInfo.iTxNum * tAnalyzeInfo.iRxNum) {
            // Entries the caller put in pVet are dropped here, and the log is rebuilt without Tx
            // labels.
            pVet.clear();
            strLog[0] = "";
            strLine = "";
            for (int iTX = 0; iTX < tAnalyzeInfo.iTxNum; iTX++) {
                for (int iRX = 0; iRX < tAnalyzeInfo.iRxNum; iRX++) {
                    pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));

                    // The row break is written before the first value of the next row, so the last
                    // row gets no trailing break.
                    strLog[0] += strLine;
                    strLog[0] += String.format("%3.2f ", Data[iTX][iRX]);
                    strLine = "";
                }
                strLine += "\r\n";
            }

            return false;
        }

        if (!strLine.isEmpty()) {
            strLog[0] += strLine;
        }

        if (pVet.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /************************************************************************
     * Name: TestItem_ForceTouch_ChannelsTest
     * Brief: Force touch channel test
     * Input:
     * Output:
     * Return: the result of restoring the force trigger register: 0 - no error. error code otherwise.
     ***********************************************************************/
    int TestItem_ForceTouch_ChannelsTest(FT_Item item) {
        // Returns the result of restoring register 84, not the result of the channel comparison.
        // The comparison is stored in item.m_Result.
        int iRet = 0;
        char[] pBuff = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- Force Touch Channel Test ");

        //Enter factory mode
        iRet = m_Protocol.enterFactory();

        Sleep(20);

        // A failure to enter factory mode is only logged. The test goes on.
        if (iRet != 0) {
            TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode!"));
        }
        //judge if enable force touch (register 84), and disable it while testing

        pBuff[0] = (char) 0xFF;
        iRet = m_Protocol._ReadReg(84, pBuff);


        // A nonzero value in register 84 is cleared for the test. The value read is written back
        // after the counts are taken.
        if (pBuff[0] != 0x00) {
            iRet = m_Protocol._WriteReg(84, 0x00);
            Sleep(20);
        }

        // Get Tx && Rx channel (registers 235 and 236 hold the total channel counts)
        int iForceTx;
        int iForceRx;

        iForceTx = m_Protocol.readReg(235);
        iForceRx = m_Protocol.readReg(236);
        // Registers 235 and 236 hold total channel counts, so the force channel count is the
        // remainder after the touch channels. Example: 20 total Tx with m_iTxNum 18 gives 2 force
        // Tx.
        m_iForceTouchTx = iForceTx - m_iTxNum;
        m_iForceTouchRx = iForceRx - m_iRxNum;

        int iForceNum = m_iForceTouchTx + m_iForceTouchRx;

        boolean bContinue = true;

        if (m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum == iForceNum) {
            TestResultInfo(String.format("\r\n\r\nGet channels: %d, Set channels: %d", iForceNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum));
        } else {
            TestResultInfo(String.format("\r\n\r\nGet channels: %d, Set channels: %d", iForceNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum));

            bContinue = false;
        }

        // restore the force trigger register
        iRet = m_Protocol._WriteReg(84, pBuff[0]);
        // Passes only if the restore write returned 0 and the channel count matched the configured
        // count.
        if (iRet == 0 && bContinue) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Force Touch Channel Test is OK!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Bit 0x4000 of m_bTPTest marks a failure of this item.
            m_bTPTest |= 0x4000;
            TestResultInfo("\r\n\r\n//Force Touch Channel Test is NG!");
        }
        return iRet;
    }

    /*******************************************************************************
     * [Function Description]:
     *   ForceTouch_SCap_Rawdata_Test : Test Force Touch SCap Rawdata
     *
     * [Parameters]:
     *   item[in,out] : the test item; its frames receive the log text, the number of lines
     *   and the number of columns, and the item receives the result and the mark text.
     *
     * [Return]:
     *   none; the result is stored in item.m_Result.
     *******************************************************************************/
    protected void ForceTouch_SCap_Rawdata_Test(FT_Item item) {
        final int iItemCount = 2;
        int iAddrACK;
        int iMinValue;
        int iMaxValue;
        int j, i;
        int iLine;
        boolean bCompleteFlag = true;
        TestResultInfo("\r\n\r\n==============================Test Item: -------- Force Touch SCap Rawdata Test \r\n\r\n");
        item.m_strMark = "\r\n\r\n==============================Test Item: -------- Force Touch SCap Rawdata Test \r\n\r\n";
        final String[] base = new String[]{"\r\nRx:\t",
                "\r\nTx:\t"};
        final int iNum = 2;

        // Rx and Tx counts for water proof on (0, 1) and off (2, 3)
        int[] iForcedNum = new int[]{m_iForceTouchRx, m_iForceTouchTx, m_iForceTouchRx, m_iForceTouchTx};

        iAddrACK = m_Protocol.readReg(9);

        SetCheckItem(iAddrACK);

        int iColumnMax = 0;
        iColumnMax = Math.max(m_iForceTouchRx, m_iForceTouchTx);
        // Each row is as wide as the larger force channel count. Shorter rows leave their tail
        // unused.
        int[][] iSCapData = new int[iItemCount * iNum][iColumnMax];

        int[][] iTempRawData = new int[iItemCount * iNum][80];
        m_Protocol.getRawData(iTempRawData, 5);

        // the force touch channels follow the touch channels in the raw data
        for (i = 0; i < m_iForceTouchRx; i++) {
            iSCapData[0][i] = iTempRawData[0][m_iRxNum + i];
            iSCapData[2][i] = iTempRawData[2][m_iRxNum + i];
        }
        for (i = 0; i < m_iForceTouchTx; i++) {
            iSCapData[1][i] = iTempRawData[1][m_iTxNum + i];
            iSCapData[3][i] = iTempRawData[3][m_iTxNum + i];
        }

        for (int l = 0; l < item.m_FrameList.size(); l++) {
            String strLine = "";
            String strSpec1, strSpec2;

            FT_Frame Frame = item.m_FrameList.get(l);

            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == Frame.m_FrameType) {
                TestResultInfo("\r\n\r\n////////////////////// Force Touch SCap RawData In WaterProof On Mode: \r\n\r\n");
                item.m_strMark += "\r\n\r\n////////////////////// Force Touch SCap RawData In WaterProof On Mode: \r\n\r\n";

                strSpec1 = "\r\n";
                strLine = "";
                strSpec2 = "\r\n========= Out of Threshold in Force Touch SCap Proof On RawData Test:\r\n";
                iLine = 0;
                for (i = 0; i < iNum; i++) {


                    strSpec1 += base[i];

                    // Rows whose m_bCBLimiter entry is false get only their label and are neither
                    // read nor checked.
                    if (m_bCBLimiter[i]) {
                        // iLine counts the rows that have force channels. It becomes the row
                        // number in Point(...) and the frame's line count.
                        if (iForcedNum[i] != 0) {
                            iLine++;
                            strLine += "\r\n";
                        }

                        for (j = 0; j < Math.max(m_iForceTouchRx, m_iForceTouchTx); j++) {
                            // The limits are read before the bound check. The ON limit arrays
                            // therefore need a column at index iForcedNum[i] whenever that count
                            // is below the column maximum.
                            iMinValue = m_Config.m_ForceTouch_ScapRawData_ON_Min_Node[i][j];
                            iMaxValue = m_Config.m_ForceTouch_ScapRawData_ON_Max_Node[i][j];

                            if (j >= iForcedNum[i]) {
                                break;
                            }
                            strLine += iSCapData[i][j];
                            strLine += ",";
                            strSpec1 += String.format("%5d ", iSCapData[i][j]);
                            // Only nodes whose m_bInvalidNodeS entry is true are compared against
                            // the limits. The others are logged only.
                            if (m_Config.m_bInvalidNodeS[i][j]) {
                                if (iSCapData[i][j] > iMaxValue || iSCapData[i][j] < iMinValue) {
                                    strSpec2 += String.format("Point(%d, %d ): %d\r\n", iLine, j + 1, iSCapData[i][j]);
                                    bCompleteFlag = false;
                                }
                            }
                        }

                    }
                }
                TestResultInfo(strSpec1);
                item.m_strMark += strSpec1;


                if (!bCompleteFlag) {
                    TestResultInfo(strSpec2);
                    item.m_strMark += strSpec2;
                }
            } else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == Frame.m_FrameType) {
                TestResultInfo("\r\n\r\n////////////////////// Force Touch SCap RawData In WaterProof Off Mode: \r\n\r\n");
                item.m_strMark += "\r\n\r\n////////////////////// Force Touch SCap RawData In WaterProof Off Mode: \r\n\r\n";

                strSpec2 = "\r\n========= Out of Threshold in Force Touch SCap Proof Off RawData Test:\r\n";
                strSpec1 = "\r\n";
                iLine = 0;
                // Rows 2 and 3 index the OFF limit arrays and m_bInvalidNodeS directly, so those
                // need at least four rows. base[i - iNum] reuses the Rx and Tx labels.
                for (i = 2; i < 4; i++) {


                    strSpec1 += base[i - iNum];

                    if (m_bCBLimiter[i]) {
                        if (iForcedNum[i] != 0) {
                            iLine++;
                            strLine += "\r\n";
                        }

                        for (j = 0; j < Math.max(m_iForceTouchRx, m_iForceTouchTx); j++) {
                            iMinValue = m_Config.m_ForceTouch_ScapRawData_OFF_Min_Node[i][j];
                            iMaxValue = m_Config.m_ForceTouch_ScapRawData_OFF_Max_Node[i][j];

                            if (j >= iForcedNum[i]) {
                                break;
                            }
                            strLine += iSCapData[i][j];
                            strLine += ",";
                            strSpec1 += String.format("%5d ", iSCapData[i][j]);
                            if (m_Config.m_bInvalidNodeS[i][j]) {
                                if (iSCapData[i][j] > iMaxValue || iSCapData[i][j] < iMinValue) {
                                    strSpec2 += String.format("Point(%d, %d ): %d\r\n", iLine, j + 1, iSCapData[i][j]);
                                    bCompleteFlag = false;
                                }
                            }
                        }

                    }
                }

                TestResultInfo(strSpec1);
                item.m_strMark += strSpec1;

                if (!bCompleteFlag) {
                    TestResultInfo(strSpec2);
                    item.m_strMark += strSpec2;
                }
            } else {
                iLine = 0;
            }

            // strLine holds comma-separated values, with one line break per row that has force
            // channels. Frames of any other type get an empty text and 0 lines.
            Frame.m_strLogText = strLine;
            Frame.m_iColumn = Math.max(m_iForceTouchRx, m_iForceTouchTx);
            Frame.m_iLine = iLine;
        }

        if (bCompleteFlag) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Force Touch SCap Rawdata Test is PASS!");
            item.m_strMark += "\r\n\r\n//Force Touch SCap Rawdata Test is PASS!";
        } else {

            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Bit 0x8000 of m_bTPTest marks a failure of this item.
            m_bTPTest |= 0x8000;
            TestResultInfo("\r\n\r\n//Force Touch SCap Rawdata Test is NG!");
            item.m_strMark += "\r\n\r\n//Force Touch SCap Rawdata Test is NG!";
        }
    }
}
