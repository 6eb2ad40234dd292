/*
 * Tests the DreamFileDownloader entry points against a loopback HTTP server that serves one zip
 * built in memory and honours Range headers. Each test starts the app through
 * GoodluckyActivityTest.start() and then waits for the expected game call by idling the main
 * looper. /slow.zip stalls partway through any range starting at 0 until slowGate opens, which
 * gives the tests a download to cancel and resume.
 */
package com.mitanor.DreamFileDownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivityTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cocos2djs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class DreamFileDownloaderTest
{
	private static final byte[] MP3 = "ID3 a short tune".getBytes();

	private HttpServer server;
	private String base;
	private byte[] zip;
	/** "path Range" of every request the server answered. */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** /slow.zip sends the first half of a download from 0, then waits for this. */
	private final CountDownLatch slowGate = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry("bgm.mp3"));
		out.write(MP3);
		// Random bytes from a fixed seed compress poorly, so the archive is large and the same on
		// every run.
		byte[] noise = new byte[40000];
		new Random(7).nextBytes(noise);
		out.putNextEntry(new ZipEntry("noise.bin"));
		out.write(noise);
		out.close();
		zip = bytes.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// A thread pool lets a stalled /slow.zip answer sit while other requests, such as a
		// resumed range, are served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// start() also clears NativeGame.calls, so each test sees only its own calls.
		GoodluckyActivityTest.start();
	}

	@After
	public void stopServer()
	{
		// Opening the gate lets any stalled handler finish before the server stops.
		slowGate.countDown();
		DreamFileDownloader.clearHistory();
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(path + " " + range);
		try
		{
			if (!path.equals("/res.zip") && !path.equals("/slow.zip"))
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			int from = 0;
			int to = zip.length - 1;
			if (range != null)
			{
				// Only "bytes=from-to" with both ends is understood: "bytes=100-199" gets a 206,
				// Content-Range "bytes 100-199/N" and 100 bytes.
				String[] bounds = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(bounds[0]);
				to = Integer.parseInt(bounds[1]);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + zip.length);
			}
			exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
			OutputStream body = exchange.getResponseBody();
			// Sends half the archive, flushes so the client counts progress, waits up to 10
			// seconds, then sends the rest of the range; for a 1000-byte range 0–999 that is 500
			// bytes, the wait, then bytes 500–999.
			if (path.equals("/slow.zip") && range != null && from == 0)
			{
				body.write(zip, 0, zip.length / 2);
				body.flush();
				slowGate.await(10, TimeUnit.SECONDS);
				from = zip.length / 2;
			}
			body.write(zip, from, to - from + 1);
		}
		catch (IOException | InterruptedException e)
		{
			// the client went away
		}
		finally
		{
			exchange.close();
		}
	}

	/** Runs what was queued for the game until a call starting with the given text arrives. */
	private static void awaitGameCall(String call) throws InterruptedException
	{
		// Gives up after 10 seconds; idling the main looper runs what was queued for the game.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// The list is locked while read, as download threads may add to it at the same time.
			synchronized (NativeGame.calls)
			{
				for (String c : NativeGame.calls)
					if (c.startsWith(call))
						return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the game was not told " + call + "; it was told " + NativeGame.calls);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		// Closing the stream keeps openHandles from counting readers the test itself left open.
		try (InputStream stream = in)
		{
			return stream.readAllBytes();
		}
	}

	@Test
	public void downloadFetchesTheArchiveAndServesItsAudio() throws Exception
	{
		String url = base + "/res.zip";
		// With an empty name the file is expected under the URL's last path segment.
		String local = DreamFileDownloader.mWritePath + "res.zip";
		assertTrue(DreamFileDownloader.downloadFile(url, ""));
		awaitGameCall("nativeNotifyDownloadSuccess(" + url + ", " + local + ")");
		assertTrue(NativeGame.calls.contains("nativeNotifyStartDownload(" + url + ")"));
		// A progress call must show the whole archive as both done and total.
		assertTrue(NativeGame.calls.contains("nativeNotifyDownloadProgress(" + url + ", " + zip.length + ", " + zip.length + ")"));
		assertArrayEquals(zip, Files.readAllBytes(new File(local).toPath()));

		assertArrayEquals(MP3, readAll(new FileInputStream(DreamFileDownloader.getMp3FileFromZip("bgm.mp3"))));
		assertArrayEquals(MP3, readAll(DreamFileDownloader.getMp3FromZip("bgm.mp3")));
		assertNull(DreamFileDownloader.getMp3FileFromZip("none.mp3"));
		assertNull(DreamFileDownloader.getMp3FromZip("none.mp3"));
		// After the download and both lookups, no handle on the archive may stay open.
		assertEquals(0, openHandles(local));
	}

	/** How many of this process's open files are the given one (Linux). */
	private static long openHandles(String file) throws IOException
	{
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
		{
			// An fd closed between listing and reading fails the read and counts as not matching.
			return fds.filter(fd -> {
				try
				{
					return Files.isSameFile(Files.readSymbolicLink(fd), Paths.get(file));
				}
				catch (IOException e)
				{
					return false;
				}
			}).count();
		}
	}

	@Test
	public void aMissingFileOrAClosedPortEndsInFailure() throws Exception
	{
		String missing = base + "/missing.zip";
		assertFalse(DreamFileDownloader.downloadFile(missing, ""));
		awaitGameCall("nativeNotifyDownloadFail(" + missing + ")");

		// Binding to port 0 and closing again leaves a port nobody listens on, so the connection
		// is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/res.zip";
		socket.close();
		assertFalse(DreamFileDownloader.downloadFile(closed, "closed.zip"));
		awaitGameCall("nativeNotifyDownloadFail(" + closed + ")");
	}

	@Test
	public void aCancelledDownloadResumesFromItsRecords() throws Exception
	{
		String url = base + "/slow.zip";
		assertTrue(DreamFileDownloader.downloadFile(url, ""));
		// The first progress means the slow answer has sent its first half and is stalled.
		awaitGameCall("nativeNotifyDownloadProgress(" + url);
		int asked = requests.size();
		// A second request for a running URL succeeds without asking the server again.
		assertTrue(DreamFileDownloader.downloadFile(url, ""));
		assertEquals(asked, requests.size());

		assertTrue(DreamFileDownloader.cancelDownloadFile(url));
		// Opening the gate lets the cancelled handler end; the resume asks for a range past 0,
		// which /slow.zip serves without stalling.
		slowGate.countDown();
		assertTrue(DreamFileDownloader.downloadFile(url, ""));
		awaitGameCall("nativeNotifyDownloadSuccess(" + url);
		String resumed = requests.get(requests.size() - 1);
		assertTrue(resumed, resumed.startsWith("/slow.zip bytes=") && !resumed.startsWith("/slow.zip bytes=0-"));
		assertArrayEquals(zip, Files.readAllBytes(new File(DreamFileDownloader.mWritePath + "slow.zip").toPath()));
	}

	@Test
	public void checkAnswersMissingWrongOrFit() throws Exception
	{
		// 1 is the answer for a missing file.
		assertEquals(1, DreamFileDownloader.checkDownloadedfile("nothing.zip", "00"));

		String url = base + "/slow.zip";
		DreamFileDownloader.downloadFile(url, "");
		awaitGameCall("nativeNotifyDownloadProgress(" + url);
		// Leaves a cancelled slow.zip with its stored ranges behind.
		DreamFileDownloader.cancelDownloadFile(url);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry("ok.mp3"));
		out.write(MP3);
		out.close();
		Files.write(new File(DreamFileDownloader.mWritePath + "ok.zip").toPath(), bytes.toByteArray());
		// 2 is the answer for an archive whose MD5 differs from the one given.
		assertEquals(2, DreamFileDownloader.checkDownloadedfile("ok.zip", "0123456789abcdef0123456789abcdef"));
		// every download's records went with the wrong MD5: the next download starts again from 0
		slowGate.countDown();
		DreamFileDownloader.downloadFile(url, "");
		awaitGameCall("nativeNotifyDownloadSuccess(" + url);
		// The fresh start asks for the whole archive from byte 0 in a single range.
		assertEquals("/slow.zip bytes=0-" + (zip.length - 1), requests.get(requests.size() - 1));

		// Before a passing check the entry is not served; an upper-case digest passes with 0, and
		// the entry then reads back.
		assertNull(DreamFileDownloader.getMp3FromZip("ok.mp3"));
		// %032x keeps leading zeros, so the digest always has 32 hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())));
		assertEquals(0, DreamFileDownloader.checkDownloadedfile("ok.zip", md5.toUpperCase()));
		assertArrayEquals(MP3, readAll(DreamFileDownloader.getMp3FromZip("ok.mp3")));
	}
}
