/*
 * Checks that the VFSService instance is initialised and that MareVFS.getManager returns the same
 * manager on each call. It then uses that manager to list a temporary directory, read one file's
 * content, and report a missing file as not existing.
 */
package es.calteto.mare.common.mii.services.vfs;

import static org.junit.Assert.*;

import es.calteto.mare.common.mii.helper.ServicesHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Service "VFSService" and MareVFS.getManager share one manager that resolves and reads files. */
public class MareVFSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void oneManagerResolvesAndReads() throws Exception {
		MareVFS vfs = ServicesHelper.getVFSService();
		assertTrue(vfs.isInitialized());
		FileSystemManager manager = MareVFS.getManager();
		assertSame(manager, MareVFS.getManager());

		for (String name : new String[] { "uno.sql", "dos.sql" }) {
			FileWriter w = new FileWriter(new File(tmp.getRoot(), name));
			w.write("select '" + name + "' from dual");
			w.close();
		}
		// Resolved from a file URI. The two files written above are the directory's only children.
		FileObject dir = manager.resolveFile(tmp.getRoot().toURI().toString());
		assertEquals(2, dir.getChildren().length);
		FileObject file = manager.resolveFile(dir, "dos.sql");
		InputStream in = file.getContent().getInputStream();
		try {
			// The \A delimiter makes next return the whole stream as one token.
			assertEquals("select 'dos.sql' from dual", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
		// resolveFile does not fail for a missing name; the returned object reports that it does
		// not exist.
		assertFalse(manager.resolveFile(dir, "tres.sql").exists());
	}
}
