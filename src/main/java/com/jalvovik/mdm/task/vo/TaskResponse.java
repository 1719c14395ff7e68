package com.jalvovik.mdm.task.vo;

import java.util.ArrayList;

/**
 * Base of the task response VOs: the messages to show and the error code of a failed call.
 **/
public class TaskResponse
{
    private ArrayList<String> messages = new ArrayList<String>();
    private String responseError;

    /**
     * @param message a message to show
     */
    public void addMessage(String message)
    {
        messages.add(message);
    }

    /**
     * @return the messages (empty until one is added)
     */
    public ArrayList<String> getMessages()
    {
        return messages;
    }

    /**
     * @param messages the messages
     */
    public void setMessages(ArrayList<String> messages)
    {
        this.messages = messages;
    }

    /**
     * @return the status code of a failed call (e.g. MdmResponse.CREDENTIAL_ERROR), or null
     */
    public String getResponseError()
    {
        return responseError;
    }

    /**
     * @param responseError the status code of a failed call
     */
    public void setResponseError(String responseError)
    {
        this.responseError = responseError;
    }
}
