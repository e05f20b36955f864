package com.rentatix.blackbox.vo.type;

/**
 * Eight lowercase constants; name() returns each exactly as spelled.
 */
public enum PushParamVo {
	identity,
	nameCardId,
	sender,
	receiver,
	type,
	kiss,
	message,
	nickname
}
