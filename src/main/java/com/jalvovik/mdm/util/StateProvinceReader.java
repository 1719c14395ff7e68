package com.jalvovik.mdm.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

/**
 * This util class is to read State Provinces from properties file
 */
public class StateProvinceReader {

  private static final String PROPERTIES_FILE_NAME = "StateProvince.properties";

  /**
   * This method is to read entire properties file
   * 
   * @param ctx The activity context
   * @return the properties, empty if the file could not be read
   */
  public static Properties getProperties(Context ctx) {
    Properties properties = new Properties();
    InputStream in = null;

    try {
      // The asset is read again on every call, including each call to getProperty and
      // getStateProvCodeList.
      in = ctx.getAssets().open(PROPERTIES_FILE_NAME);
      properties.load(in);
    } catch (IOException e) {
      // After a read failure the properties stay empty, so callers get null values and an empty
      // list instead of an exception.
      Log.e("StateProvinceReader", e.toString());
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e("StateProvinceReader", e.toString());
        }
      }
    }
    return properties;
  }

  /**
   * This method is to get the value for a given key.
   * 
   * @param ctx the context
   * @param key the key to the property
   * @return the value
   */
  public static String getProperty(Context ctx, String key) {
    Properties properties = getProperties(ctx);
    // Returns null when the key is absent or the file could not be read.
    return properties.getProperty(key);

  }

  /**
   * This method retrieves a list of StateProvinceCodes
   * 
   * @param ctx the context
   * 
   * @return list of state province codes
   */
  public static ArrayList<String> getStateProvCodeList(Context ctx) {
    Properties properties = getProperties(ctx);
    Set<String> stateProvs = properties.stringPropertyNames();
    // The list holds keys only. The Properties set has no defined order, so sort it if display
    // order matters.
    return new ArrayList<String>(stateProvs);
  }

}
