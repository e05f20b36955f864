package com.rentatix.blackbox.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import autoboy.server.AppServer;

import com.google.gson.Gson;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.vo.AutoboyAuthVo;
import com.rentatix.blackbox.vo.AutoboyLogVo;
import com.rentatix.blackbox.vo.ResultVo;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app server calls (J1 addLog, addBlackList) against the stand-in server, and the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(0, new File("stubs/autoboy/server/version.properties"), null);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the app with its server_url setting pointed at the given base URL */
	private Context appWithServer(final String url) {
		final Resources base = RuntimeEnvironment.getApplication().getResources();
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? url : super.getString(id);
			}
		};
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void addLogIsKeptAndAnsweredWithTheVersionAndNoPro() throws Exception {
		ServiceManager serviceManager = new ServiceManager(appWithServer("http://127.0.0.1:" + server.getPort() + "/"));
		String json = new Gson().toJson(new AutoboyLogVo(0, 1, "1.0", "35", "kr", "N", null, "device-1"));

		ResultVo resultVo = serviceManager.postRequest(RouteType.Autoboy, "addLog", json, RequestType.JSON, 5);
		assertTrue(resultVo.isSuccess());
		AutoboyAuthVo authVo = new Gson().fromJson(resultVo.getJson(), AutoboyAuthVo.class);
		assertFalse(authVo.isProVersion());
		assertEquals(1, authVo.getVersionVo().getAppVersionCode());
		assertEquals("N", authVo.getVersionVo().getForceYn());
		assertEquals(1, server.getLogs().size());
		assertTrue(server.getLogs().get(0).contains("device-1"));

		ResultVo black = serviceManager.postRequest(RouteType.Autoboy, "addBlackList",
				Collections.<String, Object>singletonMap("videoId", "vid-9"), RequestType.JSON);
		assertTrue(black.isSuccess());
		assertEquals(Collections.singletonList("vid-9"), server.getBlackList());
	}

	@Test
	public void throwsYWMExceptionWhenTheServerFailsOrIsAway() throws Exception {
		ServiceManager unknownRoute = new ServiceManager(appWithServer("http://127.0.0.1:" + server.getPort() + "/"));
		try {
			unknownRoute.postRequest(RouteType.Test, "addLog", "{}", RequestType.JSON, 5);
			fail();
		} catch (YWMException expected) {
		}

		int port = server.getPort();
		server.stop();
		ServiceManager away = new ServiceManager(appWithServer("http://127.0.0.1:" + port + "/"));
		try {
			away.postRequest(RouteType.Autoboy, "addLog", "{}", RequestType.JSON, 1);
			fail();
		} catch (YWMException expected) {
		}
	}
}
