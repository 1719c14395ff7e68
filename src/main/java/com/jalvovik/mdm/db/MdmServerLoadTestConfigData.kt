package com.jalvovik.mdm.db

import android.os.Parcel
import android.os.Parcelable

/** Data model class for MDM server load test configuration parameters. */
data class MdmServerLoadTestConfigData(
  /** number of stops */
  var numberOfStops: Int,
  /** number of packages */
  var numberOfPackages: Int,
  /** number of vehicles */
  var numberOfVehicles: Int,
  /** number of minutes to run */
  var numberOfMinutesToRun: Int,
  /** package scan delay */
  var packageScanDelay: Double,
  /** non-compliance testing mode being used */
  var nonComplianceTesting: Int,
  /** interval for Skipped Package Delivery */
  var skippedPkgDeliveryInterval: Int,
  /** interval for Skipped Stop */
  var skippedStopInterval: Int,
  /** saved config name */
  var savedConfigName: String,
  /** prefix */
  var prefix: String
) : Parcelable {
  /**
   * Fields are read in exactly the order writeToParcel writes them, so any field added, removed or
   * reordered must change both places together.
   */
  constructor(
    parcelIn: Parcel
  ) : this(
    parcelIn.readInt(),
    parcelIn.readInt(),
    parcelIn.readInt(),
    parcelIn.readInt(),
    parcelIn.readDouble(),
    parcelIn.readInt(),
    parcelIn.readInt(),
    parcelIn.readInt(),
    parcelIn.readString().toString(),
    parcelIn.readString().toString()
  )

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // Write order is the wire format read back by the Parcel constructor; packageScanDelay is the
    // only Double in the sequence.
    parcel.writeInt(numberOfStops)
    parcel.writeInt(numberOfPackages)
    parcel.writeInt(numberOfVehicles)
    parcel.writeInt(numberOfMinutesToRun)
    parcel.writeDouble(packageScanDelay)
    parcel.writeInt(nonComplianceTesting)
    parcel.writeInt(skippedPkgDeliveryInterval)
    parcel.writeInt(skippedStopInterval)
    parcel.writeString(savedConfigName)
    parcel.writeString(prefix)
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<MdmServerLoadTestConfigData> {
    override fun createFromParcel(parcel: Parcel): MdmServerLoadTestConfigData {
      return MdmServerLoadTestConfigData(parcel)
    }

    /**
     * Slots stay null until the framework fills them.
     */
    override fun newArray(size: Int): Array<MdmServerLoadTestConfigData?> {
      return arrayOfNulls(size)
    }
  }
}
