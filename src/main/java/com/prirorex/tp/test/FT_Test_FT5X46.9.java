package com.prirorex.tp.test;

import java.util.Vector;

/**
 * FT5X46 tests
 * 
 */
public class FT_Test_FT5X46 extends FT_Test
{
	/** @brief Judge the value of MCAP test result if it is valid
	 * <p>
	 * Only the value between min and max is valid
	 * <p>
	 * @param data The value of MCAP test result
	 * @param ResultInfo The test configuration
	 * @param ErrorShow The buffer used to save the detail information of test result
	 * @param NodeInfo Receives the abnormal nodes
	 * @param PrintInfo Whether the node values are written to ErrorShow
	 * */
	boolean AnalyzeTestResultMCap(double data[][], double min[][], double max[][], int flag[][], AnalyzeInfo ResultInfo, String[] ErrorShow, Vector<NodeVal> NodeInfo, boolean PrintInfo)
    {
        String NodeData = "";
        for (int i = 0; i < ResultInfo.iTxNum; i++) {
            NodeData += String.format("Tx%02d:\t", i + 1);
            for (int j = 0; j < ResultInfo.iRxNum; j++) {
                // Nodes flagged 3 or 0, and nodes flagged 2 when keys are excluded, only print a
                // marker and are never range-checked.
                if (3 == flag[i][j]) {
                    NodeData += String.format("%5s\t", "*");
                }
                else if ((0 == flag[i][j]) || (!ResultInfo.bIncludeKey && (2 == flag[i][j]))) {
                    NodeData += String.format("%5s\t", "/");
                }
                else {
                    boolean ret = true;
                    if (ResultInfo.bAbsCompare && ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j]))) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }
                    else if ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j])) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }

                    if (PrintInfo)
                    {
                    	if(ret)
                    	{
                    		NodeData += String.format("%3.2f ", data[i][j]);
                    	}
                    	else
                    	{
                    		// Buffered text is flushed before each failing value so that ErrorShow
                    		// keeps node order; the rest is added once the loop ends.
                    		ErrorShow[0] +=NodeData;
                    		ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                    		NodeData = "";
                    	}
                    }
                }
            }
            NodeData += "\r\n";
        }
        if (!NodeData.isEmpty()) {
        	ErrorShow[0] += NodeData;
        }
        // This is also false when NodeInfo already held entries before the call.
        return NodeInfo.isEmpty();
    }
	int PrintNodeValue(Vector<NodeVal> NodeInfo,String Title,int fw)
    {
        // An empty list writes nothing.
        if (NodeInfo.isEmpty()) return 0;
        String s = "";
        int iDiff = 0;
        for (int i=0;i< NodeInfo.size();i++) {
        	NodeVal val = NodeInfo.elementAt(i);
            iDiff++;
            // fw sets the number of decimals. For example, fw = 2 and 12.345 give "12.35 ".
            String num = String.format("%." + fw + "f ", val.Value);
            s += String.format("Point(%-2d, %-2d): %-9s\t", val.iRow, val.iCol, num);
            // A line break follows every fourth point.
            if (iDiff%4 == 0) {
                s += "\r\n";
            }
        }
        if (iDiff > 0) 	TestResultInfo(Title + "\r\n" + s + "\r\n");

        return iDiff;
    }
	/** @brief Calculate the value of deviation 
	 * <p>
	 * fValue[i][j] += (value[i][j] - beseLineValue[i][j])^2 for every sample,
	 * then fValue[i][j] = sqrt(fValue[i][j] / number of samples)
	 * <p>
	 * @param beseLineValue The reference value of each node
	 * @param vDatas All the values for deviation operation 
	 * */
	void CaculateNoiseBaseOnAve(float [][]beseLineValue,Vector<int[][]>vDatas)
	{
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					// This adds to m_NoiseData, so it must be zeroed before the call. For example,
					// samples 10 and 14 with a reference of 12 give (4 + 4) / 2 = 4, and sqrt
					// gives 2.
					m_NoiseData[row][col] += (Math.abs(nData[row][col] - beseLineValue[row][col]))*(Math.abs(nData[row][col] - beseLineValue[row][col]));
				}
			}
		}

		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				int size=vDatas.size();
				// With no samples, m_NoiseData is left as it was.
				if(size>0)
				{
					m_NoiseData[row][col] = (float)Math.sqrt((m_NoiseData[row][col]/size));
				}
				
			}
		}
	}
	/** @brief Calculate the max value of all the value
	 * <p>
	 * Find the max absolute value of vDatas.
	 * fValue[i][j]  = MAX(abs(Value[m][i][j]),fValue[i][j],...)
	 * <p>
	 * @param vDatas 
	 * */
	void CaculateNoiseBaseOnMax(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					float val=Math.abs((float)nData[row][col]);
					// m_NoiseData starts as the first maximum, so it must be zeroed first. For
					// example, samples -7 and 5 give 7.
					m_NoiseData[row][col]=Math.max(m_NoiseData[row][col],val);
					
				}
			}
		}
		
	}
	/** @brief Calculate the value of max minus min
	 * <p>
	 * Find the max value and the min value of vDatas.
	 * fValue[i][j] = Max(Value[m][i][j],Value[m+1][i][j],,...) - Min(Value[m][i][j],Value[m+1][i][j],,,...)
	 * <p>
	 * @param vDatas
	 * */
	void CaculateNoiseBaseOnMaxMin(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		// The buffers are fixed at 80 by 80, so m_iTxNum and m_iRxNum must not exceed 80.
		float MaxValue[][]=new float[80][80];
		float MinValue[][]=new float[80][80];
		for(int row=0;row<80;row++)
		{
			for(int col=0;col<80;col++)
			{
				MinValue[row][col]=65535;
				MaxValue[row][col]=-100;
				
			}
		}
		for(int i=0;i<vDatas.size();i++)
		{
			int[][] nData =vDatas.elementAt(i);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					MaxValue[row][col]=Math.max(nData[row][col],MaxValue[row][col]);
					MinValue[row][col]=Math.min(nData[row][col], MinValue[row][col]);
				}
			}
		}
		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				// For example, samples 5, 9 and 7 give 9 - 5 = 4. With no samples, every node
				// becomes -100 - 65535 = -65635.
				m_NoiseData[row][col] = MaxValue[row][col]-MinValue[row][col];
			}
		}
		
	}
	/** @brief Store the largest difference between two consecutive samples of each node */
	void CaculateNoiseNegAndMinRawdata(float[][] beseLineValue,Vector<int[][]>vDatas)
	{
		// result starts at zero, so fewer than two samples leave every node at 0. For example,
		// samples 10, 13 and 8 give max(3, 5) = 5.
		int result[][]=new int[80][80];
		for(int index=0;index<vDatas.size()-1;index++)
		{
			int[][] nData =vDatas.elementAt(index);
			int[][] nData_next =vDatas.elementAt(index+1);
			for (int row = 0; row < m_iTxNum; row++)
			{
				for (int col = 0; col < m_iRxNum; col++)
				{
					if(result[row][col]<Math.abs(nData[row][col]-nData_next[row][col]))
					{
						result[row][col]=Math.abs(nData[row][col]-nData_next[row][col]);
					}
				}
			}
		}
		
		for (int row = 0; row < m_iTxNum; row++)
		{
			for (int col = 0; col < m_iRxNum; col++)
			{
				// This overwrites m_NoiseData, so no earlier zeroing is needed.
				m_NoiseData[row][col] = result[row][col];
			}
		}
		
	}
	/** @brief Judge the value of MCAP test result if it is valid
	 * <p>
	 * Only the value between min and max is valid
	 * <p>
	 * @param data The value of MCAP test result
	 * @param ResultInfo The test configuration
	 * @param ErrorShow The buffer used to save the detail information of test result
	 * @param NodeInfo Receives the abnormal nodes
	 * */
    boolean AnalyzeTestResultMCap(float data[][], int min[][], int max[][], int flag[][], AnalyzeInfo ResultInfo, String[] ErrorShow, Vector<NodeVal> NodeInfo)
    {
        String NodeData = "";
        int nCalibrateNum = 0;
        int ONE = 1;
        for (int i = 0; i < ResultInfo.iTxNum; i++) {
            NodeData += String.format("Tx%02d:\t", i + ONE);

            for (int j = 0; j < ResultInfo.iRxNum; j++) {
                if (3 == flag[i][j]) {
                    NodeData += String.format("%5s\t", "*");
                    nCalibrateNum++;
                }
                else if ((0 == flag[i][j]) || (!ResultInfo.bIncludeKey && (2 == flag[i][j]))) {
                    NodeData += String.format("%5s\t", "/");
                    nCalibrateNum++;
                }
                else {
                    boolean ret = true;
                    // Any value below 1e-05, negatives included, counts toward nCalibrateNum, the
                    // same as the skipped nodes.
                    if(data[i][j] < 1e-05F)
                    {
                    	nCalibrateNum++;
                    }
                    if (ResultInfo.bAbsCompare && ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j]))) {
                        NodeInfo.add(new NodeVal(i + 1, j + 1, data[i][j]));
                        ret = false;
                    }
                    else if ((Math.abs(data[i][j]) < min[i][j]) || (Math.abs(data[i][j]) > max[i][j])) {
                        NodeInfo.add(new NodeVal(i + 1, j + ONE, data[i][j]));
                        ret = false;
                    }

                    if (ret) {
                        NodeData += String.format("%3.2f ", data[i][j]);
                    }
                    else {
                        ErrorShow[0] +=NodeData;
                        ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                        NodeData = "";
                    }
                }
            }
            NodeData += "\r\n";
        }
        
        // Every node is skipped or near zero: report all nodes as abnormal
        if(nCalibrateNum >= ResultInfo.iTxNum * ResultInfo.iRxNum )
        {
        	// This drops any entries NodeInfo already held when it was passed in, and ErrorShow[0]
        	// is replaced instead of appended to.
        	NodeInfo.clear();
        	ErrorShow[0]="";
        	NodeData="";
        	for (int i = 0; i < ResultInfo.iTxNum; i++) 
        	{
                
                for (int j = 0; j < ResultInfo.iRxNum; j++)
                {
                	NodeInfo.add(new NodeVal(i + ONE, j + ONE, data[i][j]));
                	// NodeData holds only the row break here, so each break lands before the next
                	// row's first value and the last row has none.
                	ErrorShow[0] +=NodeData;
                    ErrorShow[0] += String.format("%3.2f ", data[i][j]);
                    NodeData = "";
                }
                NodeData += "\r\n";
        	}
        	return false;
        }
        if (!NodeData.isEmpty()) 
        {
        	ErrorShow[0] += NodeData;
        }
        return NodeInfo.isEmpty();
    }

	/** Throws the given throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		// The cast is erased and never checked at runtime.
		throw (T) thrown;
	}
}
