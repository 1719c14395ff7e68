package com.jalvovik.mdm.task.vo;

/**
 * Base of the task request VOs: the user and session the task calls the web service with.
 **/
public class TaskRequest
{
    private String userName;
    private String sessionId;

    /**
     * @return the user name
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @param userName the user name
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * @return the session id (auth token)
     */
    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * @param sessionId the session id (auth token)
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
}
