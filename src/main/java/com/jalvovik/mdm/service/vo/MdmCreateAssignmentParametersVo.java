package com.jalvovik.mdm.service.vo;

/**
 * Request object for creating an assignment. All values go into SOAP properties and none into
 * fields.
 */
public class MdmCreateAssignmentParametersVo extends MdmSoapObject implements ValueObject {
    private static final String METHOD_NAME = "mdmCreateAssignmentParametersVo";
    /**
     * The wire name is "assignField", not the constant's Java name.
     */
    private static final String ASSIGNMENT_FIELD_PROPERTY = "assignField";
    private static final String ORIGINATING_STOP_CODE_PROPERTY = "originatingStopCode";
    private static final String ASSIGN_TO_FIELD_PROPERTY = "toField";

    /**
     * Constructor.
     */
    public MdmCreateAssignmentParametersVo() {
        super(MdmCreateAssignmentParametersVo.METHOD_NAME);

        // remove namespace prefix
        namespace = "";
    }

    /**
     * Set the assignment field.
     *
     * @param assignField the assignField to set.
     */
    public void setAssignField(final String assignField) {
        // Unlike the master test data setters, there is no null check. The value is handed to
        // addProperty as given.
        addProperty(ASSIGNMENT_FIELD_PROPERTY, assignField);
    }

    /**
     * Set the originating stop code.
     *
     * @param originatingStopCode the originatingStopCode to set.
     */
    public void setOriginatingStopCode(final String originatingStopCode) {
        addProperty(ORIGINATING_STOP_CODE_PROPERTY, originatingStopCode);
    }

    /**
     * Set the assignment destination field.
     *
     * @param toField the toField to set.
     */
    public void setToField(final String toField) {
        addProperty(ASSIGN_TO_FIELD_PROPERTY, toField);
    }

}
