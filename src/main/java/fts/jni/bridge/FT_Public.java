/*
 * Formats the current local time with a SimpleDateFormat pattern in the default locale, defaulting
 * to yyyyMMdd_HHmmss.
 */
package fts.jni.bridge;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FT_Public {
    public static String getDateExt()
    {
        return getDateExt("yyyyMMdd_HHmmss");
    }
    public static String getDateExt(String pattern)
    {
        Calendar calendar = Calendar.getInstance();
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
