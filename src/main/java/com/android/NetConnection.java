/*
 * Implements the MIDP HttpsConnection interface on top of java.net.URLConnection, opened in the
 * constructor from the given URL and access mode. Most methods pass straight through to the URL or
 * the connection. The HTTP-specific ones cast to HttpURLConnection, so they only work for http and
 * https URLs. Request setup (method, properties, output) must happen before anything that
 * connects, such as opening the input stream or reading the response.
 */
package com.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class NetConnection implements HttpsConnection {
	
	private String url;
	private int mode;
	private URL urlObject;
	private URLConnection connection;
	
	
	public NetConnection(String url, int mode, boolean timeout) {
		this.url = url;
		this.mode = mode;
		try {
			urlObject = new URL(url);
			connection = urlObject.openConnection();
			// Input is on for READ and READ_WRITE; WRITE-only connections cannot read the response
			// body.
			connection.setDoInput(mode == Connector.READ || mode == Connector.READ_WRITE);
			// READ_WRITE enables output only when the stream is opened, so a plain read stays a GET.
			connection.setDoOutput(mode == Connector.WRITE);
			connection.setUseCaches(false);
		} catch (Exception e) {
			// A malformed URL or a failure to open the connection reaches the caller as
			// IllegalArgumentException with no message or cause.
			throw new IllegalArgumentException();
		}
	}

	public void close() {
		((HttpURLConnection)connection).disconnect();
	}

	public long getDate() {
		return connection.getDate();
	}

	public String getEncoding() {
		return connection.getContentEncoding();
	}

	public long getExpiration() {
		return connection.getExpiration();
	}

	public String getFile() {
		return urlObject.getFile();
	}

	public String getHeaderField(int n) {
		return connection.getHeaderField(n);
	}

	public String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	public long getHeaderFieldDate(String name, long def) {
		return connection.getHeaderFieldDate(name, def);
	}

	public int getHeaderFieldInt(String name, int def) {
		return connection.getHeaderFieldInt(name, def);
	}

	public String getHeaderFieldKey(int n) {
		return connection.getHeaderFieldKey(n);
	}

	public String getHost() {
		return urlObject.getHost();
	}

	public long getLastModified() {
		return connection.getLastModified();
	}

	public long getLength() {
		// -1 when the server sends no length.
		return connection.getContentLength();
	}

	public int getPort() {
		return urlObject.getPort() == -1 ? urlObject.getDefaultPort() : urlObject.getPort();
	}

	public String getProtocol() {
		return urlObject.getProtocol();
	}

	public String getQuery() {
		return urlObject.getQuery();
	}

	public String getRef() {
		return urlObject.getRef();
	}

	public String getRequestMethod() {
		return ((HttpURLConnection) connection).getRequestMethod();
	}

	public String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	public int getResponseCode() throws IOException {
		return ((HttpURLConnection) connection).getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		return ((HttpURLConnection) connection).getResponseMessage();
	}

	public SecurityInfo getSecurityInfo() {
		// No certificate or session details are exposed; callers always get null.
		return null;
	}

	public String getType() {
		return connection.getContentType();
	}

	public String getURL() {
		return url;
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public InputStream openInputStream() throws IOException {
		// Connects if needed; after that, setDoOutput, setRequestMethod and setRequestProperty can
		// no longer change the request.
		return connection.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		// Must run before the connection connects, since URLConnection rejects setDoOutput once
		// connected.
		if (mode == Connector.READ_WRITE)
			connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public void setRequestMethod(String s) throws ProtocolException {
		((HttpURLConnection) connection).setRequestMethod(s);

	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	

}
