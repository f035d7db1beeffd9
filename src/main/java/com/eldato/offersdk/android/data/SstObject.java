/*
 * Carries one reported action on an offer, together with the session, app and device details that
 * go with it. It is filled through setters and read back through getters. Nothing is checked or
 * defaulted here: strings start null and ints start 0 until they are set. toString writes every
 * field in a fixed order on one line for logging.
 */
package com.eldato.offersdk.android.data;

public final class SstObject
{

    /**
     * Stored as an int, while OfferInfo keeps its offer id as a String, so callers must convert
     * between them.
     */
    private int offerId;
    private int position;
    private String sessionId;
    private String appKey;
    private int adType;
    private int actionType;
    /**
     * The action time and event time are plain strings, and no date format is enforced here.
     */
    private String actionTime;
    /**
     * An int flag rather than a boolean; any value is accepted as given.
     */
    private int testMode;

    private String eventTime;
    private String phoneNumber;
    private String channelId;
    private String versionCode;

    private String developerId;
    private String adUserId;

    public SstObject()
    {
    }

    public final String getDeveloperId()
    {
        return developerId;
    }

    public final void setDeveloperId(String s)
    {
        developerId = s;
    }

    public final void setOfferId(int i)
    {
        offerId = i;
    }

    public final String getAdUserId()
    {
        return adUserId;
    }

    public final void setAdUserId(String s)
    {
        adUserId = s;
    }

    public final void setPosition(int i)
    {
        position = i;
    }

    public final String getVersionCode()
    {
        return versionCode;
    }

    public final void setAdType(int i)
    {
        adType = i;
    }

    public final void setVersionCode(String s)
    {
        versionCode = s;
    }

    public final int getOfferId()
    {
        return offerId;
    }

    public final void setActionType(int i)
    {
        actionType = i;
    }

    public final void setSessionId(String s)
    {
        sessionId = s;
    }

    public final int getPosition()
    {
        return position;
    }

    public final void setTestMode(int i)
    {
        testMode = i;
    }

    public final void setAppKey(String s)
    {
        appKey = s;
    }

    public final String getSessionId()
    {
        return sessionId;
    }

    public final void setActionTime(String s)
    {
        actionTime = s;
    }

    public final String getAppKey()
    {
        return appKey;
    }

    public final void setEventTime(String s)
    {
        eventTime = s;
    }

    public final int getAdType()
    {
        return adType;
    }

    public final void setPhoneNumber(String s)
    {
        phoneNumber = s;
    }

    public final int getActionType()
    {
        return actionType;
    }

    public final void setChannelId(String s)
    {
        channelId = s;
    }

    public final String getActionTime()
    {
        return actionTime;
    }

    public final int getTestMode()
    {
        return testMode;
    }

    public final String getEventTime()
    {
        return eventTime;
    }

    public final String getPhoneNumber()
    {
        return phoneNumber;
    }

    public final String getChannelId()
    {
        return channelId;
    }

    @Override
    public final String toString()
    {
        // The labels do not always match the field names, e.g. eventTime appears as "eventime" and
        // channelId as "chanelid". Anything that parses this text must use the labels exactly as
        // written.
        return (new StringBuilder("SSTObject [offer_id=")).append(offerId).append(", position=").append(position).append(", sessionid=").append(sessionId).append(", app_key=").append(appKey).append(", adtype=").append(adType).append(", actiontype=").append(actionType).append(", actiontime=").append(actionTime).append(", testmode=").append(testMode).append(", eventime=").append(eventTime).append(", phonenumber=").append(phoneNumber).append(", chanelid=").append(channelId).append(", versionCode=").append(versionCode).append(", developerid=").append(developerId).append(", aduserid=").append(adUserId).append("]").toString();
    }
}
