/*
 * Holds the FT6X36 settings for a touch-panel test. Two independent sets of int constants serve as
 * array indexes: threshold slots 0 to 51 for m_iBasic_Threshold, and test-item codes 0 to 22 for
 * m_bTestItem. Both arrays are declared outside this class and sized in the constructor.
 * Load_TestItem fills the boolean flags from the "TestItem" section and Load_Basic_Threshold fills
 * the ints from "Basic_Threshold". Load_SpecialSet then passes some of those loaded thresholds
 * into further GetParamValue calls, so the values it uses depend on Load_Basic_Threshold having
 * run first.
 */
package com.prirorex.tp.test;

/**
 * The arrays and the m_RawDataTest_Min-style fields used below are not declared here, so they come
 * from FT_Config or one of its ancestors; this subclass only sizes the arrays and supplies the
 * section and key names.
 */
public class FT_Config_FT6X36 extends FT_Config {
	/*Basic Threshold Begin*/
	//RawData Test
	public static final int RawDataTest_Min = 0;
	public static final int RawDataTest_Max = 1;

	//CB Test
	public static final int CBTest_Min = 2;
	public static final int CBTest_Max = 3;

	//DeltaCB Test
	public static final int DeltaCbTest_Base = 4;
	public static final int DeltaCbTest_Include_Key_Test = 5;
	public static final int DeltaCbTest_Differ_Max = 6;
	public static final int DeltaCbTest_Key_Differ_Max = 7;
	public static final int DeltaCbTest_Deviation_S1 = 8;
	public static final int DeltaCbTest_Deviation_S2 = 9;
	public static final int DeltaCbTest_Deviation_S3 = 10;
	public static final int DeltaCbTest_Deviation_S4 = 11;
	public static final int DeltaCbTest_Deviation_S5 = 12;
	public static final int DeltaCbTest_Deviation_S6 = 13;
	public static final int DeltaCbTest_Set_Critical = 14;
	public static final int DeltaCbTest_Critical_S1 = 15;
	public static final int DeltaCbTest_Critical_S2 = 16;
	public static final int DeltaCbTest_Critical_S3 = 17;
	public static final int DeltaCbTest_Critical_S4 = 18;
	public static final int DeltaCbTest_Critical_S5 = 19;
	public static final int DeltaCbTest_Critical_S6 = 20;

	//ChannelDeviation Test
	public static final int ChannelsDeviationTest_Deviation_S1 = 21;
	public static final int ChannelsDeviationTest_Deviation_S2 = 22;
	public static final int ChannelsDeviationTest_Deviation_S3 = 23;
	public static final int ChannelsDeviationTest_Deviation_S4 = 24;
	public static final int ChannelsDeviationTest_Deviation_S5 = 25;
	public static final int ChannelsDeviationTest_Deviation_S6 = 26;
	public static final int ChannelsDeviationTest_Set_Critical = 27;
	public static final int ChannelsDeviationTest_Critical_S1 = 28;
	public static final int ChannelsDeviationTest_Critical_S2 = 29;
	public static final int ChannelsDeviationTest_Critical_S3 = 30;
	public static final int ChannelsDeviationTest_Critical_S4 = 31;
	public static final int ChannelsDeviationTest_Critical_S5 = 32;
	public static final int ChannelsDeviationTest_Critical_S6 = 33;

	//TwoSidesDeviation Test
	public static final int TwoSidesDeviationTest_Deviation_S1 = 34;
	public static final int TwoSidesDeviationTest_Deviation_S2 = 35;
	public static final int TwoSidesDeviationTest_Deviation_S3 = 36;
	public static final int TwoSidesDeviationTest_Deviation_S4 = 37;
	public static final int TwoSidesDeviationTest_Deviation_S5 = 38;
	public static final int TwoSidesDeviationTest_Deviation_S6 = 39;
	public static final int TwoSidesDeviationTest_Set_Critical = 40;
	public static final int TwoSidesDeviationTest_Critical_S1 = 41;
	public static final int TwoSidesDeviationTest_Critical_S2 = 42;
	public static final int TwoSidesDeviationTest_Critical_S3 = 43;
	public static final int TwoSidesDeviationTest_Critical_S4 = 44;
	public static final int TwoSidesDeviationTest_Critical_S5 = 45;
	public static final int TwoSidesDeviationTest_Critical_S6 = 46;

	//ChannelNum Test
	public static final int ChannelNumTest_ChannelNum = 47;
	public static final int ChannelNumTest_KeyNum = 48;

	//ChannelShort
	public static final int ChannelShortTest_K1 = 49;
	public static final int ChannelShortTest_K2 = 50;
	public static final int ChannelShortTest_CB = 51;
	/*Basic Threshold End*/


	public static final int Code_FT6X36_ENTER_FACTORY_MODE = 0;
	public static final int Code_FT6X36_DOWNLOAD = 1;
	public static final int Code_FT6X36_UPGRADE = 2;

	//Test item
	public static final int Code_FT6X36_FACTORY_ID_TEST = 3;
	public static final int Code_FT6X36_PROJECT_CODE_TEST = 4;
	public static final int Code_FT6X36_FW_VERSION_TEST = 5;
	public static final int Code_FT6X36_IC_VERSION_TEST = 6;
	public static final int Code_FT6X36_RAWDATA_TEST = 7;
	public static final int Code_FT6X36_CHANNEL_NUM_TEST = 8;
	public static final int Code_FT6X36_CHANNEL_SHORT_TEST = 9;
	public static final int Code_FT6X36_INT_PIN_TEST = 10;
	public static final int Code_FT6X36_RESET_PIN_TEST = 11;
	public static final int Code_FT6X36_NOISE_TEST = 12;
	public static final int Code_FT6X36_CB_TEST = 13;
	public static final int Code_FT6X36_DELTA_CB_TEST = 14;
	public static final int Code_FT6X36_CHANNELS_DEVIATION_TEST = 15;
	public static final int Code_FT6X36_TWO_SIDES_DEVIATION_TEST = 16;
	public static final int Code_FT6X36_FPC_SHORT_TEST = 17;
	public static final int Code_FT6X36_FPC_OPEN_TEST = 18;
	public static final int Code_FT6X36_SREF_OPEN_TEST = 19;
	public static final int Code_FT6X36_TE_TEST = 20;
	public static final int Code_FT6X36_CB_DEVIATION_TEST = 21;
	public static final int Code_FT6X36_WRITE_CONFIG = 22;

	/**
	 * Only allocates storage; every slot starts as false or 0 until the Load_ methods run.
	 */
	public FT_Config_FT6X36() {
		// 23 = Code_FT6X36_WRITE_CONFIG (22) + 1, so every code from 0 to 22 is a valid index.
		m_bTestItem = new boolean[23];
		// 52 = ChannelShortTest_CB (51) + 1, so every threshold constant is a valid index.
		m_iBasic_Threshold = new int[52];
	}
	
	/**
	 * Reads one boolean per item from the "TestItem" section, always passing false as the third
	 * argument. Each key is the constant name without the "Code_FT6X36_" prefix; for example,
	 * Code_FT6X36_NOISE_TEST = 12 fills m_bTestItem[12] from key "NOISE_TEST".
	 */
	protected void Load_TestItem() {
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_FACTORY_ID_TEST] = GetParamValue("TestItem","FACTORY_ID_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_PROJECT_CODE_TEST] = GetParamValue("TestItem","PROJECT_CODE_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_FW_VERSION_TEST] = GetParamValue("TestItem","FW_VERSION_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_IC_VERSION_TEST] = GetParamValue("TestItem","IC_VERSION_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_RAWDATA_TEST] = GetParamValue("TestItem","RAWDATA_TEST",false);
		
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_CHANNEL_NUM_TEST] = GetParamValue("TestItem","CHANNEL_NUM_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_CHANNEL_SHORT_TEST] = GetParamValue("TestItem","CHANNEL_SHORT_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_INT_PIN_TEST] = GetParamValue("TestItem","INT_PIN_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_RESET_PIN_TEST] = GetParamValue("TestItem","RESET_PIN_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_NOISE_TEST] = GetParamValue("TestItem","NOISE_TEST",false);
		
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_CB_TEST] = GetParamValue("TestItem","CB_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_DELTA_CB_TEST] = GetParamValue("TestItem","DELTA_CB_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_CHANNELS_DEVIATION_TEST] = GetParamValue("TestItem","CHANNELS_DEVIATION_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_TWO_SIDES_DEVIATION_TEST] = GetParamValue("TestItem","TWO_SIDES_DEVIATION_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_FPC_SHORT_TEST] = GetParamValue("TestItem","FPC_SHORT_TEST",false);
		
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_FPC_OPEN_TEST] = GetParamValue("TestItem","FPC_OPEN_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_SREF_OPEN_TEST] = GetParamValue("TestItem","SREF_OPEN_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_TE_TEST] = GetParamValue("TestItem","TE_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_CB_DEVIATION_TEST] = GetParamValue("TestItem","CB_DEVIATION_TEST",false);
		m_bTestItem[FT_Config_FT6X36.Code_FT6X36_WRITE_CONFIG] = GetParamValue("TestItem","WRITE_CONFIG",false);
	}

	/**
	 * Reads all 52 threshold slots from the "Basic_Threshold" section, passing 0 as the third
	 * argument each time. Keys match the constant names exactly, so m_iBasic_Threshold[9] comes
	 * from key "DeltaCbTest_Deviation_S2".
	 */
	@Override
	protected void Load_Basic_Threshold() {
		m_iBasic_Threshold[RawDataTest_Min] = GetParamValue("Basic_Threshold","RawDataTest_Min",0);
		m_iBasic_Threshold[RawDataTest_Max] = GetParamValue("Basic_Threshold","RawDataTest_Max",0);
		m_iBasic_Threshold[CBTest_Min] = GetParamValue("Basic_Threshold","CBTest_Min",0);
		m_iBasic_Threshold[CBTest_Max] = GetParamValue("Basic_Threshold","CBTest_Max",0);
		m_iBasic_Threshold[DeltaCbTest_Base] = GetParamValue("Basic_Threshold","DeltaCbTest_Base",0);
		m_iBasic_Threshold[DeltaCbTest_Include_Key_Test] = GetParamValue("Basic_Threshold","DeltaCbTest_Include_Key_Test",0);
		m_iBasic_Threshold[DeltaCbTest_Differ_Max] = GetParamValue("Basic_Threshold","DeltaCbTest_Differ_Max",0);
		m_iBasic_Threshold[DeltaCbTest_Key_Differ_Max] = GetParamValue("Basic_Threshold","DeltaCbTest_Key_Differ_Max",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S1] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S1",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S2] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S2",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S3] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S3",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S4] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S4",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S5] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S5",0);
		m_iBasic_Threshold[DeltaCbTest_Deviation_S6] = GetParamValue("Basic_Threshold","DeltaCbTest_Deviation_S6",0);
		m_iBasic_Threshold[DeltaCbTest_Set_Critical] = GetParamValue("Basic_Threshold","DeltaCbTest_Set_Critical",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S1] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S1",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S2] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S2",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S3] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S3",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S4] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S4",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S5] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S5",0);
		m_iBasic_Threshold[DeltaCbTest_Critical_S6] = GetParamValue("Basic_Threshold","DeltaCbTest_Critical_S6",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S1] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S1",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S2] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S2",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S3] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S3",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S4] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S4",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S5] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S5",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Deviation_S6] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Deviation_S6",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Set_Critical] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Set_Critical",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S1] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S1",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S2] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S2",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S3] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S3",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S4] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S4",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S5] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S5",0);
		m_iBasic_Threshold[ChannelsDeviationTest_Critical_S6] = GetParamValue("Basic_Threshold","ChannelsDeviationTest_Critical_S6",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S1] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S1",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S2] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S2",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S3] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S3",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S4] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S4",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S5] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S5",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Deviation_S6] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Deviation_S6",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Set_Critical] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Set_Critical",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S1] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S1",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S2] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S2",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S3] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S3",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S4] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S4",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S5] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S5",0);
		m_iBasic_Threshold[TwoSidesDeviationTest_Critical_S6] = GetParamValue("Basic_Threshold","TwoSidesDeviationTest_Critical_S6",0);
		m_iBasic_Threshold[ChannelNumTest_ChannelNum] = GetParamValue("Basic_Threshold","ChannelNumTest_ChannelNum",0);
		m_iBasic_Threshold[ChannelNumTest_KeyNum] = GetParamValue("Basic_Threshold","ChannelNumTest_KeyNum",0);
		m_iBasic_Threshold[ChannelShortTest_K1] = GetParamValue("Basic_Threshold","ChannelShortTest_K1",0);
		m_iBasic_Threshold[ChannelShortTest_K2] = GetParamValue("Basic_Threshold","ChannelShortTest_K2",0);
		m_iBasic_Threshold[ChannelShortTest_CB] = GetParamValue("Basic_Threshold","ChannelShortTest_CB",0);
	}

	/**
	 * Uses the four-argument GetParamValue overload with a target field as the third argument. For
	 * five of the six calls, the last argument is a slot of m_iBasic_Threshold, so this method
	 * must run after Load_Basic_Threshold. Run earlier, it would pass the zeros left by the
	 * constructor. The keys here differ from the basic ones in places, such as "CbTest_Min" here
	 * against "CBTest_Min" there, so they are separate entries in the settings source.
	 */
	@Override
	protected void Load_SpecialSet() {
		GetParamValue("SpecialSet","RawDataTest_Min",m_RawDataTest_Min,m_iBasic_Threshold[RawDataTest_Min]);
		GetParamValue("SpecialSet","RawDataTest_Max",m_RawDataTest_Max,m_iBasic_Threshold[RawDataTest_Max]);
		GetParamValue("SpecialSet","CbTest_Min",m_CbTest_Min ,m_iBasic_Threshold[CBTest_Min]);
		GetParamValue("SpecialSet","CbTest_Max",m_CbTest_Max ,m_iBasic_Threshold[CBTest_Max]);
		// The only call whose last argument is not a threshold slot: it passes the literal 1 and
		// reads a key, "DeltaCxTest_Sort", that has no matching constant in this class.
		GetParamValue("SpecialSet","DeltaCxTest_Sort",m_DeltaCxTest_Sort ,1);
		GetParamValue("SpecialSet","DeltaCbTest_Base" , m_DeltaCbTest_Base ,m_iBasic_Threshold[DeltaCbTest_Base]);
	}
	
	/**
	 * The body is empty, so calling this on an FT_Config_FT6X36 changes no state.
	 */
	protected void Load_INVALID_NODE()
	{
	}
	
	/**
	 * The body is empty, so any configuration work for this chip happens through the other Load_
	 * methods above.
	 */
	protected void Load_Config()
	{
	}
}
