/*
 * Holds the settings for one touch-controller family's factory test: which test items are switched
 * on and the numeric limits each item checks against. All values are read from a sectioned
 * parameter source through the inherited GetParamValue overloads. Switches go into m_bTestItem and
 * scalar limits into m_iBasic_Threshold, both sized in the constructor and addressed by the int
 * constants declared here. Load_SpecialSet then passes those scalar limits along with inherited
 * per-node arrays, so it depends on Load_Basic_Threshold having filled the slots first. The
 * methods here only read and store values; nothing here runs a test.
 */
package com.prirorex.tp.test;

public class FT_Config_FT5X36 extends FT_Config {

	/**
	 * Test-item codes are indexes into m_bTestItem and run from 0 to 27, so the constructor's
	 * length of 28 covers every one. Codes 0 to 2 are never assigned in Load_TestItem, so here
	 * they keep the array's initial false.
	 */
	public static final int Code_FT5X36_ENTER_FACTORY_MODE = 0;
	public static final int Code_FT5X36_DOWNLOAD = 1;
	public static final int Code_FT5X36_UPGRADER = 2;
	public static final int Code_FT5X36_FACTORY_ID_TEST = 3;
	public static final int Code_FT5X36_PROJECT_CODE_TEST = 4;
	public static final int Code_FT5X36_FW_VERSION_TEST = 5;
	public static final int Code_FT5X36_IC_VERSION_TEST = 6;
	public static final int Code_FT5X36_RAWDATA_TEST = 7;
	public static final int Code_FT5X36_PANEL_DIFFER_TEST = 8;
	public static final int Code_FT5X36_RX_SHORT_TEST = 9;
	public static final int Code_FT5X36_TX_SHORT_TEST = 10;
	public static final int Code_FT5X36_SCAP_CB_TEST = 11;
	public static final int Code_FT5X36_SCAP_RAWDATA_TEST = 12;
	public static final int Code_FT5X36_CHANNEL_NUM_TEST = 13;
	public static final int Code_FT5X36_INT_PIN_TEST = 14;
	public static final int Code_FT5X36_RESET_PIN_TEST = 15;
	public static final int Code_FT5X36_NOISE_TEST = 16;
	public static final int Code_FT5X36_SCAP_DIFFER_TEST = 17;
	public static final int Code_FT5X36_SCAP_CLB_TEST = 18;
	public static final int Code_FT5X36_RX_CROSSTALK_TEST = 19;
	public static final int Code_FT5X36_RAWDATA_RX_DEVIATION_TEST = 20;
	public static final int Code_FT5X36_RAWDATA_UNIFORMITY_TEST = 21;
	public static final int Code_FT5X36_RX_LINEARITY_TEST = 22;
	public static final int Code_FT5X36_TX_LINEARITY_TEST = 23;
	public static final int Code_FT5X36_DIFFERDATA_UNIFORMITY_TEST = 24;
	public static final int Code_FT5X36_WEAK_SHORT_CIRCUIT_TEST = 25;
	/**
	 * CLB_TEST takes 27 and TX_SHORT_ADVANCE_TEST takes 26, out of declaration order. A new code
	 * above 27 would also need a longer m_bTestItem, since indexing past 27 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int Code_FT5X36_CLB_TEST = 27;
	public static final int Code_FT5X36_TX_SHORT_ADVANCE_TEST = 26;

	// m_iBasic_Threshold[*]
	public static final int ChannelNumTest_TxNum = 26;
	/**
	 * The channel-count slots take 26 and 27, after the SCap slots that end at 25, so every
	 * threshold index from 0 to 27 is distinct and well below the array length of 128.
	 */
	public static final int ChannelNumTest_RxNum = 27;

	/**
	 * These constants index m_iBasic_Threshold, not m_bTestItem. RawDataTest_Min shares the value
	 * 0 with Code_FT5X36_ENTER_FACTORY_MODE, but the two address different arrays and never
	 * collide.
	 */
	public static final int RawDataTest_Min = 0;
	public static final int RawDataTest_Max = 1;
	public static final int PanelDifferTest_BCEN = 2;
	public static final int PanelDifferTest_Min = 3;
	public static final int PanelDifferTest_Max = 4;
	public static final int PanelDifferTest_VolLevel = 5;
	public static final int PanelDifferTest_OffsetLevel = 6;
	public static final int PanelDifferTest_SetVol = 7;
	public static final int PanelDifferTest_StartVol = 8;
	public static final int PanelDifferTest_EndVol = 9;
	public static final int RxShortTest_Min = 10;
	public static final int RxShortTest_Max = 11;
	public static final int TxShortTest_Min = 12;
	public static final int TxShortTest_Max = 13;

	/**
	 * Each SCap group holds waterproof-off limits, then waterproof-on limits, then two
	 * SetWaterproof settings, in six consecutive slots: 14 to 19 for raw data and 20 to 25 for Cb.
	 */
	public static final int SCapRawDataTest_OFF_Min = 14;
	public static final int SCapRawDataTest_OFF_Max = 15;
	public static final int SCapRawDataTest_ON_Min = 16;
	public static final int SCapRawDataTest_ON_Max = 17;
	public static final int SCapRawDataTest_SetWaterproof_OFF = 18;
	public static final int SCapRawDataTest_SetWaterproof_ON = 19;

	public static final int SCapCbTest_OFF_Min = 20;
	public static final int SCapCbTest_OFF_Max = 21;
	public static final int SCapCbTest_ON_Min = 22;
	public static final int SCapCbTest_ON_Max = 23;
	public static final int SCapCbTest_SetWaterproof_OFF = 24;
	public static final int SCapCbTest_SetWaterproof_ON = 25;

	/**
	 * Both arrays are created fresh on each construction, so every flag starts false and every
	 * threshold starts at 0 before any Load_ method runs.
	 */
	public FT_Config_FT5X36() {
		m_bTestItem = new boolean[28];
		m_iBasic_Threshold = new int[128];
	}

	/**
	 * Reads one boolean per test item from the TestItem section, passing false as the default.
	 * Each key is the item's constant name without the Code_FT5X36_ prefix. ENTER_FACTORY_MODE,
	 * DOWNLOAD and UPGRADER have no key here.
	 */
	@Override
	protected void Load_TestItem() {
		m_bTestItem[Code_FT5X36_FW_VERSION_TEST] = GetParamValue("TestItem",
				"FW_VERSION_TEST", false);
		m_bTestItem[Code_FT5X36_FACTORY_ID_TEST] = GetParamValue("TestItem",
				"FACTORY_ID_TEST", false);
		m_bTestItem[Code_FT5X36_IC_VERSION_TEST] = GetParamValue("TestItem",
				"IC_VERSION_TEST", false);
		m_bTestItem[Code_FT5X36_PROJECT_CODE_TEST] = GetParamValue("TestItem",
				"PROJECT_CODE_TEST", false);
		m_bTestItem[Code_FT5X36_RAWDATA_TEST] = GetParamValue("TestItem", "RAWDATA_TEST",
				false);
		m_bTestItem[Code_FT5X36_PANEL_DIFFER_TEST] = GetParamValue("TestItem",
				"PANEL_DIFFER_TEST", false);
		m_bTestItem[Code_FT5X36_RX_SHORT_TEST] = GetParamValue("TestItem", "RX_SHORT_TEST",
				false);
		m_bTestItem[Code_FT5X36_TX_SHORT_TEST] = GetParamValue("TestItem", "TX_SHORT_TEST",
				false);
		m_bTestItem[Code_FT5X36_SCAP_CB_TEST] = GetParamValue("TestItem", "SCAP_CB_TEST",
				false);
		m_bTestItem[Code_FT5X36_SCAP_RAWDATA_TEST] = GetParamValue("TestItem",
				"SCAP_RAWDATA_TEST", false);
		m_bTestItem[Code_FT5X36_CHANNEL_NUM_TEST] = GetParamValue("TestItem",
				"CHANNEL_NUM_TEST", false);
		m_bTestItem[Code_FT5X36_INT_PIN_TEST] = GetParamValue("TestItem", "INT_PIN_TEST",
				false);
		m_bTestItem[Code_FT5X36_RESET_PIN_TEST] = GetParamValue("TestItem",
				"RESET_PIN_TEST", false);
		m_bTestItem[Code_FT5X36_NOISE_TEST] = GetParamValue("TestItem", "NOISE_TEST", false);
		m_bTestItem[Code_FT5X36_SCAP_DIFFER_TEST] = GetParamValue("TestItem",
				"SCAP_DIFFER_TEST", false);
		m_bTestItem[Code_FT5X36_SCAP_CLB_TEST] = GetParamValue("TestItem", "SCAP_CLB_TEST",
				false);
		m_bTestItem[Code_FT5X36_RX_CROSSTALK_TEST] = GetParamValue("TestItem",
				"RX_CROSSTALK_TEST", false);
		m_bTestItem[Code_FT5X36_RAWDATA_RX_DEVIATION_TEST] = GetParamValue("TestItem",
				"RAWDATA_RX_DEVIATION_TEST", false);
		m_bTestItem[Code_FT5X36_RAWDATA_UNIFORMITY_TEST] = GetParamValue("TestItem",
				"RAWDATA_UNIFORMITY_TEST", false);
		m_bTestItem[Code_FT5X36_RX_LINEARITY_TEST] = GetParamValue("TestItem",
				"RX_LINEARITY_TEST", false);
		m_bTestItem[Code_FT5X36_TX_LINEARITY_TEST] = GetParamValue("TestItem",
				"TX_LINEARITY_TEST", false);
		m_bTestItem[Code_FT5X36_DIFFERDATA_UNIFORMITY_TEST] = GetParamValue("TestItem",
				"DIFFERDATA_UNIFORMITY_TEST", false);
		m_bTestItem[Code_FT5X36_WEAK_SHORT_CIRCUIT_TEST] = GetParamValue("TestItem",
				"WEAK_SHORT_CIRCUIT_TEST", false);
		// Each write targets its own slot, so the order of these two lines does not affect the
		// result.
		m_bTestItem[Code_FT5X36_CLB_TEST] = GetParamValue("TestItem", "CLB_TEST", false);

		m_bTestItem[Code_FT5X36_TX_SHORT_ADVANCE_TEST] = GetParamValue("TestItem",
				"TX_SHORT_ADVANCE_TEST", false);
	}

	/**
	 * Reads integers from the Basic_Threshold section into the slot named by the matching
	 * constant, with the key spelled the same as that constant. Most entries pass 0 as the
	 * default.
	 */
	@Override
	protected void Load_Basic_Threshold() {

		m_iBasic_Threshold[ChannelNumTest_TxNum] = GetParamValue(
				"Basic_Threshold", "ChannelNumTest_TxNum", 0);
		m_iBasic_Threshold[ChannelNumTest_RxNum] = GetParamValue(
				"Basic_Threshold", "ChannelNumTest_RxNum", 0);

		m_iBasic_Threshold[RawDataTest_Min] = GetParamValue("Basic_Threshold",
				"RawDataTest_Min", 0);
		m_iBasic_Threshold[RawDataTest_Max] = GetParamValue("Basic_Threshold",
				"RawDataTest_Max", 0);
		m_iBasic_Threshold[PanelDifferTest_BCEN] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_BCEN", 0);
		m_iBasic_Threshold[PanelDifferTest_Min] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_Min", 0);
		m_iBasic_Threshold[PanelDifferTest_Max] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_Max", 0);
		m_iBasic_Threshold[PanelDifferTest_VolLevel] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_VolLevel", 0);
		m_iBasic_Threshold[PanelDifferTest_OffsetLevel] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_OffsetLevel", 0);
		m_iBasic_Threshold[PanelDifferTest_SetVol] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_SetVol", 0);
		m_iBasic_Threshold[PanelDifferTest_StartVol] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_StartVol", 0);
		m_iBasic_Threshold[PanelDifferTest_EndVol] = GetParamValue(
				"Basic_Threshold", "PanelDifferTest_EndVol", 0);
		m_iBasic_Threshold[RxShortTest_Min] = GetParamValue("Basic_Threshold",
				"RxShortTest_Min", 0);
		m_iBasic_Threshold[RxShortTest_Max] = GetParamValue("Basic_Threshold",
				"RxShortTest_Max", 0);
		m_iBasic_Threshold[TxShortTest_Min] = GetParamValue("Basic_Threshold",
				"TxShortTest_Min", 0);
		m_iBasic_Threshold[TxShortTest_Max] = GetParamValue("Basic_Threshold",
				"TxShortTest_Max", 0);

		// The four SCapRawData limits pass the slot's current value as the default instead of 0,
		// so an absent key keeps whatever is already stored. Right after construction that value
		// is 0, so the difference shows only when the array was filled earlier. For example, if a
		// prior load set OFF_Min to 500 and the key is now missing, the slot stays 500.
		m_iBasic_Threshold[SCapRawDataTest_OFF_Min] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_OFF_Min",
				m_iBasic_Threshold[SCapRawDataTest_OFF_Min]);
		m_iBasic_Threshold[SCapRawDataTest_OFF_Max] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_OFF_Max",
				m_iBasic_Threshold[SCapRawDataTest_OFF_Max]);

		m_iBasic_Threshold[SCapRawDataTest_ON_Min] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_ON_Min",
				m_iBasic_Threshold[SCapRawDataTest_ON_Min]);
		m_iBasic_Threshold[SCapRawDataTest_ON_Max] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_ON_Max",
				m_iBasic_Threshold[SCapRawDataTest_ON_Max]);

		// The waterproof settings and every SCapCb entry go back to passing a plain 0 default, so
		// a repeated load without these keys resets them to 0.
		m_iBasic_Threshold[SCapRawDataTest_SetWaterproof_OFF] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_SetWaterproof_OFF", 0);
		m_iBasic_Threshold[SCapRawDataTest_SetWaterproof_ON] = GetParamValue(
				"Basic_Threshold", "SCapRawDataTest_SetWaterproof_ON", 0);

		m_iBasic_Threshold[SCapCbTest_OFF_Min] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_OFF_Min", 0);
		m_iBasic_Threshold[SCapCbTest_OFF_Max] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_OFF_Max", 0);
		m_iBasic_Threshold[SCapCbTest_ON_Min] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_ON_Min", 0);
		m_iBasic_Threshold[SCapCbTest_ON_Max] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_ON_Max", 0);
		m_iBasic_Threshold[SCapCbTest_SetWaterproof_OFF] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_SetWaterproof_OFF", 0);
		m_iBasic_Threshold[SCapCbTest_SetWaterproof_ON] = GetParamValue(
				"Basic_Threshold", "SCapCbTest_SetWaterproof_ON", 0);

	}

	/**
	 * Nothing is read from a Config section for this family, because the override is empty.
	 */
	@Override
	protected void Load_Config() {
	}

	/**
	 * Each call pairs a SpecialSet key with an inherited per-node array and the matching scalar
	 * from m_iBasic_Threshold. This method must therefore run after Load_Basic_Threshold; called
	 * earlier, it would pass 0 for every scalar. Nothing is assigned from these calls, so loaded
	 * values can only reach the node arrays passed in.
	 */
	@Override
	protected void Load_SpecialSet() {

		GetParamValue("SpecialSet", "ScapRawData_ON_Max_",
				m_ScapRawData_ON_Max_Node,
				m_iBasic_Threshold[SCapRawDataTest_ON_Max]);

		GetParamValue("SpecialSet", "ScapRawData_ON_Min_",
				m_ScapRawData_ON_Min_Node,
				m_iBasic_Threshold[SCapRawDataTest_ON_Min]);

		GetParamValue("SpecialSet", "ScapRawData_OFF_Max_",
				m_ScapRawData_OFF_Max_Node,
				m_iBasic_Threshold[SCapRawDataTest_OFF_Max]);

		GetParamValue("SpecialSet", "ScapRawData_OFF_Min_",
				m_ScapRawData_OFF_Min_Node,
				m_iBasic_Threshold[SCapRawDataTest_OFF_Min]);

		// Each Cb key is paired with the same-side bound: ON_Max goes with SCapCbTest_ON_Max,
		// OFF_Min with SCapCbTest_OFF_Min, and so on. Swapping one would attach the wrong scalar
		// limit.
		GetParamValue("SpecialSet", "ScapCB_ON_Max_", m_ScapCB_ON_Max_Node,
				m_iBasic_Threshold[SCapCbTest_ON_Max]);
		GetParamValue("SpecialSet", "ScapCB_ON_Min_", m_ScapCB_ON_Min_Node,
				m_iBasic_Threshold[SCapCbTest_ON_Min]);
		GetParamValue("SpecialSet", "ScapCB_OFF_Max_", m_ScapCB_OFF_Max_Node,
				m_iBasic_Threshold[SCapCbTest_OFF_Max]);
		GetParamValue("SpecialSet", "ScapCB_OFF_Min_", m_ScapCB_OFF_Min_Node,
				m_iBasic_Threshold[SCapCbTest_OFF_Min]);

		// The panel-differ and short-test keys end in _Tx, while the SCap keys end in an
		// underscore. Each is matched with the scalar of the same test and bound, Min with Min and
		// Max with Max.
		GetParamValue("SpecialSet", "Panel_Differ_Min_Tx",
				m_PanelDifferTest_Min_Node,
				m_iBasic_Threshold[PanelDifferTest_Min]);

		GetParamValue("SpecialSet", "Panel_Differ_Max_Tx",
				m_PanelDifferTest_Max_Node,
				m_iBasic_Threshold[PanelDifferTest_Max]);

		GetParamValue("SpecialSet", "RxShortTest_Min_Tx",
				m_RxShortTest_Min_Node, m_iBasic_Threshold[RxShortTest_Min]);
		GetParamValue("SpecialSet", "RxShortTest_Max_Tx",
				m_RxShortTest_Max_Node, m_iBasic_Threshold[RxShortTest_Max]);

		GetParamValue("SpecialSet", "TxShortTest_Min_Tx",
				m_TxShortTest_Min_Node, m_iBasic_Threshold[TxShortTest_Min]);
		GetParamValue("SpecialSet", "TxShortTest_Max_Tx",
				m_TxShortTest_Max_Node, m_iBasic_Threshold[TxShortTest_Max]);

	}

	/**
	 * Reads the two INVALID_NODE entries into the inherited m_bInvalidNode and m_bInvalidNodeS,
	 * passing true as the last argument. Unlike Load_SpecialSet, it uses no threshold, so it does
	 * not depend on the order of the other loads.
	 */
	@Override
	protected void Load_INVALID_NODE() {
		GetParamValue("INVALID_NODE", "InvalidNode", m_bInvalidNode, true);
		GetParamValue("INVALID_NODE", "InvalidNodeS", m_bInvalidNodeS, true);
	}

}
