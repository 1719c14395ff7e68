/*
 * Plain holder for a sort area code and a current location code, with a list of the same type so
 * that entries can nest as a tree.
 */
package com.jalvovik.mdm.service.vo;

import java.util.List;

public class MdmSortAreaTestDataVo implements ValueObject {

	private String sortAreaCode;

	private String currentLocationCode;

	/**
	 * Null until set; the setter stores the caller's list reference and the getter returns that
	 * same reference.
	 */
	private List<MdmSortAreaTestDataVo> innerSortAreas;

	public String getSortAreaCode() {
		return sortAreaCode;
	}

	public void setSortAreaCode( final String sortAreaCode ) {
		this.sortAreaCode = sortAreaCode;
	}

	public String getCurrentLocationCode() {
		return currentLocationCode;
	}

	public void setCurrentLocationCode( final String currentLocationCode ) {
		this.currentLocationCode = currentLocationCode;
	}

	public List<MdmSortAreaTestDataVo> getInnerSortAreas() {
		return innerSortAreas;
	}

	public void setInnerSortAreas( final List<MdmSortAreaTestDataVo> innerSortAreas ) {
		this.innerSortAreas = innerSortAreas;
	}

}
