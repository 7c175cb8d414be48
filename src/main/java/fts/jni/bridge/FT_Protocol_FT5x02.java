/*
 * Implements the FT5x02 factory-mode protocol that FT5x06 and FT5606 extend. Callers set channel
 * counts with SetTxRxNum, or read them with getTxNum and getRxNum. getRawData enters factory mode,
 * scans once by setting bit 7 of register 0 and waiting for it to clear, then reads each transmit
 * row. GetBaseData averages eight frames into m_BaseData, which GetDiffer subtracts from a fresh
 * frame.
 */
package fts.jni.bridge;

import android.util.Log;

/**
 * FT5x02 数字命令与数据读写
 */

public class FT_Protocol_FT5x02 extends FT_Protocol {

	/**
	 * A fixed 80 by 80 array, so row and column counts must stay at or below 80.
	 */
	public int[][] m_BaseData = new int[80][80];

	public FT_Protocol_FT5x02() {
		ClearBaseData();
	}

	@Override
	public void SetTxRxNum(int txNum, int rxNum) {
		m_iTxNum = txNum ;
		m_iRxNum = rxNum ;
	}
	
	@Override
	public int startScan(int uiFactoryFlag) {
		// Returns 3 when uiFactoryFlag is 0, 12 when the first register read fails, the negative
		// writeReg result, 5 when bit 7 stays set through 60 polls, and otherwise 0.
		int ret = 12;
		int reg_val, times = 0;

		if(uiFactoryFlag == 0){
			return 3;
		}
		reg_val = m_Port.readReg(0);
		if (reg_val >= 0) {
			// Set the scan bit of the device mode register
			reg_val |= 0x80;
			ret = writeReg(0, reg_val);
			if (ret >= 0) {
				// Poll until the scan bit clears or the read fails
				while (true) {
					if (times++ < 60) {
						FT_ConstData.ft_sleep(8);
						reg_val = m_Port.readReg(0);
						if (reg_val >= 0 && (reg_val >> 7) != 0) {
							continue;
						}
					}
					// times reaches 61 only after 60 polls that all saw the bit set; e.g. if the
					// bit clears on the third poll, times is 3 and the result is 0.
					ret = times <= 60 ? 0 : 5;
					break;
				}
			}
		}
        
        Log.i("5422", "startScan..., times=" + times + ", reg_val=" + reg_val);
		return ret;
	}
	// mtk6573 寄存器读写原始数据
	public int MTK6573_ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] ipBuffer){
		// Reads in 8-byte chunks from register 0x10 + offset. A failed chunk is skipped, which
		// leaves its ipBuffer entries unchanged, and only the last chunk's result is returned.
		int err;
		
		char RegAddrI2C[] = new char[3];
		char pbt_buf[] = new char[LenbyByte];	
		RegAddrI2C[0] = (char)0x01;
		RegAddrI2C[1] = (char)OFFSET_ADDR;
		err = m_Port.writeIIC(RegAddrI2C, 2);
		if (err < 0 )
			return err;
		
		int iOneWrLen = 8;		// 每次读写的字节数		
		
		int iReadCount = 0;
		if(LenbyByte % iOneWrLen == 0)
			 iReadCount = LenbyByte/iOneWrLen;
		else 	
			 iReadCount = LenbyByte/iOneWrLen + 1;
			 
		for(int j=0;j<iReadCount;j++)
		{
			int c_offset = j * iOneWrLen;
			RegAddrI2C[0] = (char)(0x10 + c_offset);
			RegAddrI2C[1] = (char)((LenbyByte - c_offset) > iOneWrLen ? iOneWrLen : (LenbyByte - c_offset));			
			err = m_Port.readIIC(RegAddrI2C, 2, pbt_buf, RegAddrI2C[1]);
			if(err < 0)
				continue;
				
			for(int i = 0;i < RegAddrI2C[1] >> 1; i++)
			{
				// Values are not narrowed to short, so they range from 0 to 65535.
				ipBuffer[(c_offset >> 1) + i] = (pbt_buf[i<<1] << 8) + pbt_buf[(i<<1)+1];
			}
		}
		
		return err;
	}
	
	// 寄存器读写，读取原始数据
	@Override
	public int ReadRawData(int OFFSET_ADDR, int LenbyByte, int[] ipBuffer){
		int k, err;
		
		char RegAddrI2C[] = new char[3];
		char pbt_buf[] = new char[LenbyByte];	
		int iReadLen = LenbyByte;
				
		// One transfer reads at most 60 bytes, but conversion still runs LenbyByte/2 times.
		// Entries past the 30th come from the zero-filled tail of pbt_buf.
		if ( iReadLen > 60 ){ iReadLen = 60;}
		RegAddrI2C[0] = (char)0x01;
		RegAddrI2C[1] = (char)OFFSET_ADDR;
		err = m_Port.writeIIC( RegAddrI2C, 2 );
		if ( err < 0){ return err;}

		RegAddrI2C[0] = (char)0x10;
		RegAddrI2C[1] = (char)iReadLen;
		err = m_Port.readIIC(RegAddrI2C, 2, pbt_buf, iReadLen);
		if (err < 0) { return err; }
		/*** Data process ***/
		for( k = 0; k < LenbyByte >> 1; k++ ){
			// The short cast makes each pair signed, e.g. 0xFF, 0xFE gives -2.
			ipBuffer[k] = (short)((pbt_buf[k << 1] << 8) + pbt_buf[(k << 1) + 1]);
		}
		
		return err;
	}
	
	@Override
	public int getRawData(int[][] ipData) {
		int i,ret = 0;
		// 1. 进入工厂模式
		ret = enterFactory();
		// 2. 扫描原始数据	
		if(0 == ret)
		{
			if(0 == (ret = startScan(1)))
				{
				// 3. 读取原始数据
				for (i=0; i < m_iTxNum; i++){
                    // A failed row does not stop the loop, so ret holds only the last row's
                    // result.
                    if(8==m_iI2CRWByte)
                        ret = MTK6573_ReadRawData(i, m_iRxNum *2, ipData[i]);
                    else{
						ret = ReadRawData(i, m_iRxNum * 2, ipData[i]);
					}
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean GetDiffer(int[][] ipDiffer) {
		
		int[][] iRawData = new int[m_iTxNum+4][m_iRxNum];
		int i,j;
		if( 0 == enterFactory()){
			if( 0 == startScan(1) ){
				for( i = 0; i < m_iTxNum; i++ )
				{
					if(8==m_iI2CRWByte)
                        MTK6573_ReadRawData(i, m_iRxNum*2, iRawData[i]);
					else 
						 ReadRawData(i, m_iRxNum * 2, iRawData[i]);
					
					// 4. 计算差异值
					for( j = 0; j < m_iRxNum; j++ ){
						ipDiffer[i][j] = iRawData[i][j] - m_BaseData[i][j];
					}
				}
			}else{
				Log.i("GetDiffer", "startScan Fail");
			}
		}else{
			Log.i("GetDiffer", "Enterfactory Fail");
		}
		return false;
	}
	
	public void ClearBaseData(){
		for(int i = 0; i<80; i++){
			for(int j = 0; j<80; j++){
				m_BaseData[i][j] = 0;
			}
		}
	}
	
	@Override
	public void GetBaseData(int times) {
		int i, j, k;
		
	     /*clear base data*/
		ClearBaseData();

		// The first times frames are read and discarded, and reader failures are not checked.
		int[][] iRawData = new int[m_iTxNum][m_iRxNum];

		/*get base data*/
		for (i=0; i < times; i++)
		{
			getRawData(iRawData);
		}

        // Eight frames are summed, so the shift below averages them, e.g. a sum of 800 becomes
        // 100.
        for (i=0; i< 8; i++) {
            getRawData(iRawData);
            for (j=0; j < m_iTxNum; j++)
            {
                for (k=0; k < m_iRxNum; k++)
                {
                    m_BaseData[j][k] += iRawData[j][k];
                }
            }
            FT_ConstData.ft_sleep(4);
        }

        for (i=0; i < m_iTxNum; i++)
        {
            for (j=0; j < m_iRxNum; j++)
            {
                m_BaseData[i][j] = (m_BaseData[i][j] >> 3);//忽略精度 直接除以8
            }
        }
	}

	@Override
	public int getTxNum() {
		int ret = 0;
		// Returns register 3 after entering factory mode, or the nonzero enterFactory result.
		ret = enterFactory();
		if(0 == ret)
			ret = readReg(3);
		return ret;
	}

	@Override
	public int getRxNum() {
		// Same as getTxNum but reads register 4.
		int ret = 0;
		ret = enterFactory();
		if(0 == ret)
			ret = readReg(4);
		return ret;
	}

	@Override
	public void SetKeyNum(int keyNum) {
	}

	@Override
	public int getVirtualTxNum(DATA_TYPE data_type) {
		// Both virtual counts ignore data_type and return the values stored by SetTxRxNum.
		return m_iTxNum;
	}

	@Override
	public int getVirtualRxNum(DATA_TYPE data_type) {
		return m_iRxNum;
	}	
	@Override
	public int getKeyNum() {
		return 0;
	}

}
