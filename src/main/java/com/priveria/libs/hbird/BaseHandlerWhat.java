/*
 * Holds the message what codes 100 to 102 for logout outcomes sent through BaseHandler.
 */
package com.priveria.libs.hbird;

public class BaseHandlerWhat {

    public static final int LOGOUT_FORCE = 100;
    public static final int LOGOUT_NORMAL = 101;
    public static final int LOGOUT_UNKNOWN = 102;

    public BaseHandlerWhat()
    {

    }
}
