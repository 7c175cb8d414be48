/*
 * Loads the test settings for one touch-controller family from a sectioned parameter source
 * through the GetParamValue calls inherited from FT_Config. The four loaders it overrides fill
 * state the base class holds: on/off flags in m_bTestItem, integer limits in m_iBasic_Threshold,
 * and a second typed copy of the limits in g_stCfg_FT3C47_BasicThreshold. They also fill per-node
 * limit arrays and invalid-node masks. The integer constants are slot numbers into those two
 * arrays. Load_SpecialSet takes its fallbacks from m_iBasic_Threshold, so it depends on
 * Load_Basic_Threshold having filled that array first.
 */
package com.prirorex.tp.test;

/**
 * Supplies the FT_Config loader hooks for this chip and leaves the arrays, node tables and
 * GetParamValue overloads to the base class. It defines two separate families of index constants.
 * The Code_ family indexes m_bTestItem and the other family indexes m_iBasic_Threshold, so equal
 * numbers name different things. For example, Code_FT3C47U_FORCETOUCH_WEAK_SHORT_CIRCUIT_TEST and
 * FW_VER_VALUE are both 32.
 */
public class FT_Config_FT3C47U extends FT_Config {
    /**
     * Each Code_ value is the m_bTestItem slot that Load_TestItem writes for the matching TestItem
     * key, so a value and its literal index in that method must change together. Codes 0, 1, 2,
     * 19, 24 and 26 are declared here but Load_TestItem never assigns them.
     */
    public static final int Code_FT3C47U_ENTER_FACTORY_MODE = 0;
    public static final int Code_FT3C47U_DOWNLOAD = 1;
    public static final int Code_FT3C47U_UPGRADE = 2;
    public static final int Code_FT3C47U_FACTORY_ID_TEST = 3;
    public static final int Code_FT3C47U_PROJECT_CODE_TEST = 4;
    public static final int Code_FT3C47U_FW_VERSION_TEST = 5;
    public static final int Code_FT3C47U_IC_VERSION_TEST = 6;
    public static final int Code_FT3C47U_RAWDATA_TEST = 7;
    public static final int Code_FT3C47U_ADCDETECT_TEST = 8;
    public static final int Code_FT3C47U_SCAP_CB_TEST = 9;
    public static final int Code_FT3C47U_SCAP_RAWDATA_TEST = 10;
    public static final int Code_FT3C47U_CHANNEL_NUM_TEST = 11;
    public static final int Code_FT3C47U_INT_PIN_TEST = 12;
    public static final int Code_FT3C47U_RESET_PIN_TEST = 13;
    public static final int Code_FT3C47U_NOISE_TEST = 14;
    public static final int Code_FT3C47U_WEAK_SHORT_CIRCUIT_TEST = 15;
    public static final int Code_FT3C47U_UNIFORMITY_TEST = 16;
    public static final int Code_FT3C47U_CM_TEST = 17;
    public static final int Code_FT3C47U_RAWDATA_MARGIN_TEST = 18;
    public static final int Code_FT3C47U_WRITE_CONFIG = 19;
    public static final int Code_FT3C47U_PANELDIFFER_TEST = 20;
    public static final int Code_FT3C47U_PANELDIFFER_UNIFORMITY_TEST = 21;
    public static final int Code_FT3C47U_LCM_ID_TEST = 22;
    public static final int Code_FT3C47U_DOWNLOAD_AFTER_TEST = 23;
    public static final int Code_FT3C47U_JUDEG_NORMALIZE_TYPE = 24;
    public static final int Code_FT3C47U_LCD_NOISE_TEST = 25;
    public static final int Code_FT3C47U_FPC_OPEN_TEST = 26;
    public static final int Code_FT3C47U_FORCETOUCH_CHANNEL_NUM_TEST = 27;
    /**
     * The numbering jumps from 27 to 30, so no constant names slots 28 and 29, and Load_TestItem
     * leaves both at their constructed false.
     */
    public static final int Code_FT3C47U_FORCETOUCH_RAWDATA_TEST = 30;
    public static final int Code_FT3C47U_FORCETOUCH_CB_TEST = 31;
    public static final int Code_FT3C47U_FORCETOUCH_WEAK_SHORT_CIRCUIT_TEST = 32;
    /**
     * From here on, each constant is the m_iBasic_Threshold slot that Load_Basic_Threshold fills
     * from the key of the same name. They are listed alphabetically, not by value. For example,
     * RawDataTest_Low_Min is 4, and that method writes threshold[4] from the "RawDataTest_Low_Min"
     * key. Used slots run from 0 through 85 with no gaps.
     */
    public static final int CMTest_Check_Max = 58;
    public static final int CMTest_Check_Min = 57;
    public static final int ChannelNumTest_RxNum = 1;
    public static final int ChannelNumTest_TxNum = 0;
    public static final int Distance_Diagonal = 43;
    /**
     * FW_VER_VALUE and Factory_ID_Number are read twice. The slots get fallback 0, while the
     * g_stCfg_FT3C47_BasicThreshold fields get 0 and 255, so with the key absent the two copies of
     * Factory_ID_Number disagree.
     */
    public static final int FW_VER_VALUE = 32;
    public static final int Factory_ID_Number = 33;
    /**
     * The force-touch slots begin at 70 with the raw-data limits. The channel count sits at 76,
     * between the raw-data waterproof slots (74, 75) and the CB limits (77 to 82).
     */
    public static final int ForceTouch_ChannelNumTest_ChannelNum = 76;
    public static final int ForceTouch_SCapCbTest_OFF_Max = 78;
    public static final int ForceTouch_SCapCbTest_OFF_Min = 77;
    public static final int ForceTouch_SCapCbTest_ON_Max = 80;
    public static final int ForceTouch_SCapCbTest_ON_Min = 79;
    public static final int ForceTouch_SCapRawDataTest_OFF_Max = 71;
    public static final int ForceTouch_SCapRawDataTest_OFF_Min = 70;
    public static final int ForceTouch_SCapRawDataTest_ON_Max = 73;
    public static final int ForceTouch_SCapRawDataTest_ON_Min = 72;
    public static final int ForceTouch_SCapRawDataTest_SetWaterproof_OFF = 74;
    public static final int ForceTouch_SCapRawDataTest_SetWaterproof_ON = 75;
    public static final int ForceTouch_ScapCBTest_SetWaterproof_OFF = 81;
    public static final int ForceTouch_ScapCBTest_SetWaterproof_ON = 82;
    public static final int ForceTouch_WeakShortTest_CC = 84;
    public static final int ForceTouch_WeakShortTest_CG = 83;
    public static final int ForceTouch_WeakShortTest_CapShortTest = 85;
    public static final int GloveNoiseTest_Coefficient = 42;
    public static final int Key_Div_Number = 52;
    public static final int Key_Div_Number_Incell = 49;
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
     * Slots 10 and 11 are the scalar fallbacks that Load_SpecialSet passes when it fills the
     * Panel_Differ per-node minimum and maximum arrays.
     */
    public static final int PanelDifferTest_Max = 11;
    public static final int PanelDifferTest_Min = 10;
    public static final int Preserved_key_threshold = 53;
    public static final int Preserved_key_threshold_Incell = 50;
    /**
     * Slots 4 to 7 (low and high frequency min and max) feed the per-node RawData fallbacks in
     * Load_SpecialSet. Slots 2 and 3 (RawDataTest_Min and _Max) are only stored and are not used
     * by any loader here.
     */
    public static final int RawDataTest_HighFreq = 9;
    public static final int RawDataTest_High_Max = 7;
    public static final int RawDataTest_High_Min = 6;
    public static final int RawDataTest_LowFreq = 8;
    public static final int RawDataTest_Low_Max = 5;
    public static final int RawDataTest_Low_Min = 4;
    public static final int RawDataTest_Max = 3;
    public static final int RawDataTest_Min = 2;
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
    /**
     * The touch-threshold and key slots 48 to 53 come in incell and plain variants. They are
     * written only into m_iBasic_Threshold and have no field in g_stCfg_FT3C47_BasicThreshold.
     */
    public static final int SET_TOUCH_THRESHOLD = 51;
    public static final int SET_TOUCH_THRESHOLD_INCELL = 48;
    public static final int ScapCBTest_SetWaterproof_OFF = 28;
    public static final int ScapCBTest_SetWaterproof_ON = 29;
    public static final int Set_Frequency = 68;
    public static final int Type_Diagonal = 44;
    /**
     * Slots 12 to 17 hold the uniformity settings as integers. Load_Basic_Threshold reads the same
     * keys again: the three Check keys as booleans and the three Hole keys with fallbacks 20, 20
     * and 70.
     */
    public static final int UniformityTest_Check_MinMax = 17;
    public static final int UniformityTest_Check_Rx = 16;
    public static final int UniformityTest_Check_Tx = 15;
    public static final int UniformityTest_MinMax_Hole = 14;
    public static final int UniformityTest_Rx_Hole = 13;
    public static final int UniformityTest_Tx_Hole = 12;
    public static final int WeakShortTest_CC = 31;
    public static final int WeakShortTest_CG = 30;

    /**
     * Sizes the two arrays the loaders index with literals. The highest test-item slot written is
     * 32, inside 64, and the highest threshold slot is 85, inside 128. Java fills new arrays with
     * false and 0, so a slot no loader writes keeps that value.
     */
    public FT_Config_FT3C47U() {
        this.m_bTestItem = new boolean[64];
        this.m_iBasic_Threshold = new int[128];
    }

    /**
     * Has no body for this chip. All reading in this class happens in Load_TestItem,
     * Load_Basic_Threshold, Load_SpecialSet and Load_INVALID_NODE.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_Config() {
    }

    /**
     * Reads one boolean per test from the "TestItem" section into the slot whose Code_ constant
     * matches the key, with false as the fallback. A test turns on only when its key enables it.
     * Slots this method does not assign keep whatever they held before the call.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_TestItem() {
        // Assignment starts at slot 3. Slots 0, 1 and 2 (factory mode, download, upgrade) are not
        // read from the parameter source here.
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
        // Slot 19 (write config) is passed over, and further down slots 24 and 26 (normalize type,
        // FPC open) are passed over too, so those flags keep their prior value.
        this.m_bTestItem[20] = GetParamValue("TestItem", "PANEL_DIFFER_TEST", false);
        this.m_bTestItem[21] = GetParamValue("TestItem", "PANEL_DIFFER_UNIFORMITY_TEST", false);
        this.m_bTestItem[22] = GetParamValue("TestItem", "LCM_ID_TEST", false);
        this.m_bTestItem[23] = GetParamValue("TestItem", "DOWNLOAD_AFTER_TEST", false);
        this.m_bTestItem[25] = GetParamValue("TestItem", "LCD_NOISE_TEST", false);
        // After FORCETOUCH_CHANNEL_NUM_TEST at 27, the force-touch items resume at 30, which skips
        // the two unnamed slots.
        this.m_bTestItem[27] = GetParamValue("TestItem", "FORCETOUCH_CHANNEL_NUM_TEST", false);
        this.m_bTestItem[30] = GetParamValue("TestItem", "FORCETOUCH_RAWDATA_TEST", false);
        this.m_bTestItem[31] = GetParamValue("TestItem", "FORCETOUCH_CB_TEST", false);
        this.m_bTestItem[32] = GetParamValue("TestItem", "FORCETOUCH_WEAK_SHORT_CIRCUIT_TEST", false);
    }

    /**
     * Makes two passes over the "Basic_Threshold" section. The first writes integer slots of
     * m_iBasic_Threshold with fallback 0 almost everywhere, plus the two float CM holes. The
     * second re-reads many of the same keys into typed fields of g_stCfg_FT3C47_BasicThreshold
     * with their own fallbacks and types, and also reads keys the array has no slot for. Both
     * copies are filled in every call, and the array copy is what Load_SpecialSet reads.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_Basic_Threshold() {
        // A local alias of the field array, so every threshold[...] write lands in
        // m_iBasic_Threshold itself.
        int[] threshold = this.m_iBasic_Threshold;
        // Most slots use fallback 0, so a key missing from the section leaves 0 in the array even
        // where the struct pass below picks a working default.
        threshold[0] = GetParamValue("Basic_Threshold", "ChannelNumTest_TxNum", 0);
        threshold[1] = GetParamValue("Basic_Threshold", "ChannelNumTest_RxNum", 0);
        threshold[2] = GetParamValue("Basic_Threshold", "RawDataTest_Min", 0);
        threshold[3] = GetParamValue("Basic_Threshold", "RawDataTest_Max", 0);
        threshold[4] = GetParamValue("Basic_Threshold", "RawDataTest_Low_Min", 0);
        threshold[5] = GetParamValue("Basic_Threshold", "RawDataTest_Low_Max", 0);
        threshold[6] = GetParamValue("Basic_Threshold", "RawDataTest_High_Min", 0);
        threshold[7] = GetParamValue("Basic_Threshold", "RawDataTest_High_Max", 0);
        threshold[8] = GetParamValue("Basic_Threshold", "RawDataTest_LowFreq", 0);
        threshold[9] = GetParamValue("Basic_Threshold", "RawDataTest_HighFreq", 0);
        threshold[10] = GetParamValue("Basic_Threshold", "PanelDifferTest_Min", 0);
        threshold[11] = GetParamValue("Basic_Threshold", "PanelDifferTest_Max", 0);
        threshold[12] = GetParamValue("Basic_Threshold", "UniformityTest_Tx_Hole", 0);
        threshold[13] = GetParamValue("Basic_Threshold", "UniformityTest_Rx_Hole", 0);
        threshold[14] = GetParamValue("Basic_Threshold", "UniformityTest_MinMax_Hole", 0);
        threshold[15] = GetParamValue("Basic_Threshold", "UniformityTest_Check_Tx", 0);
        threshold[16] = GetParamValue("Basic_Threshold", "UniformityTest_Check_Rx", 0);
        threshold[17] = GetParamValue("Basic_Threshold", "UniformityTest_Check_MinMax", 0);
        threshold[18] = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Min", 0);
        threshold[19] = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Max", 0);
        threshold[20] = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Min", 0);
        threshold[21] = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Max", 0);
        threshold[22] = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_OFF", 0);
        threshold[23] = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_ON", 0);
        threshold[24] = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Min", 0);
        threshold[25] = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Max", 0);
        threshold[26] = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Min", 0);
        threshold[27] = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Max", 0);
        threshold[28] = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_OFF", 0);
        threshold[29] = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_ON", 0);
        threshold[30] = GetParamValue("Basic_Threshold", "WeakShortTest_CG", 0);
        threshold[31] = GetParamValue("Basic_Threshold", "WeakShortTest_CC", 0);
        threshold[32] = GetParamValue("Basic_Threshold", "FW_VER_VALUE", 0);
        threshold[33] = GetParamValue("Basic_Threshold", "Factory_ID_Number", 0);
        threshold[34] = GetParamValue("Basic_Threshold", "NoiseTest_Max", 0);
        threshold[35] = GetParamValue("Basic_Threshold", "NoiseTest_Frames", 0);
        threshold[36] = GetParamValue("Basic_Threshold", "NoiseTest_Time", 0);
        threshold[37] = GetParamValue("Basic_Threshold", "NoiseTest_SampeMode", 0);
        threshold[38] = GetParamValue("Basic_Threshold", "NoiseTest_NoiseMode", 0);
        threshold[39] = GetParamValue("Basic_Threshold", "NoiseTest_ShowTip", 0);
        threshold[40] = GetParamValue("Basic_Threshold", "NoiseTest_GloveMode", 0);
        threshold[41] = GetParamValue("Basic_Threshold", "NoiseTest_RawdataMin", 0);
        threshold[42] = GetParamValue("Basic_Threshold", "GloveNoiseTest_Coefficient", 0);
        threshold[43] = GetParamValue("Basic_Threshold", "Distance_Diagonal", 0);
        threshold[44] = GetParamValue("Basic_Threshold", "Type_Diagonal", 0);
        threshold[45] = GetParamValue("Basic_Threshold", "MaxNG_Diagonal", 0);
        threshold[46] = GetParamValue("Basic_Threshold", "LimitTime_Diagonal", 0);
        threshold[47] = GetParamValue("Basic_Threshold", "LinearityCheck_Diagonal", 0);
        threshold[48] = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD_INCELL", 0);
        threshold[49] = GetParamValue("Basic_Threshold", "Key_Div_Number_Incell", 0);
        threshold[50] = GetParamValue("Basic_Threshold", "Preserved_key_threshold_Incell", 0);
        threshold[51] = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD", 0);
        threshold[52] = GetParamValue("Basic_Threshold", "Key_Div_Number", 0);
        threshold[53] = GetParamValue("Basic_Threshold", "Preserved_key_threshold", 0);
        threshold[54] = GetParamValue("Basic_Threshold", "NoiseThreshold_Choose", 0);
        // Only two slots here have non-zero fallbacks. Slot 55 takes 50, matching the struct's
        // NoiseTest_Threshold fallback. Slot 56 takes 1, while the struct reads the same
        // NoiseTest_TPToolProcess key as a boolean with fallback false.
        threshold[55] = GetParamValue("Basic_Threshold", "NoiseTest_Threshold", 50);
        threshold[56] = GetParamValue("Basic_Threshold", "NoiseTest_TPToolProcess", 1);
        threshold[57] = GetParamValue("Basic_Threshold", "CMTest_Check_Min", 0);
        threshold[58] = GetParamValue("Basic_Threshold", "CMTest_Check_Max", 0);
        // The CM holes are fractional, so they go into float fields rather than the int array.
        // Their fallback of 0.0f is what Load_SpecialSet uses for the CM per-node arrays, not the
        // struct's 0.5f and 5.0f below.
        this.m_CMTest_Min_Hole = GetParamValue("Basic_Threshold", "CMTest_Min_Hole", 0.0f);
        this.m_CMTest_Max_Hole = GetParamValue("Basic_Threshold", "CMTest_Max_Hole", 0.0f);
        threshold[59] = GetParamValue("Basic_Threshold", "Lcd_Noise_Max_Frame", 0);
        threshold[60] = GetParamValue("Basic_Threshold", "Lcd_Noise_Conficient", 0);
        threshold[61] = GetParamValue("Basic_Threshold", "Lcd_Noise_Mode", 0);
        threshold[62] = GetParamValue("Basic_Threshold", "Lcd_Noise_MaxNgPoint", 0);
        threshold[63] = GetParamValue("Basic_Threshold", "Lcd_Noise_FrameNum", 0);
        threshold[64] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseThresholdMode", 0);
        threshold[65] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseMax", 0);
        threshold[66] = GetParamValue("Basic_Threshold", "Lcd_Noise_NoiseCoefficient", 0);
        threshold[67] = GetParamValue("Basic_Threshold", "Lcd_Noise_SetFrequency", 0);
        threshold[68] = GetParamValue("Basic_Threshold", "Set_Frequency", 0);
        threshold[69] = GetParamValue("Basic_Threshold", "NoiseTest_MinNGFrame", 0);
        threshold[76] = GetParamValue("Basic_Threshold", "ForceTouch_ChannelNumTest_ChannelNum", 0);
        threshold[70] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_OFF_Min", 0);
        threshold[71] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_OFF_Max", 0);
        threshold[72] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_ON_Min", 0);
        threshold[73] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_ON_Max", 0);
        threshold[74] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_SetWaterproof_OFF", 0);
        threshold[75] = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_SetWaterproof_ON", 0);
        threshold[76] = GetParamValue("Basic_Threshold", "ForceTouch_ChannelNumTest_ChannelNum", 0);
        threshold[77] = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_OFF_Min", 0);
        threshold[78] = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_OFF_Max", 0);
        threshold[79] = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_ON_Min", 0);
        threshold[80] = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_ON_Max", 0);
        threshold[81] = GetParamValue("Basic_Threshold", "ForceTouch_ScapCBTest_SetWaterproof_OFF", 0);
        threshold[82] = GetParamValue("Basic_Threshold", "ForceTouch_ScapCBTest_SetWaterproof_ON", 0);
        threshold[83] = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CG", 0);
        threshold[84] = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CC", 0);
        // Slot 85 is the last one written. Slots 86 to 127 stay 0 after this method.
        threshold[85] = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CapShortTest", 0);
        // The struct pass starts here. A key read in both passes can end with two different
        // values. For example, with RawDataTest_Low_Min absent, threshold[4] becomes 0 and
        // RawDataTest_Low_Min in the struct becomes 3000. Load_SpecialSet then falls back to 0 for
        // the low-frequency minimum nodes.
        g_stCfg_FT3C47_BasicThreshold.FW_VER_VALUE = GetParamValue("Basic_Threshold", "FW_VER_VALUE", 0);
        g_stCfg_FT3C47_BasicThreshold.Factory_ID_Number = GetParamValue("Basic_Threshold", "Factory_ID_Number", 255);
        // Project_Code, Ori_ProjectCode, IC_Version, LCM_ID and Adc_Detect_Max have no array slot,
        // so only the struct carries them. Project_Code is the one string-typed read in this
        // class.
        g_stCfg_FT3C47_BasicThreshold.Project_Code = GetParamValue("Basic_Threshold", "Project_Code", " ");
        g_stCfg_FT3C47_BasicThreshold.bOri_ProjectCode = GetParamValue("Basic_Threshold", "Ori_ProjectCode", false);
        g_stCfg_FT3C47_BasicThreshold.IC_Version = GetParamValue("Basic_Threshold", "IC_Version", 3);
        g_stCfg_FT3C47_BasicThreshold.LCM_ID = GetParamValue("Basic_Threshold", "LCM_ID", 1);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_Low_Min = GetParamValue("Basic_Threshold", "RawDataTest_Low_Min", 3000);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_Low_Max = GetParamValue("Basic_Threshold", "RawDataTest_Low_Max", 15000);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Min = GetParamValue("Basic_Threshold", "RawDataTest_High_Min", 3000);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_High_Max = GetParamValue("Basic_Threshold", "RawDataTest_High_Max", 15000);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_LowFreq = GetParamValue("Basic_Threshold", "RawDataTest_LowFreq", 1);
        g_stCfg_FT3C47_BasicThreshold.RawDataTest_HighFreq = GetParamValue("Basic_Threshold", "RawDataTest_HighFreq", 1);
        g_stCfg_FT3C47_BasicThreshold.AdcDetect_Max = GetParamValue("Basic_Threshold", "Adc_Detect_Max", 0);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_OFF_Min = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Min", 0);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_OFF_Max = GetParamValue("Basic_Threshold", "SCapCbTest_OFF_Max", 240);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_ON_Min = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Min", 0);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_ON_Max = GetParamValue("Basic_Threshold", "SCapCbTest_ON_Max", 240);
        // The struct's SCapCb waterproof fields read the "ScapCBTest_" spelling of the key, the
        // same spelling used for slots 28 and 29, so both copies come from one entry.
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_OFF = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_OFF", 1);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_SetWaterproof_ON = GetParamValue("Basic_Threshold", "ScapCBTest_SetWaterproof_ON", 1);
        g_stCfg_FT3C47_BasicThreshold.SCapCbTest_LetTx_Disable = GetParamValue("Basic_Threshold", "SCapCBTest_LetTx_Disable", false);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_OFF_Min = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Min", 5000);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_OFF_Max = GetParamValue("Basic_Threshold", "SCapRawDataTest_OFF_Max", 8500);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_ON_Min = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Min", 5000);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_ON_Max = GetParamValue("Basic_Threshold", "SCapRawDataTest_ON_Max", 8500);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_OFF = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_OFF", 1);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_SetWaterproof_ON = GetParamValue("Basic_Threshold", "SCapRawDataTest_SetWaterproof_ON", 1);
        g_stCfg_FT3C47_BasicThreshold.SCapRawDataTest_LetTx_Disable = GetParamValue("Basic_Threshold", "SCapRawDataTest_LetTx_Disable", false);
        // ChannelNumTest_Mapping falls back to true and NoMapping to false. The NP counts have
        // their own keys but share the 13 and 24 fallbacks with the Tx and Rx counts, while slots
        // 0 and 1 fall back to 0.
        g_stCfg_FT3C47_BasicThreshold.bChannelTestMapping = GetParamValue("Basic_Threshold", "ChannelNumTest_Mapping", true);
        g_stCfg_FT3C47_BasicThreshold.bChannelTestNoMapping = GetParamValue("Basic_Threshold", "ChannelNumTest_NoMapping", false);
        g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNum = GetParamValue("Basic_Threshold", "ChannelNumTest_TxNum", 13);
        g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNum = GetParamValue("Basic_Threshold", "ChannelNumTest_RxNum", 24);
        g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_TxNpNum = GetParamValue("Basic_Threshold", "ChannelNumTest_Tx_NP_Num", 13);
        g_stCfg_FT3C47_BasicThreshold.ChannelNumTest_RxNpNum = GetParamValue("Basic_Threshold", "ChannelNumTest_Rx_NP_Num", 24);
        g_stCfg_FT3C47_BasicThreshold.ResetPinTest_RegAddr = GetParamValue("Basic_Threshold", "ResetPinTest_RegAddr", 136);
        g_stCfg_FT3C47_BasicThreshold.IntPinTest_RegAddr = GetParamValue("Basic_Threshold", "IntPinTest_RegAddr", 79);
        g_stCfg_FT3C47_BasicThreshold.IntPinTest_TestNum = GetParamValue("Basic_Threshold", "IntPinTest_TestNum", 1);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_Max = GetParamValue("Basic_Threshold", "NoiseTest_Max", 20);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_Frames = GetParamValue("Basic_Threshold", "NoiseTest_Frames", 32);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_Time = GetParamValue("Basic_Threshold", "NoiseTest_Time", 1);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_SampeMode = GetParamValue("Basic_Threshold", "NoiseTest_SampeMode", 0);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_NoiseMode = GetParamValue("Basic_Threshold", "NoiseTest_NoiseMode", 0);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_ShowTip = GetParamValue("Basic_Threshold", "NoiseTest_ShowTip", 0);
        // NoiseTest_GloveMode is read twice with different types: as an int into slot 40 and as a
        // boolean here. NoiseThreshold_Choose and NoiseTest_TPToolProcess below are handled the
        // same way.
        g_stCfg_FT3C47_BasicThreshold.bNoiseTest_GloveMode = GetParamValue("Basic_Threshold", "NoiseTest_GloveMode", false);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_RawdataMin = GetParamValue("Basic_Threshold", "NoiseTest_RawdataMin", 5000);
        g_stCfg_FT3C47_BasicThreshold.GloveNoiseTest_Coefficient = GetParamValue("Basic_Threshold", "GloveNoiseTest_Coefficient", 100);
        g_stCfg_FT3C47_BasicThreshold.Set_Frequency = GetParamValue("Basic_Threshold", "Set_Frequency", 0);
        g_stCfg_FT3C47_BasicThreshold.bNoiseThreshold_Choose = GetParamValue("Basic_Threshold", "NoiseThreshold_Choose", false);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_Threshold = GetParamValue("Basic_Threshold", "NoiseTest_Threshold", 50);
        g_stCfg_FT3C47_BasicThreshold.NoiseTest_MinNgFrame = GetParamValue("Basic_Threshold", "NoiseTest_MinNGFrame", 0);
        g_stCfg_FT3C47_BasicThreshold.bNoiseTest_TPToolProcess = GetParamValue("Basic_Threshold", "NoiseTest_TPToolProcess", false);
        g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CG = GetParamValue("Basic_Threshold", "WeakShortTest_CG", 2000);
        g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CC = GetParamValue("Basic_Threshold", "WeakShortTest_CC", 2000);
        g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CC_Rsen = GetParamValue("Basic_Threshold", "WeakShortTest_CC_Rsen", 57);
        g_stCfg_FT3C47_BasicThreshold.WeakShortTest_CapShortTest = GetParamValue("Basic_Threshold", "WeakShortTest_CapShortTest", false);
        // The uniformity Check keys become booleans here but integers in slots 15 to 17. Code that
        // tests the slot compares against a number, while code using the struct field gets true or
        // false.
        g_stCfg_FT3C47_BasicThreshold.Uniformity_CheckTx = GetParamValue("Basic_Threshold", "UniformityTest_Check_Tx", false);
        g_stCfg_FT3C47_BasicThreshold.Uniformity_CheckRx = GetParamValue("Basic_Threshold", "UniformityTest_Check_Rx", false);
        g_stCfg_FT3C47_BasicThreshold.Uniformity_CheckMinMax = GetParamValue("Basic_Threshold", "UniformityTest_Check_MinMax", false);
        g_stCfg_FT3C47_BasicThreshold.Uniformity_Tx_Hole = GetParamValue("Basic_Threshold", "UniformityTest_Tx_Hole", 20);
        g_stCfg_FT3C47_BasicThreshold.Uniformity_Rx_Hole = GetParamValue("Basic_Threshold", "UniformityTest_Rx_Hole", 20);
        g_stCfg_FT3C47_BasicThreshold.Uniformity_MinMax_Hole = GetParamValue("Basic_Threshold", "UniformityTest_MinMax_Hole", 70);
        // The CM check flags are boolean here and integers in slots 57 and 58. The hole fallbacks
        // of 0.5f and 5.0f apply only to the struct fields.
        g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMin = GetParamValue("Basic_Threshold", "CMTest_Check_Min", false);
        g_stCfg_FT3C47_BasicThreshold.bCMTest_CheckMax = GetParamValue("Basic_Threshold", "CMTest_Check_Max", false);
        g_stCfg_FT3C47_BasicThreshold.CMTest_MinHole = GetParamValue("Basic_Threshold", "CMTest_Min_Hole", 0.5f);
        g_stCfg_FT3C47_BasicThreshold.CMTest_MaxHole = GetParamValue("Basic_Threshold", "CMTest_Max_Hole", 5.0f);
        g_stCfg_FT3C47_BasicThreshold.RawdataMarginTest_Min = GetParamValue("Basic_Threshold", "RawdataMarginTest_Min", 10);
        g_stCfg_FT3C47_BasicThreshold.RawdataMarginTest_Max = GetParamValue("Basic_Threshold", "RawdataMarginTest_Max", 1);
        g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Min = GetParamValue("Basic_Threshold", "PanelDifferTest_Min", 150);
        g_stCfg_FT3C47_BasicThreshold.PanelDifferTest_Max = GetParamValue("Basic_Threshold", "PanelDifferTest_Max", 1000);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_Check_Tx = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_Check_Tx", false);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_Check_Rx = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_Check_Rx", false);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_Check_MinMax = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_Check_MinMax", false);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_Tx_Hole = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_Tx_Hole", 20);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_Rx_Hole = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_Rx_Hole", 20);
        g_stCfg_FT3C47_BasicThreshold.PanelDiffer_UniformityTest_MinMax_Hole = GetParamValue("Basic_Threshold", "PanelDiffer_UniformityTest_MinMax_Hole", 70);
        g_stCfg_FT3C47_BasicThreshold.SITO_RawdtaUniformityTest_Check_Tx = GetParamValue("Basic_Threshold", "SITO_RawdataUniformityTest_Check_Tx", false);
        g_stCfg_FT3C47_BasicThreshold.SITO_RawdtaUniformityTest_Check_Rx = GetParamValue("Basic_Threshold", "SITO_RawdataUniformityTest_Check_Rx", false);
        g_stCfg_FT3C47_BasicThreshold.SITO_RawdtaUniformityTest_Tx_Hole = GetParamValue("Basic_Threshold", "SITO_RawdataUniformityTest_Tx_Hole", 10);
        g_stCfg_FT3C47_BasicThreshold.SITO_RawdtaUniformityTest_Rx_Hole = GetParamValue("Basic_Threshold", "SITO_RawdataUniformityTest_Rx_Hole", 10);
        // All five PramTest pattern checks default to true, so each runs unless its key turns it
        // off. None of them has an array slot.
        g_stCfg_FT3C47_BasicThreshold.bPattern00 = GetParamValue("Basic_Threshold", "PramTest_Check_00", true);
        g_stCfg_FT3C47_BasicThreshold.bPatternFF = GetParamValue("Basic_Threshold", "PramTest_Check_FF", true);
        g_stCfg_FT3C47_BasicThreshold.bPattern55 = GetParamValue("Basic_Threshold", "PramTest_Check_55", true);
        g_stCfg_FT3C47_BasicThreshold.bPatternAA = GetParamValue("Basic_Threshold", "PramTest_Check_AA", true);
        g_stCfg_FT3C47_BasicThreshold.bPatternBin = GetParamValue("Basic_Threshold", "PramTest_Check_BIN", true);
        // The struct reads five of the LCD noise keys with fallbacks 20, 80, 1, 10 and 5, where
        // the array slots fall back to 0. The threshold mode, noise max, coefficient and
        // set-frequency keys exist only in slots 64 to 67.
        g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_MaxFrame = GetParamValue("Basic_Threshold", "Lcd_Noise_Max_Frame", 20);
        g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_Conficient = GetParamValue("Basic_Threshold", "Lcd_Noise_Conficient", 80);
        g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_Noise_Mode = GetParamValue("Basic_Threshold", "Lcd_Noise_Mode", 1);
        g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_MaxNgPoint = GetParamValue("Basic_Threshold", "Lcd_Noise_MaxNgPoint", 10);
        g_stCfg_FT3C47_BasicThreshold.Lcd_Noise_FrameNum = GetParamValue("Basic_Threshold", "Lcd_Noise_FrameNum", 5);
        // The force-touch fields follow the same pattern as the main panel. Their weak-short
        // fallbacks are 1200, against 2000 for the panel's CG and CC.
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_ChannelNumTest_ChannelNum = GetParamValue("Basic_Threshold", "ForceTouch_ChannelNumTest_ChannelNum", 10);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_OFF_Min = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_OFF_Min", 3000);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_OFF_Max = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_OFF_Max", 15000);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_ON_Min = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_ON_Min", 3000);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_ON_Max = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_ON_Max", 15000);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_SetWaterproof_OFF = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_SetWaterproof_OFF", 1);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapRawDataTest_SetWaterproof_ON = GetParamValue("Basic_Threshold", "ForceTouch_SCapRawDataTest_SetWaterproof_ON", 1);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapCbTest_OFF_Min = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_OFF_Min", 0);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapCbTest_OFF_Max = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_OFF_Max", 240);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapCbTest_ON_Min = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_ON_Min", 0);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_SCapCbTest_ON_Max = GetParamValue("Basic_Threshold", "ForceTouch_SCapCbTest_ON_Max", 240);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_ScapCBTest_SetWaterproof_OFF = GetParamValue("Basic_Threshold", "ForceTouch_ScapCBTest_SetWaterproof_OFF", 1);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_ScapCBTest_SetWaterproof_ON = GetParamValue("Basic_Threshold", "ForceTouch_ScapCBTest_SetWaterproof_ON", 1);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_WeakShortTest_CG = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CG", 1200);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_WeakShortTest_CC = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CC", 1200);
        g_stCfg_FT3C47_BasicThreshold.bForceTouch_WeakShortTest_CapShortTest = GetParamValue("Basic_Threshold", "ForceTouch_WeakShortTest_CapShortTest", false);
        // The flatness keys have no index constants and no array slots, so they are reachable only
        // through the struct.
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_FlatnessTest_Differ_Threshold = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Differ_Threshold", 0);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_FlatnessTest_Differ_Coefficient = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Differ_Coefficient", 0);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_FlatnessTest_Differ_Threshold_Check = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Differ_Threshold_Check", true);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_FlatnessTest_Differ_Coefficient_Check = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Differ_Coefficient_Check", true);
        g_stCfg_FT3C47_BasicThreshold.bForceTouch_FlatnessTest_Calibration = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Calibration", false);
        g_stCfg_FT3C47_BasicThreshold.ForceTouch_FlatnessTest_Flatness_Coefficient = GetParamValue("Basic_Threshold", "ForceTouch_FlatnessTest_Flatness_Coefficient", 1);
    }

    /**
     * Fills per-node limit arrays from the "SpecialSet" section. Each scalar fallback is taken
     * from m_iBasic_Threshold or the CM hole fields. Those values are useful only after
     * Load_Basic_Threshold has run. Called first, every fallback would be the constructor's 0, or
     * 0.0f for the CM holes.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_SpecialSet() {
        int[] threshold = this.m_iBasic_Threshold;
        // Each call passes a key, the node array to fill, and the scalar to use as its fallback.
        // Here slot 4 is RawDataTest_Low_Min, so low-frequency minimum nodes inherit that basic
        // limit.
        GetParamValue("SpecialSet", "RawData_Min_Low_Tx", this.m_RawDataTest_Low_Min_Node, threshold[4]);
        GetParamValue("SpecialSet", "RawData_Max_Low_Tx", this.m_RawDataTest_Low_Max_Node, threshold[5]);
        GetParamValue("SpecialSet", "RawData_Min_High_Tx", this.m_RawDataTest_High_Min_Node, threshold[6]);
        GetParamValue("SpecialSet", "RawData_Max_High_Tx", this.m_RawDataTest_High_Max_Node, threshold[7]);
        GetParamValue("SpecialSet", "Panel_Differ_Min_Tx", this.m_PanelDifferTest_Min_Node, threshold[10]);
        GetParamValue("SpecialSet", "Panel_Differ_Max_Tx", this.m_PanelDifferTest_Max_Node, threshold[11]);
        // The self-capacitance pairs are listed max before min, reading slots 21, 20, 19 and 18
        // for raw data and 27 down to 24 for CB.
        GetParamValue("SpecialSet", "ScapRawData_ON_Max_", this.m_ScapRawData_ON_Max_Node, threshold[21]);
        GetParamValue("SpecialSet", "ScapRawData_ON_Min_", this.m_ScapRawData_ON_Min_Node, threshold[20]);
        GetParamValue("SpecialSet", "ScapRawData_OFF_Max_", this.m_ScapRawData_OFF_Max_Node, threshold[19]);
        GetParamValue("SpecialSet", "ScapRawData_OFF_Min_", this.m_ScapRawData_OFF_Min_Node, threshold[18]);
        GetParamValue("SpecialSet", "ScapCB_ON_Max_", this.m_ScapCB_ON_Max_Node, threshold[27]);
        GetParamValue("SpecialSet", "ScapCB_ON_Min_", this.m_ScapCB_ON_Min_Node, threshold[26]);
        GetParamValue("SpecialSet", "ScapCB_OFF_Max_", this.m_ScapCB_OFF_Max_Node, threshold[25]);
        GetParamValue("SpecialSet", "ScapCB_OFF_Min_", this.m_ScapCB_OFF_Min_Node, threshold[24]);
        // The noise coefficient nodes fall back to NoiseTest_Max (slot 34). The LCD ones fall back
        // to Lcd_Noise_NoiseCoefficient (slot 66), not to the struct's LCD noise coefficient
        // field.
        GetParamValue("SpecialSet", "NoistTestCoefficient_Tx", this.m_NoistTestCoefficient_Node, threshold[34]);
        GetParamValue("SpecialSet", "LCDNoistTestCoefficient_Tx", this.m_LCDNoistTest_Coefficient_Node, threshold[66]);
        // The CM node tables take the float hole fields set in Load_Basic_Threshold, which fall
        // back to 0.0f, not the struct's 0.5f and 5.0f.
        GetParamValue("SpecialSet", "CMTest_Min_Hole_Tx", this.m_CMTest_Min, this.m_CMTest_Min_Hole);
        GetParamValue("SpecialSet", "CMTest_Max_Hole_Tx", this.m_CMTest_Max, this.m_CMTest_Max_Hole);
        // The force-touch node tables mirror the panel ones, using raw-data slots 73 down to 70
        // and CB slots 80 down to 77.
        GetParamValue("SpecialSet", "ForceTouch_ScapRawData_ON_Max_", this.m_ForceTouch_ScapRawData_ON_Max_Node, threshold[73]);
        GetParamValue("SpecialSet", "ForceTouch_ScapRawData_ON_Min_", this.m_ForceTouch_ScapRawData_ON_Min_Node, threshold[72]);
        GetParamValue("SpecialSet", "ForceTouch_ScapRawData_OFF_Max_", this.m_ForceTouch_ScapRawData_OFF_Max_Node, threshold[71]);
        GetParamValue("SpecialSet", "ForceTouch_ScapRawData_OFF_Min_", this.m_ForceTouch_ScapRawData_OFF_Min_Node, threshold[70]);
        GetParamValue("SpecialSet", "ForceTouch_ScapCB_ON_Max_", this.m_ForceTouch_ScapCB_ON_Max_Node, threshold[80]);
        GetParamValue("SpecialSet", "ForceTouch_ScapCB_ON_Min_", this.m_ForceTouch_ScapCB_ON_Min_Node, threshold[79]);
        GetParamValue("SpecialSet", "ForceTouch_ScapCB_OFF_Max_", this.m_ForceTouch_ScapCB_OFF_Max_Node, threshold[78]);
        GetParamValue("SpecialSet", "ForceTouch_ScapCB_OFF_Min_", this.m_ForceTouch_ScapCB_OFF_Min_Node, threshold[77]);
    }

    /**
     * Reads the two invalid-node masks from the "INVALID_NODE" section into m_bInvalidNode and
     * m_bInvalidNodeS, with true as each fallback. It reads no threshold values, so it does not
     * depend on when the other loaders run.
     */
    @Override // com.prirorex.tp.test.FT_Config
    protected void Load_INVALID_NODE() {
        GetParamValue("INVALID_NODE", "InvalidNode", this.m_bInvalidNode, true);
        GetParamValue("INVALID_NODE", "InvalidNodeS", this.m_bInvalidNodeS, true);
    }
}
