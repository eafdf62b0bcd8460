/*
 * Keeps a cache of devices and their cameras and wraps each device-related server call behind a
 * callback. Most public methods build a request object or JSON body and hand it to the shared
 * HttpManager. In the response callback they pass the caller's OnDeviceManagerListener three
 * things: a DeviceManagerType tag, the success flag, and either the parsed model (or values taken
 * from it) or the numeric error code. getList and renewList fill the map from the device-list
 * response, and setOrder and setNickname write the order and names the server confirms back into
 * the cached DeviceInfo objects. The getters return those same objects and re-sort their camera
 * lists in place. The two FromDevice methods query a device over MQTT using the cached device and
 * camera, so a list fetch has to come first.
 */
package com.priveria.libs.hbird.device;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.CameraNickname;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.device.model.DeviceNickname;
import com.priveria.libs.hbird.device.model.DeviceOrder;
import com.priveria.libs.hbird.device.model.SimpliSearchInfo;
import com.priveria.libs.hbird.device.model.TimelapseInfo;
import com.priveria.libs.hbird.device.model.VideoInfo;
import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.ConfigUserModel;
import com.priveria.libs.hbird.net.http.model.CreateTimelapseVideoReq;
import com.priveria.libs.hbird.net.http.model.DeviceIdReq;
import com.priveria.libs.hbird.net.http.model.GetDeviceListModel;
import com.priveria.libs.hbird.net.http.model.GetDeviceListReq;
import com.priveria.libs.hbird.net.http.model.GetDevicePushModel;
import com.priveria.libs.hbird.net.http.model.GetDeviceVersionModel;
import com.priveria.libs.hbird.net.http.model.GetEventListReq;
import com.priveria.libs.hbird.net.http.model.GetEventVideoListModel;
import com.priveria.libs.hbird.net.http.model.GetEventVideoListReq;
import com.priveria.libs.hbird.net.http.model.GetTextSearchModel;
import com.priveria.libs.hbird.net.http.model.GetTextSearchReq;
import com.priveria.libs.hbird.net.http.model.GetTextSearchThumbModel;
import com.priveria.libs.hbird.net.http.model.GetTextSearchThumbReq;
import com.priveria.libs.hbird.net.http.model.GetTimelapseEnableListModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseEnableModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseEnableReq;
import com.priveria.libs.hbird.net.http.model.GetTimelapseListEnableReq;
import com.priveria.libs.hbird.net.http.model.GetTimelapseListModel;
import com.priveria.libs.hbird.net.http.model.GetTimelapseListReq;
import com.priveria.libs.hbird.net.http.model.GetTimelapseStorageTokenReq;
import com.priveria.libs.hbird.net.http.model.GetTimelapseTokenModel;
import com.priveria.libs.hbird.net.http.model.SetDeviceNicknameModel;
import com.priveria.libs.hbird.net.http.model.SetDeviceOrderModel;
import com.priveria.libs.hbird.net.http.model.StorageTokenModel;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.MqttResult;
import com.priveria.libs.hbird.net.mqtt.OnMqttManagerListener;
import com.priveria.libs.hbird.net.mqtt.sunapi.RequestSunapi;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.CalendarReq;
import com.priveria.libs.hbird.net.mqtt.sunapi.model.TimelineReq;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is created eagerly and shared through getInstance. The constructor is private, so
 * the whole program works against one cache and one observer map.
 */
public class DeviceManager {
    public static volatile DeviceManager instance = new DeviceManager();

    /**
     * Devices keyed by deviceId. getList empties the map at the start of every response and
     * refills it, while renewList swaps in a fully built map only on success. Callers receive the
     * DeviceInfo values themselves, so their fields and camera lists are shared with this cache.
     */
    private HashMap<String, DeviceInfo> deviceListMap = new HashMap<String, DeviceInfo>();
    /**
     * Reused by getEventVideoList for every successful response: it is cleared and refilled. A
     * list handed to an earlier listener therefore changes when a later response arrives.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>();
    UserAgent userAgent;

    /**
     * Shared HTTP client. Every call here goes through it except the two FromDevice methods, which
     * go through MqttManager.
     */
    final HttpManager manager = HttpManager.getInstance();
    ConfigUserModel configUserModel;

    /**
     * Listeners keyed by an owner object, one listener per key. Only changeDeviceState notifies
     * them, through sendObserver.
     */
    HashMap<Object, OnDeviceManagerListener> observer = new HashMap<Object, OnDeviceManagerListener>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance(){
        return instance;
    }

    public void init() {
        userAgent = UserAgent.getInstance();
    }


    /**
     * Tag passed as the first argument of every OnDeviceManagerListener callback, telling the
     * listener which call produced the result. Note that setNickname reports GET_ORDER rather than
     * a tag of its own.
     */
    public enum DeviceManagerType {
        REGIST,
        GET_LIST,
        DELETE_DEVICE,
        SET_ORDER,
        GET_ORDER,
        CHECK_ONOFF,
        GET_EVENT_LIST,
        GET_VIDEO_LIST,
        GET_DAYRECORD_LIST,
        DELETE_VIDEO,
        GET_DEVICE_PUSH,
        SET_DEVICE_PUSH,
        DELETE_DEVICE_PUSH,

        GET_DEVICE_VERSION,

        GET_STORAGE_TOKEN,

        GET_TEXTSEARCH,
        GET_TEXTSEARCH_THUMBNAILL,

        GET_TIMELAPSE_ENABLE,
        GET_TIMELAPSE_ENABLE_LIST,
        CREATE_TIMELAPSE,
        GET_TIMELAPSE_LIST,
        GET_TIMELAPSE_STORAGE_TOKEN,
        GET_VIDEO_LIST_DEVICE,
        GET_DAYRECORD_LIST_DEVICE,
        CHANGE_STATE,
    }

    /**
     * Record kind sent as the first field of GetEventVideoListReq. Only Video is used in this
     * class.
     */
    public enum RequestRecordType {
        Audio("audio"),
        Video("video")
        ;
        String type = "";
        RequestRecordType(String type){
            this.type = type;
        }
        public String getType() {
            return type;
        }
    }

    /**
     * Maps the server's eventType string to a value. getEventVideoList picks the value whose
     * string equals the response field and otherwise falls back to All.
     */
    public enum EventType {
        Motion("MotionDetected"),

        All("All")

        ;

        String type = "";
        EventType(String type){
            this.type = type;
        }
        public String getType() {
            return type;
        }
    }

    /**
     * Collects every cached device through getDeviceInfo, which sorts each device's camera list by
     * display index in place. The devices are then sorted by index, ascending. The returned list
     * is new, but its entries are the cached DeviceInfo objects.
     */
    public ArrayList<DeviceInfo> getDeviceList(){
        ArrayList<DeviceInfo> listDevice = new ArrayList<DeviceInfo>();

        for(String key : deviceListMap.keySet()){
            DeviceInfo info = getDeviceInfo(key);
            listDevice.add(info);
        }

        if(listDevice.size() > 0) {
            Collections.sort(listDevice, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                    return (lhs.index > rhs.index) ? 1 : -1;
                }
            });
        }

        return listDevice;
    }

    /**
     * Same as getDeviceList, except each camera list is re-sorted by channel number. With channels
     * 1..cameraCount, cameraList.get(k) becomes channel k+1. Devices are still ordered by index.
     */
    public ArrayList<DeviceInfo> getDeviceListChannelSequence(){
        ArrayList<DeviceInfo> listDevice = new ArrayList<DeviceInfo>();

        for(String key : deviceListMap.keySet()){
            DeviceInfo info = getDeviceInfoChannelSequence(key);
            listDevice.add(info);
        }

        if(listDevice.size() > 0) {
            Collections.sort(listDevice, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                    return (lhs.index > rhs.index) ? 1 : -1;
                }
            });
        }

        return listDevice;
    }

    /**
     * Returns the cached DeviceInfo, or null for an unknown id. As a side effect its cameraList is
     * sorted in place by index, which changes the order every holder of that list sees until
     * getDeviceInfoChannelSequence sorts it by channel again.
     */
    public DeviceInfo getDeviceInfo(String deviceId) {
        DeviceInfo deviceInfo = deviceListMap.get(deviceId);

        if(deviceInfo != null){
            Collections.sort(deviceInfo.cameraList, new Comparator<CameraInfo>() {
                @Override
                public int compare(CameraInfo lhs, CameraInfo rhs) {
                    return (lhs.index > rhs.index) ? 1 : -1;
                }
            });
        }

        return deviceInfo;
    }

    /**
     * Returns the cached DeviceInfo with cameraList sorted in place by channelNum. Code that
     * addresses cameras by list position calls this first, so that position k means channel k+1:
     * setCloudChannel, setOrder, setNickname and the state carry-over in renewList.
     */
    public DeviceInfo getDeviceInfoChannelSequence(String deviceId) {
        DeviceInfo deviceInfo = deviceListMap.get(deviceId);

        if(deviceInfo != null){
            Collections.sort(deviceInfo.cameraList, new Comparator<CameraInfo>() {

                @Override
                public int compare(CameraInfo lhs, CameraInfo rhs) {
                    return (lhs.channelNum > rhs.channelNum) ? 1 : -1;
                }
            });
        }

        return deviceInfo;
    }

    /**
     * Finds a camera by its channel number rather than its list position, so it works whichever
     * sort ran last. A channel outside 1..cameraCount returns null without searching, for example
     * chNumber 0 or cameraCount + 1.
     */
    public CameraInfo getCameraInfo(String deviceId, int chNumber) {
        DeviceInfo deviceInfo = deviceListMap.get(deviceId);

        if(deviceInfo != null && chNumber > 0 && chNumber <= deviceInfo.cameraCount) {
            for(CameraInfo cameraInfo : deviceInfo.cameraList) {
                if(cameraInfo.channelNum == chNumber) {
                    return cameraInfo;
                }
            }
        }

        return null;
    }

    public void deleteDeviceList() {
        // Empties the map but keeps it, so every reader sees no devices until the next list
        // response.
        deviceListMap.clear();
    }

    /**
     * True when at least one camera of the device has isCloudCamera set. An unknown device gives
     * false.
     */
    public boolean isInterlockCloud(String deviceId) {
        DeviceInfo deviceInfo = deviceListMap.get(deviceId);

        if(deviceInfo != null) {
            for(CameraInfo cameraInfo : deviceInfo.cameraList) {
                if(cameraInfo.isCloudCamera) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resets the cloud and SimpliSearch flags on every camera, then sets both flags on each listed
     * channel. Channels are 1-based and mapped to list positions after the channel sort, so [1, 3]
     * marks positions 0 and 2. A channel of 0, or one above the camera count, gives an index
     * outside the list, and ArrayList.get throws IndexOutOfBoundsException.
     */
    public void setCloudChannel(String deviceId, ArrayList<Integer> channelList) {
        DeviceInfo deviceInfo = getDeviceInfoChannelSequence(deviceId);

        if(deviceInfo != null) {
            //allclear
            for(CameraInfo cameraInfo : deviceInfo.cameraList) {
                cameraInfo.isCloudCamera = false;
                cameraInfo.isSimpliSearchCamera = false;
            }
            //set
            for (int i = 0; i < channelList.size(); i++) {
                // Converts the 1-based channel to a 0-based list position, e.g. channel 2 becomes
                // position 1. This matches only because the list was just sorted by channel.
                int channel = channelList.get(i) - 1;
                deviceInfo.cameraList.get(channel).isCloudCamera = true;
                deviceInfo.cameraList.get(channel).isSimpliSearchCamera = true;
            }
        }
    }

    /**
     * Cloud flag of one channel. An unknown device, or a channel outside 1..cameraCount, gives
     * false.
     */
    public boolean isInterlockCloud(String deviceId, int chNumber) {
        DeviceInfo deviceInfo = deviceListMap.get(deviceId);

        if(deviceInfo != null && chNumber > 0 && chNumber <= deviceInfo.cameraCount) {
            for(CameraInfo cameraInfo : deviceInfo.cameraList) {
                if(cameraInfo.channelNum == chNumber) {
                    return cameraInfo.isCloudCamera;
                }
            }
        }

        return false;
    }

    /**
     * Adds a device on the server: did goes into the request object, and the credentials and
     * nickname go into a JSON body. On success the listener gets the parsed model. On failure it
     * gets Object[]{errorCode, message} under REGIST, whereas most other methods here pass the
     * bare error code.
     */
    public void regist(String did, String dname, String duser, String dpassword, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        JSONObject deviceJsonObject = new JSONObject();
        // If put throws, the stack trace is printed and the body is still sent with whatever
        // fields were set before the failure.
        try {
            deviceJsonObject.put("duser", duser);
            deviceJsonObject.put("dpassword", dpassword);
            deviceJsonObject.put("dnickname", dname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signUpJsonString = deviceJsonObject.toString();

        manager.request(HttpRequest.RequestInfo.AddDevice, deviceIdReq, signUpJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;
                } else {
                    res = new Object[] {result.code.getRetNum(), result.message};//errCode, message
                }

                listener.onDeviceManagerListener(DeviceManagerType.REGIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Fetches the device list and rebuilds the cache from the response in three passes. The first
     * creates one DeviceInfo per device with a camera per channel, the second applies the server
     * order, and the third applies the server nicknames. The listener gets GET_LIST with the
     * parsed model on success, or the error code on failure.
     */
    public void getList(final OnDeviceManagerListener listener) {
        GetDeviceListReq deviceListReq = new GetDeviceListReq();

        manager.request(HttpRequest.RequestInfo.GetDeviceList, deviceListReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {

                Object res;

                // The cache is emptied before the result is checked, so a failed request leaves no
                // devices cached.
                deviceListMap.clear();

                if(result.isSuccess) {
                    res = result.parseResult;//model
                    GetDeviceListModel model = (GetDeviceListModel)result.parseResult;
                    // Position in the response. It sets both the default name and the starting
                    // index, and it advances even for devices that are later skipped for an empty
                    // id.
                    int index = 0;
                    for(GetDeviceListModel.Data.Device device : model.data.devices) {
                        DeviceInfo info = new DeviceInfo();
                        info.id = device.deviceId;
                        info.cameraCount = device.maxSubdevices;

                        // A fresh DeviceInfo gets a 1-based default name: position 0 becomes
                        // Device01 and position 11 becomes Device12. The nickname pass below
                        // replaces it when the server sends a name for that device.
                        if(StringUtil.isEmpty(info.nickName)) {
                            info.nickName = String.format("Device%02d", index + 1);
                        }

                        info.index = index++;

                        // device.mqtt is read without a null check, so every listed device needs
                        // an mqtt entry.
                        info.wssUrl = device.mqtt.tls;

                        // Only subStream and mobileStream entries are read, and other types are
                        // ignored. A null mediaStream leaves the stream fields at their defaults.
                        // isMobileProfile is set only when a mobileStream entry exists.
                        if(device.mediaStream != null) {
                            for (GetDeviceListModel.Data.Device.MediaStream stream : device.mediaStream) {
                                if ("subStream".equals(stream.type)) {
                                    info.subStream = stream.profileNumber;
                                } else if ("mobileStream".equals(stream.type)) {
                                    info.mobileStream = stream.profileNumber;
                                    info.isMobileProfile = true;
                                }
                            }
                        }

                        // Comparing from the literal makes a missing mobilePush read as off
                        // instead of throwing.
                        info.mobilePush = "on".equals(device.mobilePush);

                        info.isPaidDevice = device.isPaid;
                        info.isDeviceSubscribed = device.deviceSubscribed;

                        // Channel Set
                        for (int i = 1; i <= info.cameraCount; i++) {
                            // Cameras are built in channel order 1..cameraCount, so a fresh list
                            // holds channel k+1 at position k, which the order pass relies on. A
                            // channel is a cloud camera if it appears in storageServiceSubdevices,
                            // and a SimpliSearch camera if it appears in
                            // simpliSearchServiceSubdevices; any SimpliSearch channel also marks
                            // the whole device. For example, with cameraCount 4 and a storage list
                            // of [2, 4], channels 2 and 4 become cloud cameras.
                            boolean isCloudCamera = false;
                            boolean isSimpliSearchCamera = false;

                            for (int j = 0; j < device.storageServiceSubdevices.length; j++) {
                                if (device.storageServiceSubdevices[j] == i) {
                                    isCloudCamera = true;
                                    break;
                                }
                            }

                            for (int j = 0; j < device.simpliSearchServiceSubdevices.length; j++) {
                                if (device.simpliSearchServiceSubdevices[j] == i) {
                                    isSimpliSearchCamera = true;
                                    info.isSimpliSearchDevice = true;
                                    break;
                                }
                            }

                            // The default camera name is ch plus the two-digit channel, e.g. ch03
                            // for channel 3.
                            CameraInfo cameraInfo = new CameraInfo(i, device.deviceId, i, String.format("ch%02d", i), isCloudCamera, isSimpliSearchCamera);
                            info.cameraList.add(cameraInfo);
                        }

                        // Devices with an empty id are parsed but not cached. They are therefore
                        // absent from the list and from the size comparisons below, though they
                        // still used up an index.
                        if(!StringUtil.isEmpty(device.deviceId)) {
                            deviceListMap.put(device.deviceId, info);
                        }
                    }



                    if(deviceListMap.size() > 0) {
                        // Order Set
                        if(deviceListMap.size() == model.data.deviceOrders.length) {
                            // Server order is applied only when the order list has exactly as many
                            // entries as were cached; otherwise each device keeps its response
                            // position as its index. The k-th order entry gets index k, and when
                            // the lengths match, the camera at position j gets subdeviceOrder[j].
                            // So [2, 0, 1] gives channel 1 index 2, channel 2 index 0 and channel
                            // 3 index 1. Each deviceId is looked up without a null check, so it
                            // must be a cached device.
                            int i = 0;
                            for(GetDeviceListModel.Data.DeviceOrder orderDevice : model.data.deviceOrders) {
                                DeviceInfo tempDeviceInfo = deviceListMap.get(orderDevice.deviceId);
                                tempDeviceInfo.index = i++;

                                if(tempDeviceInfo.cameraList.size() == orderDevice.subdeviceOrder.length) {
                                    for (int j = 0; j < tempDeviceInfo.cameraList.size(); j++) {
                                        tempDeviceInfo.cameraList.get(j).index = orderDevice.subdeviceOrder[j];
                                    }
                                }
                            }
                        }

                        // Name Set
                        if(model.data.deviceNicknames.length > 0) {
                            // Each nickname entry overwrites the device's default name. When it
                            // has one entry per camera, it names cameras by their 1-based
                            // subdeviceId, so "3" names position 2. An empty or non-positive id is
                            // skipped, and a non-numeric one makes Integer.parseInt throw
                            // NumberFormatException. The deviceId must be cached, because the
                            // lookup is not null-checked.
                            for(GetDeviceListModel.Data.Nickname nicknames : model.data.deviceNicknames) {
                                DeviceInfo tempDeviceInfo = deviceListMap.get(nicknames.deviceId);
                                tempDeviceInfo.nickName = nicknames.deviceNickname;

                                if(tempDeviceInfo.cameraList.size() == nicknames.subdeviceNicknames.length) {
                                    for (GetDeviceListModel.Data.Nickname.SubNickname subName : nicknames.subdeviceNicknames) {
                                        /// subdeviceId from 1 based.
                                        if(!"".equals(subName.subdeviceId) && Integer.parseInt(subName.subdeviceId) > 0) {
                                            tempDeviceInfo.cameraList.get(Integer.parseInt(subName.subdeviceId) - 1).nickName = subName.subdeviceNickname;
                                        }
                                    }
                                } else {
                                    // When the counts differ, every camera of the device gets cam
                                    // plus its two-digit channel, e.g. cam03, in place of the chNN
                                    // default.
                                    for (CameraInfo cameraInfo : tempDeviceInfo.cameraList){
                                        cameraInfo.nickName = String.format("cam%02d", cameraInfo.channelNum);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Failure passes only the numeric error code, and the cache stays empty after
                    // the clear above.
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_LIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Fetches the device list like getList, but builds a separate map and swaps it into the cache
     * only on success, so a failed request leaves the current devices in place. Device and camera
     * states from the previous cache are copied onto the new objects. The listener is told
     * GET_LIST, the same tag as getList.
     */
    public void renewList(final OnDeviceManagerListener listener) {
        GetDeviceListReq deviceListReq = new GetDeviceListReq();

        manager.request(HttpRequest.RequestInfo.GetDeviceList, deviceListReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {

                Object res;

                // Built aside, so readers of deviceListMap keep seeing the old devices until the
                // swap below.
                HashMap<String, DeviceInfo> tempDeviceMap = new HashMap<String, DeviceInfo>();

                if(result.isSuccess) {
                    res = result.parseResult;//model
                    GetDeviceListModel model = (GetDeviceListModel)result.parseResult;
                    int index = 0;
                    // Parsing matches getList.
                    for(GetDeviceListModel.Data.Device device : model.data.devices) {
                        DeviceInfo info = new DeviceInfo();
                        info.id = device.deviceId;
                        info.cameraCount = device.maxSubdevices;

                        if(StringUtil.isEmpty(info.nickName)) {
                            info.nickName = String.format("Device%02d", index + 1);
                        }

                        info.index = index++;

                        info.wssUrl = device.mqtt.tls;

                        if(device.mediaStream != null) {
                            for (GetDeviceListModel.Data.Device.MediaStream stream : device.mediaStream) {
                                if ("subStream".equals(stream.type)) {
                                    info.subStream = stream.profileNumber;
                                } else if ("mobileStream".equals(stream.type)) {
                                    info.mobileStream = stream.profileNumber;
                                    info.isMobileProfile = true;
                                }
                            }
                        }

                        info.mobilePush = "on".equals(device.mobilePush);

                        info.isPaidDevice = device.isPaid;
                        info.isDeviceSubscribed = device.deviceSubscribed;

                        // Channel Set
                        for (int i = 1; i <= info.cameraCount; i++) {
                            boolean isCloudCamera = false;
                            boolean isSimpliSearchCamera = false;

                            for (int j = 0; j < device.storageServiceSubdevices.length; j++) {
                                if (device.storageServiceSubdevices[j] == i) {
                                    isCloudCamera = true;
                                    break;
                                }
                            }

                            for (int j = 0; j < device.simpliSearchServiceSubdevices.length; j++) {
                                if (device.simpliSearchServiceSubdevices[j] == i) {
                                    isSimpliSearchCamera = true;
                                    info.isSimpliSearchDevice = true;
                                    break;
                                }
                            }

                            CameraInfo cameraInfo = new CameraInfo(i, device.deviceId, i, String.format("ch%02d", i), isCloudCamera, isSimpliSearchCamera);
                            info.cameraList.add(cameraInfo);
                        }

                        // Carry over the known states of a device that is already listed
                        DeviceInfo oldInfo = getDeviceInfoChannelSequence(info.id);
                        if(oldInfo != null) {
                            info.state = oldInfo.state;

                            // The old list has just been sorted by channel and the new one is
                            // built in channel order, so copying by position copies state channel
                            // for channel. Channels beyond the old camera count keep their default
                            // state.
                            ArrayList<CameraInfo> oldCameraInfo = oldInfo.cameraList;
                            if(oldCameraInfo != null) {
                                for(int i=0; i<info.cameraList.size(); i++) {
                                    if(i < oldCameraInfo.size()) {
                                        info.cameraList.get(i).state = oldCameraInfo.get(i).state;
                                    }
                                }
                            }
                        }

                        // As in getList, devices with an empty id are left out.
                        if(!StringUtil.isEmpty(device.deviceId)) {
                            tempDeviceMap.put(device.deviceId, info);
                        }
                    }



                    if(tempDeviceMap.size() > 0) {
                        // Order Set
                        if(tempDeviceMap.size() == model.data.deviceOrders.length) {
                            // Same order rule as getList. It applies only when the order list
                            // length equals the number of kept devices, and subdeviceOrder[j] goes
                            // to the camera at position j.
                            int i = 0;
                            for(GetDeviceListModel.Data.DeviceOrder orderDevice : model.data.deviceOrders) {
                                DeviceInfo tempDeviceInfo = tempDeviceMap.get(orderDevice.deviceId);
                                tempDeviceInfo.index = i++;

                                if(tempDeviceInfo.cameraList.size() == orderDevice.subdeviceOrder.length) {
                                    for (int j = 0; j < tempDeviceInfo.cameraList.size(); j++) {
                                        tempDeviceInfo.cameraList.get(j).index = orderDevice.subdeviceOrder[j];
                                    }
                                }
                            }
                        }

                        // Name Set
                        if(model.data.deviceNicknames.length > 0) {
                            // Same name rule as getList, and each nickname deviceId must be one of
                            // the kept devices.
                            for(GetDeviceListModel.Data.Nickname nicknames : model.data.deviceNicknames) {
                                DeviceInfo tempDeviceInfo = tempDeviceMap.get(nicknames.deviceId);
                                tempDeviceInfo.nickName = nicknames.deviceNickname;

                                if(tempDeviceInfo.cameraList.size() == nicknames.subdeviceNicknames.length) {
                                    for (GetDeviceListModel.Data.Nickname.SubNickname subName : nicknames.subdeviceNicknames) {
                                        /// subdeviceId from 1 based.
                                        if(!"".equals(subName.subdeviceId) && Integer.parseInt(subName.subdeviceId) > 0) {
                                            tempDeviceInfo.cameraList.get(Integer.parseInt(subName.subdeviceId) - 1).nickName = subName.subdeviceNickname;
                                        }
                                    }
                                } else {
                                    // When the counts differ, cameras get the device name plus
                                    // _cam and the channel, so a device named Lobby gives
                                    // Lobby_cam02 for channel 2. getList instead gives a plain
                                    // cam02.
                                    for (CameraInfo cameraInfo : tempDeviceInfo.cameraList){
                                        cameraInfo.nickName = tempDeviceInfo.nickName + String.format("_cam%02d", cameraInfo.channelNum);
                                    }
                                }
                            }
                        }
                    }

                    // The swap happens only here, after all passes, so the cache never holds a
                    // half-built list. Using clear and then putAll keeps the same map object.
                    deviceListMap.clear();

                    deviceListMap.putAll(tempDeviceMap);

                } else {
                    // On failure the old cache is left untouched.
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_LIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Removes a device on the server. The cache is not changed here, so the device disappears
     * locally only after a later getList or renewList.
     */
    public void deleteDevice(final String did, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        manager.request(HttpRequest.RequestInfo.DelDevice, deviceIdReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//Reponse model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.DELETE_DEVICE, result.isSuccess, res);
            }
        });
    }

    /**
     * Sends the full display order as {"deviceOrder":[{"deviceId":…,"subdeviceOrder":[…]}]} with
     * no request object. On success it writes the order the server sends back into the cached
     * devices. The listener gets SET_ORDER with the model or the error code.
     */
    public void setOrder(ArrayList<DeviceOrder> deviceOrderList, final OnDeviceManagerListener listener) {
        JSONObject deviceJsonObject = new JSONObject();

        try {
            JSONArray ccsDeviceArray = new JSONArray();

            for(DeviceOrder devOrder : deviceOrderList) {
                JSONObject devOder = new JSONObject();
                devOder.put("deviceId", devOrder.deviceId);

                JSONArray subOrders = new JSONArray();

                // Each camera order value is sent as a string, so [2, 0, 1] becomes ["2","0","1"].
                for(int orderIndex : devOrder.cameraOrderList){
                    subOrders.put("" + orderIndex);
                }

                devOder.put("subdeviceOrder", subOrders);

                ccsDeviceArray.put(devOder);
            }

            deviceJsonObject.put("deviceOrder", ccsDeviceArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signUpJsonString = deviceJsonObject.toString();

        manager.request(HttpRequest.RequestInfo.SetDeviceOrder, signUpJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//model
                    SetDeviceOrderModel model = (SetDeviceOrderModel)result.parseResult;

                    // The returned order is applied only when it covers as many devices as are
                    // cached. The k-th entry gets index k.
                    if(deviceListMap.size() > 0) {
                        // Order Set
                        if(deviceListMap.size() == model.data.deviceOrder.length) {
                            int i = 0;
                            for(SetDeviceOrderModel.Data.DeviceOrder orderDevice : model.data.deviceOrder) {
                                // Sorting by channel first makes camera position j equal channel
                                // j+1, so subdeviceOrder[j] lands on channel j+1. The deviceId
                                // must be cached, because the result is used without a null check.
                                DeviceInfo tempDeviceInfo = getDeviceInfoChannelSequence(orderDevice.deviceId);
                                tempDeviceInfo.index = i++;

                                if(tempDeviceInfo.cameraList.size() == orderDevice.subdeviceOrder.length) {
                                    for (int j = 0; j < tempDeviceInfo.cameraList.size(); j++) {
                                        tempDeviceInfo.cameraList.get(j).index = orderDevice.subdeviceOrder[j];
                                    }
                                }
                            }
                        }
                    }
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.SET_ORDER, result.isSuccess, res);
            }
        });
    }

    /**
     * Sends one device's nickname and its camera nicknames as a one-element JSON array. On success
     * it copies the camera names the server returns into the cache.
     */
    public void setNickname(DeviceNickname deviceNickName, final OnDeviceManagerListener listener) {
        JSONArray jsonArray = new JSONArray();

        try {
             // A null argument sends an empty array [].
             if(deviceNickName != null) {
                JSONObject jsonDeviceNickName = new JSONObject();

                jsonDeviceNickName.put("deviceId", deviceNickName.deviceId);
                jsonDeviceNickName.put("deviceNickname", deviceNickName.deviceNickname);

                JSONArray cameraArray = new JSONArray();

                for(CameraNickname channelNickName : deviceNickName.cameraNickList) {
                    JSONObject obj = new JSONObject();
                    obj.put("subdeviceId", channelNickName.subdeviceId);
                    obj.put("subdeviceNickname", channelNickName.subdeviceNickname);

                    cameraArray.put(obj);
                }

                jsonDeviceNickName.put("subdeviceNicknames", cameraArray);

                jsonArray.put(jsonDeviceNickName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String nickNameJsonString = jsonArray.toString();

        manager.request(HttpRequest.RequestInfo.SetDeviceNickname, nickNameJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//model
                    SetDeviceNicknameModel model = (SetDeviceNicknameModel)result.parseResult;

                    if(deviceListMap.size() > 0) {
                        // Name Set
                        if(deviceListMap.size() == model.data.nickNames.length) {
                            // Local names change only when the response lists as many devices as
                            // are cached. Each camera at channel position i takes
                            // subdeviceNicknames[i]. The device's own nickname is not updated
                            // here.
                            for(SetDeviceNicknameModel.Data.Nickname nickName : model.data.nickNames) {
                                DeviceInfo tempDeviceInfo = getDeviceInfoChannelSequence(nickName.deviceId);

                                if(tempDeviceInfo.cameraList.size() == nickName.subdeviceNicknames.length) {
                                    for (int i = 0; i < tempDeviceInfo.cameraList.size(); i++) {
                                        tempDeviceInfo.cameraList.get(i).nickName = nickName.subdeviceNicknames[i].subdeviceNickname;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    res = result.code.getRetNum();//errCode
                }

                // Reported under GET_ORDER, so a listener for this call must match that tag.
                listener.onDeviceManagerListener(DeviceManagerType.GET_ORDER, result.isSuccess, res);
            }
        });
    }

    /**
     * Asks the server for the device's on/off state. The parsed model goes to the listener
     * unchanged, under CHECK_ONOFF.
     */
    public void checkOnOff(String did, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        manager.request(HttpRequest.RequestInfo.DeviceOnOff, deviceIdReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//Onff model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.CHECK_ONOFF, result.isSuccess, res);
            }
        });
    }

    /**
     * Passes all four filters unchanged into GetEventListReq, and the parsed model is the result
     * under GET_EVENT_LIST.
     */
    public void getEventList(String did, String fromTimestamp, String counting, String eventType, final OnDeviceManagerListener listener) {
        GetEventListReq eventReq = new GetEventListReq(did, fromTimestamp, counting, eventType);

        manager.request(HttpRequest.RequestInfo.GetEventList, eventReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_EVENT_LIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Convenience overload that sends no event-type filter: it passes null as eventType.
     */
    public void getEventVideoList(String did, int chNumber, String fromTimestamp, String counting, String nxtTimestamp, final OnDeviceManagerListener listener) {
        getEventVideoList(did, chNumber, fromTimestamp, counting, null, nxtTimestamp, listener);
    }

    public void getEventVideoList(String did, int chNumber, String fromTimestamp, String counting, String eventType, String nxtTimestamp, final OnDeviceManagerListener listener) {
        // Requests video records in "noday" mode. The channel number is sent as a string, so 2
        // becomes "2".
        GetEventVideoListReq eventVideoListReq = new GetEventVideoListReq(RequestRecordType.Video.getType(),did, "noday", chNumber + "", fromTimestamp, counting, eventType, nxtTimestamp);

        manager.request(HttpRequest.RequestInfo.GetEVideoList, eventVideoListReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    GetEventVideoListModel model = (GetEventVideoListModel)result.parseResult;

                    if(videoList == null) {
                        videoList = new ArrayList<VideoInfo>();
                    }

                    videoList.clear();

                    for(GetEventVideoListModel.Data.DataData data : model.data.data) {
                        // Defaulting to All means any eventType other than MotionDetected,
                        // including null, is reported as All. Calling equals on the enum's own
                        // string keeps a null field from throwing.
                        EventType type = EventType.All;

                        for(EventType ty : EventType.values()) {
                            if(ty.getType().equals(data.eventType)) {
                                type = ty;
                                break;
                            }
                        }

                        VideoInfo videoInfo = new VideoInfo(data.evideoId, data.deviceId, type, data.subdeviceId, data.thumbnailLocation, data.fileName, data.evideoTime, data.duration);
                        videoList.add(videoInfo);
                    }

                    // Success passes Object[]{videoList, Summary.nextTimestamp}. Failure keeps the
                    // same two-element shape, with the error code first and null second, so
                    // callers index the array the same way in both cases.
                    res = new Object[] {videoList, model.data.Summary.nextTimestamp};
                } else {
                    res = new Object[] {result.code.getRetNum(), null};
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_VIDEO_LIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Convenience overload that sends no nxtTimestamp: it passes null.
     */
    public void getDayRecordList(String did, int chNumber, String month, String dayLength, final OnDeviceManagerListener listener) {
        getDayRecordList(did, chNumber, month, dayLength, null, listener);
    }

    public void getDayRecordList(String did, int chNumber, String month, String dayLength, String nxtTimestamp, final OnDeviceManagerListener listener) {
        // Same request type as getEventVideoList, but in "day" mode. month and dayLength sit in
        // the positions getEventVideoList uses for fromTimestamp and counting, and the last
        // argument is "false". The raw parsed model is the result.
        GetEventVideoListReq eventVideoListReq = new GetEventVideoListReq(RequestRecordType.Video.getType(),did, "day", chNumber + "", month, dayLength, nxtTimestamp, "false");

        manager.request(HttpRequest.RequestInfo.GetDayVideoList, eventVideoListReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_DAYRECORD_LIST, result.isSuccess, res);
            }
        });
    }

    /**
     * Deletes recorded event videos of one device by id. did goes into the request object and the
     * ids into a JSON body under evideoIds.
     */
    public void delEventVideoList(String did, long[] evideoIds, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        JSONObject deviceJsonObject = new JSONObject();
        JSONArray ccsDeviceArray = new JSONArray();

        // With null or empty ids the body is just {}, and the request is still sent.
        if(evideoIds != null && evideoIds.length > 0) {
            try {
                for (long id : evideoIds) {
                    ccsDeviceArray.put(id);
                }

                deviceJsonObject.put("evideoIds", ccsDeviceArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Longs are written as JSON numbers, so ids 5 and 9 give {"evideoIds":[5,9]}.
        String delEVideoListJsonString = deviceJsonObject.toString();

        manager.request(HttpRequest.RequestInfo.DelEVideoList, deviceIdReq, delEVideoListJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//Reponse model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.DELETE_VIDEO, result.isSuccess, res);
            }
        });
    }

    /**
     * Reads whether push is on for a device, and reports it under GET_DEVICE_PUSH.
     */
    public void getDevicePush(String did, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        manager.request(HttpRequest.RequestInfo.GetDevicePush, deviceIdReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;
                //Push On여부
                if(result.isSuccess) {
                    // The result is a Boolean, true only when data.mobilePush is exactly "on". A
                    // failure passes the error code instead, so the listener must check the
                    // success flag before casting.
                    res = ((GetDevicePushModel)result.parseResult).data.mobilePush.equals("on");
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_DEVICE_PUSH, result.isSuccess, res);
            }
        });
    }

    /**
     * Turns push on or off for one device with the body {"value":"on"} or {"value":"off"}.
     */
    public void setDevicePush(String did, boolean isOn, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        JSONObject deviceJsonObject = new JSONObject();
        try {
            deviceJsonObject.put("value", isOn ? "on" : "off");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String setMobilePushJsonString = deviceJsonObject.toString();

        manager.request(HttpRequest.RequestInfo.SetDevicePush, deviceIdReq, setMobilePushJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//Reponse model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.SET_DEVICE_PUSH, result.isSuccess, res);
            }
        });
    }

    /**
     * Removes the device's push setting on the server. The parsed model or the error code goes to
     * the listener under DELETE_DEVICE_PUSH.
     */
    public void deleteDevicePush(String did, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        manager.request(HttpRequest.RequestInfo.DelDevicePush, deviceIdReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;//Reponse model
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.DELETE_DEVICE_PUSH, result.isSuccess, res);
            }
        });
    }

    /**
     * Fetches the firmware versions of a device.
     */
    public void getDeviceVersion(String did, final OnDeviceManagerListener listener) {
        DeviceIdReq deviceIdReq = new DeviceIdReq(did);

        manager.request(HttpRequest.RequestInfo.GetDeviceVersion, deviceIdReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    GetDeviceVersionModel model = (GetDeviceVersionModel)result.parseResult;//model
                    // Success passes String[]{deviceVersion, latestVersion}, in that order.
                    res = new String[]{model.data.data.deviceVersion, model.data.data.latestVersion};
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_DEVICE_VERSION, result.isSuccess, res);
            }
        });
    }

    /**
     * Requests storage access for one recording. The body carries deviceId, the channel as a
     * string, and fileTimestamp.
     */
    public void getStoreageToken(String did, int chNumber, String fileTimestamp, final OnDeviceManagerListener listener) {
        JSONObject storageJsonObject = new JSONObject();

        try {
            storageJsonObject.put("deviceId", did);
            storageJsonObject.put("subdeviceId", chNumber + "");
            storageJsonObject.put("fileTimestamp", fileTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String storageJsonString = storageJsonObject.toString();

        manager.request(HttpRequest.RequestInfo.GetStorageToken, storageJsonString, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    // Only data.storageLocation goes to the listener, not the whole model.
                    res = ((StorageTokenModel)result.parseResult).data.storageLocation;
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_STORAGE_TOKEN, result.isSuccess, res);
            }
        });
    }


    /**
     * Runs a keyword search over one channel's event images. Each result entry becomes a
     * SimpliSearchInfo built from its evideoId, Keyword1, deviceId, subdeviceId, evideoTime,
     * thumbnailLocation and imageId.
     */
    public void getTextSearch(String did, int chNumber, String fromTimestamp, String counting, String nxtTimestamp, final int searchNumber, final OnDeviceManagerListener listener) {
        GetTextSearchReq getTextSearchReq = new GetTextSearchReq(chNumber + "", fromTimestamp, counting, nxtTimestamp, searchNumber, did);

        manager.request(HttpRequest.RequestInfo.GetTextSearch, getTextSearchReq, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res1 = null;
                Object res2 = null;

                if(result.isSuccess) {
                    GetTextSearchModel model = (GetTextSearchModel) result.parseResult;

                    ArrayList<SimpliSearchInfo> simpleList = new ArrayList<SimpliSearchInfo>();

                    for(GetTextSearchModel.Data data : model.data.data) {
                        SimpliSearchInfo simpliSearch = new SimpliSearchInfo(data.evideoId, data.Keyword1, data.deviceId, data.subdeviceId, data.evideoTime, data.thumbnailLocation, data.imageId);
                        simpleList.add(simpliSearch);
                    }

                    // Summary.totalCount is passed alongside the page of results, so the count can
                    // exceed the number of entries in this list.
                    res1 = model.data.Summary.totalCount;
                    res2 = simpleList;
                } else {
                    res1 = result.code.getRetNum();//errCode
                    res2 = null;
                }

                // Always a two-element array: {totalCount, list} on success, or {errorCode, null}
                // on failure.
                listener.onDeviceManagerListener(DeviceManagerType.GET_TEXTSEARCH, result.isSuccess, new Object[]{res1, res2});
            }
        });
    }

    /**
     * Uses requestDirect and reads the HttpResult in this method, so the caller gets the value as
     * the return value rather than through a listener. Failure returns null.
     */
    public String getTextSearchThumbnail(String did, String imageID) {
        String ret = null;
        GetTextSearchThumbReq getTextSearchThumbReq = new GetTextSearchThumbReq(did, imageID);

        HttpResult result = manager.requestDirect(HttpRequest.RequestInfo.GetTextSearchThumb, getTextSearchThumbReq, null);

        if(result.isSuccess) {
            ret = ((GetTextSearchThumbModel)result.parseResult).data.thumbnailLocation;
        }

        return ret;
    }

    /**
     * Asks whether timelapse is available for one device.
     */
    public void getTimelapseEnableDevice(String did, final OnDeviceManagerListener listener) {
        GetTimelapseEnableReq req = new GetTimelapseEnableReq(did);

        manager.request(HttpRequest.RequestInfo.GetTimelapseEnableCount, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res1 = null;

                if(result.isSuccess) {
                    GetTimelapseEnableModel model = (GetTimelapseEnableModel) result.parseResult;
                    // Success passes String[]{links.self, totalCount as text, isAuthorized}, so a
                    // count of 3 arrives as "3".
                    res1 = new String[]{model.links.self, model.data.Summary.totalCount + "", model.data.Summary.isAuthorized};
                } else {
                    res1 = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_TIMELAPSE_ENABLE, result.isSuccess, res1);
            }
        });
    }

    /**
     * Asks which of several devices may create timelapses, and passes the list of authorised
     * device ids under GET_TIMELAPSE_ENABLE_LIST.
     */
    public void getTimelapseEnableDeviceList(final ArrayList<String> deviceList, final OnDeviceManagerListener listener) {
        String deviceIDs = "";

        for(String id : deviceList) {
            deviceIDs += id + ",";
        }

        // Removes the trailing comma, so ["A","B"] becomes "A,B," and then "A,B". An empty list
        // makes substring(0, -1) throw StringIndexOutOfBoundsException before any request is sent.
        deviceIDs = deviceIDs.substring(0, deviceIDs.length() - 1);

        GetTimelapseListEnableReq req = new GetTimelapseListEnableReq(deviceIDs);

        manager.request(HttpRequest.RequestInfo.GetTimelapseEnableList, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res1 = null;

                if(result.isSuccess) {
                    GetTimelapseEnableListModel model = (GetTimelapseEnableListModel) result.parseResult;
                    ArrayList<String> enableDeviceID = new ArrayList<String>();

                    for(GetTimelapseEnableListModel.Data.InnerData data : model.data.data) {
                        // Boolean.valueOf is true only for "true" in any letter case. A null or
                        // any other string counts as not authorised, and that device is left out.
                        if(Boolean.valueOf(data.isAuthorized)) {
                            enableDeviceID.add(data.deviceId);
                        }
                    }

                    res1 = enableDeviceID;
                } else {
                    res1 = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_TIMELAPSE_ENABLE_LIST, result.isSuccess, res1);
            }
        });
    }

    /**
     * Starts a timelapse job for one channel between startTime and endTime. The parsed model or
     * the error code goes to the listener under CREATE_TIMELAPSE.
     */
    public void createTimelapseVideo(String did, int chNumber, String startTime, String endTime, final OnDeviceManagerListener listener) {
        CreateTimelapseVideoReq req = new CreateTimelapseVideoReq(did, chNumber, startTime, endTime);

        manager.request(HttpRequest.RequestInfo.CreateTimelapseVideo, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.CREATE_TIMELAPSE, result.isSuccess, res);
            }
        });
    }

    /**
     * Lists the timelapse jobs of several devices over the 48 hours up to now. Each entry becomes
     * a TimelapseInfo, and the list is passed under GET_TIMELAPSE_LIST.
     */
    public void getTimelapseList(ArrayList<String> deviceList, final OnDeviceManagerListener listener) throws Exception {
        String deviceIDs = "";

        // Formats in UTC and appends a literal Z, so a clock time of 14:05:09 UTC gives
        // …T14:05:09Z.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar cal = Calendar.getInstance();
        String until = utc.format(cal.getTime()) + "Z";

        // Moving back 48 hours makes since the same clock time two days before until.
        cal.add(Calendar.HOUR, -48);

        String since = utc.format(cal.getTime()) + "Z";

        for(String id : deviceList) {
            deviceIDs += id + ",";
        }

        // Same comma join as getTimelapseEnableDeviceList. An empty deviceList throws
        // StringIndexOutOfBoundsException here, before any request is sent.
        deviceIDs = deviceIDs.substring(0, deviceIDs.length() - 1);

        GetTimelapseListReq req = new GetTimelapseListReq(deviceIDs, since, until, "noday");

        manager.request(HttpRequest.RequestInfo.GetTimelapseList, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res1 = null;

                if(result.isSuccess) {
                    GetTimelapseListModel model = (GetTimelapseListModel) result.parseResult;

                    ArrayList<TimelapseInfo> timelapseList = new ArrayList<TimelapseInfo>();

                    for(GetTimelapseListModel.Data.InnerData inData : model.data.data) {
                        TimelapseInfo info = new TimelapseInfo(inData.timelapseId,
                                                                inData.deviceId,
                                                                inData.userId,
                                                                inData.subdeviceId,
                                                                inData.since,
                                                                inData.until,
                                                                inData.jobStatus);
                        timelapseList.add(info);
                    }

                    res1 = timelapseList;

                } else {
                    res1 = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_TIMELAPSE_LIST, result.isSuccess, res1);
            }
        });
    }

    /**
     * Requests storage access for one timelapse file.
     */
    public void getStorageTokenTimelapse(String did, String subdeviceId, String fileTimeStamp, final OnDeviceManagerListener listener) {
        GetTimelapseStorageTokenReq req = new GetTimelapseStorageTokenReq(did, subdeviceId, fileTimeStamp);

        manager.request(HttpRequest.RequestInfo.GetTimelapseToken, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object res = null;

                if(result.isSuccess) {
                    GetTimelapseTokenModel model = (GetTimelapseTokenModel) result.parseResult;
                    // Success passes String[]{fileName, storageLocation}, in that order.
                    res = new String[] {model.data.fileName, model.data.storageLocation};
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_TIMELAPSE_STORAGE_TOKEN, result.isSuccess, res);
            }
        });
    }

    /**
     * One listener per key. Registering an existing key logs an error and keeps the first
     * listener, so a new listener for the same owner needs unregisterObserver first.
     */
    public void registerObserver(Object obj, OnDeviceManagerListener listener) {
        if(!observer.containsKey(obj)) {
            observer.put(obj, listener);
        } else {
            LOG.e("Already registered a listener.");
        }
    }
    /**
     * An unknown key only logs an error, and nothing else changes.
     */
    public void unregisterObserver(Object obj) {
        if(observer.containsKey(obj)) {
            observer.remove(obj);
        } else {
            LOG.e("Fail unregisterObserver a listener.");
        }
    }

    /**
     * Calls every registered listener in HashMap order, which is unspecified. A listener must not
     * register or unregister from inside the callback: the map would change during iteration, and
     * the iterator would throw ConcurrentModificationException.
     */
    private void sendObserver(DeviceManagerType deviceManagerType, boolean success, Object obj) {
        for (Iterator iter = observer.values().iterator(); iter.hasNext();) {
            OnDeviceManagerListener deviceManagerListener = (OnDeviceManagerListener) iter.next();
            deviceManagerListener.onDeviceManagerListener(deviceManagerType, success, obj);
        }
    }

    /**
     * Forwards a pushed state change to every observer as CHANGE_STATE with success true. The
     * cached DeviceInfo states are not updated here.
     */
    public void changeDeviceState(DeviceStateResponse responseModel) {
        sendObserver(DeviceManagerType.CHANGE_STATE, true, responseModel);
    }

    /**
     * Asks the device itself over MQTT, instead of the server, for one month's recording calendar
     * on one channel. The listener receives GET_DAYRECORD_LIST_DEVICE with the parsed result or
     * the error code.
     */
    public void getDayRecordListFromDevice(String did, int chNumber, String month, final OnDeviceManagerListener listener) {
        // did must be in the cached list. chNumber is zero-based; the camera is looked up by
        // channel, since getDeviceInfo sorts cameraList by display index.
        DeviceInfo deviceInfo = getDeviceInfo(did);
        CameraInfo cameraInfo = getCameraInfo(did, chNumber + 1);

        CalendarReq calendatReq = new CalendarReq();
        calendatReq.month = month;
        // channelIDList takes the zero-based chNumber, while getCameraInfo above was given
        // chNumber + 1. So chNumber 0 sends channel 0 and looks up camera channel 1.
        calendatReq.channelIDList = chNumber;

        // If did is not cached, or the channel is out of range, deviceInfo or cameraInfo is null
        // and is passed to requestSunapi as it is.
        MqttManager.getInstance().requestSunapi(RequestSunapi.CALENDAR, deviceInfo, cameraInfo, calendatReq, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_DAYRECORD_LIST_DEVICE, result.isSuccess, res);
            }
        });
    }

    /**
     * Asks the device over MQTT for the recording timeline of one channel between startTime and
     * endTime, using the same zero-based channel rule as getDayRecordListFromDevice.
     */
    public void getEventVideoListFromDevice(String did, int chNumber, String startTime, String endTime, final OnDeviceManagerListener listener) {
        TimelineReq timelineReq = new TimelineReq();
        timelineReq.fromDate = startTime;
        timelineReq.toDate = endTime;
        timelineReq.channelIDList = chNumber;

        // did must be in the cached list. chNumber is zero-based; the camera is looked up by
        // channel, since getDeviceInfo sorts cameraList by display index.
        DeviceInfo deviceInfo = getDeviceInfo(did);
        CameraInfo cameraInfo = getCameraInfo(did, chNumber + 1);


        // The raw parsed result goes to the listener under GET_VIDEO_LIST_DEVICE. This differs
        // from getEventVideoList, which builds a VideoInfo list from the server response.
        MqttManager.getInstance().requestSunapi(RequestSunapi.TIMELINE, deviceInfo, cameraInfo, timelineReq, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                Object res = null;

                if(result.isSuccess) {
                    res = result.parseResult;
                } else {
                    res = result.code.getRetNum();//errCode
                }

                listener.onDeviceManagerListener(DeviceManagerType.GET_VIDEO_LIST_DEVICE, result.isSuccess, res);
            }
        });
    }

}
