package com.rentatix.blackbox.common.exception;

/**
 * 서버 통신, 파일 저장 실패 등 앱 공통 예외
 */
public class YWMException extends Exception {

	private static final long serialVersionUID = 1L;

	public YWMException(String message) {
		super(message);
	}

	public YWMException(String message, Throwable cause) {
		super(message, cause);
	}
}
