/*
 * Translates between numeric chip codes and printable chip names using one static lookup table.
 * Each IC_ constant is paired with its name in IC_SeriesList. CodeToName and NameToCode both scan
 * that table from the start and stop at the first match, so the table is the single place both
 * directions read from. Neither method changes any state. Unmatched input gives fixed fallbacks:
 * the text "unknow name" for a code, and 0 for a name, which no table entry uses.
 */
package fts.jni.bridge;

public class FT_Base {
    /**
     * Codes are not consecutive: they cluster by upper hex digit, from 0x1X up to 0xB0, with gaps
     * such as 0x14 to 0x20 unused, so no code can be derived by adding to another.
     */
    public static final int IC_FT5X36   =0x10;
    public static final int IC_FT5X36i  =0x11;
    public static final int IC_FT3X16   =0x12;
    public static final int IC_FT3X26   =0x13;
    public static final int IC_FT5X46   =0x21;
    public static final int IC_FT5X46i  =0x22;    
    public static final int IC_FT5526   =0x23;
    public static final int IC_FT3X17   =0x24;
    public static final int IC_FT5436   =0x25;
    public static final int IC_FT3X27   =0x26;    
    public static final int IC_FT5526I  =0x27;
    public static final int IC_FT5416   =0x28;
    public static final int IC_FT5426   =0x29;
    public static final int IC_FT5435   =0x2A;
    public static final int IC_FT7681   =0x2b;
    public static final int IC_FT7661   =0x2c;
    public static final int IC_FT7511   =0x2d;
    public static final int IC_FT6X06   =0x30;
    public static final int IC_FT3X06   =0x31;    
    public static final int IC_FT6X36   =0x40;
    public static final int IC_FT3X07   =0x41;  
    public static final int IC_FT6416   =0x42; 
    public static final int IC_FT6426   =0x43;  
    public static final int IC_FT7401   =0x44;     
    public static final int IC_FT3407U  =0x45; 
    public static final int IC_FT5X16   =0x50; 
    public static final int IC_FT5X12   =0x51;
    public static final int IC_FT5506   =0x60;
    public static final int IC_FT5606   =0x61;
    public static final int IC_FT5816   =0x62;    
    public static final int IC_FT5822   =0x70;
    public static final int IC_FT5626   =0x71; 
    public static final int IC_FT5726   =0x72; 
    public static final int IC_FT5826B  =0x73;    
    public static final int IC_FT3617   =0x74;      
    public static final int IC_FT3717   =0x75;   
    public static final int IC_FT7811   =0x76;  
    public static final int IC_FT5826S  =0x77;
    public static final int IC_FT5306   =0x80;
    public static final int IC_FT5406   =0x81;    
    public static final int IC_FT8606   =0x90;
    public static final int IC_FT8716   =0xA0;       
    public static final int IC_FT3C47U   =0xB0;  

    /**
     * Immutable pair of one code and its display name; both fields are final and set only by the
     * constructor.
     */
    static class IC_Series {
        public final int    iCode;
        public final String strName;
        IC_Series(int iCode,String strIC) {
            this.iCode  = iCode;
            this.strName = strIC;
        }
    }

    /**
     * Holds one entry for each of the 43 IC_ constants above, with no code or name repeated, so
     * each lookup has at most one match. A new chip needs both a constant and an entry here, or
     * the lookups fall through to their fallbacks.
     */
    static IC_Series IC_SeriesList[] = {
        new IC_Series(IC_FT5X36,        "FT5X36"),      
        new IC_Series(IC_FT5X36i,       "FT5X36i"),    
        new IC_Series(IC_FT3X16,        "FT3X16"),      
        new IC_Series(IC_FT3X26,        "FT3X26"),      
        new IC_Series(IC_FT5X46,        "FT5X46"),      
        new IC_Series(IC_FT5X46i,       "FT5X46i"),    
        new IC_Series(IC_FT5526,        "FT5526"),      
        new IC_Series(IC_FT3X17,        "FT3X17"),      
        new IC_Series(IC_FT5436,        "FT5436"),      
        new IC_Series(IC_FT3X27,        "FT3X27"),      
        new IC_Series(IC_FT5526I,       "FT5526I"),    
        new IC_Series(IC_FT5416,        "FT5416"),      
        new IC_Series(IC_FT5426,        "FT5426"),        
        new IC_Series(IC_FT5435,        "FT5435"),   
        new IC_Series(IC_FT7681,        "FT7681"),      
        new IC_Series(IC_FT7661,        "FT7661"),   
        new IC_Series(IC_FT7511,        "FT7511"),       
        new IC_Series(IC_FT6X06,        "FT6X06"),      
        new IC_Series(IC_FT3X06,        "FT3X06"),              
        new IC_Series(IC_FT6X36,        "FT6X36"),      
        new IC_Series(IC_FT3X07,        "FT3X07"),     
        new IC_Series(IC_FT6416,        "FT6416"),     
        new IC_Series(IC_FT6426,        "FT6426"),   
        new IC_Series(IC_FT7401,        "FT7401"),    
        new IC_Series(IC_FT3407U,       "FT3407U"),            
        new IC_Series(IC_FT5X16,        "FT5X16"),   
        new IC_Series(IC_FT5X12,        "FT5X12"), 
        new IC_Series(IC_FT5506,        "FT5506"),
        new IC_Series(IC_FT5606,        "FT5606"),
        new IC_Series(IC_FT5816,        "FT5816"),        
        new IC_Series(IC_FT5822,        "FT5822"),       
        new IC_Series(IC_FT5626,        "FT5626"),   
        new IC_Series(IC_FT5726,        "FT5726"),   
        new IC_Series(IC_FT5826B,       "FT5826B"),        
        new IC_Series(IC_FT3617,        "FT3617"),       
        new IC_Series(IC_FT3717,        "FT3717"),     
        new IC_Series(IC_FT7811,        "FT7811"),    
        new IC_Series(IC_FT5826S,       "FT5826S"),     
        new IC_Series(IC_FT5306,        "FT5306"),           
        new IC_Series(IC_FT5406,        "FT5406"),                 
        new IC_Series(IC_FT8606,        "FT8606"),  
        new IC_Series(IC_FT8716,        "FT8716"),  
        new IC_Series(IC_FT3C47U,       "FT3C47U"), 
    };

    /**
     * Linear scan for the entry whose code equals iCode; for example 0x25 yields "FT5436". Never
     * returns null.
     */
    public static String CodeToName(int iCode) {
        for (int i = 0; i < IC_SeriesList.length; i++) {
            if (IC_SeriesList[i].iCode == iCode) {
                return IC_SeriesList[i].strName;
            }
        }
        // Reached for any code absent from the table, such as 0x14 or 0; NameToCode of this text
        // returns 0.
        return "unknow name";
    }
    /**
     * Matches ignoring case, so "ft5x46i" and "FT5X46I" both give 0x22. A null name never matches,
     * since equalsIgnoreCase returns false for null, and so yields 0.
     */
    public static int NameToCode(String strIC) {
        for (int i = 0; i < IC_SeriesList.length; i++) {
            if (IC_SeriesList[i].strName.equalsIgnoreCase(strIC)) {
                return IC_SeriesList[i].iCode;
            }
        }
        // 0 signals no match and cannot be mistaken for a real code, because the lowest table code
        // is 0x10.
        return 0;
    }
}
