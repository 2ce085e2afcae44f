package com.lorsaro.common;

/**
 * The game's callback methods that U3DInterface.SendMessage calls.
 */
public class MessageType {
    public static final String ON_GET_INFO = "OnGetInfo";
    public static final String ON_CHANGE_NET_STATE = "OnChangeNetState";
    public static final String ON_CLICK_RETRY = "OnClickRetry";
}
