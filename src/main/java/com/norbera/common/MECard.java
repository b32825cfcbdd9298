/*
 * Parses and builds MECARD contact strings. Decode splits the text after the prefix on unescaped
 * semicolons, splits the N field on its unescaped comma into last and first name, and keeps the
 * first value of every other key. Encode writes the name and then the chosen FIELDS back in a
 * fixed order, escaping each value. split and indexOfUnescaped leave backslash escapes in place,
 * so unescape runs once on each final value.
 */
package com.norbera.common;

import java.util.HashMap;

/**
 * A MECARD contact: "MECARD:N:Last,First;TEL:...;EMAIL:...;;". Values escape \ ; : , with a
 * backslash.
 */
public class MECard {
	// Optional fields in Encode order; field i is bit (1 << i) of Encode's mask.
	public static final String[] FIELDS = { "TEL", "EMAIL", "ORG", "TITLE", "URL", "ADR", "NOTE" };

	private String mFirstName = "";
	private String mLastName = "";
	private final HashMap<String, String> mFields = new HashMap<String, String>();

	public boolean Decode(String text) {
		if (text == null || !text.toUpperCase().startsWith("MECARD:"))
			return false;
		mFirstName = "";
		mLastName = "";
		mFields.clear();
		// substring(7) skips the seven characters of "MECARD:", whose prefix was matched without
		// regard to case.
		for (String part : split(text.substring(7), ';')) {
			int colon = indexOfUnescaped(part, ':');
			// A part with no unescaped colon, or with the colon first (an empty key), is skipped;
			// this also drops the empty parts left by the closing ";;".
			if (colon <= 0)
				continue;
			String key = part.substring(0, colon).trim().toUpperCase();
			String val = part.substring(colon + 1);
			if (key.equals("N")) {
				String[] name = split(val, ',');
				// N is "Last,First": "N:Doe,Jane" gives last "Doe" and first "Jane". name[0]
				// always exists because split returns at least one element.
				mLastName = unescape(name[0]).trim();
				mFirstName = name.length > 1 ? unescape(name[1]).trim() : "";
			} else if (!mFields.containsKey(key)) {
				mFields.put(key, unescape(val).trim());
			}
		}
		// False when nothing usable was found; the earlier name and fields are already cleared by
		// then.
		return !(mFirstName.equals("") && mLastName.equals("") && mFields.isEmpty());
	}

	// fields: mask of FIELDS bits, -1 for all; the name is always written.
	public String Encode(int fields) {
		StringBuilder sb = new StringBuilder("MECARD:N:");
		sb.append(escape(mLastName)).append(',').append(escape(mFirstName)).append(';');
		for (int i = 0; i < FIELDS.length; i++) {
			String val = Get(FIELDS[i]);
			// A mask of 3 (bits 0 and 1) writes TEL and EMAIL only; an empty value is left out
			// even when its bit is set.
			if ((fields & (1 << i)) != 0 && !val.equals(""))
				sb.append(FIELDS[i]).append(':').append(escape(val)).append(';');
		}
		// This extra ';' after the last field's ';' forms the closing ";;".
		return sb.append(';').toString();
	}

	public String GetFirstName() {
		return mFirstName;
	}

	public String GetLastName() {
		return mLastName;
	}

	public void SetName(String first, String last) {
		mFirstName = first == null ? "" : first;
		mLastName = last == null ? "" : last;
	}

	// One of FIELDS; "" when absent.
	public String Get(String field) {
		String val = mFields.get(field);
		return val == null ? "" : val;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(":", "\\:").replace(",", "\\,");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A lone backslash at the very end is kept as a literal backslash.
			if (c == '\\' && i + 1 < s.length())
				c = s.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	private static int indexOfUnescaped(String s, char sep) {
		for (int i = 0; i < s.length(); i++) {
			// The character after a backslash is skipped, so an escaped separator such as "\;" is
			// never a match.
			if (s.charAt(i) == '\\')
				i++;
			else if (s.charAt(i) == sep)
				return i;
		}
		return -1;
	}

	// Splits on unescaped sep, keeping escapes for unescape().
	private static String[] split(String s, char sep) {
		java.util.ArrayList<String> out = new java.util.ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\\')
				i++;
			else if (s.charAt(i) == sep) {
				out.add(s.substring(start, i));
				start = i + 1;
			}
		}
		// The text after the last separator is always added: input without separators gives one
		// element, and "a;" gives "a" and "".
		out.add(s.substring(start));
		return out.toArray(new String[0]);
	}
}
