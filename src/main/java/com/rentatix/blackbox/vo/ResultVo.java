/*
 * Holds a server reply as three strings, result, message and json. isSuccess is true only when
 * result equals the name of ResultType.success, so a null or any other result gives false.
 */
package com.rentatix.blackbox.vo;

import com.rentatix.blackbox.vo.type.ResultType;

/**
 * 서버 응답 (result: success/fail/exist/nodata, json: 결과 데이터)
 */
public class ResultVo {


	private String result;
	private String message;
	private String json;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public boolean isSuccess() {
		return ResultType.success.name().equals(result);
	}

}
