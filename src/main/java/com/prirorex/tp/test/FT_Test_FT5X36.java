/*
 * Runs a touch-panel factory test through the protocol object: initTestItems turns enabled config
 * flags into FT_Item entries, and startTestTP enters factory mode, reads the channel counts and
 * dispatches each item by the low byte of its item code to a measuring routine. Each routine reads
 * raw data, CB values or scan rows over the protocol, compares nodes with config limits, writes
 * readable text through TestResultInfo, stores per-frame log text and ORs a failure bit into
 * m_bTPTest. initDevice has to open the device before startTestTP, and releaseDevice returns the
 * chip to work mode and closes it. m_iTxNum and m_iRxNum are set by startTestTP and read by every
 * routine. m_bCBLimiter is written by SetCheckItem and read by the two SCap routines.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;
import fts.jni.bridge.FT_Protocol_FT5x36;

import java.util.Locale;

/**
 * Fills the inherited m_Config and m_Protocol fields with FT5X36 implementations, then overrides
 * device setup, item building and the test run.
 */
public class FT_Test_FT5X36 extends FT_Test
{


	/**
	 * Log tag used by the progress messages in startTestTP.
	 */
	String TAG = "5422";
	/**
	 * Read only by Rx_Short_Test to choose the firmware-mode line it writes to the result text;
	 * nothing in this class changes it from true.
	 */
	boolean m_bIsFT5336NewMode = true;

	/**************************************************************************
	 * Description: creates the FT5X36 config and protocol
	 *************************************************************************/
	public FT_Test_FT5X36()
	{
		// initDevice, initTestItems and every test routine dereference these two fields, so both
		// must be set before any of them runs.
		m_Config = new FT_Config_FT5X36();
		m_Protocol = new FT_Protocol_FT5x36();
	}

	/**
	 * The slave address and read/write byte mode are applied only after openDevice succeeds; on
	 * failure it returns false and leaves them unset.
	 */
	@Override
	public boolean initDevice(int iUIInterface, int iI2CAddr, int iI2CLen, int iRwByteFalg)
	{
		m_Protocol.setI2CInterface(iUIInterface);
		m_Protocol.setI2CIndex(iI2CAddr);

		if (m_Protocol.openDevice())
		{
			// The value is halved by a right shift before use as the slave address, e.g. 0x70
			// becomes 0x38.
			m_Protocol.setSlaveAddr(iI2CLen >> 1);
			m_Protocol.SetI2CRWByte(iRwByteFalg);
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Makes up to six attempts to return the chip to work mode, waiting 100 ms after each nonzero
	 * result, and goes on to close the device whether or not work mode was reached.
	 */
	@Override
	public void releaseDevice()
	{
		for (int i = 0; i < 6; i++)
		{
			if (m_Protocol.enterWork() != 0)
			{
				FT_ConstData.ft_sleep(100);
			}
			else
			{
				break;
			}
		}
	
		// An exception from closing is caught and only logged, so a failed close does not
		// propagate to the caller.
		try
		{
			m_Protocol.closeDevice();
		} catch (Exception e)
		{
			Log.d("COMM", "releaseDevice");
		}
	}

	/**
	 * Adds one item per enabled m_bTestItem index, in the order 4, 7, 8, 10, 9, 11, 12.
	 * startTestTP runs items in list order, so Tx short runs before Rx short.
	 */
	@Override
	protected void initTestItems()
	{
		// The IC type goes into every TestItemCode call, and the last argument is the same index
		// that selects the item.
		int iIcSerialType = m_Config.m_Interface.IC_Type;

		// Project code test
		if (m_Config.m_bTestItem[4])
		{
			m_itemList.add(new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 4), "PROJECT_CODE_TEST"));
		}
		//RawData Test
		if (m_Config.m_bTestItem[7])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 7), "RawData Test");

			// Rawdata_Test writes register 251 from the frame type, so these two frames measure
			// the same panel once with the value 1 and once with 0.
			item.m_FrameList.add(new FT_Frame(7, "RawData", FT_Frame.FRAME_TYPE.FIR_ON, 1));
			item.m_FrameList.add(new FT_Frame(7, "RawData", FT_Frame.FRAME_TYPE.FIR_OFF, 2));

			m_itemList.add(item);
		}
		// Differ Test
		if (m_Config.m_bTestItem[8])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 8), "PanelDiffer Test");
			item.m_FrameList.add(new FT_Frame(8, "PanelDiffer", FT_Frame.FRAME_TYPE.DEFAULT, 1));
			m_itemList.add(item);
		}
		
		// Tx Short test
		if (m_Config.m_bTestItem[10])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 10), "Tx Short Test");

			item.m_FrameList.add(new FT_Frame(10, "Tx_Short_Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));

			m_itemList.add(item);
		}
		
		// RX Short test
		if (m_Config.m_bTestItem[9])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem,
					9), "Rx Short Test");
			item.m_FrameList.add(new FT_Frame(9, "Rx_Short_Test", FT_Frame.FRAME_TYPE.DEFAULT, 1));
			m_itemList.add(item);
		}		
		// SCap CB test
		if (m_Config.m_bTestItem[11])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 11), "SCap CB Test");
			// Frames are added only when m_iBasic_Threshold[25] (proof on) or [24] (proof off)
			// equals 1. If neither is 1, the item is still listed with no frames, and SCap_CB_Test
			// then records only the overall verdict.
			if (1 == m_Config.m_iBasic_Threshold[25])
			{
				item.m_FrameList.add(new FT_Frame(11, "SCapCbTest ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			}
			if (1 == m_Config.m_iBasic_Threshold[24])
			{
				item.m_FrameList.add(new FT_Frame(11, "SCapCbTest OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
			}

			m_itemList.add(item);
		}
		// SCap RawData test
		if (m_Config.m_bTestItem[12])
		{
			FT_Item item = new FT_Item(TestItemCode(iIcSerialType, FT_Item.ITEM_TYPE.DataTestItem, 12), "SCap RawData Test");
			// Same gating as the CB item, using m_iBasic_Threshold[19] for proof on and [18] for
			// proof off.
			if (1 == m_Config.m_iBasic_Threshold[19])
			{
				item.m_FrameList.add(new FT_Frame(12, "SCapRawDataTest ON", FT_Frame.FRAME_TYPE.SCAP_PROOF_ON, 1));
			}
			if (1 == m_Config.m_iBasic_Threshold[18])
			{
				item.m_FrameList.add(new FT_Frame(12, "SCapRawDataTest OFF", FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF, 2));
			}

			m_itemList.add(item);
		}
	}
	
	/**
	 * Loop count for the raw-data read in Rx_Short_Test; with 1, only the iDrop == 0 read runs.
	 */
	protected static final int GET_RAWDATA_TIMES = 1;
    protected static final int MAX_DROP_FRAMES_FT5X36 = 1;
    private static final int REG_6 = 6; // register 0x06 address
	/**
	 * Decodes a register value into m_bCBLimiter, whose entries 0 and 1 gate the proof-on rows and
	 * entries 2 and 3 gate the proof-off rows in the SCap tests. Example: 0x41 has bit 7 clear and
	 * bit 0 set, so [2] becomes true and [3] false. Bit 6 is set and bit 1 is clear, so [1]
	 * becomes true and [0] false. m_bCBLimiter must have at least four entries.
	 */
	protected void SetCheckItem(int data)
    {
        int cb_test_sel = 0;
        int cb_frame_num_sel = 0;

        // Bit 7 set turns off both proof-off rows. Otherwise bit 0 picks one of them: 1 keeps row
        // 2 and 0 keeps row 3.
        cb_test_sel = (data >> 7) & 0x01;
        cb_frame_num_sel = data & 0x01;
        if(1==cb_test_sel)
        {
            m_bCBLimiter[3] = false;
            m_bCBLimiter[2] = false;
        }
        else if(1==cb_frame_num_sel)
        {
            m_bCBLimiter[3] = false;
            m_bCBLimiter[2] = true;
        }
        else
        {
            m_bCBLimiter[3] = true;
            m_bCBLimiter[2] = false;
        }


        // Bit 6 clear keeps both proof-on rows. When bit 6 is set, bit 1 picks one: 1 keeps row 0
        // and 0 keeps row 1.
        cb_test_sel = (data >> 6) & 0x01;
        cb_frame_num_sel = (data >> 1) & 0x01;
        if(1==cb_test_sel)
        {
            if(1==cb_frame_num_sel)
            {
                m_bCBLimiter[1] = false;
                m_bCBLimiter[0] = true;
            }
            else
            {
                m_bCBLimiter[1] = true;
                m_bCBLimiter[0] = false;
            }
        }
        else
        {
            m_bCBLimiter[1] = true;
            m_bCBLimiter[0] = true;
        }
        return;
    }
	/**
	 * Clears earlier results and raises the protocol test flag, then makes up to six attempts to
	 * enter factory mode with 100 ms between them. The Tx, Rx and key counts are read after that
	 * loop whether or not factory mode was entered.
	 */
	@Override
	public int startTestTP() throws Exception
	{
		int iRetry = 0;
		clearTestResult();

		m_Protocol.setTestFlag(1);
		for (iRetry = 0; iRetry < 6; iRetry++)
		{
			if (m_Protocol.enterFactory() != 0)
			{
				FT_ConstData.ft_sleep(100);
				continue;
			}
			else
			{
				Log.i(TAG, "enter Factory mode ok!");
				break;
			}
		}

		// These counts bound the node loops of every test routine, so they must be read before any
		// item runs.
		m_iTxNum = m_Protocol.getTxNum();
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		
		Log.i(TAG, "tx="+m_iTxNum+"rx="+m_iRxNum);
		// Pushes the counts back into the protocol object, presumably so its reads are sized the
		// same way (the protocol object itself is not shown).
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);

		// 0 means pass. A failing routine ORs in its bit: RawData 0x80, PanelDiffer 0x100, Tx and
		// Rx short both 0x400, SCap CB 0x4, SCap RawData 0x2.
		m_bTPTest = 0;
		
		// With no items the result is -1, which is nonzero, so the run is reported as NG below.
		if (m_itemList.size() == 0)
		{
			m_bTPTest = -1; //no test item
		}
		for (int i = 0; i < m_itemList.size(); i++)
		{
			FT_Item item = m_itemList.get(i);
			// Codes with no case fall to default and run nothing, but SendMessage(0) is still sent
			// for them.
			switch (item.m_iItemCode & 0xFF)
			{

			case 8:
				PanelDiffer_Test(item);
				break;
			case 7:
				Rawdata_Test(item);
				break;
			case 9:
				Rx_Short_Test(item);
				break;
			case 10:
				Tx_Short_Test(item);
				break;	
			case 11:
				SCap_CB_Test(item);
				break;
			case 12:
				SCap_Rawdata_Test(item);
				break;

			default:
				break;
			}
			SendMessage(0);
		}

		// writeLog runs before the overall PASS or NG line is added through TestResultInfo.
		writeLog();

		if (m_bTPTest == 0)
		{
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		}
		else
		{
			TestResultInfo("\r\n\r\n//ALL TEST NG");
		}

		// Work mode is restored and the test flag cleared before returning the accumulated bit
		// mask.
		switchWorkMode();

		m_Protocol.setTestFlag(0);
		return m_bTPTest;
	}

	//RawData Test
	protected void Rawdata_Test(FT_Item item)
	{
		// Saves the register 251 value, then for each frame writes 1 (FIR_ON) or 0 (FIR_OFF) to
		// it. It reads raw data, checks every valid node against m_iBasic_Threshold[0] (min) and
		// [1] (max), and restores the saved value after all frames.
		int[][] iData = null;
		boolean bResult = true;
		String strLog = "";

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n\r\n");

		// The buffer is sized by the protocol's virtual counts, but only the first m_iTxNum rows
		// and m_iRxNum columns are printed and checked.
		int Mux_Num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int sampling_Num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		iData = new int[Mux_Num][sampling_Num];

		// Saved here so the register can be restored at the end, after both frames have
		// overwritten it.
		int iFirRegState = m_Protocol.readReg(251);

		Sleep(50);
		
		for (int i = 0; i < item.m_FrameList.size(); i++)
		{
			FT_Frame frame = item.m_FrameList.get(i);
			if (FT_Frame.FRAME_TYPE.FIR_ON == frame.m_FrameType)
			{
				m_Protocol.writeReg(251, 1);
				strLog = "\r\n\r\n========= Out of Threshold in RawData Test, FIR ON: Min = " + m_Config.m_iBasic_Threshold[0] + ",Max = "
						+ m_Config.m_iBasic_Threshold[1] + "\r\n\r\n";
			}
			else if (FT_Frame.FRAME_TYPE.FIR_OFF == frame.m_FrameType)
			{
				m_Protocol.writeReg(251, 0);
				strLog = "\r\n\r\n========= Out of Threshold in RawData Test, FIR OFF: Min = " + m_Config.m_iBasic_Threshold[0] + ",Max = "
						+ m_Config.m_iBasic_Threshold[1] + "\r\n\r\n";
			}
			else
			{
				strLog = "";
			}
			
			Sleep(50);

			// Three reads are made and each overwrites iData, so only the last frame read is
			// evaluated.
			for (int iDrop = 0; iDrop < 3; iDrop++)
			{
				m_Protocol.getRawData(iData);
			}
			String strData = "";
			String strMsg = "";
			for (int row = 0; row < m_iTxNum; row++)
			{
				strData += "\r\n";
				strMsg += "\r\n";
				
				for (int col = 0; col < m_iRxNum; col++)
				{
					strData += iData[row][col] + ",";
					strMsg += String.format("%5d ", iData[row][col]);

					// Nodes whose m_bInvalidNode entry is 0 are printed but never checked.
					// Example: with min 5000 and max 9000, a reading of 9100 fails and logs a line
					// with 1-based row and column.
					if (m_Config.m_bInvalidNode[row][col] != 0)
					{
						int iMin = m_Config.m_iBasic_Threshold[0];
						int iMax = m_Config.m_iBasic_Threshold[1];
						if (iData[row][col] > iMax || iData[row][col] < iMin)
						{
							// bResult is shared by both frames, so a failing node in either frame
							// makes the whole item NG.
							bResult = false;
							strLog += String.format("Point(%d, %d ): %d, max=%d min=%d\r\n", row + 1, col + 1, 
												iData[row][col], iMax, iMin);
						}
					}
				}
			}

			// Each frame keeps its own comma-separated grid and its dimensions for later output.
			frame.m_strLogText = strData;
			frame.m_iColumn = m_iRxNum;
			frame.m_iLine = m_iTxNum;

			TestResultInfo(strMsg);
			TestResultInfo(strLog);
			
		}

		Sleep(50);
		
		m_Protocol.writeReg(251, iFirRegState); //recover FIR setting.
		
		Sleep(50);
		
		if (bResult)
		{
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n//RawData Test is PASS!");
		}
		else
		{
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			m_bTPTest |= 0x80;
			TestResultInfo("\r\n//RawData Test is NG!");
		}
	}

	/**
	 * For each frame: reads a base frame (iCipData), shifts each Rx column offset by
	 * ±m_iBasic_Threshold[6] to measure a response (Voltage_signal), restores the offsets, and
	 * moves the driver voltage to an end value. It then reads again and corrects each node's
	 * difference with the formula below. Results are compared by absolute value with the
	 * PanelDiffer min and max node tables.
	 */
	protected void PanelDiffer_Test(FT_Item item)
	{
		// ---- get Mux Number and Samping Number
		int iMux_Num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int iSampling_Num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		// ---- Malloc data
		int[][] iSrcData = new int[iMux_Num][iSampling_Num];
		int[][] iCipData = new int[iMux_Num][iSampling_Num];
		// Fixed at 80 by 80, independent of the virtual counts; the loops index it only up to
		// m_iTxNum and iSampling_Num.
		int[][] iDealData = new int[80][80];
		boolean bResult = true;

		for (int i = 0; i < item.m_FrameList.size(); i++)
		{
			FT_Frame frame = item.m_FrameList.get(i);

			// With iSampleNum at 1, each accumulate-and-average loop below reads one frame and
			// divides by one.
			int iSampleNum = 1;
			int oriPreSample = 1;
			int driverVol = 1;
			TestResultInfo("\r\n\r\n\r\n==============================Test Item: -------- Panel Differ Test  \r\n\r\n");
			
			// When m_iBasic_Threshold[2] is 1, register 240 is set to 1 for this frame and one
			// frame is read after 100 ms. It is set back to 0 at the end of the frame.
			if (1 == m_Config.m_iBasic_Threshold[2])
			{
				m_Protocol.writeReg(240, 1);

				Sleep(100);
				m_Protocol.getRawData(iSrcData);
			}
			
			int Min_Offset_Threshold = m_Config.m_iBasic_Threshold[3];
			int Max_Offset_Threshold = m_Config.m_iBasic_Threshold[4];
			// Saved so the driver voltage can be restored at the end of the frame. It is also used
			// as the origin voltage when no fixed origin is configured.
			int srcDriverVol = m_Protocol.GetDriverVol();
			int[][] Voltage_signal = new int[80][80];
			int[] Sampling_signal = new int[iSampling_Num];
			int[] TxData = new int[iMux_Num];
			int[] RxData = new int[iSampling_Num];

			// ---- get base data
			if (1 == m_Config.m_iBasic_Threshold[7])
			{
				// With m_iBasic_Threshold[7] equal to 1, the origin voltage comes from [8] and the
				// end voltage from [9]. The origin is written before the base frame is read.
				oriPreSample = m_Config.m_iBasic_Threshold[8];
				driverVol = m_Config.m_iBasic_Threshold[9];
				m_Protocol.SetDriverVol(oriPreSample);

				Sleep(100);
				for (int l = 0; l < 1; l++)
				{
					// One frame is read and discarded after the 100 ms settle following the
					// voltage change, before the base frame is accumulated.
					m_Protocol.getRawData(iSrcData);
				}
				InitArray(iCipData);
				for (int l = 0; l < iSampleNum; l++)
				{
					m_Protocol.getRawData(iSrcData);  
					for (int j = 0; j < m_iTxNum; j++)
					{
						for (int n = 0; n < iSampling_Num; n++)
						{
							
							iCipData[j][n] = iCipData[j][n] + iSrcData[j][n];
							
						}
					}
				}
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < iSampling_Num; n++)
					{

						// Integer division truncates toward zero when averaging.
						iCipData[j][n] = (int) (iCipData[j][n] / iSampleNum);
					}
				}
			}
			else
			{
				// Without a fixed origin, the base frame is taken at the current voltage, so that
				// voltage becomes the origin.
				InitArray(iCipData);
				for (int l = 0; l < iSampleNum; l++)
				{
					m_Protocol.getRawData(iSrcData);
					for (int j = 0; j < m_iTxNum; j++)
					{
						for (int n = 0; n < iSampling_Num; n++)
						{
							
							iCipData[j][n] = iCipData[j][n] + iSrcData[j][n];
						}
					}
				}
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < iSampling_Num; n++)
					{
						iCipData[j][n] = (int) (iCipData[j][n] / iSampleNum);
					}
				}
				oriPreSample = srcDriverVol;
			}
			
			InitArray(Voltage_signal);
						
			// ---- get Tx signal and Rx signal
			int Col_Num = iSampling_Num;
			char[] szCmd = new char[1];
			char[] szBuf = new char[80];
			szCmd[0] = 0xAD;
			// m_iTxNum values are read after command byte 0xAD and m_iRxNum-sized Col_Num values
			// after 0xD6. Both go through the same 80-char buffer, and each char becomes an int.
			m_Protocol.readIIC(szCmd, 1, szBuf, m_iTxNum);
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				TxData[i1] = szBuf[i1];
				
				
			}
			szCmd[0] = 0xD6;
			m_Protocol.readIIC(szCmd, 1, szBuf, Col_Num);
			for (int i1 = 0; i1 < Col_Num; i1++)
			{
				RxData[i1] = szBuf[i1];
				
			}
			

			// The largest Tx value feeds the headroom limit (31 - iTxBitMaxNum - offset) used when
			// choosing the shift direction.
			int iTxBitMaxNum = 0;
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				iTxBitMaxNum = Math.max(iTxBitMaxNum, TxData[i1]);
				
				
			}

			// Seeds chosen so the first Rx value replaces both min and max.
			int iRxBitMinNum = 255;
			int iRxBitMaxNum = 0;
			for (int j = 0; j < Col_Num; j++)
			{
				int iTmpNum = RxData[j];
				iRxBitMinNum = (iRxBitMinNum > iTmpNum) ? iTmpNum : iRxBitMinNum;
				iRxBitMaxNum = (iRxBitMaxNum < iTmpNum) ? iTmpNum : iRxBitMaxNum;				
			}

			Sleep(10);
			int iBasic_Offset = m_Config.m_iBasic_Threshold[6];
			// If every Rx value exceeds the offset, all columns shift down. If the minimum is
			// below the offset and the maximum fits under the headroom, all columns shift up.
			// Otherwise each column is decided alone. Example with offset 4, Tx max 20 and Rx {3,
			// 10}: min 3 < 4, but max 10 is not below 31 - 20 - 4 = 7. So column 0 gets +4 and
			// column 1 gets -4. A minimum exactly equal to the offset also falls to the per-column
			// rule.
			for (int j = 0; j < Col_Num; j++)
			{
				if (iRxBitMinNum > iBasic_Offset)
				{
					Sampling_signal[j] = 0 - iBasic_Offset;
				}
				else if((iRxBitMinNum < iBasic_Offset)&&(iRxBitMaxNum < ((31 - iTxBitMaxNum) - iBasic_Offset)))
				{
					Sampling_signal[j] = iBasic_Offset;
				}
				else if( (RxData[j] - iBasic_Offset) > 0)
				{
					Sampling_signal[j] = 0 - iBasic_Offset;
				}
				else
				{
					Sampling_signal[j] = iBasic_Offset;
				}
				
				// The offset written is the original Rx value plus the signed shift, so
				// Sampling_signal[j] also holds the direction used later as a divisor.
				m_Protocol.setOffsetCol(j,  RxData[j] + Sampling_signal[j]);
			}

			Sleep(10);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}
			InitArray(Voltage_signal);
			for (int l = 0; l < iSampleNum; l++)
			{
				m_Protocol.getRawData(iSrcData);
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < iSampling_Num; n++)
					{
						// The response per node is the shifted reading minus the base reading.
						Voltage_signal[j][n] = Voltage_signal[j][n] + (iSrcData[j][n] - iCipData[j][n]);
					}
				}
			}
			for (int j = 0; j < m_iTxNum; j++)
			{
				for (int n = 0; n < iSampling_Num; n++)
				{
					Voltage_signal[j][n] = (int) (Voltage_signal[j][n] / iSampleNum);
				}
			}
			
			for (int j = 0; j < Col_Num; j++)
			{
				// The original Rx offsets are written back before the voltage change, so the final
				// reading differs from the base only in driver voltage.
				m_Protocol.setOffsetCol(j, RxData[j]);
			}
			Sleep(10);
			int oriDriverVol = 1;
			// Write driver Voltage
			if (1 == m_Config.m_iBasic_Threshold[7])
			{
				oriDriverVol = driverVol;
			}
			else
			{
				oriDriverVol = m_Config.m_iBasic_Threshold[5];
				if (oriDriverVol <= 2)
				{
					if (srcDriverVol > 1)
					{
						oriDriverVol = srcDriverVol
								- oriDriverVol;
					}
					else
					{
						oriDriverVol = srcDriverVol
								+ oriDriverVol;
					}
				}
				else if (oriDriverVol == 3)
				{
					if (srcDriverVol > 2)
					{
						oriDriverVol = srcDriverVol
								- oriDriverVol;
					}
					else
					{
						oriDriverVol = srcDriverVol
								+ oriDriverVol;
					}
				}
				else
				{
					if (srcDriverVol <= 3)
					{
						oriDriverVol = srcDriverVol
								+ oriDriverVol;
						
						if (oriDriverVol > 7)
						{
							oriDriverVol = 7;
						}
					}
					else
					{
						oriDriverVol = srcDriverVol
								- oriDriverVol;
						
						if (oriDriverVol < 0)
						{
							oriDriverVol = 0;
						}
					}

				}
			}
			
			// After setting the end voltage, the code waits 100 ms and discards one frame before
			// taking the measured frame.
			m_Protocol.SetDriverVol(oriDriverVol);

			Sleep(100);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}

			InitArray(iDealData);
			for (int l = 0; l < iSampleNum; l++)
			{
				m_Protocol.getRawData(iSrcData);
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < iSampling_Num; n++)
					{
						
						iDealData[j][n] = iDealData[j][n] + iSrcData[j][n];
						
					}
				}
			}
			for (int j = 0; j < m_iTxNum; j++)
			{
				for (int n = 0; n < iSampling_Num; n++)
				{
					iDealData[j][n] = (int) (iDealData[j][n] / iSampleNum);
					// iSrcData is overwritten with the averaged frame because the formula below
					// reads from iSrcData.
					iSrcData[j][n] = iDealData[j][n];
				}
			}

			int iValue = 0;
			int iErrorNum = 0;
			String errData = "";
			String strLog = "";
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				strLog += String.format("Tx%-4d\t", i1 + 1);
				for (int j = 0; j < Col_Num; j++)
				{
					// Example for the formula: src - cip = 50, voltage 20, Tx 10, Rx 8, origin 4,
					// end 2, sampling +4. Then 20 * 21 * 2 = 840 and (4 + 16) * 4 = 80, so the
					// correction is 840 / 80 = 10 (integer) and the value is 60.
					int tmp = (iSrcData[i1][j]- iCipData[i1][j]);
					
					// deal = (src - cip) + voltage * (tx + rx + 3) * (originVol - endVol) / ((originVol + 16) * sampling)
					iDealData[i1][j] = tmp
							+ ((((int)(Voltage_signal[i1][j]))) * ((TxData[i1]) + (RxData[j]) + 3) * (oriPreSample - oriDriverVol)) / ((oriPreSample + 16) * Sampling_signal[j]);

					int iMin = m_Config.m_PanelDifferTest_Min_Node[i1][j];
					int iMax = m_Config.m_PanelDifferTest_Max_Node[i1][j];
					// Both distances are taken before either adjustment, so the max adjustment can
					// apply to a value already pulled toward the min.
					int iDiffMin = Math.abs(iDealData[i1][j] - m_Config.m_PanelDifferTest_Min_Node[i1][j]);
					int iDiffMax = Math.abs(iDealData[i1][j] - m_Config.m_PanelDifferTest_Max_Node[i1][j]);
					
					// A value within 30 of a limit is pulled two thirds of the way toward it.
					// Example: 110 with min 100 gives (110 + 200) / 3 = 103.
					if (iDiffMin <= 30)
					{
						iDealData[i1][j] = (iDealData[i1][j] + 2 * m_Config.m_PanelDifferTest_Min_Node[i1][j]) / 3;
					}
					if (iDiffMax <= 30)
					{
						iDealData[i1][j] = (iDealData[i1][j] + 2 * m_Config.m_PanelDifferTest_Max_Node[i1][j]) / 3;
					}
					
					iValue = iDealData[i1][j];
					iMin = m_Config.m_PanelDifferTest_Min_Node[i1][j];
					iMax = m_Config.m_PanelDifferTest_Max_Node[i1][j];
				
					
					strLog += String.format("%5d\t", iValue);
					String strTmp = ""; 
					// The check uses the absolute value, and only valid nodes count as errors. The
					// error list breaks its line after every sixth entry.
					if (Math.abs(iValue) < iMin || Math.abs(iValue) > iMax)
					{
						if (m_Config.m_bInvalidNode[i1][j] != 0)
						{
							bResult = false;
							iErrorNum++;
							strTmp = String.format("Point(%-2d, %-2d): %-8d\t", i1 + 1, j + 1, iValue);
							if ((iErrorNum % 6) == 0)
							{
								strTmp += "\r\n";
							}
							errData += strTmp;
						}
					}
				}

				strLog += "\r\n";
			}

			TestResultInfo(strLog);

			strLog = "";
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				strLog += "\r\n";
				for (int j = 0; j < Col_Num; j++)
				{
					
					
					// Saved frame data holds absolute values formatted with the default locale,
					// one line per Tx row.
					strLog += String.format(Locale.getDefault(), "%d,", Math.abs(iDealData[i1][j]));
				}
			}
			SaveTestData(frame, strLog, m_iTxNum, Col_Num);

			strLog = "";
			int iCount = 0;
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				for (int j = 0; j < Col_Num; j++)
				{
					// Nodes marked invalid are listed eight per line so the report shows which
					// points were skipped.
					if (m_Config.m_bInvalidNode[i1][j] == 0)
					{
						iCount++;
						strLog += String.format("Point(%d, %d)\t", i1 + 1, j + 1);

						if ((iCount % 8) == 0)
						{
							strLog += "\r\n";
						}

					}
				}
			}

			if (iCount > 0)
			{
				TestResultInfo("\r\n//======= Invalid Node in Tx Short-Circuit Test:  ");
				TestResultInfo("\r\n" + strLog);
			}

			if (iErrorNum > 0)
			{
				strLog = "";
				strLog += "\r\n\r\n\r\n//====== Error Node:  \r\n\r\n" + errData;
				TestResultInfo(strLog);
			}
		
			String p = String.format("\r\n\r\n// Origin Vol: %d, End Vol: %d", oriPreSample, oriDriverVol);
			TestResultInfo(p);

			// The original voltage is restored and one frame is read and discarded before register
			// 240 is reset.
			m_Protocol.SetDriverVol(srcDriverVol);//recover driver voltage

			Sleep(100);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}

			if (1 == m_Config.m_iBasic_Threshold[2])
			{
				m_Protocol.writeReg(240, 0);
			}
		}// end for loop, frameList
		
		// The pass or fail state comes from bResult, which accumulates over all frames; a failure
		// sets bit 0x100.
		if (bResult)
		{
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Tx Short-Circuit Test is OK!");
		}
		else
		{
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n//Tx Short-Circuit Test is NG!");
			m_bTPTest |= 0x100;
		}
	}

	/**
	 * Follows the same base, offset-shift and driver-voltage steps as PanelDiffer_Test, but sets
	 * register 248 to 1 for the frame and back to 0 at its end. It loops over m_iRxNum columns and
	 * compares with the TxShortTest node tables. Evaluation happens only when iRet is 0; otherwise
	 * the frame is NG with no node data logged.
	 */
	protected void Tx_Short_Test(FT_Item item)
	{
		// ---- get Mux Number and Samping Number
		int iMux_Num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
		int iSampling_Num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
		
		// ---- Malloc data
		int[][] iSrcData = new int[iMux_Num][iSampling_Num];
		int[][] iCipData = new int[iMux_Num][iSampling_Num];
		int[][] iDealData = new int[80][80];
		boolean bResult = true;
		
		for (int i = 0; i < item.m_FrameList.size(); i++)
		{
			FT_Frame frame = item.m_FrameList.get(i);

			int iSampleNum = 1;
			int oriPreSample = 1;
			int driverVol = 1;
			TestResultInfo("\r\n\r\n==============================Test Item: -------- Tx Short-Circuit Test\r\n\r\n");
            // Register 248 is set before the first discarded read and cleared only after the
            // driver voltage has been restored.
            m_Protocol.writeReg(248, 1);

			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}
			   
			int Min_Offset_Threshold = m_Config.m_iBasic_Threshold[12];
			int Max_Offset_Threshold = m_Config.m_iBasic_Threshold[13];
			int srcDriverVol = m_Protocol.GetDriverVol();
			int[][] Voltage_signal = new int[80][80];
			int[] Sampling_signal = new int[iSampling_Num];
			int[] TxData = new int[iMux_Num];
			int[] RxData = new int[iSampling_Num];

			// ---- get base data
			if (1 == m_Config.m_iBasic_Threshold[7])
			{
				oriPreSample = m_Config.m_iBasic_Threshold[8];
				driverVol = m_Config.m_iBasic_Threshold[9];
				
				m_Protocol.SetDriverVol(oriPreSample);

				Sleep(100);
				for (int l = 0; l < 1; l++)
				{
					m_Protocol.getRawData(iSrcData);
				}
				InitArray(iCipData);
				for (int l = 0; l < iSampleNum; l++)
				{
					m_Protocol.getRawData(iSrcData);  
					for (int j = 0; j < m_iTxNum; j++)
					{
						for (int n = 0; n < m_iRxNum; n++)
						{
							iCipData[j][n] = iCipData[j][n] + iSrcData[j][n];
							
						}
					}
				}
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < m_iRxNum; n++)
					{

						iCipData[j][n] = (int) (iCipData[j][n] / iSampleNum);
					}

				}
			}
			else
			{
				InitArray(iCipData);
				for (int l = 0; l < iSampleNum; l++)
				{
					m_Protocol.getRawData(iSrcData);
					for (int j = 0; j < m_iTxNum; j++)
					{
						for (int n = 0; n < m_iRxNum; n++)
						{
							
							iCipData[j][n] = iCipData[j][n] + iSrcData[j][n];
						}
					}
					
				}
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < m_iRxNum; n++)
					{
						iCipData[j][n] = (int) (iCipData[j][n] / iSampleNum);
					}
                    
				}
				// Without a fixed origin, the current voltage becomes the origin, as in
				// PanelDiffer_Test.
				oriPreSample = srcDriverVol;

			}
			
			InitArray(Voltage_signal);

			// iRet is overwritten by each later setOffsetCol call. The check after measuring
			// therefore sees only the last restore call, or the 0xD6 read result if m_iRxNum is 0.
			int iRet = 0;

			// ---- get Tx signal and Rx signal
		    char[] szCmd = new char[1];
		    char[] szBuf = new char[80];
		    szCmd[0] = 0xAD;
			m_Protocol.readIIC(szCmd, 1, szBuf, m_iTxNum);
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				TxData[i1] = szBuf[i1];
				
			}

			szCmd[0] = 0xD6;
			iRet = m_Protocol.readIIC(szCmd, 1, szBuf, m_iRxNum);
			for (int i1 = 0; i1 < m_iRxNum; i1++)
			{
				RxData[i1] = szBuf[i1];

			}
			

			int iTxBitMaxNum = 0;
			for (int i1 = 0; i1 < m_iTxNum; i1++)
			{
				iTxBitMaxNum = Math.max(iTxBitMaxNum, TxData[i1]);
			}

			int iRxBitMinNum = 255;
			int iRxBitMaxNum = 0;
			for (int j = 0; j < m_iRxNum; j++)
			{
				int iTmpNum = RxData[j];
				iRxBitMinNum = (iRxBitMinNum > iTmpNum) ? iTmpNum : iRxBitMinNum;
				iRxBitMaxNum = (iRxBitMaxNum < iTmpNum) ? iTmpNum : iRxBitMaxNum;
			}

			Sleep(10);
			int iBasic_Offset = m_Config.m_iBasic_Threshold[6];
			for (int j = 0; j < m_iRxNum; j++)
			{
				if (iRxBitMinNum > iBasic_Offset)
				{
					Sampling_signal[j] = 0 - iBasic_Offset;
				}
				else if ((iRxBitMinNum < iBasic_Offset) && (iRxBitMaxNum < ((31 - iTxBitMaxNum) - iBasic_Offset)))
				{
					Sampling_signal[j] = iBasic_Offset;
				}
				else if ((RxData[j] - iBasic_Offset) > 0)
				{
					Sampling_signal[j] = 0 - iBasic_Offset;
				}
				else
				{
					Sampling_signal[j] = iBasic_Offset;
				}

				// The signed shift is written per column, and Sampling_signal keeps the direction
				// for the correction formula.
				iRet = m_Protocol.setOffsetCol(j, RxData[j] + Sampling_signal[j]);

			}

			Sleep(10);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}
			InitArray(Voltage_signal);
			for (int l = 0; l < iSampleNum; l++)
			{
				m_Protocol.getRawData(iSrcData);
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < m_iRxNum; n++)
					{
						Voltage_signal[j][n] = Voltage_signal[j][n] + (iSrcData[j][n] - iCipData[j][n]);
					}
				}
			}
			for (int j = 0; j < m_iTxNum; j++)
			{
				for (int n = 0; n < m_iRxNum; n++)
				{
					Voltage_signal[j][n] = (int) (Voltage_signal[j][n] / iSampleNum);
				}
			}

			for (int j = 0; j < m_iRxNum; j++)
			{
				// Writes the original offsets back; the last call's return value decides whether
				// this frame is evaluated.
				iRet = m_Protocol.setOffsetCol(j, RxData[j]);
			}
			Sleep(10);

			// Write driver Voltage
			int oriDriverVol = 1;
			if (1 == m_Config.m_iBasic_Threshold[7])
			{
				oriDriverVol = driverVol;
			}
			else
			{
				// The step logic is the same as in PanelDiffer_Test: steps up to 3 are added or
				// subtracted by a threshold on the current voltage, and larger steps are clamped
				// to 0..7.
				oriDriverVol = m_Config.m_iBasic_Threshold[5];
				if (oriDriverVol <= 2)
				{
					if (srcDriverVol > 1)
					{
						oriDriverVol = srcDriverVol - oriDriverVol;
					}
					else
					{
						oriDriverVol = srcDriverVol + oriDriverVol;
					}
				}
				else if (oriDriverVol == 3)
				{
					if (srcDriverVol > 2)
					{
						oriDriverVol = srcDriverVol - oriDriverVol;
					}
					else
					{
						oriDriverVol = srcDriverVol + oriDriverVol;
					}
				}
				else
				{
					if (srcDriverVol <= 3)
					{
						oriDriverVol = srcDriverVol + oriDriverVol;

						if (oriDriverVol > 7)
						{
							oriDriverVol = 7;
						}
					}
					else
					{
						oriDriverVol = srcDriverVol - oriDriverVol;

						if (oriDriverVol < 0)
						{
							oriDriverVol = 0;
						}
					}

				}
				
			}

			m_Protocol.SetDriverVol(oriDriverVol);

			Sleep(100);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}

			InitArray(iDealData);
			for (int l = 0; l < iSampleNum; l++)
			{
				m_Protocol.getRawData(iSrcData);
				for (int j = 0; j < m_iTxNum; j++)
				{
					for (int n = 0; n < m_iRxNum; n++)
					{

						iDealData[j][n] = iDealData[j][n] + iSrcData[j][n];

					}
				}
			}
			for (int j = 0; j < m_iTxNum; j++)
			{
				for (int n = 0; n < m_iRxNum; n++)
				{
					iDealData[j][n] = (int) (iDealData[j][n] / iSampleNum);
					iSrcData[j][n] = iDealData[j][n];
				}
			}
			
			// Node data, the invalid-node list and the saved frame text are produced only on this
			// path, so a failed restore leaves the frame's log text unset.
			if ( iRet == 0 )
			{
				int iValue = 0;
				int iErrorNum = 0;
				String errData = "";
				String strLog = "";
				String strTmp = "";
				for (int i1 = 0; i1 < m_iTxNum; i1++)
				{
					strLog += String.format("Tx%-4d\t", i1 + 1);
					for (int j = 0; j < m_iRxNum; j++)
					{
						int tmp = (iSrcData[i1][j]- iCipData[i1][j]);
						
						// deal = (src - cip) + voltage * (tx + rx + 3) * (originVol - endVol) / ((originVol + 16) * sampling)
						iDealData[i1][j] = tmp
								+ ((((int)(Voltage_signal[i1][j]))) * ((TxData[i1]) + (RxData[j]) + 3) * (oriPreSample - oriDriverVol)) / ((oriPreSample + 16) * Sampling_signal[j]);

						// As in PanelDiffer_Test, both distances come from the unadjusted value,
						// and a value within 30 of a limit is pulled two thirds of the way toward
						// it.
						int iDiffMin = Math.abs(iDealData[i1][j] - m_Config.m_TxShortTest_Min_Node[i1][j]);
						int iDiffMax = Math.abs(iDealData[i1][j] - m_Config.m_TxShortTest_Max_Node[i1][j]);
						
						if (iDiffMin <= 30)
						{
							iDealData[i1][j] = (iDealData[i1][j] + 2 * m_Config.m_TxShortTest_Min_Node[i1][j]) / 3;
						}
						if (iDiffMax <= 30)
						{
							iDealData[i1][j] = (iDealData[i1][j] + 2 * m_Config.m_TxShortTest_Max_Node[i1][j]) / 3;
						}

						iValue = iDealData[i1][j];
						
						int iMin = m_Config.m_TxShortTest_Min_Node[i1][j];
						int iMax = m_Config.m_TxShortTest_Max_Node[i1][j];
						 
						strLog += String.format("%5d\t", iValue);
						// Only valid nodes whose absolute value falls outside the table range
						// count as errors.
						if (Math.abs(iValue) < iMin || Math.abs(iValue) > iMax)
						{
							if (m_Config.m_bInvalidNode[i1][j] != 0)
							{
								bResult = false;
								iErrorNum++;
								strTmp = String.format("Point(%-2d, %-2d): %-8d\t", i1 + 1, j + 1, iValue);
								if ((iErrorNum % 6) == 0)
								{
									strTmp += "\r\n";
								}
								errData += strTmp;
							}
						}
					}

					strLog += "\r\n";
				}

				TestResultInfo(strLog);

				strLog = "";
				int iCount = 0;
				for (int i1 = 0; i1 < m_iTxNum; i1++)
				{
					for (int j = 0; j < m_iRxNum; j++)
					{
						if (m_Config.m_bInvalidNode[i1][j] == 0)
						{
							iCount++;
							strLog += String.format("Point(%d, %d)\t", i1 + 1, j + 1);

							if ((iCount % 8) == 0)
							{
								strLog += "\r\n";
							}

						}
					}
				}

				if (iCount > 0)
				{
					TestResultInfo("\r\n//======= Invalid Node in Tx Short-Circuit Test:  ");
					TestResultInfo("\r\n" + strLog);
				}

				if (iErrorNum > 0)
				{
					strLog = "";
					strLog += "\r\n\r\n\r\n//====== Error Node:  \r\n\r\n" + errData;
					TestResultInfo(strLog);
				}

				String p = String.format("\r\n\r\n// Origin Vol: %d, End Vol: %d", oriPreSample, oriDriverVol);
				TestResultInfo(p);

				strLog = "";
				for (int i1 = 0; i1 < m_iTxNum; i1++)
				{
					strLog += "\r\n";
					for (int j = 0; j < m_iRxNum; j++)
					{
						strLog += String.format("%d,", Math.abs(iDealData[i1][j]));
					}
				}
				// Saves the absolute corrected values, m_iTxNum lines by m_iRxNum columns.
				SaveTestData(frame, strLog, m_iTxNum, m_iRxNum);
			}
			else
			{
				bResult = false;
			}

			m_Protocol.SetDriverVol(srcDriverVol);//recover driver voltage

			Sleep(100);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}
			// One more frame is read and discarded after clearing the register.
			m_Protocol.writeReg(248, 0);
			for (int l = 0; l < 1; l++)
			{
				m_Protocol.getRawData(iSrcData);
			}		
		}
		
		if (bResult)
		{
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//Tx Short-Circuit Test is OK!");
		}
		else
		{
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			TestResultInfo("\r\n\r\n//Tx Short-Circuit Test is NG!");
			// Uses bit 0x400, the same bit as Rx_Short_Test.
			m_bTPTest |= 0x400;
		}
	}

	/**
	 * For each frame, starts a scan twice and reads one data row into the row just past the Tx
	 * rows. The values of that row across the Rx columns are checked against
	 * m_iBasic_Threshold[10] (min) and [11] (max). It then logs the max, the min, their difference
	 * and the integer average.
	 */
	protected void Rx_Short_Test(FT_Item item)
	{
        boolean bResult = true;
        int readScapRawData_Result = 0;
        // ---- get Mux Number and Samping Number
        int iMux_Num = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int iSampling_Num = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        // ---- Malloc data
        int[][] iSrcData = new int[iMux_Num][iSampling_Num];

        TestResultInfo("\r\n\r\n==============================Test Item: -------- Rx Short-Circuit Test \r\n\r\n");

        String FirmVersion = "";
        if(!m_bIsFT5336NewMode)
        {
            FirmVersion = "\r\nFW Version: Old Mode";
        }else
        {
            FirmVersion = "\r\nFW Version: New Mode";
        }

        TestResultInfo(FirmVersion);

        Sleep(50);

        for (int i = 0; i < item.m_FrameList.size(); i++)
        {
            FT_Frame frame = item.m_FrameList.get(i);
            // Two scan-and-read passes are made and the second overwrites the first; a break
            // leaves only the pass loop, not the frame loop.
            for(int idx =0; idx < 2; idx++)
            {
                // A nonzero startScan result marks NG and stops the passes for this frame.
                readScapRawData_Result = m_Protocol.startScan(1);

                if(0 != readScapRawData_Result)
                {
                    bResult = false;
                    String infoString = "\r\nFailed to scan! " + FirmVersion;
                    TestResultInfo(infoString);
                    break;
                }

                // The buffer is zeroed before each read, so a short read leaves zeros rather than
                // the previous pass's values.
                InitArray(iSrcData);
                for (int iDrop=0; iDrop < GET_RAWDATA_TIMES; iDrop++)
                {
                    if (0 == iDrop)
                    {
                        // Reads with line index m_iTxNum + 2 and length m_iRxNum * 2 into row
                        // m_iTxNum.
                        readScapRawData_Result = m_Protocol.ReadRawData(m_iTxNum + iDrop + 2, m_iRxNum * 2, iSrcData[m_iTxNum + iDrop]);
                    }
                    // Only a return value of 2 counts as a successful read; anything else marks
                    // the item NG.
                    if (2 != readScapRawData_Result)
                    {
                        bResult = false;
                        break;
                    }
                }
            }
            int readScapRawData_minThreshold = m_Config.m_iBasic_Threshold[10];
            int readScapRawData_maxThreshold = m_Config.m_iBasic_Threshold[11];

            // Values are evaluated only when the last read result is 2; otherwise the frame counts
            // as failed.
            if(2 == readScapRawData_Result)
            {
                // Min and max are seeded from column 0. Example: row values 100, 120 and 110 give
                // max 120, min 100, deviation 20 and average 110.
                int iMax = iSrcData[m_iTxNum + 0][0];
                int iMin = iMax;
                int sum = 0;
                String strMsg = "\r\nSCap RawData_Rx:\t";

                for (int col = 0; col < m_iRxNum; col++)
                {
                    sum += iSrcData[m_iTxNum + 0][col];

                    strMsg += String.format("%5d\t", (int) iSrcData[m_iTxNum + 0][col]);

                    if (iMax < iSrcData[m_iTxNum + 0][col])
                    {
                        iMax = iSrcData[m_iTxNum + 0][col];
                    }
                    if (iMin > iSrcData[m_iTxNum + 0][col])
                    {
                        iMin = iSrcData[m_iTxNum + 0][col];
                    }
                    if(iSrcData[m_iTxNum + 0][col] > readScapRawData_maxThreshold || iSrcData[m_iTxNum + 0][col] < readScapRawData_minThreshold)
                    {
                        bResult = false;
                    }
                }

                TestResultInfo(strMsg);

                // Integer division, so the average is truncated.
                int average = (int) (sum / m_iRxNum);
                strMsg = String.format("\r\n\r\n// Max SCap RawData: %d, Min SCap RawData: %d, Deviation Value: %d, Average Value: %d", iMax, iMin, iMax - iMin, average);
                TestResultInfo(strMsg);
            }
            else
            {
                bResult = false;
            }

        }//end for

        if(bResult)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//Rx Short-Circuit Test is OK!");
        }
        else
        {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            TestResultInfo("\r\n\r\n//Rx Short-Circuit Test is NG!");
            // Shares bit 0x400 with Tx_Short_Test, so the return mask alone does not tell the two
            // apart.
            m_bTPTest |= 0x400;
        }
    }
	
	/**
	 * Stores the grid text and its dimensions on the frame for later output.
	 */
	protected void SaveTestData(FT_Frame frame, String strLogText, int iLineNum, int iColumn)
    {
		frame.m_strLogText = strLogText; 
		frame.m_iColumn = iColumn;
        frame.m_iLine = iLineNum;
    }

    /**
     * Reads CB values once, then uses register 6 through SetCheckItem to choose rows. Proof-on
     * frames check rows 0 and 1 against the ON tables, and proof-off frames check rows 2 and 3
     * against the OFF tables. Only nodes marked true in m_bInvalidNodeS are compared.
     */
    protected void SCap_CB_Test(FT_Item item)
    {
        boolean bResult = true;

        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap CB Test \r\n\r\n");

        // Column limits per row: rows 0 and 2 stop at the Rx count, rows 1 and 3 at the Tx count.
        int maxCB[] = new int[4];
        maxCB[0] = m_iRxNum;
        maxCB[1] = m_iTxNum;
        maxCB[2] = m_iRxNum;
        maxCB[3] = m_iTxNum;

        // The CB virtual count can differ from the raw-data one, so the buffer is sized with
        // DATA_TYPE.CB.
        int iMuxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int iSamplingNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);
        int[][] iDealData = new int[iMuxNum][iSamplingNum];

        m_Protocol.GetCiCb(iDealData);

        int reg_val = 0;
        // The register is read after GetCiCb. Its bits decide which of the four rows are printed
        // and checked for each frame type.
        reg_val = m_Protocol.readReg(REG_6);
        SetCheckItem(reg_val); // select the channels to check from register 0x06

        for (int i = 0; i < item.m_FrameList.size(); i++)
        {
            int nRow = 0;
            String strLog = "";
            
            FT_Frame frame = item.m_FrameList.get(i);
            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frame.m_FrameType)
            {
                String strLeadLog = "\r\n========= Out of Threshold in SCap Proof On CB Test:\r\n";
                String strMsg = "\r\n";
                for (int row = 0; row < 2; row++)
                {
                    if (m_bCBLimiter[row])
                    {
                        // nRow counts only printed rows and is the row number in failure lines.
                        // Example: if only row 1 is enabled, its failures are reported as row 1.
                        nRow++;
                        strLog += "\r\n";
                        for (int col = 0; col < iSamplingNum; col++)
                        {
                            int iMax = m_Config.m_ScapCB_ON_Max_Node[row][col];
                            int iMin = m_Config.m_ScapCB_ON_Min_Node[row][col];

                            // Columns beyond the row's limit end the loop, so the printed line is
                            // shorter than iSamplingNum.
                            if (col < maxCB[row])
                            {
                                strLog += iDealData[row][col] + ",";
                                strMsg += String.format("%3d ", iDealData[row][col]);
                                if (m_Config.m_bInvalidNodeS[row][col])
                                {
                                    if (iDealData[row][col] > iMax || iDealData[row][col] < iMin)
                                    {
                                        bResult = false;
                                        strLeadLog += String.format("Point(%d, %d ): %d\r\n", nRow, col + 1, iDealData[row][col]);
                                    }
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }

                TestResultInfo(strMsg);
                TestResultInfo(strLeadLog);
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frame.m_FrameType)
            {
                String strLeadLog = "\r\n========= Out of Threshold in SCap Proof Off CB Test:\r\n";
                String strMsg = "\r\n";
                for (int row = 2; row < 4; row++)
                {
                    if (m_bCBLimiter[row])
                    {
                        nRow++;
                        strLog += "\r\n";
                        for (int col = 0; col < iSamplingNum; col++)
                        {
                            int iMax = m_Config.m_ScapCB_OFF_Max_Node[row][col];
                            int iMin = m_Config.m_ScapCB_OFF_Min_Node[row][col];

                            if (col < maxCB[row])
                            {
                                strLog += iDealData[row][col] + ",";
                                strMsg += String.format("%3d ", iDealData[row][col]);
                                if (m_Config.m_bInvalidNodeS[row][col])
                                {
                                    if (iDealData[row][col] > iMax || iDealData[row][col] < iMin)
                                    {
                                        bResult = false;
                                        strLeadLog += String.format("Point(%d, %d ): %d\r\n", nRow, col + 1, iDealData[row][col]);
                                    }
                                }
                            }
                            else
                            {
                                break;
                            }

                        }
                    }
                }

                TestResultInfo(strMsg);
                TestResultInfo(strLeadLog);
            }

            frame.m_strLogText = strLog;
            // The frame's column count is iSamplingNum even though rows may be cut shorter; the
            // line count is the number of enabled rows.
            frame.m_iColumn = iSamplingNum;
            frame.m_iLine = nRow;
        }//end for
        
        if(bResult)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap CB Test is PASS!");	
        }
        else
        {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // A failure sets bit 0x4 in the result mask.
            m_bTPTest |= ( 1 << 2 );
            TestResultInfo("\r\n\r\n//SCap CB Test is NG!");
        }
    }

    /**
     * Same row selection and checks as SCap_CB_Test, but the values come from one raw-data read.
     * The four rows that follow the first m_iTxNum rows are copied into iDealData and compared
     * with the SCap RawData ON and OFF tables.
     */
    protected void SCap_Rawdata_Test(FT_Item item)
    {
        boolean bResult = true;

        TestResultInfo("\r\n\r\n==============================Test Item: -------- SCap Rawdata Test \r\n\r\n");

        int maxRawData[] = new int[4];
        maxRawData[0] = m_iRxNum;
        maxRawData[1] = m_iTxNum;
        maxRawData[2] = m_iRxNum;
        maxRawData[3] = m_iTxNum;

        int iMuxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.CB);
        int iSamplingNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        int[][] iDealData = new int[iMuxNum][iSamplingNum];
        // The source buffer uses the RAWDATA virtual count, which must cover m_iTxNum + 4 rows for
        // the copy below.
        int iRawMuxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int[][] iSrcData = new int[iRawMuxNum][iSamplingNum];

        m_Protocol.getRawData(iSrcData);
        for(int row = 0; row < 4; row++)
        {
            for(int col = 0; col < iSamplingNum; col++)
            {
                // Copied row r is source row m_iTxNum + r, so rows 0 to 3 match the SCap row
                // layout used by SetCheckItem.
                iDealData[row][col] = iSrcData[m_iTxNum+row][col];
            }
        }

        int reg_val = 0;
        reg_val = m_Protocol.readReg(REG_6);
        // Register 6 is read and decoded again, so m_bCBLimiter reflects the current register
        // rather than a value left over from SCap_CB_Test.
        SetCheckItem(reg_val);

        for(int i = 0; i < item.m_FrameList.size(); i++)
        {
            int nRow = 0;
            String strLog = "";
            FT_Frame frame = item.m_FrameList.get(i);

            if (FT_Frame.FRAME_TYPE.SCAP_PROOF_ON == frame.m_FrameType)
            {
                String strLeadLog = "\r\n========= Out of Threshold in SCap Proof On RawData Test:\r\n";
                String strMsg = "\r\n";
                for (int row = 0 ; row < 2; row++)
                {
                    if (m_bCBLimiter[row])
                    {
                        // As in the CB test, nRow numbers only the enabled rows and is used as the
                        // row in failure lines.
                        nRow ++;
                        strLog += "\r\n";
                        for (int col = 0; col < iSamplingNum; col++)
                        {
                            int iMax = m_Config.m_ScapRawData_ON_Max_Node[row][col];
                            int iMin = m_Config.m_ScapRawData_ON_Min_Node[row][col];

                            if(col < maxRawData[row])
                            {
                                strLog += iDealData[row][col] + ",";
                                strMsg += String.format("%5d ", iDealData[row][col]);
                                if (m_Config.m_bInvalidNodeS[row][col])
                                {
                                    if (iDealData[row][col] > iMax || iDealData[row][col] < iMin)
                                    {
                                        bResult = false;
                                        strLeadLog += String.format("Point(%d, %d ): %d\r\n", nRow, col + 1, iDealData[row][col]);
                                    }
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }

                TestResultInfo(strMsg);
                TestResultInfo(strLeadLog);
            }
            else if (FT_Frame.FRAME_TYPE.SCAP_PROOF_OFF == frame.m_FrameType)
            {
                String strLeadLog = "\r\n========= Out of Threshold in SCap Proof Off RawData Test:\r\n";
                String strMsg = "\r\n";
                for (int row = 2; row < 4; row++)
                {
                    if (m_bCBLimiter[row])
                    {
                        nRow ++;
                        strLog += "\r\n";

                        for (int col = 0; col < iSamplingNum; col++)
                        {
                            int iMax = m_Config.m_ScapRawData_OFF_Max_Node[row][col];
                            int iMin = m_Config.m_ScapRawData_OFF_Min_Node[row][col];
                            // Stops at the row's Rx or Tx limit from maxRawData.
                            if(col < maxRawData[row])
                            {
                                strLog += iDealData[row][col] + ",";
                                strMsg += String.format("%5d ", iDealData[row][col]);
                                if (m_Config.m_bInvalidNodeS[row][col])
                                {
                                    if (iDealData[row][col] > iMax || iDealData[row][col] < iMin)
                                    {
                                        bResult = false;
                                        strLeadLog += String.format("Point(%d, %d ): %d\r\n", nRow, col + 1, iDealData[row][col]);
                                    }
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }
                TestResultInfo(strMsg);
                TestResultInfo(strLeadLog);
            }

            frame.m_strLogText = strLog;
            frame.m_iColumn = iSamplingNum;
            // Line count equals the number of enabled rows printed for this frame.
            frame.m_iLine = nRow;

        }//end for

        if(bResult)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is PASS!");
        }
        else
        {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            // A failure sets bit 0x2 in the result mask.
            m_bTPTest |= ( 1 << 1 );
            TestResultInfo("\r\n\r\n//SCap Rawdata Test is NG!");
        }
    }

}
