/*
 * A TextView that shortens long titles: text longer than 14 GBK bytes is cut to at most 12 GBK
 * bytes followed by "...", and null or empty text is shown as an empty string.
 */
package com.dortefen.loginsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortefen.loginsdk.log.LogFacade;

import java.io.UnsupportedEncodingException;

public class TitleTextView extends TextView {
	
	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		String s = "";
		// In GBK a CJK character takes 2 bytes and an ASCII character 1. Eight CJK characters make
		// 16 bytes, which is over 14, so the first 6 are kept and "..." is appended; seven make
		// exactly 14 and stay untouched.
		if (text != null && !"".equals(text)) {
			s = text.toString();
			try {
				int requiredTimes = 6;
				
				if (s.getBytes("GBK").length > (requiredTimes + 1) * 2) {// 含有“..”后总共多出的字节
					s = this.truncateByBytes(s, 6) + "...";
				}
			} catch (UnsupportedEncodingException e) {
				LogFacade.logError4("Exception", "", e);
			}
		}
		super.setText(s, type);
	}

	/**
	 * Appends characters while the running GBK byte count stays within byteLength*2, stopping
	 * before the first character that would go over. With byteLength 6, "abcdefghijklmn" keeps its
	 * first 12 letters.
	 */
	private String truncateByBytes(String s, int byteLength)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();// 要输出的字符串

		int byteCount = 0;
		String str;
		for (int i = 0; i < s.length(); i++) { // 遍历字符串
			str = String.valueOf(s.charAt(i)); // 获取第i个字符

			byteCount += str.getBytes("GBK").length; // 统计字节数
			if (byteCount > byteLength * 2) {// 如果byteCount的长度已经大于截取的字节数了，
				// 停
				break;
			}
			sb.append(str);
		}
		str = sb.toString(); // 截取截取的字节数的字符串
		return str;
	}
}
