package com.jalvovik.mdm.util;

import android.content.Context;

import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;

/**
 * This class is used to have methods that use the MdmStopDao.
 */
public class MdmStopUtil {

  /**
   * This method creates a stop from the information in a reference stop.
   * 
   * @param refStop The reference stop.
   * @param stopSequence The stop sequence.
   * @return The stop
   */
  public static MdmStopVo createStopFromReferenceStop(Context ctx, MdmReferenceStopVo refStop, String stopSequence) {

    // Create the stop
    MdmStopVo stop = new MdmStopVo();

    // Get the stop information (Use empty string if stop code is null)
    stop.setRouteStopSeq(stopSequence);
    // refStop must not be null. The stored stop code is never null; a missing code becomes "".
    if (refStop.getStopCode() == null) {
      stop.setStopCode("");
    } else {
      stop.setStopCode(refStop.getStopCode());
    }
    stop.setStopAlias(refStop.getStopAlias());
    stop.setAddressName(refStop.getAddressName());
    stop.setAddress1(refStop.getAddress1());
    stop.setAddress2(refStop.getAddress2());
    stop.setAddress3(refStop.getAddress3());
    stop.setInfoMessage(refStop.getInfoMessage());
    stop.setInfoMessage2(refStop.getInfoMessage2());
    stop.setWarningMessage(refStop.getWarningMessage());
    stop.setWarningMessage2(refStop.getWarningMessage2());
    stop.setCity(refStop.getCity());
    stop.setStateProvinceCode(refStop.getStateProvinceCode());
    stop.setZipPostalCode(refStop.getZipPostalCode());
    stop.setPhone(refStop.getPhone());
    // The reference stop's own additional-info and signature flags are not copied. Both are set to
    // 1 below whatever the reference stop says.
    stop.setIsMandatoryVisit(refStop.getIsMandatoryVisit());

    // Default to display stop card
    stop.setIsDisplayStopCard("1");

    // Assume additional information is required
    stop.setAdditionalInfoRequired(1);

    // Assume signature is required
    stop.setSignatureRequired(1);

    // latitude and longitude
    stop.setLatitude(refStop.getLatitude());
    stop.setLongitude(refStop.getLongitude());

    // contact
    stop.setContact(refStop.getContact());

    // is staging stop
    stop.setIsStagingStop(refStop.getIsStagingStop());

    // Default to the first instance
    stop.setRouteStopInstanceNumber(1);

    // Every call inserts a new row with instance number 1. Nothing here checks for an existing
    // stop with the same route stop sequence.
    MdmStopDao dao = new MdmStopDao(ctx);
    dao.open();

    // Add this stop to the stop DB
    stop = dao.insertStop(stop);

    // This returns the object from insertStop, not the one built above.
    return stop;

  }

  /**
   * This method updates the stop code for a stop with the given route stop sequence.
   * 
   * @param routeStopSeq The route stop sequence.
   * @param stopCode The stop code.
   * @return The stop updated or <code>null</code> if stop or route stop sequence not valid.
   */
  public static MdmStopVo updateStopCodeByRouteStopSeq(Context ctx, String routeStopSeq, String stopCode) {

    // Get the stop based on route stop sequence
    MdmStopDao dao = new MdmStopDao(ctx);
    dao.open();
    // An unknown sequence gives null, which skips the update and is returned unchanged.
    MdmStopVo stop = dao.getStopByRouteStopSeq(routeStopSeq);

    // If stop is valid
    if (stop != null) {

      // Set the new stop code
      stop.setStopCode(stopCode);

      // Update the stop
      dao.updateStopByRouteStopSeq(stop);
    }

    return stop;
  }

  /**
   * This method gets the first stop for the given stop code.
   * 
   * @param code The stop code
   * @return The stop or <code>null</code> if not found
   */
  public static MdmStopVo getStopByStopCode(Context ctx, String code) {

    MdmStopDao dao = new MdmStopDao(ctx);
    dao.open();

    // Return the stop using the stop code
    return dao.getFirstStop(code);
  }

  /**
   * This method gets the stop for the given route stop sequence.
   * 
   * @param seq The route stop sequence
   * @return The stop or <code>null</code> if not found
   */
  public static MdmStopVo getStopByRouteStopSeq(Context ctx, String seq) {

    MdmStopDao dao = new MdmStopDao(ctx);
    dao.open();

    // Return the stop using the route stop sequence
    return dao.getStopByRouteStopSeq(seq);
  }

  /**
   * This method gets the stop for the given stop code and route stop sequence.
   * 
   * @param code The stop code
   * @param seq The route stop sequence
   * @return The stop or <code>null</code> if not found
   */
  public static MdmStopVo getStopByStopAndRouteStopSeq(Context ctx, String code, String seq) {

    MdmStopDao dao = new MdmStopDao(ctx);
    dao.open();

    // Return the stop using the stop code and route stop sequence
    return dao.getStopByStopAndRouteStopSeq(code, seq);
  }
}
