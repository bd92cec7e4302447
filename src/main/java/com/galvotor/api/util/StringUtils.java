package com.galvotor.api.util;

import java.util.ArrayList;

/**
 * String helpers used by the client, the beans and the app's providers.
 */
public class StringUtils
{
	/**
	 * True for null and for the empty string. Whitespace is not empty.
	 */
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Joins with ", ", e.g. [3, 7] gives "3, 7", as the providers' SQL IN lists need.
	 */
	public static String join(ArrayList<String> values)
	{
		return join(values, ", ");
	}

	public static String join(ArrayList<String> values, String separator)
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0) builder.append(separator);
			builder.append(values.get(i));
		}

		return builder.toString();
	}

	/**
	 * Counts the non-overlapping occurrences of sub in value, e.g. "1.2.3" holds "." twice. A null
	 * or empty argument counts 0.
	 */
	public static int countMatches(String value, String sub)
	{
		int count = 0;

		if (isEmpty(value) || isEmpty(sub)) return count;

		for (int index = value.indexOf(sub); index != -1; index = value.indexOf(sub, index + sub.length()))
		{
			count++;
		}

		return count;
	}
}
