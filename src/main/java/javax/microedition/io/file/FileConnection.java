/*
 * Declares operations on one file or directory path: test it and size it, list, create, rename and
 * delete it, cut it to a length, and open streams that read it or write from the start or from a
 * byte offset; close ends the connection.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * A file or directory opened by a file:// URL.
 */
public interface FileConnection {

	boolean exists();

	long fileSize() throws IOException;

	Enumeration list() throws IOException;

	void mkdir() throws IOException;

	void rename(String newName) throws IOException;

	void delete() throws IOException;

	void truncate(long byteOffset) throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	OutputStream openOutputStream(long byteOffset) throws IOException;

	void close() throws IOException;
}
