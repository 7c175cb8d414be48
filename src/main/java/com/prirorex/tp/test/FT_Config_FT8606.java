/*
 * Supplies one configuration variant by fixing the slot numbers of two arrays, creating those
 * arrays in the constructor and filling them from named keys through the inherited GetParamValue.
 * Load_Config reads the run mode, and Load_TestItem turns keys of section TestItem into on/off
 * flags in m_bTestItem. Load_Basic_Threshold turns keys of section Basic_Threshold into integers
 * in m_iBasic_Threshold, plus one string, and Load_INVALID_NODE handles two invalid-node arrays.
 * The Code_ constants are slots in the flag array and the remaining int constants are slots in the
 * threshold array, so each loader line pairs a key string with the constant of the same name.
 * Every constant must therefore stay below the size the constructor gives its array.
 */
package com.prirorex.tp.test;

public class FT_Config_FT8606 extends FT_Config{
	/**
	 * Reads only Run_Mode from section Config into m_iRun_Mode, passing 0 as the default argument;
	 * no other general setting is loaded for this variant.
	 */
	protected void Load_Config()
    {
        m_iRun_Mode = GetParamValue("Config", "Run_Mode", 0);
    }
 
    /**
     * Each line stores the flag for one key of section TestItem in the slot given by the Code_
     * constant of the same name, always passing false as the default argument. Codes 0 to 2
     * (ENTER_FACTORY_MODE, DOWNLOAD, UPGRADE) have no key here, so their slots keep the false a
     * newly allocated boolean array holds unless other code sets them. A new item needs both a
     * constant below 32 and a line here.
     */
    protected void Load_TestItem()
    {
        //Specify whether the test item needs to be tested.
        //   e.g. m_bTestItem[Code_XXX]  Code_XXX is defined in this class
        //   true : test, otherwise don't test
        m_bTestItem[Code_FT8606_FACTORY_ID_TEST]           = GetParamValue("TestItem", "FACTORY_ID_TEST", false);
        m_bTestItem[Code_FT8606_PROJECT_CODE_TEST]         = GetParamValue("TestItem", "PROJECT_CODE_TEST", false);
        m_bTestItem[Code_FT8606_FW_VERSION_TEST]           = GetParamValue("TestItem", "FW_VERSION_TEST", false);
        m_bTestItem[Code_FT8606_IC_VERSION_TEST]           = GetParamValue("TestItem", "IC_VERSION_TEST", false);
        m_bTestItem[Code_FT8606_RAWDATA_TEST]              = GetParamValue("TestItem", "RAWDATA_TEST", false);
        m_bTestItem[Code_FT8606_CHANNEL_NUM_TEST]             = GetParamValue("TestItem", "CHANNEL_NUM_TEST", false);
        m_bTestItem[Code_FT8606_CHANNEL_SHORT_TEST]  	   	 = GetParamValue("TestItem", "CHANNEL_SHORT_TEST", false);
        m_bTestItem[Code_FT8606_INT_PIN_TEST]              = GetParamValue("TestItem", "INT_PIN_TEST", false);
        m_bTestItem[Code_FT8606_RESET_PIN_TEST]            = GetParamValue("TestItem", "RESET_PIN_TEST", false);
        m_bTestItem[Code_FT8606_NOISE_TEST]          = GetParamValue("TestItem", "NOISE_TEST", false);
        m_bTestItem[Code_FT8606_CB_TEST]          = GetParamValue("TestItem", "CB_TEST", false);
        m_bTestItem[Code_FT8606_DELTA_CB_TEST]          = GetParamValue("TestItem", "DELTA_CB_TEST", false);
        m_bTestItem[Code_FT8606_CHANNELS_DEVIATION_TEST]          = GetParamValue("TestItem", "CHANNELS_DEVIATION_TEST", false);
        m_bTestItem[Code_FT8606_TWO_SIDES_DEVIATION_TEST]          = GetParamValue("TestItem", "TWO_SIDES_DEVIATION_TEST", false);
        m_bTestItem[Code_FT8606_FPC_SHORT_TEST]          = GetParamValue("TestItem", "FPC_SHORT_TEST", false);
        m_bTestItem[Code_FT8606_FPC_OPEN_TEST]          = GetParamValue("TestItem", "FPC_OPEN_TEST", false);
        m_bTestItem[Code_FT8606_SREF_OPEN_TEST]          = GetParamValue("TestItem", "SREF_OPEN_TEST", false);
        m_bTestItem[Code_FT8606_TE_TEST]          = GetParamValue("TestItem", "TE_TEST", false);
        m_bTestItem[Code_FT8606_CB_DEVIATION_TEST]          = GetParamValue("TestItem", "CB_DEVIATION_TEST", false);
        m_bTestItem[Code_FT8606_WRITE_CONFIG]          = GetParamValue("TestItem", "WRITE_CONFIG", false);
        m_bTestItem[Code_FT8606_DIFFER_TEST]          = GetParamValue("TestItem", "DIFFER_TEST", false);
        m_bTestItem[Code_FT8606_VIRTUAL_BUTTON_TEST]          = GetParamValue("TestItem", "VIRTUAL_BUTTON_TEST", false);

    }


    /**
     * Fills m_iBasic_Threshold from section Basic_Threshold, one key per slot constant with 0 as
     * the default argument. The slots written here run from 0 to 48, well inside the 128 the
     * constructor allocates, so settings can be added without resizing.
     */
    protected void Load_Basic_Threshold()
    {
        //Gets the basic threshold of the test
        //   e.g. m_iBasic_Threshold[XXX] XXX is defined in this class
        m_iBasic_Threshold[FW_VER_VALUE]                   = GetParamValue("Basic_Threshold", "FW_VER_VALUE", 0);
        m_iBasic_Threshold[Factory_ID_Number]              = GetParamValue("Basic_Threshold", "Factory_ID_Number", 0);
        m_iBasic_Threshold[IC_Version]                     = GetParamValue("Basic_Threshold", "IC_Version", 0);
        // The project code is text, so it goes to the string field m_strProjectCode instead of the
        // int array, and slot Project_Code (3) is not written by this method.
        m_strProjectCode                                   = GetParamValue("Basic_Threshold", "Project_Code", "");
        m_iBasic_Threshold[RawDataTest_Min]                = GetParamValue("Basic_Threshold", "RawDataTest_Min", 0);
        m_iBasic_Threshold[RawDataTest_Max]                = GetParamValue("Basic_Threshold", "RawDataTest_Max", 0);
        m_iBasic_Threshold[CBTest_Min]                = GetParamValue("Basic_Threshold", "CBTest_Min", 0);
        m_iBasic_Threshold[CBTest_Max]                		   = GetParamValue("Basic_Threshold", "CBTest_Max", 0);
        m_iBasic_Threshold[ChannelNumTest_ChannelX]           = GetParamValue("Basic_Threshold", "ChannelNumTest_ChannelX", 0);
        m_iBasic_Threshold[ChannelNumTest_ChannelY]           = GetParamValue("Basic_Threshold", "ChannelNumTest_ChannelY", 0);
        m_iBasic_Threshold[ChannelNumTest_KeyNum]           = GetParamValue("Basic_Threshold", "ChannelNumTest_KeyNum", 0);

        // The settings whose names end in _Diagonal occupy the consecutive slots 11 to 15.
        m_iBasic_Threshold[Distance_Diagonal]           = GetParamValue("Basic_Threshold", "Distance_Diagonal", 0);
        m_iBasic_Threshold[Type_Diagonal]           = GetParamValue("Basic_Threshold", "Type_Diagonal", 0);
        m_iBasic_Threshold[MaxNG_Diagonal]           = GetParamValue("Basic_Threshold", "MaxNG_Diagonal", 0);
        m_iBasic_Threshold[LimitTime_Diagonal]           = GetParamValue("Basic_Threshold", "LimitTime_Diagonal", 0);
        m_iBasic_Threshold[LinearityCheck_Diagonal]        = GetParamValue("Basic_Threshold", "LinearityCheck_Diagonal", 0);

        // The _Incell group (slots 16 to 18) and the plain group (slots 19 to 21) hold the same
        // three kinds of value under separate keys, and both groups are loaded every time.
        m_iBasic_Threshold[SET_TOUCH_THRESHOLD_INCELL]    = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD_INCELL", 0);
        m_iBasic_Threshold[Key_Div_Number_Incell]            = GetParamValue("Basic_Threshold", "Key_Div_Number_Incell", 0);
        m_iBasic_Threshold[Preserved_key_threshold_Incell] = GetParamValue("Basic_Threshold", "Preserved_key_threshold_Incell",0);

        m_iBasic_Threshold[SET_TOUCH_THRESHOLD]    = GetParamValue("Basic_Threshold", "SET_TOUCH_THRESHOLD", 0);
        m_iBasic_Threshold[Key_Div_Number]            = GetParamValue("Basic_Threshold", "Key_Div_Number", 0);
        m_iBasic_Threshold[Preserved_key_threshold] = GetParamValue("Basic_Threshold", "Preserved_key_threshold",0);

        // Noise test settings fill slots 22 to 27; each key string is written exactly like its
        // constant name, including NoiseTest_SampeMode.
        m_iBasic_Threshold[NoiseTest_Max]            = GetParamValue("Basic_Threshold", "NoiseTest_Max", 0);
        m_iBasic_Threshold[NoiseTest_Frames]            = GetParamValue("Basic_Threshold", "NoiseTest_Frames", 0);
        m_iBasic_Threshold[NoiseTest_Time]            = GetParamValue("Basic_Threshold", "NoiseTest_Time", 0);
        m_iBasic_Threshold[NoiseTest_SampeMode]            = GetParamValue("Basic_Threshold", "NoiseTest_SampeMode", 0);
        m_iBasic_Threshold[NoiseTest_NoiseMode]            = GetParamValue("Basic_Threshold", "NoiseTest_NoiseMode", 0);
        m_iBasic_Threshold[NoiseTest_ShowTip]            = GetParamValue("Basic_Threshold", "NoiseTest_ShowTip", 0);
        // Key count, time limit, NG limit and the use-key value fill slots 28 to 31, just before
        // the key rectangles.
        m_iBasic_Threshold[Set_Key_Num]            = GetParamValue("Basic_Threshold", "Set_Key_Num", 0);
        m_iBasic_Threshold[LimitTime_Key]            = GetParamValue("Basic_Threshold", "LimitTime_Key", 0);
        m_iBasic_Threshold[MAX_NG_Key]            = GetParamValue("Basic_Threshold", "MAX_NG_Key", 0);
        m_iBasic_Threshold[Use_Key_Value]            = GetParamValue("Basic_Threshold", "Use_Key_Value", 0);
        // Four rectangles follow, each as Left, Top, Right, Bottom: Key1 uses slots 32, 33, 35 and
        // 36, and Key2 to Key4 take 37 to 48 in groups of four, e.g. Key3 is 41 to 44.
        m_iBasic_Threshold[Key1_Left]            = GetParamValue("Basic_Threshold", "Key1_Left", 0);
        m_iBasic_Threshold[Key1_Top]            = GetParamValue("Basic_Threshold", "Key1_Top", 0);
        m_iBasic_Threshold[Key1_Right]            = GetParamValue("Basic_Threshold", "Key1_Right", 0);
        m_iBasic_Threshold[Key1_Bottom]            = GetParamValue("Basic_Threshold", "Key1_Bottom", 0);
        m_iBasic_Threshold[Key2_Left]            = GetParamValue("Basic_Threshold", "Key2_Left", 0);
        m_iBasic_Threshold[Key2_Top]            = GetParamValue("Basic_Threshold", "Key2_Top", 0);
        m_iBasic_Threshold[Key2_Right]            = GetParamValue("Basic_Threshold", "Key2_Right", 0);
        m_iBasic_Threshold[Key2_Bottom]            = GetParamValue("Basic_Threshold", "Key2_Bottom", 0);
        m_iBasic_Threshold[Key3_Left]            = GetParamValue("Basic_Threshold", "Key3_Left", 0);
        m_iBasic_Threshold[Key3_Top]            = GetParamValue("Basic_Threshold", "Key3_Top", 0);
        m_iBasic_Threshold[Key3_Right]            = GetParamValue("Basic_Threshold", "Key3_Right", 0);
        m_iBasic_Threshold[Key3_Bottom]            = GetParamValue("Basic_Threshold", "Key3_Bottom", 0);
        m_iBasic_Threshold[Key4_Left]            = GetParamValue("Basic_Threshold", "Key4_Left", 0);
        m_iBasic_Threshold[Key4_Top]            = GetParamValue("Basic_Threshold", "Key4_Top", 0);
        m_iBasic_Threshold[Key4_Right]            = GetParamValue("Basic_Threshold", "Key4_Right", 0);
        m_iBasic_Threshold[Key4_Bottom]            = GetParamValue("Basic_Threshold", "Key4_Bottom", 0);
    }

    /**
     * Both calls use the four-argument form with true as the last argument, discard any return
     * value and pass the existing m_bInvalidNode and m_bInvalidNodeS arrays along with the section
     * and key names.
     */
    protected void Load_INVALID_NODE()
    {
        GetParamValue("INVALID_NODE", "InvalidNode", m_bInvalidNode, true);
        GetParamValue("INVALID_NODE", "InvalidNodeS", m_bInvalidNodeS, true);
    }


    /**
     * Left empty: this variant reads no special settings.
     */
    protected void Load_SpecialSet()
    {
    }

	
	/**
	 * Sizes the two arrays every loader writes into: 32 flags and 128 thresholds. A slot constant
	 * at or above these sizes would make its loader line throw ArrayIndexOutOfBoundsException.
	 */
	public FT_Config_FT8606()
    {
        m_bTestItem = new boolean[32];
        m_iBasic_Threshold = new int[128];
	}

    /**
     * Slots in m_bTestItem; the highest is 24, so slots 25 to 31 of the 32 allocated are still
     * free.
     */
    final public static int Code_FT8606_ENTER_FACTORY_MODE         = 0;
    final public static int Code_FT8606_DOWNLOAD                   = 1;
    final public static int Code_FT8606_UPGRADE                    = 2;
    final public static int Code_FT8606_FACTORY_ID_TEST            = 3;
    final public static int Code_FT8606_PROJECT_CODE_TEST          = 4;
    final public static int Code_FT8606_FW_VERSION_TEST            = 5;
    final public static int Code_FT8606_IC_VERSION_TEST            = 6;
    final public static int Code_FT8606_RAWDATA_TEST               = 7; //rawdata test
    final public static int Code_FT8606_CHANNEL_NUM_TEST           = 8;//channel test
    final public static int Code_FT8606_CHANNEL_SHORT_TEST         = 9;//channel test
    final public static int Code_FT8606_INT_PIN_TEST               = 10;
    final public static int Code_FT8606_RESET_PIN_TEST             = 11;
    final public static int Code_FT8606_NOISE_TEST           = 12;
    final public static int Code_FT8606_CB_TEST           = 13;
    final public static int Code_FT8606_DELTA_CB_TEST           = 14;
    final public static int Code_FT8606_CHANNELS_DEVIATION_TEST  = 15;
    final public static int Code_FT8606_TWO_SIDES_DEVIATION_TEST = 16;
    final public static int Code_FT8606_FPC_SHORT_TEST            = 17;
    final public static int Code_FT8606_FPC_OPEN_TEST = 18;
    final public static int Code_FT8606_SREF_OPEN_TEST            = 19;
    final public static int Code_FT8606_TE_TEST            = 20;
    final public static int Code_FT8606_CB_DEVIATION_TEST          = 21;
    final public static int Code_FT8606_WRITE_CONFIG               = 22;
    final public static int Code_FT8606_DIFFER_TEST            = 23;
    final public static int Code_FT8606_VIRTUAL_BUTTON_TEST            = 24;

    //Basic Setting
    final public static int FW_VER_VALUE               			= 0;
    /**
     * Slots in m_iBasic_Threshold, each read by Load_Basic_Threshold under a key of the same name;
     * slot 3 exists in the numbering although its value is stored in m_strProjectCode.
     */
    final public static int Factory_ID_Number          			= 1;
    final public static int IC_Version                 			= 2;
    final public static int Project_Code               			= 3;
    final public static int RawDataTest_Min            			= 4;
    final public static int RawDataTest_Max           			= 5;
    final public static int CBTest_Min            = 6;
    final public static int CBTest_Max           = 7;
    final public static int ChannelNumTest_ChannelX            = 8;
    final public static int ChannelNumTest_ChannelY            = 9;
    final public static int ChannelNumTest_KeyNum            = 10;
    final public static int Distance_Diagonal			= 11;
    final public static int Type_Diagonal = 12;
    final public static int MaxNG_Diagonal = 13;
    final public static int LimitTime_Diagonal = 14;
    final public static int LinearityCheck_Diagonal = 15;
    final public static int SET_TOUCH_THRESHOLD_INCELL = 16;
    final public static int Key_Div_Number_Incell = 17;
    final public static int Preserved_key_threshold_Incell = 18;
    final public static int SET_TOUCH_THRESHOLD = 19;
    final public static int Key_Div_Number = 20;
    final public static int Preserved_key_threshold = 21;
    final public static int NoiseTest_Max = 22;
    final public static int NoiseTest_Frames = 23;
    final public static int NoiseTest_Time = 24;
    final public static int NoiseTest_SampeMode = 25;
    final public static int NoiseTest_NoiseMode = 26;
    final public static int NoiseTest_ShowTip = 27;
    final public static int Set_Key_Num = 28;
    final public static int LimitTime_Key = 29;
    final public static int MAX_NG_Key = 30;
    final public static int Use_Key_Value = 31;
    final public static int Key1_Left = 32;
    final public static int Key1_Top = 33;
    final public static int Key1_Right = 35;
    final public static int Key1_Bottom = 36;
    final public static int Key2_Left = 37;
    final public static int Key2_Top = 38;
    final public static int Key2_Right = 39;
    final public static int Key2_Bottom = 40;
    final public static int Key3_Left = 41;
    final public static int Key3_Top = 42;
    final public static int Key3_Right = 43;
    final public static int Key3_Bottom = 44;
    final public static int Key4_Left = 45;
    final public static int Key4_Top = 46;
    final public static int Key4_Right = 47;
    final public static int Key4_Bottom = 48;



}
