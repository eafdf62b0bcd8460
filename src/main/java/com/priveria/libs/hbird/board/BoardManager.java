/*
 * Fetches board content (popup notice, notice list, FAQ list, emergency notice) from the server
 * through the shared HttpManager and hands the result to an OnBoardManagerListener. Each fetch
 * method sends a BoardLanguageReq, then in the async callback copies the response model into
 * BoardDataInfo objects and calls the listener with a BoardManagerType, the raw success flag and a
 * payload. The payload is a BoardDataInfo, a list, null, or a result code from getRetNum,
 * depending on the case. The notice and FAQ lists are kept as fields and rebuilt on each response,
 * and getNoticeList/getNoticeInfo read the last stored notice list. setBaseApplication must be
 * called before any method that uses getLocaleString.
 */
package com.priveria.libs.hbird.board;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.board.model.BoardDataInfo;
import com.priveria.libs.hbird.net.http.HttpManager;
import com.priveria.libs.hbird.net.http.HttpRequest;
import com.priveria.libs.hbird.net.http.HttpResult;
import com.priveria.libs.hbird.net.http.OnHttpReciever;
import com.priveria.libs.hbird.net.http.model.BoardLanguageReq;
import com.priveria.libs.hbird.net.http.model.GetBoardModel;
import com.priveria.libs.hbird.net.http.model.GetEmergencyNoticeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BoardManager {

    private BoardManager() {}

    /**
     * Holder class: the JVM creates the instance the first time getInstance touches Singleton, and
     * class initialisation makes that creation happen once.
     */
    private static class Singleton {
        private static final BoardManager instance = new BoardManager();
    }

    public static BoardManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Must be set before getLocaleString runs; while it is null, every call that builds a locale
     * request throws NullPointerException.
     */
    private BaseApplication baseApplication;

    public void setBaseApplication(BaseApplication baseApplication) {
        this.baseApplication = baseApplication;
    }

    /**
     * Maps the device locale to one of the four languages the requests use: "ko", "fr" or "es"
     * pass through, and anything else, e.g. "de", becomes "en".
     */
    public String getLocaleString() {
        String language = baseApplication.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if ("ko".equals(language) || "fr".equals(language) || "es".equals(language)) {
            return language;
        }
        return "en";
    }

    public enum BoardManagerType {
        POPUP_NOTICE, NOTICE_LIST, FAQ_LIST, EMERGENCY_NOTICE
    }

    final HttpManager manager = HttpManager.getInstance();

    /**
     * Replaced with a new list on every getNoticeList response, so a reference obtained earlier
     * does not track later fetches.
     */
    private ArrayList<BoardDataInfo> noticeList = new ArrayList<>();
    private ArrayList<BoardDataInfo> faqList = new ArrayList<>();

    /**
     * Sorts the stored list in place, ascending by articleId, and returns the live list rather
     * than a copy, so callers see and can change the manager's state.
     */
    public ArrayList<BoardDataInfo> getNoticeList() {
        if(noticeList.size()>0){
            Collections.sort(noticeList, new Comparator<BoardDataInfo>() {
                @Override
                public int compare(BoardDataInfo o1, BoardDataInfo o2) {
                    if(o1.articleId > o2.articleId) return 1;
                    else return -1;
                }
            });
        }
        return noticeList;
    }

    /**
     * Scans the whole list without stopping early, so with duplicate ids the last match wins;
     * returns null when no notice has that id or the list is still empty.
     */
    public BoardDataInfo getNoticeInfo(int articleId){
        BoardDataInfo item = null;
        for(BoardDataInfo n : noticeList){
            if(n.articleId == articleId) item = n;
        }
        return item;
    }

    /**
     * 게시판 팝업 공지 요청
     */
    public void getPopupNotice(final OnBoardManagerListener listener) {
        BoardLanguageReq req = new BoardLanguageReq(getLocaleString());
        manager.request(HttpRequest.RequestInfo.GetNoticePopup, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object resultData;
                // A 404 means there is no popup notice, so the payload is null; the listener still
                // gets result.isSuccess as it came.
                if (result.HttpResponseCode == 404) {
                    resultData = null; // 공지 없음
                }else if (result.isSuccess) {
                    GetBoardModel model = (GetBoardModel)result.parseResult;

                    resultData = null; // 공지 없음
                    // Only the first returned article is used; an empty array leaves the payload
                    // null, the same as the 404 case.
                    if (model.data.length > 0) {
                        BoardDataInfo info = new BoardDataInfo();
                        info.articleId = model.data[0].articleId;
                        info.created = model.data[0].created;
                        info.type = model.data[0].contentType;
                        info.title = model.data[0].title;
                        info.body = model.data[0].body;
                        resultData = info;
                    }
                } else {
                    // On other failures the payload is the server result code, so the listener has
                    // to check its type before casting.
                    resultData = result.code.getRetNum(); // 원하는 결과 코드가 아닌 경우
                }
                listener.onBoardManagerListener(BoardManagerType.POPUP_NOTICE, result.isSuccess, resultData);
            }
        });
    }

    /**
     * 게시판 전체 요청
     */
    public void getNoticeList(final OnBoardManagerListener listener) {

        BoardLanguageReq req = new BoardLanguageReq(getLocaleString());
        manager.request(HttpRequest.RequestInfo.GetNoticeList, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {

                // Clearing the old list also empties any list a caller got earlier from
                // getNoticeList before the new list is assigned.
                if (noticeList != null) {
                    noticeList.clear();
                    noticeList = null;
                }
                noticeList = new ArrayList<>();

                Object resultData;
                // A 404 is reported as an empty list rather than a failure code.
                if (result.HttpResponseCode == 404) {
                    resultData = noticeList;
                } else if (result.isSuccess) {

                    GetBoardModel model = (GetBoardModel)result.parseResult;

                    // Copies each entry in server order; getNoticeList sorts it later.
                    for(int i=0; i<model.data.length; i++) {
                        BoardDataInfo item = new BoardDataInfo();
                        item.articleId = model.data[i].articleId;
                        item.created = model.data[i].created;
                        item.type = model.data[i].contentType;
                        item.title = model.data[i].title;
                        item.body = model.data[i].body;
                        noticeList.add(item);
                    }
                    resultData = noticeList;
                } else {
                    resultData = result.code.getRetNum(); // 원하는 결과 코드가 아닌 경우
                }
                listener.onBoardManagerListener(BoardManagerType.NOTICE_LIST, result.isSuccess, resultData);
            }
        });
    }

    /**
     * 게시판 전체 요청
     */
    public void getFAQList(final OnBoardManagerListener listener) {

        BoardLanguageReq req = new BoardLanguageReq(getLocaleString());
        manager.request(HttpRequest.RequestInfo.GetFAQList, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                // Same rebuild as for notices: the previous FAQ list is emptied and replaced, and
                // every response starts from an empty list.
                if (faqList != null) {
                    faqList.clear();
                    faqList = null;
                }
                faqList = new ArrayList<>();

                Object resultData;
                if (result.HttpResponseCode == 404) {
                    resultData = faqList;
                } else if (result.isSuccess) {
                    GetBoardModel model = (GetBoardModel)result.parseResult;

                    for(int i=0; i<model.data.length; i++) {
                        BoardDataInfo item = new BoardDataInfo();
                        item.articleId = model.data[i].articleId;
                        item.created = model.data[i].created;
                        item.type = model.data[i].contentType;
                        item.title = model.data[i].title;
                        item.body = model.data[i].body;
                        faqList.add(item);
                    }
                    resultData = faqList;
                } else {
                    resultData = result.code.getRetNum(); // 원하는 결과 코드가 아닌 경우
                }
                listener.onBoardManagerListener(BoardManagerType.FAQ_LIST, result.isSuccess, resultData);
            }
        });
    }


    public void getEmergencyNotice(final OnBoardManagerListener listener) {

        // The emergency notice is always requested in English, whatever getLocaleString would
        // return.
        BoardLanguageReq req = new BoardLanguageReq("en");

        manager.request(HttpRequest.RequestInfo.GetEmergencyNotice, req, new OnHttpReciever() {
            @Override
            public void onRequestResult(HttpResult result) {
                Object resultData = null;
                // Unlike the other requests, any failure, 404 included, yields a null payload and
                // no result code.
                if (result.HttpResponseCode != 404 && result.isSuccess) {
                    GetEmergencyNoticeModel model = (GetEmergencyNoticeModel)result.parseResult;

                    // The data array is null-checked here; an absent or empty array leaves the
                    // payload null.
                    if(model.data!=null && model.data.length>0) {
                        BoardDataInfo info = new BoardDataInfo();
                        info.created = model.data[0].created;
                        // The numeric type is stored as a string; articleId stays 0 and only this
                        // path fills time.
                        info.type = String.valueOf(model.data[0].type);
                        info.title = model.data[0].title;
                        info.body = model.data[0].body;
                        info.time = model.data[0].time;
                        resultData = info;
                    }
                }
                listener.onBoardManagerListener(BoardManagerType.EMERGENCY_NOTICE, result.isSuccess, resultData);

            }
        });
    }

}
