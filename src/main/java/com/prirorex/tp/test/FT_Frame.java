/*
 * Holds one frame of a test item (code, name, type, owning item code, result and log text), and
 * Init puts the result back to None and clears the log so the frame can be reused for another run.
 */
package com.prirorex.tp.test;

public class FT_Frame {

	public enum FRAME_TYPE{
		SCAP_PROOF_ON, SCAP_PROOF_OFF, MCAP_FREQ_H, MCAP_FREQ_L, FIR_ON, FIR_OFF,
		WEAK_SHORT_GC, WEAK_SHORT_CC, CB_MODE1, CB_MODE2, Tx_Hole, Rx_Hole, MinMax_Hole,
		DEFAULT
	}
	
	public FT_Frame(int iCode, String str, FRAME_TYPE m_FrameType, int iItemCode)
	{
		this.m_iFrameCode = iCode;
		this.m_strFrameName = str;
		this.m_FrameType = m_FrameType;
		this.m_iItemCode = iItemCode;
		m_Result = FT_Item.RESULT_TYPE.None;
	}

	public void Init()
	{
		m_Result = FT_Item.RESULT_TYPE.None;
		m_strLogText = "";
	}
	
	public int m_iFrameCode = 0;
	public String m_strFrameName = "";
	public int m_iItemCode = 0;
	public FRAME_TYPE m_FrameType;
	public FT_Item.RESULT_TYPE m_Result = FT_Item.RESULT_TYPE.None;
	public String m_strLogText = "";

	public int m_iLine = 0;
	public int m_iColumn = 0;
}
