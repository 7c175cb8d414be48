/*
 * Maps the FT5822 controller's test configuration onto the two inherited arrays that FT_Config
 * fills: a boolean switch per test item and an int slot per basic threshold. The integer constants
 * are array indices, not values. Load_TestItem and Load_Basic_Threshold read named keys from the
 * "TestItem" and "Basic_Threshold" sections into those slots. Load_SpecialSet then passes some of
 * the loaded thresholds along with the per-node arrays, so its results depend on the basic
 * thresholds already being loaded. Load_INVALID_NODE reads the invalid-node flags, and Load_Config
 * adds nothing.
 */
package com.prirorex.tp.test;

/**
 * The overrides rely on fields and the GetParamValue overloads inherited from FT_Config, so each
 * array index used here must also fit the sizes set in the constructor.
 */
public class FT_Config_FT5822 extends FT_Config {
    /**
     * Test item codes run from 0 to 24 with no gaps and are used directly as indices into
     * m_bTestItem. Any new code must stay below the length of 32 set in the constructor.
     */
    public static final int Code_FT5822_ENTER_FACTORY_MODE = 0;
    public static final int Code_FT5822_DOWNLOAD = 1;
    public static final int Code_FT5822_UPGRADE = 2;
    public static final int Code_FT5822_FACTORY_ID_TEST = 3;
    public static final int Code_FT5822_PROJECT_CODE_TEST = 4;
    public static final int Code_FT5822_FW_VERSION_TEST = 5;
    public static final int Code_FT5822_IC_VERSION_TEST = 6;
    public static final int Code_FT5822_RAWDATA_TEST = 7;
    public static final int Code_FT5822_ADCDETECT_TEST = 8;
    public static final int Code_FT5822_SCAP_CB_TEST = 9;
    public static final int Code_FT5822_SCAP_RAWDATA_TEST = 10;
    public static final int Code_FT5822_CHANNEL_NUM_TEST = 11;
    public static final int Code_FT5822_INT_PIN_TEST = 12;
    public static final int Code_FT5822_RESET_PIN_TEST = 13;
    public static final int Code_FT5822_NOISE_TEST = 14;
    public static final int Code_FT5822_WEAK_SHORT_CIRCUIT_TEST = 15;
    public static final int Code_FT5822_UNIFORMITY_TEST = 16;
    public static final int Code_FT5822_CM_TEST = 17;
    public static final int Code_FT5822_RAWDATA_MARGIN_TEST = 18;
    public static final int Code_FT5822_WRITE_CONFIG = 19;
    public static final int Code_FT5822_PANELDIFFER_TEST = 20;
    public static final int Code_FT5822_PANELDIFFER_UNIFORMITY_TEST = 21;
    public static final int Code_FT5822_LCM_ID_TEST = 22;
    public static final int Code_FT5822_DOWNLOAD_AFTER_TEST = 23;
    /**
     * Code 24 is the highest code, leaving indices 25 to 31 of m_bTestItem free for more items
     * before a new code would throw ArrayIndexOutOfBoundsException.
     */
    public static final int Code_FT5822_JUDEG_NORMALIZE_TYPE = 24;

    //-------------------------------------------
    // m_iBasic_Threshold 的下标
    // 在XML文件中，这些参数是以字符串的形式出现
    //-------------------------------------------
    public static final int ChannelNumTest_TxNum = 0;
    public static final int ChannelNumTest_RxNum = 1;
    public static final int RawDataTest_Min = 2;
    public static final int RawDataTest_Max = 3;
    public static final int RawDataTest_Low_Min = 4;
    public static final int RawDataTest_Low_Max = 5;
    public static final int RawDataTest_High_Min = 6;
    public static final int RawDataTest_High_Max = 7;
    public static final int RawDataTest_LowFreq = 8;
    public static final int RawDataTest_HighFreq = 9;
    public static final int PanelDifferTest_Min = 10;
    public static final int PanelDifferTest_Max = 11;

    public static final int UniformityTest_Tx_Hole = 12;
    public static final int UniformityTest_Rx_Hole = 13;
    public static final int UniformityTest_MinMax_Hole = 14;
    public static final int UniformityTest_Check_Tx = 15;
    public static final int UniformityTest_Check_Rx = 16;
    public static final int UniformityTest_Check_MinMax = 17;
    public static final int SCapRawDataTest_OFF_Min = 18;
    public static final int SCapRawDataTest_OFF_Max = 19;
    public static final int SCapRawDataTest_ON_Min = 20;
    public static final int SCapRawDataTest_ON_Max = 21;
    public static final int SCapRawDataTest_SetWaterproof_OFF = 22;
    public static final int SCapRawDataTest_SetWaterproof_ON = 23;
    public static final int SCapCbTest_OFF_Min = 24;
    public static final int SCapCbTest_OFF_Max = 25;
    public static final int SCapCbTest_ON_Min = 26;
    public static final int SCapCbTest_ON_Max = 27;
    public static final int ScapCBTest_SetWaterproof_OFF = 28;
    public static final int ScapCBTest_SetWaterproof_ON = 29;
    public static final int WeakShortTest_CG = 30;
    public static final int WeakShortTest_CC = 31;

    /**
     * From this point the indices stop describing raw-data limits and cover firmware, factory ID
     * and noise settings. They are still plain positions in the same int array.
     */
    public static final int FW_VER_VALUE = 32;
    public static final int Factory_ID_Number = 33;
    public static final int NoiseTest_Max = 34;
    public static final int NoiseTest_Frames = 35;
    public static final int NoiseTest_Time = 36;
    public static final int NoiseTest_SampeMode = 37;
    public static final int NoiseTest_NoiseMode = 38;
    public static final int NoiseTest_ShowTip = 39;
    public static final int NoiseTest_GloveMode = 40;
    public static final int NoiseTest_RawdataMin = 41;
    public static final int GloveNoiseTest_Coefficient = 42;

    /**
     * These five diagonal indices are loaded like the others but are read nowhere else in this
     * class.
     */
    public static final int Distance_Diagonal = 43;
    public static final int Type_Diagonal = 44;
    public static final int MaxNG_Diagonal = 45;
    public static final int LimitTime_Diagonal = 46;
    public static final int LinearityCheck_Diagonal = 47;

    /**
     * The in-cell touch and key settings (48 to 50) have their own indices, separate from the
     * non-in-cell ones at 51 to 53, so both sets can be held at once.
     */
    public static final int SET_TOUCH_THRESHOLD_INCELL = 48;
    public static final int Key_Div_Number_Incell = 49;
    public static final int Preserved_key_threshold_Incell = 50;

    public static final int SET_TOUCH_THRESHOLD = 51;
    public static final int Key_Div_Number = 52;
    public static final int Preserved_key_threshold = 53;
    public static final int NoiseThreshold_Choose = 54;
    /**
     * Index 55 is the only threshold whose default is not 0; Load_Basic_Threshold passes 50 for
     * it.
     */
    public static final int NoiseTest_Threshold = 55;

    /**
     * Sizes the inherited arrays before any Load_ method runs. Those methods write into the arrays
     * by index and do not allocate them themselves.
     */
    public FT_Config_FT5822() {
        // Holds 32 flags, enough for codes 0 to 24. A newly created Java boolean array starts as
        // all false.
        m_bTestItem = new boolean[32];
        // Holds 128 ints, enough for indices 0 to 55. A newly created int array starts as all
        // zeros, which is also the value Load_SpecialSet would see if it ran before
        // Load_Basic_Threshold.
        m_iBasic_Threshold = new int[128];
    }

    /**
     * Reads one "TestItem" key per code and passes false as the default. For example, code 7 is
     * set from the RAWDATA_TEST key.
     */
    @Override
    protected void Load_TestItem() {
        // Codes 0, 1, 2, 19 and 24 are not assigned in this method, so their slots keep whatever
        // value they already hold.
        m_bTestItem[Code_FT5822_FACTORY_ID_TEST] = GetParamValue( "TestItem", "FACTORY_ID_TEST", false );
        m_bTestItem[Code_FT5822_PROJECT_CODE_TEST] = GetParamValue( "TestItem", "PROJECT_CODE_TEST", false );
        m_bTestItem[Code_FT5822_FW_VERSION_TEST] = GetParamValue( "TestItem", "FW_VERSION_TEST", false );
        m_bTestItem[Code_FT5822_IC_VERSION_TEST] = GetParamValue( "TestItem", "IC_VERSION_TEST", false );
        m_bTestItem[Code_FT5822_RAWDATA_TEST] = GetParamValue( "TestItem", "RAWDATA_TEST", false );
        // The key string differs from the constant name (ADC_DETECT_TEST versus ADCDETECT).
        // Renaming the constant does not change which key is read.
        m_bTestItem[Code_FT5822_ADCDETECT_TEST] = GetParamValue( "TestItem", "ADC_DETECT_TEST", false );
        m_bTestItem[Code_FT5822_SCAP_CB_TEST] = GetParamValue( "TestItem", "SCAP_CB_TEST", false );
        m_bTestItem[Code_FT5822_SCAP_RAWDATA_TEST] = GetParamValue( "TestItem", "SCAP_RAWDATA_TEST", false );
        m_bTestItem[Code_FT5822_CHANNEL_NUM_TEST] = GetParamValue( "TestItem", "CHANNEL_NUM_TEST", false );
        m_bTestItem[Code_FT5822_INT_PIN_TEST] = GetParamValue( "TestItem", "INT_PIN_TEST", false );
        m_bTestItem[Code_FT5822_RESET_PIN_TEST] = GetParamValue( "TestItem", "RESET_PIN_TEST", false );
        m_bTestItem[Code_FT5822_NOISE_TEST] = GetParamValue( "TestItem", "NOISE_TEST", false );
        m_bTestItem[Code_FT5822_WEAK_SHORT_CIRCUIT_TEST] = GetParamValue( "TestItem", "WEAK_SHORT_CIRCUIT_TEST", false );
        m_bTestItem[Code_FT5822_UNIFORMITY_TEST] = GetParamValue( "TestItem", "UNIFORMITY_TEST", false );
        m_bTestItem[Code_FT5822_CM_TEST] = GetParamValue( "TestItem", "CM_TEST", false );
        m_bTestItem[Code_FT5822_RAWDATA_MARGIN_TEST] = GetParamValue( "TestItem", "RAWDATA_MARGIN_TEST", false );
        // The key adds an underscore ("PANEL_DIFFER_TEST") that the constant name lacks. Keep the
        // string as it is when editing the constant.
        m_bTestItem[Code_FT5822_PANELDIFFER_TEST] = GetParamValue( "TestItem", "PANEL_DIFFER_TEST", false);
        m_bTestItem[Code_FT5822_PANELDIFFER_UNIFORMITY_TEST] = GetParamValue( "TestItem", "PANEL_DIFFER_UNIFORMITY_TEST", false);
        // LCM_ID_TEST and DOWNLOAD_AFTER_TEST follow the same pattern, writing to codes 22 and 23.
        m_bTestItem[Code_FT5822_LCM_ID_TEST] =GetParamValue("TestItem", "LCM_ID_TEST", false);
        m_bTestItem[Code_FT5822_DOWNLOAD_AFTER_TEST] =GetParamValue("TestItem", "DOWNLOAD_AFTER_TEST", false);

    }

    /**
     * Reads every "Basic_Threshold" key into the slot of the same name. The third argument is the
     * integer default passed to GetParamValue, and it is 0 for every key except
     * NoiseTest_Threshold.
     */
    @Override
    protected void Load_Basic_Threshold() {

        // The key strings here match the constant names exactly, so a search for a key name finds
        // its index constant too.
        m_iBasic_Threshold[ChannelNumTest_TxNum] = GetParamValue( "Basic_Threshold", "ChannelNumTest_TxNum", 0 );
        m_iBasic_Threshold[ChannelNumTest_RxNum] = GetParamValue( "Basic_Threshold", "ChannelNumTest_RxNum", 0 );
        m_iBasic_Threshold[RawDataTest_Min] = GetParamValue( "Basic_Threshold", "RawDataTest_Min", 0 );
        m_iBasic_Threshold[RawDataTest_Max] = GetParamValue( "Basic_Threshold", "RawDataTest_Max", 0 );
        m_iBasic_Threshold[RawDataTest_Low_Min] = GetParamValue( "Basic_Threshold", "RawDataTest_Low_Min", 0 );
        m_iBasic_Threshold[RawDataTest_Low_Max] = GetParamValue( "Basic_Threshold", "RawDataTest_Low_Max", 0 );
        m_iBasic_Threshold[RawDataTest_High_Min] = GetParamValue( "Basic_Threshold", "RawDataTest_High_Min", 0 );
        m_iBasic_Threshold[RawDataTest_High_Max] = GetParamValue( "Basic_Threshold", "RawDataTest_High_Max", 0 );
        m_iBasic_Threshold[RawDataTest_LowFreq] = GetParamValue( "Basic_Threshold", "RawDataTest_LowFreq", 0 );
        m_iBasic_Threshold[RawDataTest_HighFreq] = GetParamValue( "Basic_Threshold", "RawDataTest_HighFreq", 0 );
        m_iBasic_Threshold[PanelDifferTest_Min] = GetParamValue( "Basic_Threshold", "PanelDifferTest_Min", 0 );
        m_iBasic_Threshold[PanelDifferTest_Max] = GetParamValue( "Basic_Threshold", "PanelDifferTest_Max", 0 );
        m_iBasic_Threshold[UniformityTest_Tx_Hole] = GetParamValue( "Basic_Threshold", "UniformityTest_Tx_Hole", 0 );
        m_iBasic_Threshold[UniformityTest_Rx_Hole] = GetParamValue( "Basic_Threshold", "UniformityTest_Rx_Hole", 0 );
        m_iBasic_Threshold[UniformityTest_MinMax_Hole] = GetParamValue( "Basic_Threshold", "UniformityTest_MinMax_Hole", 0 );
        m_iBasic_Threshold[UniformityTest_Check_Tx] = GetParamValue( "Basic_Threshold", "UniformityTest_Check_Tx", 0 );
        m_iBasic_Threshold[UniformityTest_Check_Rx] = GetParamValue( "Basic_Threshold", "UniformityTest_Check_Rx", 0 );
        m_iBasic_Threshold[UniformityTest_Check_MinMax] = GetParamValue( "Basic_Threshold", "UniformityTest_Check_MinMax", 0 );
        m_iBasic_Threshold[SCapRawDataTest_OFF_Min] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_OFF_Min", 0 );
        m_iBasic_Threshold[SCapRawDataTest_OFF_Max] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_OFF_Max", 0 );
        m_iBasic_Threshold[SCapRawDataTest_ON_Min] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_ON_Min", 0 );
        m_iBasic_Threshold[SCapRawDataTest_ON_Max] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_ON_Max", 0 );
        m_iBasic_Threshold[SCapRawDataTest_SetWaterproof_OFF] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_SetWaterproof_OFF", 0 );
        m_iBasic_Threshold[SCapRawDataTest_SetWaterproof_ON] = GetParamValue( "Basic_Threshold", "SCapRawDataTest_SetWaterproof_ON", 0 );
        m_iBasic_Threshold[SCapCbTest_OFF_Min] = GetParamValue( "Basic_Threshold", "SCapCbTest_OFF_Min", 0 );
        m_iBasic_Threshold[SCapCbTest_OFF_Max] = GetParamValue( "Basic_Threshold", "SCapCbTest_OFF_Max", 0 );
        m_iBasic_Threshold[SCapCbTest_ON_Min] = GetParamValue( "Basic_Threshold", "SCapCbTest_ON_Min", 0 );
        m_iBasic_Threshold[SCapCbTest_ON_Max] = GetParamValue( "Basic_Threshold", "SCapCbTest_ON_Max", 0 );
        m_iBasic_Threshold[ScapCBTest_SetWaterproof_OFF] = GetParamValue( "Basic_Threshold", "ScapCBTest_SetWaterproof_OFF", 0 );
        m_iBasic_Threshold[ScapCBTest_SetWaterproof_ON] = GetParamValue( "Basic_Threshold", "ScapCBTest_SetWaterproof_ON", 0 );
        m_iBasic_Threshold[WeakShortTest_CG] = GetParamValue( "Basic_Threshold", "WeakShortTest_CG", 0 );
        m_iBasic_Threshold[WeakShortTest_CC] = GetParamValue( "Basic_Threshold", "WeakShortTest_CC", 0 );
        // Indices 32 and 33 sit in the same int array as the limits. The firmware version and
        // factory ID are therefore handled as ints here.
        m_iBasic_Threshold[FW_VER_VALUE] = GetParamValue( "Basic_Threshold", "FW_VER_VALUE", 0 );
        m_iBasic_Threshold[Factory_ID_Number] = GetParamValue( "Basic_Threshold", "Factory_ID_Number", 0 );
        m_iBasic_Threshold[NoiseTest_Max] = GetParamValue( "Basic_Threshold", "NoiseTest_Max", 0 );
        m_iBasic_Threshold[NoiseTest_Frames] = GetParamValue( "Basic_Threshold", "NoiseTest_Frames", 0 );
        m_iBasic_Threshold[NoiseTest_Time] = GetParamValue( "Basic_Threshold", "NoiseTest_Time", 0 );
        m_iBasic_Threshold[NoiseTest_SampeMode] = GetParamValue( "Basic_Threshold", "NoiseTest_SampeMode", 0 );
        m_iBasic_Threshold[NoiseTest_NoiseMode] = GetParamValue( "Basic_Threshold", "NoiseTest_NoiseMode", 0 );
        m_iBasic_Threshold[NoiseTest_ShowTip] = GetParamValue( "Basic_Threshold", "NoiseTest_ShowTip", 0 );
        m_iBasic_Threshold[NoiseTest_GloveMode] = GetParamValue( "Basic_Threshold", "NoiseTest_GloveMode", 0 );

        // The blank line before this call has no effect. Indices 41 and 42 belong to the same
        // contiguous noise range as 34 to 40.
        m_iBasic_Threshold[NoiseTest_RawdataMin] = GetParamValue( "Basic_Threshold", "NoiseTest_RawdataMin", 0 );
        m_iBasic_Threshold[GloveNoiseTest_Coefficient] = GetParamValue( "Basic_Threshold", "GloveNoiseTest_Coefficient", 0 );

        m_iBasic_Threshold[Distance_Diagonal] = GetParamValue( "Basic_Threshold", "Distance_Diagonal", 0 );
        m_iBasic_Threshold[Type_Diagonal] = GetParamValue( "Basic_Threshold", "Type_Diagonal", 0 );
        m_iBasic_Threshold[MaxNG_Diagonal] = GetParamValue( "Basic_Threshold", "MaxNG_Diagonal", 0 );
        m_iBasic_Threshold[LimitTime_Diagonal] = GetParamValue( "Basic_Threshold", "LimitTime_Diagonal", 0 );
        m_iBasic_Threshold[LinearityCheck_Diagonal] = GetParamValue( "Basic_Threshold", "LinearityCheck_Diagonal", 0 );
        m_iBasic_Threshold[SET_TOUCH_THRESHOLD_INCELL] = GetParamValue( "Basic_Threshold", "SET_TOUCH_THRESHOLD_INCELL", 0 );
        m_iBasic_Threshold[Key_Div_Number_Incell] = GetParamValue( "Basic_Threshold", "Key_Div_Number_Incell", 0 );
        m_iBasic_Threshold[Preserved_key_threshold_Incell] = GetParamValue( "Basic_Threshold", "Preserved_key_threshold_Incell", 0 );
        m_iBasic_Threshold[SET_TOUCH_THRESHOLD] = GetParamValue( "Basic_Threshold", "SET_TOUCH_THRESHOLD", 0 );
        m_iBasic_Threshold[Key_Div_Number] = GetParamValue( "Basic_Threshold", "Key_Div_Number", 0 );
        m_iBasic_Threshold[Preserved_key_threshold] = GetParamValue( "Basic_Threshold", "Preserved_key_threshold", 0 );
        m_iBasic_Threshold[NoiseThreshold_Choose] = GetParamValue( "Basic_Threshold", "NoiseThreshold_Choose", 0 );
        // Passes 50 as the default for index 55. Every earlier call in this method passes 0.
        m_iBasic_Threshold[NoiseTest_Threshold] = GetParamValue( "Basic_Threshold", "NoiseTest_Threshold", 50 );
    }


    /**
     * Each call hands GetParamValue a section, a key string, a per-node array field and a basic
     * threshold. That threshold is read from m_iBasic_Threshold at call time, so
     * Load_Basic_Threshold needs to have run first or every last argument here is the 0 left by
     * the constructor.
     */
    @Override
    protected void Load_SpecialSet() {
        // The raw-data node arrays use the Low and High limits (indices 4 to 7). The plain
        // RawDataTest_Min and RawDataTest_Max at 2 and 3 are not passed here.
        GetParamValue( "SpecialSet","RawData_Min_Low_Tx",m_RawDataTest_Low_Min_Node,m_iBasic_Threshold[RawDataTest_Low_Min]);
        GetParamValue( "SpecialSet","RawData_Max_Low_Tx",m_RawDataTest_Low_Max_Node,m_iBasic_Threshold[RawDataTest_Low_Max]);
        GetParamValue( "SpecialSet","RawData_Min_High_Tx",m_RawDataTest_High_Min_Node,m_iBasic_Threshold[RawDataTest_High_Min]);
        GetParamValue( "SpecialSet","RawData_Max_High_Tx",m_RawDataTest_High_Max_Node,m_iBasic_Threshold[RawDataTest_High_Max]);
        // Panel-differ node arrays take the PanelDifferTest limits at indices 10 and 11, paired as
        // Min with Min and Max with Max.
        GetParamValue("SpecialSet", "Panel_Differ_Min_Tx",m_PanelDifferTest_Min_Node,m_iBasic_Threshold[PanelDifferTest_Min]);
        GetParamValue( "SpecialSet","Panel_Differ_Max_Tx",m_PanelDifferTest_Max_Node,m_iBasic_Threshold[PanelDifferTest_Max]);

        // The ScapRawData keys end in an underscore, unlike the "_Tx" raw-data keys above, and
        // each array is paired with the SCapRawDataTest limit of the same ON/OFF state and bound.
        GetParamValue( "SpecialSet","ScapRawData_ON_Max_",             m_ScapRawData_ON_Max_Node,m_iBasic_Threshold[SCapRawDataTest_ON_Max]);
        GetParamValue( "SpecialSet","ScapRawData_ON_Min_",             m_ScapRawData_ON_Min_Node,m_iBasic_Threshold[SCapRawDataTest_ON_Min]);
        GetParamValue( "SpecialSet","ScapRawData_OFF_Max_",            m_ScapRawData_OFF_Max_Node,m_iBasic_Threshold[SCapRawDataTest_OFF_Max]);
        GetParamValue( "SpecialSet","ScapRawData_OFF_Min_",            m_ScapRawData_OFF_Min_Node,m_iBasic_Threshold[SCapRawDataTest_OFF_Min]);

        // SCap CB arrays follow the same Max-then-Min, ON-then-OFF order as the raw-data calls,
        // using indices 24 to 27. The waterproof indices 28 and 29 are not passed.
        GetParamValue( "SpecialSet","ScapCB_ON_Max_",              m_ScapCB_ON_Max_Node,m_iBasic_Threshold[SCapCbTest_ON_Max]);
        GetParamValue( "SpecialSet","ScapCB_ON_Min_",              m_ScapCB_ON_Min_Node,m_iBasic_Threshold[SCapCbTest_ON_Min]);
        GetParamValue( "SpecialSet","ScapCB_OFF_Max_",             m_ScapCB_OFF_Max_Node,m_iBasic_Threshold[SCapCbTest_OFF_Max]);
        GetParamValue( "SpecialSet","ScapCB_OFF_Min_",             m_ScapCB_OFF_Min_Node,m_iBasic_Threshold[SCapCbTest_OFF_Min]);
    }

    /**
     * Reads the two invalid-node arrays from the "INVALID_NODE" section and passes true as the
     * last argument of each call.
     */
    @Override
    protected void Load_INVALID_NODE() {
        // InvalidNode and InvalidNodeS fill separate inherited arrays, m_bInvalidNode and
        // m_bInvalidNodeS. Both calls pass the same true default.
        GetParamValue( "INVALID_NODE", "InvalidNode", m_bInvalidNode, true );
        GetParamValue( "INVALID_NODE", "InvalidNodeS", m_bInvalidNodeS, true );
    }

    /**
     * An empty override, so for this class nothing happens in this step. The FT_Config version is
     * not called, because there is no super call.
     */
    @Override
    protected void Load_Config() {

    }

}
