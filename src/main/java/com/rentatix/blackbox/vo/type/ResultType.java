package com.rentatix.blackbox.vo.type;

/**
 * Four lowercase outcome constants: success, fail, exist and nodata.
 */
public enum ResultType {
	success, fail, exist, nodata
}
