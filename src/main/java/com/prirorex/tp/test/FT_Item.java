/*
 * Holds one test item: code, name, visibility value, result, remark, an 80 by 80 grid of data
 * strings and per-cell result values, four weak-short arrays, and frames added through addFrame.
 * Init resets everything except the frame list so the item can be rerun.
 */
package com.prirorex.tp.test;

import java.util.ArrayList;
import java.util.Locale;

public class FT_Item {
	
	public enum RESULT_TYPE{
		None,
		Pass,
		NG
	}
	
	public enum ITEM_TYPE{
		CfgItem,
		DataTestItem,
		GraphTestItem,
		SiuItem
	}
	
	public FT_Item(int iCode, String strName)
	{
		this.m_iItemCode = iCode;
		this.m_strItemName = strName;
		this.m_Result = RESULT_TYPE.None;
        // 0x04 equals the field's initial value of 4; the other constructor lets the caller choose
        // instead.
        this.m_iVisible = 0x04;
	}
	
	public FT_Item(int iCode,String strName, int iVisible)
	{
		this.m_iItemCode = iCode;
		this.m_strItemName = strName;
		this.m_Result = RESULT_TYPE.None;
		this.m_iVisible = iVisible;
	}
	
	/**
	 * Init never clears this list, so added frames stay attached across reruns.
	 */
	public void addFrame(FT_Frame item)
	{
		m_FrameList.add(item);
	}
	
	public void Init()
	{
		m_Result = RESULT_TYPE.None;
        m_strMark = "";
		// The bound 80 is written into the loops and matches the array sizes, so resizing the
		// arrays means changing these loops too.
		for (int i = 0; i < 80; i++)
		{
			for (int j = 0; j < 80; j++)
			{
				m_strData[i][j] = "";
				m_bResult[i][j] = 0; 
			}

		} 
		
		for (int i = 0; i < 80; i++)
		{
			 
			m_mcWeakShortTx[i] = 0; 
			m_mcWeakShortRx[i] = 0; 
			m_scWeakShortTx[i] = 0; 
			m_scWeakShortRx[i] = 0;

		}   
	}

	/**
	 * None becomes "NULL"; any other result becomes its enum name in upper case, e.g. Pass gives
	 * "PASS" and NG gives "NG".
	 */
	public String convertResult()
	{
		if(m_Result.equals(RESULT_TYPE.None))
			return "NULL";
		return m_Result.toString().toUpperCase(Locale.getDefault());
	}

	protected ArrayList<FT_Frame> m_FrameList = new ArrayList<FT_Frame>();
	
	public int m_iItemCode = 0;  //item code
	public String m_strItemName = "";
	public RESULT_TYPE m_Result = RESULT_TYPE.None;
	public String m_strMark = "";
	public int m_iVisible = 4;
	public String[][] m_strData = new String[80][80];
	public int[][] m_bResult = new int[80][80];

    //mc_weak_short
    public int[] m_mcWeakShortTx = new int[80];
    public int[] m_mcWeakShortRx = new int[80];

    //sc_weak_short
    public int[] m_scWeakShortTx = new int[80];
    public int[] m_scWeakShortRx = new int[80];


}
