/*
 * Checks two answers of LocalConfigurationRetrieve against a temporary folder: the version read
 * from version.srv under the ds.path preference, and whether a given path names an existing
 * folder.
 */
package com.ibm.ddf.invokers.localexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFProperties;

/** The server folder checks of a local connection: its version file and its base paths. */
public class LocalConfigurationRetrieveTest {

	@Rule
	public TemporaryFolder ds = new TemporaryFolder();

	@Test
	public void versionComesFromTheVersionLine() throws Exception {
		// The preference must be in DDFCache before the version is read; the @Rule gives each test
		// a new folder.
		DDFProperties prefs = new DDFProperties();
		prefs.setProperty("ds.path", ds.getRoot().getAbsolutePath());
		DDFCache.setUserPrefsProps(prefs);
		File version = new File(ds.getRoot(), "version.srv");
		LocalConfigurationRetrieve retrieve = new LocalConfigurationRetrieve();

		// Spaces around the smprod.ver value are trimmed, and other keys such as build are
		// ignored.
		Files.write(version.toPath(), "build=1\nsmprod.ver = 6.3.2.0 \n".getBytes("UTF-8"));
		assertEquals("6.3.2.0", retrieve.getSystemsDirectorVersion());

		// The same object answers null once the key is gone, so the file is read again on every
		// call and not cached.
		Files.write(version.toPath(), "build=1\n".getBytes("UTF-8"));
		assertNull(retrieve.getSystemsDirectorVersion());
	}

	@Test
	public void basePathsMustBeExistingFolders() throws Exception {
		LocalConfigurationRetrieve retrieve = new LocalConfigurationRetrieve();
		assertTrue(retrieve.validateBasePath(ds.getRoot().getAbsolutePath()));
		assertFalse(retrieve.validateBasePath(new File(ds.getRoot(), "missing").getAbsolutePath()));
	}
}
