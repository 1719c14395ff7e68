package com.jalvovik.mdm.service.vo;

/**
 * checkTask request parameters
 */
public class MdmCheckTaskParametersVo extends MdmSoapObject implements ValueObject {

    private static final String METHOD_NAME = "mdmCheckTaskParametersVo";
    private static final String TASK_ID_PROPERTY = "taskId";

    /**
     * Creates the parameters, in no namespace.
     */
    public MdmCheckTaskParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * @param taskId the id of the server task to check
     */
    public void setTaskId(String taskId) {
        addProperty(TASK_ID_PROPERTY, taskId);
    }
}
