/*
 * Runs a configurable set of touch-panel factory tests against a controller reached through an
 * FT_Protocol_FT3C47 bridge, records each outcome in an FT_Item, and ORs a per-test failure bit
 * into m_bTPTest. initTestItems builds m_itemList from the enabled flags in m_Config. startTestTP
 * reads the chip parameters once into shared fields (firmware version, channel counts, V3 pattern
 * flag, normalize type) and then dispatches each item by the low byte of its code. Many tests save
 * a register such as 0xFB, 0x54, 0x0A or 0x16, change it, read frames and write the saved value
 * back, so the order of read, write and restore inside a test matters. SetCheckItem fills
 * m_bCBLimiter, which the self-capacitance and force-touch tests read to decide which row groups
 * to check, and each test reports through TestResultInfo and the item's mark text.
 */
package com.prirorex.tp.test;

import android.util.Log;
import fts.jni.bridge.FT_Protocol_FT3C47;
import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Specializes FT_Test_FT5X46 for this controller. The constructor swaps in this chip's config and
 * protocol objects, and the overrides replace device setup, the item list, dispatch and the
 * individual measurements, while helpers such as GetRawData, Sleep and TestResultInfo come from
 * the parent chain.
 */
public class FT_Test_FT3C47U extends FT_Test_FT5X46 {
    //register address
    final static int REG_TX_NUM = 2;
    final static int REG_RX_NUM = 3;
    final static int REG_RELEASECODEID_H = 0xAE;    // 174
    final static int REG_RELEASECODEID_L = 0xAF;

    final static int REG_SCAN_VOL = 32;

    /**
     * Address 83; startTestTP sets m_bV3TP when it reads exactly 1, and SwitchToNoMapping reads
     * the same address by number, so the V3 branches in every test depend on this value being
     * sampled first.
     */
    final static int REG_PATTERN_5422 = 83;

    /**
     * Addresses 85 and 86; SCap_CB_Test and SCap_Rawdata_Test read them by number on V3 panels to
     * get the Tx and Rx counts that replace m_iTxNum and m_iRxNum as row limits.
     */
    final static int REG_TX_NOMAPPING_NUM = 85;
    final static int REG_RX_NOMAPPING_NUM = 86;
    String TAG = "5422";

    final static int REG_VA_MUL = 34;
    /**
     * Address 22, the same value as 0x16 written by number in Rawdata_Test_McAuto,
     * PanelDiffer_Test and TestItem_CMTest; startTestTP reads it into m_iNormalizeType and stops
     * the run when it differs from the configured Normalize_Type.
     */
    final static int REG_NORMALIZE_TYPE = 22;

    final static int REG_LCD_NOISE_MODE = 0x1B;
    final static int REG_LCD_NOISE_FRAMEFAILED = 0x11;
    final static int REG_LCD_NOISE_MAX_NG = 0x10;
    final static int REG_KEY_NUL = 0x21;
    final static int REG_FREQUENCY = 0x0A;
    /**
     * Address 84, the same register the tests touch as literal 0x54 or 84. The V3 paths read it,
     * force it to 0 or 1 for the measurement and then write a value back, so two tests must not
     * leave it in different states unless that is intended.
     */
    final static int REG_MAPPING_SWITCH = 84;

    final static int REG_FW_PROCESS = 26;
    final static int REG_NOISE_SAMPLE_FRAME = 0x1C;
    final static int REG_TX_CLK_NUM = 0x33;
    final static int REG_SAMPLE_MOD = 0x35;

    final static int REG_FIR = 251;

    final static int REG_SHIFT = 35;

    final static int REG_SERIALIZE_SEC = 22;

    final static int REG_LCD_NOISE_CONFICIENT = 0x0F;
    final static int REG_9 = 9;

    final static int REG_TE_TEST = 0x5F;

    /**
     * startTestTP reads these two registers as total channel counts; subtracting the touch counts
     * m_iTxNum and m_iRxNum gives the force-touch counts, and the weak-short tests read the same
     * addresses again as 0xEB and 0xEC.
     */
    final static int REG_ALL_TX = 0xEB;
    final static int REG_ALL_RX = 0xEC;
    /**
     * Force-touch channel counts, set in startTestTP and recomputed in
     * TestItem_ForceTouch_ChannelsTest. The force-touch raw data, CB and weak-short tests size
     * their loops, copies and array offsets from them, so a wrong or negative value here shifts
     * every index those tests use.
     */
    int m_iForceTouchTx = 0;
    int m_iForceTouchRx = 0;
    /**
     * Total channel counts as read from 0xEB and 0xEC, kept only so the force-touch counts can be
     * derived from them.
     */
    int m_iTotalTx = 0;
    int m_iTotalRx = 0;

    // SCap CB water/normal check types
    protected final int WATER_ALL_NORMAL_TX = 0x00;
    /**
     * SetCheckItem compares the value of register 9 against these constants; a value that matches
     * none of them falls to the default branch, which enables all four row groups.
     */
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

    protected final int MC_FIX = 0;
    protected final int MC_AUTO = 1;


    /**
     * Installs this chip's config and protocol objects; everything else reads m_Config and talks
     * to the device through m_Protocol, so both must exist before initTestItems or initDevice
     * runs.
     */
    public FT_Test_FT3C47U() {
        m_Config = new FT_Config_FT3C47U();
        m_Protocol = new FT_Protocol_FT3C47();
    }

    /**
     * Selects the I2C interface and bus index before opening, because openDevice uses them; the
     * slave address and the read/write byte setting are applied only after the open succeeds, and
     * a failed open returns false with nothing else set.
     */
    @Override
    public boolean initDevice(int iI2CInterface, int iI2CIndex, int iSlaveAddr, int iRWByte) {
        m_Protocol.setI2CInterface(iI2CInterface);
        m_Protocol.setI2CIndex(iI2CIndex);

        if (m_Protocol.openDevice()) {
            // The incoming address is shifted right by one bit, so an 8-bit form such as 0x70
            // becomes the 7-bit address 0x38.
            m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
            m_Protocol.SetI2CRWByte(iRWByte);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the chip to work mode before closing the device; an exception thrown by closeDevice
     * is logged under the tag COMM and not passed on to the caller.
     */
    @Override
    public void releaseDevice() {
        switchWorkMode();

        try {
            m_Protocol.closeDevice();
        } catch (Exception e) {
            Log.d("COMM", "releaseDevice");
        }
    }

    /**
     * Builds m_itemList in a fixed order, one FT_Item per enabled m_bTestItem index, and that list
     * order is the order startTestTP runs the tests in. The index passed to TestItemCode matches
     * the case labels of the dispatch switch, and the frames added to each item decide which
     * sub-measurements run and in which order.
     */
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
            // Only the high-frequency frame is ever added to the raw data item, so
            // Rawdata_Test_McFix and Rawdata_Test_McAuto see MCAP_FREQ_H frames from this list;
            // with RawDataTest_HighFreq off the item has no frames, no data is read, and it is
            // marked Pass.
            if ((m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_HighFreq == 1)) {
                pItem.m_FrameList.add(new FT_Frame(7, "RawData High",
                        FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 2));
            }
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[20]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    20), "PanelDiffer Test", 0);
            // PanelDiffer always gets exactly one high-frequency frame, unlike the raw data item,
            // whose frame depends on a config flag.
            pItem.m_FrameList.add(new FT_Frame(20, "PanelDiffer",
                    FT_Frame.FRAME_TYPE.MCAP_FREQ_H, 1));
            m_itemList.add(pItem);
        }

        if (m_Config.m_bTestItem[9]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    9), "SCap CB Test", 0);
            // Each SCap CB frame selects one half of the CB buffer: the proof-on frame checks rows
            // 0 and 1, the proof-off frame rows 2 and 3, in the order they are added here.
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

            // WeakShortTest walks frames in list order, so the channel-to-ground evaluation always
            // runs before the channel-to-channel one; both work from the single ADC frame it reads
            // once.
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

            // TestItem_NoiseTest stores its log only in the first frame of the item, so this
            // single frame is required for it to have somewhere to write.
            pItem.m_FrameList.add(new FT_Frame(14,
                    "Noise Test", FT_Frame.FRAME_TYPE.Tx_Hole, 1));
            m_itemList.add(pItem);
        }


        if (m_Config.m_bTestItem[25]) {
            pItem = new FT_Item(TestItemCode(IC_TYPE, FT_Item.ITEM_TYPE.DataTestItem,
                    25), "LCD Noise Test", 0);

            // The LCD noise item carries one DEFAULT frame; TestItem_LCD_NoiseTest itself does not
            // read the frame list.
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
            // The force-touch raw data item is gated by the same SCapRawDataTest_SetWaterproof
            // flags as the touch SCap raw data item, so enabling one proof mode enables it for
            // both.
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
            // The force-touch CB item likewise reuses the SCapCbTest_SetWaterproof flags of the
            // touch SCap CB item.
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
        // Fills m_bCBLimiter: slots 0 and 1 gate the Rx and Tx rows of the water-proof-on frames,
        // slots 2 and 3 the Rx and Tx rows of the proof-off frames. Example: register 9 reading
        // 0x00 matches WATER_ALL_NORMAL_TX and gives true, true, false, true, so proof-on checks
        // both rows while proof-off checks only the Tx row.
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
            // 0x40 enables only the two Tx slots, so both proof modes check Tx and skip Rx.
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
            // 0x45 enables only the two Rx slots, the mirror image of the 0x40 case.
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

            // Any unlisted value, for example 0x03, enables all four slots, so every row group is
            // checked in both modes.
            default:
                m_bCBLimiter[0] = true;
                m_bCBLimiter[1] = true;
                m_bCBLimiter[2] = true;
                m_bCBLimiter[3] = true;
                break;
        }

    }

    /**
     * Runs the whole sequence and returns m_bTPTest: 0 when every run item passed, -1 when no item
     * was enabled or the normalize type did not match, otherwise the OR of the failure bits the
     * tests set. Firmware version and vendor id are read before entering factory mode, and the
     * channel counts after it.
     */
    @Override
    public int startTestTP() throws Exception {
        clearTestResult();
        // Both normal exits below set this flag back to 0, the early normalize-mismatch return and
        // the end of the run.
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

        // The totals include the force-touch channels; for example 0xEB reading 20 with m_iTxNum
        // 18 gives m_iForceTouchTx 2, and 0xEC reading 34 with m_iRxNum 32 gives m_iForceTouchRx
        // 2.
        m_iTotalTx = m_Protocol.readReg(REG_ALL_TX);
        m_iTotalRx = m_Protocol.readReg(REG_ALL_RX);

        m_iForceTouchTx = m_iTotalTx - m_iTxNum;
        m_iForceTouchRx = m_iTotalRx - m_iRxNum;

        // Hands the counts back to the protocol object; on V3 panels the SCap tests later replace
        // them with SetTxRxNum using registers 85 and 86 and do not set them back.
        m_Protocol.SetKeyNum(m_iKeyNum);
        m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);

        // Only an exact value of 1 selects the V3 paths; any other value, including a failed read
        // result, leaves m_bV3TP false.
        if (1 == m_Protocol.readReg(REG_PATTERN_5422)) {
            m_bV3TP = true;
        } else {
            m_bV3TP = false;
        }


        // The value read here also decides, inside Rawdata_Test and PanelDiffer_Test, which raw
        // data routine runs and whether the panel differ test runs at all.
        m_iNormalizeType = m_Protocol.readReg(REG_NORMALIZE_TYPE);
        TestResultInfo(String.format("\r\n\r\n Read iNormalize Type = %d, Set iNormalize Type = %d  \r\n\r\n"
                , m_iNormalizeType, m_Config.m_Interface.Normalize_Type));

        // On a mismatch no item runs and no log is written: a message with code 7 is sent, the
        // chip is returned to work mode, the test flag is cleared, and -1 is returned.
        if (m_iNormalizeType != m_Config.m_Interface.Normalize_Type) {
            SendMessage(7);
            switchWorkMode();
            m_Protocol.setTestFlag(0);
            return -1;
        }

        // Reset for each run; every test ORs its own bit into this value, so any failure makes it
        // nonzero.
        m_bTPTest = 0;

        if (m_itemList.size() == 0) {
            m_bTPTest = -1;
        }

        // Items run in list order, not in the order of the cases; an item whose low code byte has
        // no case still triggers SendMessage(0) below.
        for (int i = 0; i < m_itemList.size(); i++) {
            FT_Item pItem = m_itemList.get(i);
            // The low byte of the item code carries the same number that initTestItems used as the
            // m_bTestItem index.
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
            // Sent once after every item, whatever its result, so a listener sees one message per
            // item.
            SendMessage(0);
        }

        // write test log
        writeLog();


        // Only a value of exactly 0 counts as a full pass; -1 from an empty list prints the NG
        // line too.
        if (m_bTPTest == 0)
            TestResultInfo("\r\n\r\n//ALL TEST PASS");
        else
            TestResultInfo("\r\n\r\n//ALL TEST NG");

        // recover the state of TP
        switchWorkMode();
        m_Protocol.setTestFlag(0);

        return m_bTPTest;
    }

    // FW Version Test
    @Override
    protected void FW_Version_Test(FT_Item pItem) {
        // Compares the 0xA6 value that startTestTP read before factory mode, not a fresh read,
        // with FW_VER_VALUE; a mismatch sets bit 0x10. The mark text is reset here and then
        // appended to, so earlier text on the item is discarded.
        boolean bPass = false;

        String strTemp;

        TestResultInfo("\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n");
        pItem.m_strMark = "\r\n\r\n==============================Test Item: -------- FW Version Test \r\n\r\n";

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
            m_bTPTest |= 0x10;
            strTemp = "\r\n\r\n//Firmware Version Test is NG!";
            TestResultInfo(strTemp);
            pItem.m_strMark += strTemp;
        }
    }

	/**
	 * Writes 0x04 to 0x50, reads one byte from 0x51 and compares it with Factory_ID_Number. Every
	 * error path throws inside the try; the catch only prints the stack, and the finally block
	 * then marks NG and sets bit 0x20 because bTestResult is still false. The return value is the
	 * last protocol status, nonzero after a failed enter, write or read.
	 */
	@Override
	protected int FactoryID_Test(FT_Item CurItem) {
		int i_Ret = 0;
		boolean bTestResult = false;
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Factory ID Test \r\n");
		CurItem.m_strMark = "\r\n\r\n==============================Test Item: -------- Factory ID Test \r\n";

		try {
			char[] Data = new char[100];

			// A nonzero status both indexes FT_ConstData.ErrorCode for the message and ends the
			// test through the throw below.
			i_Ret = m_Protocol.enterFactory();
			if (i_Ret != 0) {
				TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
				CurItem.m_strMark += "\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret];

				throw new Exception("\r\n\r\n// Failed to Enter factory Mode. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);

			} else {
				char[] chrPacketIn = new char[1];
				// The read is attempted only when this write returned 0; otherwise i_Ret keeps the
				// write status and the check after the read throws with it.
				i_Ret = m_Protocol._WriteReg(0x50, 0x04);
				chrPacketIn[0] = 0x51;
				if (i_Ret == 0) {
					i_Ret = m_Protocol._ReadIIC(chrPacketIn, 1, Data, 1);// 读取ID
				}

				// Data[0] is taken before the status check; when the read failed it is still the
				// zero the new array was created with, but the throw below prevents it from being
				// compared.
				int iFactoryIdRead = (int) Data[0];

				if (i_Ret != 0) {
					TestResultInfo("\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
					CurItem.m_strMark += "\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret];
					throw new Exception("\r\n\r\n// Failed to Read Register. Error Code: " + FT_ConstData.ErrorCode[i_Ret]);
				}

				int iFactoryIdSetting = m_Config.g_stCfg_FT3C47_BasicThreshold.Factory_ID_Number;

				String strTmp = String.format("\r\nGet Data:0x%02x, Set Data: 0x%02x ", iFactoryIdRead, iFactoryIdSetting);
				TestResultInfo(strTmp);
				CurItem.m_strMark += strTmp;

				// An exact match passes; for example a setting of 0x5A passes only if the chip
				// returned 0x5A.
				bTestResult = (iFactoryIdSetting == iFactoryIdRead);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an exception, so the item always ends with Pass
			// or NG.
			if (bTestResult) {
				TestResultInfo("\r\n\r\n//Factory ID Test is OK!");
				CurItem.m_strMark += ("\r\n\r\n//Factory ID Test is OK!");
				CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else {
				TestResultInfo("\r\n\r\n//Factory ID Test is NG!");
				CurItem.m_strMark += ("\r\n\r\n//Factory ID Test is NG!");
				CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
				m_bTPTest |= (0x01 << 5);
			}
		}
		return i_Ret;
	}

	/**
	 * Compares the counts startTestTP read into m_iTxNum and m_iRxNum with the configured ones;
	 * both must match, and a mismatch in either sets bit 0x01.
	 */
	@Override
	protected void ChannelNumber_Test(FT_Item CurItem) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n");
		CurItem.m_strMark = "\r\n\r\n==============================Test Item: -------- ChannelNumber Test \r\n\r\n";

		boolean bTestResult = true;

		if ((m_iTxNum != m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNum)
				|| (m_iRxNum != m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNum)) {
			bTestResult = false;
		}

		String strMsg = String.format("Get channels: (Tx: %d, Rx: %d), Set channels: (Tx: %d, Rx: %d)", m_iTxNum, m_iRxNum,
				m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNum);
		TestResultInfo(strMsg);
		CurItem.m_strMark += strMsg;

		if (bTestResult) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNumber Test is PASS!");
			CurItem.m_strMark += ("\r\n\r\n//ChannelNumber Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= (0x01 << 0);
			TestResultInfo("\r\n\r\n//ChannelNumber Test is NG!");
			CurItem.m_strMark += ("\r\n\r\n//ChannelNumber Test is NG!");
		}

	}

	/**
	 * m_iNormalizeType already equals the configured Normalize_Type at this point, because
	 * startTestTP returns early on a mismatch; 0 selects the fixed routine and any other value the
	 * auto routine.
	 */
	@Override
	protected void Rawdata_Test(FT_Item CurItem) {
		if (m_iNormalizeType == 0) {
			Rawdata_Test_McFix(CurItem);
		} else {
			Rawdata_Test_McAuto(CurItem);

		}
	}

	/**
	 * For each frame: select the frequency in 0x0A, save and zero the FIR register 0xFB, read
	 * three frames, check every valid node against its own high or low limits, then restore 0xFB.
	 * Failing nodes get m_bResult 0, passing nodes 1, invalid nodes 2, and any failure sets bit
	 * 0x80.
	 */
	@Override
	protected void Rawdata_Test_McFix(FT_Item CurItem) {
		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		int RawData[][];
		boolean bRawData = true;
		int count = 0;
		int Iir = 0;
		int i_MinThreshold = 0;
		int i_MaxThreshold = 0;

		// Rows come from the RAWDATA virtual Tx count and columns from the DEFAULT virtual Rx
		// count; the checks below only visit the first m_iTxNum by m_iRxNum entries, so the buffer
		// must be at least that large.
		RawData = new int[m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA)][m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT)];

		// Switch from V3 to V2
		int iV3RegBak = 0;
		// On V3 panels 0x54 is saved and cleared only if it was nonzero, so the write after the
		// frame loop puts back exactly the value found here.
		if( m_bV3TP )
		{
			iV3RegBak = m_Protocol.readReg(0x54); 
			if( iV3RegBak != 0 )
			{
				m_Protocol.writeReg( 0x54, 0); 				
			}
		}

		// With no frames the loop body never runs, nothing is read, and bRawData stays true, so
		// the item passes.
		int iFreqCount = CurItem.m_FrameList.size();
		for (int Index = 0; Index < iFreqCount; ++Index) {
			FT_Frame curFrame = CurItem.m_FrameList.get(Index);

			// 切换到高频/低频
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
				// 0x81 is written for high-frequency frames and 0x80 for low-frequency ones;
				// frames of other types leave 0x0A as it was.
				m_Protocol.writeReg(0x0A, 0x81);
			} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == curFrame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x80);
			}

			// The FIR value saved here is written back only after this frame's data has been
			// checked and logged.
			Iir = m_Protocol.readReg((0xFB));
			m_Protocol.writeReg((0xFB), 0x00);

			// A failed read-back marks the item NG but the frame is still measured, so the data
			// stays in the log.
			if (m_Protocol.readReg((0xFB)) != 0x00) {
				TestResultInfo("//- Write FIR Error \r\n");
				bRawData = false;
			}

			count = 0;
			// Three reads go into the same buffer, so only the third frame is kept and checked.
			while (count < 3) {
				m_Protocol.getRawData(RawData);
				count++;
			}

			// 打印rawdata
			String strMsg = "\r\n" + "\r\n========= Out of Threshold in RawData Test: High Min Rawdata = "
					+ m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Min + ",High Max Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Max
					+ "\r\n" + "\r\n";
			String strPointInfo = "\r\n";
			String strLogText = "";
			// The header line shows the configured RawDataTest_High limits, while the per-node
			// arrays below supply the limits actually applied.
			for (int i = 0; i < m_iTxNum; i++) {
				strLogText += "\r\n";
				strMsg += "\r\n";
				for (int j = 0; j < m_iRxNum; j++) {
					CurItem.m_strData[i][j] = RawData[i][j] + "";
					// 没有值的点默认成功
					CurItem.m_bResult[i][j] = 1;

					// A 0 in m_bInvalidNode excludes the node: it prints as "/", gets result 2,
					// and is never compared.
					if (m_Config.m_bInvalidNode[i][j] == 0) {
						strLogText += "    /, ";
						strMsg += String.format("%5s ", "/");
						CurItem.m_bResult[i][j] = 2;
					} else {

						strLogText += (RawData[i][j] + ", ");
						strMsg += String.format("%5d ", RawData[i][j]);

						if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_High_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_High_Max_Node[i][j];
						} else if (FT_Frame.FRAME_TYPE.MCAP_FREQ_L == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_Low_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_Low_Max_Node[i][j];
						}

						// Both limits are inclusive; for example with min 5000 and max 9000, a
						// value of 9000 passes and 9001 fails, is listed as Point(i + 1, j + 1)
						// and marks the node 0.
						if ((RawData[i][j] > i_MaxThreshold) || (RawData[i][j] < i_MinThreshold)) {
							strPointInfo += (String.format("Point(%d, %d ): %d \r\n", (i + 1), (j + 1), RawData[i][j]));
							CurItem.m_bResult[i][j] = 0;
							bRawData = false;
						}
					}
				}
			}

			// The frame keeps comma-separated rows, one per Tx line, with m_iTxNum lines and
			// m_iRxNum columns.
			curFrame.m_strLogText = strLogText;
			curFrame.m_iLine = m_iTxNum;
			curFrame.m_iColumn = m_iRxNum;

			m_Protocol.writeReg((0xFB), Iir);

			TestResultInfo(strMsg);
			TestResultInfo(strPointInfo);
		}

		// Switch from V2 to V3
		if( m_bV3TP )
		{
			// Runs after all frames, so 0x54 stays cleared for the whole measurement.
			m_Protocol.writeReg( 0x54, iV3RegBak);
		}

		// A single failing node on any frame, or a failed FIR read-back, makes the whole item NG.
		if (bRawData) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//RawData Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= (0x01 << 7);
			TestResultInfo("\r\n\r\n//RawData Test is NG!");
		}

	}

	/**
	 * Same flow as the fixed routine with three differences: 0x16 is set to 1 at the start of each
	 * frame and not restored here, the FIR register is set to 0x01 instead of 0, and result codes
	 * are reversed, with 0 for a passing node and 1 for a failing one.
	 */
	@Override
	protected void Rawdata_Test_McAuto(FT_Item CurItem) {
		int RawData[][];
		// The buffer is sized the same way as in the fixed routine and must cover m_iTxNum by
		// m_iRxNum.
		RawData = new int[m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA)][m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT)];

		int count = 0;
		boolean bRawData = true;
		int Iir = 0;
		int i_MinThreshold = 0;
		int i_MaxThreshold = 0;

		// Switch from V3 to V2
		int iV3RegBak = 0;
		// Saved and cleared only when nonzero, then written back after the frame loop.
		if (m_bV3TP) {
			iV3RegBak = m_Protocol.readReg(0x54);
			if (iV3RegBak != 0) {
				m_Protocol.writeReg(0x54, 0x00);
			}
		}

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");
		int iFreqCount = CurItem.m_FrameList.size();
		for (int Index = 0; Index < iFreqCount; ++Index) {
			// Only MCAP_FREQ_H frames switch 0x0A; any other frame type is measured at whatever
			// frequency is already set.
			FT_Frame curFrame = CurItem.m_FrameList.get(Index);

			// 启动mc自动模式
			m_Protocol.writeReg(0x16, 0x01);

			// 切换到高频
			if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
				m_Protocol.writeReg(0x0A, 0x81);
			}

			Iir = m_Protocol.readReg((0xFB));
			// The read-back must return 0x01; any other value fails the item but measurement
			// continues.
			m_Protocol.writeReg((0xFB), 0x01);

			if (m_Protocol.readReg((0xFB)) != 0x01) {
				TestResultInfo("\r\n //- Write FIR Error \r\n");
				bRawData = false;
			}

			count = 0;
			while (count < 3) {
				m_Protocol.getRawData(RawData);
				count++;
			}

			// 打印rawdata
			String strMsg = "\r\n" + "\r\n========= Out of Threshold in RawData Test: Low Min Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Min
					+ ",High Max Rawdata = " + m_Config.g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Max + "\r\n" + "\r\n";
			String strLogText = "";
			String strMarkInfo = "";
			for (int i = 0; i < m_iTxNum; i++) {
				strLogText += "\r\n";
				strMarkInfo += "\r\n";
				for (int j = 0; j < m_iRxNum; j++) {
					CurItem.m_strData[i][j] = RawData[i][j] + "";
					// Every node starts as 0 (pass) and is changed to 2 if invalid or 1 if out of
					// range.
					CurItem.m_bResult[i][j] = 0;
					if (m_Config.m_bInvalidNode[i][j] == 0) {
						strLogText += "    / ";
						strMarkInfo += String.format("%5s ", "/");
						CurItem.m_bResult[i][j] = 2;
					} else {

						strLogText += (RawData[i][j] + ",");
						strMarkInfo += String.format("%5d ", RawData[i][j]);

						// For frame types other than high frequency the limits keep their previous
						// values, which are 0 and 0 before the first assignment.
						if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == curFrame.m_FrameType) {
							i_MinThreshold = m_Config.m_RawDataTest_High_Min_Node[i][j];
							i_MaxThreshold = m_Config.m_RawDataTest_High_Max_Node[i][j];
						}

						// Each failing node goes into the message with its own limits, for example
						// "Point(3, 5 ): 9100, max=9000 min=5000".
						if ((RawData[i][j] > i_MaxThreshold) || (RawData[i][j] < i_MinThreshold)) {
							strMsg += (String.format("Point(%d, %d ): %d, max=%d min=%d\r\n", (i + 1), (j + 1), RawData[i][j], i_MaxThreshold, i_MinThreshold));
							CurItem.m_bResult[i][j] = 1;
							bRawData = false;
						}
					}
				}
			}

			curFrame.m_strLogText = strLogText;
			curFrame.m_iLine = m_iTxNum;
			curFrame.m_iColumn = m_iRxNum;
			TestResultInfo(strMarkInfo);
			TestResultInfo(strMsg);
			// The FIR value is restored after each frame, so the next frame saves and restores the
			// same original value.
			m_Protocol.writeReg((0xFB), Iir);
		}

		// Switch from V2 to V3
		if (m_bV3TP) {
			m_Protocol.writeReg(0x54, iV3RegBak);
		}

		if (bRawData) {
			CurItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n//RawData Test is PASS!");
		} else {
			CurItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= (0x01 << 7);
			TestResultInfo("\r\n//RawData Test is NG!");
		}

	}

    /**
     * Reads the CB buffer once with GetCiCb and checks it against per-channel limits for each
     * water-proof frame. Buffer rows 0 and 1 are the Rx and Tx rows of proof-on, rows 2 and 3
     * those of proof-off; a row is checked only when its m_bCBLimiter slot is set and only up to
     * its channel count. Any out-of-range node sets bit 0x04.
     */
    @Override
    protected void SCap_CB_Test(FT_Item testItem)
    {
        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
        testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

        // Row limits: Rx rows stop at the Rx count and Tx rows at the Tx count; for example with
        // 18 Tx and 32 Rx, an Rx row lists 32 values while a Tx row stops after 18.
        int[] arrThreshold = new int[4];
        arrThreshold[0] = m_iRxNum;
        arrThreshold[1] = m_iTxNum;
        arrThreshold[2] = m_iRxNum;
        arrThreshold[3] = m_iTxNum;

        // On V3 panels 0x54 is set to 1 when it does not already read 1, and the counts from 85
        // and 86 replace the touch counts as row limits.
        if(m_bV3TP)
		{
			if(m_Protocol.readReg(84) != 1)
				m_Protocol.writeReg(0x54, 1);
			
			int iTxNum = m_Protocol.readReg(85);
			int iRxNum = m_Protocol.readReg(86);
			
			// The protocol's counts are replaced before the buffer sizes are queried below and are
			// not set back by this method.
			m_Protocol.SetTxRxNum(iTxNum, iRxNum);
			

			arrThreshold[0] = iRxNum;
	        arrThreshold[1] = iTxNum;
	        arrThreshold[2] = iRxNum;
	        arrThreshold[3] = iTxNum;
		}

        // The loops index up to virtualRxNum columns, so this count must be at least the largest
        // row limit.
        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        
        int[][] iCBBuffer = new int[virtualTxNum][virtualRxNum];        
        m_Protocol.GetCiCb(iCBBuffer);

        // m_bCBLimiter must be filled before the frame loop, because each row is gated by it.
        SetCheckItem(m_Protocol.readReg(9));

        // The error count is shared by both frames, so once the proof-on frame has errors the
        // proof-off frame also prints its error block, even if its own rows are in range.
        int errorTimes = 0;

        for (int k = 0; k < testItem.m_FrameList.size(); k++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k);
            String cString;
            int temp;
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof On Mode:";

                String cError = "\r\n========= Out of Threshold in SCap Proof On CB Test:\r\n";
                String cTemp1 = "\r\n";
                cString = "";
                // temp counts the rows actually checked and serves both as the row number in
                // Point(...) and as the frame's line count; for example with only slot 1 enabled
                // the Tx row is reported as row 1.
                temp = 0;
                for (int n = 0; n < 2; n++)
                {
                    if (n == 0)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";						
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            // The limits are read before the bound check, so the config arrays
                            // must have at least virtualRxNum columns for rows 0 to 3.
                            int minValue = m_Config.m_ScapCB_ON_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapCB_ON_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i] + ",";
                            cTemp1 += String.format("%3d ", iCBBuffer[n][i]);

                            // Channels whose m_bInvalidNodeS entry is false are still printed but
                            // never counted as errors.
                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i+1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                        
                    }
                }
                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

				// if the result is ng
                if (0 != errorTimes)
                {
                	TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapCB In WaterProof Off Mode:";

                String cError = "\r\n========= Out of Threshold in SCap Proof Off CB Test:\r\n";
                cString = "";
                String cTemp1 = "\r\n";
                temp = 0;
                for (int n = 2; n < 4; n++)
                {
                    if (2 == n)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapCB_OFF_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapCB_OFF_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i]+",";                      
                            cTemp1 += String.format("%3d ", iCBBuffer[n][i]);

                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }
                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {
                	TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else
            {
                temp = 0;
                cString = "";
            }

            // Frames of any other type get an empty log and 0 lines, but still record virtualRxNum
            // as their column count.
            frameOne.m_strLogText = cString;
            frameOne.m_iColumn = virtualRxNum;
            frameOne.m_iLine = temp;
        }

		// Afterwards 0x54 is written to 0 whenever it reads nonzero; the value found before the
		// test is not kept.
		if(m_bV3TP && m_Protocol.readReg(84) != 0)
		{
			m_Protocol.writeReg(0x54, 0);
			Sleep(10);
		}
				
        if (errorTimes == 0)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap CB Test is PASS!");
            testItem.m_strMark += "\r\n\r\n//SCap CB Test is PASS!";
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            // Any error across either frame sets bit 0x04 once.
            m_bTPTest |= 4;
            TestResultInfo("\r\n\r\n//SCap CB Test is NG!");
            testItem.m_strMark += "\r\n\r\n//SCap CB Test is NG!";
        }
    }

    /**
     * Same checking scheme as SCap_CB_Test, but the four self-capacitance rows are taken from a
     * raw data read instead of a CB read, and failure sets bit 0x02. Here m_bCBLimiter is filled
     * before the V3 switch rather than after the buffer read.
     */
    @Override
    protected void SCap_Rawdata_Test(FT_Item testItem)
    {
        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n");
        testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n";

        int[] arrThreshold = new int[4];
        arrThreshold[0] = m_iRxNum;
        arrThreshold[1] = m_iTxNum;
        arrThreshold[2] = m_iRxNum;
        arrThreshold[3] = m_iTxNum;

        // Used as the row offset into the raw buffer: it stays m_iTxNum on non-V3 panels and is
        // replaced by register 85 on V3 panels.
        int iTxNum = m_iTxNum;
        
	    SetCheckItem(m_Protocol.readReg(9));
        
        if(m_bV3TP)
		{
			if(m_Protocol.readReg(84) != 1)
				m_Protocol.writeReg(0x54, 1);
			
			// These counts feed both the row limits and the offset of the self-capacitance rows
			// inside the raw buffer.
			iTxNum = m_Protocol.readReg(85);
			int iRxNum = m_Protocol.readReg(86);
			
			m_Protocol.SetTxRxNum(iTxNum, iRxNum);
			

			arrThreshold[0] = iRxNum;
	        arrThreshold[1] = iTxNum;
	        arrThreshold[2] = iRxNum;
	        arrThreshold[3] = iTxNum;
		}
        
        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        // Only rows 0 to 3 of this buffer are filled and checked; it keeps the CB sizing so row
        // indices match the CB test.
        int[][] iCBBuffer = new int[virtualTxNum][virtualRxNum];
        int virtualRawTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int[][] iRawBuffer = new int[virtualRawTxNum][virtualRxNum];
       
	    // A single read, unlike the mutual raw data tests, which read three frames and keep the
	    // last.
	    m_Protocol.getRawData(iRawBuffer);

        // the self-capacitance rows follow the mutual rows in the raw data
        for (int row = 0; row < 4; row ++)
        {
            for (int col = 0; col < virtualRxNum; col ++)
            {
                // Raw row iTxNum + row becomes CB row row; for example with iTxNum 18, raw rows 18
                // to 21 become rows 0 to 3, so the raw buffer needs at least iTxNum + 4 rows.
                iCBBuffer[row][col] = iRawBuffer[row+iTxNum][col];
                testItem.m_strData[row][col] = "" + iCBBuffer[row][col];
            }
        }

        int errorTimes = 0;

        // The frame loop below repeats the CB test's row and limit logic with raw data limits and
        // a five-character field per value.
        for (int k = 0; k < testItem.m_FrameList.size(); k++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k);
            String cString;
            int temp;
            
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof On Mode: \r\n\r\n";

                String cError = "\r\n========= Out of Threshold in SCap Proof On RawData Test:\r\n";
                String cTemp1 = "\r\n";
                cString = "";
                temp = 0;
                for (int n = 0; n < 2; n++)
                {
                    if (n == 0)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapRawData_ON_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapRawData_ON_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i]+",";
                            cTemp1 += String.format("%5d ", iCBBuffer[n][i]);

                            // As in the CB test, only channels enabled in m_bInvalidNodeS can
                            // fail, and both limits are inclusive.
                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }

                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {               		
                    TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frameOne.m_FrameType)
            {
                TestResultInfo("\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n");
                testItem.m_strMark += "\r\n\r\n////////////////////// SCapRawData In WaterProof Off Mode: \r\n\r\n";

                String cError = "\r\n========= Out of Threshold in SCap Proof Off RawData Test:\r\n";
                cString = "";
                String cTemp1 = "\r\n";
                temp = 0;
                for (int n = 2; n < 4; n++)
                {
                    if (2 == n)
                    {
                        cTemp1 += "\r\nRx:\t";
                    }
                    else
                    {
                        cTemp1 += "\r\nTx:\t";
                    }

                    if (m_bCBLimiter[n])
                    {
                        temp++;
                        cString += "\r\n";
                        for (int i = 0; i < virtualRxNum; i++)
                        {
                            int minValue = m_Config.m_ScapRawData_OFF_Min_Node[n][i];
                            int maxValue = m_Config.m_ScapRawData_OFF_Max_Node[n][i];

                            if (i >= arrThreshold[n])
                            {
                                break;
                            }
                            cString += iCBBuffer[n][i] + ",";
                            cTemp1 += String.format("%5d ", iCBBuffer[n][i]);

                            if ((m_Config.m_bInvalidNodeS[n][i]) && (iCBBuffer[n][i] > maxValue || iCBBuffer[n][i] < minValue))
                            {
                                cError += String.format("Point(%d, %d ): %d\r\n", temp, i + 1, iCBBuffer[n][i]);
                                errorTimes++;
                            }
                        }
                    }
                }

                TestResultInfo(cTemp1);
                testItem.m_strMark += cTemp1;

                if (0 != errorTimes)
                {
                    TestResultInfo(cError);
                    testItem.m_strMark += cError;
                }
            }
            else
            {
                temp = 0;
                cString = "";
            }

            frameOne.m_strLogText = cString;
            frameOne.m_iColumn = virtualRxNum;
            frameOne.m_iLine = temp;
        }

		// Afterwards 0x54 is written to 0 when it reads nonzero, the same clean-up as the CB test.
		if(m_bV3TP && m_Protocol.readReg(84) != 0)
		{
			m_Protocol.writeReg(0x54, 0);
			Sleep(10);
		}		
        
        if (errorTimes == 0)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is PASS!");
            testItem.m_strMark += "\r\n\r\n//SCap Rawdata Test is PASS!";
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            // Failure sets bit 0x02, distinct from the CB test's bit 0x04.
            m_bTPTest |= 2;
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is NG!");
            testItem.m_strMark += "\r\n\r\n//SCap Rawdata Test is NG!";
        }
    }

    /**
     * Sets 0x54 to 1 only when register 83 reads 1 and 0x54 does not already read 1. It returns
     * false only when the read-back after that write is not 1; panels where 83 is not 1 return
     * true without any write.
     */
    @Override
    boolean SwitchToNoMapping()
    {
        int  iErrorCount = 0;

        if (1  ==  m_Protocol.readReg(83) &&  1 != m_Protocol.readReg(0x54))
        {
        	m_Protocol.writeReg(0x54, 1);
            
            // The 20 ms wait runs after the read-back, so a failed switch is already counted
            // before the pause.
            if(1  !=  m_Protocol.readReg(0x54))
            {
                iErrorCount++;
            }

            Sleep(20);
        }

        if (iErrorCount != 0)
        {
            TestResultInfo("Switch To NoMapping Failed!\r\n");
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Runs only when the normalize type is nonzero; otherwise it returns at once without setting a
     * result or a failure bit. For each frame it saves and clears 0x16, selects high frequency,
     * saves and zeroes 0xFB, reads three frames, divides each valid node by 10 and checks it
     * against per-node limits.
     */
    @Override
    protected void PanelDiffer_Test(FT_Item testItem)
    {
    	if (m_iNormalizeType == 0)
            return;

        int virtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int virtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        int[][] iRawData = new int[virtualTxNum][virtualRxNum];
        
        int iMapping = 0;
        // On V3 panels the previous 0x54 value is kept and written back after all frames, even
        // when it was already 0.
        if (m_bV3TP)
        {
            // switch to mapped mode, remember the previous state
        	iMapping = m_Protocol.readReg(84);

            if (iMapping != 0)
            {
                m_Protocol.writeReg(0x54, 0);
            }
        }

        TestResultInfo("\r\n\r\n==============================Test Item: -------- PannelDiffer Test \r\n\r\n");

        int Num = testItem.m_FrameList.size();
        int iFails = 0;
        
        for (int k_Index = 0; k_Index < Num; k_Index++)
        {
            FT_Frame frameOne = testItem.m_FrameList.get(k_Index);

            // 0x16 is saved and cleared per frame and written back at the end of the same frame.
            int val = m_Protocol.readReg(0x16);
            m_Protocol.writeReg(0x16, 0);

            if (FT_Frame.FRAME_TYPE.MCAP_FREQ_H == frameOne.m_FrameType)
            {
            	// 129 is 0x81, the same high-frequency value the raw data routines write.
            	m_Protocol.writeReg(0x0a, 129);
            }

            // A failed FIR read-back counts as one failure, so the item fails even if every node
            // is in range.
            int iDJYCheck_C = m_Protocol.readReg(0xfb);
            m_Protocol.writeReg(0xfb, 0);
            if (m_Protocol.readReg(0xfb) != 0)
            {
                iFails++;
            }

            // Three reads into the same buffer; only the last frame is used.
            for (int m = 0; m < 3; m++)
            {
                m_Protocol.getRawData(iRawData);
            }

            String cTemp = "\r\n========= Out of Threshold in PanelDiffer Test: Min PanelDiffer = "
                    + m_Config.g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Min + ",Max PanelDiffer = "
                    + m_Config.g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Max + "\r\n";
            String cLog = "";
            String cTemp1 = "";
            
            for (int i = 0; i < m_iTxNum; i++)
            {
                cLog += "\r\n";
                cTemp1 += "\r\n";
                for (int j = 0; j < m_iRxNum; j++)
                {
                	// The displayed value uses integer division, so 1234 becomes 123 and -15
                	// becomes -1; invalid nodes also get this value in m_strData.
                	testItem.m_strData[i][j] = "" + iRawData[i][j]/10;
                	testItem.m_bResult[i][j] = 0;
                	
                	if(0 == m_Config.m_bInvalidNode[i][j])
                	{
                		cLog +=  "    / ";
                		cTemp1 += String.format("%5s ", "/");

                    	testItem.m_bResult[i][j] = 2;
                	}
                	else
                	{
                        // The buffer entry is overwritten with the divided value, so the log and
                        // the limit check both see the same scaled number.
                        iRawData[i][j] = iRawData[i][j]/10;

                        cLog +=  iRawData[i][j] + ",";
                        cTemp1 += String.format("%4d ", iRawData[i][j]);

                        int MinValue = m_Config.m_PanelDifferTest_Min_Node[i][j];
                        int MaxValue = m_Config.m_PanelDifferTest_Max_Node[i][j];

                        // Limits are inclusive and checked against the divided value; a failing
                        // node gets result 1, a passing one 0, an invalid one 2.
                        if (iRawData[i][j] > MaxValue || iRawData[i][j] < MinValue)
                        {
                            cTemp += String.format("Point(%d, %d ): %d, max=%d min=%d\r\n",
                                    i + 1, j + 1, iRawData[i][j], MaxValue, MinValue);
                            testItem.m_bResult[i][j] = 1;
                            iFails++;
                        }
                	}
                }
            }

    		frameOne.m_strLogText = cLog;
            frameOne.m_iLine = m_iTxNum;
            frameOne.m_iColumn = m_iRxNum;

            TestResultInfo(cTemp1);
            TestResultInfo(cTemp);

            // Restored in reverse order of saving: FIR first, then 0x16.
            m_Protocol.writeReg(0xfb, iDJYCheck_C);
            m_Protocol.writeReg(0x16, val);
        }

        if (m_bV3TP)
        {
        	m_Protocol.writeReg(0x54, iMapping);
        }

        // Node failures and FIR read-back failures are counted together; any of them sets bit
        // 0x100.
        if (0 == iFails)
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n//PanelDiffer Test is PASS!");
        }
        else
        {
            testItem.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x100;
            TestResultInfo("\r\n//PanelDiffer Test is NG!");
        }
    }

    /**
     * Everything runs inside one try block; any thrown register error is printed with its stack
     * trace and ends the item as NG with bit 0x800. Noise comes either from the firmware or from
     * frames sampled and processed here, and each node's limit is a base noise value scaled by a
     * per-node coefficient unless a fixed threshold is configured.
     */
    @Override
    protected void TestItem_NoiseTest(FT_Item Item) {
        int i = 0, iRet = 0, iInvalidNodeNum = 0, iNodeFlag = 2;
        boolean b_result = true;
        float[][] NoiseData_temp;

        char[] chValue = new char[1];
        char[] chFir = new char[1];
        char[] strSwitch = new char[1];
        Vector<int[][]> RawDatas = new Vector<int[][]>();

        try {
            // The 20 ms wait runs before the status check, so it happens even when entering
            // factory mode fails.
            iRet = m_Protocol.enterFactory();
            Sleep(20);
            if (iRet != 0) {
                TestResultInfo("\r\nFailed to Enter factory Mode!\r\n ");
                throw new Exception("\r\nFailed to Enter factory Mode!\r\n ");
            }

            // strSwitch is reused later for the 0x54 value on V3 panels, so the 0x1A value has to
            // be consumed first, which the bFWProcess decision below does.
            iRet = m_Protocol._ReadReg(0x1A, strSwitch);
            Log.e("noise", "strSwitch=" + (int) strSwitch[0]);
            if (iRet != 0) {
                TestResultInfo("\r\nFailed to Enter work Mode!\r\n ");
                throw new Exception("\r\nFailed to Enter work Mode!\r\n ");
            }

            // FW computes the noise when the tool doesn't and register 0x1A reads 1
            boolean bFWProcess = false;
            // Firmware processing needs both conditions; for example with bNoiseTest_TPToolProcess
            // false and 0x1A reading 1 the firmware path runs, and any other combination uses the
            // tool path.
            if (!m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_TPToolProcess && (0x01 == strSwitch[0])) {
                bFWProcess = true;
            }

            // In glove mode 0xF6 is set to 1 here and cleared again near the end of the test.
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test In Glove Mode\r\n\r\n");
                if (m_Protocol._WriteReg(0xF6, 1) != 0) {
                    TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                    throw new Exception("\r\nFailed to Read or Write Reg!\r\n ");
                }
            } else {
                TestResultInfo("\r\n\r\n==============================Test Item: -------- Noise Test \r\n\r\n");
            }

            // After 200 ms the value is read back and must be exactly 1, or the test throws.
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

            // The FIR register is set to 1 for the measurement; the value saved in chFir is
            // written back after the verdict has been computed.
            int iNewFir = 0x01;
            iRet = m_Protocol._WriteReg(0xFB, iNewFir);
            Sleep(100);
            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                throw new Exception("\r\nFailed to Read or Write Reg!\r\n ");
            }

            // switch mapping type on V3 TP
            if (m_bV3TP) {
                // On V3 panels 0x54 is cleared only if nonzero, and the saved value is written
                // back near the end.
                m_Protocol._ReadReg(0x54, strSwitch);
                Log.e("noise", "strSwitch=" + (int) strSwitch[0]);
                if (strSwitch[0] != 0x00) {
                    if (m_Protocol._WriteReg(0x54, 0x00) != 0) {
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                        throw new Exception("\r\nFailed to switch mapping type!\r\n");
                    }
                }
            }

            long time = System.currentTimeMillis();
            // Despite its name, chNewFir holds the configured frequency written to 0x0A; a nonzero
            // value triggers 30 scans 20 ms apart, roughly 600 ms, whose time is logged.
            int chNewFir = m_Config.g_stCfg_FT3C47_BasicThreshold.Set_Frequency;
            iRet = m_Protocol._WriteReg(0x0A, chNewFir);
            Sleep(20);
            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Write Reg!\r\n ");
                throw new Exception("\r\nFailed to switch mapping type!\r\n");
            }

            if (0 != chNewFir) {
                for (i = 0; i < 30; i++) {
                    iRet = m_Protocol.startScan(1);
                    Sleep(20);
                    Log.e("force", "startScan = " + iRet);
                }
            }

            Log.e("force", "chNewFir=" + chNewFir + ", time=" + (System.currentTimeMillis() - time));

            // NoiseTest_SampeMode 0 samples a number of frames and any other value samples for a
            // time; the firmware path ignores both.
            int iNoiseFrames = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_Frames;
            int iNoiseTime = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_Time;
            boolean bSampModeFrame = (m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_SampeMode == 0);
            int iShowTip = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_ShowTip;

            // The whole noise array is zeroed because the accumulating calculations add into it.
            for (i = 0; i < m_NoiseData.length; i++)
                for (int j = 0; j < m_NoiseData[i].length; j++) {
                    m_NoiseData[i][j] = 0;
                }

            // 如果FW处理，则忽略采样模式、采样时间的设置
            if (bFWProcess) {
                // write reg to FW process noise-test
                Log.e("force", "bFWProcess=" + bFWProcess + ", iNoiseFrames=" + iNoiseFrames);
                // The configured frame count goes to 0x1C and 0x1B is set to 1, and the firmware
                // then supplies the noise values through a raw data read.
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
                // Up to three attempts that stop at the first success; only the third failure
                // throws, reporting "Times: 3" and the error code.
                int iTimes = 3;
                iRet = 0;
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
                    // The full 80 by 80 block of m_RawData is copied into m_NoiseData, so both
                    // must be at least that size.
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
                // Unlike the firmware path, this loop does not stop at a success; all three reads
                // happen.
                for (i = 0; i < iTimes; i++) {
                    iRet = GetRawData();
                    if ((i >= iTimes - 1) && (iRet != 0)) {
                        String str = String.format("\r\nGet Raw Data, Times: %d, Error Code: 0x%x", i + 1, iRet);
                        TestResultInfo(str);
                        throw new Exception(str);
                    }
                }

                // The sampling call fills RawDatas with frames, and the calculations below work
                // from that vector.
                if (bSampModeFrame)// Sampeling by Frame
                {
                    SampeleByFrame(iNoiseFrames, RawDatas);
                } else// Sampeling by Time
                {
                    SampleByTime(iNoiseTime, RawDatas);
                }

                NoiseData_temp = new float[80][80];
                for (i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
                        // Whatever the sampling left in m_NoiseData is divided by the frame count
                        // to give a per-node mean, for example a sum of 30000 over 10 frames gives
                        // 3000; with no frames the values stay as they are.
                        int iSize = RawDatas.size();
                        if (iSize > 0) {
                            m_NoiseData[i][j] = m_NoiseData[i][j] / iSize;
                        }
                    }
                }

                // The mean becomes the baseline in NoiseData_temp and m_NoiseData is zeroed,
                // because every calculation below writes its result into m_NoiseData.
                for (i = 0; i < m_NoiseData.length; i++) {
                    for (int j = 0; j < m_NoiseData[i].length; j++) {
                        NoiseData_temp[i][j] = m_NoiseData[i][j];
                        m_NoiseData[i][j] = 0;
                    }
                }

                // Mode 0 gives root-mean-square deviation from the baseline, 1 the largest
                // absolute value, 2 the spread between largest and smallest, 3 the largest change
                // between consecutive frames; any other value leaves m_NoiseData at zero.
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
            // With a fixed threshold no base value is read and chNoiseValue stays 0; otherwise it
            // comes from 0xF7 in glove mode, 0x0D on the firmware path, or 0x80 read after a
            // switch to work mode and back to factory mode.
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

            // The log and error list are arrays or vectors so the analysis call can fill them for
            // the caller.
            String pszMsg[] = {"\r\n"};
            Vector<NodeVal> errorNodes = new Vector<NodeVal>();
            AnalyzeInfo analyzeInfo = new AnalyzeInfo(m_iTxNum, m_iRxNum, true);

            // The lower limit stays 0 for every node; only Threshold_Real, the upper limit, is
            // filled.
            int Threshold[][] = new int[80][80];
            int Threshold_Real[][] = new int[80][80];
            // 点噪声阈值计算
            for (i = 0; i < m_iTxNum; i++) {
                for (int j = 0; j < m_iRxNum; j++) {
                    // The base value is scaled by the node coefficient divided by 100, and by a
                    // further factor of 4 on the tool path; for example base 20 and coefficient
                    // 100 give 20 on the firmware path and 80 on the tool path, and the cast drops
                    // any fraction, so 4.95 becomes 4.
                    if (!m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose) {
                        if (bFWProcess) {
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
                // Only in mode 1 with a nonzero MinNgFrame on the tool path does the test look at
                // individual frames instead of the combined noise value.
                int iNoiseTest_MinNgFrame = m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_MinNgFrame;

                if ((0 != iNoiseTest_MinNgFrame) && (!bFWProcess)) {
                    // 容错处理
                    iNoiseTest_MinNgFrame = Math.max(1, iNoiseTest_MinNgFrame);
                    // The count is clamped to at least 1 and at most the number of sampled frames,
                    // so 0 frames gives 0 and 5 requested with 3 frames gives 3.
                    iNoiseTest_MinNgFrame = Math.min(RawDatas.size(), iNoiseTest_MinNgFrame);

                    float fRawData[][] = new float[80][80];
                    int iNgCount = 0;
                    Vector<int[][]> rawFrames = new Vector<int[][]>();

                    // Frames are examined in order until the required number of failing frames is
                    // reached; passing frames are collected for the fallback below.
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
                            // fRawData holds the absolute values of the frame just examined, so
                            // after the loop it is the last frame looked at.
                            iNgCount++;
                        } else// 满足条件的噪声值
                        {
                            rawFrames.add(RawDatas.elementAt(iNoiseRawDataIndex));
                        }
                    }

                    // 筛选出min个测试通过的噪声值取最差的作为最终噪声值
                    if (iNgCount >= iNoiseTest_MinNgFrame) {
                        // When enough frames failed, the last examined frame becomes the result;
                        // for example with MinNgFrame 2 and frames 3 and 6 failing, the scan stops
                        // at frame 6 and uses its values.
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
                            // Otherwise each node takes the largest absolute value over all
                            // passing frames.
                            int[][] pnRawData = rawFrames.elementAt(iFrameIndex);
                            for (i = 0; i < m_iTxNum; i++) {
                                for (int j = 0; j < m_iRxNum; j++) {
                                    m_NoiseData[i][j] = Math.max(m_NoiseData[i][j], Math.abs(pnRawData[i][j]));
                                }
                            }
                        }

                    }

                    // The message and error list are reset so only the final judgement is
                    // reported.
                    pszMsg[0] = "\r\n";
                    errorNodes.removeAllElements();
                    b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
                }// 否则走正常的结果判断流程
                else {
                    // Mode 1 without the frame check, or on the firmware path, judges the combined
                    // noise values directly.
                    b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
                }
            } else {
                b_result = AnalyzeTestResultMCapZero(m_NoiseData, Threshold, Threshold_Real, m_Config.m_bInvalidNode, analyzeInfo, pszMsg, errorNodes);
            }

            TestResultInfo(pszMsg[0]);

            // The failing nodes are printed with two decimals, since iNodeFlag is 2.
            if (!b_result) {
                b_result = false;
                PrintNodeValue(errorNodes, "\r\n Out of Threshold in Noise Test:\r\n", iNodeFlag);
            } else {
                b_result = true;
            }
            // 将错误的那些点做标记，以区别不合格的点
            for (i = 0; i < errorNodes.size(); i++) {
                // Node positions are one-based, so one is subtracted; each failing node is marked
                // 1.
                NodeVal val = errorNodes.elementAt(i);
                Item.m_bResult[val.iRow - 1][val.iCol - 1] = iNodeFlag - 1;
            }

            // Statistics cover valid nodes only; dMin starts at 1000, and the average divides by
            // the number of valid nodes, for example 570 valid of 576 with a sum of 1425 gives
            // 2.5.
            double dMax = 0, dMin = 1000, dCurrent, dAverage = 0, dSum = 0;
            String strTmp = "";
            int[][] pData = new int[80][80];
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

                    // The frame log is updated only at valid nodes, so it holds the text up to the
                    // last valid node.
                    pFrame.m_strLogText = strTmp; // 数据存入缓冲区
                    pFrame.m_iColumn = m_iRxNum;
                    pFrame.m_iLine = m_iTxNum;

                    dMax = Math.max(dMax, dCurrent);
                    dMin = Math.min(dMin, dCurrent);
                    dSum = dSum + dCurrent;
                    // The stored value keeps the trailing comma used in the log text.
                    Item.m_strData[i][j] = String.format("%.2f,", m_NoiseData[i][j]);
                }
            }
            String str = "";
            // With no valid nodes the division is skipped and the average stays 0.
            if (m_iTxNum * m_iRxNum - iInvalidNodeNum > 0) {
                dAverage = dSum / (m_iTxNum * m_iRxNum - iInvalidNodeNum);
            }

            // The base value is printed only when it was read, that is, when no fixed threshold is
            // configured.
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose) {
                str = String.format("\r\nNoise:Max: %.2f, Min: %.2f, Avg: %.2f ", dMax, dMin, dAverage);
            } else {
                str = String.format("\r\nNoise:Original Value: %d, Max: %.2f, Min: %.2f, Avg: %.2f ", (int) (chNoiseValue[0]), dMax, dMin, dAverage);
            }

            TestResultInfo(str);


            // In glove mode the test also checks that a panel signal is present: frequency and
            // 0x06 are cleared, three frames are read, and the smallest raw value over nodes whose
            // flag is neither 0 nor 2 must reach NoiseTest_RawdataMin.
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
                    // The statuses of these reads are not checked; the last frame in m_RawData is
                    // used.
                    GetRawData();

                }
                for (i = 0; i < m_iTxNum; i++) {
                    for (int j = 0; j < m_iRxNum; j++) {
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
                // Falling short fails the item even when the noise values passed.
                if (iMinRawData < m_Config.g_stCfg_FT3C47_BasicThreshold.NoiseTest_RawdataMin) {
                    TestResultInfo("\r\nGet Min Rawdata is less than Set min Rawdata!\r\n ");
                    b_result = false;
                }
            }

            // restore
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode) {
                // Glove mode is switched off again before the noise mode, FIR and 0x06 are
                // restored.
                iRet = m_Protocol._WriteReg(0xF6, 0);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to write Reg!\r\n ");
                    throw new Exception("\r\nFailed to write Reg!\r\n ");
                }
            }

            // 退出FW噪声测试模式
            iRet = m_Protocol._WriteReg(0x1B, 0x00);
            // 0x1B is cleared on both paths, although only the firmware path set it.
            Sleep(20);
            if (0 != iRet) {
                TestResultInfo("\r\nWrite reg failed.\r\n");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }
            // restore fir value
            iRet = m_Protocol._WriteReg(0xFB, chFir[0]);
            // The saved FIR value goes back before 0x06 is cleared.
            Sleep(100);

            if (0 != iRet) {
                TestResultInfo("\r\nFailed to write Reg!\r\n ");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }

            // 0x06 returns to 0, undoing the write of 1 at the start.
            iRet = m_Protocol._WriteReg(0x06, 0x00);
            Sleep(200);

            if (0 != iRet) {
                TestResultInfo("\r\nFailed to Read or Write Reg!\r\n ");
                throw new Exception("\r\nFailed to write Reg!\r\n ");
            }

            // On V3 panels the 0x54 value saved in strSwitch is written back; a failed write
            // throws and fails the item.
            if (m_bV3TP) {
                // restore mapping type
                if (m_Protocol._WriteReg(0x54, strSwitch[0]) != 0) {
                    TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    throw new Exception("\r\nFailed to restore mapping type!\r\n ");
                }
            }

            // 0x0A is set to 0 at the end whatever it was before the test.
            m_Protocol._WriteReg(0x0A, 0x00);
        } catch (Exception e) {
            // The stack trace is written into the test log, so a failed register step is visible
            // there.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            TestResultInfo(sw.toString());
            b_result = false;
        }
        // Failure shares bit 0x800 with the LCD noise test.
        if (b_result) {
            TestResultInfo("\r\n\r\n//Noise Test is Pass!\r\n");
            Item.m_Result = FT_Item.RESULT_TYPE.Pass;
        } else {
            TestResultInfo("\r\n\r\n//Noise Test is NG!\r\n");
            Item.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest = m_bTPTest | 0x800;
        }
    }


    /**
     * Configures the chip's own LCD noise check through registers that match the named constants:
     * 0x1C REG_NOISE_SAMPLE_FRAME, 0x0F REG_LCD_NOISE_CONFICIENT, 0x10 REG_LCD_NOISE_MAX_NG and
     * 0x1B REG_LCD_NOISE_MODE. After one raw data read it takes the failing frame count from 0x11
     * REG_LCD_NOISE_FRAMEFAILED.
     */
    @Override
    protected int TestItem_LCD_NoiseTest(FT_Item Item) {
        char[] chValue = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- LCD Noise Test\r\n");
        // The statuses of these configuration writes are not checked; each is followed by a short
        // wait.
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
        // The status of this read is overwritten by the 0x11 read below and is not checked.
        int iRet = GetRawData();

        iRet = m_Protocol._ReadReg(0x11, chValue);
        // More NG frames than allowed fails; for example with a limit of 3, a count of 3 is
        // accepted and 4 fails.
        if (chValue[0] > m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_FrameNum) {
            bResult = false;
        }

        TestResultInfo(String.format("\r\nGet Ng Frame = %d, Set Max Ng Frame = %d\r\n", (int) chValue[0], m_Config.g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_FrameNum));

        if (!bResult) {
            TestResultInfo("\r\n//LCD Test is NG!");
            Item.m_Result = FT_Item.RESULT_TYPE.NG;
            // Shares bit 0x800 with the noise test; no Pass is assigned here.
            m_bTPTest |= 0x800;
        }
        // Returns the status of the 0x11 read, not the verdict.
        return iRet;
    }

	/**
	 * Reads 0xB1 in work mode, enters factory mode, and on V3 panels forces 0x54 to 1. It then
	 * reads one ADC frame whose layout is offset, reference, N channel-to-ground values, a second
	 * reference and N channel-to-channel values, where N is the total of 0xEB and 0xEC. Each
	 * channel is turned into a resistance estimate and compared with the configured limits, and
	 * any failure or exception sets bit 0x400.
	 */
	@Override
	protected void WeakShortTest(FT_Item item)
	{		
		TestResultInfo("\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n");
		item.m_strMark = "\r\n\r\n==============================Test Item: -----  Weak Short-Circuit Test \r\n\r\n";
		
		m_Protocol.enterWork();
		
		// The value read here picks between the two sets of resistance formulas below: above 0x05
		// and not 0xFF uses one set, anything else the other.
		int iScanMode = m_Protocol.readReg(0xB1);
		boolean GetOK = true;
		
		try {	
			
			int ret = m_Protocol.enterFactory();
	        if(ret != 0) {
	        		TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[ret]));			
	                throw new Exception(String.format("\r\n\r\n// Failed to Enter factory Mode. Error Code: %s", FT_ConstData.ErrorCode[ret]));
	        }
	        
	        int iSelfFreq = -1;
	        
	        // The saved value is written back after both frames are evaluated; on non-V3 panels it
	        // stays -1 and is not written.
	        if(m_bV3TP)
	        {
	        	iSelfFreq = m_Protocol.readReg(0x54);
		        
		        if(iSelfFreq != 1)
					m_Protocol.writeReg(0x54, 1);
	        }
	        
	        
	        int iTxNum = m_Protocol.readReg(0xEB);
			int iRxNum = m_Protocol.readReg(0xEC);
			int uSensorNum = iTxNum + iRxNum;
			// For example 10 Tx and 16 Rx give N 26 and a frame of 2 × 27 + 1 = 55 values: offset
			// at 0, reference at 1, ground values 2 to 27, second reference at 28, channel values
			// 29 to 54.
			int uAdcLenth = 2 * (iTxNum + 1 + iRxNum) + 1;				
			
	        m_Protocol.startScan(1);
			Sleep(50);
			
			// The loop runs once; the byte count passed is twice the value count.
			int bAdcData_Single[] = new int[uAdcLenth];
			for (int i = 0; i < 1; i++) {
				m_Protocol.WeakShort_GetAdcData(2 * uAdcLenth, bAdcData_Single, 1);

				// An offset outside 1 to 2000 dumps both value blocks to the log and throws, which
				// fails the test through the catch.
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
            
			// Offset, first reference and second reference come from fixed positions; the second
			// reference sits right after the N ground values.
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
				// Frames are handled in list order; frames of other types only get their log
				// cleared.
				FT_Frame retFrame = item.m_FrameList.get(iFameNo);
			
				if (FT_Frame.FRAME_TYPE.WEAK_SHORT_GC == retFrame.m_FrameType) {
										
					// The configured limit serves both as the pass threshold and as the value
					// written for channels that cannot be computed.
					iResult = m_Config.g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CG;
					nRowData = 0;
					
					strFormat2 = "\r\n\r\nShort Circuit (Channel and Ground):\r\n";

					
					nDrefp = nDref;
					// The offset is taken relative to 1024; for example an offset of 1100 gives
					// nDsen 76.
					nDsen = nDoffset - 1024;
					
					
					strFormat2 += String.format(strFormat3, nDref);
					strFormat2 += String.format(strFormat4, nDoffset
							- 1024);
					strFormat2 += strFormat5;

					String strFormat6 = "\r\nRshort(Ground):";
					String strFormat7 = "\r\n\r\nShort Circuit (Channel and Ground): GC\r\n";

					kongjuGC = 0;
					
					// Ground values start at index 2 of the ADC frame.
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

						// Channels where nDsen + 2047 − value is not positive are skipped entirely
						// and cannot fail.
						if (nDsen + 2047 - nRowData > 0) {
							if (iTxIdx2 == iTxNum) {

								strFormat6 += "\r\n";
							}
							if (iScanMode > 0x05 && iScanMode != 0xFF) {
								// When the reference is not above the value, the channel is given
								// the threshold itself and skipped, so it is treated as passing.
								if (nDrefp - nRowData <= 0) {
									Kohm_pf2[iTxIdx2] = iResult;

									strFormat6 += String.format("%.02f  ",
											Kohm_pf2[iTxIdx2]);

									continue;
								}

								// Example: reference 1800, value 1000, nDsen 76 give (1000 − 76 +
								// 384) / 800 × 57 − 1.2, about 92.0.
								Kohm_pf2[iTxIdx2] = (float) (((float) (nRowData - nDsen + 384) / (float) (nDrefp - nRowData)) * 57 - 1.2);

							} else {

								// Example: value 1000 and nDsen 76 give (1334 × 25.1) / 1123 − 3,
								// about 26.82.
								Kohm_pf2[iTxIdx2] = (float) (((nRowData - nDsen + 410) * 25.1 * 1) / (nDsen + 2047 - nRowData) - 3.0);
							}
							
							// Negative estimates are raised to 0, which then fails against any
							// positive threshold.
							if (Kohm_pf2[iTxIdx2] < 0.0f)
								Kohm_pf2[iTxIdx2] = 0.0f;
							strFormat6 = strFormat6 + String.format("%.02f  ",
									Kohm_pf2[iTxIdx2]);
							
							// A channel fails when its estimate is below the threshold or its
							// value is below nDsen; otherwise it is passed over.
							if (!(iResult > Kohm_pf2[iTxIdx2]) && nRowData - nDsen >= 0)
								continue;

							kongjuGC++;

							// Only the 20th failing channel adds this diagnostic line, so it is
							// printed at most once per frame.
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

								// Rx failures are flagged at the full channel index, not offset by
								// the Tx count; Tx failures are not flagged in this frame.
								item.m_scWeakShortRx[iTxIdx2] = 1;
							}
							
							if (kongjuGC % 10 == 0)
								strFormat7 = strFormat7 + "\r\n";

							strFormat7 = strFormat7 + strTemp;
							
						}

					}
					
					strFormat2 = strFormat2 + "\r\n" + strFormat6;
						
					// Any failing channel makes the whole test NG, but both frames are still
					// evaluated.
					if (kongjuGC > 0) {
						TestResultInfo(strFormat7);
						item.m_strMark = item.m_strMark + strFormat7;

						// 有相应阀值的内容输出才设为FALSE
						GetOK = false;							
					}
					
				} else if (FT_Frame.FRAME_TYPE.WEAK_SHORT_CC == retFrame.m_FrameType) {
					iResult = m_Config.g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CC;
					nRowData = 0;
					// Same offset base as the ground frame; the reference here is the second one
					// from the ADC frame.
					int nShort2 = nDoffset - 1024;
					String strFormat7 = "\r\n\r\nShort Circuit (Channel and Channel): CC\r\n";
					
					String strFormat6 = "\r\n\r\nShort Circuit (Channel and Channel): \r\n";
					strFormat6 += String.format(strFormat3, nDref2);
					strFormat6 += String.format(strFormat4, nShort2);
					strFormat6 += String.format(strFormat5);
					String strFormat8 = "\r\nRshort(Channel):";
					
					kongjuGC = 0;

					
					nRowData = 0;

					
					// The larger of the second reference and the offset plus 116 is used in the
					// formula for the other scan mode; for example reference 1500 and offset term
					// 76 give 1500.
					nDsenMax = Math.max(nDref2, nShort2 + 116);

					for (int iTxIdx2 = 0; iTxIdx2 < uSensorNum; iTxIdx2++) {
						// Channel-to-channel values start after the N ground values and the second
						// reference, at index N + 3.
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
						
						// For scan modes where 0xB1 is at most 0x05 or equals 0xFF, channels below
						// the reference are skipped and cannot fail.
						if (!(iScanMode > 0x05 && iScanMode != 0xFF) && nRowData - nDref2 < 0)
							continue;

						if (iTxIdx2 == iTxNum) {
							strFormat8 += "\r\n";
						}
						
						if (iScanMode > 0x05 && iScanMode != 0xFF) {							
							// As in the ground frame, a reference not above the value yields the
							// threshold and the channel is treated as passing.
							if (nDref2 - nRowData <= 0) {
								Kohm_pf[iTxIdx2] = iResult;
								strFormat8 += String.format("%.02f  ",
										Kohm_pf[iTxIdx2]);
								
								continue;
							}

							// Example: value 1400, offset term 76, reference 1500 give (1400 − 76
							// − 123) × 57 / 100 − 2, about 682.6.
							Kohm_pf[iTxIdx2] = (float) (nRowData - nShort2 - 123) * 57 * 1.0f / (nDref2 - nRowData) - 2.0f;

						} else {
							// A zero divisor is replaced by 1. Example: offset term 76, nDsenMax
							// 1500, value 1600 give divisor 100 and 623 × 24 / 100 = 149 in whole
							// numbers, then 149 − 27 − 6 = 116.0.
							int nDiv = nRowData - nDsenMax;
							if (nDiv == 0)
								nDiv = 1;
							
							// integer arithmetic before the conversion to float
							Kohm_pf[iTxIdx2] = ((nShort2 + 2047 - nDsenMax) * 24 / nDiv - 27) * 1.0f - 6.0f;
						}
						
			
						strFormat8 = strFormat8 + String.format("%.02f  ",
									Kohm_pf[iTxIdx2]);	
						
						// Estimates between −240 and 0 become 0 and fail; estimates below −240 are
						// skipped and cannot fail.
						if (Kohm_pf[iTxIdx2] < 0 && Kohm_pf[iTxIdx2] >= -240.0f) {
							Kohm_pf[iTxIdx2] = 0.0f;
						} else if (Kohm_pf[iTxIdx2] < -240.0f) {
							continue;
						} 

						// Fails at or below zero, or below the configured limit.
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
								// Tx failures are flagged by channel index and Rx failures by
								// index minus the Tx count.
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
					
					// Only when at least one channel failed is the list logged and the test marked
					// NG.
					if (kongjuGC > 0) {
						TestResultInfo(strFormat7);
						item.m_strMark = item.m_strMark	+ strFormat7;
						// 有相应阀值的内容输出才设为FALSE
						GetOK = false;					
					}

					
				}
				
				// The frame log text is cleared; results are kept in the mark text and the shared
				// log.
				retFrame.m_strLogText = "";
				
			}
			
			// restore the original value of register 0x54
			if (m_bV3TP)
				m_Protocol.writeReg(0x54, iSelfFreq);
			}
		catch (Exception e)
		{			
			// Any exception, including the offset range check, fails the test; the 0x54 restore
			// inside the try is then skipped.
			TestResultInfo("Get AdcData Exception:\r\n");
			GetOK	=	false;
		}
	
		// GetOK starts true and is cleared only by a failing channel or an exception.
		if (GetOK) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n" + "//Weak Short Test is OK.");
			item.m_strMark = item.m_strMark + "\r\n\r\n" + "//Weak Short Test is OK.";
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n" + "//Weak Short Test is NG.");
			m_bTPTest |=  0x400;
			
			item.m_strMark = item.m_strMark + "\r\n\r\n" + "//Weak Short Test is NG.";
		}
	}
	
	/**
	 * Enters factory mode, selects the 0x60 block through 0x50, reads registers 0x60 to 0x6A and
	 * returns to work mode.
	 */
	@Override
	public String	ReadIC_ID()
	{
		switchFactoryMode();
		m_Protocol.writeReg(0x50, 0x60);
		
		String strIC_ID = "";
		// Each register value becomes one character, so the result is always 11 characters long.
		for (int i = 0; i < 11; i++) {
			int reg = m_Protocol.readReg(0x60 + i);
			strIC_ID += (char) reg;
		}
		
		switchWorkMode();
		return strIC_ID;
	}	

    /**
     * Computes a capacitance value for each node from raw data, the per-row and per-column cap
     * readings and several ADC setting registers. It checks the largest values at 0x0A = 0x80 and
     * the smallest at 0x0A = 0x81, each only when enabled in the config. The FIR register is
     * written back in the finally block, and 0x0A and 0x16 only once they were saved; failure sets
     * bit 0x80.
     */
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
        // Set only after 0x0A and 0x16 have been read, so the finally block writes them back only
        // when there is a saved value.
        boolean bRegSaved = false;

        bTestResult = true;
        try {
            TestResultInfo(
                    "\r\n\r\n==============================Test Item: -------- CM Test\r\n");
            testItem.m_strMark = "\r\n\r\n==============================Test Item: -------- CM Test\r\n";
            // A failed enter throws; the catch records NG and the finally block still runs the
            // restores.
            iRet = this.m_Protocol.enterFactory();
            if (iRet != 0) {
                TestResultInfo("\r\n\r\n// Failed to Enter factory Mode. Error Code: "
                        + FT_ConstData.ErrorCode[iRet]);
                bTestResult = false;
                throw new Exception(
                        "\r\n\r\n// Failed to Enter factory Mode. Error Code: "
                                + FT_ConstData.ErrorCode[iRet]);
            }

            // On V3 panels 0x54 is saved and cleared only when nonzero; a failed clear marks NG
            // but the test continues.
            if (m_bV3TP) {
                m_Protocol._ReadReg(0x54, bTemp0);
                if (bTemp0[0] != 0) {
                    iRet = m_Protocol._WriteReg(0x54, 0);
                    if (iRet != 0) {
                        TestResultInfo("\r\nFailed to switch mapping type!\r\n ");
                        bTestResult = false;
                    }
                }
            }

            // This read fills bTemp, the value the finally block writes back to 0xFB; its initial
            // 1 is replaced on success.
            iRet = m_Protocol._ReadReg(0xFB, bTemp);
            if (iRet != 0) {
                TestResultInfo("\r\nRead fir Reg Failed.\r\n");
                bTestResult = false;
                // The finally block still runs before this value is returned, restoring 0xFB.
                return iRet;
            }

            char[] wCBuf = new char[80];
            char[] wChannelNum = new char[80];

            // Column caps are read first and row caps only if that read succeeded; either failure
            // throws.
            iRet = m_Protocol.GetCapCol(m_iRxNum + 128, wCBuf);
            if (0 == iRet) {
                iRet = m_Protocol.GetCapRow(m_iTxNum + 128, wChannelNum);
            }
            if (0 != iRet) {
                TestResultInfo("\r\n\r\nFailed to Read Tx/Rx Cap! ");
                bTestResult = false;
                throw new Exception("r\n\r\nFailed to Read Tx/Rx Cap!");
            }

            m_Protocol._ReadReg(0x16, bRegData2);
            m_Protocol._ReadReg(0x0A, bRegData);
            bRegSaved = true;
            // 0x16 is cleared and the FIR set to 0 for the measurement, each followed by a 100 ms
            // wait.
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
            // The two checks are independent; either, both or neither may run depending on the
            // config.
            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMax) {
                iRet = m_Protocol._WriteReg(0x0A, 0x80);
                Sleep(10);
                // Three reads fill m_RawData; only the last frame is used below.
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

                // Only the status of the last of the six reads, the 0x20 read, is checked.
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
                        if (0 == m_Config.m_bInvalidNode[k][l]) {
                            NodeTypes[k][l] = -1;
                        } else {
                            // Capacitance from the channel caps, the reference voltage and the ADC settings
                            Cf = (wChannelNum[k] + wCBuf[l]) * 0.176;
                            // Nodes flagged 2 use register 0x21 and all other valid nodes 0x22,
                            // each divided by 64 times 2 to the power of register 0x23.
                            if (2 == m_Config.m_bInvalidNode[k][l])
                                Cc = ((double) bW33Data[0]) / ((1 << bW35Data[0]) * 64);
                            else
                                Cc = ((double) bW34Data[0]) / ((1 << bW35Data[0]) * 64);
                            // Example: 0x20 reading 4 gives 4 × 0.5 + 6 = 8.0.
                            Vref = bW32Data[0] * 0.5 + 6.0;
                            // 2 << (n + 1) equals 2 to the power n + 2; for example 0x35 reading 1
                            // and 0x33 reading 10 give 10 × 8 = 80.
                            ADCValue = bW51Data[0] * (2 << (bW53Data[0] + 1));
                            // Example: Cc 1.0, Vref 8.0 and ADCValue 80 give 537 × 8 × 80 =
                            // 343680; a zero result is replaced by 0.01 so the division below
                            // stays finite.
                            Cdiv = Cc * 537.0 * Vref * ADCValue;
                            if (0.0 == Cdiv) {
                                Cdiv = 0.01;
                            }
                            // Example: caps 100 and 200 give Cf 52.8, and raw 6000 gives 6000 ×
                            // 52.8 / 343680, about 0.92.
                            CMRawData[k][l] = m_RawData[k][l] * Cf / Cdiv;
                            maxCM = Math.max(maxCM, CMRawData[k][l]);
                        }
                    }
                }

                TestResultInfo("\r\n=========Check CM Max \r\n");
                testItem.m_strMark += "\r\n=========Check CM Max \r\n";
                // upBounder is passed as the lower limit and downBounder as the upper, so this
                // check accepts values from 0 up to m_CMTest_Max.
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

                // Log output is disabled, so only the row prefixes reach ErrorInfo, and that text
                // is not printed here.
                bRet = AnalyzeTestResultMCap(CMRawData, upBounder,
                        downBounder, m_Config.m_bInvalidNode, Param, ErrorInfo, vCMs, false);
                if (!bRet) bTestResult = false;
                String DataInfo = String.format("Max Cm: %.01f\r\n", maxCM);
                TestResultInfo(DataInfo);
                testItem.m_strMark += DataInfo;
            }

            if (m_Config.g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMin) {

                // The minimum check uses 0x81 and reads a fresh set of frames and setting
                // registers.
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
                // Starts at 10000 so the first valid node replaces it.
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
                // Only the first m_iTxNum by m_iRxNum limits are filled, accepting values from
                // m_CMTest_Min up to 20; the rest stay 0 and are not visited.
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

            // 0x54 goes back only on this path; a failed write marks NG.
            if (m_bV3TP) {
                iRet = m_Protocol._WriteReg(0x54, bTemp0[0]);
                if (iRet != 0) {
                    TestResultInfo("\r\nFailed to restore mapping type!\r\n ");
                    bTestResult = false;
                }
            }
        } catch (Exception e) {
            // Any thrown step lands here; the stack trace goes into the test log.
            bTestResult = false;
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            TestResultInfo(sw.toString());
        } finally {
            // The FIR value saved at the start, or 1 if the read never filled it, is written back
            // on every exit path.
            iRet = m_Protocol._WriteReg(0xFB, bTemp[0]);
            Sleep(100);
            if (iRet != 0) {
                TestResultInfo("\r\nWrite fir Reg  Failed.\r\n");
                return iRet;
            }

            // 0x0A is restored before 0x16, the reverse of the order they were read in.
            if (bRegSaved) {
                iRet = m_Protocol._WriteReg(0x0A, bRegData[0]);
                Sleep(10);

                iRet = m_Protocol._WriteReg(0x16, bRegData2[0]);
                Sleep(100);
            }

            if (bTestResult) {
                testItem.m_Result = FT_Item.RESULT_TYPE.Pass;
                testItem.m_strMark += "\r\n//CM Test is PASS!";
                TestResultInfo("\r\n//CM Test is PASS!");
            } else {
                testItem.m_Result = FT_Item.RESULT_TYPE.NG;
                m_bTPTest |= 0x80;
                TestResultInfo("\r\n//CM Test is NG!");
                testItem.m_strMark += "\r\n//CM Test is NG!";
            }
        }

        // This is the status of the 0x16 restore write, or of the 0xFB restore when 0x0A and 0x16
        // were never saved, not the test verdict; pass or fail is reported through testItem.m_Result.
        return iRet;
    }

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
        // Visits each of the first iTxNum by iRxNum nodes: flag 3 prints "*" and is skipped, flag
        // 0 prints "/" and is skipped, and so does flag 2 when keys are excluded. Every other node
        // fails when its absolute value is outside the inclusive limits; both compare branches use
        // the absolute value.
        boolean bOutSpec1;
        String strLine = "";
        for (int iTX = 0; iTX < tAnalyzeInfo.iTxNum; iTX++) {
            strLine += String.format("Tx%02d:\t", iTX + 1);
            for (int iRX = 0; iRX < tAnalyzeInfo.iRxNum; iRX++) {
                // Skipped nodes never reach pVet, so they cannot fail.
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
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                } else {
                    if ((Math.abs(Data[iTX][iRX]) < Min[iTX][iRX]) ||
                            (Math.abs(Data[iTX][iRX]) > Max[iTX][iRX])) {
                        bOutSpec1 = true;
                        pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));
                    }
                }

                // With log output on, a failing node flushes the pending row text into the log so
                // each failure appears with the text before it.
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

        // Any leftover row text, including prefixes for rows without failures, is appended at the
        // end.
        if (!strLine.isEmpty()) {
            strLog[0] += strLine;
        }

        // The result depends on the vector as a whole, so entries the caller put there before the
        // call also make it return false.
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
        // An empty list prints nothing and returns 0.
        if (pProFaultVet.isEmpty()) {
            return 0;
        }

        int iNodeNum = 0;
        int i = 0;
        String strBuff = "", strTemp;

        while (i < pProFaultVet.size()) {
            FT_Test.NodeVal pVal = pProFaultVet.elementAt(i);
            iNodeNum++;
            // The precision comes from iFormatLenght; for example 2 turns 3.14159 into "3.14".
            strTemp = String.format("%." + iFormatLenght + "f ", pVal.Value);
            strBuff += String.format("Point(%-2d, %-2d): %-9s\t", pVal.iRow, pVal.iCol, strTemp);

            // A line break follows every fourth node.
            if ((iNodeNum % 4) == 0)
                strBuff += "\r\n";

            i++;
        }

        if (iNodeNum > 0) {
            TestResultInfo(strInfo + "\r\n" + strBuff + "\r\n");
        }

        // Returns the number of nodes printed, always the size of the list.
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
        // Adds (sample − baseline) squared into m_NoiseData for each frame, then takes the square
        // root of the mean; for example baseline 100 and samples 98, 102, 100 give squares 4, 4,
        // 0, mean 2.67 and noise about 1.63.
        int i;
        int iTX, iRX;
        int iCount;
        int[][] iTempData;

        for (i = 0; i < pTempDataVet.size(); i++) {
            iTempData = pTempDataVet.elementAt(i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {

                        // The sum is added onto the existing m_NoiseData, so the caller must zero
                        // it first, which TestItem_NoiseTest does.
                        m_NoiseData[iTX][iRX] += (Math.abs(iTempData[iTX][iRX] - fBaseLine[iTX][iRX]) * Math.abs(iTempData[iTX][iRX] - fBaseLine[iTX][iRX]));

                    }
                }
            }
        }

        for (iTX = 0; iTX < m_iTxNum; iTX++) {
            {
                for (iRX = 0; iRX < m_iRxNum; iRX++) {
                    iCount = pTempDataVet.size();

                    if (iCount > 0) {
                        // With no frames the square root is skipped and m_NoiseData keeps whatever
                        // it held.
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
        // Ignores the baseline and keeps the largest absolute sample per node; for example samples
        // −7, 3 and 5 give 7.
        int i;
        int iTX, iRX;
        int[][] iTempData;

        for (i = 0; i < pTempDataVet.size(); i++) {
            iTempData = pTempDataVet.elementAt(i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {
                        float temp = 0;
                        temp = Math.abs((float) iTempData[iTX][iRX]);
                        // The running maximum starts from the current m_NoiseData, so it never
                        // drops below what is already there, 0 after the caller's reset.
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
        // Noise is the difference between the largest and smallest sample per node; for example
        // 98, 103 and 100 give 5.
        int i;
        int iTX, iRX;
        int[][] iTempData;
        float[][] fMinValue = new float[80][80];
        float[][] fMaxValue = new float[80][80];

        // Starting values 65535 and −100 are replaced by the first frame, so the samples
        // themselves set the range.
        for (iTX = 0; iTX < 80; iTX++) {
            {
                for (iRX = 0; iRX < 80; iRX++) {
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
                    // Only the first m_iTxNum by m_iRxNum nodes are written; the baseline is not
                    // used.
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
        // Compares each frame with the next and keeps the largest absolute change per node; for
        // example 100, 104 and 99 give changes 4 and 5, so 5.
        int iPostRawData[][] = new int[80][80];
        int i;
        int iTX, iRX;
        int[][] iNegRawData;
        int[][] iPosRawData;

        // The index advances inside the body, so frames 0 and 1 are compared, then 1 and 2, and so
        // on; fewer than two frames leaves every node 0.
        for (i = 0; i < pTempDataVet.size() - 1; ) {
            iNegRawData = pTempDataVet.elementAt(i);
            iPosRawData = pTempDataVet.elementAt(++i);

            for (iTX = 0; iTX < m_iTxNum; iTX++) {
                {
                    for (iRX = 0; iRX < m_iRxNum; iRX++) {
                        // The running maximum starts at 0, so a node that never changes ends at 0.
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
                    // The result replaces m_NoiseData rather than adding to it.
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
        // Same node rules and inclusive absolute limits as the double version, plus a guard: when
        // zero-valued nodes and skipped nodes together cover the whole panel, every node is
        // reported and false is returned.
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

                // Any value below 0.00001 counts as zero here, including negative values.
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

        // Example: a 2 by 2 panel with one skipped node and three valid nodes reading 0.0 gives 1
        // + 3 ≥ 4, so all four nodes, skipped ones included, are reported.
        if (iZeroDataCount + iInvalidNodeCount >= tAnalyzeInfo.iTxNum * tAnalyzeInfo.iRxNum) {
            pVet.clear();
            strLog[0] = "";
            strLine = "";
            for (int iTX = 0; iTX < tAnalyzeInfo.iTxNum; iTX++) {
                for (int iRX = 0; iRX < tAnalyzeInfo.iRxNum; iRX++) {
                    // The log is rebuilt from scratch with every node's value.
                    pVet.add(new FT_Test.NodeVal(iTX + 1, iRX + 1, Data[iTX][iRX]));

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

        // As in the double version, entries already present in pVet make the result false.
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
        // Saves register 84 and clears it if nonzero, reads the totals from 235 and 236,
        // recomputes the shared force-touch counts and compares their sum with the configured
        // channel number. It passes only when the counts match and 84 is written back without
        // error; failure sets bit 0x4000.
        int iRet = 0;
        char[] pBuff = new char[1];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- Force Touch Channel Test ");

        //Enter factory mode
        iRet = m_Protocol.enterFactory();

        // A failed enter is only logged; the test continues with the register reads.
        Sleep(20);

        if (iRet != 0) {
            TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode!"));
        }
        //judge if enable force touch (register 84), and disable it while testing

        pBuff[0] = (char) 0xFF;
        // The value read here is written back unchanged after the count check.
        iRet = m_Protocol._ReadReg(84, pBuff);


        if (pBuff[0] != 0x00) {
            iRet = m_Protocol._WriteReg(84, 0x00);
            Sleep(20);
        }

        // Get Tx && Rx channel (registers 235 and 236 hold the total channel counts)
        int iForceTx;
        int iForceRx;

        iForceTx = m_Protocol.readReg(235);
        iForceRx = m_Protocol.readReg(236);
        // Overwrites the shared counts set by startTestTP, so force-touch tests that run later use
        // these values.
        m_iForceTouchTx = iForceTx - m_iTxNum;
        m_iForceTouchRx = iForceRx - m_iRxNum;

        int iForceNum = m_iForceTouchTx + m_iForceTouchRx;

        boolean bContinue = true;

        // Example: 235 reading 20 with 18 touch Tx gives 2, 236 reading 34 with 32 touch Rx gives
        // 2, and a configured 4 passes.
        if (m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum == iForceNum) {
            TestResultInfo(String.format("\r\n\r\nGet channels: %d, Set channels: %d", iForceNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum));
        } else {
            TestResultInfo(String.format("\r\n\r\nGet channels: %d, Set channels: %d", iForceNum, m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum));

            bContinue = false;
        }

        // restore the force trigger register
        iRet = m_Protocol._WriteReg(84, pBuff[0]);
        // Passes only when the restore write succeeds and the counts matched.
        if (iRet == 0 && bContinue) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Force Touch Channel Test is OK!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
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
        // Reads four self-capacitance rows with getRawData(…, 5) and keeps only the force-touch
        // channels that follow the touch channels in each row. Rows 0 and 2 hold Rx and rows 1 and
        // 3 hold Tx, checked per water-proof frame under the same m_bCBLimiter rules as the touch
        // SCap tests; failure sets bit 0x8000.
        final int iItemCount = 2;
        int iAddrACK;
        int iMinValue;
        int iMaxValue;
        int j, i;
        int iLine;
        boolean bCompleteFlag = true;
        TestResultInfo("\r\n\r\n==============================Test Item: -------- Force Touch SCap Rawdata Test \r\n\r\n");
        item.m_strMark = "\r\n\r\n==============================Test Item: -------- Force Touch SCap Rawdata Test \r\n\r\n";
        // Labels for the Rx and Tx rows; the proof-off loop reuses them by subtracting iNum.
        final String[] base = new String[]{"\r\nRx:\t",
                "\r\nTx:\t"};
        final int iNum = 2;

        // Rx and Tx counts for water proof on (0, 1) and off (2, 3)
        int[] iForcedNum = new int[]{m_iForceTouchRx, m_iForceTouchTx, m_iForceTouchRx, m_iForceTouchTx};

        // Register 9 selects the row groups to check, as in the other SCap tests.
        iAddrACK = m_Protocol.readReg(9);

        SetCheckItem(iAddrACK);

        int iColumnMax = 0;
        // Columns are sized to the larger force-touch count; both counts 0 gives empty rows and
        // nothing is checked.
        iColumnMax = Math.max(m_iForceTouchRx, m_iForceTouchTx);
        int[][] iSCapData = new int[iItemCount * iNum][iColumnMax];

        int[][] iTempRawData = new int[iItemCount * iNum][80];
        // The temporary rows are 80 wide, so the touch count plus the force-touch count must stay
        // within 80.
        m_Protocol.getRawData(iTempRawData, 5);

        // the force touch channels follow the touch channels in the raw data
        for (i = 0; i < m_iForceTouchRx; i++) {
            // Example: with 32 touch Rx and 2 force-touch Rx, columns 32 and 33 of rows 0 and 2
            // are used.
            iSCapData[0][i] = iTempRawData[0][m_iRxNum + i];
            iSCapData[2][i] = iTempRawData[2][m_iRxNum + i];
        }
        for (i = 0; i < m_iForceTouchTx; i++) {
            // Tx rows are offset by the touch Tx count in the same way.
            iSCapData[1][i] = iTempRawData[1][m_iTxNum + i];
            iSCapData[3][i] = iTempRawData[3][m_iTxNum + i];
        }

        // The failure flag is shared by both frames, so once the proof-on frame fails the
        // proof-off frame also prints its error block.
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

                    // A row is checked only when its slot is enabled; it counts as a line only
                    // when it has force-touch channels.
                    if (m_bCBLimiter[i]) {
                        if (iForcedNum[i] != 0) {
                            iLine++;
                            strLine += "\r\n";
                        }

                        // Limits are read before the bound check, so the config arrays need at
                        // least the larger count of columns for rows 0 to 3.
                        for (j = 0; j < Math.max(m_iForceTouchRx, m_iForceTouchTx); j++) {
                            iMinValue = m_Config.m_ForceTouch_ScapRawData_ON_Min_Node[i][j];
                            iMaxValue = m_Config.m_ForceTouch_ScapRawData_ON_Max_Node[i][j];

                            if (j >= iForcedNum[i]) {
                                break;
                            }
                            strLine += iSCapData[i][j];
                            strLine += ",";
                            strSpec1 += String.format("%5d ", iSCapData[i][j]);
                            // Only channels enabled in m_bInvalidNodeS are compared; both limits
                            // are inclusive.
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
                // Rows 2 and 3 use the proof-off limits and the same line counting.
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

            // Each frame keeps its own comma-separated rows, the larger force-touch count as
            // columns and the number of rows checked as lines.
            Frame.m_strLogText = strLine;
            Frame.m_iColumn = Math.max(m_iForceTouchRx, m_iForceTouchTx);
            Frame.m_iLine = iLine;
        }

        // Any failing channel in either frame makes the item NG.
        if (bCompleteFlag) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Force Touch SCap Rawdata Test is PASS!");
            item.m_strMark += "\r\n\r\n//Force Touch SCap Rawdata Test is PASS!";
        } else {

            item.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x8000;
            TestResultInfo("\r\n\r\n//Force Touch SCap Rawdata Test is NG!");
            item.m_strMark += "\r\n\r\n//Force Touch SCap Rawdata Test is NG!";
        }
    }

	/**
	 * Reads the force-touch CB buffer with getCB and checks rows 0 and 1 for the proof-on frame
	 * and rows 2 and 3 for the proof-off frame, each limited to its force-touch count and gated by
	 * m_bCBLimiter. Failure sets bit 0x10000.
	 */
	protected void ForceTouch_SCap_CB_Test(FT_Item ptestItem)
	{
		int iRow = 0;
		String strBuffer = "";
		// Per-row limits: force-touch Rx for rows 0 and 2, force-touch Tx for rows 1 and 3.
		int[] ArrayIndex = { m_iForceTouchRx, m_iForceTouchTx, m_iForceTouchRx, m_iForceTouchTx };
		FT_Frame.FRAME_TYPE frameType;

		TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");
		ptestItem.m_strMark = "\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n";

		int iTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
		int iRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.FORCE_TOUCH);

		int[][] iMsgBuffer = new int[iTxNum][iRxNum];
		// Columns come from the FORCE_TOUCH virtual Rx count, so that count must cover the larger
		// of the two force-touch counts.
		m_Protocol.getCB(iMsgBuffer, FT_Protocol.DATA_TYPE.FORCE_TOUCH);

		// Register 0x09 is the same register 9 the touch SCap tests read.
		SetCheckItem(m_Protocol.readReg(0x09));
		// One flag covers both frames, so an error in the first also causes the second to print
		// its error block.
		boolean bTestResult = true;

		for (int iItem = 0; iItem < ptestItem.m_FrameList.size(); iItem++) //frame
		{
			iRow = 0;
			strBuffer = "";
			FT_Frame InFrame = ptestItem.m_FrameList.get(iItem);

			frameType = InFrame.m_FrameType;
			if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frameType)
			{
				iRow = 0;
				TestResultInfo("\r\n\r\n//////////////////////Force Touch SCapCB In WaterProof On Mode:");
				ptestItem.m_strMark += "\r\n\r\n//////////////////////Force Touch SCapCB In WaterProof On Mode:";

				String strMsg = "\r\n========= Out of Threshold in Force Touch SCap Proof On CB Test:\r\n";
				String strNode = "\r\n";

				for (int i = 0; i < 2; i++) //rx tx
				{
					if (0 == i)
					{
						strNode += "\r\nRx:\t";
					}
					else
					{
						strNode += "\r\nTx:\t";
					}

					// A disabled row still gets its label in the printed text but adds no values.
					if (!m_bCBLimiter[i])
					{
						continue;
					}

					// Rows with no force-touch channels are not counted as lines.
					if (ArrayIndex[i] != 0)
					{
						iRow++;
						strBuffer += "\r\n";
					}

					for (int j = 0; j < iRxNum; j++)
					{
						int iData = 0;
						int iMinAbsThreshold = m_Config.m_ForceTouch_ScapCB_ON_Min_Node[i][j];
						int iMaxAbsThreshold = m_Config.m_ForceTouch_ScapCB_ON_Max_Node[i][j];
						// Limits are read before this bound check, so the limit arrays need at
						// least iRxNum columns.
						if (j >= ArrayIndex[i])
						{
							break;
						}

						iData = iMsgBuffer[i][j];

						strBuffer += (iData + ",");
						strNode += String.format("%3d ", iMsgBuffer[i][j]);

						// Values above the maximum and below the minimum are reported the same
						// way; both limits are inclusive.
						if (m_Config.m_bInvalidNodeS[i][j])
						{
							if (iData > iMaxAbsThreshold) // Node Over max Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
							else if (iData < iMinAbsThreshold) // Node less min Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
						}
					}
				}

				TestResultInfo(strNode);
				ptestItem.m_strMark += strNode;

				if (!bTestResult)
				{
					TestResultInfo(strMsg);
					ptestItem.m_strMark += strMsg;
				}
			}
			else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == InFrame.m_FrameType)
			{
				TestResultInfo("\r\n\r\n////////////////////// Force Touch SCapCB In WaterProof Off Mode:");
				ptestItem.m_strMark += "\r\n\r\n////////////////////// Force Touch SCapCB In WaterProof Off Mode:";
				String strMsg = "\r\n========= Out of Threshold in Force Touch SCap Proof Off CB Test:\r\n";
				String strNode = "\r\n";

				for (int i = 2; i < 4; i++) //rx tx
				{
					if (2 == i)
					{
						strNode += "\r\nRx:\t";
					}
					else
					{
						strNode += "\r\nTx:\t";
					}

					if (!m_bCBLimiter[i])
					{
						continue;
					}

					if (ArrayIndex[i] != 0)
					{
						iRow++;
						strBuffer += "\r\n";
					}

					for (int j = 0; j < iRxNum; j++)
					{
						int iData = 0;
						int iMinAbsThreshold = m_Config.m_ForceTouch_ScapCB_OFF_Min_Node[i][j];
						int iMaxAbsThreshold = m_Config.m_ForceTouch_ScapCB_OFF_Max_Node[i][j];
						if (j >= ArrayIndex[i])
						{
							break;
						}

						iData = iMsgBuffer[i][j];

						strBuffer += (iData + ",");
						strNode += String.format("%3d ", iMsgBuffer[i][j]);

						if (m_Config.m_bInvalidNodeS[i][j])
						{
							if (iData > iMaxAbsThreshold) // Node Over max Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
							else if (iData < iMinAbsThreshold) // Node less min Threshold
							{
								bTestResult = false;
								strMsg += String.format("Point(%d, %d ): %d\r\n", iRow, (j + 1), iData);
							}
						}
					}
				}

				TestResultInfo(strNode);
				ptestItem.m_strMark += strNode;

				if (!bTestResult)
				{
					TestResultInfo(strMsg);
					ptestItem.m_strMark += strMsg;
				}
			}

			// Frames of other types get an empty log and 0 lines.
			InFrame.m_strLogText = strBuffer;
			InFrame.m_iColumn = iRxNum;
			InFrame.m_iLine = iRow;
		}

		// The single flag decides the verdict for the whole item.
		if (bTestResult)
		{
			ptestItem.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n// Force Touch SCap CB Test is PASS!");
			ptestItem.m_strMark += "\r\n\r\n// Force Touch SCap CB Test is PASS!";
		}
		else
		{
			ptestItem.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x01 << 16;
			TestResultInfo("\r\n\r\n// Force Touch SCap CB Test is NG!");
			ptestItem.m_strMark += "\r\n\r\n// Force Touch SCap CB Test is NG!";
		}

		return;
	}

	/**
	 * Works like WeakShortTest but reads the full ADC frame and keeps only the force-touch
	 * channels, which are the last ones of the Tx block, the Rx block and both water blocks. It
	 * evaluates channel-to-ground and then channel-to-channel resistance; when CapShortTest is
	 * enabled and channel-to-channel failures exist, it runs a calibration and re-read before
	 * giving the final verdict. Failure or any exception sets bit 0x20000.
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
		// The ADC frame is read this many times; only the last read is kept.
		int iComTimes = 1;
		int iDiff = 0;
		int iFailCount = 0;
		int Sum_Sen = 0;
		// When true, channel-to-channel failures are not reported directly but sent through the
		// calibration check below.
		boolean bCapShort = false;
		// Mapping type written back at the end of the test
		char uMapType[] = { 1 };
		char uShort1[] = new char[1];
		char uTxNum[] = new char[1];
		char uRxNum[] = new char[1];

		TestResultInfo("\r\n\r\n==============================Test Item: -----  Force Touch Weak Short-Circuit Test \r\n\r\n");

		m_Protocol.enterWork();
		Sleep(50);
		// Read in work mode before the switch to factory mode; it selects the formula set as in
		// WeakShortTest.
		m_Protocol._ReadReg(0xB1, uShort1);

		bCapShort = m_Config.g_stCfg_FT3C47_BasicThreshold.bForceTouch_WeakShortTest_CapShortTest;

		try {
			if (0 != m_Protocol.enterFactory()) {
				TestResultInfo(String.format("\r\n\r\n// Failed to Enter factory Mode."));
				throw new Exception("Enter factory Fail.");
			}
			// Only V3 panels save 0x54; otherwise the initial value 1 is what would be restored.
			if (m_bV3TP) {
				m_Protocol._ReadReg(0x54, uMapType);
			}
			m_Protocol._ReadReg(0xEB, uTxNum);

			// Only the 0xEC read is checked; a failure throws and fails the test.
			if (0 != m_Protocol._ReadReg(0xEC, uRxNum)) {
				throw new Exception("Comm Fail.");
			}

			// Get Tx Rx
			btCap_Tx = uTxNum[0];
			btCap_Rx = uRxNum[0];
			iCT = btCap_Tx + btCap_Rx;
			// For example 20 Tx and 34 Rx give 54 channels and a frame of 2 + 108 + 1 = 111
			// values.
			iFrameLen = 2 + 2 * (btCap_Tx + btCap_Rx) + 1;
			m_Protocol.startScan(1);

			// Get adc data
			iTemp1 = new int[iFrameLen];
			for (i = 0; i < iComTimes; ++i) {
				int iRet = m_Protocol.WeakShort_GetAdcData(2 * iFrameLen, iTemp1, 1);
				Sleep(50);
				if (0 != iRet) {
					throw new Exception("GetAdcData Fail.");
				}
			}

			// Process and save adc data: keep only the force touch channels
			int iForceNum = m_iForceTouchTx + m_iForceTouchRx;
			// The reduced frame keeps the same layout for the force-touch channels only; for
			// example 2 and 2 give 11 values: offset, reference, 4 ground values, second
			// reference, 4 channel values.
			int iForceFrameLen = 2 * (m_iForceTouchTx + m_iForceTouchRx + 1) + 1;
			int iRxEnd = iCT + 2; // end of the Rx block, also the position of the mutual reference
			int iWaterStart = iCT + 3; // start of the water wave data
			int iForceWaterPos = iForceNum + 3;

			int[] arrTemp = new int[iForceFrameLen];

			// Offset and first reference are copied as they are.
			arrTemp[0] = iTemp1[0];
			arrTemp[1] = iTemp1[1];
			// Save Tx Adc data
			System.arraycopy(iTemp1, btCap_Tx + 2 - m_iForceTouchTx, arrTemp, 2, m_iForceTouchTx);
			// Save Rx Adc data
			System.arraycopy(iTemp1, iRxEnd - m_iForceTouchRx, arrTemp, m_iForceTouchTx + 2, m_iForceTouchRx);
			// Continuing the example: Tx block 2 to 21 gives force Tx from 20, Rx block 22 to 55
			// gives force Rx from 54, the second reference is at 56, and water values come from 75
			// and 109.
			arrTemp[iForceNum + 2] = iTemp1[iRxEnd];
			// Save Tx water wave Adc data
			System.arraycopy(iTemp1, iWaterStart + btCap_Tx - m_iForceTouchTx, arrTemp, iForceWaterPos, m_iForceTouchTx);
			// Save Rx water wave Adc data
			System.arraycopy(iTemp1, iFrameLen - m_iForceTouchRx, arrTemp, m_iForceTouchTx + iForceWaterPos, m_iForceTouchRx);

			// iChannelCap is the first reference and iChanRefer the second, used by the ground and
			// channel formulas.
			int iChannelCap = iTemp1[1];
			int iChanRefer = iTemp1[iRxEnd];
			float[]Mstrsume = new float[iCT]; // res of Channel and Ground.
			float[]DeltaC = new float[iCT]; // res of Channel and Channel.

			int ichCGTH = m_Config.g_stCfg_FT3C47_BasicThreshold.ForceTouch_WeakShortTest_CG;
			// Offset relative to 1024, the same base as in WeakShortTest.
			int iGround = iTemp1[0] - 1024;

			strChannel_Ground += String.format("Drefp=Offset - 1024:    %5d\t\r\n", iChannelCap);
			strChannel_Ground += String.format("Doffset=Ground:  %5d\t\r\n", iGround);

			strRshort = "\r\nForce Touch Rshort(Ground):";
			strTemp = "Dsen:";
			strFail = "\r\n\r\nForce Touch Short Circuit (Channel and Ground):\r\n";
			iFailCount = 0;
			// Ground values start at index 2 of the reduced frame.
			for (j = 0; j < iForceNum; ++j) {
				Sum_Sen = arrTemp[j + 2];
				strTemp += String.format("%5d\t", Sum_Sen);

				// Resistance of Channel and Ground
				int vcomref = iGround + 2047 - Sum_Sen;
				// Channels where the ground term plus 2047 minus the value is not positive are
				// skipped and cannot fail.
				if (vcomref > 0) {
					if (uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) {
						iDiff = iChannelCap - Sum_Sen;
						// When the reference is not above the value, the channel gets the
						// threshold and is treated as passing.
						if (iDiff <= 0) {
							Mstrsume[j] = ichCGTH;
							strRshort += String.format("%.02f  ", Mstrsume[j]);
							continue;
						}
						// Example: reference 1800, value 1000, ground 76 give 1308 / 800 × 57 −
						// 1.2, about 92.0.
						Mstrsume[j] = (float) ((float) (Sum_Sen - iGround + 384) / iDiff * 57.0f - 1.2);
					} else {
						// Example: value 1000 and ground 76 give 1334 × 25.1 / 1123 − 3, about
						// 26.82.
						Mstrsume[j] = (Sum_Sen - iGround + 410) * fSensitivity * fMulNumber / vcomref - 3.f;
					}
					if (Mstrsume[j] < 0) Mstrsume[j] = 0;
					strRshort += String.format("%.02f  ", Mstrsume[j]);
					// Fails when below the threshold or when the value is below the ground term.
					if (ichCGTH > Mstrsume[j] || (Sum_Sen - iGround) < 0) {
						iFailCount += 1;
						strFail += String.format("FS%02d: %.02f(kΩ),\t", (j + 1), Mstrsume[j]);
					}
				}
			}
			strRshort += "\r\n";
			strTemp += "\r\n";

			TestResultInfo(strChannel_Ground + strTemp + strRshort);
			// Ground failures set the verdict now; the channel stage below can only change it
			// further.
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
			// The larger of the second reference and ground plus 116 is used in the formula for
			// the other scan mode.
			int iSum = Math.max(iChanRefer, (iGround + 116));

			strRshort = "\r\nForce Touch Rshort(Channel):";
			strFail = "\r\n\r\nForce Touch Short Circuit (Channel and Channel):\r\n";
			iFailCount = 0;
			for ( j = 0; j < iForceNum; ++j) {
				Sum_Sen = arrTemp[j + iForceNum + 3];
				strChannel_Channel += String.format("%5d\t", Sum_Sen);
				// For the other scan mode, channels below the second reference are skipped and
				// cannot fail.
				if ((uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) || (Sum_Sen - iChanRefer) >= 0) {
					if (uShort1[0] > 5 && uShort1[0] != (char)(0xFF)) {
						iDiff = iChanRefer - Sum_Sen;
						if (iDiff <= 0) {
							DeltaC[j] = ichCCTH;
							strRshort += String.format("%.02f  ", DeltaC[j]);
							continue;
						}
						// Example: value 1400, ground 76, reference 1500 give 1201 × 57 / 100 − 2,
						// about 682.6.
						DeltaC[j] = (float) (Sum_Sen - iGround - 123) * 57 * fMulNumber / iDiff - 2f;
					} else {
						iDiff = Sum_Sen - iSum;
						if (iDiff == 0) iDiff = 1;
						// A zero divisor becomes 1; the arithmetic is in whole numbers before the
						// float factor, as in WeakShortTest.
						DeltaC[j] = ((iGround + 2047 - iSum) * 24 / iDiff - 27) * fMulNumber - 6f;
					}
					strRshort += String.format("%.02f  ", DeltaC[j]);
					// Estimates from −240 to just below 0 become 0 and fail; lower estimates are
					// skipped.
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

			// With CapShortTest enabled, channel failures are held back here for the calibration
			// check.
			if (iFailCount > 0 && !bCapShort) {
				TestResultInfo(strFail);
				bTestResult = false;
			}

			// Cleared so channels skipped during the recomputation stay 0, which then fails
			// against any positive threshold.
			for (i = 0; i < iCT; ++i) {
				DeltaC[i] = 0f;
			}
			if (bCapShort && (iFailCount != 0)) {
				// Calibration.
				m_Protocol._WriteReg(0x5E, (char)20);
				// After writing 20 to 0x5E the test waits 3 seconds before reading the new frame.
				Sleep(3000);

				// The new frame is reduced with the same offsets as the first one, so both share
				// one layout.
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
					// Channel values are recomputed from the new frame, using the references and
					// ground of the first frame.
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

				// Compares old channel values with new ones; any ratio below 0.99 in one scan
				// mode, or at least 1.1 in the other, triggers the scaling below.
				boolean bCapResult = false;
				for (j = 0; j < iForceNum; ++j)
				{
					int index = j + iForceNum + 3;
					// Example: old 980 and new 1000 give a ratio of 0.98.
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
				if (bCapResult) {
					strTemp = "\r\nNG:\r\n";
					for (j = 0; j < iForceNum; ++j) {
						int index = j + iForceNum + 3;
						double fRatio = ((double) arrTemp[index]) / iTempDataOriginal[index];
						if (uShort1[0] > 5 && uShort1[0] != (char)0xFF) {
							if (fRatio >= 0.99) {
								// Estimates are raised by a factor chosen from the ratio band; for
								// example ratio 0.98 multiplies by 1.6, so 20 becomes 32.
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

				// The final check compares every channel, scaled or not, with the
				// channel-to-channel threshold; any value below it fails.
				strTemp = "\r\nOutofThreshold(<):\r\n" ;
				iFailCount = 0;
				for ( j = 0; j < iForceNum; ++j){
					if(DeltaC[j] < ichCCTH){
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
			// On V3 panels 0x54 goes back to the saved value; a failed write fails the test.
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
			// Any exception, including a failed enter, read or ADC fetch, fails the test; the 0x54
			// restore inside the try is then skipped.
			bTestResult = false;
		}

		if (bTestResult) {
			Item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Force Touch Weak Short Test is OK.");
			Item.m_strMark = Item.m_strMark + "\r\n\r\n//Force Touch  Weak Short Test is OK.";
		} else {
			Item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n//Force Touch Weak Short Test is NG.");
			// Failure sets bit 0x20000.
			m_bTPTest |= 0x20000;

			Item.m_strMark = Item.m_strMark + "\r\n\r\n//Force Touch Weak Short Test is NG.";
		}

	}
}
