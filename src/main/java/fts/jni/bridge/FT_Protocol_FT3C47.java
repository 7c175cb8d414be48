/*
 * Adapts the FT5x46 protocol to a chip that has force-sensing channels beyond its
 * mutual-capacitance grid. The channel-count getters also read totals from registers 0xEB and 0xEC
 * and keep the difference as force channel counts. The totals stay 0 until getTxNum and getRxNum
 * have run, and the raw and CB reads size their force data from them. Raw reads enter factory
 * mode, optionally enable diff output and start a scan. They then read the grid lines and four
 * force lines at indexes m_iTxNum to m_iTxNum+3. CB reads scan two channels and split each
 * combined Rx-then-Tx buffer into two of four rows.
 */
package fts.jni.bridge;

public class FT_Protocol_FT3C47 extends FT_Protocol_FT5x46{
	protected int m_iTotalRx = 0;
	protected int m_iTotalTx = 0;
	protected int m_iForceRxNum = 0;
	protected int m_iForceTxNum = 0;

	public FT_Protocol_FT3C47(){
		super();
	}
	
	
	/**
	 * The force Tx count is the total minus m_iTxNum as it stands after the superclass call, e.g.
	 * a total of 18 with 16 grid lines gives 2.
	 */
	@Override
	public int getTxNum() throws Exception
	{
		int iRet = super.getTxNum();
		m_iTotalTx	=	readReg(0xEB);
		m_iForceTxNum = m_iTotalTx - m_iTxNum;
		return iRet;
	}

	@Override
	public int getRxNum() throws Exception
	{
		int iRet = super.getRxNum();
		m_iTotalRx	=	readReg(0xEC);
		m_iForceRxNum = m_iTotalRx - m_iRxNum;
		return iRet;
	}
	
	/**
	 * Raw, differ and noise frames carry four extra rows for the force lines, and getCB lays CB
	 * data out as four rows.
	 */
	public int getVirtualTxNum(DATA_TYPE type)
	{
		switch(type)
		{
			case RAWDATA:
			case DIFFER:
			case NOISE:
				return m_iTxNum + 4;
			case CB:
				return 4;
			case TOTAL:
				return m_iTotalTx;
			default:
				return m_iTxNum;
		}
	}
	public int getVirtualRxNum(DATA_TYPE type)
	{
		switch(type)
		{
			case TOTAL:
				return m_iTotalRx;
			case FORCE_TOUCH:
				// Width of the force rows, e.g. totals of 18 Tx and 34 Rx over a 16 by 30 grid
				// give max(2, 4) = 4.
				return Math.max(m_iTotalTx - m_iTxNum, m_iTotalRx - m_iRxNum);
			default:
				return Math.max(m_iTxNum, m_iRxNum);
		}
	}
	
	public int getRawData(int[][] iRawData)
	{
		int iReCode = 0;
		int iRegData = 0;
		
		iReCode = enterFactory();
		if(iReCode == 0)
		{
			// Diff mode enters factory mode again, sets register 0x06 to 1 and writes the gain to
			// 0x1E; 0x06 is cleared again at the end of the read.
			if (m_bDiff) {
				enterFactory();
				writeReg(0x06, 1);
				writeReg(0x1E, m_ucMcGain);
			
			}
			
			// With MC auto on, a base frame is kept on every m_iMCRawDiscard-th call. With a
			// period of 20, calls 20, 40 and so on up to 140 pass indexes 0 to 6 to GetMcAutoData,
			// and the counter grows on each call.
			if (m_bMCRawAuto) {
				writeReg(0x1F, m_iMcClbVal);
				int iframe = m_iMcAutoFrame / m_iMCRawDiscard;
				if(m_iMcAutoFrame % m_iMCRawDiscard == 0 && iframe > 0 && iframe <= DIFF_BASE_FRAME_NUM-1)
					GetMcAutoData(iframe-1);
				m_iMcAutoFrame++;
			}
			
			iReCode = startScan(1);
			if(iReCode == 0)
			{
				// Only the grid line reads feed the return code.
				for(int j = 0; j < m_iTxNum; j++)						
				{
					iRegData = ReadRawData_Line(0, j, m_iRxNum*2, iRawData[j]);
					if(iRegData < 0){
						iReCode = iRegData;
					}
				}	
				
				// Force lines alternate Rx-length and Tx-length reads into 80-wide buffers. They
				// are trimmed to the grid Rx or Tx count on copy, so iRawData needs m_iTxNum+4
				// rows.
				int iLenTmp[][] = new int[4][80];
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iLenTmp[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iLenTmp[1]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iLenTmp[2]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iLenTmp[3]);
					
				System.arraycopy(iLenTmp[0], 0, iRawData[m_iTxNum+0], 0, m_iRxNum);
				System.arraycopy(iLenTmp[1], 0, iRawData[m_iTxNum+1], 0, m_iTxNum);
				System.arraycopy(iLenTmp[2], 0, iRawData[m_iTxNum+2], 0, m_iRxNum);
				System.arraycopy(iLenTmp[3], 0, iRawData[m_iTxNum+3], 0, m_iTxNum);
				
				// The first 21 stored values overwrite the force rows in order, wrapping every
				// m_iRxNum entries; with 10 Rx, entry 13 lands in row m_iTxNum+1, column 3.
				if(m_bMCRawAuto){
					for(int i = 0; i < 21; i++)
					{
						iRawData[m_iTxNum + i/m_iRxNum][i%m_iRxNum] = m_McAutoData[i]; 
						iRawData[m_iTxNum + i/m_iRxNum][i%m_iRxNum] = m_McAutoData[i]; 
						iRawData[m_iTxNum + i/m_iRxNum][i%m_iRxNum] = m_McAutoData[i]; 
					}
				}
				
			}
		
			// Runs whenever factory mode was entered, even if the scan failed.
			writeReg(0x06, 0);	
		}
		
		return iReCode;
	}
	
	/**
	 * iFlag follows the ALL_RAW to SC_TOTAL_NORMAL constants; an unlisted flag still scans but
	 * reads nothing. The return is 0 unless entering factory mode or the scan fails.
	 */
	public int getRawData(int[][] iRawData, int iFlag)
	{
		int iReCode = 0;
		int iRegData = 0, j = 0;
		
		iReCode = enterFactory();
		if(iReCode != 0)
		{
			return iReCode;
		}
		
		if (m_bDiff) {
			enterFactory();
			writeReg(0x06, 1);
			writeReg(0x1E, m_ucMcGain);
		}
		
		iReCode = startScan(1);
		if(iReCode != 0)
		{
			writeReg(0x06, 0);
			return iReCode;
		}
		
		switch(iFlag)
		{
			case 0://全读
				for(j = 0; j < m_iTxNum; j++)						
				{
					iRegData = ReadRawData_Line(0, j, m_iRxNum*2, iRawData[j]);
				}	
				
				int iLenTmp[][] = new int[4][80];
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iLenTmp[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iLenTmp[1]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iLenTmp[2]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iLenTmp[3]);
					
				System.arraycopy(iLenTmp[0], 0, iRawData[m_iTxNum+0], 0, m_iRxNum);
				System.arraycopy(iLenTmp[1], 0, iRawData[m_iTxNum+1], 0, m_iTxNum);
				System.arraycopy(iLenTmp[2], 0, iRawData[m_iTxNum+2], 0, m_iRxNum);
				System.arraycopy(iLenTmp[3], 0, iRawData[m_iTxNum+3], 0, m_iTxNum);
				break;
			// Reads only the four force lines, trimmed, into rows 0–3.
			case 1://Force
				iLenTmp = new int[4][80];
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iLenTmp[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iLenTmp[1]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iLenTmp[2]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iLenTmp[3]);
					
				System.arraycopy(iLenTmp[0], 0, iRawData[0], 0, m_iRxNum);
				System.arraycopy(iLenTmp[1], 0, iRawData[1], 0, m_iTxNum);
				System.arraycopy(iLenTmp[2], 0, iRawData[2], 0, m_iRxNum);
				System.arraycopy(iLenTmp[3], 0, iRawData[3], 0, m_iTxNum);
				break;
			case 2://mc
				for(j = 0; j < m_iTxNum; j++)						
				{
					iRegData = ReadRawData_Line(0, j, m_iRxNum*2, iRawData[j]);
				}
				break;
				
			// Proof data comes from force lines m_iTxNum and m_iTxNum+1.
			case 3://force proof
				iLenTmp = new int[2][80];
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iLenTmp[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iLenTmp[1]);
					
				System.arraycopy(iLenTmp[0], 0, iRawData[0], 0, m_iRxNum);
				System.arraycopy(iLenTmp[1], 0, iRawData[1], 0, m_iTxNum);
				break;
				
			// Normal data comes from force lines m_iTxNum+2 and m_iTxNum+3.
			case 4://force normal
				iLenTmp = new int[2][80];
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iLenTmp[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iLenTmp[1]);
					
				System.arraycopy(iLenTmp[0], 0, iRawData[0], 0, m_iRxNum);
				System.arraycopy(iLenTmp[1], 0, iRawData[1], 0, m_iTxNum);
				break;
			// The total cases read full-length lines straight into the caller's rows, untrimmed,
			// so those rows need total Rx or Tx entries rather than grid counts.
			case 5://total pressure
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iRawData[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iRawData[1]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iRawData[2]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iRawData[3]);
				break;
				
			case 6://total proof
				iRegData = ReadRawData_Line(0, m_iTxNum + 0, m_iTotalRx*2, iRawData[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 1, m_iTotalTx*2, iRawData[1]);
				break;
				
			case 7://total normal
				iRegData = ReadRawData_Line(0, m_iTxNum + 2, m_iTotalRx*2, iRawData[0]);
				iRegData = ReadRawData_Line(0, m_iTxNum + 3, m_iTotalTx*2, iRawData[1]);
				break;
		}
		
		writeReg(0x06, 0);	
		
		return iReCode;
	}
	
    /**
     * Selects the channel through register 0x44 and Tx 0 through 0x45, then scans. It then sends
     * the single command char 'N' and copies m_iTotalTx + m_iTotalRx values, Rx first and then Tx,
     * so iCb must hold at least that many. The return reflects only entering factory mode and the
     * scan.
     */
    private int GetCB(int[] iCb, int iChnnl)
    {
    	int iRecode = 0;
    	char [] buff = new char[iCb.length];
    	
		iRecode = enterFactory();
		if(iRecode == 0)
		{
			writeReg(0x44, iChnnl);
			writeReg(0x45, 0);//Tx0
			iRecode = startScan(ALL_SC);
			if(iRecode == 0)
			{
				{
					readIIC(new char[]{'N'},1,buff,m_iTotalTx + m_iTotalRx);
					for(int i=0;i<m_iTotalTx + m_iTotalRx;i++)
					{
						iCb[i] = buff[i];
					}
				}
			}
		   }
		   
		   return iRecode;
    }
    
       
	/**
	 * Channel 1 fills rows 0 and 1 and channel 0 fills rows 2 and 3, each pair being the Rx and Tx
	 * parts of one buffer. The grid takes the first m_iRxNum entries and the m_iTxNum entries from
	 * index m_iTotalRx. FORCE_TOUCH takes the rest, e.g. with 34 of 30 Rx and 18 of 16 Tx, entries
	 * 30–33 and 50–51. The result is 1 either way.
	 */
	public int getCB(int[][] iCB, DATA_TYPE type)
	{
		int[] iCb = new int[80];
		
		
		if(type != DATA_TYPE.FORCE_TOUCH) {
			GetCB(iCb, 1);
			System.arraycopy(iCb, 0, iCB[0], 0, m_iRxNum);
			System.arraycopy(iCb, m_iTotalRx, iCB[1], 0, m_iTxNum);
			
			GetCB(iCb, 0);
			System.arraycopy(iCb, 0, iCB[2], 0, m_iRxNum);
			System.arraycopy(iCb, m_iTotalRx, iCB[3], 0, m_iTxNum);
			
			return 1;
		}else {
			GetCB(iCb, 1);
			System.arraycopy(iCb, m_iRxNum, iCB[0], 0, m_iTotalRx - m_iRxNum);
			System.arraycopy(iCb, m_iTotalRx + m_iTxNum, iCB[1], 0, m_iTotalTx - m_iTxNum);
			
			GetCB(iCb, 0);
			System.arraycopy(iCb, m_iRxNum, iCB[2], 0, m_iTotalRx - m_iRxNum);
			System.arraycopy(iCb, m_iTotalRx + m_iTxNum, iCB[3], 0, m_iTotalTx - m_iTxNum);
			
			return 1;
		}
	}
}
