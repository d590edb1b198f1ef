/*
 * Declares the calls a game makes on an HTTP(S) exchange: set the method and request headers, read
 * the status, response headers and body, then close.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An HTTP(S) request and its response.
 */
public interface HttpsConnection {

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	String getHeaderField(String name) throws IOException;

	InputStream openInputStream() throws IOException;

	SecurityInfo getSecurityInfo() throws IOException;

	void close() throws IOException;
}
