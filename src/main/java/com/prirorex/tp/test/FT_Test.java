/*
 * Runs touch-panel factory tests by talking to the device through an FT_Protocol bridge, keeping
 * per-item results in m_itemList and writing CSV and TXT reports through an FT_Report. A subclass
 * supplies initDevice(bus, mode, addr, cmd), startTestTP and initTestItems. loadConfig reads an
 * INI path into m_Config and then calls initTestItems, so m_Config must be assigned first. Raw
 * frames are read into shared 80x80 grids sized by m_iTxNum and m_iRxNum, and progress reaches the
 * UI thread as Handler messages. AnalyzeTestResultMCapZero checks a data grid against per-node
 * limits and node types.
 */
package com.prirorex.tp.test;

import android.os.Handler;
import android.os.Message;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public abstract class FT_Test
{
    public static final int TEST_OVER = 2;
    public static final int UPDATE_MARK = 1;

    protected int m_fwVer = 0;
    protected int m_Vid = 0;
    public FT_Config m_Config = null;
    public FT_Protocol m_Protocol = null;
    public FT_Report m_Log = null;
    protected Handler m_Handler = null;
    /**
     * Starts at -1; writeLog reports Pass only when this is 0, so any other value, including the
     * initial -1, is reported as NG.
     */
    protected int m_bTPTest = -1;

    public List<FT_Item> m_itemList = new ArrayList<FT_Item>();

    public int m_iTxNum = 0;
    public int m_iRxNum = 0;
    public int m_iKeyNum = 0;
    public boolean m_bCBLimiter[] = new boolean[4];

    protected final int SHEILD_NODE = -1;

    protected String m_strRawData = "";
    protected String m_strDifferData = "";
    protected String m_strCurrentTestMsg = "";
    /**
     * The working grids are fixed at 80x80 and the loops index them by m_iTxNum and m_iRxNum, so
     * both counts must stay at or below 80.
     */
    int m_DifferData[][] = new int[80][80];
    int m_RawData[][] = new int[80][80];
    int m_BaseData[][] = new int[80][80];
    int m_TempData[][] = new int[80][80];
    /**
     * SampleData adds each sampled frame into this grid and does not clear it, so a caller must
     * reset it before a new sampling run.
     */
    float m_NoiseData[][] = new float[80][80];

    public static final int MSG_UPDATE = 0;
    public static final int MSG_NORMALIZE = 7;
    public static final int MSG_COMPLETE = 8;
    public static final int MSG_VirtualButton_Test = 9;
    public static final int MSG_Download_Test = 10;
    public static final int MSG_BADDIR = 11;
    public static final int MSG_RETRY = 12;

    /**
     * NODE_INVALID and NODE_INVALID_TYPE are both 0; the values 0 to 3 match the literal node-type
     * checks in AnalyzeTestResultMCapZero.
     */
    protected final int NODE_INVALID = 0;
    protected final int NODE_INVALID_TYPE = 0;
    protected final int NODE_VALID_TYPE = 1;
    protected final int NODE_KEY_TYPE = 2;
    protected final int NODE_AST_TYPE = 3;

    protected String m_strDir = "";
    protected boolean m_bEnableDownload = false;

    public FT_Test()
    {
        m_Log = new FT_Report();
    }

    /**
     * One out-of-range node, recorded with its 1-based row and column and its measured value.
     */
    class NodeVal
    {

        NodeVal(int iRow, int iCol, double Value)
        {
            this.iRow = iRow;
            this.iCol = iCol;
            this.Value = Value;
        }

        public int iRow;
        public int iCol;
        public double Value;
    }

    /**********************Constants******************************/
    interface REG_ADDR
    {
        public static final int FW_Ver = 0xA6;
        public static final int TP_VID = 0xA8;
    }


    /**********************Public Methods*************************/
    public void releaseDevice()
    {
        m_Protocol.closeDevice();
    }

    public boolean initDevice()
    {
        // Forwards fixed default bus values to the subclass's four-argument initDevice, which
        // decides how they are used.
        return initDevice(0, 0, 0x70, 0x7E);
    }

    public boolean initDevice(String strPath)
    {
        // Builds a local FT_Config only to read interface settings; m_Config is not assigned here,
        // so loadConfig still needs its own config object.
        FT_Config config = new FT_Config();
        config.InitIniRead(strPath);
        config.Load_Interface();
        config.Load_Terminal();
        // iCMD is 0x08 when m_iIICRWByte is 0 and 0x7E for any other value.
        return initDevice(config.m_iIICInterface, config.m_iIICIndex, config.m_Interface.Slave_Addr, config.m_iIICRWByte == 0 ? 0x08 : 0x7E);
    }

    public abstract boolean initDevice(int iBusType, int iI2cMode, int iSlaveAddr, int iCMD);

    public abstract int startTestTP() throws Exception;

    public int TestVirtualButton(float curX, float curY)
    {
        return -1;
    }

    protected abstract void initTestItems();

    @Deprecated
    public boolean LoadConfig(String strPath)
    {
        return loadConfig(strPath);
    }

    /**
     * Returns true without reading anything when m_Config is null; otherwise it returns false only
     * when the INI cannot be opened, and after loading test parameters it rebuilds the item list
     * through initTestItems.
     */
    public boolean loadConfig(String strPath)
    {
        if (m_Config != null)
        {
            if (!m_Config.InitIniRead(strPath))
            {
                return false;
            }

            m_Config.GetTestParam();

            initTestItems();
        }

        return true;
    }

    public int readReg(int iRegAddr)
    {
        return m_Protocol.readReg(iRegAddr);
    }

    public void writeReg(int iRegAddr, int iRegValue)
    {
        m_Protocol.writeReg(iRegAddr, iRegValue);
    }

    @Deprecated
    public boolean CreateReport(String strTestItem)
    {
        return createReport(strTestItem);
    }

    public boolean createReport(String strTestItem)
    {
        return m_Log.createReport(strTestItem);
    }

    @Deprecated
    public boolean CreateReport(String strSourceFilePath, String strReportPath)
    {
        return createReport(strSourceFilePath, strReportPath);
    }

    public boolean createReport(String strSourceFilePath, String strReportPath)
    {
        return m_Log.createReport(strSourceFilePath, strReportPath);
    }

    @Deprecated
    public void CloseReport()
    {
        closeReport();
    }

    public void closeReport()
    {
        m_Log.closeReport();
    }

    /**
     * Returns the current local time as a 14-character yyyyMMddHHmmss string; no device register
     * is read.
     */
    public String ReadIC_ID()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String strDate = dataFormat.format(calendar.getTime());
        return strDate;
    }

    /**
     * Only sets m_bEnableDownload and m_strDir; no device access happens here.
     */
    public void enableDownload(String strFileName)
    {
        m_bEnableDownload = true;
        m_strDir = strFileName;
    }
    public void switchFactoryMode()
    {
        // Calls enterFactory at most 6 times, sleeping 100 ms after each non-zero result and
        // stopping at the first 0; after a sixth failure it returns without reporting an error.
        for (int i = 0; i < 6 && m_Protocol.enterFactory() != 0; i++)
        {
            FT_ConstData.ft_sleep(100);
        }
    }

    public void switchWorkMode()
    {
        // Sleeps 200 ms before every attempt, so even a first-try success waits 200 ms; makes at
        // most 6 calls and reports no error.
        for (int i = 0; i < 6; i++)
        {
            FT_ConstData.ft_sleep(200);
            if (m_Protocol.enterWork() == 0)
            {
                break;
            }
        }
    }

    public void setHandler(Handler oHandler)
    {
        m_Handler = oHandler;
    }

    /**
     * Same effect as ArrayFillWithVal(iArray, 0).
     */
    protected void InitArray(int iArray[][])
    {
        for (int i = 0; i < iArray.length; i++)
        {
            for (int j = 0; j < iArray[i].length; j++)
            {
                iArray[i][j] = 0;
            }
        }
    }

    /**
     * Writes the CSV report in four parts: an IC header line, a frame index line, a result line,
     * then six blank lines followed by each frame's own log text.
     */
    protected void writeLog()
    {
        String strLog = "";

        m_Log.writeLog(String.format("ECC, 85, 170, IC Name, %s, IC Code, %x,\r\n", m_Config.m_Interface.strICType, m_Config.m_Interface.IC_Type), FT_Report.LOG_TYPE.CSV);

        // The "TestItem Num" field of the index line counts frames across all items, not items.
        int iItemCount = 0;
        for (int i = 0; i < m_itemList.size(); i++)
        {
            iItemCount += m_itemList.get(i).m_FrameList.size();
        }

        strLog = "TestItem Num, " + iItemCount + ", ";
        // Each frame's starting row in the CSV begins at 11 and advances by the previous frame's
        // line count; for example, frames with 10 and 12 lines get start rows 11 and 21.
        int iFrameRowCount = 11;
        for (int i = 0; i < m_itemList.size(); i++)
        {
            FT_Item item = m_itemList.get(i);
            for (int j = 0; j < item.m_FrameList.size(); j++)
            {
                FT_Frame frame = item.m_FrameList.get(j);
                strLog += String.format("%s, %d, %d, %d, %d, %d, ", item.m_strItemName, frame.m_iFrameCode, frame.m_iLine, frame.m_iColumn, iFrameRowCount, frame.m_iItemCode);
                iFrameRowCount += frame.m_iLine;
            }
        }
        strLog += "\r\n";
        m_Log.writeLog(strLog, FT_Report.LOG_TYPE.CSV);

        // Here TestItem Num is the item count, and each item contributes its name, hex code,
        // result text and the ordinal of its result enum.
        strLog = "TestResult," + (m_bTPTest == 0 ? "Pass" : "NG") + ", TestItem Num, " + m_itemList.size() + ", ";
        for (int i = 0; i < m_itemList.size(); i++)
        {
            FT_Item item = m_itemList.get(i);
            strLog += String.format("%s, %x, %s, %d, ", item.m_strItemName, item.m_iItemCode, item.convertResult(), item.m_Result.ordinal());
        }
        strLog += "\r\n";
        m_Log.writeLog(strLog, FT_Report.LOG_TYPE.CSV);

        strLog = "\r\n\r\n\r\n\r\n\r\n\r\n";
        m_Log.writeLog(strLog, FT_Report.LOG_TYPE.CSV);

        for (int i = 0; i < m_itemList.size(); i++)
        {
            FT_Item item = m_itemList.get(i);
            for (int j = 0; j < item.m_FrameList.size(); j++)
            {
                FT_Frame frame = item.m_FrameList.get(j);
                m_Log.writeLog(frame.m_strLogText, FT_Report.LOG_TYPE.CSV);
            }
        }
    }

    public void TestResultInfo(String strDetails)
    {
        m_Log.writeLog(strDetails, FT_Report.LOG_TYPE.TXT);
    }

    /**
     * Packs three fields into one int: the frame code from bit 16 up, the item type ordinal in
     * bits 8 to 15 and the item code in the low byte. For example, frame 2, ordinal 1 and item 5
     * give 0x20105. The fields stay separate only while the ordinal and item code are below 256.
     */
    protected int TestItemCode(int iFrameCode, FT_Item.ITEM_TYPE itemType, int iItemCode)
    {
        return ((iFrameCode << 16) + (itemType.ordinal() << 8) + iItemCode);
    }

    /*************************UI Thread Communication*******************/
    protected void SendMessage(int id)
    {
        // Messages are dropped silently until a handler is set through setHandler.
        if (m_Handler != null)
        {
            Message msg = new Message();
            msg.what = id;
            m_Handler.sendMessage(msg);
        }
    }

    /**
     * Resets each item's frames before the item itself, then sends one update message for the
     * whole list.
     */
    protected void clearTestResult()
    {
        for (int i = 0; i < m_itemList.size(); i++)
        {
            FT_Item item = m_itemList.get(i);
            for (int j = 0; j < item.m_FrameList.size(); j++)
            {
                FT_Frame frame = item.m_FrameList.get(j);
                frame.Init();
            }
            item.Init();
        }
        SendMessage(MSG_UPDATE);
    }

    protected void Sleep(int time)
    {
        FT_ConstData.ft_sleep(time);
    }

    void ArrayFillWithVal(int iaArray[][], int iVal)
    {
        for (int i = 0; i < iaArray.length; i++)
        {
            for (int j = 0; j < iaArray[i].length; j++)
            {
                iaArray[i][j] = iVal;
            }
        }
    }

    /**
     * Grid size and comparison mode for AnalyzeTestResultMCapZero; the three-argument constructor
     * sets bAbsCompare to false.
     */
    class AnalyzeInfo
    {
        public AnalyzeInfo(int iTx, int iRx, boolean bIncludeKey, boolean bAbsCompare)
        {
            iTxNum = iTx;
            iRxNum = iRx;
            this.bIncludeKey = bIncludeKey;
            this.bAbsCompare = bAbsCompare;
        }

        public AnalyzeInfo(int iTx, int iRx, boolean bIncludeKey)
        {
            iTxNum = iTx;
            iRxNum = iRx;
            this.bIncludeKey = bIncludeKey;
            this.bAbsCompare = false;
        }

        int iTxNum;
        int iRxNum;
        boolean bIncludeKey;
        boolean bAbsCompare;
    }

    class AnalyzeInfoMSCap extends AnalyzeInfo
    {
        int iStartIndex;

        AnalyzeInfoMSCap(int iTx, int iRx, int iStart)
        {
            super(iTx, iRx, false);
            iStartIndex = iStart;
        }
    }

    class AnalyzeInfoIncell extends AnalyzeInfo
    {
        int iKeyTotal;

        AnalyzeInfoIncell(int iTx, int iRx, int iKeyTotal, boolean bIncludeKey)
        {
            super(iTx, iRx, bIncludeKey, false);
            this.iKeyTotal = iKeyTotal;
        }
    }

    public static interface MCAP_FREQ
    {
        public static final int REG_ADDR = 0x0a;
        public static final int FREQ_DEF = 0x00;
        public static final int FREQ_LOW = 0x80;
        public static final int FREQ_HIGH = 0x81;
    }

    @Deprecated
    public int StartTestTP() throws Exception
    {
        return startTestTP();
    }

    /**
     * Each value is a distinct single bit, so several test categories can be combined in one mask.
     */
    public interface ErrItem
    {
        int _CHANNEL_NUM = 0x01;
        int _SC_RAWDATA = 0x02;
        int _CB = 0x04;
        int _DELTA_CB = 0x08;
        int _FACTORY_ID = 0x20;
        int _FW_VERSION = 0x10;
        int _PROJECT_CODE = 0x40;
        int _MC_RAWDATA = 0x80;
        int _PANEL_DIFFER = 0x100;
        int _UNIFORMITY = 0x200;
        int _WEAK_SHORT_CIRCUIT = 0x400;
        int _NOISE_TEST = 0x800;
        int _CM_TEST = 0x2000;
        int _VIRTUAL_BUTTON = 0x1000;
        int _FORCE_TOUCH_CB = 0x10000;
        int _FORCE_TOUCH_WEAK_SHORT_CIRCUIT = 0x20000;
        int _FORCE_TOUCH_CHANNEL = 0x4000;
        int _FORCE_TOUCH_SC_RAW = 0x8000;
    }

    /**
     * Returns true only when no node falls outside its limits and not every node was counted as
     * failed. strErrLog[0] receives the formatted grid text and vMonoNode collects failing nodes;
     * both are appended to, not cleared.
     */
    boolean AnalyzeTestResultMCapZero(float fData[][], int iaLinesMin[][], int[][] iaLinesMax, int[][] iaNodeType,
                                      AnalyzeInfo pInfo, String strErrLog[], Vector<NodeVal> vMonoNode)
    {
        String strLog = "";
        int iAllFailCount = 0;
        //Check data
        for (int i = 0; i < pInfo.iTxNum; i++)
        {
            strLog += String.format("Tx%02d:\t", i + 1);
            for (int j = 0; j < pInfo.iRxNum; j++)
            {
                // Type 3 is printed as '*', and type 0 (or type 2 when keys are excluded) as '/';
                // both count toward the all-fail total but are never checked against limits.
                if (3 == iaNodeType[i][j])
                {
                    iAllFailCount++;
                    strLog += String.format("%5s\t", "*");
                }
                else if ((0 == iaNodeType[i][j]) || (!pInfo.bIncludeKey && (2 == iaNodeType[i][j])))
                {
                    iAllFailCount++;
                    strLog += String.format("%5s\t", "/");
                }
                else
                {
                    //near-zero values count as failed nodes
                    if (fData[i][j] < 1e-5F)
                    {
                        iAllFailCount++;
                    }
                    boolean bFail = false;

                    // A node fails when its value (its absolute value when bAbsCompare is set) is
                    // below its min or above its max.
                    // Failing nodes are recorded with 1-based Tx/Rx indexes.
                    if (pInfo.bAbsCompare && ((Math.abs(fData[i][j]) < iaLinesMin[i][j]) || (Math.abs(fData[i][j]) > iaLinesMax[i][j])))
                    {
                        vMonoNode.add(new NodeVal(i + 1, j + 1, fData[i][j]));
                        bFail = true;
                    }
                    else if (!pInfo.bAbsCompare && ((fData[i][j] < iaLinesMin[i][j]) || (fData[i][j] > iaLinesMax[i][j])))
                    {
                        vMonoNode.add(new NodeVal(i + 1, j + 1, fData[i][j]));
                        bFail = true;
                    }
                    else
                    {
                        bFail = false;
                    }


                    if (bFail)
                    {
                        // On a failure, the buffered grid text and the failing value are moved
                        // into strErrLog[0]; passing values stay buffered until the next failure
                        // or the final flush, so the whole grid ends up in the log.
                        strErrLog[0] += strLog;
                        strErrLog[0] += String.format("%3.2f ", fData[i][j]);
                        strLog = "";
                    }
                    else
                    {
                        strLog += String.format("%3.2f ", fData[i][j]);
                    }

                }
            }
            strLog += "\r\n";
        }

        if (!strLog.isEmpty())
        {
            strErrLog[0] += strLog;
        }

        // If every one of the Tx*Rx nodes was skipped or read as near zero, the check fails even
        // with an empty vMonoNode; for example, a 2x3 grid with six such nodes returns false.
        if (iAllFailCount >= (pInfo.iTxNum * pInfo.iRxNum))
        {
            //All node are invalid
            return false;
        }

        if (vMonoNode.isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Collects exactly iFrame frames; zero or a negative count collects none.
     */
    void SampeleByFrame(int iFrame, Vector<int[][]> Frame)
    {
        for (int i = 0; i < iFrame; i++)
        {
            SampleData(Frame);
        }
    }

    void SampleByTime(int iTime, Vector<int[][]> Frame)
    {
        long lStart = System.currentTimeMillis();
        long lEnd = System.currentTimeMillis();
        // Loops for iTime seconds of wall-clock time, and not at all for zero or less; each pass
        // blocks on getRawData, so the last frame can end after the deadline.
        while (((lEnd - lStart) < (iTime * 1000)))
        {
            SampleData(Frame);
            lEnd = System.currentTimeMillis();
        }
    }

    void SampleData(Vector<int[][]> Frame)
    {
        // A new array on every call keeps each frame stored in Frame separate, while m_RawData
        // keeps only the latest values.
        int Data[][] = new int[80][80];
        m_Protocol.getRawData(Data);
        for (int i = 0; i < m_iTxNum; i++)
        {
            for (int j = 0; j < m_iRxNum; j++)
            {
                m_NoiseData[i][j] += Data[i][j];
                m_RawData[i][j] = Data[i][j];
            }
        }
        Frame.addElement(Data);
    }

    protected static final int NORMAL_RX = 2;
    protected static final int NORMAL_TX = 3;
    protected static final int PROOF_RX = 0;
    protected static final int PROOF_TX = 1;

    /**
     * Fills m_RawData from the device and renders it as tab-separated rows labeled Tx01, Tx02 and
     * so on. It clears m_strDifferData without refilling it and always returns 0.
     */
    protected int GetRawData()
    {
        m_strRawData = "";
        m_strDifferData = "";
        m_strCurrentTestMsg = "Start Scan...";
        Sleep(50);

        m_Protocol.getRawData(m_RawData);

        for (int i = 0; i < m_iTxNum; i++)
        {
            m_strRawData += String.format("Tx%02d:\t", i + 1);
            for (int j = 0; j < m_iRxNum; j++)
            {
                m_strRawData += String.format("%5d\t", m_RawData[i][j]);
            }
            m_strRawData += "\r\n";
        }
        m_strCurrentTestMsg = "Finish Get RawData...";

        return 0;
    }
}
