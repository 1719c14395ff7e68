/*
 * Collects driver task type records. getDriverTaskTypeData returns null until the first
 * addDriverTaskTypeData call creates the list, and afterwards it returns that same list.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;

import java.util.ArrayList;
import java.util.List;

public class MdmDriverTaskTypeInfoResultsVo implements ValueObject
{
   public static final String DRIVER_TASK_TYPE_INFO_RESULTS_PROPERTY = "driverTaskTypeInfoResults";

   private List<MdmDriverTaskTypeVo> driverTaskTypeData;

   public List<MdmDriverTaskTypeVo> getDriverTaskTypeData()
   {
      return driverTaskTypeData;
   }

   public void addDriverTaskTypeData(final MdmDriverTaskTypeVo driverTaskTypeVo)
   {
      if (driverTaskTypeData == null)
      {
         driverTaskTypeData = new ArrayList<MdmDriverTaskTypeVo>();
      }
      driverTaskTypeData.add(driverTaskTypeVo);
   }
}
