/*
 * End-to-end test of the server: PNG frames are generated in a temp folder, settings are passed as
 * system properties, and the host starts once for all tests. It checks the descriptor over GET and
 * over GWT-RPC, that an old doc is dropped, and that the WebSocket pump sends each thumbnail tile
 * before any full tile, with the right bytes. It then checks that stopping the host closes the
 * WebSocket port.
 */
package com.calretro.epvweb.server;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.calretro.epvweb.shared.JTextureBlock;
import imagemed.Host;
import imagemed.imsession.IMEnv;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.*;
import org.junit.*;

public class ServiceTest
{
	static Server host;

	/**
	 * Puts each pixel's position in its value so a received byte shows where it came from. Pixel
	 * (2, 3) holds 2003 = 0x07D3, which a 16-bit frame keeps whole and an 8-bit frame cuts to its
	 * low byte, 0xD3.
	 */
	static int value(int x, int y) { return x * 1000 + y; }

	static void frame(File file, int w, int h, int type) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.getRaster().setSample(x, y, 0, value(x, y));
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
	}

	@BeforeClass
	public static void start() throws Exception
	{
		String dir = Files.createTempDirectory("epv").toString();
		// Series a holds one 8-bit 300×260 frame, which has 4 blocks and a thumbnail at scale 2.
		// Series b holds two 16-bit 40×30 frames, each with one block and a thumbnail at scale 1.
		// That makes 3 thumbnail tiles and 6 full tiles.
		frame(new File(dir, "S1/a/f.png"), 300, 260, BufferedImage.TYPE_BYTE_GRAY);
		frame(new File(dir, "S1/b/f1.png"), 40, 30, BufferedImage.TYPE_USHORT_GRAY);
		frame(new File(dir, "S1/b/f2.png"), 40, 30, BufferedImage.TYPE_USHORT_GRAY);
		// waitFor lets keytool finish writing the keystore into the temp folder before the host
		// starts.
		new ProcessBuilder("keytool", "-genkeypair", "-keystore", dir + "/.keystore", "-storepass", "KEYSTORE_PASSWORD",
				"-keypass", "KEYSTORE_PASSWORD", "-dname", "CN=localhost", "-keyalg", "RSA").start().waitFor();
		System.setProperty("OPENSSL_VAR", dir);
		System.setProperty("STUDY_DIR", dir);
		// An in-memory H2 database, built by running stubs/imagemed.sql when it opens.
		System.setProperty("DB_URL", "jdbc:h2:mem:epv;INIT=RUNSCRIPT FROM 'stubs/imagemed.sql'");
		System.setProperty("HTTP_PORT", "18080");
		System.setProperty("JETTY_PORT", "18081");
		System.setProperty("JETTY_PORT_SECURE", "18083");
		// Session S belongs to bob, so sessionid=S is accepted and X is not.
		IMEnv.getDB().createStatement().execute("INSERT INTO Session(SID, USERID) VALUES('S', 'bob')");
		host = Host.start();
	}

	@AfterClass
	public static void stopsWebSocketServer() throws Exception
	{
		host.stop();
		// After stop, a connection to the WebSocket port must be refused; a connection that
		// succeeds fails the test.
		try { new Socket("localhost", 18081).close(); fail(); } catch (ConnectException e) {}
	}

	static String call(String query, String rpc) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18080/epvweb/service" + query).openConnection();
		if (rpc != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
			http.setRequestProperty("X-GWT-Permutation", "X");
			// A GWT-RPC version 7 payload with a table of 7 strings. The indices after the table
			// name the base URL, strong name, interface and method, then 2 parameters of type
			// entry 5 (String) with values entry 6 (the study id) and entry 7 (bob).
			http.getOutputStream().write(("7|0|7|http://x/|ABCDEF|com.calretro.epvweb.client.EPVWebService|getStudyDescriptor|java.lang.String/2004016611|" + rpc + "|bob|1|2|3|4|2|5|5|6|7|").getBytes("UTF-8"));
		}
		// The delimiter \A makes next() read the whole body; an empty body gives the empty string.
		Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	static ERDocServer newest() { return EPVWebServiceImpl.docs.get(EPVWebServiceImpl.docs.size() - 1); }

	@Test
	public void studyOverGet() throws Exception
	{
		assertEquals("", call("?cStudy=S1", null));
		assertEquals("", call("?sessionid=S", null));
		assertEquals("", call("?sessionid=X&cStudy=S1", null));
		// Series follow folder order, a before b, and each image path is absolute.
		assertTrue(call("?sessionid=S&cStudy=S1", null).matches("<study id=\"S1\"><series><image path=\"/.*/S1/a/f.png\" width=\"300\""
				+ " height=\"260\" bpv=\"1\"/></series><series><image .* bpv=\"2\"/><image .*"));

		// a doc over 5 minutes old goes
		ERDocServer old = newest();
		// Moving start back by 5 minutes plus 1 ms makes Elapsed exceed 5 minutes, so the next
		// request drops that doc.
		old.timeStamp.start -= 5 * 60 * 1000 + 1;
		call("?sessionid=S&cStudy=S1", null);
		assertFalse(EPVWebServiceImpl.docs.contains(old));
	}

	@Test
	public void studyOverRpc() throws Exception
	{
		// The study id ping answers with the caller's address; in the reply, 1 is the result's
		// index in the string table, 0 the flags and 7 the version.
		assertEquals("//OK[1,[\"127.0.0.1\"],0,7]", call("", "ping"));
		assertTrue(call("", "S1").matches("//OK\\[1,\\[\"\\\\u003Cstudy id.*S1/b/f2.png.*"));
	}

	static class Client implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage
	{
		BlockingQueue<Object> frames = new LinkedBlockingQueue<>();
		/**
		 * Raised to 1 MiB, above the largest tile here, which is 256×256 at one byte, or 65,536
		 * bytes.
		 */
		public void onOpen(Connection connection) { connection.setMaxBinaryMessageSize(1 << 20); }
		public void onClose(int closeCode, String message) {}
		public void onMessage(String data) { frames.add(data); }
		public void onMessage(byte[] data, int offset, int length) { frames.add(Arrays.copyOfRange(data, offset, offset + length)); }
	}

	@Test
	public void pumpsTilesOverWebSocket() throws Exception
	{
		call("?sessionid=S&cStudy=S1", null);
		ERDocServer doc = newest();

		WebSocketClientFactory factory = new WebSocketClientFactory();
		factory.start();
		try {
			// An unknown study is refused, so the open future fails with ExecutionException.
			factory.newWebSocketClient().open(new URI("ws://localhost:18081/?cStudy=none"), new Client()).get(5, SECONDS);
			fail();
		} catch (ExecutionException e) {}

		Client client = new Client();
		factory.newWebSocketClient().open(new URI("ws://localhost:18081/?cStudy=S1"), client).get(5, SECONDS);
		boolean full = false;
		// 3 thumbnail tiles, 4 tiles of f.png and one each of f1 and f2; each comes as a text
		// header series,image,chunk followed by a binary tile.
		for (int n = 0; n < 3 + 4 + 1 + 1; n++) {
			String[] header = ((String) client.frames.poll(5, SECONDS)).split(",");
			byte[] data = (byte[]) client.frames.poll(5, SECONDS);
			ERImageServer img = doc.series.get(Integer.parseInt(header[0])).images.get(Integer.parseInt(header[1]));
			int chunk = Integer.parseInt(header[2]);
			// Once a full-resolution tile has arrived, no thumbnail tile may follow.
			assertFalse(full && chunk < 0);
			full = chunk >= 0;
			if (chunk < 0) {
				img = (ERImageServer) img.thumbnail;
				// Thumbnail chunks come as -(100 + block), so -100 is block 0 of the thumbnail.
				chunk = -(100 + chunk);
			}
			JTextureBlock tb = img.GetBlockDescriptor(chunk);
			int w = (int) tb.texture_size.x, bpv = img.BytesPerVoxel();
			assertEquals(w * (int) tb.texture_size.y * bpv, data.length);
			for (int o = 0; o < data.length; o++) {
				// Byte o belongs to voxel o / bpv, at column (o / bpv) % w and row (o / bpv) / w,
				// scaled back to file pixels. In the f.png thumbnail (scale 2, w 150), byte 151 is
				// voxel (1, 1), read from pixel (2, 2), value 2002. Byte o % bpv of the value is
				// compared, low byte first.
				int v = value(((int) tb.tile_pos.x + o / bpv % w) * img.scale, ((int) tb.tile_pos.y + o / bpv / w) * img.scale);
				assertEquals((byte) (v >> 8 * (o % bpv)), data[o]);
			}
		}
		// No tenth tile arrives within a second, so exactly 9 tiles are pumped.
		assertNull(client.frames.poll(1, SECONDS));
		factory.stop();
	}
}
