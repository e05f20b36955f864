package com.rentatix.blackbox.recode;

public class CameraSettings {

	// video
	private boolean alwayssave; // 파일 항상 저장
	private int maxfileamount; // 최대 저장 파일개수
	private int recordtime; // 촬영 시간 - 녹화시간
	private String videoext; // 비디오 포맷
	private int width; // 너비
    private int height; // 높이
    private int framerate;
    private int videosize; // 녹화 사이즈
    private int bitrate; // 녹화 비트레이트
    private int recordinterval; // 촬영간격
	
    // audio
    private boolean useaudio; // 음성 녹화
    
    // etc.
    private boolean backgroundrecord; // 백그라운드 녹화

}
