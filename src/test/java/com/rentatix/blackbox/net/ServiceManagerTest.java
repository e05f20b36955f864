/*
 * Starts an AppServer on a free port before each test and stops it after. A ServiceManager is
 * built from a context whose server_url string is replaced with the local server's address. The
 * one test expects YWMException both when a request on the Test route fails at the server and when
 * nothing listens on the port.
 */
package com.rentatix.blackbox.net;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import autoboy.server.AppServer;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app server calls (addLog, addBlackList) against the stand-in server, and the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; getPort reads the one bound.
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
		// Only getString is overridden, and only for server_url; every other lookup goes to the
		// base resources.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? url : super.getString(id);
			}
		};
		// A ServiceManager reading server_url through this context's getResources gets the given
		// base URL.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void throwsYWMExceptionWhenTheServerFailsOrIsAway() throws Exception {
		ServiceManager unknownRoute = new ServiceManager(appWithServer("http://127.0.0.1:" + server.getPort() + "/"));
		try {
			unknownRoute.postRequest(RouteType.Test, "addLog", "{}", RequestType.JSON, 5);
			fail();
		} catch (YWMException expected) {
		}

		// The port is kept before the stop, so the second manager points at a port with nothing
		// listening; the After method then stops the server a second time.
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
