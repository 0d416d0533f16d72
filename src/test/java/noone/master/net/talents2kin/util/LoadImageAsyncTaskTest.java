/*
 * Tests LoadImageAsyncTask against a local HTTP server, started before each test, that records
 * every requested URI and answers with a 10x7 PNG, or with a 404 when the path contains "missing".
 * Each test runs a task to completion, then drains the main looper so the updates to the record
 * and the view land before the assertions. One test routes the image host through the same server
 * by setting proxy system properties, which are cleared after each test.
 */
package noone.master.net.talents2kin.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadImageAsyncTaskTest {

	static class Record implements ImageEmbededRecord {
		Drawable logo = new ColorDrawable();
		public String getIdStr() { return "1"; }
		public Drawable getLogo() { return logo; }
		public void setLogo(Drawable drawable) { logo = drawable; }
	}

	HttpServer server;
	String base;
	List<String> asked = new ArrayList<String>();
	Record record = new Record();
	/**
	 * Keeps the initial ColorDrawable so the failure test can show that it was never replaced.
	 */
	Drawable oldLogo = record.logo;
	ImageView view = new ImageView(RuntimeEnvironment.getApplication());

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(10, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			boolean found = !exchange.getRequestURI().getPath().contains("missing");
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	Drawable run(LoadImageAsyncTask task, String url) throws Exception {
		// get() blocks until the background result is ready, and idle() then runs whatever was
		// posted to the main thread.
		Drawable result = task.execute(url).get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void loadsLogoIntoRecordAndView() throws Exception {
		Drawable result = run(new LoadImageAsyncTask(record, view, false), base + "/a/logo.png");

		assertEquals("[/a/logo.png]", asked.toString());
		assertEquals(10, ((BitmapDrawable) result).getBitmap().getWidth());
		assertSame(result, record.getLogo());
		assertSame(result, view.getDrawable());
	}

	@Test
	public void asksImageHostForSizedOrBlurredCopy() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the proxy set, requests to the image host reach this server with absolute URIs,
		// which is why asked holds full URLs here.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		String host = "http://i.radionomy.com/";

		run(new LoadImageAsyncTask(record, view, true), host + "logo.png");
		run(new LoadImageAsyncTask(record, view, false), host + "logo.png");
		run(new LoadImageAsyncTask(record, view, false, 1000, true), host + "logo.s0.png");

		// As traced, the flag true gives the s0 name, false gives 80x80, and the five-argument
		// form with 1000 and true gives 400xb400.
		assertEquals("[" + host + "logo.s0.png, " + host + "logo.80x80.png, " + host + "logo.400xb400.png]",
				asked.toString());
		assertSame(record.getLogo(), view.getDrawable());
	}

	@Test
	public void failureLeavesRecordAndViewAlone() throws Exception {
		LoadImageAsyncTask task = new LoadImageAsyncTask(record, view, false);

		// A null URL yields null from the task and adds no entry to asked.
		assertNull(run(new LoadImageAsyncTask(record, view, false), null));
		assertNull(run(task, base + "/missing.png"));
		// debugImageUrl still holds the attempted URL after the 404.
		assertEquals(base + "/missing.png", task.debugImageUrl);
		assertSame(oldLogo, record.getLogo());
		assertNull(view.getDrawable());
	}
}
