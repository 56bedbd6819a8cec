/*
 * Holds a date and time of kind 13 in a Calendar; every constructor starts from the current time,
 * and the field-setting ones overwrite it.
 */
package unnamed;

import java.util.Calendar;

/**
 * A date and time, kind 13; months are given 1 to 12.
 */
public final class DateObject extends Command
{
	public Calendar calendar;

	public DateObject()
	{
		super((byte)13);
		calendar = Calendar.getInstance();
	}

	public DateObject(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0);
	}

	public DateObject(int year, int month, int day, int hour, int minute, int second)
	{
		this();
		calendar.set(Calendar.YEAR, year);
		// Calendar months count from 0, so month 1 is stored as 0.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
