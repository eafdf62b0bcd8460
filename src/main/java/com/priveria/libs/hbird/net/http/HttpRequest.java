/*
 * Catalogues the HTTP endpoints as RequestInfo constants, each holding a relative path, an HTTP
 * verb, an authorization category, the model class for the response and a base host. The nested
 * RequestType enum supplies that category. Callers pick a constant and read its parts through the
 * getters. Paths containing %s markers are templates, so the markers have to be filled before the
 * path is joined to the host. Enum constants are single shared instances, so each constant's
 * fields act as fixed per-endpoint data for the whole program.
 */
package com.priveria.libs.hbird.net.http;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.net.BaseModel;
import com.priveria.libs.hbird.net.NetInfo.METHOD;
import com.priveria.libs.hbird.net.http.model.BoardNewCheckModel;
import com.priveria.libs.hbird.net.http.model.ConfigUserModel;
import com.priveria.libs.hbird.net.http.model.CreateUserModel;
import com.priveria.libs.hbird.net.http.model.GetBoardModel;
import com.priveria.libs.hbird.net.http.model.GetDayRecordListModel;
import com.priveria.libs.hbird.net.http.model.GetDeviceListModel;
import com.priveria.libs.hbird.net.http.model.GetDeviceOrdersModel;
import com.priveria.libs.hbird.net.http.model.GetDevicePushModel;
import com.priveria.libs.hbird.net.http.model.GetDeviceVersionModel;
import com.priveria.libs.hbird.net.http.model.GetEmergencyNoticeModel;
import com.priveria.libs.hbird.net.http.model.GetEventListModel;
import com.priveria.libs.hbird.net.http.model.GetEventVideoListModel;
import com.priveria.libs.hbird.net.http.model.GetSubsListModel;
import com.priveria.libs.hbird.net.http.model.GetTextSearchModel;
import com.priveria.libs.hbird.net.http.model.GetTextSearchThumbModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseEnableListModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseEnableModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseListModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseTokenModel;
import com.priveria.libs.hbird.net.http.model.GetTokenModel;
import com.priveria.libs.hbird.net.http.model.SetDeviceNicknameModel;
import com.priveria.libs.hbird.net.http.model.SetDeviceOrderModel;
import com.priveria.libs.hbird.net.http.model.StorageTokenModel;
import com.priveria.libs.hbird.net.http.model.TurnTokenModel;

public class HttpRequest {
    
    /**
     * Authorization category stored on each RequestInfo and returned by getUseTokenType; this file
     * only stores it. AUTH is used only by GetToken, REFRESH_TOKEN only by RefreshToken and
     * NONE_NOPORT only by BoardNewCheck.
     */
    public enum RequestType {
        NONE,
        AUTH,
        TOKEN,
        REFRESH_TOKEN,
        NONE_NOPORT
    }
    
    /**
     * The constructor takes path, verb, category, model class and host in that order, so a new
     * entry must follow it. The %s markers follow String.format style; for example CheckEmail has
     * one marker and needs one value.
     */
    public enum RequestInfo {
        //Auth api
        GetToken("v1.0/oauth2/token", METHOD.POST, RequestType.AUTH, GetTokenModel.class, BaseInfo.HOST_AUTH),
        /**
         * Same path and verb as GetToken; only the RequestType differs, so the category, not the
         * URL, tells the two apart.
         */
        RefreshToken("v1.0/oauth2/token", METHOD.POST, RequestType.REFRESH_TOKEN, GetTokenModel.class, BaseInfo.HOST_AUTH),
        
        //Config info api
        GetConfigUser("v1.0/config/model/user", METHOD.GET, RequestType.TOKEN, ConfigUserModel.class, BaseInfo.HOST_CONFIG),
        
        //User api
        CreateUser("v1.0/users", METHOD.POST, RequestType.NONE, CreateUserModel.class, BaseInfo.HOST_API),
        RequestEmail("v1.0/users/verifyUserByEmail", METHOD.POST, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        SearchUserPassword("v1.0/users/resetPasswordByEmail", METHOD.POST, RequestType.NONE, BaseModel.class, BaseInfo.HOST_API),
        /**
         * ChangeUserPassword, GetUserInfo and DelUser share v1.0/user and differ only by verb.
         */
        ChangeUserPassword("v1.0/user", METHOD.PUT, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        GetUserInfo("v1.0/user", METHOD.GET, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        DelUser("v1.0/user", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        CheckEmail("v1.0/users/%s/checkEmail", METHOD.GET, RequestType.NONE, BaseModel.class, BaseInfo.HOST_API),
        
        //Device api
        GetConfigDevice("v1.0/config/model/device", METHOD.GET, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        GetDeviceList("v1.0/user/devices", METHOD.GET, RequestType.TOKEN, GetDeviceListModel.class, BaseInfo.HOST_API),
        AddDevice("v1.0/user/devices/%s", METHOD.POST, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        DelDevice("v1.0/user/devices/%s", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        /**
         * This pair shares one path and is told apart by GET versus PUT. The leading slash is part
         * of the stored path, and getPath returns it unchanged.
         */
        GetDeviceOrder("/v1.0/user/config/deviceOrders", METHOD.GET, RequestType.TOKEN, GetDeviceOrdersModel.class, BaseInfo.HOST_API),
        SetDeviceOrder("/v1.0/user/config/deviceOrders", METHOD.PUT, RequestType.TOKEN, SetDeviceOrderModel.class, BaseInfo.HOST_API),
        GetDeviceNickname("/v1.0/user/config/nicknames", METHOD.GET, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        SetDeviceNickname("/v1.0/user/config/nicknames", METHOD.PUT, RequestType.TOKEN, SetDeviceNicknameModel.class, BaseInfo.HOST_API),
        /**
         * Same path as AddDevice and DelDevice but with GET, so the verb alone separates it from
         * them.
         */
        DeviceOnOff("v1.0/user/devices/%s", METHOD.GET, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        
        //Event List
        GetEventList("v1.0/user/devices/%s/events", METHOD.GET, RequestType.TOKEN, GetEventListModel.class, BaseInfo.HOST_API),
        DeleteEvent("v1.0/user/devices/%s/events/%s", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        
        //Video List
        GetEVideoList("v1.0/user/devices/%s/evideos", METHOD.GET, RequestType.TOKEN, GetEventVideoListModel.class, BaseInfo.HOST_API),
        DelEVideoList("v1.0/user/devices/%s/evideos", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        /**
         * Same path and verb as GetEVideoList; only the model class differs, so the constant
         * chosen decides what getModelClass reports.
         */
        GetDayVideoList("v1.0/user/devices/%s/evideos", METHOD.GET, RequestType.TOKEN, GetDayRecordListModel.class, BaseInfo.HOST_API),
        
        //Storage Auth
        GetStorageToken("v1.0/storage1/user/token", METHOD.POST, RequestType.TOKEN, StorageTokenModel.class, BaseInfo.HOST_API),
        
        //Device Push
        GetDevicePush("v1.0/user/config/devices/%s/mobilePush", METHOD.GET, RequestType.TOKEN, GetDevicePushModel.class, BaseInfo.HOST_API),
        SetDevicePush("v1.0/user/config/devices/%s/mobilePush", METHOD.PUT, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        DelDevicePush("v1.0/user/config/devices/%s/mobilePush", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        
        //Text Search
        GetTextSearch("v1.0/user/devices/%s/objectDetection", METHOD.GET, RequestType.TOKEN, GetTextSearchModel.class, BaseInfo.HOST_API),
        GetTextSearchThumb("v1.0/user/devices/%s/objectDetection/%s", METHOD.GET, RequestType.TOKEN, GetTextSearchThumbModel.class, BaseInfo.HOST_API),
        
        //Get Device Version
        GetDeviceVersion("v1.0/user/devices/%s/firmware/check", METHOD.GET, RequestType.TOKEN, GetDeviceVersionModel.class, BaseInfo.HOST_API),
        
        //Device Share Info
        GetSubsList("v1.0/user/subscriptions", METHOD.GET, RequestType.TOKEN, GetSubsListModel.class, BaseInfo.HOST_API),
        DelSubsAllChannel("v1.0/user/subscriptions/%s/devices/%s", METHOD.DELETE, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        /**
         * Three markers, filled left to right: the values after subscriptions/, devices/ and
         * subdevices/.
         */
        AddSubsChannel("v1.0/user/subscriptions/%s/devices/%s/subdevices/%s", METHOD.POST, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),

        //Board List
        GetNoticePopup("/v1.0/contents/mobile/notice/%s/popupNotice", METHOD.GET, RequestType.NONE, GetBoardModel.class, BaseInfo.HOST_BOARD),
        GetNoticeList("/v1.0/contents/mobile/notice/%s/boardNotice", METHOD.GET, RequestType.NONE, GetBoardModel.class, BaseInfo.HOST_BOARD),
        GetFAQList("/v1.0/contents/mobile/notice/%s/FAQ", METHOD.GET, RequestType.NONE, GetBoardModel.class, BaseInfo.HOST_BOARD),
        /**
         * Unlike the other board entries, this one takes its host from HOST_BOARD_EMEGENCY.
         */
        GetEmergencyNotice("/v1.0/contents/mobile/help/%s/emergencyNotice", METHOD.GET, RequestType.NONE, GetEmergencyNoticeModel.class, BaseInfo.HOST_BOARD_EMEGENCY),
        
        //Time Lapse
        GetTimelapseEnableCount("/v1.0/user/devices/%s/timelapse", METHOD.GET, RequestType.TOKEN, GetTimelapseEnableModel.class, BaseInfo.HOST_API),
        GetTimelapseEnableList("/v1.0/user/timelapse", METHOD.GET, RequestType.TOKEN, GetTimelapseEnableListModel.class, BaseInfo.HOST_API),
        CreateTimelapseVideo("/v1.0/user/devices/%s/subdevices/%s/timelapse", METHOD.POST, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),
        /**
         * Same path and verb as GetTimelapseEnableList with a different model class.
         */
        GetTimelapseList("/v1.0/user/timelapse", METHOD.GET, RequestType.TOKEN, GetTimelapseListModel.class, BaseInfo.HOST_API),
        /**
         * Three markers in path order: device, subdevice, then the value after timelapse/.
         */
        GetTimelapseToken("/v1.0/user/devices/%s/subdevices/%s/timelapse/%s", METHOD.GET, RequestType.TOKEN, GetTimelapseTokenModel.class, BaseInfo.HOST_API),
        
        //Turn Server
        GetTurnToken("v1.0/turn/token", METHOD.POST, RequestType.TOKEN, TurnTokenModel.class, BaseInfo.HOST_TURN),

        //Set Push Token
        SetPushToken("v1.0/user/devices/mobilePushToken", METHOD.PUT, RequestType.TOKEN, BaseModel.class, BaseInfo.HOST_API),

        /**
         * Its path has no version prefix, and it shares its host constant with the board entries.
         */
        BoardNewCheck("/appl/cloud/newChk.do", METHOD.GET, RequestType.NONE_NOPORT, BoardNewCheckModel.class, BaseInfo.HOST_BOARD),
        
        /**
         * The semicolon ends the constant list. The trailing comma before it is legal Java, so
         * entries can be appended above it.
         */
        ;
        
        String path = null;
        /**
         * These fields are non-final and package-visible. A change made here by code in this
         * package is seen by every later getPath call on that constant.
         */
        String resultPath = null;
        String host;
        METHOD methodType;
        RequestType requestType;
        
        /**
         * This is a raw Class, so code that builds a model from it gets no compile-time type and
         * must cast.
         */
        Class retClass;
        
        /**
         * Argument order differs from field order: host comes last here.
         */
        RequestInfo(String path, METHOD methodType, RequestType requestType, Class retClass, String host) {
            this.path = path;
            this.methodType = methodType;
            this.requestType = requestType;
            this.retClass = retClass;
            
            // resultPath starts equal to path, so getPath returns the template with any %s markers
            // still in it.
            this.resultPath = path;
        	this.host = host;
        }
        
        public String getPath() {
            return resultPath;
        }
        
        public METHOD getMethodType() {
            return methodType;
        }
        
        /**
         * Returns the RequestType despite the method's name; for example GetDeviceList gives TOKEN
         * and CreateUser gives NONE.
         */
        public RequestType getUseTokenType() {
            return requestType;
        }
        
        public Class getModelClass() {
            return retClass;
        }
        
        public String getHost() {
            return host;
        }
    }
}
