package com.jalvovik.mdm.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads settings from the properties file bundled in the app's assets. Every call loads the file
 * again, so nothing is cached between calls.
 */
public class AssetsPropertyReader {
  // Property key for Bluetooth device support
  public static final String BLUETOOTH_SCANNER_SUPPORT_KEY = "general.bluetooth.scanner.support";

  public static final String WEBSERVICE_ENDPOINT = "general.webservice.endpoint";

  // Properties file name stored in asset folder
  private static final String PROPERTIES_FILE_NAME = "Jalvovik.properties";

  /**
   * Retrieve value of a property
   * 
   * @param context the context
   * @param key the key of the property
   * @return String value of that property
   */
  public static String getProperty(Context context, String key) {
    // Returns null when the key is absent or the file could not be read.
    Properties properties = getProperties(context);
    return properties.getProperty(key);
  }

  /**
   * Method to retrieve properties
   * 
   * @param context the context
   * @return properties
   */
  public static Properties getProperties(Context context) {
    // On an IOException only a log line is written and an empty Properties is returned, so every
    // lookup then yields null.
    Properties properties = new Properties();
    try {
      AssetManager assetManager = context.getAssets();
      try (InputStream inputStream = assetManager.open(PROPERTIES_FILE_NAME)) {
        properties.load(inputStream);
      }
    } catch (IOException e) {
      Log.e("AssetsPropertyReader", e.toString());
    }
    return properties;
  }

  /**
   * Method to determine if Bluetooth device is supported
   * 
   * @param context the context
   * @return boolean indicating if Bluetooth device is configured in the system
   */
  public static boolean isBluetoothScannerSupported(Context context) {
    String isBluetoothDeviceSupported = getProperties(context).getProperty(BLUETOOTH_SCANNER_SUPPORT_KEY);

    // Calling equalsIgnoreCase on the literal makes a missing key (null) count as false. Only
    // "true" in any letter case enables support; "yes" or "1" read as false.
    return "true".equalsIgnoreCase(isBluetoothDeviceSupported);
  }

  /**
   * Method to retrieve webService endpoint
   * 
   * @param context the context
   * @return String The webService endpoint property
   */
  public static String getWebServiceEndpoint(Context context) {
    return getProperties(context).getProperty(WEBSERVICE_ENDPOINT);
  }
}
