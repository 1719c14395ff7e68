/*
 * Collects driver task records as a list. The list stays null until setDriverTaskData or
 * addDriverData is called. addDriverData creates an empty list on first use, while
 * setDriverTaskData replaces the whole list with the caller's own reference.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;

import java.util.ArrayList;
import java.util.List;

public class MdmDriverTaskInfoResultsVo implements ValueObject
{
   public static final String DRIVER_TASK_INFO_RESULTS_PROPERTY = "driverTaskInfoResults";

   private List<MdmDriverTaskVo> driverTaskData;

   public List<MdmDriverTaskVo> getDriverTaskData()
   {
      return driverTaskData;
   }

   public void setDriverTaskData(final List<MdmDriverTaskVo> driverInfoData)
   {
      this.driverTaskData = driverInfoData;
   }

   public void addDriverData(final MdmDriverTaskVo driverTaskVo)
   {
      if (driverTaskData == null)
      {
         driverTaskData = new ArrayList<MdmDriverTaskVo>();
      }
      driverTaskData.add(driverTaskVo);
   }
}
