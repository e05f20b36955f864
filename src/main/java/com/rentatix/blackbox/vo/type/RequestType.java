package com.rentatix.blackbox.vo.type;

/**
 * Three constants choosing between HTTP, JSON and MULTIPART requests.
 */
public enum RequestType {
	HTTP, JSON, MULTIPART
}
