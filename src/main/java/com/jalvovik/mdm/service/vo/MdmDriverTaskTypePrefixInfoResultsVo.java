/*
 * Collects driver task type prefix records through a method named addDriverTaskTypeData, which
 * creates the list on its first call. Until then getDriverTaskTypePrefixData returns null, and
 * afterwards it returns the same list that later adds change.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;

import java.util.ArrayList;
import java.util.List;

public class MdmDriverTaskTypePrefixInfoResultsVo implements ValueObject
{
   public static final String DRIVER_TASK_TYPE_PREFIX_INFO_RESULTS_PROPERTY =
      "driverTaskTypePrefixInfoResults";

   private List<MdmDriverTaskTypePrefixVo> driverTaskTypePrefixData;

   public List<MdmDriverTaskTypePrefixVo> getDriverTaskTypePrefixData()
   {
      return driverTaskTypePrefixData;
   }

   public void addDriverTaskTypeData(final MdmDriverTaskTypePrefixVo driverTaskTypePrefixVo)
   {
      if (driverTaskTypePrefixData == null)
      {
         driverTaskTypePrefixData = new ArrayList<MdmDriverTaskTypePrefixVo>();
      }
      driverTaskTypePrefixData.add(driverTaskTypePrefixVo);
   }
}
