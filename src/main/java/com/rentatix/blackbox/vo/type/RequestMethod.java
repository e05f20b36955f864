package com.rentatix.blackbox.vo.type;

/**
 * Four HTTP verbs as constants: DELETE, GET, POST and PUT.
 */
public enum RequestMethod {
	DELETE, GET, POST, PUT
}
