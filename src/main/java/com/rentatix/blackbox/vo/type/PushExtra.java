package com.rentatix.blackbox.vo.type;

/**
 * Five fixed push extra constants; declaration order sets each ordinal.
 */
public enum PushExtra {
	SEND,RECV,TYPE,KISS,MESG
}
