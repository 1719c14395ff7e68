/*
 * Holds the resource settings returned for a handheld, including a bitmap of user privileges. Each
 * privilege constant is a single bit (1, 2, 4 … 256, and 32768 for admin). hasPrivilege tests a
 * requested bit mask against the stored bitmap, and the admin bit grants every request.
 */
package com.jalvovik.mdm.service.vo;

import java.util.Calendar;

public class MdmGetResourcesResultsVo implements ValueObject {
	public static final String HANDHELD_CODE_PROPERTY = "handheldCode";
	public static final String CALENDAR_DATE_TIME_PROPERTY = "calendarDateTime";
	public static final String USER_PRIVILEGES_BITMAP_PROPERTY = "userPrivilegesBitmap";
	public static final String NUMERIC_FORMAT_TYPE = "numericFormatType";
	public static final String DATE_FORMAT_TYPE = "dateFormatType";
	/**
	 * The privilege values are distinct powers of two, so they can be OR-ed together into one
	 * bitmap.
	 */
	public static int RECEIVE_PRIVILEGE = 1;
	public static int TRACK_PRIVILEGE = 2;
	public static int CONSOLIDATE_PRIVILEGE = 4;
	public static int LOAD_PRIVILEGE = 8;
	public static int DELIVER_PRIVILEGE = 16;
	public static int DELIVER_INTERNAL_PRIVILEGE = 32;
	public static int EXTERNAL_COMMAND_PRIVILEGE = 64;
	public static int SORT_PRIVILEGE = 128;
	public static int WILL_CALL_PRIVILEGE = 256;
	/**
	 * Admin is bit 15; hasPrivilege treats it as granting any requested privilege.
	 */
	public static int ADMIN_PRIVILEGE = 32768;
	private Calendar calendarDateTime;
	private String handheldCode;
	/**
	 * Bitmap of the privilege bits above; zero means no privileges at all.
	 */
	private int userPrivilegesBitmap;
	private int numericFormatType;
	private int dateFormatType;
	private boolean isMobileAppMonitoring;

	public int getUserPrivilegesBitmap() {
		return userPrivilegesBitmap;
	}

	public void setUserPrivilegesBitmap(int userPrivilegesBitmap) {
		this.userPrivilegesBitmap = userPrivilegesBitmap;
	}

	public Calendar getCalendarDateTime() {
		return calendarDateTime;
	}

	public void setCalendarDateTime(Calendar calendarDateTime) {
		this.calendarDateTime = calendarDateTime;
	}

	public String getHandheldCode() {
		return handheldCode;
	}

	public void setHandheldCode(String handheldCode) {
		this.handheldCode = handheldCode;
	}

	/**
	 * A zero bitmap always yields false. Otherwise the result is true if any bit of the request is
	 * held, or if the admin bit is held. Example: bitmap 10 (TRACK 2 + LOAD 8) gives true for
	 * LOAD_PRIVILEGE (8 & 10 = 8) and false for SORT_PRIVILEGE (128 & 10 = 0). A request of 3
	 * means receive or track.
	 */
	public boolean hasPrivilege(int requestedPrivilege) {
		if (userPrivilegesBitmap == 0) {
			return false;
		}

		return (((requestedPrivilege & userPrivilegesBitmap) != 0) || ((ADMIN_PRIVILEGE & userPrivilegesBitmap) != 0));
	}

	public int getNumericFormatType() {
		return numericFormatType;
	}

	public void setNumericFormatType(int numericFormatType) {
		this.numericFormatType = numericFormatType;
	}

	public int getDateFormatType() {
		return dateFormatType;
	}

	public void setDateFormatType(int dateFormatType) {
		this.dateFormatType = dateFormatType;
	}

	public boolean isMobileAppMonitoring() {
		return isMobileAppMonitoring;
	}

	public void setMobileAppMonitoring(boolean isMobileAppMonitoring) {
		this.isMobileAppMonitoring = isMobileAppMonitoring;
	}

}
