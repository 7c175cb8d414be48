/*
 * Drives factory tests for one touch controller family through FT_Protocol_FT6x06. initDevice
 * opens the I2C device, and initTestItems turns enabled m_bTestItem entries into FT_Item objects
 * with frames. startTestTP enters factory mode, reads channel counts, runs the items and returns
 * the combined result, kept in the inherited m_bTPTest: 0 for pass, -1 for no items, bit 0 set on
 * any failure. Report text goes through TestResultInfo, and releaseDevice returns the chip to work
 * mode before closing.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol;
import fts.jni.bridge.FT_Protocol_FT6x06;

public class FT_Test_FT6X06 extends FT_Test
{
	String TAG = "5422";
	
	
	
    /**
     * The inherited test flow works through m_Config and m_Protocol, so both are set here.
     */
    public FT_Test_FT6X06()
    {
        m_Config = new FT_Config_FT6X06();
        m_Protocol = new FT_Protocol_FT6x06();
    }
    
    /**
     * Returns false only when openDevice fails. The slave address is shifted right once, so an
     * 8-bit address of 0x70 becomes the 7-bit 0x38.
     */
    @Override
    public boolean initDevice(int touch_type, int i2c_index, int slave_addr, int ReadAcess)
    {

    	m_Protocol.setI2CInterface(touch_type);
    	m_Protocol.setI2CIndex(i2c_index);
    	if(m_Protocol.openDevice())
    	{
    		m_Protocol.setSlaveAddr(slave_addr>>1);
    		m_Protocol.SetI2CRWByte(ReadAcess);
    	}
    	else
    	{
    		return false;
    	}
    	return true;
    }
    
    @Override
    public void releaseDevice()
    {
    	int Counter = 0;
    	// Try up to 6 times to return the IC to work mode
    	while(Counter < 6 && m_Protocol.enterWork() != 0)
    	{
    		Counter++;
    		FT_ConstData.ft_sleep(100);
    	}
		try {
			m_Protocol.closeDevice();
		} catch (Exception e) {
			Log.d("COMM","releaseDevice");
		}
    }

    /**
     * The m_bTestItem index is the item code: 0x07 raw data, 0x08 channel number, 0x0C CI and 0x0D
     * delta CI. The full code comes from TestItemCode with the IC type, and startTestTP dispatches
     * on its low byte.
     */
    @Override
    protected void initTestItems()
    {
        FT_Item item;
        int _Code = 0;

        FT_Item.ITEM_TYPE type;
        int _ItemCode;
        int IC_Type = m_Config.m_Interface.IC_Type;
        if(m_Config.m_bTestItem[0x07])
        {
            _ItemCode = 0x07;
            type = FT_Item.ITEM_TYPE.DataTestItem;

            _Code = TestItemCode(IC_Type, type, _ItemCode);

            item = new FT_Item(_Code, "RawData Test");

            FT_Frame frame = new FT_Frame(_ItemCode, "RawData", FT_Frame.FRAME_TYPE.DEFAULT, 1);
            item.m_FrameList.add(frame);

            m_itemList.add(item);
        }
        if(m_Config.m_bTestItem[0x08])
        {
            _ItemCode = 0x08;
            type = FT_Item.ITEM_TYPE.DataTestItem;

            _Code = TestItemCode(IC_Type, type, _ItemCode);
            item = new FT_Item(_Code, "Channel Num Test");

            FT_Frame frame = new FT_Frame(_ItemCode, "Channel Num Test", FT_Frame.FRAME_TYPE.DEFAULT ,1);
            item.m_FrameList.add(frame);

            m_itemList.add(item);
        }
        if(m_Config.m_bTestItem[0x0C])
        {
            _ItemCode = 0x0C;
            type = FT_Item.ITEM_TYPE.DataTestItem;

            _Code = TestItemCode(IC_Type, type, _ItemCode);
            item = new FT_Item(_Code, "CI Test");

            FT_Frame frame = new FT_Frame(_ItemCode, "CI Test", FT_Frame.FRAME_TYPE.DEFAULT ,1);
            item.m_FrameList.add(frame);

            m_itemList.add(item);
        }
        if(m_Config.m_bTestItem[0x0D])
        {
            _ItemCode = 0x0D;
            type = FT_Item.ITEM_TYPE.DataTestItem;

            _Code = TestItemCode(IC_Type, type, _ItemCode);
            item = new FT_Item(_Code, "Delta CI Test");

            FT_Frame frame = new FT_Frame(_ItemCode, "Delta CB Test", FT_Frame.FRAME_TYPE.DEFAULT ,1);
            item.m_FrameList.add(frame);
            // The delta item gets a second frame, numbered 2, under the same item code.
            frame = new FT_Frame(_ItemCode, "Delta CB Test", FT_Frame.FRAME_TYPE.DEFAULT ,2);
            item.m_FrameList.add(frame);

            m_itemList.add(item);
        }
    }

    @Override
    public int startTestTP() throws Exception {
        // Factory mode is entered before the Tx, Rx and key counts are read. Those counts are then
        // passed back to the protocol so later data reads use them.
        clearTestResult();
        switchFactoryMode();

        m_iTxNum = m_Protocol.getTxNum();
        m_iRxNum = m_Protocol.getRxNum();
        m_iKeyNum = m_Protocol.getKeyNum();
        m_Protocol.SetKeyNum(m_iKeyNum);
        m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);
        m_bTPTest = 0;

        int item_code;
        // With no enabled items the run reports -1, never a pass.
        if (m_itemList.size() == 0) {
            m_bTPTest = -1;
        }

        for (int i = 0; i < m_itemList.size(); i++) {
            FT_Item item = m_itemList.get(i);
            // The low byte of the item code identifies the test
            item_code = item.m_iItemCode & 0xff;
            // Only 0x07 and 0x08 run a test here. Other enabled items stay in the list and only trigger
            // SendMessage.
            switch (item_code) {
                case 0x07:
                    Rawdata_Test(item);
                    break;
                case 0x08:
                    ChannelNumTest(item);
                    break;
                default:
                    break;
            }
            // Sent after every item, whether or not a test ran for it.
            SendMessage(0);
        }

        writeLog();

        if (m_bTPTest == 0) {
            TestResultInfo("\r\n\r\n//ALL TEST PASS");
        } else {
            TestResultInfo("\r\n\r\n//ALL TEST NG");
        }

        // If any call above throws, this is skipped and the exception reaches the caller.
        switchWorkMode();
        return m_bTPTest;
    }

    /**
     * Compares the IC's Rx count with threshold index 51 and its key count with index 52, and both
     * must match exactly. For example, Rx 15 against 15 with keys 3 against 2 is NG and sets bit 0
     * of m_bTPTest. Both comparisons are logged either way.
     */
    protected void ChannelNumTest(FT_Item item)
    {
        int IsTestPass = 1;
        TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNum Test \r\n\r\n");
        if(m_iRxNum != m_Config.m_iBasic_Threshold[51])
        {
            IsTestPass = 0;
        }
        TestResultInfo(String.format("//- ChannelNum of IC: %d, Set ChannelNum: %d", m_iRxNum, m_Config.m_iBasic_Threshold[51]));

        if(m_iKeyNum != m_Config.m_iBasic_Threshold[52])
        {
            IsTestPass = 0;
        }
        TestResultInfo(String.format("\r\n\r\n//- KeyNum of IC: %d, Set KeyNum: %d", m_iKeyNum, m_Config.m_iBasic_Threshold[52]));

        if(IsTestPass != 0)
        {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//ChannelNum Test is PASS!");
        }
        else
        {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x01;
            TestResultInfo("\r\n\r\n//ChannelNum Test is NG!");
        }
    }

    /**
     * Reads raw data three times per frame and keeps only the last read. Each checked value must
     * lie in the inclusive range threshold[4] to threshold[5].
     */
    protected void Rawdata_Test(FT_Item item)
    {
        int IsTestPass = 1;
        int VirtualTxNum = m_Protocol.getVirtualTxNum(FT_Protocol.DATA_TYPE.RAWDATA);
        int VirtualRxNum = m_Protocol.getVirtualRxNum(FT_Protocol.DATA_TYPE.DEFAULT);

        // The grid size comes from the protocol's virtual counts, not from m_iTxNum and m_iRxNum.
        int[][]	RawData = new int[VirtualTxNum][VirtualRxNum];


        FT_Frame frame;
        String strLogInfo;
        int FrameNum = item.m_FrameList.size();
        int MinValue;
        int MaxValue;

        for (int i = 0; i < FrameNum; i++) {
            frame = item.m_FrameList.get(i);
            for (int n = 0; n < 3; n++) {
                m_Protocol.getRawData(RawData);
            }

            MinValue = m_Config.m_iBasic_Threshold[4];
            MaxValue = m_Config.m_iBasic_Threshold[5];
            strLogInfo = "";
            for (int j = 0; j < VirtualTxNum; j++) {
                strLogInfo += "\r\n";
                for (int k = 0; k < VirtualRxNum; k++) {
                    // Cells are counted row-major, and once the flat index reaches Rx plus key
                    // count the row stops. With VirtualRxNum 10, Rx 12 and keys 3, row 0 checks 10
                    // cells, row 1 stops at k=5, and later rows add only a line break.
                    if (j * VirtualRxNum + k >= (m_iRxNum + m_iKeyNum)) break;
                    strLogInfo += RawData[j][k];
                    strLogInfo += ",";
                    if ((RawData[j][k] < MinValue) || (RawData[j][k] > MaxValue)) {
                        IsTestPass = 0;
                    }
                }
            }
            // IsTestPass is shared across frames, so one bad frame fails the whole item.
            frame.m_strLogText = strLogInfo;
            frame.m_iLine = VirtualTxNum;
            frame.m_iColumn = VirtualRxNum;
        }

        if (IsTestPass != 0) {
            item.m_Result = FT_Item.RESULT_TYPE.Pass;
            TestResultInfo("\r\n\r\n//RawData Test is PASS!");
        } else {
            item.m_Result = FT_Item.RESULT_TYPE.NG;
            m_bTPTest |= 0x01;
            TestResultInfo("\r\n\r\n//RawData Test is NG!");
        }
    }

    protected void DeltaCiTest(FT_Item item)
    {
    }

    protected void TestCi(FT_Item item)
    {
    }
}
