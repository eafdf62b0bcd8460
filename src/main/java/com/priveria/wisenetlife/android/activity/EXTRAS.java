package com.priveria.wisenetlife.android.activity;

/**
 * 여러 화면에서 Intent로 넘겨지는 Extra 변수 정리
 */
public class EXTRAS {

    /** 로그인/회원가입 관련 **/
    public static final String CREATE_ACCOUNT_ACTIVITY_CLAUSE_AGREE = "CLAUSE_AGREE";           // 개인정보 동의 받은 경우
    /**
     * Several key values differ from their constant names, e.g. PLAY_MODE, REC_CLASS or
     * CANCEL_TYPE. An extra set with a literal constant name will not be found.
     */
    public static final String CREATE_ACCOUNT_ACTIVITY_CLAUSE_TYPE = "CLAUSE_TYPE";             // 약관 조회 타입 지정 연결
    
    public static final String EMAIL_VERIFY_TYPE = "VERIFY_TYPE";                               // 이메일 인증 타입 지정 연결
    public static final String EMAIL_VERIFY_ACTIVITY_EMAIL = "EMAIL_ADDRESS";                   // 이메일 인증 화면에서 이메일 주소 참조용

    /** 스트리밍 관련 **/
    public static final String DEVICE_ID = "DEVICE_ID";                                         // 카메라 Intent extra로 연결되는 String 카메라의 Device ID
    public static final String DEVICE_OFFLINE = "DEVICE_OFFLINE";                               // 별도의 오프라인 처리를 위해 필요
    public static final String LIVE_PLAYBACK_MODE = "PLAY_MODE";                                // 라이브와 플레이백 모드 판별
    public static final String LIVE_MULTI_MAX = "LIVE_MULTI_MAX";                               // 라이브 멀티뷰 모드 MAX값
    /**
     * The key value is FROME_MULTI, so both sides must use this constant.
     */
    public static final String FROM_MULTI = "FROME_MULTI";                                      // 전 화면이 멀티뷰일 경우 플레이백인지 라이브인지 판별
    public static final String MYPLAN_ID = "MYPLAN_ID";
    public static final String MYPLAN_INFO = "MYPLAN_INFO";
    public static final String MYPLAN_CHANNEL_SELECT = "MYPLAN_CHANNEL_SELECT";
    public static final String RTSP_PLAY_ID = "RTSP_PLAY_ID";
    public static final String RTSP_PLAY_PW = "RTSP_PLAY_PW";
    public static final String FINISH_TIME_TEXT = "FINISH_TIME_TEXT";                           // 날짜 검색 후 해당 화면에 노출되는 Text 값
    public static final String START_TIME_TEXT = "START_TIME_TEXT";                             // 날짜 검색 후 해당 화면에 노출되는 Text 값
    public static final String SEARCH_TEXT = "SEARCH_TEXT";                                     // 날짜 검색 후 해당 화면에 노출되는 Text 값

    public static final String TIMELINE_URL = "TIMELINE_URL";
    public static final String SEARCH_LIST = "SEARCH_LIST";                                     // List상 선택된 Position값을 향후 비교 확인하기 위해 전달됨
    public static final String SEARCH_INDEX = "SEARCH_INDEX";
    public static final String SEARCH_TOTAL_COUNT = "SEARCH_TOTAL_COUNT";
    public static final String TIMELINE_INDEX = "TIMELINE_INDEX";

    /**
     * Same key string as DEVICE_ID, so both constants read and write the same extra.
     */
    public static final String CAMERA_REGIST_INFO_ACTIVITY_DEVICE_ID = "DEVICE_ID";            // 카메라 등록 취소 시 전달받는 Extra 값
    public static final String CAMERA_REGIST_ACTIVITY_RESULT_TYPE = "CANCEL_TYPE";             // 카메라 등록 취소 시 전달받는 Extra타입 값

    public static final String FCM_REFRESH_LIST = "FCM_REFRESH_MODE";
    /**
     * Carries a ReceivePushMessage as a Serializable extra; IntroActivity reads it only when
     * LoginFlag is 600.
     */
    public static final String FCM_RECEIVECLASS = "REC_CLASS";
    public static final String CAMERA_NUM = "CAMERA_NUM";
}
