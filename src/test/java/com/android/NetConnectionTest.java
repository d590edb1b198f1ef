/*
 * Tests NetConnection against a JDK HttpServer on the loopback address. One round trip checks that
 * the method, a request header and the body reach the server, and that the status, response header
 * and body come back. The other test checks that the access mode limits the streams, that a 404 is
 * reported and that a malformed URL is refused.
 */
package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorvinor.game.GameTestRunner;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** HTTP connections against a server on the loopback address. */
@RunWith(GameTestRunner.class)
public class NetConnectionTest {
	private HttpServer server;
	private String url;
	/**
	 * Written by the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String seen;

	@Before
	public void startServer() throws IOException {
		// Port 0 takes any free port; the real port is read back into url after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// A missing X-Game header is recorded as null and an empty body as nothing, so a bare
			// GET records GET null followed by a space.
			seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
					+ new String(body, StandardCharsets.UTF_8);
			byte[] reply = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Reply", "ok");
			// seen is set before the response is sent, so once the client has a status the record
			// is already in place.
			exchange.sendResponseHeaders(201, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void requestMethodAndHeaderAreSentAndTheResponseIsRead() throws Exception {
		NetConnection connection = new NetConnection(url + "/echo", Connector.READ_WRITE, false);
		HttpsConnection http = connection;
		http.setRequestMethod("PUT");
		http.setRequestProperty("X-Game", "puzzle");
		// The body is written and its stream closed before the response code is asked for.
		try (OutputStream out = connection.openOutputStream()) {
			out.write("ping".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(201, http.getResponseCode());
		assertEquals("PUT puzzle ping", seen);
		assertEquals("ok", http.getHeaderField("X-Reply"));
		assertEquals("pong", new String(J2MEProxy.toByteArray(http.openInputStream(), 0), StandardCharsets.UTF_8));
		http.close();
	}

	@Test
	public void modesLimitTheStreamsAndErrorsAreReported() throws Exception {
		NetConnection reader = new NetConnection(url + "/echo", Connector.READ, false);
		try {
			reader.openOutputStream();
			fail("writing in READ mode");
		} catch (IOException expected) {
		}
		assertEquals("GET", reader.getRequestMethod());
		assertEquals("pong", new String(J2MEProxy.toByteArray(reader.openInputStream(), 0), StandardCharsets.UTF_8));
		assertEquals("GET null ", seen);
		reader.close();
		NetConnection writer = new NetConnection(url + "/echo", Connector.WRITE, false);
		try {
			writer.openInputStream();
			fail("reading in WRITE mode");
		} catch (IOException expected) {
		}
		writer.close();
		NetConnection missing = new NetConnection(url + "/missing", Connector.READ, false);
		// Only /echo has a handler, so the server answers 404, and openInputStream then fails.
		assertEquals(404, missing.getResponseCode());
		try {
			missing.openInputStream();
			fail("the body of a 404");
		} catch (IOException expected) {
		}
		missing.close();
		try {
			new NetConnection("no url", Connector.READ, false);
			fail("a malformed URL");
		} catch (IllegalArgumentException expected) {
		}
	}
}
