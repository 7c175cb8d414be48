/*
 * Maps a touch-panel test profile, read through the inherited GetParamValue lookups, onto
 * fixed-index arrays for the FT5X46 configuration. The constructor assigns a 64-slot test-enable
 * array and a 128-slot threshold array. Load_TestItem fills the enable flags from the "TestItem"
 * section, and Load_Basic_Threshold fills scalar thresholds from "Basic_Threshold".
 * Load_SpecialSet then fills per-node arrays from "SpecialSet" using those scalars, and
 * Load_INVALID_NODE fills two node masks. The public int constants name the slots, so a threshold
 * can be addressed as m_iBasic_Threshold[NoiseTest_Max] instead of a raw 34.
 */
package com.prirorex.tp.test;

public class FT_Config_FT5X46 extends FT_Config {
    /**
     * Constants without the Code_ prefix are slot numbers into m_iBasic_Threshold. Each equals the
     * index Load_Basic_Threshold writes for the key of the same name: CMTest_Check_Max is 58, and
     * the "CMTest_Check_Max" key lands in m_iBasic_Threshold[58]. Changing a value here without
     * changing the matching assignment breaks that pairing.
     */
    public static final int CMTest_Check_Max = 58;
    public static final int CMTest_Check_Min = 57;
    public static final int ChannelNumTest_RxNum = 1;
    public static final int ChannelNumTest_TxNum = 0;
    /**
     * The Code_FT5X22_ constants are slot numbers into m_bTestItem, not m_iBasic_Threshold. A
     * value shared with a threshold constant therefore refers to a different array and does not
     * clash; Code_FT5X22_DOWNLOAD and ChannelNumTest_RxNum are both 1. As an example, NOISE_TEST
     * from "TestItem" is stored at m_bTestItem[14], the value of Code_FT5X22_NOISE_TEST.
     */
    public static final int Code_FT5X22_ADCDETECT_TEST = 8;
    public static final int Code_FT5X22_CHANNEL_NUM_TEST = 11;
    public static final int Code_FT5X22_CM_TEST = 17;
    public static final int Code_FT5X22_DOWNLOAD = 1;
    public static final int Code_FT5X22_DOWNLOAD_AFTER_TEST = 23;
    public static final int Code_FT5X22_ENTER_FACTORY_MODE = 0;
    public static final int Code_FT5X22_FACTORY_ID_TEST = 3;
    public static final int Code_FT5X22_FPC_OPEN_TEST = 26;
    public static final int Code_FT5X22_FW_VERSION_TEST = 5;
    public static final int Code_FT5X22_IC_VERSION_TEST = 6;
    public static final int Code_FT5X22_INT_PIN_TEST = 12;
    public static final int Code_FT5X22_JUDEG_NORMALIZE_TYPE = 24;
    public static final int Code_FT5X22_LCD_NOISE_TEST = 25;
    public static final int Code_FT5X22_LCM_ID_TEST = 22;
    public static final int Code_FT5X22_NOISE_TEST = 14;
    public static final int Code_FT5X22_PANELDIFFER_TEST = 20;
    public static final int Code_FT5X22_PANELDIFFER_UNIFORMITY_TEST = 21;
    public static final int Code_FT5X22_PROJECT_CODE_TEST = 4;
    public static final int Code_FT5X22_RAWDATA_MARGIN_TEST = 18;
    public static final int Code_FT5X22_RAWDATA_TEST = 7;
    public static final int Code_FT5X22_RESET_PIN_TEST = 13;
    public static final int Code_FT5X22_SCAP_CB_TEST = 9;
    public static final int Code_FT5X22_SCAP_RAWDATA_TEST = 10;
    public static final int Code_FT5X22_UNIFORMITY_TEST = 16;
    public static final int Code_FT5X22_UPGRADE = 2;
    public static final int Code_FT5X22_WEAK_SHORT_CIRCUIT_TEST = 15;
    public static final int Code_FT5X22_WRITE_CONFIG = 19;
    /**
     * The five _Diagonal slots are consecutive, 43 to 47, and are each read with 0 as the last
     * argument.
     */
    public static final int Distance_Diagonal = 43;
    public static final int FW_VER_VALUE = 32;
    public static final int Factory_ID_Number = 33;
    public static final int GloveNoiseTest_Coefficient = 42;
    /**
     * Each plain/in-cell pair has separate slots. The in-cell trio SET_TOUCH_THRESHOLD_INCELL,
     * Key_Div_Number_Incell and Preserved_key_threshold_Incell occupies 48 to 50, and the plain
     * trio occupies 51 to 53 in the same order.
     */
    public static final int Key_Div_Number = 52;
    public static final int Key_Div_Number_Incell = 49;
    /**
     * The LCD noise slots run from 59 to 67. Lcd_Noise_NoiseCoefficient (66) is also the scalar
     * passed alongside LCDNoistTestCoefficient_Tx in Load_SpecialSet.
     */
    public static final int Lcd_Noise_Conficient = 60;
    public static final int Lcd_Noise_FrameNum = 63;
    public static final int Lcd_Noise_MaxNgPoint = 62;
    public static final int Lcd_Noise_Max_Frame = 59;
    public static final int Lcd_Noise_Mode = 61;
    public static final int Lcd_Noise_NoiseCoefficient = 66;
    public static final int Lcd_Noise_NoiseMax = 65;
    public static final int Lcd_Noise_NoiseThresholdMode = 64;
    public static final int Lcd_Noise_SetFrequency = 67;
    public static final int LimitTime_Diagonal = 46;
    public static final int LinearityCheck_Diagonal = 47;
    public static final int MaxNG_Diagonal = 45;
    /**
     * NoiseTest_ slots are not contiguous: they are 34 to 41, then 55, 56 and 69.
     */
    public static final int NoiseTest_Frames = 35;
    public static final int NoiseTest_GloveMode = 40;
    public static final int NoiseTest_Max = 34;
    public static final int NoiseTest_MinNGFrame = 69;
    public static final int NoiseTest_NoiseMode = 38;
    public static final int NoiseTest_RawdataMin = 41;
    public static final int NoiseTest_SampeMode = 37;
    public static final int NoiseTest_ShowTip = 39;
    public static final int NoiseTest_TPToolProcess = 56;
    public static final int NoiseTest_Threshold = 55;
    public static final int NoiseTest_Time = 36;
    public static final int NoiseThreshold_Choose = 54;
    /**
     * PanelDifferTest_Min and _Max (10 and 11) are passed to Load_SpecialSet with the
     * Panel_Differ_Min_Tx and Panel_Differ_Max_Tx keys.
     */
    public static final int PanelDifferTest_Max = 11;
    public static final int PanelDifferTest_Min = 10;
    public static final int Preserved_key_threshold = 53;
    public static final int Preserved_key_threshold_Incell = 50;
    /**
     * RawDataTest slots span 2 to 9: Min and Max at 2 and 3, the Low pair at 4 and 5, the High
     * pair at 6 and 7, then LowFreq at 8 and HighFreq at 9. Only slots 4 to 7 are passed on to
     * Load_SpecialSet.
     */
    public static final int RawDataTest_HighFreq = 9;
    public static final int RawDataTest_High_Max = 7;
    public static final int RawDataTest_High_Min = 6;
    public static final int RawDataTest_LowFreq = 8;
    public static final int RawDataTest_Low_Max = 5;
    public static final int RawDataTest_Low_Min = 4;
    public static final int RawDataTest_Max = 3;
    public static final int RawDataTest_Min = 2;
    /**
     * The SCap groups use raw data slots 18 to 23 and CB slots 24 to 29, each ordered OFF_Min,
     * OFF_Max, ON_Min, ON_Max, then SetWaterproof_OFF and SetWaterproof_ON. The CB waterproof
     * constants are spelled ScapCBTest_, matching their key strings.
     */
    public static final int SCapCbTest_OFF_Max = 25;
    public static final int SCapCbTest_OFF_Min = 24;
    public static final int SCapCbTest_ON_Max = 27;
    public static final int SCapCbTest_ON_Min = 26;
    public static final int SCapRawDataTest_OFF_Max = 19;
    public static final int SCapRawDataTest_OFF_Min = 18;
    public static final int SCapRawDataTest_ON_Max = 21;
    public static final int SCapRawDataTest_ON_Min = 20;
    public static final int SCapRawDataTest_SetWaterproof_OFF = 22;
    public static final int SCapRawDataTest_SetWaterproof_ON = 23;
    public static final int SET_TOUCH_THRESHOLD = 51;
    public static final int SET_TOUCH_THRESHOLD_INCELL = 48;
    public static final int ScapCBTest_SetWaterproof_OFF = 28;
    public static final int ScapCBTest_SetWaterproof_ON = 29;
    public static final int Set_Frequency = 68;
    public static final int Type_Diagonal = 44;
    /**
     * Uniformity slots are 12 to 14 for the Hole values and 15 to 17 for the Check values, each
     * group in Tx, Rx, MinMax order.
     */
    public static final int UniformityTest_Check_MinMax = 17;
    public static final int UniformityTest_Check_Rx = 16;
    public static final int UniformityTest_Check_Tx = 15;
    public static final int UniformityTest_MinMax_Hole = 14;
    public static final int UniformityTest_Rx_Hole = 13;
    public static final int UniformityTest_Tx_Hole = 12;
    /**
     * WeakShortTest_CG is 30 and WeakShortTest_CC is 31, although CC is listed first. The
     * constants here are sorted by name, not by value, so the listing order says nothing about
     * slot order.
     */
    public static final int WeakShortTest_CC = 31;
    public static final int WeakShortTest_CG = 30;

    /**
     * Assigns fresh arrays to the inherited fields, so every flag starts false and every threshold
     * starts 0 until a Load_ method writes it. The sizes leave headroom: the highest test code
     * assigned is 25 and the highest threshold slot is 69.
     */
    public FT_Config_FT5X46() {
        this.m_bTestItem = new boolean[64];
        this.m_iBasic_Threshold = new int[128];
    }

    /**
     * Copies each test's enable flag from the "TestItem" section into m_bTestItem at the index of
     * the matching Code_FT5X22_ constant, reading each with false as the last argument. Key
     * strings do not always match constant spellings: ADC_DETECT_TEST goes to slot 8 (ADCDETECT),
     * and PANEL_DIFFER_TEST goes to slot 20 (PANELDIFFER). Slots 0, 1, 2, 19, 24 and 26 are not
     * assigned here, so after construction they stay false.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_TestItem() {
        this.m_bTestItem[3] = GetParamValue("TestItem", "FACTORY_ID_TEST", false);
        this.m_bTestItem[4] = GetParamValue("TestItem", "PROJECT_CODE_TEST", false);
        this.m_bTestItem[5] = GetParamValue("TestItem", "FW_VERSION_TEST", false);
        this.m_bTestItem[6] = GetParamValue("TestItem", "IC_VERSION_TEST", false);
        this.m_bTestItem[7] = GetParamValue("TestItem", "RAWDATA_TEST", false);
        this.m_bTestItem[8] = GetParamValue("TestItem", "ADC_DETECT_TEST", false);
        this.m_bTestItem[9] = GetParamValue("TestItem", "SCAP_CB_TEST", false);
        this.m_bTestItem[10] = GetParamValue("TestItem", "SCAP_RAWDATA_TEST", false);
        this.m_bTestItem[11] = GetParamValue("TestItem", "CHANNEL_NUM_TEST", false);
        this.m_bTestItem[12] = GetParamValue("TestItem", "INT_PIN_TEST", false);
        this.m_bTestItem[13] = GetParamValue("TestItem", "RESET_PIN_TEST", false);
        this.m_bTestItem[14] = GetParamValue("TestItem", "NOISE_TEST", false);
        this.m_bTestItem[15] = GetParamValue("TestItem", "WEAK_SHORT_CIRCUIT_TEST", false);
        this.m_bTestItem[16] = GetParamValue("TestItem", "UNIFORMITY_TEST", false);
        this.m_bTestItem[17] = GetParamValue("TestItem", "CM_TEST", false);
        this.m_bTestItem[18] = GetParamValue("TestItem", "RAWDATA_MARGIN_TEST", false);
        this.m_bTestItem[20] = GetParamValue("TestItem", "PANEL_DIFFER_TEST", false);
        this.m_bTestItem[21] = GetParamValue("TestItem", "PANEL_DIFFER_UNIFORMITY_TEST", false);
        this.m_bTestItem[22] = GetParamValue("TestItem", "LCM_ID_TEST", false);
        this.m_bTestItem[23] = GetParamValue("TestItem", "DOWNLOAD_AFTER_TEST", false);
        this.m_bTestItem[25] = GetParamValue("TestItem", "LCD_NOISE_TEST", false);
    }

    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_Config() {
    }

    /**
     * Writes slots 0 through 69 of m_iBasic_Threshold, each from the "Basic_Threshold" key spelled
     * like the constant with that value, and leaves slots 70 to 127 at their current values.
     * Load_SpecialSet reads several of these slots, so this method has to run before it; otherwise
     * the scalars it passes would still be the constructor's zeros.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_Basic_Threshold() {
        this.m_iBasic_Threshold[0] = GetParamValue("Basic_Threshold", "ChannelNumTest_TxNum", 0);
        this.m_iBasic_Threshold[1] = GetParamValue("Basic_Threshold", "ChannelNumTest_RxNum", 0);
        this.m_iBasic_Threshold[2] = GetParamValue("Basic_Threshold", "RawDataTest_Min", 0);
        this.m_iBasic_Threshold[3] = GetParamValue("Basic_Threshold", "RawDataTest_Max", 0);
        this.m_iBasic_Threshold[4] = GetParamValue("Basic_Threshold", "RawDataTest_Low_Min", 0);
        this.m_iBasic_Threshold[5] = GetParamValue("Basic_Threshold", "RawDataTest_Low_Max", 0);
        this.m_iBasic_Threshold[6] = GetParamValue("Basic_Threshold", "RawDataTest_High_Min", 0);
        this.m_iBasic_Threshold[7] = GetParamValue("Basic_Threshold", "RawDataTest_High_Max", 0);
        this.m_iBasic_Threshold[8] = GetParamValue("Basic_Threshold", "RawDataTest_LowFreq", 0);
        this.m_iBasic_Threshold[9] = GetParamValue("Basic_Threshold", "RawDataTest_HighFreq", 0);
        this.m_iBasic_Threshold[10] = GetParamValue("Basic_Threshold", "PanelDifferTest_Min", 0);
        this.m_iBasic_Threshold[11] = GetParamValue("Basic_Threshold", "PanelDifferTest_Max", 0);
        this.m_iBasic_Threshold[12] = GetParamValue("Basic_Threshold", "UniformityTest_Tx_Hole", 0);
        this.m_iBasic_Threshold[13] = GetParamValue("Basic_Threshold", "UniformityTest_Rx_Hole", 0);
        this.m_iBasic_Threshold[14] = GetParamValue("Basic_Threshold", "UniformityTest_MinMax_Hole", 0);
        this.m_iBasic_Threshold[15] = GetParamValue("Basic_Threshold", "UniformityTest_Check_Tx", 0);
        this.m_iBasic_Threshold[16] = GetParamValue("Basic_Threshold", "UniformityTest_Check_Rx", 0);
        this.m_iBasic_Threshold[17] = GetParamValue("Basic_Threshold", "UniformityTest_Check_MinMax", 0);
        this.m_iBasic_Threshold[18] = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Min", 0);
        this.m_iBasic_Threshold[19] = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Max", 0);
        this.m_iBasic_Threshold[20] = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Min", 0);
        this.m_iBasic_Threshold[21] = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Max", 0);
        this.m_iBasic_Threshold[22] = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_OFF", 0);
        this.m_iBasic_Threshold[23] = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_ON", 0);
        this.m_iBasic_Threshold[24] = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Min", 0);
        this.m_iBasic_Threshold[25] = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Max", 0);
        this.m_iBasic_Threshold[26] = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Min", 0);
        this.m_iBasic_Threshold[27] = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Max", 0);
        this.m_iBasic_Threshold[28] = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_OFF", 0);
        this.m_iBasic_Threshold[29] = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_ON", 0);
        this.m_iBasic_Threshold[30] = GetParamValue("Basic_Threshold", "WeakShortTest_CG", 0);
        this.m_iBasic_Threshold[31] = GetParamValue("Basic_Threshold", "WeakShortTest_CC", 0);
        this.m_iBasic_Threshold[32] = GetParamValue("Basic_Threshold", "FW_VER_VALUE", 0);
        this.m_iBasic_Threshold[33] = GetParamValue("Basic_Threshold", "Factory_ID_Number", 0);
        this.m_iBasic_Threshold[34] = GetParamValue("Basic_Threshold", "NoiseTest_Max", 0);
        this.m_iBasic_Threshold[35] = GetParamValue("Basic_Threshold", "NoiseTest_Frames", 0);
        this.m_iBasic_Threshold[36] = GetParamValue("Basic_Threshold", "NoiseTest_Time", 0);
        this.m_iBasic_Threshold[37] = GetParamValue("Basic_Threshold", "NoiseTest_SampeMode", 0);
        this.m_iBasic_Threshold[38] = GetParamValue("Basic_Threshold", "NoiseTest_NoiseMode", 0);
        this.m_iBasic_Threshold[39] = GetParamValue("Basic_Threshold", "NoiseTest_ShowTip", 0);
        this.m_iBasic_Threshold[40] = GetParamValue("Basic_Threshold", "NoiseTest_GloveMode", 0);
        this.m_iBasic_Threshold[41] = GetParamValue("Basic_Threshold", "NoiseTest_RawdataMin", 0);
        this.m_iBasic_Threshold[42] = GetParamValue("Basic_Threshold", "GloveNoiseTest_Coefficient", 0);
        this.m_iBasic_Threshold[43] = GetParamValue("Basic_Threshold", "Distance_Diagonal", 0);
        this.m_iBasic_Threshold[44] = GetParamValue("Basic_Threshold", "Type_Diagonal", 0);
        this.m_iBasic_Threshold[45] = GetParamValue("Basic_Threshold", "MaxNG_Diagonal", 0);
        this.m_iBasic_Threshold[46] = GetParamValue("Basic_Threshold", "LimitTime_Diagonal", 0);
        this.m_iBasic_Threshold[47] = GetParamValue("Basic_Threshold", "LinearityCheck_Diagonal", 0);
        this.m_iBasic_Threshold[48] = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD_INCELL", 0);
        this.m_iBasic_Threshold[49] = GetParamValue("Basic_Threshold", "Key_Div_Number_Incell", 0);
        this.m_iBasic_Threshold[50] = GetParamValue("Basic_Threshold", "Preserved_key_threshold_Incell", 0);
        this.m_iBasic_Threshold[51] = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD", 0);
        this.m_iBasic_Threshold[52] = GetParamValue("Basic_Threshold", "Key_Div_Number", 0);
        this.m_iBasic_Threshold[53] = GetParamValue("Basic_Threshold", "Preserved_key_threshold", 0);
        this.m_iBasic_Threshold[54] = GetParamValue("Basic_Threshold", "NoiseThreshold_Choose", 0);
        // NoiseTest_Threshold and NoiseTest_TPToolProcess are read with 50 and 1 as the last
        // argument. Every other threshold here is read with 0.
        this.m_iBasic_Threshold[55] = GetParamValue("Basic_Threshold", "NoiseTest_Threshold", 50);
        this.m_iBasic_Threshold[56] = GetParamValue("Basic_Threshold", "NoiseTest_TPToolProcess", 1);
        this.m_iBasic_Threshold[57] = GetParamValue("Basic_Threshold", "CMTest_Check_Min", 0);
        this.m_iBasic_Threshold[58] = GetParamValue("Basic_Threshold", "CMTest_Check_Max", 0);
        // The two CMTest hole values are fractional, so they go into their own float fields rather
        // than the int array. Load_SpecialSet later passes them with the CMTest hole keys.
        this.m_CMTest_Min_Hole = GetParamValue("Basic_Threshold", "CMTest_Min_Hole", 0.0f);
        this.m_CMTest_Max_Hole = GetParamValue("Basic_Threshold", "CMTest_Max_Hole", 0.0f);
        this.m_iBasic_Threshold[59] = GetParamValue("Basic_Threshold", "Lcd_Noise_Max_Frame", 0);
        this.m_iBasic_Threshold[60] = GetParamValue("Basic_Threshold", "Lcd_Noise_Conficient", 0);
        this.m_iBasic_Threshold[61] = GetParamValue("Basic_Threshold", "Lcd_Noise_Mode", 0);
        this.m_iBasic_Threshold[62] = GetParamValue("Basic_Threshold", "Lcd_Noise_MaxNgPoint", 0);
        this.m_iBasic_Threshold[63] = GetParamValue("Basic_Threshold", "Lcd_Noise_FrameNum", 0);
        this.m_iBasic_Threshold[64] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseThresholdMode", 0);
        this.m_iBasic_Threshold[65] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseMax", 0);
        this.m_iBasic_Threshold[66] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseCoefficient", 0);
        this.m_iBasic_Threshold[67] = GetParamValue("Basic_Threshold", "Lcd_Noise_SetFrequency", 0);
        this.m_iBasic_Threshold[68] = GetParamValue("Basic_Threshold", "Set_Frequency", 0);
        this.m_iBasic_Threshold[69] = GetParamValue("Basic_Threshold", "NoiseTest_MinNGFrame", 0);
    }

    /**
     * Fills the per-node limit arrays from the "SpecialSet" section. Each call pairs a destination
     * array with the matching scalar from Load_Basic_Threshold. For example, RawData_Min_Low_Tx
     * goes with m_iBasic_Threshold[4], which is RawDataTest_Low_Min, so the per-node array and the
     * scalar describe the same limit.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_SpecialSet() {
        GetParamValue("SpecialSet", "RawData_Min_Low_Tx", this.m_RawDataTest_Low_Min_Node, this.m_iBasic_Threshold[4]);
        GetParamValue("SpecialSet", "RawData_Max_Low_Tx", this.m_RawDataTest_Low_Max_Node, this.m_iBasic_Threshold[5]);
        GetParamValue("SpecialSet", "RawData_Min_High_Tx", this.m_RawDataTest_High_Min_Node, this.m_iBasic_Threshold[6]);
        GetParamValue("SpecialSet", "RawData_Max_High_Tx", this.m_RawDataTest_High_Max_Node, this.m_iBasic_Threshold[7]);
        GetParamValue("SpecialSet", "Panel_Differ_Min_Tx", this.m_PanelDifferTest_Min_Node, this.m_iBasic_Threshold[10]);
        GetParamValue("SpecialSet", "Panel_Differ_Max_Tx", this.m_PanelDifferTest_Max_Node, this.m_iBasic_Threshold[11]);
        // The Scap keys end in an underscore and are listed Max before Min, so each slot must be
        // read off its own line. Raw data uses ON_Max at 21, ON_Min at 20, OFF_Max at 19 and
        // OFF_Min at 18; the CB lines below repeat the pattern with 27 down to 24.
        GetParamValue("SpecialSet", "ScapRawData_ON_Max_", this.m_ScapRawData_ON_Max_Node, this.m_iBasic_Threshold[21]);
        GetParamValue("SpecialSet", "ScapRawData_ON_Min_", this.m_ScapRawData_ON_Min_Node, this.m_iBasic_Threshold[20]);
        GetParamValue("SpecialSet", "ScapRawData_OFF_Max_", this.m_ScapRawData_OFF_Max_Node, this.m_iBasic_Threshold[19]);
        GetParamValue("SpecialSet", "ScapRawData_OFF_Min_", this.m_ScapRawData_OFF_Min_Node, this.m_iBasic_Threshold[18]);
        GetParamValue("SpecialSet", "ScapCB_ON_Max_", this.m_ScapCB_ON_Max_Node, this.m_iBasic_Threshold[27]);
        GetParamValue("SpecialSet", "ScapCB_ON_Min_", this.m_ScapCB_ON_Min_Node, this.m_iBasic_Threshold[26]);
        GetParamValue("SpecialSet", "ScapCB_OFF_Max_", this.m_ScapCB_OFF_Max_Node, this.m_iBasic_Threshold[25]);
        GetParamValue("SpecialSet", "ScapCB_OFF_Min_", this.m_ScapCB_OFF_Min_Node, this.m_iBasic_Threshold[24]);
        // The noise coefficient array is paired with NoiseTest_Max (slot 34). The LCD variant on
        // the next line is paired with Lcd_Noise_NoiseCoefficient (slot 66).
        GetParamValue("SpecialSet", "NoistTestCoefficient_Tx", this.m_NoistTestCoefficient_Node, this.m_iBasic_Threshold[34]);
        GetParamValue("SpecialSet", "LCDNoistTestCoefficient_Tx", this.m_LCDNoistTest_Coefficient_Node, this.m_iBasic_Threshold[66]);
        // The CM arrays take the float hole fields instead of an int slot. CMTest_Check_Min and
        // CMTest_Check_Max (57 and 58) are not passed here.
        GetParamValue("SpecialSet", "CMTest_Min_Hole_Tx", this.m_CMTest_Min, this.m_CMTest_Min_Hole);
        GetParamValue("SpecialSet", "CMTest_Max_Hole_Tx", this.m_CMTest_Max, this.m_CMTest_Max_Hole);
    }

    /**
     * Reads the two node masks, InvalidNode and InvalidNodeS, from the "INVALID_NODE" section into
     * the inherited boolean arrays, passing true as the last argument for both.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_INVALID_NODE() {
        GetParamValue("INVALID_NODE", "InvalidNode", this.m_bInvalidNode, true);
        GetParamValue("INVALID_NODE", "InvalidNodeS", this.m_bInvalidNodeS, true);
    }
}
