/*
 * Sends a video id to the server's "addBlackList" route on a background thread, then shows a long
 * success or failure toast on the UI thread. doInBackground never throws: it wraps either the
 * ResultVo or the caught exception in an AsyncTaskResult, which onPostExecute then inspects. The
 * caller must pass the video id as the first execute argument.
 */
package com.rentatix.blackbox.video;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.net.ServiceManager;
import com.rentatix.blackbox.vo.ResultVo;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;

import java.util.HashMap;
import java.util.Map;

public class AddBlackListTask extends AsyncTask<String, Void, AsyncTaskResult<ResultVo>> {

	private Context context;

	public AddBlackListTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected AsyncTaskResult<ResultVo> doInBackground(String... params) {
		AsyncTaskResult<ResultVo> result = null;

		try {
			ServiceManager service = new ServiceManager(context);

			Map<String, Object> variables = new HashMap<String, Object>();
			// With no arguments, params[0] throws ArrayIndexOutOfBoundsException, which the
			// general catch below turns into a failure result.
			variables.put("videoId", params[0]);
			ResultVo resultVo = service.postRequest(RouteType.Autoboy, "addBlackList", variables, RequestType.JSON);

			result = new AsyncTaskResult<ResultVo>(resultVo);

		} catch (YWMException e) {
			e.printStackTrace();
			// The exception is stored rather than rethrown, so onPostExecute always receives a
			// non-null wrapper.
			result = new AsyncTaskResult<ResultVo>(e);

		} catch (Exception e) {
			e.printStackTrace();
			result = new AsyncTaskResult<ResultVo>(e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<ResultVo> result) {
		super.onPostExecute(result);

		// Success is shown only when a ResultVo is present and reports success; a missing result
		// or an unsuccessful response both give the failure toast.
		if (result.getResult() != null && result.getResult().isSuccess()) {
			Common.toast(context, context.getString(R.string.text_success), Toast.LENGTH_LONG);
		} else {
			Common.toast(context, context.getString(R.string.text_fail), Toast.LENGTH_LONG);
		}

	}

}
