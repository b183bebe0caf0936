/*
 * Formats one log entry as a timestamp, a carriage return, the message and a newline, reusing a
 * single Date and formatter.
 */
package com.dortefen.loginsdk.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogEntryFormatter {
    private SimpleDateFormat dateFormat;
    private Date date;

    public LogEntryFormatter() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        date = Calendar.getInstance().getTime();
    }

    public String format(long timestamp, String msg) {
        // Because the shared Date is reused, one instance must not format on two threads at once.
        date.setTime(timestamp);
        return dateFormat.format(date) + "\r" + msg + "\n";
    }
}
