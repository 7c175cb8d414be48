/*
 * Writes a test run's output to two files side by side in one folder: a .txt result log and a .csv
 * data log. createReport opens both streams, naming them from a timestamp or from a caller-given
 * prefix. writeLog appends a string to whichever stream the log type picks and flushes it.
 * closeReport flushes, closes and nulls both, and writeLog returns false for any stream that is
 * not open.
 */
package com.prirorex.tp.test;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FT_Report {

	public enum LOG_TYPE{
		TXT,
		CSV,
		LOG
	}
	
	/**
	 * LOG has no name of its own and falls to the default, returning an empty string.
	 */
	public String getLogTypeName(LOG_TYPE ltype)
	{
		switch (ltype)
		{
		case TXT:
			return "Test Result Log";
		case CSV:
			return "Test Data Log";
		default:
			return "";		
		}
	}
 	
	/**
	 * A null stream field means that log type is not open, and writeLog then returns false for it.
	 */
	private File m_ReportFile = null;
	private File m_ReportFileCSV = null;
	private FileOutputStream m_OutputStream = null;
	private FileOutputStream m_OutputStreamCSV = null;
	
 
	/**
	 * Names both files result_ plus a 14-digit yyyyMMddHHmmss timestamp in the default locale, so
	 * two calls within the same second pick the same names and FileOutputStream truncates the
	 * earlier files. Any exception returns false without logging, possibly after the txt stream
	 * was already opened.
	 */
	public boolean createReport(String strPath)
	{
		try {
			Calendar c = Calendar.getInstance();   
			String strTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(c.getTime());
			String strFileName = "result_"+strTime+".txt";
			String strFileNameCSV = "result_"+strTime+".csv";

			// MakeDir cuts the name at its last '/', so the containing folder is created before
			// either file.
			MakeDir(strPath + File.separator + strFileName);
	
			m_ReportFile = new File(strPath + File.separator + strFileName);
			if(!m_ReportFile.exists())
            {
                m_ReportFile.createNewFile();
            }
            m_OutputStream =  new FileOutputStream(m_ReportFile);

            m_ReportFileCSV = new File(strPath + File.separator + strFileNameCSV);
			if(!m_ReportFileCSV.exists())
            {
                m_ReportFileCSV.createNewFile();
            }
            m_OutputStreamCSV = new FileOutputStream(m_ReportFileCSV);
            return true;
		} catch (Exception e)
		{
            return false;
		}
	}

    /**
     * With a non-empty prefix both files go inside strPath; with an empty prefix the path is
     * joined without a separator, so strPath "/data/out" gives "/data/out.txt" and
     * "/data/out.csv".
     */
    public boolean createReport(String strPath, String strFileNamePrefix)
    {
        try {
            String strFileName = strFileNamePrefix+".txt";
            String strFileNameCSV = strFileNamePrefix+".csv";

            String strPathName = strPath + File.separator + strFileName;
            String strPathNameCSV = strPath + File.separator + strFileNameCSV;

            if(strFileNamePrefix.isEmpty())
            {
                strPathName = strPath+strFileName;
                strPathNameCSV = strPath+strFileNameCSV;
            }

            MakeDir(strPathName);

            m_ReportFile = new File(strPathName);
            if(!m_ReportFile.exists())
            {
                m_ReportFile.createNewFile();
            }
            m_OutputStream =  new FileOutputStream(m_ReportFile);

            m_ReportFileCSV = new File(strPathNameCSV);
            if(!m_ReportFileCSV.exists())
            {
                m_ReportFileCSV.createNewFile();
            }
            m_OutputStreamCSV = new FileOutputStream(m_ReportFileCSV);

            return true;
        } catch (Exception e)
        {
			e.printStackTrace();
			return false;
        }
    }
	

	 /**
	  * Needs a '/' in the name: without one lastIndexOf gives -1 and substring throws
	  * StringIndexOutOfBoundsException outside the try, which the createReport callers catch and
	  * turn into false. An existing folder returns true at once.
	  */
	 public boolean MakeDir(String strFileName)
	 {
		 	String lastName = strFileName.substring(0,strFileName.lastIndexOf("/"));
	        
	        try{
	        	File file = new File(lastName);
		        if (!file.exists()) {
		            //按照指定的路径创建文件夹
		        	file.mkdirs();
		        	file.createNewFile();
		        }
		        return true;
	        }catch(Exception e){
	        	e.printStackTrace();
				return false;
	        }
	 
	 }

	/**
	 * Each stream is flushed and closed in its own try, so a failure on the txt stream still lets
	 * the csv stream close; a stream that fails keeps its reference. Repeated calls skip streams
	 * already nulled.
	 */
	public void closeReport()
	{
		if (m_OutputStream != null )
		{
			try {
				m_OutputStream.flush();
				m_OutputStream.close();
				m_OutputStream = null;
			} catch (Exception e)
			{
				Log.d("FT_Terminal_Test", "write file failed.");
			}
		}

		if (m_OutputStreamCSV != null )
		{
			try {
				m_OutputStreamCSV.flush();
				m_OutputStreamCSV.close();
				m_OutputStreamCSV = null;
			} catch (Exception e)
			{
				Log.d("FT_Terminal_Test", "write file failed.");
			}
		}
	}
	
	/**
	 * Writes the string's bytes in the platform default charset and flushes after every call, so
	 * the file stays current even if closeReport never runs. A TXT failure returns false at once,
	 * a CSV failure is logged and falls through to the final false, and LOG or null always gives
	 * false.
	 */
	public boolean writeLog(String strLog, LOG_TYPE ltype)
	{
		if (ltype == LOG_TYPE.TXT)
		{
			if(m_OutputStream == null)
			{
				return false;
			}
			
			try {
				m_OutputStream.write(( strLog).getBytes());
				m_OutputStream.flush();
				
                return true;
			}catch (Exception e)
            {
				Log.d("FT_RawData", "write file failed.");
                return false;
			}
		}
		else if (ltype == LOG_TYPE.CSV)
		{
			if(m_OutputStreamCSV == null)
			{
				return false;
			}
			
			try {
				m_OutputStreamCSV.write(( strLog ).getBytes());
				m_OutputStreamCSV.flush();
				
                return true;
			}catch (Exception e)
            {
				Log.d("FT_DiffData", "write file failed."); 
			}
		}  
		
		return false;
	}
}
