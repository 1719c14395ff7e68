/*
 * Holds the array of package-or-sort-area entries built by MdmGetPackageAndSortAreaListResponse.
 * The getter returns the same array reference that was set, so changes to its elements are seen by
 * every holder.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetPackageAndSortAreaListResultsVo implements ValueObject{

    public static final String PACKAGE_SORTAREA_PROPERTY = "packageOrSortAreaListData";
 
    private MdmGetPackageAndSortAreaListVo[] packageOrSortAreaListData;

    public MdmGetPackageAndSortAreaListVo[] getPackageOrSortAreaListData() {
        return packageOrSortAreaListData;
    }

    public void setPackageOrSortAreaListData(
            MdmGetPackageAndSortAreaListVo[] packageOrSortAreaListData) {
        this.packageOrSortAreaListData = packageOrSortAreaListData;
    }
}
