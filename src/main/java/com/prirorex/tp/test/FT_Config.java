/*
 * Holds touch-panel test settings read from an INI-style file and gives typed readers over it. A
 * caller first calls InitIniRead to open the file, then GetTestParam, which runs the section
 * loaders in a fixed order: valid-file flag, interface, run mode, then four loaders that are empty
 * here and can be overridden by subclasses. Every loader goes through the GetParamValue overloads.
 * These all query the shared m_Inireader and fall back to a given default when a key is absent.
 * The large threshold arrays and the nested holder classes are sized by the 80-entry constants,
 * and no method here passes them to a reader.
 */
package com.prirorex.tp.test;

import fts.jni.bridge.FT_Base;

import java.io.IOException;

/*
 * 配置类，用来存储在配置文件中读取到的设定值
 */
public class FT_Config
{
    /**
     * Non-static inner class, so each instance belongs to an FT_Config. It groups the Interface
     * section values, and Load_Interface derives the numeric IC_Type from strICType.
     */
    public  class FT_Config_Interface
    {
   	 public String             strICType;
       public int              IC_Type;
       public int            Normalize_Type;
       public int              Interface_Type;
       public int            Slave_Addr;
       
       /**
        * Load_Interface overwrites all five fields, so these defaults only remain when that loader
        * is never called.
        */
       public FT_Config_Interface()
       {
      	    strICType = "";
   	        IC_Type = 0x0000;
            Normalize_Type = 0;
            Interface_Type = 0;
            Slave_Addr = 0x70;
       }
    }
    /**
     * Sizes for the preallocated arrays: 80 entries per channel list and 80 by 80 per node matrix.
     */
    public final int MAX_CHANNEL_NUM = 80;
    public final int MAX_CHANNEL = 80;
    public final int TX_NUM_MAX = 80;
    public final int RX_NUM_MAX = 80;
    
    /**
     * Bound used by the matrix readers. They visit 50 rows, and 50 columns for per-cell keys, so
     * rows and columns 50 to 79 of an 80-wide array are never written by them.
     */
    protected final int CONFIG_MAX_NUM = 50;
    public final int KeyNumTotal = 6;
    /**
     * Section names in the settings file, passed as the first argument to GetParamValue.
     */
    protected final String SC_Valid_File            = "Valid_File";
    protected final String SC_Terminal              = "Android_Terminal";
    protected final String SC_Interface             = "Interface";
    protected final String SC_Config                = "Config";
    protected final String SC_TestItem              = "TestItem";
    protected final String SC_Basic_Threshold       = "Basic_Threshold";
    protected final String SC_SpecialSet            = "SpecialSet";
    protected final String SC_INVALID_NODE          = "INVALID_NODE";
   
    /**
     * Valid-file and terminal settings, written by Load_Valid_File and Load_Terminal. Each one
     * keeps 0, empty or false when its key is absent.
     */
    public int m_iOnlyMultipleTest = 0;
    public int m_iIICInterface = 0;
    public int m_iIICIndex = 0;
    public int m_iIICRWByte = 0;
    public int m_iCustomConfPath = 0;
    public int m_iAutoSave = 0;
    public String m_strResultPath = "";
    public boolean m_bSpecialMode = false;
    public int m_iAutoRun = 0;
    /**
     * Created with the inner class's defaults at construction and refilled by Load_Interface.
     */
    public FT_Config_Interface  m_Interface = new FT_Config_Interface();
    public int m_iRun_Mode = 0;
    /**
     * These stay null here, because no method in this class allocates them, so they must be
     * assigned before use.
     */
    public boolean m_bTestItem[] = null;
    public int m_iBasic_Threshold[] = null;
    public String m_strProjectCode = "";

    public float m_CMTest_Min_Hole = 0;
    public float m_CMTest_Max_Hole = 0; 
    /**
     * Per-node thresholds indexed [tx][rx], allocated eagerly; each int or float matrix is 80 by
     * 80 entries of four bytes, 25600 bytes.
     */
    public float m_CMTest_Min[][] = new float[TX_NUM_MAX][RX_NUM_MAX];
    public float m_CMTest_Max[][] = new float[TX_NUM_MAX][RX_NUM_MAX];

    public int m_RawDataTest_Min[] = new int[MAX_CHANNEL_NUM];
    public int m_RawDataTest_Max[] = new int[MAX_CHANNEL_NUM]; 
    public int m_CbTest_Min[] = new int[MAX_CHANNEL_NUM];
    public int m_CbTest_Max[] = new int[MAX_CHANNEL_NUM];
    public int m_DeltaCxTest_Sort[] = new int[MAX_CHANNEL_NUM];
    public int m_DeltaCbTest_Base[] = new int[MAX_CHANNEL_NUM];

    public int m_NoistTestCoefficient_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_LCDNoistTest_Coefficient_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    public int m_RawDataTest_Low_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RawDataTest_Low_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RawDataTest_High_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RawDataTest_High_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    public int m_RawDataTest_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RawDataTest_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_PanelDifferTest_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_PanelDifferTest_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapRawData_ON_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapRawData_ON_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapRawData_OFF_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapRawData_OFF_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapCB_ON_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapCB_ON_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapCB_OFF_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ScapCB_OFF_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RxShortTest_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_RxShortTest_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_TxShortTest_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    public int m_TxShortTest_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    public int m_bInvalidNode[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public boolean  m_bInvalidNodeS[][] = new boolean[TX_NUM_MAX][RX_NUM_MAX]; 
    
    public int m_ForceTouch_ScapRawData_ON_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapRawData_ON_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapRawData_OFF_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapRawData_OFF_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapCB_ON_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapCB_ON_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapCB_OFF_Max_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    public int m_ForceTouch_ScapCB_OFF_Min_Node[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    /**
     * Shared by all GetParamValue overloads. It is null until InitIniRead succeeds, and any reader
     * called before then throws NullPointerException on getValue.
     */
    public IniReader m_Inireader = null;
    /**
     * Holds basic-threshold values at their field defaults; nothing in this class writes to it.
     */
    stCfg_FT3C47_BasicThreshold g_stCfg_FT3C47_BasicThreshold = new stCfg_FT3C47_BasicThreshold();
    /**
     * Leaves the reader unset, so InitIniRead must succeed before GetTestParam or any loader runs.
     */
    public FT_Config()
    {
    	m_Inireader	= null;
    }
	
    /**
     * Returns false and prints the stack trace when IniReader throws IOException. The field then
     * keeps its previous value, which is null on a fresh instance, so the caller must check the
     * result before loading.
     */
    public boolean InitIniRead(String strPath)
    {
    	boolean bReadOK = true;
    	try 
    	{
			m_Inireader = new IniReader(strPath);
		}
    	catch (IOException e1) 
		{
			e1.printStackTrace();
			bReadOK = false;
		}
    	
    	return bReadOK;
    }
   
    /**
     * By the time the last four loaders run, m_Interface and m_iRun_Mode are already filled.
     * Load_Terminal is not part of this sequence and must be called separately.
     */
    public void GetTestParam()
    {
    	Load_Valid_File();
        Load_Interface();
        Load_Config();
       
        Load_TestItem();
        Load_Basic_Threshold();
       
        Load_SpecialSet();
        Load_INVALID_NODE();
    }
    
    public void Load_Valid_File()
    {
    	 m_iOnlyMultipleTest =  GetParamValue(SC_Valid_File, "OnlyMultipleTest", 0);
    }
    
    /**
     * Reads the Android_Terminal section. RawdataMode goes through the boolean reader, so only the
     * value 1 turns special mode on.
     */
    public void Load_Terminal(){
	 	m_iIICInterface =  GetParamValue(SC_Terminal, "I2C_Interface", 0);
	 	m_iIICIndex =  GetParamValue(SC_Terminal, "I2C_Index", 0);
	 	m_iIICRWByte =  GetParamValue(SC_Terminal, "RW_Byte", 0);
	 	m_iCustomConfPath =  GetParamValue(SC_Terminal, "CustomConfPath", 0);
	 	m_iAutoSave =  GetParamValue(SC_Terminal, "AutoSave", 0);
	 	m_strResultPath = GetParamValue(SC_Terminal, "ResultPath", "");
	 	m_bSpecialMode = GetParamValue(SC_Terminal, "RawdataMode", false);
	 	m_iAutoRun = GetParamValue(SC_Terminal, "AutoRun", 0);
	}
    
    public void Load_Interface()
    {
    	m_Interface.strICType =  GetParamValue(SC_Interface, "IC_Type", "");
    	// NameToCode receives the raw string, which is empty when IC_Type is absent or empty.
    	m_Interface.IC_Type = FT_Base.NameToCode(m_Interface.strICType);
    	m_Interface.Normalize_Type = GetParamValue(SC_Interface, "Normalize_Type", 0);
    	m_Interface.Interface_Type =  GetParamValue(SC_Interface, "Interface_Type", 0);
    	// Both "0x" and "0X" are stripped, and every occurrence of them is removed, before parsing
    	// as hex. For example "0x38" becomes "38" and gives 56. A missing or empty key yields "0",
    	// which replaces the constructor's 0x70 with 0. A non-hex digit makes parseInt throw
    	// NumberFormatException.
    	String sSlaveAddr =  GetParamValue(SC_Interface, "Slave_Addr", "0").replace("0x", "").replace("0X", "");
    	// Radix 16 also parses a value with no prefix, so "70" gives 112.
    	m_Interface.Slave_Addr = Integer.parseInt(sSlaveAddr, 16);
    }
        
    protected void Load_Config()
    {
    	m_iRun_Mode = GetParamValue(SC_Config, "Run_Mode", 0);
    }
    
    /**
     * Empty in this class. Being protected, these can be overridden by subclasses, and
     * GetTestParam calls them after the interface and config sections.
     */
    protected void Load_TestItem(){}
    
    protected void Load_Basic_Threshold(){}
 
    protected void Load_SpecialSet(){}

    protected void Load_INVALID_NODE(){}
    
    /**
     * Only a value equal to "1" gives true, while "true", "0" or an empty string give false. The
     * default is used only when getValue returns null, that is, when the key is absent.
     */
    protected boolean GetParamValue(String Section, String strKey, boolean iRet)
    {
        boolean bGetRet = iRet;
        String strValue = m_Inireader.getValue(Section, strKey);
        if(strValue != null)
        {
        	if(strValue.equalsIgnoreCase("1"))
        		bGetRet = true;
        	else
        		bGetRet = false;
        	
        }
        return bGetRet;
    }
    
    /**
     * Reads one comma list per row from keys strKey1 to strKey50. For key "Min", iRets[0] comes
     * from Min1 and iRets[49] from Min50. A missing row key fills 80 entries of that row with the
     * default, so iRets needs at least 50 rows of at least 80 entries.
     */
    protected void GetParamValue(String Section, String strKey, int iRets[][], int iDefaultVal)
    {
    	for(int i = 0; i < CONFIG_MAX_NUM; i++)
    	{
    		GetParamValue(Section, strKey + (i + 1), iRets[i], iDefaultVal);
    	}
    }
    
    /**
     * Float form of the row reader: rows come from strKey1 to strKey50, and each is parsed by the
     * float list reader.
     */
    protected void GetParamValue(String Section, String strKey, float fRets[][], float fDefaultVal)
    {
    	for(int i = 0; i < CONFIG_MAX_NUM; i++)
    	{
    		GetParamValue(Section, strKey + (i + 1), fRets[i], fDefaultVal);
    	}
    }
    
    /**
     * Splits the value on commas and parses each trimmed piece as a decimal int into rets[0..n-1].
     * For "3, 7,12" it sets rets[0..2] to 3, 7 and 12 and leaves later entries as they were, not
     * reset to the default. rets must hold at least as many entries as there are values. An empty
     * or non-numeric piece, including a present but empty value, makes Integer.valueOf throw
     * NumberFormatException.
     */
    protected void GetParamValue(String Section, String strKey, int rets[],int iDefaultVal)
    {
    	String strVal =  m_Inireader.getValue(Section, strKey);
    	if(strVal != null){
    		String[] sValues = strVal.split(",");
    		int  iLeng = sValues.length;
    		for(int i = 0; i < iLeng; ++i){
    			
    			int iVal = Integer.valueOf(sValues[i].trim());
    			rets[i] = iVal;
    		}
    	}
    	else
    	{
    		// The default fill covers MAX_CHANNEL_NUM entries, so rets needs at least 80 entries
    		// on this path.
    		for(int i = 0; i < MAX_CHANNEL_NUM; i++)
    		{
    			rets[i] = iDefaultVal;
    		}
    	}
    }
     
    /**
     * Builds one key per cell as strKey[i][j] with 1-based indices, so cell [2][4] is read from
     * Name[3][5], and only the first 50 by 50 cells are covered. A present value sets true only
     * when it is "1". An empty value sets false, not the default.
     */
    protected void GetParamValue(String Section, String strKey, boolean iRets[][], boolean bDefaultVal)
    {
        for(int i = 0; i < CONFIG_MAX_NUM; i++)
    	{
        	for(int j = 0; j < CONFIG_MAX_NUM; j++)
        	{
		    	 String strNodeNameS = strKey + "[" + (i + 1) + "][" + (j + 1) +"]";
		     
		         String strValue = m_Inireader.getValue(Section, strNodeNameS);
		         if (strValue != null) 
		         { 
		     		if(strValue.equalsIgnoreCase("1"))
			    	{
			    		iRets[i][j] = true;
			    	}
			    	else
			    	{
			    		iRets[i][j] = false;
			    	}
		         }
		         else 
		         {
		         	iRets[i][j] = bDefaultVal;
		         }
        	}
    	}
    }
    
    /**
     * Uses the same per-cell keys as the boolean matrix reader, but stores a parsed decimal int
     * and treats an empty value like a missing one. A missing cell becomes 1 when bDefaultVal is
     * true, otherwise 0.
     */
    protected void GetParamValue(String Section, String strKey, int iRets[][], boolean bDefaultVal)
    {
        for(int i = 0; i < CONFIG_MAX_NUM; i++)
    	{
        	for(int j = 0; j < CONFIG_MAX_NUM; j++)
        	{
		    	 String strNodeNameS = strKey + "[" + (i + 1) + "][" + (j + 1) +"]";
		    	 String strValue = m_Inireader.getValue(Section, strNodeNameS);
		
		         if ( strValue != null && !strValue.isEmpty())
		         { 
				     // A non-decimal value such as 0x10 throws NumberFormatException. That ends
				     // the loop with the earlier cells already written.
				     iRets[i][j]= Integer.valueOf(strValue);
			    }
			    else
			    {
			    	if(bDefaultVal)
			    	{
			            iRets[i][j] = 0x01;
			    	}
			    	else
			    	{
			    		iRets[i][j] = 0x00;
			    	}
			    }
        	}
    	}
    }
    
    /**
     * Parses a decimal int, and absent or empty values give the default. Hex text such as 0x10
     * throws NumberFormatException, unlike the Slave_Addr handling in Load_Interface.
     */
    protected int GetParamValue(String Section, String strKey, int iDefaultVal)
    {
        int iGetRet = iDefaultVal;
        String strValue = m_Inireader.getValue(Section, strKey);

        if ( strValue != null && !strValue.isEmpty())
        { 
        	iGetRet = Integer.valueOf(strValue);
	    }
	    else
	    {
	    	iGetRet = iDefaultVal;
	    }

        return iGetRet;
    }
    
    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as 2.5 or 1e3. Absent
     * or empty values give the default.
     */
    protected float GetParamValue(String Section, String strKey, float fDefaultVal)
    {
    	float fGetRet = fDefaultVal;
        String strValue = m_Inireader.getValue(Section, strKey);

        if ( strValue != null && !strValue.isEmpty())
        { 
        	fGetRet = Float.parseFloat(strValue);
	    }
	    else
	    {
	    	fGetRet = fDefaultVal;
	    }

        return fGetRet;
    }
     
    /**
     * Float form of the comma-list reader. "1.5,2" sets fRets[0] to 1.5 and fRets[1] to 2.0 and
     * leaves the rest unchanged. A missing key fills 80 entries with the default, and a present
     * but empty value throws NumberFormatException.
     */
    protected void GetParamValue(String Section, String strKey, float fRets[],float fDefaultVal)
    {
    	String strVal =  m_Inireader.getValue(Section, strKey);
    	if(strVal != null){
    		String[] sValues = strVal.split(",");
    		int  iLeng = sValues.length;
    		for(int i = 0; i < iLeng; ++i){
    			float fVal = Float.valueOf(sValues[i].trim());
    			fRets[i] = fVal;
    		}
    	}
    	else
    	{
    		for(int i = 0; i < MAX_CHANNEL_NUM; i++)
    		{
    			fRets[i] = fDefaultVal;
    		}
    	}
    }
    
    /**
     * An empty value counts as missing and yields strDefaultVal. Otherwise the value is returned
     * as getValue gave it, with no trimming here.
     */
    protected String GetParamValue(String Section, String strKey, String strDefaultVal)
    {
    	String strGetRet = strDefaultVal;
        String strValue = m_Inireader.getValue(Section, strKey);

        if ( strValue != null && !strValue.isEmpty())
        { 
        	strGetRet = strValue;
	    }
	    else
	    {
	    	strGetRet = strDefaultVal;
	    }

        return strGetRet;
    }
    
    /**
     * Non-static inner class of package-private fields with zero, false or empty defaults; the
     * only instance here is g_stCfg_FT3C47_BasicThreshold.
     */
    class stCfg_FT3C47_BasicThreshold
    {
    	String  Project_Code = "";
    	boolean bOri_ProjectCode = false;
    	int     IC_Version = 0;
    	int     LCM_ID = 0;
    	int     Factory_ID_Number = 0;
    	int     FW_VER_VALUE = 0x00;
    	
    	boolean bChannelTestNoMapping = false;
    	boolean bChannelTestMapping = false;
    	int ChannelNumTest_TxNum = 0;
    	int ChannelNumTest_RxNum = 0;
    	int ChannelNumTest_TxNpNum = 0;
    	int ChannelNumTest_RxNpNum = 0;
    	
    	int RawDataTest_Low_Max = 0;
    	int RawDataTest_High_Max = 0;
    	int RawDataTest_Low_Min = 0;
    	int RawDataTest_High_Min = 0;
    	int RawDataTest_LowFreq = 0;
    	int RawDataTest_HighFreq = 0;
    	
    	int RawdataMarginTest_Min = 0;
        float RawdataMarginTest_Max = 0;
        boolean bPatternBin = false;
        boolean bPatternAA = false;
        boolean bPatternFF = false;
        boolean bPattern00 = false;
        boolean bPattern55 = false;
        int Set_Frequency = 0;
        
        int  NoiseTest_MinNgFrame = 0;
        int  NoiseTest_Threshold = 0;
        boolean  bNoiseTest_GloveMode = false;
        boolean  bNoiseTest_TPToolProcess =  false;
        int AdcDetect_Max = 0;
        
        int GloveNoiseTest_Coefficient = 0;
        boolean bNoiseThreshold_Choose = false;
        int NoiseTest_Frames = 0;                 

        int NoiseTest_SampeMode = 0;             
        int NoiseTest_Time = 0;                  
        int NoiseTest_ShowTip = 0;               
        int NoiseTest_NoiseMode = 0;             
        int NoiseTest_Max = 0;                   
        int NoiseTest_RawdataMin = 0;            
      
    	/**
    	 * The hole limits are doubles here, while the outer m_CMTest_Min_Hole and
    	 * m_CMTest_Max_Hole are floats.
    	 */
    	double CMTest_MaxHole = 0; 
        double CMTest_MinHole = 0; 

        boolean bCMTest_CheckMin = false;  
        boolean bCMTest_CheckMax = false; 
        
        int PanelDifferTest_Min = 0;           
        int PanelDifferTest_Max = 0;          
      
        int Uniformity_Tx_Hole = 0;
        int Uniformity_Rx_Hole = 0;
        int Uniformity_MinMax_Hole = 0;
        boolean Uniformity_CheckTx = false;
        boolean Uniformity_CheckRx = false;
        boolean Uniformity_CheckMinMax = false;
        
        int WeakShortTest_CC = 0;
        int WeakShortTest_CG = 0;
        int WeakShortTest_CC_Rsen = 0;
        boolean WeakShortTest_CapShortTest = false;
    	
        int PanelDiffer_UniformityTest_Tx_Hole = 0;
        int PanelDiffer_UniformityTest_Rx_Hole = 0;
        int PanelDiffer_UniformityTest_MinMax_Hole = 0;
        boolean PanelDiffer_UniformityTest_Check_Tx = false;
        boolean PanelDiffer_UniformityTest_Check_Rx = false;
        boolean PanelDiffer_UniformityTest_Check_MinMax = false;

        boolean SCapRawDataTest_LetTx_Disable = false;               
        int  SCapRawDataTest_ON_Min = 0;       
        int  SCapRawDataTest_ON_Max = 0;      
        int  SCapRawDataTest_OFF_Min = 0;       
        int  SCapRawDataTest_OFF_Max = 0;   
        int  SCapRawDataTest_SetWaterproof_ON = 0;
        int  SCapRawDataTest_SetWaterproof_OFF = 0;
        
        boolean SCapCbTest_LetTx_Disable = false;
        int  SCapCbTest_ON_Min = 0;           
        int  SCapCbTest_ON_Max = 0;         
        int  SCapCbTest_OFF_Min = 0;        
        int  SCapCbTest_OFF_Max = 0; 
        int  SCapCbTest_SetWaterproof_ON = 0;
        int  SCapCbTest_SetWaterproof_OFF = 0;

        int IntPinTest_RegAddr = 0;        
        int IntPinTest_TestNum = 0;
        
        int ResetPinTest_RegAddr = 0;
        
        int Lcd_Noise_MaxNgPoint = 0;
        int Lcd_Noise_Conficient = 0;
        int Lcd_Noise_FrameNum = 0;
        int Lcd_Noise_MaxFrame = 0;
        int Lcd_Noise_Noise_Mode = 0;

        int SITO_RawdtaUniformityTest_Tx_Hole = 0;
        int SITO_RawdtaUniformityTest_Rx_Hole = 0;   
        boolean SITO_RawdtaUniformityTest_Check_Tx = false;
        boolean SITO_RawdtaUniformityTest_Check_Rx = false;       

        int   ForceTouch_WeakShortTest_CC=0;
        int   ForceTouch_WeakShortTest_CG=0;
        
        int   ForceTouch_ChannelNumTest_ChannelNum = 0;
        boolean bForceTouch_WeakShortTest_CapShortTest = false;
        boolean bForceTouch_FlatnessTest_Calibration = false;              

        int ForceTouch_SCapRawDataTest_ON_Max = 0;       
        int ForceTouch_SCapRawDataTest_ON_Min = 0;       
        int ForceTouch_SCapRawDataTest_OFF_Max = 0;      
        int ForceTouch_SCapRawDataTest_OFF_Min = 0; 
        int ForceTouch_SCapRawDataTest_SetWaterproof_ON = 0;
        int ForceTouch_SCapRawDataTest_SetWaterproof_OFF = 0;
        
        int ForceTouch_SCapCbTest_ON_Max = 0;
        int ForceTouch_SCapCbTest_ON_Min = 0;
        int ForceTouch_SCapCbTest_OFF_Max = 0;
        int ForceTouch_SCapCbTest_OFF_Min = 0;
        int ForceTouch_ScapCBTest_SetWaterproof_ON = 0;
        int ForceTouch_ScapCBTest_SetWaterproof_OFF = 0;
        
        int ForceTouch_FlatnessTest_Differ_Threshold = 0;
        int ForceTouch_FlatnessTest_Differ_Coefficient = 0;
        int ForceTouch_FlatnessTest_Flatness_Coefficient = 0;
        
        boolean ForceTouch_FlatnessTest_Differ_Threshold_Check = false;
        boolean ForceTouch_FlatnessTest_Differ_Coefficient_Check = false;
    }
    
    /**
     * Each matrix is 80 by 80 and indexed [tx][rx]. Being an inner class, it takes its array sizes
     * from the enclosing instance's constants.
     */
    class stCfg_MCap_DetailThreshold
    {
    	int InvalidNode[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int InvalidNodes[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    	int RawDataTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_Low_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_Low_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_High_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_High_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
        
    	int RxCrosstalkTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RxCrosstalkTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int PanelDifferTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int PanelDifferTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RxLinearityTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int TxLinearityTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int TxShortTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int TxShortTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int TxShortAdvance[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapRawDataTest_ON_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapRawDataTest_ON_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX]; 
    	int SCapRawDataTest_OFF_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapRawDataTest_OFF_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapCbTest_ON_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapCbTest_ON_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapCbTest_OFF_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SCapCbTest_OFF_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	/**
    	 * The force-touch limits use a single row of MAX_CHANNEL entries, so they are addressed as
    	 * [0][channel].
    	 */
    	final int FORCETOUCH_ROW = 1;
    	int ForceTouch_SCapRawDataTest_ON_Max[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapRawDataTest_ON_Min[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapRawDataTest_OFF_Max[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapRawDataTest_OFF_Min[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapCbTest_ON_Max[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapCbTest_ON_Min[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapCbTest_OFF_Max[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        int ForceTouch_SCapCbTest_OFF_Min[][] =  new int[FORCETOUCH_ROW][MAX_CHANNEL];
        /**
         * Stored as double here, while the outer m_CMTest_Min and m_CMTest_Max are float.
         */
        double CMTest_Min[][] = new double[TX_NUM_MAX][RX_NUM_MAX];
	 	double CMTest_Max[][] = new double[TX_NUM_MAX][RX_NUM_MAX];
	 	int NoistTest_Coefficient[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
	 	int LCDNoistTest_Coefficient[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
	 	
	 	int SITORawdata_RxLinearityTest_Base[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int SITORawdata_TxLinearityTest_Base[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    	int UniformityRxLinearityTest_Hole[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int UniformityTxLinearityTest_Hole[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    }
    
    /**
     * Flat 80-entry arrays, the same shape the comma-list readers fill in one call.
     */
    class stCfg_SCap_DetailThreshold
    {
    	int TempData[] = new int[MAX_CHANNEL];
    	     
        int RawDataTest_Max[] = new int[MAX_CHANNEL];
        int RawDataTest_Min[] = new int[MAX_CHANNEL];
        
        int CiTest_Max[] = new int[MAX_CHANNEL];
    	int CiTest_Min[] = new int[MAX_CHANNEL];
    	
    	int DeltaCiTest_Base[] = new int[MAX_CHANNEL];
      	int DeltaCiTest_AnotherBase1[] = new int[MAX_CHANNEL];
      	int DeltaCiTest_AnotherBase2[] = new int[MAX_CHANNEL];
      	        
    	int CiDeviationTest_Base[] = new int[MAX_CHANNEL];
	    int NoiseTest_Max[] = new int[MAX_CHANNEL];
	    int DeltaCxTest_Sort[] = new int[MAX_CHANNEL];
	    int DeltaCxTest_Area[] = new int[MAX_CHANNEL];

	    int CbTest_Max[] = new int[MAX_CHANNEL];
    	int CbTest_Min[] = new int[MAX_CHANNEL];
    	int DeltaCbTest_Base[] = new int[MAX_CHANNEL];

    	int DifferTest_Base[] = new int[MAX_CHANNEL];
        int CBDeviationTest_Base[] = new int[MAX_CHANNEL];
        
        int K1DifferTest_Base[] = new int[MAX_CHANNEL];  
    } 
    
    /**
     * 80 by 80 matrices in the same [tx][rx] layout as the other detail holders.
     */
    class stCfg_Incell_DetailThreshold
    {
    	int InvalidNode[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int InvalidNodes[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    	int RawDataTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int RawDataTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int CBTest_Min[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    	int CBTest_Max[][] = new int[TX_NUM_MAX][RX_NUM_MAX];

    	int CBUniformityTest_CHX_Linearity[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
        int CBUniformityTest_CHY_Linearity[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
        
        int DifferUniformityTest_CHX_Linearity[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
        int DifferUniformityTest_CHY_Linearity[][] = new int[TX_NUM_MAX][RX_NUM_MAX];
    } 
}
