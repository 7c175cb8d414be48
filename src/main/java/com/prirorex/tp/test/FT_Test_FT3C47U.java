package com.prirorex.tp.test;

import android.util.Log;
import fts.jni.bridge.FT_Protocol_FT3C47;

/**
 * Test flow for this touch IC, built on the FT5X46 flow with its own config, protocol and item
 * list. It also derives force-touch channel counts from the totals the IC reports.
 */
public class FT_Test_FT3C47U extends FT_Test_FT5X46 {
    //register address
    final static int REG_TX_NUM = 2;
    final static int REG_RX_NUM = 3;
    final static int REG_RELEASECODEID_H = 0xAE;    // 174
    final static int REG_RELEASECODEID_L = 0xAF;

    final static int REG_SCAN_VOL = 32;

    final static int REG_PATTERN_5422 = 83;

    final static int REG_TX_NOMAPPING_NUM = 85;
    final static int REG_RX_NOMAPPING_NUM = 86;
    String TAG = "5422";

    final static int REG_VA_MUL = 34;
    final static int REG_NORMALIZE_TYPE = 22;

    final static int REG_LCD_NOISE_MODE = 0x1B;
    final static int REG_LCD_NOISE_FRAMEFAILED = 0x11;
    final static int REG_LCD_NOISE_MAX_NG = 0x10;
    final static int REG_KEY_NUL = 0x21;
    final static int REG_FREQUENCY = 0x0A;
    final static int REG_MAPPING_SWITCH = 84;

    final static int REG_FW_PROCESS = 26;
    final static int REG_NOISE_SAMPLE_FRAME = 0x1C;
    final static int REG_TX_CLK_NUM = 0x33;
    final static int REG_SAMPLE_MOD = 0x35;

    final static int REG_FIR = 251;

    final static int REG_SHIFT = 35;

    /**
     * This shares address 22 with REG_NORMALIZE_TYPE.
     */
    final static int REG_SERIALIZE_SEC = 22;

    final static int REG_LCD_NOISE_CONFICIENT = 0x0F;
    final static int REG_9 = 9;

    final static int REG_TE_TEST = 0x5F;

    final static int REG_ALL_TX = 0xEB;
    final static int REG_ALL_RX = 0xEC;
    int m_iForceTouchTx = 0;
    int m_iForceTouchRx = 0;
    int m_iTotalTx = 0;
    int m_iTotalRx = 0;

    // SCap CB water/normal check types
    protected final int WATER_ALL_NORMAL_TX = 0x00;
    protected final int WATER_ALL_NORMAL_RX = 0x01;
    protected final int WATER_ALL_NORMAL_ALL = 0x02;
    protected final int WATER_ALL_NORMAL_NONE = 0x80;
    protected final int WATER_TX_NORMAL_TX = 0x40;
    protected final int WATER_TX_NORMAL_NONE = 0xC0;
    protected final int WATER_RX_NORMAL_RX = 0x45;
    protected final int WATER_RX_NORMAL_NONE = 0xC4;
    protected final int WATER_NONE_NORMAL_TX = 0x20;
    protected final int WATER_NONE_NORMAL_RX = 0x21;
    protected final int WATER_NONE_NORMAL_ALL = 0x22;
    protected final int WATER_NONE_NORMAL_NONE = 0xA0;

    protected boolean m_bV3TP = false;
    protected final int MC_FIX = 0;
    protected final int MC_AUTO = 1;

    int m_iNormalizeType = 0;

    public FT_Test_FT3C47U() {
        m_Config = new FT_Config_FT3C47U();
        m_Protocol = new FT_Protocol_FT3C47();
    }

    @Override
    public boolean initDevice(int iI2CInterface, int iI2CIndex, int iSlaveAddr, int iRWByte) {
        m_Protocol.setI2CInterface(iI2CInterface);
        m_Protocol.setI2CIndex(iI2CIndex);

        if (m_Protocol.openDevice()) {
            // The protocol is given the address shifted right by one, so 0x70 passed in is set as
            // 0x38. The slave address and read/write byte are set only after a successful open; on
            // failure nothing but the interface and index has been changed.
            m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
            m_Protocol.SetI2CRWByte(iRWByte);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseDevice() {
        // The IC is put back in work mode before the close, while the device is still open. An
        // exception from the close is logged and swallowed, so release never throws from here.
        switchWorkMode();

        try {
            m_Protocol.closeDevice();
        } catch (Exception e) {
            Log.d("COMM", "releaseDevice");
        }
    }

    @Override
    protected void initTestItems() {
        FT_Item pItem;

        final int IC_TYPE = m_Config.m_Interface.IC_Type;

        if (m_Config.m_bTestItem[3]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    3), "Factory ID Test", 0);
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[5]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    5), "FW Version Test", 0);
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[11]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    11), "Channel Number Test", 0);
            m_itemList.add(pItem);
        }


        if (m_Config.m_bTestItem[7]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    7), "RawData Test", 0);
            // The high-frequency frame is added only when the setting is exactly 1.
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_HighFreq == 1)) {
                pItem.m_FrameList.add(new FT_Frame(7, "RawData High",
                        FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 2));
            }
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[20]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    20), "PanelDiffer Test", 0);
            pItem.m_FrameList.add(new FT_Frame(20, "PanelDiffer",
                    FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 1));
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[9]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    9), "SCap CB Test", 0);
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_ON == 1)) {
                pItem.m_FrameList.add(new FT_Frame(9, "SCapCB Proof On",
                        FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
            }
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_OFF == 1)) {
                pItem.m_FrameList.add(new FT_Frame(9, "SCapCB Proof Off",
                        FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
            }
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[10]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    10), "SCap Rawdata Test", 0);
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_ON == 1)) {
                pItem.m_FrameList.add(new FT_Frame(10,
                        "SCapRawData Proof ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
            }
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_OFF == 1)) {
                pItem.m_FrameList.add(new FT_Frame(10,
                        "SCapRawData Proof OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
            }

            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[15]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    15), "Weak Short-Circuit Test", 0);

            // Both weak-short frames are always added; no config switch selects between them.
            pItem.m_FrameList.add(new FT_Frame(15,
                    "Weak Short-Circuit GC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_GC, 1));
            pItem.m_FrameList.add(new FT_Frame(15,
                    "Weak Short-Circuit CC Test", FT_Frame.FRAME_TYPE.WEAK_SHORT_CC, 2));

            m_itemList.add(pItem);
        }


        if (m_Config.m_bTestItem[16]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    16), "RawData Uniformity Test", 0);

            if (m_Config.g_stCfg_FT3C47_BasicThreshold.Uniformity_CheckTx) {
                pItem.m_FrameList.add(new FT_Frame(16,
                        "Uniformity Tx Hole Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
            }
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.Uniformity_CheckRx) {
                pItem.m_FrameList.add(new FT_Frame(16,
                        "Uniformity Rx Hole Test", FT_Frame.FRAME_TYPE.Rx_Hole, 2));
            }
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[14]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    14), "Noise Test", 0);

            // The single noise frame is typed Tx_Hole.
            pItem.m_FrameList.add(new FT_Frame(14,
                    "Noise Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
            m_itemList.add(pItem);
        }


        if (m_Config.m_bTestItem[25]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    25), "LCD Noise Test", 0);

            pItem.m_FrameList.add(new FT_Frame(25,
                    "LCD Noise Test", FT_Frame.FRAME_TYPE.DEFAULT, 0));
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[17]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    17), "CM Test", 0);
            pItem.m_FrameList.add(new FT_Frame(17,
                    "CM Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));
            m_itemList.add(pItem);
        }
        if (m_Config.m_bTestItem[27]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    27), "Force Touch Channel Num Test", 0);
            pItem.m_FrameList.add(new FT_Frame(27,
                    "Force Touch Channel Num Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[30]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    30), "Force Touch SCap Rawdata Test", 0);
            // This item reuses the SCap RawData waterproof switches. Changing them changes the
            // frames of both items.
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_ON == 1)) {
                pItem.m_FrameList.add(new FT_Frame(30,
                        "Force Touch Proof ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
            }
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_OFF == 1)) {
                pItem.m_FrameList.add(new FT_Frame(30,
                        "Force Touch Proof OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
            }

            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[31]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    31), "Force Touch CB Test", 0);
            // This item reuses the SCap CB waterproof switches, so both CB items always get the
            // same frames.
            if (1 == m_Config.g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_ON) {
                pItem.m_FrameList.add(new FT_Frame(31,
                        "Force Touch CB Proof On", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
            }
            if (1 == m_Config.g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_OFF) {
                pItem.m_FrameList.add(new FT_Frame(31,
                        "Force Touch CB Proof Off", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
            }
            m_itemList.add(pItem);
        }
    }

    // select which channel groups are checked for the given CB water/normal type
    @Override
    protected void SetCheckItem(int iCBType) {
        // Going by the case names, entries 0 and 1 follow the water part (0 with Rx, 1 with Tx).
        // Entries 2 and 3 follow the normal part (2 with Rx, 3 with Tx). For example,
        // WATER_TX_NORMAL_TX enables only 1 and 3.
        switch (iCBType) {
            case WATER_ALL_NORMAL_TX:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = true;
                break;
            case WATER_ALL_NORMAL_RX:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = false;
                break;
            case WATER_ALL_NORMAL_ALL:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = true;
                break;
            case WATER_ALL_NORMAL_NONE:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = false;
                break;
            case WATER_TX_NORMAL_TX:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = true;
                break;
            case WATER_TX_NORMAL_NONE:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = false;
                break;
            case WATER_RX_NORMAL_RX:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = false;
                break;
            case WATER_RX_NORMAL_NONE:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = false;
                break;
            case WATER_NONE_NORMAL_TX:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = true;
                break;
            case WATER_NONE_NORMAL_RX:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = false;
                break;
            case WATER_NONE_NORMAL_ALL:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = true;
                break;
            case WATER_NONE_NORMAL_NONE:
                m_bCBLimiter[0] = false;
                m_bCBLimiter[1] = false;
                m_bCBLimiter[2] = false;
                m_bCBLimiter[3] = false;
                break;

            // An unknown type checks all four groups.
            default:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = true;
                break;
        }

    }

    @Override
    public int startTestTP() throws Exception {
        // Results from any earlier run are cleared before anything is read.
        clearTestResult();
        m_Protocol.setTestFlag(1);
        //get FW version from firmware
        m_fwVer = m_Protocol.readReg(0xa6);

        //get vendor id from firmware
        m_Vid = m_Protocol.readReg(0xA8);


        //switch to factory mode
        switchFactoryMode();

        //get TP parameter
        m_iTxNum = m_Protocol.getTxNum();
        m_iRxNum = m_Protocol.getRxNum();
        m_iKeyNum = m_Protocol.getKeyNum();

        m_iTotalTx = m_Protocol.readReg(REG_ALL_TX);
        m_iTotalRx = m_Protocol.readReg(REG_ALL_RX);

        // Force-touch channels are whatever the totals hold beyond the normal panel. Reading 20
        // from 0xEB with getTxNum() at 18 gives 2 force-touch Tx.
        m_iForceTouchTx = m_iTotalTx - m_iTxNum;
        m_iForceTouchRx = m_iTotalRx - m_iRxNum;

        // The counts read here are written back to the protocol before any item runs.
        m_Protocol.SetKeyNum(m_iKeyNum);
        m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);

        // Only the value 1 sets the flag. Any other value clears it, so a value from an earlier
        // run is never kept.
        if (1 == m_Protocol.readReg(REG_PATTERN_5422)) {
            m_bV3TP = true;
        } else {
            m_bV3TP = false;
        }


        m_iNormalizeType = m_Protocol.readReg(REG_NORMALIZE_TYPE);
        TestResultInfo(String.format("\r\n\r\n Read iNormalize Type = %d, Set iNormalize Type = %d  \r\n\r\n"
                , m_iNormalizeType, m_Config.m_Interface.Normalize_Type));

        // A normalize type that differs from the configured one ends the run before any item runs
        // and before the log is written. The method returns -1.
        if (m_iNormalizeType != m_Config.m_Interface.Normalize_Type) {
            SendMessage(7);
            switchWorkMode();
            return -1;
        }

        m_bTPTest = 0;

        // With no items enabled the result is -1, so an empty run never reports ALL TEST PASS.
        if (m_itemList.size() == 0) {
            m_bTPTest = -1;
        }

        // Items run in the order initTestItems added them, not in item-number order.
        for (int i = 0; i < m_itemList.size(); i++) {
            FT_Item pItem = m_itemList.get(i);
            // The cases use the same numbers as the m_bTestItem indices in initTestItems. Codes
            // with no case run nothing but still send message 0.
            switch (pItem.m_iItemCode & 0xFF) {
                case 3:
                    FactoryID_Test(pItem);

                    break;

                case 5:
                    FW_Version_Test(pItem);

                    break;
                case 11:
                    ChannelNumber_Test(pItem);
                    break;

                case 7:
                    Rawdata_Test(pItem);
                    break;


                case 20:
                    PanelDiffer_Test(pItem);

                    break;

                case 31:
                    ForceTouch_SCap_CB_Test(pItem);

                    break;

                case 30:
                    ForceTouch_SCap_Rawdata_Test(pItem);

                    break;



                case 10:
                    SCap_Rawdata_Test(pItem);
                    break;


                case 15:
                    WeakShortTest(pItem);
                    break;



                case 14:
                    TestItem_NoiseTest(pItem);
                    break;
                case 25:
                    TestItem_LCD_NoiseTest(pItem);
                    break;
               case 17:
                    TestItem_CMTest(pItem);
                    break;
                case 27:
                    TestItem_ForceTouch_ChannelsTest(pItem);

                    break;

                case 9:
                    SCap_CB_Test(pItem);
                    break;



                case 16:
                    Rawdata_Uniformity_Test(pItem);
                    break;

                default:
                    break;

            }//end switch
            SendMessage(0);
        }

        // write test log
        writeLog();


        // Any bit set by a failing item, or the -1 for an empty list, makes the run NG.
        if (m_bTPTest == 0)
            TestResultInfo("\r\n\r\n//ALL TEST PASS");
        else
            TestResultInfo("\r\n\r\n//ALL TEST NG");

        // recover the state of TP
        switchWorkMode();
        // This clears the test flag set at the start of the run.
        m_Protocol.setTestFlag(0);

        return m_bTPTest;
    }

    // FW Version Test
    @Override
    protected void FW_Version_Test(FT_Item pItem) {
        boolean bPass = false;

        String strTemp;

        TestResultInfo("\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n");
        // The mark is assigned, not appended, so a repeated run starts a fresh text.
        pItem.m_strMark = "\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n";

        // The firmware version must match exactly. It is the value read from 0xa6 at the start of
        // the run, not re-read here.
        if (m_fwVer == m_Config.g_stCfg_FT3C47_BasicThreshold.FW_VER_VALUE)bPass = true;
        else bPass = false;

        strTemp = String.format("Main Version of IC Firmware: 0x%02x, Set Main Version: 0x%02x", m_fwVer, m_Config.g_stCfg_FT3C47_BasicThreshold.FW_VER_VALUE);
        TestResultInfo(strTemp);
        pItem.m_strMark += strTemp;

        if (bPass) {
            pItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            strTemp = "\r\n\r\n//Firmware Version Test is PASS!";
            TestResultInfo(strTemp);
            pItem.m_strMark += strTemp;
        } else {
            pItem.m_Result = FT_Item.RESULT_TYPE.NG;
            // OR keeps the bits already set by other failing items.
            m_bTPTest |= 0x10;
            strTemp = "\r\n\r\n//Firmware Version Test is NG!";
            TestResultInfo(strTemp);
            pItem.m_strMark += strTemp;
        }
    }

}
