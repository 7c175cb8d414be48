/*
 * Adapts the raw, baseline and Cb reads to a controller whose channels are split into m_iPannelNum
 * panel rows plus a key row, and keeps the baseline as a 2-D grid. Raw frames are fetched by
 * writing an offset to 0x34 and reading 0x35, while Cb values are fetched one at a time through
 * 0x33 and 0x39. When there are more than three rows, both grids have rows 1 and 2 exchanged.
 * setPannel must precede a SetTxRxNum call with a zero Tx count, and GetBaseData or ClearBaseData
 * must follow any size change before GetDiffer, because the baseline is sized only when it is
 * cleared.
 */
package fts.jni.bridge;

import android.util.Log;

public class FT_Protocol_FT6x36 extends FT_Protocol_FT6x06{
    private int[][] m_BaseData = null;

	/**
	 * Shadows the parent's 36. Inherited FT6x06 methods keep using 36, while the reads in this
	 * class cap at 128 bytes, or 64 values.
	 */
	private int 	Max_Channel 		= 64;
	private int 	m_iPannelNum        = 4;
    
	public FT_Protocol_FT6x36()
	{
		// super() already runs this class's ClearBaseData before this class's field initializers.
		// The initializer then resets m_BaseData to null, so the call below has to allocate it
		// again.
		super();
		ClearBaseData();
	}

    @Override
    public int setPannel(int iNum){
        m_iPannelNum = iNum;
        return 0;
    }

    @Override
    public void SetTxRxNum(int iTxNum, int iRxNum) {
        if (iTxNum != 0) {
            m_iTxNum = iTxNum;
            m_iRxNum = iRxNum;
        } else {
            // A zero Tx count derives the rows from the panels: 4 panels and iRxNum 48 give
            // m_iTxNum 5 and m_iRxNum 12, and the extra row holds values read after the 48 panel
            // channels.
            m_iTxNum = m_iPannelNum+1;
            m_iRxNum = iRxNum/m_iPannelNum;
        }
    }

    @Override
    public void ClearBaseData() {
        // Both virtual counts equal m_iTxNum and m_iRxNum here, so each call resizes the baseline
        // to the current grid.
        int iTxNum = getVirtualTxNum(DATA_TYPE.DIFFER);
        int iRxNum = getVirtualRxNum(DATA_TYPE.DEFAULT);
        m_BaseData = new int[iTxNum][iRxNum];

        for (int i = 0; i < iTxNum; i++) {
            for (int j = 0; j < iRxNum; j++) {
                m_BaseData[i][j] = 0;
            }
        }
    }

    @Override
    public void GetBaseData(int iWaitTime) {
        ClearBaseData();

        int[][] m_iBaseData = new int[m_iTxNum][m_iRxNum];
        //wait for stable
        for (int i = 0; i < iWaitTime; i++) getRawData(m_iBaseData);
        //get base data
        for (int i = 0; i < 8; i++) {
            getRawData(m_iBaseData);

            for (int j = 0; j < m_iTxNum; j++) {
                for (int k = 0; k < m_iRxNum; k++) {
                    // Unlike the parent, every row, the key row included, is summed by its 2-D
                    // position.
                    m_BaseData[j][k] += m_iBaseData[j][k];
                }
            }

            FT_ConstData.ft_sleep(4);
        }

        for (int i = 0; i < m_iTxNum; i++) {
            for (int j = 0; j < m_iRxNum; j++) {
                // Truncating average, as in the parent: a sum of 6428 becomes 803.
                m_BaseData[i][j] = m_BaseData[i][j] / 8;
            }
        }
    }

	@Override
	public int getRxNum() {
		int iReturn =0;
		int iTry = 0;
		do 
		{
			// Retries every 10 ms, up to 3 times as getRawData does. A code that stays nonzero is
			// returned as is, as FT6x06 does.
			iReturn = enterFactory();
			Log.i("5422", "ReCode="+iReturn);
			// The 10 ms wait follows every attempt, a successful one included.
			FT_ConstData.ft_sleep(10);
		}while(iReturn != 0 && ++iTry < 3);
		
		return (iReturn == 0) ? readReg(0x0A) : iReturn;
	}
	
	@Override
	public int getKeyNum() {
		int iReturn =0;
		int iTry = 0;
		do 
		{
			iReturn = enterFactory();
			Log.i("5422", "ReCode="+iReturn);
			FT_ConstData.ft_sleep(10);
		}while(iReturn != 0 && ++iTry < 3);
		
		return (iReturn == 0) ? readReg(0x0B) : iReturn;
	}

    @Override
    public int getVirtualTxNum(DATA_TYPE dataType){ return m_iTxNum; };

    @Override
    public int getVirtualRxNum(DATA_TYPE dataType){ return m_iRxNum; };
	
    //get Ci and Cb data
    @Override
	public int GetCiCb(int[] iCiCb)
	{
		return GetCB(iCiCb);
	}

    @Override
    public int GetCiCb(int[][] iCiCb)
    {
        // Holds 80 values, so panels times Rx plus keys must stay within 80 for GetCB to fit.
        int[] CiCbValue = new int[80];
        for (int i = 0; i < 80; i++) CiCbValue[i] = 0;

        int iReturn = GetCB(CiCbValue);
        for (int i = 0; i < m_iTxNum; i++) {
            for (int j = 0; j < m_iRxNum; j++) {
                // A row is cut short only past index 64, so index 64 itself is still copied.
                if((i * m_iRxNum + j) > Max_Channel) break;
                iCiCb[i][j] = CiCbValue[i * m_iRxNum + j];
            }
        }

        // With more than three rows, rows 1 and 2 trade places, the same swap getRawData makes.
        // Rows are filled even if GetCB failed, and they then hold zeros.
        if (m_iTxNum > 3) {
            for (int i = 0; i < m_iRxNum; i++) {
                int temp = iCiCb[1][i];
                iCiCb[1][i] = iCiCb[1 + 1][i];
                iCiCb[1 + 1][i] = temp;
            }
        }

        return iReturn;
    }

	@Override
    public boolean GetDiffer(int[][] iDiffer) {
        int[][] m_iDiffer = new int[m_iTxNum][m_iRxNum];
        getRawData(m_iDiffer);

		for(int i = 0;i<m_iTxNum;i++)
		{
			for(int j = 0;j<m_iRxNum;j++)
			{
		          // m_BaseData must match the current m_iTxNum and m_iRxNum. The read status is
		          // not passed on, and false is returned in every case.
		          iDiffer[i][j] = m_iDiffer[i][j] - m_BaseData[i][j];
            }
		}
        return false;
	}

    private int GetCB(int[] iCiCb)
    {
        char[] I2C_rBuffer = new char[2];
        char[] I2C_wBuffer = new char[1];

        int iReturn = enterFactory();
        // Waits 200 ms whether or not entry succeeded; on failure nothing is read and iCiCb is
        // left as it was.
        FT_ConstData.ft_sleep(200);
        if (iReturn == 0) {
            //try to start a scan up to 3 times
            for (int i = 0; (i < 3) && (startScan(1) != 0); i++) {
            }

            // 4 panels of 12 Rx and 2 keys read 50 values. Each is selected by writing i*2 to
            // 0x33, then two bytes are read from 0x39, high first. A failed read or a failed
            // factory-mode entry returns its nonzero code.
            for(int i = 0;i< m_iRxNum*m_iPannelNum + m_iKeyNum;i++)
            {
                writeReg(0x33, i*2);
                FT_ConstData.ft_sleep(1);
                I2C_wBuffer[0] = 0x39;
                int iReCode = m_Port.readIIC(I2C_wBuffer, 1, I2C_rBuffer, 2);
                if (iReCode < 0) return iReCode;
                iCiCb[i] = ((I2C_rBuffer[0])<<(8))+(I2C_rBuffer[1]);
            }
        }

        // Zero on success; otherwise the factory-entry code.
        return iReturn;
    }

    @Override
    public int getRawData(int[][] iRawData) {
		int iReturn = 0;
		// Both loops try up to 3 times, so the checks after them pass only on success.
		int iTry = 0;
		do 
		{
			iReturn = enterFactory();
		}while(iReturn != 0 && ++iTry < 3);
		
		// The 20 ms pause happens even after a failed entry.
		FT_ConstData.ft_sleep(20);
		if(iReturn == 0)
		{
			iTry = 0;
			do {
			 iReturn = startScan(1);	
			}while(iReturn != 0 && ++iTry < 3);
		}
			
		if(iReturn== 0)
		{
		    // 255 entries leave room for the 64-value cap.
		    int[] iRetRawDdata = new int[255];
            // Panels times Rx plus keys, two bytes each: 4 panels of 12 and 2 keys ask for 100
            // bytes, or 50 values.
            iReturn=(8==m_iI2CRWByte)?ft6336_ReadRawData_8byte(0,m_iRxNum*m_iPannelNum*2+ m_iKeyNum*2, iRetRawDdata):
					ft6336_ReadRawData(0,m_iRxNum*m_iPannelNum*2+ m_iKeyNum*2, iRetRawDdata);
			for(int i = 0;i<m_iTxNum;i++)
			{
				for(int j = 0;j<m_iRxNum;j++)
				{
				    if((i*m_iRxNum + j) > Max_Channel) break;
				    iRawData[i][j] = iRetRawDdata[i*m_iRxNum + j];
				}
			}

            // With 5 rows, the second and third panel rows are exchanged and the key row stays
            // last.
            if (m_iTxNum > 3) {
                for (int i = 0; i < m_iRxNum; i++) {
                    int temp = iRawData[1][i];
                    iRawData[1][i] = iRawData[1 + 1][i];
                    iRawData[1 + 1][i] = temp;
                }
            }
		}
		
		return iReturn;
	}
    
    @Override
	public int GetRawData(int[] iRawData)
	{
		// A single attempt at each step with no row swap, so iRawData must hold every value in
		// device order.
		int iReturn = enterFactory();
		if(iReturn == 0)
		{
			iReturn = startScan(1);
			if(iReturn == 0)
			{ 
				iReturn = (8==m_iI2CRWByte)?ft6336_ReadRawData_8byte(0,m_iRxNum*m_iPannelNum*2+ m_iKeyNum*2, iRawData):
                    ft6336_ReadRawData(0,m_iRxNum*m_iPannelNum*2+ m_iKeyNum*2, iRawData);
			}
		} 
		
		return iReturn;
	}
    
    public int ft6336_ReadRawData_8byte(int start,int len,int[] RawDdata)
    {
        char[] I2C_wBuffer = new char[3];
        char[] I2C_rBuffer = new char[len];
        int len_temp= 0;

        len = len>(Max_Channel*2)? (Max_Channel*2) : len;

        //read in packets of at most 8 bytes
        int iPackets = (0 == len % 8) ? (len / 8) : (len / 8 + 1);
        // 12 comes back only when no packet is read, that is, for a zero length.
        int iReCode = 12;
        for (int i = 0; i < iPackets; i++) {
            len_temp = ((len - i * 8) > 8) ? 8 : (len - i * 8);
            I2C_wBuffer[0] = (char) (0x34);
            // Each packet first writes its byte offset, 8*i, to 0x34, then reads up to 8 bytes
            // from 0x35.
            I2C_wBuffer[1] = (char) (8 * i);
            if (m_Port.writeIIC(I2C_wBuffer, 2) < 0) {
                // A failed offset write ends the whole read with 4, and a failed read ends it with
                // 5.
                return 4;
            }

            I2C_wBuffer[0] = (char) (0x35);
            iReCode = m_Port.readIIC(I2C_wBuffer, 1, I2C_rBuffer, len_temp);
            Log.i("focal", "readiic: I2C_wBuffer=" + (int) I2C_wBuffer[0] + ", len=" + len_temp);
            if (iReCode < 0) {
                return 5;
            }

            for (int j = 0; j < (len_temp >> 1); j++) {
                // Four big-endian values per packet, starting at value i*4.
                RawDdata[i * 4 + j] = (I2C_rBuffer[2 * j] << 8) + I2C_rBuffer[2 * j + 1];
                Log.i("focal", "rrawdata" + j + ":" + (int) I2C_rBuffer[2 * j] + "_" + (int) I2C_rBuffer[2 * j + 1] + ", total=" + RawDdata[i * 4 + j]);
            }
        }

        return iReCode;
    }
    
	public int ft6336_ReadRawData(int start,int len,int[] RawDdata)
	{
		char[] I2C_wBuffer = new char[3];
		char[] I2C_rBuffer = new char[len];
		
		// The request is capped at 128 bytes, while the buffer keeps the requested size.
		len = len>(Max_Channel*2)? (Max_Channel*2) : len;

		I2C_wBuffer[0] = (char) (0x34);
		I2C_wBuffer[1] = (char) (0);
		int iReCode =  m_Port.writeIIC(I2C_wBuffer, 2);
		if(iReCode >= 0)
		{
		    I2C_wBuffer[0] = (char) (0x35);
		    iReCode = m_Port.readIIC(I2C_wBuffer, 1, I2C_rBuffer, len);
		}
		else
		{
			// Like the packet reader, this returns 4 or 5 on failure, and 0 on success instead of
			// the port's code.
			return 4;
		}

		if(iReCode >= 0)
		{
			for(int i = 0;i < (len>>1);i++)
			{
				RawDdata[i] = (I2C_rBuffer[2*i]<<8)+I2C_rBuffer[2*i+1];
			}
		}
		else
		{
			return 5;
		}
		
		return 0;
	}
}
