/*
 * Builds and runs HTTPS requests described by HttpRequest.RequestInfo. They run either on a shared
 * ten-thread pool with the result posted to the Android main thread, or synchronously through
 * executeRequest. getPath fills format placeholders in the request path from transient
 * PATH-annotated fields of a BasePathModel, and getParams turns the other public instance fields
 * into a URL-encoded query string. executeRequest picks the Authorization header by token type,
 * writes any JSON body for non-GET methods, and maps the HTTP status and body into an HttpResult
 * with an ErrorHandler code. Exceptions raised during the request are caught and turned into
 * failure codes rather than thrown.
 */
package com.priveria.libs.hbird.net.http;

import android.os.Handler;
import android.os.Looper;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.exception.UserTokenException;
import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.BasePathModel;
import com.priveria.libs.hbird.net.ErrorHandler;
import com.priveria.libs.hbird.net.NetInfo;
import com.priveria.libs.hbird.net.http.model.HttpErrorModel;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Http Executor.
 * THREAD POOL MODE
 */

public class HttpExecutor {

    /**
     * HttpURLConnection has no constant for 423, so it is declared here for the locked-account
     * branch of executeRequest.
     */
    private static final int HTTP_LOCKED = 423;

    /**
     * use thead poll
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Port Number
     */
    private int serverPort = 443; // Default Port Number

    /**
     * Hotname Verifier
     */
    final static HostnameVerifier hostNameVerifier = new HostnameVerifier() {
        // Accepts a host only if it equals the String value of some public field of BaseInfo whose
        // name starts with HOST_, and the platform default verifier also accepts the session.
        // HOST_ fields that do not hold a String are ignored.
        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean verify = false;
            try {
                Field[] fields = BaseInfo.class.getFields();
                for(Field field : fields) {
                    if(!field.getName().startsWith("HOST_")) {
                        continue;
                    }
                    Object objValue = field.get(BaseInfo.class);
                    if(objValue instanceof String) {
                        if(objValue.equals(hostname)) {
                            verify = true;
                            break;
                        }
                    }
                }

                // Logs the requested host, the peer host of the session and the match result.
                LOG.e(hostname, session.getPeerHost(), verify, false);

                return verify && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return verify;
        }
    };

    /**
     * Returns at once because the work is queued on the static pool. Up to ten requests run at the
     * same time across all HttpExecutor instances, and further ones wait in the queue. The Future
     * is not kept, so the result reaches the caller only through the listener.
     */
    public void sendRequest(HttpRequest.RequestInfo rInfo, BaseModel addParams, String jsonBody, OnHttpReciever listener) {
        executor.submit(new CallableImpl(rInfo, addParams, jsonBody, listener));
    }

    /**
     * Carries the arguments of one request from sendRequest to a pool thread.
     */
    public class CallableImpl implements Callable<HttpResult> {

        HttpRequest.RequestInfo rInfo;
        BaseModel addParams;
        String body;
        OnHttpReciever listener;

        public CallableImpl(HttpRequest.RequestInfo rInfo, BaseModel addParams, String jsonBody, OnHttpReciever listener) {
            this.rInfo = rInfo;
            this.addParams = addParams;
            this.body = jsonBody;
            this.listener = listener;
        }

        /**
         * Runs on a pool thread. executeRequest blocks for the whole exchange, then the result is
         * handed to the main thread, so the listener is never called on the pool thread.
         */
        @Override
        public HttpResult call() throws Exception {
            HttpResult result = executeRequest(rInfo, addParams, body);
            sendResultUIThread(listener, result);
            return result;
        }
    }

    /**
     * Substitutes path values into rawPath, which is a String.format pattern. Only fields declared
     * on the model's own class count, because getDeclaredFields does not see inherited ones. Of
     * those, only transient fields with a PATH AnnotationType and a non-null value are used.
     * Values are stored by index and read back as indices 0 to n-1, so indices must start at 0
     * with no gaps, and values must be Strings. A gap gives a null argument. Example:
     * "/devices/%s/users/%s" with index 0 "d1" and index 1 "u7" becomes "/devices/d1/users/u7".
     */
    private String getPath(String rawPath, BaseModel param) {
        if(param == null)
            return rawPath;

        // Models that are not BasePathModel subclasses have no path fields, so rawPath is returned
        // unformatted.
        if(param instanceof BasePathModel == false) { //해당 클래스는 Path를 가지지 않는다.
            return rawPath;
        }

        StringBuilder reqPath = new StringBuilder();

        Field[] fields = param.getClass().getDeclaredFields();

        //HashMap을 이용하여 정렬 ----------------------------------------//
        HashMap<Integer, Object> mapOfPath = new HashMap<Integer, Object>();
        // With no declared fields at all, rawPath is returned without passing through
        // String.format.
        if(fields.length > 0) {
            for(Field field : fields) {
                // Transient marks a path field. getParams skips transient fields, so a value goes
                // into either the path or the query, never both.
                if(Modifier.isTransient(field.getModifiers())) { //Transient 변수만 취급
                    try {
                        Object value = field.get(param);
                        if(value == null) {
                            continue;
                        }

                        if(value instanceof String) {
                            String sStr = (String) value;
                            if(sStr == NetInfo.NONE_STRING) {
                                continue;
                            }
                        }

                        AnnotationType annoType = field.getAnnotation(AnnotationType.class);
                        if(annoType == null) {
                            continue;
                        }

                        AnnotationType.FType type = annoType.type();
                        int idx = annoType.index();
                        // BODY and UNKNOWN fields are ignored here and, being transient, are also
                        // left out of the query.
                        switch(type) {
                            case PATH:
                                mapOfPath.put(idx, value);
                                break;
                            case BODY:
                            case UNKNOWN:
                                break;
                        }
                    } catch(Exception e) {
                        // A field that reflection is not allowed to read is skipped after its
                        // stack trace is printed.
                        e.printStackTrace();
                    }
                }
            }

            // When no PATH value was found, rawPath still goes through String.format with no
            // arguments, so escapes such as %% resolve the same way in both branches. A pattern
            // that expects arguments then throws, and executeRequest reports that as NG.
            if(mapOfPath.size() > 0) {
                String[] strsOfPath = new String[mapOfPath.size()];
                for(int i = 0; i < mapOfPath.size(); i++) {
                    strsOfPath[i] = (String)mapOfPath.get(i);
                }
                rawPath = String.format(rawPath, (Object[]) strsOfPath);
            } else {
                // path 가공 처리
                rawPath = String.format(rawPath);
            }
        }

        return rawPath;
    }

    /**
     * Builds the query string from the model's public fields, inherited ones included, in the
     * order Class.getFields returns them, which Java does not specify. Static and transient
     * fields, null values and Integer values equal to NetInfo.NONE_INT are left out, so
     * BaseModel.NONE_INT itself never appears. Each value is turned into text by string
     * concatenation and URL-encoded as UTF-8. Example: name "a b" and count 3 give
     * "?name=a+b&count=3". A model with nothing to send gives an empty string.
     */
    private String getParams(BaseModel param) {
        if(param == null)
            return "";

        StringBuilder strParams = new StringBuilder();
        //region Params
        Field[] fields = param.getClass().getFields();
        if(fields.length > 0) {
            boolean bFirst = true;
            for(Field field : fields) {
                if(!Modifier.isPublic(field.getModifiers())) {
                    continue;
                }
                if((Modifier.isStatic(field.getModifiers()))) {
                    continue;
                }
                if((Modifier.isTransient(field.getModifiers()))) {
                    continue;
                }

                try {
                    Object objValue = field.get(param);
                    if(objValue == null) {
                        continue;
                    }
                    if(objValue instanceof Integer) {
                        if(((Integer) objValue).intValue() == NetInfo.NONE_INT) {
                            continue;
                        }
                    } else if(objValue instanceof String) {
                        if(objValue == NetInfo.NONE_STRING) {
                            continue;
                        }
                    }

                    // The first parameter opens the query with ?, and later ones are joined with
                    // &.
                    strParams.append(bFirst ? "?" : "&");
                    if(bFirst) {
                        bFirst = false;
                    }
                    strParams.append(field.getName());
                    strParams.append("=");

                    // If encoding throws, the name is still appended, with an empty value.
                    String encoded = "";
                    try {
                        objValue = objValue + "";
                        encoded = URLEncoder.encode(String.valueOf(objValue), "UTF-8");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    strParams.append(encoded);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //endregion

        return strParams.toString();
    }

    /**
     * Runs one request synchronously on the calling thread. Failures are recorded in the returned
     * HttpResult instead of being thrown. The path comes from getPath plus getParams, so the
     * public non-transient fields of a path model also go into the query. isSuccess is set true
     * only for statuses 200, 201, 202 and 204.
     */
    public HttpResult executeRequest(HttpRequest.RequestInfo reqService, BaseModel param, String body) {
        /** base pamameter info**/
        HttpResult httpResultObject = new HttpResult();
        NetInfo.METHOD methodType = reqService.getMethodType();

        String serverUrl = reqService.getHost();

        int responseCode = 0;
        HttpURLConnection conn = null;
        URL url = null;
        try {
            String path = null;
            // Without a model there is no query to add, and getPath returns the raw path
            // unchanged.
            if(param != null) {
                path = getPath(reqService.getPath(), param) + getParams(param);
            } else {
                path = getPath(reqService.getPath(), param);
            }

            //------------------------------------//
            switch(reqService.getUseTokenType()) {
                // NONE_NOPORT builds the URL without a port, so the https default of 443 applies.
                // Every other token type passes serverPort, which is also 443.
                case NONE_NOPORT:
                    url = new URL("https", serverUrl, path);
                    break;
                default:
                    url = new URL("https", serverUrl, serverPort, path);
                    break;
            }

            if(url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                https.setHostnameVerifier(hostNameVerifier);
                conn = https;
            } else {
                conn = (HttpURLConnection)url.openConnection();
            }
            if(conn != null) {
                // Connect and read timeouts are each NetInfo.TIMEOUT, 30000 ms.
                conn.setConnectTimeout(NetInfo.TIMEOUT);
                conn.setReadTimeout(NetInfo.TIMEOUT);
                conn.setRequestMethod(methodType.name());

                conn.setRequestProperty("Content-Type", "application/json");
                String headerValue = "";

                // AUTH and REFRESH_TOKEN send the literal value authorization, and TOKEN sends the
                // header token from UserAgent. Any other type sends no Authorization header.
                switch(reqService.getUseTokenType()) {
                    default:
                        break;
                    case AUTH:
                        conn.setRequestProperty("Authorization", "authorization");
                        break;
                    case TOKEN:
                        headerValue = UserAgent.getInstance().getHeaderToken();
                        conn.setRequestProperty("Authorization", headerValue);
                        break;
                    case REFRESH_TOKEN:
                        conn.setRequestProperty("Authorization", "authorization");
                        break;
                }

                // Only GET skips the output setup. Every other method, HEAD and DELETE included,
                // enables output, but the body is written only when it is non-empty.
                switch(methodType) {
                    case GET:
                        /** no request body for GET **/
                        break;
                    default:
                        /** if intput stream, POST_PUT Method **/
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);

                        // Writing through getOutputStream opens the connection, so the method,
                        // headers and output flags must all be set before this point.
                        if(body != null && !"".equals(body)) {
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                            BufferedWriter writer = new BufferedWriter(outputStreamWriter);
                            writer.write(body);
                            writer.flush();
                            writer.close();
                        }
                        break;
                }

                // connect has no effect if writing the body already connected. getResponseCode
                // then sends the request if needed and waits for the status.
                conn.connect();
                responseCode = conn.getResponseCode();

                StringBuilder responseBuffer = new StringBuilder();
                BufferedReader temp = null;
                // The status decides which stream is read: success codes use the input stream, and
                // every other code uses the error stream.
                switch(responseCode) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // Lines are trimmed and joined with no separator, so line breaks and
                        // leading or trailing spaces in the body are lost before the text is
                        // parsed as JSON.
                        temp = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String getLine = "";
                        while((getLine = temp.readLine()) != null) {
                            responseBuffer.append(getLine.trim());
                        }
                        httpResultObject.isSuccess = true;
                        httpResultObject.code = ErrorHandler.HttpErrorCode.SUCCESS;
                        httpResultObject.message = responseBuffer.toString();

                        // An empty body, as a 204 gives, leaves parseResult unset. Otherwise Gson
                        // maps the text to the request's model class.
                        if(httpResultObject.message != null && !"".equals(httpResultObject.message)) {
                            httpResultObject.parseResult = StringUtil.getGson().fromJson(httpResultObject.message, reqService.getModelClass());
                        }
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_CONFLICT:
                    case HttpURLConnection.HTTP_PRECON_FAILED:
                        // For these client and server errors the body is read as HttpErrorModel
                        // JSON, and its message picks the ErrorHandler code. For example,
                        // "UserNotExists" gives UserNotExists and an unknown message gives NG.
                        // With an empty body, code and message are not set here.
                        temp = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String getErrorLine = "";
                        while((getErrorLine = temp.readLine()) != null) {
                            responseBuffer.append(getErrorLine.trim());
                        }
                        httpResultObject.isSuccess = false;

                        if(responseBuffer.length() > 0) {
                            httpResultObject.parseResult = StringUtil.getGson().fromJson(responseBuffer.toString(), HttpErrorModel.class);
                        }

                        // error code parsing
                        if(httpResultObject.parseResult != null) {
                            httpResultObject.code = ErrorHandler.getErrorType(((HttpErrorModel)httpResultObject.parseResult).message);
                            httpResultObject.message = ((HttpErrorModel)httpResultObject.parseResult).message;
                        }
                        break;
                    // A 423 with a parsed body is always reported as AccountLocked, whatever
                    // message the server sent; the message is still copied.
                    case HTTP_LOCKED:
                        temp = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String getUserErrorLine = "";
                        while((getUserErrorLine = temp.readLine()) != null) {
                            responseBuffer.append(getUserErrorLine.trim());
                        }
                        httpResultObject.isSuccess = false;

                        if(responseBuffer.length() > 0) {
                            httpResultObject.parseResult = StringUtil.getGson().fromJson(responseBuffer.toString(), HttpErrorModel.class);
                        }

                        // error code parsing
                        if(httpResultObject.parseResult != null) {
                            httpResultObject.code = ErrorHandler.HttpErrorCode.AccountLocked;
                            httpResultObject.message = ((HttpErrorModel)httpResultObject.parseResult).message;
                        }
                        break;
                    // Any other status becomes CONNERROR, with the raw trimmed error body as the
                    // message and no parsed result.
                    default:
                        temp = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        String getErrorConnLine = "";
                        while((getErrorConnLine = temp.readLine()) != null) {
                            responseBuffer.append(getErrorConnLine.trim());
                        }
                        httpResultObject.isSuccess = false;
                        httpResultObject.parseResult = null;
                        httpResultObject.code = ErrorHandler.HttpErrorCode.CONNERROR;
                        httpResultObject.message = responseBuffer.toString();
                        break;
                }
                if(temp != null) {
                    temp.close();
                }
                // The response code and reqService are stored only when the server answered. The
                // catch blocks set reqService but not the response code.
                httpResultObject.HttpResponseCode = responseCode;
                httpResultObject.reqService = reqService;
            } else {
                httpResultObject.isSuccess = false;
                httpResultObject.parseResult = null;
                httpResultObject.code = ErrorHandler.HttpErrorCode.NG;
                httpResultObject.message = "";
                httpResultObject.reqService = reqService;
            }
        } catch(UserTokenException uTExeption) {
            // A UserTokenException thrown anywhere in the request is reported as UserTokenError.
            // This catch must stay before the general Exception catch.
            uTExeption.printStackTrace();
            httpResultObject.isSuccess = false;
            httpResultObject.parseResult = null;
            httpResultObject.code = ErrorHandler.HttpErrorCode.UserTokenError;
            httpResultObject.message = "";
            httpResultObject.reqService = reqService;
        } catch(Exception e) {
            // Any other failure, such as a network error, a timeout or JSON that cannot be parsed,
            // is reported as NG with an empty message.
            e.printStackTrace();
            httpResultObject.isSuccess = false;
            httpResultObject.parseResult = null;
            httpResultObject.code = ErrorHandler.HttpErrorCode.NG;
            httpResultObject.message = "";
            httpResultObject.reqService = reqService;
        } finally {
            // Disconnect runs on every path, success or failure, once a connection object exists.
            if(conn != null) {
                conn.disconnect();
            }
        }

        // Logging runs after cleanup. url is null and responseCode is 0 when the failure came
        // before those were set.
        printLog(url, responseCode, body, httpResultObject);

        return httpResultObject;
    }

    /**
     * Writes one warning-level block between separator lines. It holds the URL, the body if there
     * is one, the status if one was received, and the result code with its message.
     */
    private void printLog(URL url, int responseCode, String jsonParams, HttpResult httpResultObject) {
        StringBuffer debugBuffer = new StringBuffer();
        debugBuffer.append("==================================================================================================================");
        debugBuffer.append("\n");
        if(url != null)
            debugBuffer.append("request:"+url.toString());
        else
            debugBuffer.append("request:"+url);
        debugBuffer.append("\n");

        if(jsonParams != null) {
            debugBuffer.append("request body:"+jsonParams);
            debugBuffer.append("\n");
        }

        if(responseCode != 0) {
            debugBuffer.append("response code:"+responseCode);
            debugBuffer.append("\n");
        }

        if(httpResultObject != null) {
            debugBuffer.append("result:[" + httpResultObject.code + "]" + httpResultObject.message.toString());
        } else {
            debugBuffer.append("result:"+httpResultObject);
        }
        debugBuffer.append("\n");
        debugBuffer.append("------------------------------------------------------------------------------------------------------------------");
        LOG.w(debugBuffer.toString());
    }

    /**
     * The Handler is bound to the main Looper, so the listener runs on the Android main thread;
     * with a null listener the result is dropped.
     */
    private void sendResultUIThread(final OnHttpReciever listener, final HttpResult result) {
        Handler taskHandler = new Handler(Looper.getMainLooper());
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onRequestResult(result);
                }
            }
        });
    }
}
