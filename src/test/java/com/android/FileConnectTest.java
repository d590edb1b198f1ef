/*
 * Tests the FileConnect implementation of FileConnection against real files in a temporary folder.
 * It checks byte contents after positioned writes and truncation, and directory creation, listing,
 * renaming and deletion. It also checks how the access mode limits which streams and changes a
 * connection allows. Results are read both through fresh connections and directly with java.nio.
 */
package com.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvinor.game.GameTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/** file:// connections. */
@RunWith(GameTestRunner.class)
public class FileConnectTest {
	/**
	 * A new empty folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static FileConnection open(File file, int mode) {
		return new FileConnect("file://" + file.getAbsolutePath(), mode);
	}

	private static String read(FileConnection connection) throws IOException {
		// Reads the connection's whole contents as UTF-8 text.
		return new String(J2MEProxy.toByteArray(connection.openInputStream(), 0), StandardCharsets.UTF_8);
	}

	@Test
	public void writesReadsWritesAtAPositionAndTruncates() throws Exception {
		File file = new File(folder.getRoot(), "a.txt");
		FileConnection connection = open(file, Connector.READ_WRITE);
		// The file does not exist until the first output stream is opened and written.
		assertFalse(connection.exists());
		OutputStream out = connection.openOutputStream();
		out.write("hello world".getBytes(StandardCharsets.UTF_8));
		// Flushed before fileSize, so all 11 bytes are on disk when the size is taken.
		out.flush();
		assertEquals(11, connection.fileSize());
		// Overwrites from offset 6 to give hello WORLD, and truncate(8) then cuts it to hello WO.
		connection.openOutputStream(6).write("WORLD".getBytes(StandardCharsets.UTF_8));
		connection.truncate(8);
		assertEquals("hello WO", read(connection));
		connection.close();
		FileConnection reader = open(file, Connector.READ);
		assertEquals("hello WO", read(reader));
		reader.close();
		FileConnection update = open(file, Connector.READ_WRITE);
		// Writing two bytes at offset 6 replaces WO with wo but leaves the file 8 bytes long.
		update.openOutputStream(6).write("wo".getBytes(StandardCharsets.UTF_8));
		update.close();
		assertEquals("an update at a position keeps the rest", "hello wo", read(open(file, Connector.READ)));
		FileConnection shorten = open(file, Connector.WRITE);
		shorten.truncate(5);
		shorten.close();
		assertEquals("hello", read(open(file, Connector.READ)));
	}

	@Test
	public void directoriesAreMadeListedRenamedAndDeleted() throws Exception {
		File dir = new File(folder.getRoot(), "dir");
		FileConnection directory = open(dir, Connector.READ_WRITE);
		directory.mkdir();
		assertTrue(dir.isDirectory());
		try {
			directory.mkdir();
			fail("mkdir of an existing directory");
		} catch (IOException expected) {
		}
		Files.write(new File(dir, "one").toPath(), new byte[] { 1 });
		new File(dir, "sub").mkdir();
		// list yields bare names, with no path and no trailing separator, for files and
		// subdirectories alike.
		assertEquals(Set.of("one", "sub"), new TreeSet<>(Collections.list(directory.list())));
		FileConnection one = open(new File(dir, "one"), Connector.READ_WRITE);
		// After rename the connection follows the new name, so exists() reports on two.
		one.rename("two");
		assertTrue(one.exists());
		assertFalse(new File(dir, "one").exists());
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(dir, "two").toPath()));
		try {
			// Renaming onto an existing directory fails with IOException, as do a second mkdir and
			// a second delete.
			one.rename("sub");
			fail("a rename onto a directory");
		} catch (IOException expected) {
		}
		one.delete();
		assertFalse(one.exists());
		try {
			one.delete();
			fail("delete of a missing file");
		} catch (IOException expected) {
		}
		assertEquals(Set.of("sub"), new TreeSet<>(Collections.list(directory.list())));
	}

	@Test
	public void readModeRefusesWritingAndWriteModeRefusesReading() throws Exception {
		// Write operations in READ mode and reading in WRITE mode raise SecurityException, which
		// is unchecked, and leave the contents untouched.
		File file = folder.newFile("kept.txt");
		Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		FileConnection reader = open(file, Connector.READ);
		try {
			reader.openOutputStream();
			fail("writing in READ mode");
		} catch (SecurityException expected) {
		}
		try {
			reader.openOutputStream(2);
			fail("writing at a position in READ mode");
		} catch (SecurityException expected) {
		}
		try {
			reader.truncate(0);
			fail("truncating in READ mode");
		} catch (SecurityException expected) {
		}
		assertEquals("kept", read(reader));
		reader.close();
		FileConnection writer = open(file, Connector.WRITE);
		try {
			writer.openInputStream();
			fail("reading in WRITE mode");
		} catch (SecurityException expected) {
		}
		assertEquals("kept", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
