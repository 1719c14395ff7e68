package com.jalvovik.mdm.service.vo;

public class MdmCheckSortAreaParametersVo extends MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "mdmCheckSortAreaParametersVo";
    private static final String SORT_AREA_CODE_PROPERTY = "sortAreaCode";

    public MdmCheckSortAreaParametersVo() {
        super(MdmCheckSortAreaParametersVo.METHOD_NAME);
        // remove namespace prefix
        this.namespace = "";
    }

    /**
     * Set the sort area code.
     *
     * @param sortAreaCode the sortAreaCode to set.
     */
    public void setSortAreaCode(final String sortAreaCode) {
        // The code is sent only as a SOAP property and is not kept in a field, so there is no
        // getter.
        addProperty(SORT_AREA_CODE_PROPERTY, sortAreaCode);
    }

}
