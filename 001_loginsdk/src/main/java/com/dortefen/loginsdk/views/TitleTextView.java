/*
 * Provides a TextView that shortens any text whose GBK encoding is longer than 14 bytes. Such text
 * is cut to at most 12 bytes and "..." is added, which fits about six double-byte or twelve
 * single-byte characters. Every setText call goes through this override, and if GBK is unavailable
 * the text is shown unchanged.
 */
package com.dortefen.loginsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortefen.loginsdk.log.LoginLogger;

import java.io.UnsupportedEncodingException;

/**
 * 限制显示长度的textview，超出时以“...”结尾
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        
        String textStr = "";

        if (text != null && !"".equals(text)) {
            String temp = text.toString();
            int len = 6;
            try {
                // With len 6 the limit is (6 + 1) * 2 = 14 bytes. Eight CJK characters (16 bytes)
                // become the first six plus "...", while seven (14 bytes) stay whole.
                if (temp.getBytes("GBK").length > (len + 1) * 2) {
                    textStr = truncateToBytes(temp, len) + "...";
                } else {
                    textStr = temp;
                }
            } catch (UnsupportedEncodingException e) {
            	LoginLogger.logError4("Exception", "", e);
            	textStr = temp;
            }
        } else {
            textStr = "";
        }
        super.setText(textStr, type);
    }

    private String truncateToBytes(String temp, int len) throws UnsupportedEncodingException {
        
        StringBuffer result = new StringBuffer();
        
        for (int i = 0, count = 0; i < temp.length(); ++i) {
            String tempStr = String.valueOf(temp.charAt(i));

            count += tempStr.getBytes("GBK").length;
            // Stops at the first character that would push the total past len * 2 bytes, so a
            // double-byte character is never split. For example, 11 ASCII letters followed by a
            // CJK character reach 13 bytes, and the result is the 11 letters.
            if (count > len * 2) {
                break;
            } else {
                result.append(tempStr);
            }
        }
        return result.toString();
    }
    
}
