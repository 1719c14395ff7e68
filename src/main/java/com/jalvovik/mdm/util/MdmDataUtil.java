package com.jalvovik.mdm.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.db.MdmCustomerDao;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypePrefixDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmEventLogDao.EventGroup;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmPackageItemDao;
import com.jalvovik.mdm.db.MdmPackageTypeDao;
import com.jalvovik.mdm.db.MdmParCountDao;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.db.MdmServiceTypeDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageItemVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.service.MdmAcknowledgementService;
import com.jalvovik.mdm.service.MdmGetPackageOrSortAreaInfoService;
import com.jalvovik.mdm.service.MdmGetStopPackageInfoByVehicleService;
import com.jalvovik.mdm.service.MdmGetSyncLogUpdatesResponse;
import com.jalvovik.mdm.service.MdmGetSyncLogUpdatesService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.CloseVehicle;
import com.jalvovik.mdm.service.vo.CreateAssignment;
import com.jalvovik.mdm.service.vo.CreateStop;
import com.jalvovik.mdm.service.vo.CreateUnAssignment;
import com.jalvovik.mdm.service.vo.GetAssignments;
import com.jalvovik.mdm.service.vo.GetPackageAndSortAreaList;
import com.jalvovik.mdm.service.vo.GetPackageOrSortAreaInfo;
import com.jalvovik.mdm.service.vo.GetSortCountData;
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicle;
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicleResponse;
import com.jalvovik.mdm.service.vo.GetSyncLogUpdates;
import com.jalvovik.mdm.service.vo.GetVehicleLoadData;
import com.jalvovik.mdm.service.vo.GetWillCallPackageList;
import com.jalvovik.mdm.service.vo.GetWillCallStopList;
import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicle;
import com.jalvovik.mdm.service.vo.Lock;
import com.jalvovik.mdm.service.vo.MdmCheckTaskParametersVo;
import com.jalvovik.mdm.service.vo.MdmCloseVehicleParametersVo;
import com.jalvovik.mdm.service.vo.MdmCreateAssignmentParametersVo;
import com.jalvovik.mdm.service.vo.MdmCreateStopParametersVo;
import com.jalvovik.mdm.service.vo.MdmCreateUnAssignmentParametersVo;
import com.jalvovik.mdm.service.vo.MdmEventLogRecordVo;
import com.jalvovik.mdm.service.vo.MdmGetAssignmentsParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageOrSortAreaInfoParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageOrSortAreaInfoResponse;
import com.jalvovik.mdm.service.vo.MdmGetSortCountDataParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetStopPackageInfoByVehicleParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetSyncLogUpdatesParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetVehicleLoadDataParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetWillCallPackageListParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetWillCallStopListParametersVo;
import com.jalvovik.mdm.service.vo.MdmGpsCoordinatesVo;
import com.jalvovik.mdm.service.vo.MdmLoadPackageIntoVehicleParametersVo;
import com.jalvovik.mdm.service.vo.MdmLockParametersVo;
import com.jalvovik.mdm.service.vo.MdmPrintParametersVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmSaveEventLogParametersVo;
import com.jalvovik.mdm.service.vo.MdmSendAcknowledgementParametersVo;
import com.jalvovik.mdm.service.vo.MdmSortParametersVo;
import com.jalvovik.mdm.service.vo.MdmStartLoadVehicleParametersVo;
import com.jalvovik.mdm.service.vo.MdmStartSortParametersVo;
import com.jalvovik.mdm.service.vo.MdmStopInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmStopPackageInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmStopRecordVo;
import com.jalvovik.mdm.service.vo.MdmUpdateGPSCoordinatesParametersVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageDetailVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;
import com.jalvovik.mdm.service.vo.MdmWsCheckTaskRequest;
import com.jalvovik.mdm.service.vo.MdmWsCloseVehicleRequest;
import com.jalvovik.mdm.service.vo.MdmWsCreateAssignmentRequest;
import com.jalvovik.mdm.service.vo.MdmWsCreateStopRequest;
import com.jalvovik.mdm.service.vo.MdmWsCreateUnAssignmentRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetAssignmentsRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetPackageAndSortAreaListRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetPackageOrSortAreaInfoRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetSortCountDataRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetStopPackageInfoByVehicleRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetSyncLogUpdatesRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetVehicleLoadDataRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetWillCallPackageListRequest;
import com.jalvovik.mdm.service.vo.MdmWsGetWillCallStopListRequest;
import com.jalvovik.mdm.service.vo.MdmWsLoadPackageIntoVehicleRequest;
import com.jalvovik.mdm.service.vo.MdmWsLockRequest;
import com.jalvovik.mdm.service.vo.MdmWsPrintRequest;
import com.jalvovik.mdm.service.vo.MdmWsSaveEventLogRequest;
import com.jalvovik.mdm.service.vo.MdmWsSendAcknowledgementRequest;
import com.jalvovik.mdm.service.vo.MdmWsSortRequest;
import com.jalvovik.mdm.service.vo.MdmWsStartLoadVehicleRequest;
import com.jalvovik.mdm.service.vo.MdmWsStartSortRequest;
import com.jalvovik.mdm.service.vo.MdmWsUpdateGpsCoordinatesRequest;
import com.jalvovik.mdm.service.vo.PrintRequest;
import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SendAcknowledgement;
import com.jalvovik.mdm.service.vo.Sort;
import com.jalvovik.mdm.service.vo.StartLoadVehicle;
import com.jalvovik.mdm.service.vo.StartSort;
import com.jalvovik.mdm.service.vo.UpdateGPSCoordinates;
import com.jalvovik.mdm.task.LoadStopsTask;
import com.jalvovik.mdm.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MdmDataUtil {

	/**
	 * Number format flags, compared by value against the user's selected format. The values
	 * overlap with the date format flags below, so a flag only means something in its own group.
	 */
	public static int COMMA_DECIMAL_SEPARATOR_GROUP_SEPARATOR = 1;
	public static int COMMA_DECIMAL_SEPARATOR_SPACE_GROUPING = 2;
	public static int COMMA_DECIMAL_SEPARATOR_NO_GROUPING = 3;
	public static int PERIOD_DECIMAL_SEPARATOR_COMMA_GROUPING = 4;
	public static int PERIOD_DECIMAL_SEPARATOR_SPACE_GROUPING = 5;
	public static int PERIOD_DECIMAL_SEPARATOR_NO_GROUPING = 6;
	
	/**
	 * Date format flags, compared against MdmApplication.dateTimeFormatType.
	 */
	public static int FOUR_YR_TWO_MO_TWO_DAY_DASH = 1;
	public static int FOUR_YR_TWO_MO_TWO_DAY_PERIOD = 2;
	public static int FOUR_YR_TWO_MO_TWO_DAY_SLASH = 3;
	public static int TWO_MO_TWO_DAY_FOUR_YR_DASH = 4;
	public static int TWO_MO_TWO_DAY_FOUR_YR_PERIOD = 5;
	public static int TWO_MO_TWO_DAY_FOUR_YR_SLASH = 6;
	public static int TWO_DAY_TWO_MO_FOUR_YR_DASH = 7;
	public static int TWO_DAY_TWO_MO_FOUR_YR_PERIOD = 8;
	public static int TWO_DAY_TWO_MO_FOUR_YR_SLASH = 9;

	/**
	 * Column OID used as the single lock key in buildVehicleLockObject.
	 */
	private static String EQUIPMENT_CODE_COLUMN_OID = "mdm~equipment~equipment_code";

	/**
	 * Sync log entry type codes, compared as strings against getSyncLogEntryType.
	 */
	public final static String ADD_DRIVER_TASK_FROM_SYNCLOG = "7";
	private final static String CANCEL_DRIVER_TASK_FROM_SYNCLOG = "8";
	private final static String MODIFY_DRIVER_TASK_FROM_SYNCLOG = "9";
	
	/**
	 * Preformat a numeric value to show it in an edit text based on the
	 * user selected preferences for digit grouping and decimal separator.<br>
	 * Digit grouping: for every three digits, a group separator is used
	 * to separate the digit groups (e.g., 123,456,789)
	 * 
	 * @param num
	 * 		The string containing the numeric value with "." as decimal separator.
	 * @param selectedDecimalSeparatorFormat
	 * 		Flag to determine which decimal separator and group separator are used.
	 * @return
	 *		The formatted string.
	 */
	public static String preFormatNumericValueForEditText(String num, int selectedDecimalSeparatorFormat) {
		String groupSeparator = ",";
		String decimalSeparator = ".";
		
		if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_GROUP_SEPARATOR) {
			
			groupSeparator = ".";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_SPACE_GROUPING) {
			
			groupSeparator = " ";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_NO_GROUPING) {
			
			groupSeparator = "";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_COMMA_GROUPING) {
			
			groupSeparator = ",";
			decimalSeparator = ".";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_SPACE_GROUPING) {
			
			groupSeparator = " ";
			decimalSeparator = ".";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_NO_GROUPING) {
			
			groupSeparator = "";
			decimalSeparator = ".";
			
		}

		// Only format 6 ("." decimal, no grouping) returns the input untouched. An unknown flag
		// keeps the "," / "." defaults and goes through the replace path, which replaces "." with
		// "." and so changes nothing.
		if (decimalSeparator.equals(".") && groupSeparator.equals("")) {
			return num;
		} else {
			// Group separators are never inserted here; groupSeparator only decides the early
			// return above. Example with format 2: "1234.5" becomes "1234,5". A value starting
			// with "." is returned unchanged, because only index > 0 is replaced.
			if (num.indexOf(".") > 0) {
				return num.replace(".", decimalSeparator);
			} else {
				return num;
			}
		}
	}
	
	/**
	 * Extracts the numeric value from a number formatted based on the
	 * user selected preferences for digit grouping and decimal separator.<br>
	 * Digit grouping: for every three digits, a group separator is used
	 * to separate the digit groups (e.g., 123,456,789)
	 * 
	 * @param formattedNum
	 * 		The string containing the numeric value with user formatted
	 * 		values for digit grouping and decimal separator.
	 * @param selectedDecimalSeparatorFormat
	 * 		Flag to determine which decimal separator and group separator are used.
	 * @return
	 *		The number value as a double.
	 */
	public static double extractNumericValueFromFormattedEditText(String formattedNum, int selectedDecimalSeparatorFormat) {
		String groupSeparator = ",";
		String decimalSeparator = ".";
		Double rtrnValue = 0.0;
		
		
		if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_GROUP_SEPARATOR) {
			
			groupSeparator = ".";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_SPACE_GROUPING) {
			
			groupSeparator = " ";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_NO_GROUPING) {
			
			groupSeparator = "";
			decimalSeparator = ",";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_COMMA_GROUPING) {
			
			groupSeparator = ",";
			decimalSeparator = ".";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_SPACE_GROUPING) {
			
			groupSeparator = " ";
			decimalSeparator = ".";
			
		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_NO_GROUPING) {
			
			groupSeparator = "";
			decimalSeparator = ".";
			
		}
		
		if (decimalSeparator.equals(".") && groupSeparator.equals("")) {
			// Do nothing, the string is already formatted in the correct format
		} else {
			// Group separators must be removed before the decimal separator is converted. With
			// format 1 ("." grouping, "," decimal), converting first would turn the decimal comma
			// into a "." that the group removal would then strip.
			while (formattedNum.indexOf(groupSeparator) > 0) {
				formattedNum = formattedNum.replace(groupSeparator, "");
			}
			// Only a decimal separator after the first character is converted; ",5" stays as it is
			// and then fails to parse.
			if (formattedNum.indexOf(decimalSeparator) > 0) {
				formattedNum = formattedNum.replace(decimalSeparator, ".");
			}
		}
		
		// Spaces are removed for every format, not only the space-grouping ones.
		formattedNum = formattedNum.replace(" ", "");
		formattedNum = formattedNum.replaceAll("/0", "");
		// An empty string gives 0.0. Any other non-numeric text makes Double.parseDouble throw
		// NumberFormatException.
		if(!formattedNum.isEmpty()){
			rtrnValue = Double.parseDouble(formattedNum);
		}
		return rtrnValue;
	}

	/**
	 * Extracts the numeric value of a formatted edit text into a string based on the
	 * user selected preferences for digit grouping and decimal separator.  This is 
	 * useful when wanting to obtain a numeric value in a formatted edit text to pass 
	 * on to a web service.<br>
	 * Digit grouping: for every three digits, a group separator is used
	 * to separate the digit groups (e.g., 123,456,789)
	 * 
	 * @param formattedNum
	 * 		The string containing the numeric value with user formatted
	 * 		values for digit grouping and decimal separator.
	 * @param selectedDecimalSeparatorFormat
	 * 		Flag to determine which decimal separator and group separator are used.
	 * @return
	 *		The number value as a string.
	 */
	public static String extractNumericStringValueFromFormattedEditText(String formattedNum, int selectedDecimalSeparatorFormat) {
		String groupSeparator = ",";
		String decimalSeparator = ".";
		Double rtrnValue = 0.0;

		if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_GROUP_SEPARATOR) {

			groupSeparator = ".";
			decimalSeparator = ",";

		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_SPACE_GROUPING) {

			groupSeparator = " ";
			decimalSeparator = ",";

		} else if (selectedDecimalSeparatorFormat == COMMA_DECIMAL_SEPARATOR_NO_GROUPING) {

			groupSeparator = "";
			decimalSeparator = ",";

		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_COMMA_GROUPING) {

			groupSeparator = ",";
			decimalSeparator = ".";

		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_SPACE_GROUPING) {

			groupSeparator = " ";
			decimalSeparator = ".";

		} else if (selectedDecimalSeparatorFormat == PERIOD_DECIMAL_SEPARATOR_NO_GROUPING) {

			groupSeparator = "";
			decimalSeparator = ".";

		}

		if (decimalSeparator.equals(".") && groupSeparator.equals("")) {
			// Do nothing, the string is already formatted in the correct format
		} else {
			// Same order as in the double variant: group separators first, so that a "," decimal
			// turned into "." is not stripped afterwards.
			while (formattedNum.indexOf(groupSeparator) > 0) {
				formattedNum = formattedNum.replace(groupSeparator, "");
			}

			// Unlike the double variant, every decimal separator is converted here, even one at
			// position 0.
			formattedNum = formattedNum.replace(decimalSeparator, ".");
		}

		formattedNum = formattedNum.replace(" ", "");

		// The result is not parsed or validated; empty input comes back as an empty string.
		return formattedNum;
	}
	
	/**
	 * Export the event logs that have not been transmitted to the server
	 * to a file in the JALVOVIK_PATH folder on the android device for debugging 
	 * purposes.
	 * 
	 * @param context
	 * @param userName
	 * @param sessionId
	 */
	public static void exportNotSynchronizedEventLog(Context context, String userName, String sessionId){
		// Writes each not-yet-sent event log page to its own XML file, serialized exactly as a
		// SaveEventLog request would be.
		MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
		eventLogDao.open();
		List<MdmEventLogVo> eventLogList = null;
		int smallDataLogsCount, largeDataLogsCount, maxDataPerMessage, iterations;
		
		smallDataLogsCount = eventLogDao.getNotSynchronizedEventLogsCount(EventGroup.SMALL_DATA_EVENT);
		largeDataLogsCount = eventLogDao.getNotSynchronizedEventLogsCount(EventGroup.LARGE_DATA_EVENT);
		
		for(EventGroup eventGroup : EventGroup.values()) {
			maxDataPerMessage = 0;
			iterations = 0;
			if(eventGroup == EventGroup.SMALL_DATA_EVENT) {
				if(smallDataLogsCount > 0) {
					maxDataPerMessage = 100;
					// Page count is rounded up: 250 small events with 100 per message gives 2,
					// plus 1 for the remainder, for 3 files at offsets 0, 100 and 200. Large
					// events use pages of 10.
					iterations = smallDataLogsCount/maxDataPerMessage;
					if(smallDataLogsCount != (iterations * maxDataPerMessage)) {
						iterations += 1;
					}
				}
			} else if(eventGroup == EventGroup.LARGE_DATA_EVENT){
				if(largeDataLogsCount > 0) {
					maxDataPerMessage = 10;
					iterations = largeDataLogsCount / maxDataPerMessage;
					if(largeDataLogsCount != (iterations * maxDataPerMessage)) {
						iterations += 1;
					}
				}
			}
			
			for(int i=0; i< iterations; i++) {
				// The offset is maxDataPerMessage * i, so each page must be fetched with the same
				// page size the DAO uses for that event group.
				eventLogList = eventLogDao.getNotSynchronizedEventLog(eventGroup, maxDataPerMessage*i);

				if (eventLogList != null) {
					SaveEventLog saveEventLog = buildSaveEventLogSoapObject(eventLogList, userName, sessionId);
		
					SoapSerializationEnvelope rpcEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					rpcEnvelope.setOutputSoapObject(saveEventLog);
		
					// The request is never meant to reach a server. debug = true makes ksoap2 keep
					// the serialized request in requestDump, which is what gets written out.
					HttpTransportSE androidHttpTransport = new HttpTransportSE("http://0.0.0.0");
					androidHttpTransport.debug = true;
					try {
						// The call is expected to fail against this address; the exception is
						// swallowed so that the dump is still written.
						androidHttpTransport.call("", rpcEnvelope);
					} catch (Exception e1) {
						// ignore errors, only the request dump is needed
					}
					// One file per page, named by the current time in milliseconds.
					writeToFile(context, "saveEventLog_" + Calendar.getInstance().getTimeInMillis() + ".xml", androidHttpTransport.requestDump);
				}				
			}		
		}
	}
	
	/**
	 * Get the corresponding date/time format pattern for the 
	 * date/time format type selected in the application.
	 * 
	 * @param formatPattern
	 * 		The default date/time format pattern
	 * @return
	 *		The corresponding date/time format pattern for the selected date/time format type.
	 */
	public static String getDateTimeFormatPattern(String formatPattern) {
		// Reads the global date format type. Any value outside 1 to 9 returns the argument
		// unchanged.
		if (MdmApplication.dateTimeFormatType == FOUR_YR_TWO_MO_TWO_DAY_DASH)
			formatPattern = "yyyy-MM-dd";
		else if (MdmApplication.dateTimeFormatType == FOUR_YR_TWO_MO_TWO_DAY_PERIOD)
			formatPattern = "yyyy.MM.dd";
		else if (MdmApplication.dateTimeFormatType == FOUR_YR_TWO_MO_TWO_DAY_SLASH)
			formatPattern = "yyyy/MM/dd";
		else if (MdmApplication.dateTimeFormatType == TWO_MO_TWO_DAY_FOUR_YR_DASH)
			formatPattern = "MM-dd-yyyy";
		else if (MdmApplication.dateTimeFormatType == TWO_MO_TWO_DAY_FOUR_YR_PERIOD)
			formatPattern = "MM.dd.yyyy";
		else if (MdmApplication.dateTimeFormatType == TWO_MO_TWO_DAY_FOUR_YR_SLASH)
			formatPattern = "MM/dd/yyyy";
		else if (MdmApplication.dateTimeFormatType == TWO_DAY_TWO_MO_FOUR_YR_DASH)
			formatPattern = "dd-MM-yyyy";
		else if (MdmApplication.dateTimeFormatType == TWO_DAY_TWO_MO_FOUR_YR_PERIOD)
			formatPattern = "dd.MM.yyyy";
		else if (MdmApplication.dateTimeFormatType == TWO_DAY_TWO_MO_FOUR_YR_SLASH)
			formatPattern = "dd/MM/yyyy";
			
		//if none of the correct types are selected, use the default date format
		return formatPattern;
	}
	
	/**
	 * Export the contents of the local reference stops table
	 * to a file in the JALVOVIK_PATH folder on the android device for debugging 
	 * purposes.
	 * 
	 * @param context
	 */
	public static void exportReferenceStops(Context context){
		// Writes the number of reference stops followed by each stop code, all separated by "|",
		// for example "2|A|B|".
		MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(context);
		referenceStopDao.open();
	
		List<MdmReferenceStopVo> stopList = referenceStopDao.getAllStops();
		
		StringBuilder contents = new StringBuilder();
		if(stopList != null) {
			contents.append(stopList.size());
			contents.append("|");
			for(MdmReferenceStopVo stop : stopList) {
				contents.append(stop.getStopCode());
				contents.append("|");
			}
		} else {
			contents.append("Reference Stop Table is null.");
		}
		
		writeToFile(context, "all_stops.txt", contents.toString());		
	}
	
	/**
	 * Helper method used to write a string passed to it in a
	 * file on the android device.  Used for debugging purposes
	 * @param context
	 * @param fileName
	 * @param content
	 */
	private static void writeToFile(Context context, String fileName, String content) {
		File file;
		FileOutputStream fileOutputStream;
		OutputStreamWriter outputStreamWriter;
		// mkdir creates only the last folder, so the parent folders of JALVOVIK_PATH must already
		// exist. An existing file of the same name is overwritten.
		File folder = new File(MdmBaseActivity.JALVOVIK_PATH);
		try {
			if (!folder.exists())
				folder.mkdir();
			file = new File(MdmBaseActivity.JALVOVIK_PATH + "/" + fileName);
			file.createNewFile();		
			fileOutputStream = new FileOutputStream(file);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream);
			outputStreamWriter.append(content);
			outputStreamWriter.close();
			fileOutputStream.close();
			// A Toast must be shown from a thread with a Looper, usually the main thread, so this
			// helper is meant to be called from the UI. Any exception is reported as a toast of
			// its message, not rethrown.
			Toast.makeText(context, "Done exporting local data", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();			
		}
		
	}
	
	/**
	 * Helper method used to build the SaveEventLog SoapObject using the passed
	 * in eventLog records
	 * @param eventLogList
	 * 		The list of event log records to be synced to the server.
	 * @param userName
	 * 		The current user's userName
	 * @param sessionId
	 * 		The session Identifier for the current session.
	 * @return
	 *		The populated SaveEventLog object that will be sent to the server.
	 */
	public static SaveEventLog buildSaveEventLogSoapObject(List<MdmEventLogVo> eventLogList, String userName, String sessionId) {
		MdmWsSaveEventLogRequest saveEventLogSoapObject = new MdmWsSaveEventLogRequest();
		saveEventLogSoapObject.setUserName(userName);
		saveEventLogSoapObject.setSessionId(sessionId);

		MdmSaveEventLogParametersVo stopInfoParameters = new MdmSaveEventLogParametersVo();
		List<MdmEventLogRecordVo> eventLogRecordList = new ArrayList<MdmEventLogRecordVo>();

		for (MdmEventLogVo eventLog : eventLogList) {
			MdmEventLogRecordVo eventLogRecord = new MdmEventLogRecordVo();
			eventLogRecord.setEventType(String.valueOf(eventLog.getEventType()));
			// getEventDateTime must be non-null. The required time below is optional and only sent
			// when present.
			eventLogRecord.setEventTime(eventLog.getEventDateTime().getTime());
			eventLogRecord.setStopCode(eventLog.getEventStop());
			eventLogRecord.setTrackingNumber(eventLog.getEventTrackingNumber());
			eventLogRecord.setRouteCode(eventLog.getEventRoute());
			// Coordinates are sent as their String.valueOf text.
			eventLogRecord.setLatitude(String.valueOf(eventLog.getLatitude()));
			eventLogRecord.setLongitude(String.valueOf(eventLog.getLongitude()));
			eventLogRecord.setEquipmentCode(eventLog.getEquipmentCode());
			eventLogRecord.setManifestNumber(eventLog.getManifestNumber());

			eventLogRecord.setPackageId(eventLog.getPackageId());
			eventLogRecord.setSignatureName(eventLog.getSignatureName());
			eventLogRecord.setReferenceNumber(eventLog.getReferenceNumber());
			eventLogRecord.setWeight(eventLog.getWeight());
			eventLogRecord.setEventMsg(eventLog.getEventMessage());
			eventLogRecord.setDataEntryMethod(eventLog.getDataEntryMethod());
			eventLogRecord.setEmployeeIdentifier(eventLog.getEmployeeIdentifier());
			eventLogRecord.setScanLocation(eventLog.getScanLocation());
			// Every record is tagged with the fixed handheld code "ANDROIDDEVICE", the same code
			// used by load and close-vehicle requests.
			eventLogRecord.setHandheldCode("ANDROIDDEVICE");
			eventLogRecord.setSortAreaCode(eventLog.getSortAreaCode());
			eventLogRecord.setExceptionReason(eventLog.getExceptionReason());
			eventLogRecord.setItemLabelDetails(eventLog.getItemLabelDetails());
			eventLogRecord.setInventoryCount(eventLog.getInventoryCount());
			try {
				// A stored image path is sent as base64 content. If conversion throws IOException,
				// the error is logged and the record is still sent without image data.
				String path = eventLog.getImageData();
				if (path != null && !path.isEmpty()) {
					eventLogRecord.setImageData(SignatureView.convertImageToBase64String(path));
				}
			} catch (IOException e) {
				Log.e("MdmDataUtil", "Error converting image to string", e);
			}
			// New fields introduced in V9.3.1
			if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
				eventLogRecord.setJobNumber(eventLog.getJobNumber());
			}

			// New fields introduced in V9.4.0
			if (MdmVersionUtil.isGreaterThanOrEqualTo940()) {
				eventLogRecord.setVisitIdentification(eventLog.getVisitId());
				if(eventLog.getRequiredTime() != null) {
					eventLogRecord.setRequiredTime(eventLog.getRequiredTime().getTime());
				}
			}

			// New fields introduced in V9.5
			if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
				eventLogRecord.setTripIdentification(eventLog.getTripId());
			}
			// new fields for V9.6.0
			if(MdmVersionUtil.isGreaterThanOrEqualTo960()) {
				eventLogRecord.setEventDuration(eventLog.getEventDuration());
			}

			// new fields for V9.7.0
			if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
				eventLogRecord.setFromStopCode(eventLog.getFromStopCode());

			}

			// new fields for V9.8.0
			if(MdmVersionUtil.isGreaterThanOrEqualTo980()) {
				eventLogRecord.setUniqueId(eventLog.getUniqueId());
			}

			// new fields for V9.9.0
			if(MdmVersionUtil.isGreaterThanOrEqualTo990()) {
			    eventLogRecord.setRouteStopSequence(eventLog.getRouteStopSequence());
			    eventLogRecord.setRouteStopInstanceNum(eventLog.getRouteStopInstanceNum());
			    eventLogRecord.setDriverTaskId(eventLog.getDriverTaskId());
			    eventLogRecord.setDriverTaskCompleteValue(eventLog.getDriverTaskCompleteValue());
			    eventLogRecord.setDriverTaskActionTaken(eventLog.getDriverTaskActionTaken());
            }
			eventLogRecordList.add(eventLogRecord);
		}

		stopInfoParameters.setEventLogRecords(eventLogRecordList);
		saveEventLogSoapObject.setParameters(stopInfoParameters);
		SaveEventLog saveEventLog = new SaveEventLog(saveEventLogSoapObject);
		return saveEventLog;
	}
	
	/**
	 * Helper method used to build the getWillCallStopList SoapObject.
	 * 
	 * @param userName
	 * 		The current user's userName
	 * @param sessionId
	 * 		The session Identifier for the current session.
	 * @return
	 *		The populated GetWillCallStopList object that will be sent to the server.
	 */
	public static GetWillCallStopList buildGetWillCallStopsSoapObject(String userName, String sessionId) {
		MdmWsGetWillCallStopListRequest getWillCallListSoapObject = new MdmWsGetWillCallStopListRequest();
		getWillCallListSoapObject.setUserName(userName);
		getWillCallListSoapObject.setSessionId(sessionId);

		MdmGetWillCallStopListParametersVo willCallListSearchParams = new MdmGetWillCallStopListParametersVo();
		getWillCallListSoapObject.setParameters(willCallListSearchParams);
		GetWillCallStopList getWillCallList = new GetWillCallStopList(getWillCallListSoapObject);
		return getWillCallList;
	}
	
	/**
	 * Helper method used to build the getWillCallPackageList SoapObject.
	 * 
	 * @param userName
	 * 		The current user's userName
	 * @param sessionId
	 * 		The session Identifier for the current session.
	 * @param originatingStop
	 * 		The stop code of the stop the packages are originating in.
	 * @return
	 *		The populated GetWillCallPackageList object that will be sent to the server.
	 */	
	public static GetWillCallPackageList buildGetWillCallPackagesByStopSoapObject(String userName, String sessionId, String originatingStop) {
		MdmWsGetWillCallPackageListRequest willCallListSoapObject = new MdmWsGetWillCallPackageListRequest();
		willCallListSoapObject.setUserName(userName);
		willCallListSoapObject.setSessionId(sessionId);

		MdmGetWillCallPackageListParametersVo willCallPackageListSearchParams = new MdmGetWillCallPackageListParametersVo();
		willCallPackageListSearchParams.setStopCode(originatingStop);
		willCallListSoapObject.setParameters(willCallPackageListSearchParams);
		GetWillCallPackageList getWillCallPackagesByStop = new GetWillCallPackageList(willCallListSoapObject);
		return getWillCallPackagesByStop;
	}
	
	/**
	 * Helper method used to build the getStopPackageInfoByVehicle SoapObject.
	 * 
	 * @param userName
	 * 		The current user's userName
	 * @param sessionId
	 * 		The session Identifier for the current session.
	 * @param equipmentCode
	 * @param routeCode
	 * @param modifiedOn
	 * @return
	 *		The populated GetStopPackageInfoByVehicle object that will be sent to the server.
	 */	
	public static GetStopPackageInfoByVehicle buildGetStopPackageInfoByVehicleSoapObject(String userName, String sessionId, String equipmentCode, String routeCode, String modifiedOn) {
		MdmWsGetStopPackageInfoByVehicleRequest stopPackageInfoSoapObject = new MdmWsGetStopPackageInfoByVehicleRequest();
		stopPackageInfoSoapObject.setUserName(userName);
		stopPackageInfoSoapObject.setSessionId(sessionId);

		MdmGetStopPackageInfoByVehicleParametersVo vehiclePackageInfoSearchParams = new MdmGetStopPackageInfoByVehicleParametersVo();
		vehiclePackageInfoSearchParams.setEquipmentCode(equipmentCode);
		vehiclePackageInfoSearchParams.setRouteCode(routeCode);

		// New field introduced in V9.3.1
		if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
		    // modifiedOn is only sent from 9.3.1 on; a null value leaves the filter unset, so all
		    // rows are requested.
		    if (modifiedOn != null) {
		        vehiclePackageInfoSearchParams.setModifiedOn(modifiedOn);
		    }
		}

		stopPackageInfoSoapObject.setParameters(vehiclePackageInfoSearchParams);
		GetStopPackageInfoByVehicle vehiclePackageInfo = new GetStopPackageInfoByVehicle(stopPackageInfoSoapObject);
		return vehiclePackageInfo;
	}
	
	/**
	 * Helper method used to build the getStopPackageInfoByVehicle SoapObject.
	 * Same as the method above but requesting the results page by page.
	 * 
	 * @param userName
	 * 		The current user's userName
	 * @param sessionId
	 * 		The session Identifier for the current session.
	 * @param startRowNum
	 * 		The number at which to start the row.
	 * @param maxResults
	 * 		The max increment by which the server is asked to return results.
	 * @param modifiedOn
	 * 		The date and time by which to filter the rows returned.
	 * @return
	 *		The populated GetStopPackageInfoByVehicle object that will be sent to the server.
	 */	
	public static GetStopPackageInfoByVehicle buildGetStopPackageInfoByVehicleSoapObject(String userName,
			String sessionId, Integer startRowNum, Integer maxResults, String modifiedOn) {
		MdmWsGetStopPackageInfoByVehicleRequest stopPackageInfoSoapObject = new MdmWsGetStopPackageInfoByVehicleRequest();
		stopPackageInfoSoapObject.setUserName(userName);
		stopPackageInfoSoapObject.setSessionId(sessionId);

		MdmGetStopPackageInfoByVehicleParametersVo vehiclePackageInfoSearchParams = new MdmGetStopPackageInfoByVehicleParametersVo();
		// startRowNum and maxResults must be non-null; each is sent as its decimal text.
		vehiclePackageInfoSearchParams.setStartRowNum(startRowNum.toString());
		vehiclePackageInfoSearchParams.setMaxResults(maxResults.toString());

		// New field introduced in V9.3.1
		if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
			if (modifiedOn != null) {
				vehiclePackageInfoSearchParams.setModifiedOn(modifiedOn);
			}
		}

		stopPackageInfoSoapObject.setParameters(vehiclePackageInfoSearchParams);
		GetStopPackageInfoByVehicle vehiclePackageInfo = new GetStopPackageInfoByVehicle(stopPackageInfoSoapObject);
		return vehiclePackageInfo;
	}

    /**
     * Builds the GetSyncLogUpdates SoapObject for online routing.
     * @param userName Username for operator logging into MDM
     * @param sessionId Session id SOAP call is associated with.
     * @param manifestNumber Current manifest number
     * @param stopCode Stop code
     * @param routeStopInstanceNum Instance number of the stop
     * @param syncLogId Last sync log id
     * @param scannedItem Either tracking number or sort area code
     * @param newSequenceNum Add on the new stop
     * @return GetSyncLogUpdates
     */
    public static GetSyncLogUpdates buildGetSyncLogUpdatesSoapObject(String userName,
                                                                     String sessionId,
                                                                     Integer manifestNumber,
                                                                     String stopCode,
                                                                     Integer routeStopInstanceNum,
                                                                     Integer syncLogId,
                                                                     String scannedItem,
                                                                     String newSequenceNum) {
        MdmWsGetSyncLogUpdatesRequest getSyncLogUpdatesSoapObject = new MdmWsGetSyncLogUpdatesRequest();
        getSyncLogUpdatesSoapObject.setUserName(userName);
        getSyncLogUpdatesSoapObject.setSessionId(sessionId);

        MdmGetSyncLogUpdatesParametersVo syncLogUpdatesSearchParams = new MdmGetSyncLogUpdatesParametersVo();
        // manifestNumber, routeStopInstanceNum and syncLogId must be non-null, or toString throws.
        syncLogUpdatesSearchParams.setManifestNumber(manifestNumber.toString());
        syncLogUpdatesSearchParams.setStopCode(stopCode);
        syncLogUpdatesSearchParams.setRouteStopInstanceNum(routeStopInstanceNum.toString());
        syncLogUpdatesSearchParams.setSyncLogId(syncLogId.toString());
        syncLogUpdatesSearchParams.setScannedItem(scannedItem);
        syncLogUpdatesSearchParams.setNewSequenceNum(newSequenceNum);

        getSyncLogUpdatesSoapObject.setParameters(syncLogUpdatesSearchParams);
        GetSyncLogUpdates getSyncLogUpdates = new GetSyncLogUpdates(getSyncLogUpdatesSoapObject);
        return getSyncLogUpdates;
    }

    /**
     * Builds the GetPackageOrSortAreaInfo SoapObject used to check if the scanned id represents a package.
     *
     * @param manifestNumber
     * @param scannedItem
     * @return getPackageOrSortAreaInfo object to send to server
     */
    public static GetPackageOrSortAreaInfo buildGetPackageOrSortAreaInfoSoapObject(String userName,
                                                                                    String sessionId,
                                                                                    Integer manifestNumber,
                                                                                    String scannedItem) {

        MdmWsGetPackageOrSortAreaInfoRequest packageOrSortAreaInfoSoapObject = new MdmWsGetPackageOrSortAreaInfoRequest();
        packageOrSortAreaInfoSoapObject.setUserName(userName);
        packageOrSortAreaInfoSoapObject.setSessionId(sessionId);

        MdmGetPackageOrSortAreaInfoParametersVo packageOrSortAreaInfoSearchParams = new MdmGetPackageOrSortAreaInfoParametersVo();
        // The manifest number is optional; without it only the scanned item is sent.
        if (manifestNumber != null) {
            packageOrSortAreaInfoSearchParams.setManifestNumber(manifestNumber.toString());
        }
        packageOrSortAreaInfoSearchParams.setScannedItem(scannedItem);

        packageOrSortAreaInfoSoapObject.setParameters(packageOrSortAreaInfoSearchParams);
        GetPackageOrSortAreaInfo getPackageOrSortAreaInfo = new GetPackageOrSortAreaInfo(packageOrSortAreaInfoSoapObject);
        return getPackageOrSortAreaInfo;
    }

    /**
     * The Online routing method for getting latest syncLogUpdates.
     * @param userName Username for operator logging into MDM
     * @param sessionId Session id SOAP call is associated with.
     * @param manifestNumber Current manifest number
     * @param stopCode Stop code
     * @param routeStopInstanceNum instance number of the stop
     * @param syncLogId last sync log id
     * @param scannedItem either tracking number or sort area code
     * @param newSequenceNum Add on the new stop
     * @return GetSyncLogUpdatesResponse
     */
    public static MdmGetSyncLogUpdatesResponse getSyncLogUpdatesFromServer(String userName,
                                                                        String sessionId,
                                                                        Integer manifestNumber,
                                                                        String stopCode,
                                                                        Integer routeStopInstanceNum,
                                                                        Integer syncLogId,
                                                                        String scannedItem,
                                                                        String newSequenceNum) {
        // Sends the request synchronously, so this must not run on the main thread; the response
        // is returned as the service gives it.
        GetSyncLogUpdates getSyncLogUpdates = buildGetSyncLogUpdatesSoapObject(userName, sessionId, manifestNumber, stopCode, routeStopInstanceNum,
                syncLogId, scannedItem, newSequenceNum);

        MdmGetSyncLogUpdatesService getSyncLogUpdatesService = new MdmGetSyncLogUpdatesService();
        MdmGetSyncLogUpdatesResponse getSyncLogUpdatesResponse = getSyncLogUpdatesService.getSyncLogUpdates(getSyncLogUpdates);

        return getSyncLogUpdatesResponse;
    }

    /**
     * Makes an online routing call to the web service to check if the scanned id represents a package.
     *
     * @param manifestNumber
     * @param scannedItem
     * @return GetPackageOrSortAreaInfo response object
     */
    public static MdmGetPackageOrSortAreaInfoResponse getPackageOrSortAreaInfo(String userName,
                                                                                String sessionId,
                                                                                Integer manifestNumber,
                                                                                String scannedItem) {

        // Sends the request synchronously, so this must not run on the main thread.
        GetPackageOrSortAreaInfo getPackageOrSortAreaInfo = buildGetPackageOrSortAreaInfoSoapObject(userName, sessionId, manifestNumber, scannedItem);

        MdmGetPackageOrSortAreaInfoService getPackageOrSortAreaInfoService = new MdmGetPackageOrSortAreaInfoService();
        MdmGetPackageOrSortAreaInfoResponse packageOrSortAreaInfoResponse = getPackageOrSortAreaInfoService.getPackageOrSortAreaInfo(getPackageOrSortAreaInfo);

        return packageOrSortAreaInfoResponse;
    }
	
	/**
	 * Helper method used to build the getVehicleLoadData SoapObject.
	 * @param equipmentCode
	 * @param routeCode
	 * @return
	 *		The populated GetVehicleLoadData object that will be sent to the server.
	 */	
	public static GetVehicleLoadData buildGetVehicleLoadDataSoapObject(String userName, String sessionId, String equipmentCode, String routeCode) {
		MdmWsGetVehicleLoadDataRequest vehicleListSoapObject = new MdmWsGetVehicleLoadDataRequest();
		vehicleListSoapObject.setUserName(userName);
		vehicleListSoapObject.setSessionId(sessionId);
		MdmGetVehicleLoadDataParametersVo vehicleListSearchParams = new MdmGetVehicleLoadDataParametersVo();
		vehicleListSearchParams.setVehicleCodeCode(equipmentCode);
		vehicleListSearchParams.setRouteCode(routeCode);
		vehicleListSoapObject.setParameters(vehicleListSearchParams);
		GetVehicleLoadData getVehicleLoadData = new GetVehicleLoadData(vehicleListSoapObject);
		return getVehicleLoadData;
	}
	
	/**
	 * Helper method used to build the getSortCountData SoapObject.
	 * 
	 * @return
	 *		The populated GetSortCountData object that will be sent to the server.
	 */	
	public static GetSortCountData buildGetSortCountDataSoapObject(String userName, String sessionId) {
		MdmWsGetSortCountDataRequest sortCountRequestSoapObject = new MdmWsGetSortCountDataRequest();		
		sortCountRequestSoapObject.setUserName(userName);
		sortCountRequestSoapObject.setSessionId(sessionId);
		
		MdmGetSortCountDataParametersVo sortCountSearchParams = new MdmGetSortCountDataParametersVo();		
		sortCountRequestSoapObject.setParameters(sortCountSearchParams);
		GetSortCountData sortCountRequest = new GetSortCountData(sortCountRequestSoapObject);
		return sortCountRequest;
	}
	
	/**
	 * Loads stop/package data from server for the given userName, sessionId, and modifiedDate into a List of
	 * MdmVehicleStopVo objects.  Used for deciding what to load in the local database on the android device.
	 * 
	 * @param userName
	 * @param sessionId
	 * @param modifiedDate
	 * @return
	 *		The list of MdmVehicleStopVo objects returned from the server.
	 */
	public static List<MdmVehicleStopVo> getStopListFromServer(String userName, String sessionId, String modifiedDate) {

		// Collects every stop page from the server into one list, in page order.
		List<MdmVehicleStopVo> stopList = new ArrayList<MdmVehicleStopVo>();

		// Stops are requested in pages of maxResultsValue records
		Integer startRowNumValue = 0;
		Integer maxResultsValue = 1000;

		MdmStopPackageInfoByVehicleResultsVo stopPackageInfoByVehicleResults = null;
		stopPackageInfoByVehicleResults = getPartialStopListFromServer(userName, sessionId, startRowNumValue, maxResultsValue, modifiedDate);

		// If the first page fails, the result is an empty list and no further pages are requested.
		// A failed later page is skipped and the remaining pages are still fetched.
		if (stopPackageInfoByVehicleResults != null) {
			Integer stopCount = stopPackageInfoByVehicleResults.getStopCount();
			MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults = stopPackageInfoByVehicleResults.getStopInfoByVehicleResults();

			if (stopInfoByVehicleResults != null) {
				List<MdmVehicleStopVo> newStopList = stopInfoByVehicleResults.getStopData();
				if (newStopList != null) {
					stopList.addAll(newStopList);

					// Keep calling the web service for the following pages until all
					// stops have been added to the stopList.
					int iterationNum = stopCount / maxResultsValue;
					startRowNumValue = 0;
					for (int i = 0; i < iterationNum; ++i) {
						startRowNumValue = startRowNumValue + maxResultsValue;
						stopPackageInfoByVehicleResults = getPartialStopListFromServer(userName, sessionId, startRowNumValue, maxResultsValue, modifiedDate);

						if (stopPackageInfoByVehicleResults != null) {
							stopInfoByVehicleResults = stopPackageInfoByVehicleResults.getStopInfoByVehicleResults();
							if (stopInfoByVehicleResults != null) {
								newStopList = stopInfoByVehicleResults.getStopData();
								if (newStopList != null) {
									stopList.addAll(newStopList);
								}
							}
						}
					}
				}
			}
		}
		return stopList;
	}
	
	/**
	 * Loads stop/package data from server based on the passed in startRowNum, maxResults,
	 * and modifiedOnDate.
	 * 
	 * @param userName
	 * @param sessionId
	 * @param startRowNum
	 * @param maxResults
	 * @param modifiedOnDate
	 * @return
	 *		The MdmStopPackageInfoByVehicleResultsVo object returned from the server.
	 */
	public static MdmStopPackageInfoByVehicleResultsVo getPartialStopListFromServer(String userName, String sessionId, Integer startRowNum, Integer maxResults, String modifiedOnDate) {
		
		GetStopPackageInfoByVehicle getStopPackageInfoByVehicle = null;

		if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
			// Paged request: startRowNum and maxResults must be non-null, because the builder
			// calls toString on them.
			getStopPackageInfoByVehicle = buildGetStopPackageInfoByVehicleSoapObject(userName, sessionId, startRowNum, maxResults, modifiedOnDate);
		} else {
			// Before 9.3.1 the paging arguments are not supported. The two empty strings select
			// the equipment/route overload, so the request goes out with empty equipment and route
			// codes and no paging.
			getStopPackageInfoByVehicle = buildGetStopPackageInfoByVehicleSoapObject(userName, sessionId, "", "", modifiedOnDate);
		}

		MdmGetStopPackageInfoByVehicleService packageInfoService = new MdmGetStopPackageInfoByVehicleService();
		GetStopPackageInfoByVehicleResponse getStopPackageInfoByVehicleResponse = packageInfoService.getStopPackageInfoByVehicle(getStopPackageInfoByVehicle);

		MdmStopPackageInfoByVehicleResultsVo stopPackageInfoByVehicleResults = null;

		// Anything other than a response with status code SUCCESS yields null, and callers treat
		// null as a missing page.
		if (getStopPackageInfoByVehicleResponse != null) {
			if (getStopPackageInfoByVehicleResponse.getStatus() != null) {
				String statusString = getStopPackageInfoByVehicleResponse.getStatus().getCode();
				if (MdmResponse.SUCCESS.equals(statusString)) {
					stopPackageInfoByVehicleResults = getStopPackageInfoByVehicleResponse.getStopPackageInfoByVehicleResults();
				}
			}
		}
		return stopPackageInfoByVehicleResults;
	}
	
	/**
	 * Loads the package data from the MdmVehiclePackageVo object into eventual
	 * local tables in the database on the android device.
	 * 
	 * @param context
	 * @param packageInfo
	 */
	public static void updatePackageWithSyncLog(Context context, MdmVehiclePackageVo packageInfo) {
		MdmPackageDao packageDao = new MdmPackageDao(context);
		packageDao.open();
		// The package is found by package id first and by tracking number as a fallback. If
		// neither matches, nothing is written.
		MdmPackageVo packageById = packageDao.getPackageById(packageInfo.getPackageId());
		if (packageById == null) {
			packageById = packageDao.getPackage(packageInfo.getTrackingNumber());
		}
		if(packageById != null) {
			// If the stored package has no packageId yet, then add the packageId
			if(packageById.getPackageId() == null || packageById.getPackageId().isEmpty()) {
				packageById.setPackageId(packageInfo.getPackageId());
			}
			if(packageById.getNextStop() == null || packageById.getNextStop().isEmpty()) {
				packageById.setNextStop(packageInfo.getNextStop());
			}
			packageById.setDeliveryComment(packageInfo.getDeliveryComment());
			packageById.setJobNumber(packageInfo.getJobNumber());
			packageDao.updatePackage(packageById);

			MdmPackageItemDao packageItemDao = new MdmPackageItemDao(context);
			packageItemDao.open();
			// The package items are replaced, not merged: all stored items are deleted first. With
			// no detail data the package ends up with no items, and a parse failure partway
			// through leaves only the items inserted before it.
			packageItemDao.deleteAllPackageItemsForPkg(packageById.getTrackingNumber());
			if (packageInfo.getPackageDetailData() != null) {
				List<MdmVehiclePackageDetailVo> packageDetails = packageInfo
						.getPackageDetailData();
				MdmPackageItemVo packageItem;
				for (MdmVehiclePackageDetailVo detail : packageDetails) {
					packageItem = new MdmPackageItemVo();
					packageItem.setTrackingNumber(packageInfo
							.getTrackingNumber());
					// The sequence, quantity and both weights arrive as text and must be numeric;
					// null or non-numeric values throw. The unit weights are stored as the total
					// weights.
					packageItem.setItemSeq(Integer.parseInt(detail
							.getPackageDetailSequence()));
					packageItem.setItemNumber(detail.getItemNumber());
					packageItem.setItemDescription(detail
							.getItemDescription());
					packageItem.setItemQuantity(Float.parseFloat(detail
							.getItemQuantity()));
					packageItem.setItemUom(detail.getItemUom());
					packageItem.setTotalWeightKgs(Double.parseDouble(detail
							.getUnitWeightKg()));
					packageItem.setTotalWeightLbs(Double.parseDouble(detail
							.getUnitWeightLbs()));
					packageItemDao.insertPackageItem(packageItem);
				}
			}

		}
	}

    /**
     * Loads the new package information and associated detail data into the database.
     * @param activity - calling activity
     * @param newPackageInfo - new package information to save into the database
     * @return boolean indicating if the save was successful or not. A save can fail
     * if the package id already exists in the database.
     */
    public static boolean savePackageData(MdmBaseActivity activity, MdmVehiclePackageVo newPackageInfo) {
        Context context = activity.getApplicationContext();
        MdmPackageDao packageDao = new MdmPackageDao(context);
        MdmPackageItemDao packageItemDao = new MdmPackageItemDao(context);


        packageItemDao.open();
        packageDao.open();
        // Packages are matched by package id only. An existing id returns false and writes
        // nothing.
        MdmPackageVo packageById = packageDao.getPackageById(newPackageInfo.getPackageId());
        if (packageById == null) {
            // Add new package to the database
            MdmPackageVo newPackage = new MdmPackageVo();
            newPackage.setTrackingNumber(newPackageInfo.getTrackingNumber());
            // isPickup and onTruck must be numeric strings, or parseInt throws before anything is
            // saved.
            newPackage.setIsPickup(Integer.parseInt(newPackageInfo.getIsPickup()));
            // Packages saved here are always marked as requested.
            newPackage.setIsRequested(1);
            newPackage.setOriginatingStop(newPackageInfo.getOriginatingStop());
            newPackage.setDestinationStop(newPackageInfo.getDestinationStop());
            newPackage.setOnTruck(Integer.parseInt(newPackageInfo.getOnTruck()));
            newPackage.setNextStop(newPackageInfo.getNextStop());
            newPackage.setSortArea(newPackageInfo.getSortArea());
            newPackage.setOuterSortArea(newPackageInfo.getOuterSortArea());
            newPackage.setManifestNumber(newPackageInfo.getManifestNumber());
            newPackage.setPackageId(newPackageInfo.getPackageId());
            newPackage.setCurrentStop(newPackageInfo.getCurrentStop());
            newPackage.setDeliveryComment(newPackageInfo.getDeliveryComment());
            newPackage.setSignatureType(newPackageInfo.getSignatureType());
            // Before 9.6.0, a non-empty manifest number on the saved package also becomes the
            // application's current manifest number.
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
				if (newPackageInfo.getManifestNumber() != null && !newPackageInfo.getManifestNumber().isEmpty()) {
					MdmApplication.currentManifestNum = newPackageInfo.getManifestNumber();
				}
			}

            packageDao.insertPackage(newPackage);
            // now save the detail data
            if (newPackageInfo.getPackageDetailData() != null) {
                List<MdmVehiclePackageDetailVo> packageDetails = newPackageInfo.getPackageDetailData();
                MdmPackageItemVo packageItem;
                for (MdmVehiclePackageDetailVo detail : packageDetails) {
                    packageItem = new MdmPackageItemVo();
                    packageItem.setTrackingNumber(newPackageInfo.getTrackingNumber());
                    packageItem.setItemSeq(Integer.parseInt(detail.getPackageDetailSequence()));
                    packageItem.setItemNumber(detail.getItemNumber());
                    packageItem.setItemDescription(detail.getItemDescription());
                    packageItem.setItemQuantity(Float.parseFloat(detail.getItemQuantity()));
                    packageItem.setItemUom(detail.getItemUom());
                    packageItem.setTotalWeightKgs(Double.parseDouble(detail.getUnitWeightKg()));
                    packageItem.setTotalWeightLbs(Double.parseDouble(detail.getUnitWeightLbs()));
                    packageItemDao.insertPackageItem(packageItem);
                }
            }
            return true;
        }
        return false;
    }
	
	/**
	 * Loads the package data from the MdmVehiclePackageVo object into eventual
	 * local tables in the database on the android device.  This newer version checks
	 * to see whether the package already exists so it is not re-added again (update instead).
	 * 
	 * @param activity
	 * @param newPackageInfo
	 */
	public static void saveOrUpdatePackageData(MdmBaseActivity activity, MdmVehiclePackageVo newPackageInfo) {
        Context context = activity.getApplicationContext();
		MdmPackageDao packageDao = new MdmPackageDao(context);
	    MdmPackageItemDao packageItemDao = new MdmPackageItemDao(context);


		packageItemDao.open();
        packageDao.open();
        // Existing packages are matched by package id. The update branch below rewrites the
        // package row only; the stored items and the isRequested flag stay as they are.
        MdmPackageVo packageById = packageDao.getPackageById(newPackageInfo.getPackageId());
        if(packageById == null) {
            // Add new package to the database
            MdmPackageVo newPackage = new MdmPackageVo();
            newPackage.setTrackingNumber(newPackageInfo.getTrackingNumber());
            newPackage.setIsPickup(Integer.parseInt(newPackageInfo.getIsPickup()));
            newPackage.setIsRequested(1);
            newPackage.setOriginatingStop(newPackageInfo.getOriginatingStop());
            newPackage.setDestinationStop(newPackageInfo.getDestinationStop());
            newPackage.setOnTruck(Integer.parseInt(newPackageInfo.getOnTruck()));
            newPackage.setNextStop(newPackageInfo.getNextStop());
            newPackage.setSortArea(newPackageInfo.getSortArea());
            newPackage.setOuterSortArea(newPackageInfo.getOuterSortArea());
            newPackage.setManifestNumber(newPackageInfo.getManifestNumber());
            newPackage.setPackageId(newPackageInfo.getPackageId());
            newPackage.setCurrentStop(newPackageInfo.getCurrentStop());
            newPackage.setDeliveryComment(newPackageInfo.getDeliveryComment());
			if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
				if (newPackageInfo.getManifestNumber() != null && !newPackageInfo.getManifestNumber().isEmpty()) {
					MdmApplication.currentManifestNum = newPackageInfo.getManifestNumber();
				}
			}

            packageDao.insertPackage(newPackage);
			// now save the detail data
			if (newPackageInfo.getPackageDetailData() != null) {
				List<MdmVehiclePackageDetailVo> packageDetails = newPackageInfo
						.getPackageDetailData();
				MdmPackageItemVo packageItem;
				for (MdmVehiclePackageDetailVo detail : packageDetails) {
					packageItem = new MdmPackageItemVo();
					packageItem.setTrackingNumber(newPackageInfo
							.getTrackingNumber());
					packageItem.setItemSeq(Integer.parseInt(detail
							.getPackageDetailSequence()));
					packageItem.setItemNumber(detail.getItemNumber());
					packageItem.setItemDescription(detail
							.getItemDescription());
					packageItem.setItemQuantity(Float.parseFloat(detail
							.getItemQuantity()));
					packageItem.setItemUom(detail.getItemUom());
					packageItem.setTotalWeightKgs(Double.parseDouble(detail
							.getUnitWeightKg()));
					packageItem.setTotalWeightLbs(Double.parseDouble(detail
							.getUnitWeightLbs()));
					packageItemDao.insertPackageItem(packageItem);
				}
			}
        } else {
            packageById.setTrackingNumber(newPackageInfo.getTrackingNumber());
            packageById.setIsPickup(Integer.parseInt(newPackageInfo.getIsPickup()));
            packageById.setOriginatingStop(newPackageInfo.getOriginatingStop());
            packageById.setDestinationStop(newPackageInfo.getDestinationStop());
            packageById.setOnTruck(Integer.parseInt(newPackageInfo.getOnTruck()));
            packageById.setNextStop(newPackageInfo.getNextStop());
            packageById.setSortArea(newPackageInfo.getSortArea());
            packageById.setOuterSortArea(newPackageInfo.getOuterSortArea());
            packageById.setManifestNumber(newPackageInfo.getManifestNumber());
            packageById.setPackageId(newPackageInfo.getPackageId());
            packageById.setCurrentStop(newPackageInfo.getCurrentStop());
            packageById.setDeliveryComment(newPackageInfo.getDeliveryComment());
            packageDao.updatePackage(packageById);
        }
	}
	
	/**
	 * Adds the stop data from the List of MdmVehicleStopVo objects into eventual
	 * local tables in the database on the android device.
	 * 
	 * @param context
	 * @param stopList
	 */
	public static Boolean updateStopWithSyncLogByStopInstanceNum(Context context, List<MdmVehicleStopVo> stopList, boolean asyncStopLoad) {
		// Applies sync log stop entries to the local stop table: each entry is inserted, updated
		// or deleted depending on whether it exists locally and on its do-not-visit flag.
		Boolean newStopsAdded = false;
		// The context must be an MdmBaseActivity, because preferences, sequence generation and
		// acknowledgements go through it; any other Context throws ClassCastException here.
		MdmBaseActivity activity = (MdmBaseActivity) context;
		// Add stop data that isn't already in local stop table to local dao
		if(stopList != null) {
			MdmStopDao stopDao = new MdmStopDao(context);
			stopDao.open();
			for(MdmVehicleStopVo vehicleStopVo : stopList) {
				// Sync log entries of type ADD_DRIVER_TASK_FROM_SYNCLOG carry driver tasks, not
				// stops, so they are skipped here. Every entry must have a non-null sync log entry
				// type or this call throws.
				if (!vehicleStopVo.getSyncLogEntryType().equals(ADD_DRIVER_TASK_FROM_SYNCLOG)) {
					MdmStopVo stopVo = new MdmStopVo();
					stopVo.setStopCode(vehicleStopVo.getStopCode());
					stopVo.setStopAlias(vehicleStopVo.getStopAlias());
					stopVo.setDestinationGroup(vehicleStopVo.getDestinationGroupCode());
					stopVo.setInfoMessage(vehicleStopVo.getInfoMessage());
					stopVo.setInfoMessage2(vehicleStopVo.getInfoMessage2());
					stopVo.setWarningMessage(vehicleStopVo.getWarningMessage());
					stopVo.setWarningMessage2(vehicleStopVo.getWarningMessage2());
					stopVo.setAdditionalInfoRequired(Integer.parseInt(vehicleStopVo.getAdditionalInfoRequired()));
					stopVo.setSignatureRequired(Integer.parseInt(vehicleStopVo.getSignatureRequired()));
					stopVo.setAddressName(vehicleStopVo.getAddressName());
					stopVo.setAddress1(vehicleStopVo.getAddress1());
					stopVo.setAddress2(vehicleStopVo.getAddress2());
					stopVo.setAddress3(vehicleStopVo.getAddress3());
					stopVo.setCity(vehicleStopVo.getCity());
					stopVo.setStateProvinceCode(vehicleStopVo.getStateProvinceCode());
					stopVo.setCountryCode(vehicleStopVo.getCountryCode());
					stopVo.setZipPostalCode(vehicleStopVo.getZipPostalCode());
					stopVo.setPhone(vehicleStopVo.getPhone());
					// Days of the week the stop should be visited
					stopVo.setIsVisitMonday(vehicleStopVo.getIsVisitMonday());
					stopVo.setIsVisitTuesday(vehicleStopVo.getIsVisitTuesday());
					stopVo.setIsVisitWednesday(vehicleStopVo.getIsVisitWednesday());
					stopVo.setIsVisitThursday(vehicleStopVo.getIsVisitThursday());
					stopVo.setIsVisitFriday(vehicleStopVo.getIsVisitFriday());
					stopVo.setIsVisitSaturday(vehicleStopVo.getIsVisitSaturday());
					stopVo.setIsVisitSunday(vehicleStopVo.getIsVisitSunday());
					stopVo.setRequiredArrivalTimeHour(vehicleStopVo.getRequiredArrivalTimeHour());
					stopVo.setRequiredArrivalTimeMinute(vehicleStopVo.getRequiredArrivalTimeMinute());
					stopVo.setRequiredDepartureTimeHour(vehicleStopVo.getRequiredDepartureTimeHour());
					stopVo.setRequiredDepartureTimeMinute(vehicleStopVo.getRequiredDepartureTimeMinute());
					stopVo.setIsCountInventory(vehicleStopVo.getIsCountInventory());
					stopVo.setIsStagingStop(vehicleStopVo.getIsStagingStop());
					stopVo.setIsWarehouse(vehicleStopVo.getIsWarehouse());
					stopVo.setIsMandatoryVisit(vehicleStopVo.getIsMandatoryVisit());
					stopVo.setLatitude(vehicleStopVo.getLatitude());
					stopVo.setLongitude(vehicleStopVo.getLongitude());
					stopVo.setContact(vehicleStopVo.getContact());
					stopVo.setRouteStopInstanceNumber(Integer.parseInt(vehicleStopVo.getRouteStopInstanceNum()));
					// Stops loaded asynchronously are always marked to be visited
					if (asyncStopLoad) {
						stopVo.setIsDoNotVisit("0");
					} else {
						stopVo.setIsDoNotVisit(vehicleStopVo.getIsDoNotVisit());
					}
					stopVo.setRouteStopSeq(vehicleStopVo.getRouteStopSequence());
                    // This check has to run before the stop is inserted or updated below, because
                    // it compares the stop as currently stored with the incoming one. Only a
                    // stored "0" turning into an incoming "1" triggers the acknowledgement.
                    if (MdmVersionUtil.isGreaterThanOrEqualTo990() && !activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)
                            && activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false)) {
                        // Acknowledge a stop that has become mandatory
                        MdmStopVo mdmStopVo = getMdmStopVo(activity, stopVo.getStopCode());
						if (mdmStopVo != null) {
							if (mdmStopVo.getIsMandatoryVisit().equals("0") && vehicleStopVo.getIsMandatoryVisit().equals("1")) {
								// sendAcknowledgement is called directly, so the web service call
								// runs on the caller's thread; the @Subscribe thread mode only
								// applies when EventBus delivers an event.
								sendAcknowledgement(activity, stopVo);
							}
						}
                    }
					// look up the stop before inserting it so that no duplicate is added
					MdmStopVo stopExistingInDB = null;
					if (Integer.toString(stopVo.getRouteStopInstanceNumber()) != null && stopVo.getRouteStopInstanceNumber() > 0) {
						stopExistingInDB = stopDao.getStopByRouteStopInstance(stopVo.getStopCode(), Integer.toString(stopVo.getRouteStopInstanceNumber()));
					} else {
						stopExistingInDB = stopDao.getFirstStop(stopVo.getStopCode()); // try with stop code
					}
					// A stop is inserted only when no matching row exists and it is marked to be
					// visited ("0"). With asyncStopLoad every incoming stop is "0", so every
					// unknown stop gets inserted.
					if (stopExistingInDB == null && stopVo.getIsDoNotVisit() != null && stopVo.getIsDoNotVisit().equals("0")) {
						MdmStopDao stopTempDao = new MdmStopDao(context);
						stopTempDao.open();
						MdmStopVo stopExistingInDBtmp = null;
						// need to also make sure the routeStopSeq doesn't already exist in stop table, too
						stopExistingInDBtmp = stopTempDao.getStopByRouteStopSeq(vehicleStopVo.getRouteStopSequence());
						boolean routeStopSeqExistsForADifferentStop = false;
						if (stopExistingInDBtmp != null) {
							routeStopSeqExistsForADifferentStop = true;
						}
						// If no usable sequence was sent for the new stop, then generate one locally
						if (vehicleStopVo.getRouteStopSequence() == null || vehicleStopVo.getRouteStopSequence().isEmpty() || routeStopSeqExistsForADifferentStop) {
							String maxRouteStopSeq = "";
							if (activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
								maxRouteStopSeq = activity.generateRouteStopSeqForDynamicRoute();
							} else {
								maxRouteStopSeq = activity.generateLocalRouteStopSeq(vehicleStopVo.getRouteStopSequence());
							}
							stopVo.setRouteStopSeq(maxRouteStopSeq);
						}
						// Newly inserted stops are always flagged to show their stop card.
						stopVo.setIsDisplayStopCard("1");
						stopDao.insertStop(stopVo);
						newStopsAdded = true;
                        // From 9.9.0 on, the server is told about each stop that was added
                        // locally.
                        if(MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                            sendAcknowledgement(activity, stopVo);
                        }
					} else if (stopVo.getIsDoNotVisit() != null && stopVo.getIsDoNotVisit().equals("1") && !activity.isLastStop(stopVo.getStopCode())) {
						// remove a do-not-visit stop that has not been visited yet
						MdmStopVo stopTmp = stopDao.getStop(stopVo.getRouteStopSeq(), stopVo.getStopCode());
						if (stopTmp != null) {
							if (stopTmp.getVisitCount() == 0) {
								stopDao.deleteStop(stopVo);	
							}
						} 
					} else {
						// Every other case, such as a stop that already exists or a do-not-visit
						// stop with no stored row, updates the stored row keyed by route stop
						// instance.
						stopDao.updateStopWithSyncLogByInstanceNumber(stopVo);
					}	
				}
			}
		}
		// This is true only if at least one stop was inserted; updates and deletes do not count.
		return newStopsAdded;
	}

	/**
	 * Adds or updates or cancels the newly added driver tasks using respective entry type
	 * @param activity
	 * @param mdmDriverTaskVoList
     */
	public static void insertOrUpdateDriverTaskWithSyncLog(MdmBaseActivity activity, List<MdmDriverTaskVo> mdmDriverTaskVoList){
		// Add driver task data that isn't already in local driver task table to local dao
		if(mdmDriverTaskVoList != null) {
			MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(activity);
			driverTaskDao.open();
			for(MdmDriverTaskVo mdmDriverTaskVo : mdmDriverTaskVoList) {
				// Add ("7") and modify ("9") entries are both applied as an upsert by task id, so
				// a modify for an unknown task inserts it. Cancel ("8") deletes by id; any other
				// entry type is ignored.
				if (mdmDriverTaskVo.getSyncLogEntryType().equals(ADD_DRIVER_TASK_FROM_SYNCLOG) ||
						mdmDriverTaskVo.getSyncLogEntryType().equals(MODIFY_DRIVER_TASK_FROM_SYNCLOG)) {
					if (!driverTaskDao.isTaskExist(String.valueOf(mdmDriverTaskVo.getId()))){
						// add the task
						driverTaskDao.insertDriverTask(mdmDriverTaskVo);
					} else {
						// update the task
						driverTaskDao.updateDriverTask(mdmDriverTaskVo);
					}
				} else if (mdmDriverTaskVo.getSyncLogEntryType().equals(CANCEL_DRIVER_TASK_FROM_SYNCLOG)) {
					// delete the task
					driverTaskDao.deleteDriverTask(String.valueOf(mdmDriverTaskVo.getId()));
				}
			}
		}
	}

	private static MdmStopVo getMdmStopVo(MdmBaseActivity activity, String stopCode) {
		MdmStopDao stopDao = new MdmStopDao(activity.getApplicationContext());
		stopDao.open();
		return stopDao.getFirstStop(stopCode);
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	private static void sendAcknowledgement(MdmBaseActivity activity, MdmStopVo stopVo) {
		MdmWsSendAcknowledgementRequest mdmAcknowledgementRequest = new MdmWsSendAcknowledgementRequest();
		final MdmSendAcknowledgementParametersVo mdmAcknowledgementParametersVO = new MdmSendAcknowledgementParametersVo();
		mdmAcknowledgementParametersVO.setManifestNumber(activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, ""));
		mdmAcknowledgementParametersVO.setStopCode(stopVo.getStopCode());
		mdmAcknowledgementParametersVO.setRouteStopInstance(String.valueOf(stopVo.getRouteStopInstanceNumber()));
		mdmAcknowledgementRequest.setUserName(MdmApplication.userName);
		mdmAcknowledgementRequest.setSessionId(MdmApplication.sessionId);
		mdmAcknowledgementRequest.setParameters(mdmAcknowledgementParametersVO);
		SendAcknowledgement sendAcknowledgement = new SendAcknowledgement(mdmAcknowledgementRequest);
		MdmAcknowledgementService mdmAcknowledgementService = new MdmAcknowledgementService();
		mdmAcknowledgementService.acknowledge(sendAcknowledgement);
	}
		
	/**	
	 * 		
	 * Adds or updates the stop data from the List of MdmVehicleStopVo objects into local db tables.		
	 * @param context		
	 * @param stopList		
	 */		
	public static void insertOrUpdateReferenceStopData(Context context, List<MdmVehicleStopVo> stopList) { 		
		// Add or update stop data in the local reference stop table
		if(stopList != null) {		
			MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(context); 	
			referenceStopDao.open();  		
			for(MdmVehicleStopVo vehicleStopVo : stopList) {				
				MdmReferenceStopVo stopVo = new MdmReferenceStopVo();			
				stopVo.setStopCode(vehicleStopVo.getStopCode());			
				stopVo.setStopAlias(vehicleStopVo.getStopAlias());			
				stopVo.setDestinationGroup(vehicleStopVo.getDestinationGroupCode());			
				stopVo.setInfoMessage(vehicleStopVo.getInfoMessage());			
				stopVo.setInfoMessage2(vehicleStopVo.getInfoMessage2());			
				stopVo.setWarningMessage(vehicleStopVo.getWarningMessage());			
				stopVo.setWarningMessage2(vehicleStopVo.getWarningMessage2());			
				stopVo.setAdditionalInfoRequired(Integer.parseInt(vehicleStopVo.getAdditionalInfoRequired()));			
				stopVo.setSignatureRequired(Integer.parseInt(vehicleStopVo.getSignatureRequired()));			
				stopVo.setAddressName(vehicleStopVo.getAddressName());			
				stopVo.setAddress1(vehicleStopVo.getAddress1());			
				stopVo.setAddress2(vehicleStopVo.getAddress2());			
				stopVo.setAddress3(vehicleStopVo.getAddress3());			
				stopVo.setCity(vehicleStopVo.getCity());			
				stopVo.setStateProvinceCode(vehicleStopVo.getStateProvinceCode());			
				stopVo.setCountryCode(vehicleStopVo.getCountryCode());			
				stopVo.setZipPostalCode(vehicleStopVo.getZipPostalCode());			
				stopVo.setPhone(vehicleStopVo.getPhone());			
				stopVo.setIsVisitMonday(vehicleStopVo.getIsVisitMonday());			
				stopVo.setIsVisitTuesday(vehicleStopVo.getIsVisitTuesday());			
				stopVo.setIsVisitWednesday(vehicleStopVo.getIsVisitWednesday());			
				stopVo.setIsVisitThursday(vehicleStopVo.getIsVisitThursday());			
				stopVo.setIsVisitFriday(vehicleStopVo.getIsVisitFriday());			
				stopVo.setIsVisitSaturday(vehicleStopVo.getIsVisitSaturday());			
				stopVo.setIsVisitSunday(vehicleStopVo.getIsVisitSunday());			
				stopVo.setIsCountInventory(vehicleStopVo.getIsCountInventory());			
				stopVo.setIsStagingStop(vehicleStopVo.getIsStagingStop());			
				stopVo.setIsWarehouse(vehicleStopVo.getIsWarehouse());	
				stopVo.setModifiedOn(vehicleStopVo.getModifiedOn());		
				stopVo.setLatitude(vehicleStopVo.getLatitude());			
				stopVo.setLongitude(vehicleStopVo.getLongitude());			
				// Rows written from server data are marked synchronized, with the server's
				// modifiedOn kept, so that the latest modifiedOn can seed the next incremental
				// load.
				stopVo.setIsSynchronized(true);		
				stopVo.setContact(vehicleStopVo.getContact());  		
				referenceStopDao.insertOrUpdateStop(stopVo);		
			}		
		}		
	}
	
	/**
	 * Loads the list of stops and its packages for the operator's current vehicle
	 * into the local tables in the database on the android device.  This function
	 * does not wait for the list to be fully built before allowing the use of the application.
	 * 
	 * @param context
	 * @param userName
	 * @param sessionId
	 */
	public static void loadStopList(Context context, String userName, String sessionId) {
	    // The latest stored modifiedOn limits the load to changed stops; an empty string asks for
	    // everything.
	    String currentDate = MdmReferenceStopUtil.getLatestModifiedOn(context);
        currentDate = (currentDate == null) ? "" : currentDate; // pass empty string if none was found

		// A new single-thread executor is created on every call, and this method returns before
		// the load finishes.
		ExecutorService stopLoadThreadPool = Executors.newSingleThreadExecutor();
		stopLoadThreadPool.execute(new LoadStopsTask(context, userName, sessionId, currentDate));
		stopLoadThreadPool.shutdown();
	}
	
	/**
	 * Helper method used to build the createStop SoapObject.
	 * 
	 * @param referenceStop
	 * @param userName
	 * @param sessionId
	 * @return
	 *		The populated CreateStop object that will be sent to the server.
	 */	
	public static CreateStop buildCreateStopSoapObject(MdmReferenceStopVo referenceStop, String userName, String sessionId) {
		MdmWsCreateStopRequest createStopSoapObject = new MdmWsCreateStopRequest();
		createStopSoapObject.setUserName(userName);
		createStopSoapObject.setSessionId(sessionId);

		MdmCreateStopParametersVo stopParametersVo = new MdmCreateStopParametersVo();
		MdmStopRecordVo stopRecord = new MdmStopRecordVo();

		// Stop codes starting with "TEMPSTOP" are left out of the request, so the server receives
		// the address without a stop code.
		if(!referenceStop.getStopCode().startsWith("TEMPSTOP")){
			stopRecord.setStopCode(referenceStop.getStopCode());
		}
		stopRecord.setAddressName(referenceStop.getAddressName());
		stopRecord.setAddress1(referenceStop.getAddress1());
		stopRecord.setAddress2(referenceStop.getAddress2());
		stopRecord.setAddress3(referenceStop.getAddress3());
		stopRecord.setCity(referenceStop.getCity());
		stopRecord.setStateProvCode(referenceStop.getStateProvinceCode());
		stopRecord.setZipPostalCode(referenceStop.getZipPostalCode());
		stopRecord.setPhone(referenceStop.getPhone());
		stopRecord.setContact(referenceStop.getContact());
		stopParametersVo.setStopRecord(stopRecord);
		createStopSoapObject.setParameters(stopParametersVo);

		CreateStop createStopService = new CreateStop(createStopSoapObject);
		return createStopService;
	}
	
	/**
	 * Helper method used to build the loadPackageIntoVehicle SoapObject.
	 * @param userName
	 * @param sessionId
	 * @param equipmentCode
	 * @param routeCode
	 * @param stopCode
	 * @param trackingNumberOrSortAreaCode The tracking number or sort area to be loaded into the vehicle
	 * @param allWarningsAcknowledged true if the operator previously approved any warnings
	 * @param dataEntryMethod
	 * @return
	 *		The populated LoadPackageIntoVehicle object that will be sent to the server.
	 */	
	public static LoadPackageIntoVehicle buildLoadPackageIntoVehicleSoapObject(String userName, String sessionId,
				String equipmentCode, String routeCode, String stopCode,
				String trackingNumberOrSortAreaCode, 
				boolean allWarningsAcknowledged,
				String dataEntryMethod) {

		MdmWsLoadPackageIntoVehicleRequest loadPackageIntoVehicleSoapObject = new MdmWsLoadPackageIntoVehicleRequest();
		loadPackageIntoVehicleSoapObject.setUserName(userName);
		loadPackageIntoVehicleSoapObject.setSessionId(sessionId);
		MdmLoadPackageIntoVehicleParametersVo loadPackageSearchParams = new MdmLoadPackageIntoVehicleParametersVo();
		loadPackageSearchParams.setEquipmentCode(equipmentCode);
		loadPackageSearchParams.setRouteCode(routeCode);
		loadPackageSearchParams.setStopCode(stopCode);
		loadPackageSearchParams.setTrackingNumberOrSortAreaCode(trackingNumberOrSortAreaCode);
		loadPackageSearchParams.setAllWarningsAcknowledged(allWarningsAcknowledged);
		loadPackageSearchParams.setHandheldCode("ANDROIDDEVICE");
		loadPackageSearchParams.setDataEntryMethod(dataEntryMethod);
		loadPackageIntoVehicleSoapObject.setParameters(loadPackageSearchParams);

		LoadPackageIntoVehicle loadPackageIntoVehicle = new LoadPackageIntoVehicle(loadPackageIntoVehicleSoapObject);
		return loadPackageIntoVehicle;
	}

	/**
	 * Helper method used to build the closeVehicle Web Service call	
	 * @param userName
	 * @param sessionId
	 * @param equipmentCode
	 * @param routeCode
	 * @param stopCode
	 * @param fromLoadingScreen Indicates whether the operator is closing the vehicle from the Loading screen
	 * @return CloseVehicle object
	 */	
	public static CloseVehicle buildCloseVehicleSoapObject(String userName, String sessionId,
				String equipmentCode, String routeCode, String stopCode, boolean fromLoadingScreen) {

		Log.e("Closing Vehicle ", "username: " + userName
				+ " equipmentCode: " + equipmentCode + " routeCode: " + routeCode);

		MdmWsCloseVehicleRequest closeVehicleSoapObject = new MdmWsCloseVehicleRequest();
		closeVehicleSoapObject.setUserName(userName);
		closeVehicleSoapObject.setSessionId(sessionId);

		MdmCloseVehicleParametersVo closeVehicleSearchParams = new MdmCloseVehicleParametersVo();
		closeVehicleSearchParams.setEquipmentCode(equipmentCode);
		closeVehicleSearchParams.setRouteCode(routeCode);
		closeVehicleSearchParams.setStopCode(stopCode);
		closeVehicleSearchParams.setIsFromLoadingScreen(fromLoadingScreen);
		closeVehicleSearchParams.setHandheldCode("ANDROIDDEVICE");

		closeVehicleSoapObject.setParameters(closeVehicleSearchParams);
		CloseVehicle closeVehicleRequest = new CloseVehicle(closeVehicleSoapObject);

		return closeVehicleRequest;
	}

    /**
     * Helper method used to build the CheckTask Web Service call
     * @param userName of the logged in user
     * @param sessionId for the WS session
     * @param taskId of the task to check
     * @return CheckTask object
     */
    public static CheckTask buildCheckTaskSoapObject(String userName, String sessionId, String taskId) {
        MdmWsCheckTaskRequest checkTaskRequestObject = new MdmWsCheckTaskRequest();
        checkTaskRequestObject.setUserName(userName);
        checkTaskRequestObject.setSessionId(sessionId);

        MdmCheckTaskParametersVo mdmCheckTaskParametersVo = new MdmCheckTaskParametersVo();
        mdmCheckTaskParametersVo.setTaskId(taskId);

        checkTaskRequestObject.setParameters(mdmCheckTaskParametersVo);
        CheckTask checkTaskRequest = new CheckTask(checkTaskRequestObject);
        return checkTaskRequest;
    }

	/**
	 * Helper method used to clean data from stop/customer/package and events tables
	 * @param context
     * @param isClearReferenceStopTable if set, delete all the reference stops too
	 */
	public static void cleanTables(Context context, boolean isClearReferenceStopTable) {
		MdmStopDao stopDao = new MdmStopDao(context);
		stopDao.open();
		stopDao.deleteAllStops();
		MdmCustomerDao customerDao = new MdmCustomerDao(context);
		customerDao.open();
		customerDao.deleteAllCustomers();
		MdmPackageDao packageDao = new MdmPackageDao(context);
		packageDao.open();
		packageDao.deleteAllPackages();
		MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
		eventLogDao.open();
		eventLogDao.deleteAllEvents();
		MdmPackageItemDao packageItemDao = new MdmPackageItemDao(context);
		packageItemDao.open();
		packageItemDao.deleteAllPackageItems();
		MdmReconciliationDao reconciliationDao = new MdmReconciliationDao(context);
		reconciliationDao.open();
		reconciliationDao.deleteAll();
		MdmParCountDao parCountDao = new MdmParCountDao(context);
		parCountDao.open();
		parCountDao.deleteAll();
		if (isClearReferenceStopTable) {
			MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(context);
			referenceStopDao.open();
			referenceStopDao.deleteAll();
		}

		MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(context);
		sortAreaDao.open();
		sortAreaDao.deleteAllSortAreas();

		MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(context);
		driverTaskDao.open();
		driverTaskDao.deleteAllTasks();

		MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(context);
		driverTaskTypeDao.open();
		driverTaskTypeDao.deleteAllDriverTaskTypes();

		MdmDriverTaskTypePrefixDao driverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(context);
		driverTaskTypePrefixDao.open();
		driverTaskTypePrefixDao.deleteAllDriverTaskTypePrefixes();

		MdmServiceTypeDao serviceTypeDao = new MdmServiceTypeDao(context);
		serviceTypeDao.open();
		serviceTypeDao.deleteAllServiceTypes();

		MdmPackageTypeDao packageTypeDao = new MdmPackageTypeDao(context);
		packageTypeDao.open();
		packageTypeDao.deleteAllPackageTypes();
	}

	// Helper method used to check a string to see if it contains any invalid characters
	public static String findInvalidCharacter(String in){
		final char[] chars = in.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Any surrogate pair is reported as "[emoji]". Characters below a space, tab and
			// newline included, are reported in hex, for example a tab gives "[0x9]".
			if (i < chars.length-1 && Character.isSurrogatePair(chars[i], chars[i+1])) {
				return "[emoji]";
			} else if (chars[i] < ' ') {
				return "[0x" + Integer.toHexString(chars[i]) + "]";
			}
		}
		// Returns null when no offending character is found; only the first one found is reported.
		// A null input throws.
		return null;
	}
	
	/**
	 * Method used to build the startLoadVehicle Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param vehicleCode The vehicle (equipment) code
	 * @param routeCode The route code
	 * @param currentStopCode The current stop code
	 * @return The populated StartLoadVehicle object that will be sent to the server.   
	 */
	public static StartLoadVehicle buildStartLoadVehicleSoapObject(String userName, String sessionId, String vehicleCode, String routeCode, String currentStopCode) {

		MdmWsStartLoadVehicleRequest sortRequestSoapObject = new MdmWsStartLoadVehicleRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmStartLoadVehicleParametersVo parameters = new MdmStartLoadVehicleParametersVo();
		parameters.setVehicleCode(vehicleCode);
		parameters.setRouteCode(routeCode);
		parameters.setCurrentStopCode(currentStopCode);
		sortRequestSoapObject.setParameters(parameters);

		StartLoadVehicle service = new StartLoadVehicle(sortRequestSoapObject);
		return service;
	}	

	/**
	 * Method used to build the startsort Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param sortAreaCodeOrStopLocation The sort area code or Staging location 
	 * @param stopCode The Stop code 
	 * @return The populated StartSort object that will be sent to the server.   
	 */
	public static StartSort buildStartSortSoapObject(String userName, String sessionId, String sortAreaCodeOrStopLocation, String stopCode) {

		MdmWsStartSortRequest sortRequestSoapObject = new MdmWsStartSortRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmStartSortParametersVo parameters = new MdmStartSortParametersVo();
		parameters.setSortAreaCodeOrStopLocation(sortAreaCodeOrStopLocation);
		parameters.setStopCode(stopCode);
		sortRequestSoapObject.setParameters(parameters);

		StartSort service = new StartSort(sortRequestSoapObject);
		return service;
	}	

	/**
	 * Method used to build the GetAssignments Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param sortAreaCodeOrStopLocation The sort area code or Staging location 
	 * @param stopCode The Stop code 
	 * @return The populated GetAssignments object that will be sent to the server.   
	 */
	public static GetAssignments buildGetAssignmentsSoapObject(String userName, String sessionId, String sortAreaCodeOrStopLocation, String stopCode) {

		MdmWsGetAssignmentsRequest sortRequestSoapObject = new MdmWsGetAssignmentsRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmGetAssignmentsParametersVo parameters = new MdmGetAssignmentsParametersVo();
		parameters.setSortAreaCodeOrStopLocation(sortAreaCodeOrStopLocation);
		parameters.setStopCode(stopCode);
		sortRequestSoapObject.setParameters(parameters);

		GetAssignments service = new GetAssignments(sortRequestSoapObject);
		return service;
	}

	/**
	 * Method used to build the createassignment Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param assignField trackingnumber or packageId
	 * @param originatingStopCode originating stop 
	 * @param toField assignment stop 
	 * @return The populated CreateAssignment object that will be sent to the server.   
	 */
	public static CreateAssignment buildCreateAssignmentSoapObject(String userName, String sessionId, String assignField, 
			String originatingStopCode, String toField) {

		MdmWsCreateAssignmentRequest sortRequestSoapObject = new MdmWsCreateAssignmentRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmCreateAssignmentParametersVo parameters = new MdmCreateAssignmentParametersVo();
		parameters.setAssignField(assignField);
		parameters.setOriginatingStopCode(originatingStopCode);
		parameters.setToField(toField);
		sortRequestSoapObject.setParameters(parameters);

		CreateAssignment service = new CreateAssignment(sortRequestSoapObject);
		return service;
	}	

	/**
	 * Method used to build the createUnAssignment Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param assignField trackingnumber or packageId
	 * @param originatingStopCode originating stop 
	 * @param toField assignment stop 
	 * @return The populated CreateUnAssignment object that will be sent to the server.   
	 */
	public static CreateUnAssignment buildCreateUnAssignmentSoapObject(String userName, String sessionId, String assignField, 
			String originatingStopCode, String toField) {

		MdmWsCreateUnAssignmentRequest sortRequestSoapObject = new MdmWsCreateUnAssignmentRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmCreateUnAssignmentParametersVo parameters = new MdmCreateUnAssignmentParametersVo();
		parameters.setAssignField(assignField);
		parameters.setOriginatingStopCode(originatingStopCode);
		parameters.setToField(toField);
		sortRequestSoapObject.setParameters(parameters);

		CreateUnAssignment service = new CreateUnAssignment(sortRequestSoapObject);
		return service;
	}

	/**
	 * Method used to build the getPackageList OR getSortAreaList Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param equipmentOrSortArea Equipment or sort Area code
	 * @param listType package or sort area 
	 * @param sourceType equipment or sort area (staging location)
	 * @return The populated GetPackageAndSortAreaList object that will be sent to the server.   
	 */
	public static GetPackageAndSortAreaList buildGetPackageListAndSortAreaObject(String userName, String sessionId, String equipmentOrSortArea,
			String listType, String sourceType) {

		MdmWsGetPackageAndSortAreaListRequest packageAndSortAreaListRequest = new MdmWsGetPackageAndSortAreaListRequest();
		packageAndSortAreaListRequest.setUserName(userName);
		packageAndSortAreaListRequest.setSessionId(sessionId);

		MdmGetPackageAndSortAreaListParametersVo parameters = new MdmGetPackageAndSortAreaListParametersVo();
		parameters.setListType(listType);
		// Only the exact values "equipment" and "sortarea/staginglocation" set a code. Null or any
		// other sourceType sends the list type alone.
		if(sourceType != null) {
			if(sourceType.equals("equipment"))
				parameters.setEquipmentCode(equipmentOrSortArea); // set the parameter
			else if (sourceType.equals("sortarea/staginglocation")) {
				parameters.setSortArea(equipmentOrSortArea);// set the parameter
			}
		}
		packageAndSortAreaListRequest.setParameters(parameters);

		GetPackageAndSortAreaList response = new GetPackageAndSortAreaList(packageAndSortAreaListRequest);
		return response;
	}


	/**
	 * Method used to build the sort Web Service call
	 *
	 * @param userName
	 * @param sessionId
	 * @param trackingNumberOrSortAreaCode The tracking number or sort area code
	 * @param intoSortAreaCodeOrLocation The source sort area code
	 * @param currentStopCode The Stop code 
	 * @param handheldCode The HandHeld code
	 * @param allWarningsAcknowledged The flag to indicate warnings ack
	 * @param dataEntryMethod The data Entry method - SCAN, Manual etc
	 * @return The populated Sort object that will be sent to the server.   
	 */
	public static Sort buildSortSoapObject(String userName, String sessionId, String trackingNumberOrSortAreaCode,
			String intoSortAreaCodeOrLocation, String currentStopCode, String handheldCode, boolean allWarningsAcknowledged,
			String dataEntryMethod) {

		MdmWsSortRequest sortRequestSoapObject = new MdmWsSortRequest();
		sortRequestSoapObject.setUserName(userName);
		sortRequestSoapObject.setSessionId(sessionId);

		MdmSortParametersVo parameters = new MdmSortParametersVo();
		parameters.setTrackingNumberOrSortAreaCode(trackingNumberOrSortAreaCode);
		parameters.setIntoSortAreaCodeOrLocation(intoSortAreaCodeOrLocation);
		parameters.setCurrentStopCode(currentStopCode);
		parameters.setHandheldCode(handheldCode);
		parameters.setAllWarningsAcknowledged(allWarningsAcknowledged);
		parameters.setDataEntryMethod(dataEntryMethod);

		sortRequestSoapObject.setParameters(parameters);

		Sort service = new Sort(sortRequestSoapObject);
		return service;
	}

	/**
	 * Wraps the given coordinates in an UpdateGPSCoordinates request.
	 */
	public static UpdateGPSCoordinates buildGpsCoordinatesObject(String userName, String sessionId, MdmGpsCoordinatesVo gpsCoordinatesVo) {
		MdmWsUpdateGpsCoordinatesRequest mdmWsUpdateGpsCoordinatesRequest = new MdmWsUpdateGpsCoordinatesRequest();
		mdmWsUpdateGpsCoordinatesRequest.setUserName(userName);
		mdmWsUpdateGpsCoordinatesRequest.setSessionId(sessionId);

		MdmUpdateGPSCoordinatesParametersVo mdmUpdateGPSCoordinatesParametersVo = new MdmUpdateGPSCoordinatesParametersVo();
		mdmUpdateGPSCoordinatesParametersVo.setGpsCoordinates(gpsCoordinatesVo);
		mdmWsUpdateGpsCoordinatesRequest.setParameters(mdmUpdateGPSCoordinatesParametersVo);
		UpdateGPSCoordinates updateGPSCoordinates = new UpdateGPSCoordinates(mdmWsUpdateGpsCoordinatesRequest);
		return updateGPSCoordinates;
	}

	/**
	 * Builds a Lock request on the vehicle's equipment code for the given route.
	 */
	public static Lock buildVehicleLockObject(String userName, String sessionId, String equipmentCode, String routeCode) {
		MdmWsLockRequest mdmWsLockRequest = new MdmWsLockRequest();
		mdmWsLockRequest.setUserName(userName);
		mdmWsLockRequest.setSessionId(sessionId);

		MdmLockParametersVo mdmLockParametersVo = new MdmLockParametersVo();
		// Column OIDs and column values are parallel lists: the value at index 0 belongs to the
		// OID at index 0.
		List<String> oids = new ArrayList<String>();
		oids.add(EQUIPMENT_CODE_COLUMN_OID);
		mdmLockParametersVo.setColumnOids(oids);

		List<String> columnValues = new ArrayList<String>();
		columnValues.add(equipmentCode);
		mdmLockParametersVo.setColumnValues(columnValues);
		mdmLockParametersVo.setRouteCode(routeCode);
		mdmWsLockRequest.setParameters(mdmLockParametersVo);
		Lock lock = new Lock(mdmWsLockRequest);
		return lock;
	}
	
	public static PrintRequest buildPrintRequestSoapObject(String userName, String sessionId, String vehicleCode, String routeCode) {
		MdmWsPrintRequest printRequestSoapObject = new MdmWsPrintRequest();
		
		printRequestSoapObject.setUserName(userName);
		printRequestSoapObject.setSessionId(sessionId);
		MdmPrintParametersVo printSearchParams = new MdmPrintParametersVo();
		printSearchParams.setVehicleCode(vehicleCode);
		printSearchParams.setRouteCode(routeCode);
		printRequestSoapObject.setParameters(printSearchParams);
		PrintRequest printRequest = new PrintRequest(printRequestSoapObject);

		return printRequest;
	}

}
