package oms.mmc.xiuxingzhe.remind;

public class CalendarHolder {

	/**
	 * A single process-wide RemindCalendar slot. It stays null until assigned.
	 */
	static public RemindCalendar instance;

}
