package com.jalvovik.mdm.service.vo;

/**
 * The status of a web service response: code, description and timestamp, as text.
 */
public class MetaWsResponseStatus {

    private String code;
    private String description;
    private String timestamp;

    /**
     * @return the status code, e.g. MdmResponse.SUCCESS, or null when the response has none
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code the status code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the status description, or null
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the status description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param timestamp the status timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
