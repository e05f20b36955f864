package com.rentatix.blackbox.common;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class Constants {
	public final static String appDownloadUrl="market://details?id=com.rentatix.blackbox";
	public final static String googleMarketUrl="http://market.android.com/details?id=com.rentatix.blackbox";

	
	public static final int AUTOBOY_CCID=100001;
	public static final String AUTOBOY_UNLOCK_PACKAGENAME="com.autoboy.blackbox";
	public static final String EVER_MARKET_URL="market://details?id=com.ywmobile.evernamecard";
	public static final int ACTIVITY_RESULT_TTS=9001;


	public static final String CONFIG_TAG = "BLACKBOX_CONFIG";
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	/**
	 * TODO : 이미지를 카드 모양인 가로 120 세로 90을 사용함
	 */
	public static final int MAP_GALLERY_DEFAULT_WIDTH = 120;
	public static final int MAP_GALLERY_DEFAULT_HEIGHT = 90;

	public static final String MAP_AREA_NAME = "area_name";
	
	public static final String MAP_LATITUDE = "lat";	
	public static final String MAP_LONGTITUDE = "lon";

	public static final int DEFAULT_RADIUS = 10;

	/**
	 * 위성 지도 모드 사용 여부
	 */
	public static final boolean MAP_MODE_ISSATELLITE = false;
	
	public static final int MAX_PHOTO_COUNT = 20;
	
	public static final String IMAGE_POSITION = "com.rentatix.blackbox.IMAGE_POSITION";
	public static final String IMAGES = "com.rentatix.blackbox.IMAGES";
	
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String BLACKBOX_LASTED_LOCATION_LAT = "BLACKBOX_LASTED_LOCATION_LAT";
	public static final String BLACKBOX_LASTED_LOCATION_LON = "BLACKBOX_LASTED_LOCATION_LON";

	public static final boolean DEFAULT_MAPMODE = false;
	public static final int DEFAULT_ZOOM = 13;
	public static final int DEFAULT_ZOOM_LEVEL = 19;
	
	/**
	 * 1이면 한 화면에 2장의 썸네일이, 2이면 한 화면에 4장의 썸네일이
	 */
	public static final int THUMBNAIL_MODE = 1;
	public static final int THUMBNAIL_LARGE_MODE = 1;
	public static final int THUMBNAIL_SMALL_MODE = 2;

	public static final int THUMBNAIL_NAMECARD_LEGULAR = 512;
	
	public final static int SPEED_TYPE_MPH=0; // 마일
	public final static int SPEED_TYPE_KPH=1; // 킬로미터
	
	/**
	 * TODO : 녹화 관련 Constants ***********************************************************************
	 */
	/**
	 * 녹화 시작 
	 */
	public static final int RECORD_STATUS_START = 6;
	/**
	 * 녹화 중지 
	 */
	public static final int RECORD_STATUS_STOP  =7;
	
	/**
	 * 지도 주소 중계를 위한 에러
	 */
	public static final int RECORD_GEOADDRESS_FAIL = 8;
	

	/**
	 * 주소를 업데이트하는 메시지
	 */
	public static final int RECORD_UPDATE_ADDRESS_TEXT = 2;

	/**
	 * 사고 발생
	 */
	public static final int RECORD_ACCUR_ACCIDENT = 3;
	
	/**
	 * 사고로 녹화가 강제 종료 되지 일정 시간 동안 녹화되어야 하는 대상 
	 */
	public static final int RECORD_STOP_ACCIDENT  = 4;
	
	/**
	 * 녹화 시작 에러 및 준비 
	 */
	public static final int RECORD_PREVIEW_FAIL  = 101;
	/**
	 * 녹화 중지 에러 발생 
	 */
	public static final int RECORD_STOP_FAIL  = 102;
	/**
	 * 녹화 동작 에러 발생 
	 */
	public static final int RECORD_MEDIARECORD_FAIL  = 103;
	/**
	 * 녹화 프로세스 시작 에러 발생 
	 */
	public static final int RECORD_START_FAIL  = 104;	
	/**
	 * 녹화 프로세스 중 카메라 활성화 에러 발생 
	 */
	public static final int RECORD_OPEN_CAMERA_FAIL  = 105;
	/**
	 * 녹화된 영상에 대해 썸네일 출력
	 */
	public static final int RECORD_SHOW_THUMBNAIL  = 106;
	
	/**
	 * 어플리케이션 종료
	 */
	public static final int RECORD_EXIT  = 107;
	
	/**
	 * TODO : 녹화 관련 Constants End.. *********************************************************************
	 */
	public static final int RECORD_MENU_MAP_MODE  = 1001;
	public static final int RECORD_MENU_CAPTURE_SCREEN = 1002;
	public static final int RECORD_MENU_TAKE_PICTURE = 1003;
	
	/**
	 * SD 카드에 저장되는 기본 저장 경로
	 */
	public static String SAVE_MOVIE_PATH = SD_PATH;

    private static final String root_path="autoboy";
    public static final String FILE_EXT = ".3gp";
 
    public static String MOVIE_DATA_TYPE = "MOVIE_DATA_TYPE";
    public static String CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache";
    public static String PHOTO_LARGE_CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache1";
    public static String PHOTO_IMAGE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + "autoboy_photo";
    public static String PHOTO_IMAGE_PATH_DEFAULT = File.separator + "capture";
    public static String PHOTO_CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache2";
    public static String TEMP_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".temp";
    
    public static long TEMP_FILE_MAX_SIZE = 5242880;
    public static final double MEMORY_UNIT = 1024d;

    /**
     * GPS x. y의 정밀도를 위해 사용.
     */
	public static final DecimalFormat gpsFormat = new DecimalFormat( "###.######" );
	
	/**
	 * 녹화 시작 action 값을 지정한다.
	 */
	public static final String	ACTION_RECORDER_START = "ACTION_RECORDER_START";
	public static final String  ACTION_RECORDER_STOP_DESTORY = "ACTION_RECORDER_STOP_DESTORY";
	/**
	 * 1마일에 해당하는 킬로미터 값.
	 */
	public static final double KM_PER_MILE = 1.609347;

	/**
	 * 사진 항목 변경. 
	 */	
	public static final String ACTION_PHOTO_ITEM_CHANGED="ACTION_PHOTO_ITEM_CHANGED";
	
	/**
	 * 동영상 항목 변경 
	 */
	public static final String ACTION_VIDEO_ITEM_CHANGED="ACTION_VIDEO_ITEM_CHANGED";

	public static final int ONE_MINUTE_FILE_SIZE = 31457280; //30MB / min

	public static final int MAIN_ONGOING_CMD=2001;
	public static final int SERVICE_ONGOING_CMD=3001;
	
	/**
	 * TODO : VideoRecorder에서 사진 촬영 완료 / 실패를 나타내는 지시자 
	 */
	public static final int PHOTO_CAPTURE_SUCCESS = 1090;
	public static final int PHOTO_CAPTURE_FAIL = 1091;
	
	public static final String ACTION_ORIENTATION_CHANGED = "ACTION_ORIENTATION_CHANGED";
	public static final String ACTION_RECORDING_TIME_CHANGED = "ACTION_RECORDING_TIME_CHANGED";
	public static final String ACTION_GPS_SETTING_CHANGED = "ACTION_GPS_SETTING_CHANGED";
	public static final String ACTION_SENSOR_SETTING_CHANGED="ACTION_SENSOR_SETTING_CHANGED";
	public static final String ACTION_SENSOR_VALUE_CHANGED="ACTION_SENSOR_VALUE_CHANGED";
	public static final String ACTION_KILL_PROCESS="ACTION_KILL_PROCESS";
	public static final String ACTION_FLOATING_CHANGED = "ACTION_FLOATING_CHANGED";
	public static final String ACTION_ACTIVITY_RESUME = "ACTION_ACTIVITY_RESUME";
	public static final String ACTION_ACTIVITY_STOP = "ACTION_ACTIVITY_STOP";
	public static final int RECORD_ACTIVITY_WAKEUP = 11;
	public static final int RECORD_STATUS_SURFACE_DESTORY = 22;
	
	public static final int MOVIE_TYPE_NONE = 0;
	
	/**
	 * 일반 영상 / 기존 영상 
	 */
	public static final int MOVIE_TYPE_GERNERAL = 1;
	/**
	 * 사고 영상 
	 */
	public static final int MOVIE_TYPE_ACCIDENT = 2;
	/**
	 * 보관 영상
	 */
	public static final int MOVIE_TYPE_ARCHIVE = 3;
	
	public static final String ACTION_RECORD_FORCE_STOP="ACTION_RECORD_FORCE_STOP";
	public static final String ACTION_RECORD_EMERGENCY="ACTION_RECORD_EMERGENCY";
	public static final String ACTION_RECORD_NORMAL="ACTION_RECORD_NORMAL";
	public static final String ACTION_TOGGLE_PHOTO="ACTION_TOGGLE_PHOTO";
	public static final String ACTION_TOGGLE_RECORDING="ACTION_TOGGLE_RECORDING";

	/**
	 * 영상 정보 보기 
	 */
	public static final int VIDEO_LIST_INFO = 2;
	
	/**
	 * 영상 보기 
	 */
	public static final int VIDEO_LIST_VIEW_VIDEO = 1;

	/**
	 * 영상 저장 
	 */
	public static final int VIDEO_LIST_SAVE_VIDEO = 3;
	
	/**
	 * 영상 공유 
	 */
	public static final int VIDEO_LIST_SHARE = 4;
	
	/**
	 * 영상 삭제 
	 */
	public static final int VIDEO_LIST_DELETE_VIDEO = 5;
	
	/**
	 * 처리 결과 값 
	 */
	public static  String RESULT_SUCCESS = "success";
	public static  String RESULT_FAIL = "fail";
	public static  String RESULT_LEVEL = "level";
	public static  String RESULT_EXIST = "exist";
	public static  String RESULT_NODATA= "nodata" ;
	
	public static String UPDATE_MOVIE_DATA = "UPDATE_MOVIE_DATA";
	
	/**
	 * 이미지 로딩 타입 
	 */
	public static final int BITMAP_LOAD_TYPE_DEFAULT = 1;
	public static final int BITMAP_LOAD_TYPE_VIDEO = 2;
	
	public static final int LIST_NORMAL_MODE = 1; 
	public static final int LIST_EDIT_MODE = 2; 

	/**
	 * 광고 설정 값 
	 */
	public static final int ADV_TYPE_BANNER = 1;
	public static final int ADV_TYPE_TEXT = 2;
	public static final int ADV_TYPE_FULL_SCREEN = 3;
	public static final int ADV_TYPE_FUND = 4;

	//The time (seconds) before the advertisement is invisible.
	public static final int ADVERTIZE_INVISIBLE_DELAY_TIME_DEFAULT = 30;// 30sec
	public static final int ADVERTIZE_INVISIBLE_DELAY_TIME_RECORD = 60;// 60sec
	
	public static final double LIMIT_MEMORY = 0.45;
	
	/**
	 * 녹화 영상의 품질 설정 값 
	 */
	public final static int VIDEO_QUALITY_HIGH = 0;
	public final static int VIDEO_QUALITY_MEDIUM = 1;
	public final static int VIDEO_QUALITY_LOW = 2;
	public final static int VIDEO_QUALITY_USER = 3;
	
	/**
	 * 녹화 음성 설정 값 
	 */
	public final static int AUDIO_NONE = 0;
	public final static int AUDIO_QUALITY_HIGH = 1;
	public final static int AUDIO_QUALITY_LOW = 2;
		
	/**
	 * 사고 시 사진 촬영 간격 설정 값 
	 */
	public final static int ACCIDENT_SNAPSHOT_INTERVAL = 5;
	
	public static void setRootPath(String path) {
		SAVE_MOVIE_PATH = path;
	    PHOTO_IMAGE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + "autoboy_photo"; 
	    PHOTO_LARGE_CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache1" ;
	    CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache";
	    PHOTO_CACHE_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".cache2";
	    TEMP_PATH = SAVE_MOVIE_PATH + File.separator + root_path + File.separator + ".temp";
	}
	
	public static String getRootPath() {
		return SAVE_MOVIE_PATH;
	}		
}
