package com.galvotor.api.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A timestamp that does not parse in the whole-second form reads as not today and formats to null.
 */
public class DateUtilsTest {

	@Test
	public void unparseableTimestamp() {
		String fractional = DateUtils.getCurrentTime();
		assertFalse(DateUtils.isToday(fractional));
		assertNull(DateUtils.getDateFromTimestamp(fractional));
		assertNull(DateUtils.getTimeFromTimestamp(fractional));
	}
}
