/*
 * Parses INI-style text into one Properties object per [section] header, keyed by the header with
 * its brackets, and looks values up by section and key. The constructor and IniReaderFromFile both
 * feed lines through read and parseLine, which share the current-section state.
 */
package com.prirorex.tp.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class IniReader
{  
    protected HashMap sections = new HashMap();  
  
	/**
	 * Hold the section being filled; each new header stores the previous section before replacing
	 * them.
	 */
	private transient String currentSecion;  
    private transient Properties current;  
    public IniReader(String filename) throws IOException  
    {  
        BufferedReader reader = new BufferedReader(new FileReader(filename));  
        try {
            read(reader);  
        } finally {
            reader.close();  
        }
    }  
      
    /**
     * IO errors are swallowed here. A second file adds to the same map: a repeated section
     * replaces the earlier one, and key lines before its first header go into the last open
     * section.
     */
    public void IniReaderFromFile(String filename)
    {
    	BufferedReader reader;
    	try {
			reader = new BufferedReader(new FileReader(filename));
			try {
				read(reader);  
			} finally {
				reader.close(); 
			}
		} catch (IOException e) {
		}
    }
    
    protected void read(BufferedReader reader) throws IOException  
    {  
        String line ;  
        while((line = reader.readLine())!=null)  
        {  
            parseLine(line);  
        }  
        // Stores the final section; a file with no header maps a null key to null.
        sections.put(currentSecion, current);  
    }  
    protected void parseLine(String line){  
        line = line.trim();  
        if (line.startsWith("[") && line.endsWith("]"))  
        {  
            if (current != null) {  
                sections.put(currentSecion, current);  
            }  
            currentSecion = line;  
            current = new Properties();  
        }  
        else {  
            // Only the first '=' splits the line, so a=b=c gives key a and value b=c; lines
            // without '=' are ignored.
            int i = line.indexOf('=');  
            // Key lines before the first section header belong to no section and are skipped.
            if (i == -1 || current == null) return;  
            String name = line.substring(0, i).trim();  
            String value = line.substring(i + 1).trim();  
            current.setProperty(name, value);  
        }  
    }  
    /**
     * Returns null for an unknown section or key. Headers are matched exactly, so "[ A ]" needs
     * section " A ".
     */
    public String getValue(String section, String name)  
    {  
        Properties p = (Properties) sections.get("[" + section + "]");  
        if (p == null) return null;  
        String value = p.getProperty(name);  
        return value;  
    }
}
