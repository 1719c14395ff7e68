/*
 * Searches external storage for a file named domainurl.jalvovik, in any letter case, and if its
 * first line is an http URL makes that the web service URL. run sets the URL on MdmService, stores
 * it under the WebServicesUrl preference, then renames the file to the backup name in the same
 * directory, so later searches no longer match it.
 */
package com.jalvovik.mdm.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalvovik.mdm.service.MdmService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LoadWsUrlTask implements Runnable {
	private static final String DEFAULT_FILE_NAME = "domainurl.jalvovik";
	private static final String BACKUP_FILE_NAME = "domainurl_bk.jalvovik";
	
	private Context context;
	
	public LoadWsUrlTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String fileName = findFileName(Environment.getExternalStorageDirectory());
		
		if (fileName != null) {
			File defaultFile;
			String wsdlUrl = "";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream( fileName )));
		        String line = reader.readLine();  
		        if (line != null) {
		        	wsdlUrl = line.trim();
		        	// Only the prefix is checked, all lowercase or all uppercase, so https passes
		        	// too; any other line, or a read failure, leaves the URL empty and changes
		        	// nothing.
		        	if (!(wsdlUrl.startsWith("http") || wsdlUrl.startsWith("HTTP"))) {
		        		wsdlUrl = "";
		        	}
		        }
			} catch (Exception e) {
				wsdlUrl = "";
	    	}
			finally {
	        	if (reader != null) {
	        		try {
	        			reader.close();
					} catch (IOException e) {
						// exceptions are ignored
					}
	        	}
	    	}
	        
	        if (! "".equals(wsdlUrl.trim())) {
	        	MdmService.setWsdlUrl(wsdlUrl);
	        	
	        	//Persist wsdlUrl in shared preference
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editPrefs = sharedPrefs.edit();
				editPrefs.putString("WebServicesUrl", wsdlUrl);
				editPrefs.commit();
				
	        	int defaultFileIdx = fileName.lastIndexOf("/");
	        	defaultFile = new File(fileName);
	        	
	        	File bkFile;
	        	// Keeps everything up to and including the last slash, so
	        	// /sdcard/cfg/domainurl.jalvovik becomes /sdcard/cfg/domainurl_bk.jalvovik.
	        	fileName = fileName.substring(0, defaultFileIdx + 1) + BACKUP_FILE_NAME;
				bkFile = new File(fileName);
				if (bkFile.exists()) {
					bkFile.delete();
				}
				defaultFile.renameTo(bkFile);	        
	        }
	          
		}
	}
	
	// Recursively search for the web services URL file
	private String findFileName(File dataDir) {
		// Depth-first: returns the absolute path of the first match in listing order, or null when
		// nothing matches or a directory cannot be listed.
		if (dataDir.exists()) {
			if (dataDir.isDirectory()) {
				File[] files = dataDir.listFiles();
				if (files != null) {
					for (File file: files) {
						String fileName = findFileName(file);
						if (fileName != null) {
							return fileName;
						}
					}
				}
			} else {
				if (DEFAULT_FILE_NAME.equalsIgnoreCase(dataDir.getName())) {
					return dataDir.getAbsolutePath();
				}
			}
		}
		
		return null;
	}
}
