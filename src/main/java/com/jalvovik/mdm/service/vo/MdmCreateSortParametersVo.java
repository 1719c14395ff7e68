/*
 * Builds the parameter object for a create-sort SOAP request. Each setter keeps its value in a
 * field for the getter and adds it as a property of the outgoing object. String setters skip null
 * values, the int and boolean setters always add, and setAssignmentType depends on the server
 * version.
 */
package com.jalvovik.mdm.service.vo;

import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.List;

/**
 * Class that holds the parameters needed to make a create sort service call.
 */
public class MdmCreateSortParametersVo extends MdmSoapObject
implements ValueObject
{
   private static final String METHOD_NAME = "mdmCreateSortParametersVo";

   private static final String ASSIGNMENTS_PROPERTY = "assignments";
   private static final String IS_ACTIVE_PROPERTY = "isActive";
   private static final String SORT_CODE_PROPERTY = "sortCode";
   private static final String SORT_TYPE_PROPERTY = "sortType";
   private static final String STOP_CODE_PROPERTY = "stopCode";

   private static final String ASSIGNMENT_TYPE_PROPERTY = "assignmentType";

   private List<String> assignments;
   private String sortCode;
   private int sortType;
   private String stopCode;
   private boolean isActive;

   private int assignmentType;

   public MdmCreateSortParametersVo()
   {
      super(METHOD_NAME);
      this.namespace = "";
   }

   public List<String> getAssignments()
   {
      return this.assignments;
   }

   public void setAssignments(final List<String> assignments)
   {
      if (assignments != null)
      {
         // Each list element becomes its own assignments property, so a list of three codes adds
         // three properties of the same name; a null list adds nothing but still replaces the
         // field.
         for (final String assignment : assignments)
         {
            this.addProperty(ASSIGNMENTS_PROPERTY, assignment);
         }
      }
      this.assignments = assignments;
   }

   public String getSortCode()
   {
      return this.sortCode;
   }

   public void setSortCode(final String sortCode)
   {
      this.sortCode = sortCode;
      if (sortCode != null)
      {
         this.addProperty(SORT_CODE_PROPERTY, sortCode);
      }
   }

   public int getSortType()
   {
      return this.sortType;
   }

   public void setSortType(final int sortType)
   {
      this.sortType = sortType;
      // Always added, so 0 is sent when passed.
      this.addProperty(SORT_TYPE_PROPERTY, sortType);
   }

   public String getStopCode()
   {
      return this.stopCode;
   }

   public void setStopCode(final String stopCode)
   {
      this.stopCode = stopCode;
      if (stopCode != null)
      {
         this.addProperty(STOP_CODE_PROPERTY, stopCode);
      }
   }

   public boolean isActive()
   {
      return isActive;
   }

   public void setActive(final boolean isActive)
   {
      this.isActive = isActive;
      // Always added, false included.
      this.addProperty(IS_ACTIVE_PROPERTY, isActive);
   }

   public void setAssignmentType(int assignmentType)
   {
      this.assignmentType = assignmentType;
      // At 9.7.0 or later any value is added. On older servers only 0 is accepted, and it is kept
      // in the field without being added; any other value, for example 2, throws a
      // RuntimeException naming the current version.
      if (MdmVersionUtil.isGreaterThanOrEqualTo970())
      {
         addProperty(ASSIGNMENT_TYPE_PROPERTY, assignmentType);
      }
      else if (assignmentType != 0)
      {
         throw new RuntimeException("assignmentType not supported before 9.7.0, Version:"
            + MdmService.getVersion());
      }

   }
}
