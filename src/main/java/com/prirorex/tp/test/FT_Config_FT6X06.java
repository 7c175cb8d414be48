/*
 * Holds the threshold values and on/off test switches for the FT6X06 variant of FT_Config, reading
 * each one by key name through GetParamValue. It uses two sets of int constants as array indices:
 * the parameter indices address slots in m_iBasic_Threshold, and the test item codes address slots
 * in m_bTestItem. The constructor allocates both arrays. Load_Basic_Threshold then fills the
 * thresholds from the "Basic_Threshold" section, and Load_TestItem fills the switches from the
 * "TestItem" section, so the arrays must exist before those loaders run. The other three overrides
 * have empty bodies and read nothing.
 */
package com.prirorex.tp.test;

/**
 * Supplies the FT6X06 array sizes and the mapping from config keys to array slots. The arrays and
 * GetParamValue are inherited from FT_Config.
 */
public class FT_Config_FT6X06 extends FT_Config
{
	//////////////////////////////////////////////////////////////////////////////////////////////
	// parameter index
	//////////////////////////////////////////////////////////////////////////////////////////////
	public static final int FW_VER_VALUE = 0;
	/**
	 * Together with FW_VER_VALUE above, indices 0 to 3 name identity values, but
	 * Load_Basic_Threshold writes none of them. In this class these slots keep the 0 that a
	 * freshly allocated int array holds.
	 */
	public static final int Factory_ID_Number = 1;
	public static final int IC_Version = 2;
	public static final int Project_Code = 3;
		
	/**
	 * Threshold slots run from 4 to 55 with no gaps, and each one is loaded under a key spelled
	 * exactly like its constant. A new threshold therefore needs an unused index below 64 (the
	 * array length) and a matching line in Load_Basic_Threshold.
	 */
	public static final int RawDataTest_Min = 4;
	public static final int RawDataTest_Max = 5;	
	public static final int CiTest_Min = 6;
	public static final int CiTest_Max = 7;
	/**
	 * The four DeltaCiTest settings that come before its per-suffix values take slots 8 to 11.
	 */
	public static final int DeltaCiTest_Base = 8;
	public static final int DeltaCiTest_Include_Key_Test = 9;
	public static final int DeltaCiTest_Differ_Max = 10;
	public static final int DeltaCiTest_Key_Differ_Max = 11;
	/**
	 * From here, DeltaCiTest takes a block of thirteen consecutive slots: six Deviation values S1
	 * to S6, one Set_Critical value, then six Critical values S1 to S6. ChannelsDeviationTest
	 * repeats the same layout from 25 and TwoSidesDeviationTest from 38. For example,
	 * TwoSidesDeviationTest_Critical_S1 is 38 + 7 = 45.
	 */
	public static final int DeltaCiTest_Deviation_S1 = 12;
	public static final int DeltaCiTest_Deviation_S2 = 13;
	public static final int DeltaCiTest_Deviation_S3 = 14;
	public static final int DeltaCiTest_Deviation_S4 = 15;
	public static final int DeltaCiTest_Deviation_S5 = 16;
	public static final int DeltaCiTest_Deviation_S6 = 17;
	public static final int DeltaCiTest_Set_Critical = 18;
	public static final int DeltaCiTest_Critical_S1 = 19;
	public static final int DeltaCiTest_Critical_S2 = 20;
	public static final int DeltaCiTest_Critical_S3 = 21;
	public static final int DeltaCiTest_Critical_S4 = 22;
	public static final int DeltaCiTest_Critical_S5 = 23;
	public static final int DeltaCiTest_Critical_S6 = 24;
	/**
	 * The ChannelsDeviationTest block spans 25 to 37, ending exactly where TwoSidesDeviationTest
	 * starts at 38, so inserting a constant inside a block means shifting every later index.
	 */
	public static final int ChannelsDeviationTest_Deviation_S1 = 25;
	public static final int ChannelsDeviationTest_Deviation_S2 = 26;
	public static final int ChannelsDeviationTest_Deviation_S3 = 27;
	public static final int ChannelsDeviationTest_Deviation_S4 = 28;
	public static final int ChannelsDeviationTest_Deviation_S5 = 29;
	public static final int ChannelsDeviationTest_Deviation_S6 = 30;
	public static final int ChannelsDeviationTest_Set_Critical = 31;
	public static final int ChannelsDeviationTest_Critical_S1 = 32;
	public static final int ChannelsDeviationTest_Critical_S2 = 33;
	public static final int ChannelsDeviationTest_Critical_S3 = 34;
	public static final int ChannelsDeviationTest_Critical_S4 = 35;
	public static final int ChannelsDeviationTest_Critical_S5 = 36;
	public static final int ChannelsDeviationTest_Critical_S6 = 37;
	public static final int TwoSidesDeviationTest_Deviation_S1 = 38;
	public static final int TwoSidesDeviationTest_Deviation_S2 = 39;	
	public static final int TwoSidesDeviationTest_Deviation_S3 = 40;
	public static final int TwoSidesDeviationTest_Deviation_S4 = 41;	
	public static final int TwoSidesDeviationTest_Deviation_S5 = 42;

	public static final int TwoSidesDeviationTest_Deviation_S6 = 43;
	public static final int TwoSidesDeviationTest_Set_Critical = 44;
	public static final int TwoSidesDeviationTest_Critical_S1 = 45;
	public static final int TwoSidesDeviationTest_Critical_S2 = 46;
	public static final int TwoSidesDeviationTest_Critical_S3 = 47;
	public static final int TwoSidesDeviationTest_Critical_S4 = 48;
	public static final int TwoSidesDeviationTest_Critical_S5 = 49;
	public static final int TwoSidesDeviationTest_Critical_S6 = 50;
	/**
	 * Slots 51 to 55 hold single values outside the three repeated blocks. Index 55 is the highest
	 * threshold index, so slots 56 to 63 of the 64-slot array are not used by this class.
	 */
	public static final int ChannelNumTest_ChannelNum = 51;
	public static final int ChannelNumTest_KeyNum = 52;
	public static final int CiDeviation_Test_Hole = 53;
	public static final int CiDeviation_Test_Max = 54;
	public static final int Distance_Diagonal = 55;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// test item codes
	//////////////////////////////////////////////////////////////////////////////////////////////
	public static final int	Code_FT6X06_ENTER_FACTORY_MODE	= 0;
	/**
	 * Together with ENTER_FACTORY_MODE above, test item codes 0 to 18 index m_bTestItem. That
	 * array has 28 slots, so any code up to 27 fits without an ArrayIndexOutOfBoundsException.
	 */
	public static final int	Code_FT6X06_DOWNLOAD			= 1;
	public static final int	Code_FT6X06_UPGRADER			= 2;
	public static final int	Code_FT6X06_FACTORY_ID_TEST	= 3;
	public static final int	Code_FT6X06_PROJECT_CODE_TEST	= 4;
	public static final int	Code_FT6X06_FW_VERSION_TEST	= 5;
	public static final int	Code_FT6X06_IC_VERSION_TEST	= 6;
	public static final int	Code_FT6X06_RAWDATA_TEST		= 7;
	public static final int	Code_FT6X06_CHANNEL_NUM_TEST		= 8;
	public static final int	Code_FT6X06_INT_PIN_TEST		= 9;
	public static final int	Code_FT6X06_RESET_PIN_TEST	= 10;
	public static final int	Code_FT6X06_NOISE_TEST		= 11;
	
	public static final int	Code_FT6X06_CI_TEST			= 12;
	public static final int	Code_FT6X06_DELTA_CI_TEST		= 13;
	public static final int Code_FT6X06_CHANNELS_DEVIATION_TEST = 14;
	public static final int Code_FT6X06_TWO_SIDES_DEVIATION_TEST = 15;
	
	public static final int	Code_FT6X06_FPC_SHORT_TEST  = 16;
	public static final int Code_FT6X06_FPC_OPEN_TEST  = 17;
	/**
	 * SREF_OPEN_TEST is not read by Load_TestItem, nor are codes 0 to 2. In this class their slots
	 * keep the false that a new boolean array holds.
	 */
	public static final int	Code_FT6X06_SREF_OPEN_TEST  = 18;

	/**
	 * Allocates both arrays that the Load_ overrides write into. If a loader ran against an
	 * unallocated array, it would throw a NullPointerException.
	 */
	public FT_Config_FT6X06(){
		// Twenty-eight switches leave room above the highest code, 18.
		m_bTestItem = new boolean[28];
		
		// Sixty-four slots cover the highest parameter index, 55, with eight spare.
		int NumParam = 64;
		m_iBasic_Threshold = new int[NumParam];
	};
	
	/**
	 * Reads no FT6X06-specific special settings; the body is empty.
	 */
	@Override
	protected void Load_SpecialSet() {
		
	}

	/**
	 * Copies each threshold from the "Basic_Threshold" section into the slot named by its
	 * constant. For example, CiTest_Min is 6, so the value under key "CiTest_Min" lands in
	 * m_iBasic_Threshold[6].
	 */
	@Override
	protected void Load_Basic_Threshold() {
        // Each assignment stands alone, so their order does not change the result. Only the index
        // constant and the key string on each line must agree, and every call passes 0 as its last
        // argument.
        m_iBasic_Threshold[RawDataTest_Min] = GetParamValue("Basic_Threshold","RawDataTest_Min",0); 
        m_iBasic_Threshold[RawDataTest_Max] = GetParamValue("Basic_Threshold","RawDataTest_Max",0); 
        m_iBasic_Threshold[CiTest_Min] = GetParamValue("Basic_Threshold","CiTest_Min",0); 
        m_iBasic_Threshold[CiTest_Max] = GetParamValue("Basic_Threshold","CiTest_Max",0); 
        m_iBasic_Threshold[DeltaCiTest_Base] = GetParamValue("Basic_Threshold","DeltaCiTest_Base",0); 
        m_iBasic_Threshold[DeltaCiTest_Include_Key_Test] = GetParamValue("Basic_Threshold","DeltaCiTest_Include_Key_Test",0); 
        m_iBasic_Threshold[DeltaCiTest_Differ_Max] = GetParamValue("Basic_Threshold","DeltaCiTest_Differ_Max",0); 
        m_iBasic_Threshold[DeltaCiTest_Key_Differ_Max] = GetParamValue("Basic_Threshold","DeltaCiTest_Key_Differ_Max",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S1] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S1",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S2] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S2",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S3] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S3",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S4] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S4",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S5] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S5",0); 
        m_iBasic_Threshold[DeltaCiTest_Deviation_S6] = GetParamValue("Basic_Threshold","DeltaCiTest_Deviation_S6",0); 
        // Within each block, Set_Critical sits between the six Deviation keys and the six Critical
        // keys, so for DeltaCiTest it falls at 12 + 6 = 18.
        m_iBasic_Threshold[DeltaCiTest_Set_Critical] = GetParamValue("Basic_Threshold","DeltaCiTest_Set_Critical",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S1] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S1",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S2] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S2",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S3] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S3",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S4] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S4",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S5] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S5",0); 
        m_iBasic_Threshold[DeltaCiTest_Critical_S6] = GetParamValue("Basic_Threshold","DeltaCiTest_Critical_S6",0); 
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
        // The TwoSidesDeviationTest keys follow the same Deviation, Set_Critical, Critical order,
        // writing slots 38 to 50.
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
        // The last five keys fill slots 51 to 55, which are outside the repeated blocks.
        m_iBasic_Threshold[ChannelNumTest_ChannelNum] = GetParamValue("Basic_Threshold","ChannelNumTest_ChannelNum",0); 
        m_iBasic_Threshold[ChannelNumTest_KeyNum] = GetParamValue("Basic_Threshold","ChannelNumTest_KeyNum",0); 
        m_iBasic_Threshold[CiDeviation_Test_Hole] = GetParamValue("Basic_Threshold","CiDeviation_Test_Hole",0); 
        m_iBasic_Threshold[CiDeviation_Test_Max] = GetParamValue("Basic_Threshold","CiDeviation_Test_Max",0); 
        // Distance_Diagonal, at 55, is the highest slot this loader writes.
        m_iBasic_Threshold[Distance_Diagonal] = GetParamValue("Basic_Threshold","Distance_Diagonal",0); 
	}

	/**
	 * Reads fifteen switches from the "TestItem" section, using as key each constant's name
	 * without its Code_FT6X06_ prefix. For example, Code_FT6X06_CI_TEST is 12, so key "CI_TEST"
	 * sets m_bTestItem[12]. Every call passes false as its last argument, and codes 0, 1, 2 and 18
	 * are not read here.
	 */
	@Override
	protected void Load_TestItem() 
	{
		// The switches are not read in code order: 5, 3, 6 and 4 come first. Since each line
		// writes its own slot, the order has no effect on the result.
		m_bTestItem[Code_FT6X06_FW_VERSION_TEST] = GetParamValue("TestItem","FW_VERSION_TEST",false);
		m_bTestItem[Code_FT6X06_FACTORY_ID_TEST] = GetParamValue("TestItem","FACTORY_ID_TEST",false);
		m_bTestItem[Code_FT6X06_IC_VERSION_TEST] = GetParamValue("TestItem","IC_VERSION_TEST",false);
		m_bTestItem[Code_FT6X06_PROJECT_CODE_TEST] = GetParamValue("TestItem","PROJECT_CODE_TEST",false);
		
		m_bTestItem[Code_FT6X06_RAWDATA_TEST] = GetParamValue("TestItem","RAWDATA_TEST",false);
		m_bTestItem[Code_FT6X06_CI_TEST] = GetParamValue("TestItem","CI_TEST",false);
		
		m_bTestItem[Code_FT6X06_DELTA_CI_TEST] = GetParamValue("TestItem","DELTA_CI_TEST",false);
		m_bTestItem[Code_FT6X06_CHANNELS_DEVIATION_TEST] = GetParamValue("TestItem","CHANNELS_DEVIATION_TEST",false);
		m_bTestItem[Code_FT6X06_TWO_SIDES_DEVIATION_TEST] = GetParamValue("TestItem","TWO_SIDES_DEVIATION_TEST",false);
		
		// Codes 8 to 11 are read after 12 to 15, which is harmless because each line writes only
		// its own slot.
		m_bTestItem[Code_FT6X06_CHANNEL_NUM_TEST] = GetParamValue("TestItem","CHANNEL_NUM_TEST",false);
		m_bTestItem[Code_FT6X06_INT_PIN_TEST] = GetParamValue("TestItem","INT_PIN_TEST",false);
		m_bTestItem[Code_FT6X06_RESET_PIN_TEST] = GetParamValue("TestItem","RESET_PIN_TEST",false);
		m_bTestItem[Code_FT6X06_NOISE_TEST] = GetParamValue("TestItem","NOISE_TEST",false);
		
		// FPC_OPEN_TEST, at code 17, is the highest code this loader sets.
		m_bTestItem[Code_FT6X06_FPC_SHORT_TEST] = GetParamValue("TestItem","FPC_SHORT_TEST",false);
		m_bTestItem[Code_FT6X06_FPC_OPEN_TEST] = GetParamValue("TestItem","FPC_OPEN_TEST",false);
	}

	/**
	 * Reads no extra configuration for this chip; the body is empty.
	 */
	@Override
	protected void Load_Config() {
		
	}

	/**
	 * Reads no invalid-node data in this class; the body is empty.
	 */
	@Override
	protected void Load_INVALID_NODE() {
		
	}
}
