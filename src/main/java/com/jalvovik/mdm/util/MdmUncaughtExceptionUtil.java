/*
 * Turns byte counts into readable sizes and reports the free and total bytes of the internal data
 * partition and, when it is mounted, of primary external storage. Each size is the block count
 * from StatFs times the block size, read with the long getters on API 18 and up and with the int
 * getters below that. The external readers check the mount state first.
 */
package com.jalvovik.mdm.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MdmUncaughtExceptionUtil {

  public static String formatMemoryInfo(long numberInBytes) {

    DecimalFormat df = new DecimalFormat("#.##");
    final double bytesToKB = 1024.0;
    final double bytesToMB = bytesToKB * bytesToKB;
    final double bytesToGB = bytesToKB * bytesToMB;
    final double bytesToTB = bytesToKB * bytesToGB;
    double numberInKb = numberInBytes / bytesToKB;
    double numberInMb = numberInBytes / bytesToMB;
    double numberInGb = numberInBytes / bytesToGB;
    double numberInTb = numberInBytes / bytesToTB;

    String value;

    // Picks the largest unit whose value is above 1. For example, 1536 bytes gives "1.5 KB", but
    // exactly 1048576 bytes has an MB value of exactly 1, which is not above 1, so it prints "1024
    // KB". Inputs under 1 KB still print in KB, so 512 bytes gives "0.5 KB". The "#.##" pattern
    // keeps at most two decimals and drops trailing zeros.
    if (numberInTb > 1) {
      value = String.valueOf(df.format(numberInTb)) + " TB";
    } else if (numberInGb > 1) {
      value = String.valueOf(df.format(numberInGb)) + " GB";
    } else if (numberInMb > 1) {
      value = String.valueOf(df.format(numberInMb)) + " MB";
    } else {
      value = String.valueOf(df.format(numberInKb)) + " KB";
    }

    return value;
  }

  public static boolean externalMemoryAvailable() {
    return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
  }

  public static long getAvailableInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize;
    long availableBlocks;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      blockSize = stat.getBlockSizeLong();
      availableBlocks = stat.getAvailableBlocksLong();
    } else {
      blockSize = stat.getBlockSize();
      availableBlocks = stat.getAvailableBlocks();
    }
    // Both variables are long, so the int results from the older getters are widened before the
    // multiply, and the product is computed in 64 bits.
    return availableBlocks * blockSize;
  }

  public static long getTotalInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize;
    long totalBlocks;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      blockSize = stat.getBlockSizeLong();
      totalBlocks = stat.getBlockCountLong();
    } else {
      blockSize = stat.getBlockSize();
      totalBlocks = stat.getBlockCount();
    }
    return totalBlocks * blockSize;
  }

  public static long getAvailableExternalMemorySize() {
    long blockSize;
    long availableBlocks;

    // Returns 0 when storage is not mounted, so callers cannot tell a full volume from a missing
    // one.
    if (externalMemoryAvailable()) {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = stat.getBlockSizeLong();
        availableBlocks = stat.getAvailableBlocksLong();
      } else {
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();
      }
      return availableBlocks * blockSize;
    } else {
      return 0;
    }
  }

  public static long getTotalExternalMemorySize() {
    long blockSize;
    long totalBlocks;

    if (externalMemoryAvailable()) {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = stat.getBlockSizeLong();
        totalBlocks = stat.getBlockCountLong();
      } else {
        blockSize = stat.getBlockSize();
        totalBlocks = stat.getBlockCount();
      }
      return totalBlocks * blockSize;
    } else {
      return 0;
    }
  }
}
