/*
 * Keeps the signed-in user's session in one shared instance and wraps the account and token calls
 * to the server. Each request method builds a JSON string or request model, hands it to
 * HttpManager, and reports back through OnUserAgentListener with a UserAgentType, a success flag
 * and a payload whose shape depends on the call. A successful login or token refresh replaces the
 * stored UserInfo and the token type used as the header prefix, which getHeaderToken then joins to
 * the access token. A successful account deletion or a call to releaseUserInfo clears the session,
 * after which the token getters throw UserTokenException.
 */
package com.priveria.libs.hbird.auth;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.BaseHandlerWhat;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.exception.UserTokenException;
import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.ErrorHandler;
import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.ConfigUserModel;
import com.priveria.libs.hbird.net.http.model.GetAccessTokenReq;
import com.priveria.libs.hbird.net.http.model.GetRefreshTokenReq;
import com.priveria.libs.hbird.net.http.model.GetTokenModel;
import com.priveria.libs.hbird.subs.OnSubsciptionListener;
import com.priveria.libs.hbird.util.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgent {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance created, so every caller shares its session and token prefix.
     */
    public static volatile UserAgent instance = new UserAgent();
    private boolean cancelFlag = false;
    private String USERSTATUS_UNVERIFIED = "unverified";
    private String USERSTATUS_VERIFIED = "active";

    private String PREFIX_SEPARATOR = " ";
    /**
     * Default header prefix "bearer " used until a login or refresh response supplies its own
     * token type through initTokenInfomation.
     */
    private String PREFIX_TOKEN = "bearer" + PREFIX_SEPARATOR;

    /**
     * Current session. It is null before login, after releaseUserInfo and after a successful
     * account deletion; login and refreshToken replace it with a new object.
     */
    private UserInfo userInfo = null;
    BaseApplication baseApplication;

    public enum UserAgentType {
        LOGIN,
        LOGOUT,
        GET_TOKEN,
        REFRESH_TOKEN,
        CREATE_USER,
        DELETE_USER,
        CONFIG_USER,
        SEARCH_PASSWORD,
        CHANGE_PASSWORD
    }

    private UserAgent() {
        init();
    }

    public static UserAgent getInstance() {
        return instance;
    }

    public void init() {
    }

    /**
     * Optional; without it sendHandler drops LOGOUT_UNKNOWN signals.
     */
    public void setBaseHandler(BaseApplication baseApplication) {
        this.baseApplication = baseApplication;
    }

    public void requestCancel() {
        cancelFlag = true;
    }

    final HttpManager manager = HttpManager.getInstance();

    /**
     * Registers a new account, using the id as both login id and email, with fixed type and
     * location values. On success it goes straight into login with the same credentials, so the
     * listener then gets a LOGIN result carrying a UserInfo rather than a CREATE_USER one. On
     * failure it gets CREATE_USER with an array holding the numeric code and the server message.
     */
    public void createAccount(final String id, final String pwd, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("wid", id);
            tokenJobj.put("wpassword", pwd);
            tokenJobj.put("type", "aio");
            tokenJobj.put("location", "us-west-1");
            tokenJobj.put("email", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.CreateUser, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                if (result.isSuccess) {
                    login(id, pwd, listener);
                } else {
                    Object[] obj = new Object[2];
                    obj[0] = result.code.getRetNum();
                    obj[1] = result.message;
                    listener.onUserAgentListener(UserAgentType.CREATE_USER, result.isSuccess, obj);
                }
            }
        });
    }

    /**
     * Deletes the signed-in account once the server accepts the password. The listener is called
     * before the session is cleared, so it can still read getUserInfo inside the callback; the
     * payload is the result code object itself, not its number.
     */
    public void deleteAccount(String pwd, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("wpassword", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.DelUser, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                listener.onUserAgentListener(UserAgentType.DELETE_USER, result.isSuccess, result.code);
                if (result.isSuccess) {
                    // The log names UserAgent here because UserAgent.this is used, unlike the
                    // anonymous receiver's this in login.
                    releaseUserInfo(UserAgent.this.getClass());
                }
            }
        });
    }

    /**
     * Asks the server to handle a forgotten password for this email; the payload is null on
     * success and the numeric error code on failure.
     */
    public void searchPassword(String email, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.SearchUserPassword, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object obj = null;
                if (!result.isSuccess) {
                    obj = result.code.getRetNum();
                }
                listener.onUserAgentListener(UserAgentType.LOGIN, result.isSuccess, obj);
            }
        });
    }

    public void changePassword(String pwd, String newPwd, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("oldWpassword", pwd);
            tokenJobj.put("newWpassword", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.ChangeUserPassword, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                listener.onUserAgentListener(UserAgentType.CHANGE_PASSWORD, result.isSuccess, result.code);
            }
        });
    }

    /**
     * Follows the same payload rules as searchPassword: null on success, numeric error code on
     * failure.
     */
    public void requestEmail(String email, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.RequestEmail, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object obj = null;
                if (!result.isSuccess) {
                    obj = result.code.getRetNum();
                }
                listener.onUserAgentListener(UserAgentType.LOGIN, result.isSuccess, obj);
            }
        });
    }

    /**
     * Exchanges id and password for tokens. On success the old session is dropped and a new
     * UserInfo is built from the response; the email counts as verified only when userStatus
     * equals "active", so "unverified" or any other status yields false. On failure the payload is
     * an array of the numeric code and the server message.
     */
    public void login(final String id, final String pwd, final OnUserAgentListener listener) {
        final GetAccessTokenReq req = new GetAccessTokenReq(id, pwd);
        manager.request(HttpRequest.RequestInfo.GetToken, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                LOG.e("user agent login", result.isSuccess, result.message);
                Object o = null;
                if (result.isSuccess) {
                    GetTokenModel data = (GetTokenModel) result.parseResult;
                    boolean isVerified = USERSTATUS_VERIFIED.equals(data.userStatus);
                    // Inside the receiver, this is the anonymous class, so the log names that
                    // class rather than UserAgent.
                    releaseUserInfo(this.getClass());
                    userInfo = new UserInfo(data.userId, data.access_token, data.refresh_token, isVerified);
                    o = userInfo;
                    // Runs after the new session is stored so the next getHeaderToken uses the
                    // server's token type; for example, token_type "Bearer" and access token "abc"
                    // give "Bearer abc".
                    initTokenInfomation(data.token_type);
                } else {
                    Object[] obj = new Object[2];
                    obj[0] = result.code.getRetNum();
                    obj[1] = result.message;
                    o = obj;
                }
                listener.onUserAgentListener(UserAgentType.LOGIN, result.isSuccess, o);
            }
        });

    }

    public void logout() {

    }

    /**
     * Sends the device push token to the server with the OS fixed to android; the listener gets
     * the success flag and a null payload.
     */
    public void putPushToken(String pushToken, final OnUserAgentListener listener) {
        JSONObject tokenJobj = new JSONObject();
        try {
            tokenJobj.put("mobileOs", "android");
            tokenJobj.put("mobilePushToken", pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = tokenJobj.toString();
        manager.request(HttpRequest.RequestInfo.SetPushToken, strJson, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object obj = null;
                boolean isSuccess = result.isSuccess;
                LOG.d("result.isSuccess = " + result.isSuccess);
                listener.onUserAgentListener(UserAgentType.LOGIN, result.isSuccess, obj);
            }
        });
    }

    /**
     * Needs an existing session for its refresh token. Without one, the listener is called at
     * once, before any request is made, with the number of NG. A successful response replaces the
     * session exactly as login does.
     */
    public void refreshToken(final OnUserAgentListener listener) {
        if (userInfo != null) {
            final GetRefreshTokenReq req = new GetRefreshTokenReq(userInfo.refreshToken);
            manager.request(HttpRequest.RequestInfo.RefreshToken, req, new OnHttpReciever() {
                @Override
                public void onRequestResult(HttpResult result) {
                    Object obj = null;
                    if (result.isSuccess) {
                        GetTokenModel data = (GetTokenModel) result.parseResult;
                        boolean isVerified = USERSTATUS_VERIFIED.equals(data.userStatus);
                        releaseUserInfo(this.getClass());
                        userInfo = new UserInfo(data.userId, data.access_token, data.refresh_token, isVerified);
                        obj = userInfo;
                        initTokenInfomation(data.token_type);
                    } else {
                        obj = result.code.getRetNum();
                    }
                    listener.onUserAgentListener(UserAgentType.REFRESH_TOKEN, result.isSuccess, obj);
                }
            });
        } else {
            listener.onUserAgentListener(UserAgentType.REFRESH_TOKEN, false, ErrorHandler.HttpErrorCode.NG.getRetNum());
        }
    }

    /**
     * Fetches user settings only when a session exists. Success also requires the session to still
     * exist when the response arrives, so a session cleared in between is reported as a failure
     * carrying the response code.
     */
    public void configUser(final OnUserAgentListener listener) {
        if (userInfo != null) {
            manager.request(HttpRequest.RequestInfo.GetConfigUser, new BaseModel(), new OnHttpReciever() {
                @Override
                public void onRequestResult(HttpResult result) {
                    Object obj = null;
                    boolean isSuccess = result.isSuccess && userInfo != null;
                    if (isSuccess) {
                        obj = result.parseResult;
                        ConfigUserModel data = (ConfigUserModel) obj;

                        // Expects the response to include an mqtt block, while turn is optional. A
                        // missing turn block is stored as an empty domain and port -1.
                        userInfo.setUserConfig(data.mqtt.keepaliveInterval,
                                data.turn == null ? "" : data.turn.domain,
                                data.turn == null ? -1 : data.turn.port);

                        // 사용자가 보유한 디바이스 리스팅 요청
                        DeviceManager.getInstance().init();
                    } else {
                        obj = result.code.getRetNum();
                    }
                    listener.onUserAgentListener(UserAgentType.CONFIG_USER, isSuccess, obj);
                }
            });
        } else {
            listener.onUserAgentListener(UserAgentType.CONFIG_USER, false, ErrorHandler.HttpErrorCode.NG.getRetNum());
        }
    }

    /**
     * Requests the subscription list with no request body. The listener is called only on success,
     * so a failed request produces no callback.
     */
    public void getSubscriptionList(final OnSubsciptionListener listener) {
        manager.request(HttpRequest.RequestInfo.GetSubsList, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                if (result.isSuccess) {
                    listener.onSubscriptionListener(result.isSuccess, result.parseResult);
                }
            }
        });
    }

    /**
     * Stores tokenType plus a space as the prefix that both header getters prepend.
     */
    private void initTokenInfomation(String tokenType) {
        PREFIX_TOKEN = tokenType + PREFIX_SEPARATOR;
    }

    public SubscriptionInfo subs;

    /**
     * Builds the authorization header value from the prefix and the access token. With no session
     * or no access token, it signals LOGOUT_UNKNOWN and throws, so callers must handle
     * UserTokenException instead of receiving null.
     */
    public String getHeaderToken() throws UserTokenException {
        if (userInfo == null || userInfo.getAccessToken() == null) {
            LOG.e("=-=-==-=-=-=-=-=-=-=-");
            LOG.e("USER INFO IS NULL!!!");
            LOG.e("=-=-==-=-=-=-=-=-=-=-");
            // LOGOUT_UNKNOWN
            sendHandler(BaseHandlerWhat.LOGOUT_UNKNOWN);
            LOG.e("LOGOUT_UNKNOWN", userInfo);
            throw new UserTokenException();
        }
        return PREFIX_TOKEN + userInfo.getAccessToken();
    }

    /**
     * Does nothing until setBaseHandler has supplied an application.
     */
    private void sendHandler(int what) {
        if (baseApplication != null) {
            baseApplication.sendMessage(what);
        }
    }

    /**
     * Returns the refresh token behind the same prefix. When no session or access token exists, it
     * throws UserTokenException without sending LOGOUT_UNKNOWN.
     */
    public String getRefreshToken() throws UserTokenException {
        if (userInfo == null || userInfo.getAccessToken() == null) {
            LOG.e("LOGOUT_UNKNOWN", userInfo);
            throw new UserTokenException();
        }
        return PREFIX_TOKEN + userInfo.getRefreshToken();
    }

    /**
     * Sends LOGOUT_UNKNOWN when the session or its access token is missing, yet still returns the
     * stored value, which may be null.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null || userInfo.getAccessToken() == null) {
            LOG.e("LOGOUT_UNKNOWN", userInfo);
            // LOGOUT_UNKNOWN
            sendHandler(BaseHandlerWhat.LOGOUT_UNKNOWN);
        }
        return userInfo;
    }

    /**
     * Returns the same value as getUserInfo without sending any signal.
     */
    public UserInfo getUserNoErrorHandle() {
        return userInfo;
    }

    /**
     * Returns an empty string rather than null when nobody is signed in.
     */
    public String getUserId() {
        if (userInfo != null) {
            return userInfo.id;
        }
        return "";
    }

    /**
     * Clears the session. The cls argument only names the caller in the log, and null is accepted.
     */
    public void releaseUserInfo(Class cls) {
        LOG.e("releaseUserInfo", cls != null ? cls.getName() : "null cls");
        userInfo = null;
    }
}
