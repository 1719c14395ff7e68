/*
 * Holds a list of sort-count records, with a constant holding the result element name.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

public class MdmSortCountDataResultsVo {

	public static final String SORT_COUNT_DATA_RESULTS_PROPERTY = "getSortCountDataResults";

	private List<MdmSortCountDataVo> sortCountData;

	/**
	 * @return the sortCountData
	 */
	public List<MdmSortCountDataVo> getSortCountData() {
		return sortCountData;
	}

	public void setSortCountData( final List<MdmSortCountDataVo> sortCountData ) {
		this.sortCountData = sortCountData;
	}

	/**
	 * Creates the list on the first call, so the getter returns null until a record is added or a
	 * list is set; nulls and duplicates are appended as given.
	 */
	public void addSortCountData( final MdmSortCountDataVo data ) {
		if ( sortCountData == null ) {
			sortCountData = new ArrayList<MdmSortCountDataVo>();
		}
		sortCountData.add( data );
	}
}
