package oms.mmc.xiuxingzhe.remind;

public class CalendarHolder {

	/**
	 * A single process-wide AlarmHelper slot. It stays null until assigned.
	 */
	static public AlarmHelper instance;

}
