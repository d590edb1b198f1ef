/*
 * Implements the J2ME `FileConnection` on top of `java.io.File`, with the path taken from the
 * connection URL. Each connection lazily opens at most one input stream and one output stream, and
 * repeated open calls return the same object. The mode is checked against `Connector.READ` and
 * `Connector.WRITE` before a stream is opened. Output writes through a `RandomAccessFile`
 * descriptor, so the file is not cut short on open, and `truncate` and the positioned open reuse
 * that stream's channel. Several queries return fixed values instead of reading the file system.
 */
package com.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileConnect implements FileConnection {
	private int mode;
	private File file;
	private String path;
	private FileInputStream inputStream;
	private FileOutputStream outputStream;
	// Holds the file that outputStream writes through; closed with it.
	private RandomAccessFile outputFile;
	
	/**
	 * Only `IOException` is caught, so a connection string shorter than seven characters throws
	 * `StringIndexOutOfBoundsException` out of the constructor.
	 */
	public FileConnect(String connection, int mode) {
		this.mode = mode;
		try {
			setFileConnection(connection);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public long availableSize() {
		return 0;
	}

	public boolean canRead() {
		return false;
	}

	public boolean canWrite() {
		return false;
	}

	public void close() throws IOException {
		if(inputStream != null){
			inputStream.close();
		}
		
		if(outputStream != null){
			outputStream.close();
			// The stream writes through this file's descriptor, so both are closed together.
			outputFile.close();
		}
	}

	public void create() {
	}

	public void delete() throws IOException {
		if (!file.delete()) {
			throw new IOException("unable to delete file " + file);
		}
	}

	public long directorySize(boolean includeSubDirs) {
		// Returns the length of the entry itself; `includeSubDirs` is not used.
		return file.length();
	}

	public boolean exists() {
		return file.exists();
	}

	public long fileSize() {
		return file.length();
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	public String getURL() {
		return "file://" + path;
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean isHidden() {
		return file.isHidden();
	}

	public boolean isOpen() {
		return inputStream != null || outputStream != null;
	}

	public long lastModified() {
		return file.lastModified();
	}

	public Enumeration list() {
		return list("*", true);
	}

	public Enumeration list(String pattern, boolean showHidden) {
		// The filter gets this connection, the pattern and the hidden flag; the names it accepts
		// go to `ArrayEnumeration`.
		FilenameFilter filter = new WildcardFileFilter(this, pattern, showHidden);
		return new ArrayEnumeration(this, file.list(filter));
	}

	public void mkdir() throws IOException {
		if (!file.mkdir()) {
			throw new IOException("unable to make directory " + file);
		}
	}

	public DataInputStream openDataInputStream() throws FileNotFoundException {
		return new DataInputStream(openInputStream());
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	public InputStream openInputStream() throws FileNotFoundException {
		// Equality tests mean `READ_WRITE` passes both this check and the write check.
		if(mode == Connector.WRITE){
			throw new java.lang.SecurityException("Read access denied");
		}
		else if(inputStream == null){
			inputStream = new FileInputStream(file);
		}
		
		return inputStream;
	}

	public OutputStream openOutputStream() throws IOException {
		if(mode == Connector.READ){
			throw new java.lang.SecurityException("Write access denied");
		}
		else if(outputStream == null){
			// The stream starts at the beginning and overwrites; the existing contents stay.
			outputFile = new RandomAccessFile(file, "rw");
			// Wrapping the descriptor avoids `new FileOutputStream(file)`, which would empty the
			// file.
			outputStream = new FileOutputStream(outputFile.getFD());
		}
		
		return outputStream;
	}

	public OutputStream openOutputStream(long position) throws IOException {
		OutputStream stream = openOutputStream();
		// The channel shares the descriptor, so opening at 100 makes the next write land at byte
		// 100.
		outputStream.getChannel().position(position);
		return stream;
	}

	public void rename(String name) throws IOException {
		// name is a plain file name; the file stays in its directory.
		File file = new File(this.file.getParentFile(), name);
		// On failure `this.file` keeps the old name and an `IOException` is thrown.
		if(this.file.renameTo(file)){
			this.file = file;
		} else {
			throw new IOException("unable to rename " + this.file + " to " + name);
		}
	}

	public void setFileConnection(String path) throws IOException {
		// strip the "file://" prefix
		this.path = path.substring(7);
		this.file = new File(this.path);
	}

	public void setHidden(boolean hidden) {
	}

	public void setReadable(boolean readable) {
	}

	public void setWritable(boolean writable) {
	}

	public long totalSize() {
		// A value of -1 is returned here and from `usedSize`, and the file system is not queried.
		return -1;
	}

	public void truncate(long offset) throws IOException {
		// Opening first means a `READ`-mode connection throws `SecurityException`; the stream
		// stays open afterwards, and the file is cut to `offset` bytes.
		openOutputStream();
		outputStream.getChannel().truncate(offset);
	}

	public long usedSize() {
		return -1;
	}
}
