/*
 * Keeps the user's subscription list and relays subscription calls to the server through
 * HttpManager. Each outcome goes to an OnSubsciptionListener as a success flag plus either data or
 * an error number. getSubscriptionList rebuilds the shared subscriptionList from the GetSubsList
 * response, attaches each subscription's device index from DeviceManager and orders the list by
 * that index; getSubsctiption then searches that cached list. The delete and add calls forward a
 * request model and report 0 on success or the server's return number on failure.
 */
package com.priveria.libs.hbird.subs;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.GetSubsListModel;
import com.priveria.libs.hbird.subs.model.SubsAddChannelReq;
import com.priveria.libs.hbird.subs.model.SubsDelDeviceReq;
import com.priveria.libs.hbird.subs.model.SubscriptionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SubscriptionManager {

    /** HttpRequest Manager */
    final HttpManager manager = HttpManager.getInstance();
    /** Singleton SubscriptionManager **/
    public static SubscriptionManager getInstance() {
        // The holder class creates the single instance when getInstance first touches it, so class
        // initialisation guarantees one-time construction.
        return Singleton.instance;
    }

    /**
     * 구독 정보
     */
    public ArrayList<SubscriptionInfo> subscriptionList = new ArrayList<>();

    /** User management  **/
    UserAgent userAgent;
    /** device Management  **/
    final DeviceManager deviceManager = DeviceManager.getInstance();

    /**
     * singleton 패턴
     */
    private static class Singleton {
        private static final SubscriptionManager instance = new SubscriptionManager();
    }

    public enum SubscriptionType {
        /** 구독 수신 */
        GET_LIST,
        /** deviceid 변경 */
        CHANGE_DEVICE
    }

    /**
     * Compares the argument with each cached entry's subscriptionId and returns the first match.
     * It returns null when nothing matches or when getSubscriptionList has not yet filled the
     * list.
     */
    public SubscriptionInfo getSubsctiption(String subdeviceId) {
        SubscriptionInfo info = null;
        for(SubscriptionInfo subscriptionInfo : subscriptionList) {
            if(subscriptionInfo.subscriptionId.equals(subdeviceId)) {
                info = subscriptionInfo;
                break;
            }
        }

        return info;
    }

    /**
     * 구독 정보 수신
     */
    public void getSubscriptionList(final OnSubsciptionListener listener) {
        //서버 request
        manager.request(HttpRequest.RequestInfo.GetSubsList, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object parseResult;
                // The list is cleared before the success check, so a failed request leaves it
                // empty rather than holding the previous result.
                subscriptionList.clear();
                if(result.isSuccess) {
                    // A successful result's parseResult is cast to GetSubsListModel, and each
                    // subscription is copied field by field into a new SubscriptionInfo.
                    final GetSubsListModel.Data.Subscriptions[] subscriptions = ((GetSubsListModel)result.parseResult).data.subscriptions;

                    for (GetSubsListModel.Data.Subscriptions subscription : subscriptions) {
                        SubscriptionInfo info = new SubscriptionInfo();
                        info.subscriptionId = subscription.subscriptionId;
                        info.creationDate = subscription.creationDate;
                        info.expirationDate = subscription.expirationDate;
                        info.deviceId = subscription.deviceId;
                        info.planId = subscription.planId;
                        info.planName = subscription.planName;
                        info.storageSizeLimit = subscription.storageSizeLimit;
                        info.storageSizeUsed = subscription.storageSizeUsed;
                        info.remainingDates = subscription.remainingDates;
                        info.historyPeriod = subscription.historyPeriod;
                        info.subdeviceSize = subscription.subdeviceSizeLimit;
                        // simpliSearch arrives as a number, and only the value 1 counts as
                        // enabled.
                        info.isSimpliSearch = (subscription.simpliSearch==1);
                        info.planType = subscription.planType;
                        info.serviceChannel = new ArrayList<>();
                        // Only the first serviceInfo entry supplies channel ids; when serviceInfo
                        // is null or empty, the channel list stays empty.
                        if(subscription.serviceInfo != null && subscription.serviceInfo.length > 0) {
                            for (int id : subscription.serviceInfo[0].subdeviceId) {
                                info.serviceChannel.add(id);
                            }
                        }
                        //order
                        if(info.serviceChannel.size() > 0) {
                            // Sorts the channel ids ascending; for example, 4, 1, 2 becomes 1, 2,
                            // 4.
                            Collections.sort(info.serviceChannel, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer o1, Integer o2) {
                                    return (o1 > o2)?1:-1;
                                }
                            });
                        }

                        // The index comes from the device info for the subscription's device. A
                        // null or empty deviceId, or a device that DeviceManager does not know,
                        // gives -1.
                        if(subscription.deviceId != null && !"".equals(subscription.deviceId) && DeviceManager.getInstance().getDeviceInfo(subscription.deviceId) != null) {
                                info.index = DeviceManager.getInstance().getDeviceInfo(subscription.deviceId).index;
                        } else {
                            info.index = -1;
                        }

                        subscriptionList.add(info);
                    }

                    if(subscriptionList.size() > 1) {
                        // Orders subscriptions by ascending device index, so entries with index -1
                        // come first: indexes 3, -1, 1 end up as -1, 1, 3.
                        Collections.sort(subscriptionList, new Comparator<SubscriptionInfo>() {
                            @Override
                            public int compare(SubscriptionInfo o1, SubscriptionInfo o2) {
                                return (o1.index > o2.index)?1:((o1.index < o2.index)?-1:0);
                            }
                        });
                    }
                    // On success the listener receives the shared subscriptionList itself; on
                    // failure it receives the return number from the result code.
                    parseResult = subscriptionList;
                } else {
                    parseResult = result.code.getRetNum();
                }

                listener.onSubscriptionListener(result.isSuccess, parseResult);
            }
        });
    }

    /**
     * 구독단말 삭제
     */
    public void delSubscriptionAllChannel(String subscriptionId, String subdeviceId, final OnSubsciptionListener listener) {
        // Sends DelSubsAllChannel with the subscription and device ids. The listener gets 0 on
        // success or the server's return number on failure.
        HttpRequest.RequestInfo requestInfo = HttpRequest.RequestInfo.DelSubsAllChannel;
        SubsDelDeviceReq req = new SubsDelDeviceReq(subscriptionId, subdeviceId);
        //서버 request
        manager.request(requestInfo, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                int parseResult = (result.isSuccess)?0:result.code.getRetNum();
                listener.onSubscriptionListener(result.isSuccess, parseResult);
            }
        });
    }

    /**
     * 구독 유무 설정
     * @param subscriptionId    구독 아이디
     * @param subdeviceId       단말 아이디
     * @param channelId         channel 아이디
     * @param listener          구독 변경 리스너
     */
    public void setSubscriptionChannel(String subscriptionId, String subdeviceId, int channelId, final OnSubsciptionListener listener) {
        // Sends AddSubsChannel for one channel of a device under a subscription. It reports the
        // outcome the same way as the delete call: 0 on success or the return number on failure.
        HttpRequest.RequestInfo requestInfo = HttpRequest.RequestInfo.AddSubsChannel;
        SubsAddChannelReq req = new SubsAddChannelReq(subscriptionId, subdeviceId, channelId);
        //서버 request
        manager.request(requestInfo, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                int parseResult = (result.isSuccess)?0:result.code.getRetNum();
                listener.onSubscriptionListener(result.isSuccess, parseResult);
            }
        });
    }
}
