/*
 * Checks that a password set through db is written to .pscs0 in the user's home with each line
 * encoded by func, and that a line written there is read back on the next readPscs0.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Job 21: settings are kept in the user's home, each line encoded by func. */
public class DbTest {

	@Test
	public void passwordIsKeptEncodedInTheHome() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		db.setPasswd("secret");
		List<String> lines = Files.readAllLines(new File(home, ".pscs0").toPath());
		assertFalse(String.join("", lines).contains("secret"));
		// The second line of the file, once decoded, must read "PASSWORD|secret".
		assertEquals("PASSWORD|secret", func.getAddpassStringByAsc16(lines.get(1)));

		// The line is replaced with an encoded new value so that reading the file has to decode it
		// to get "fromFile".
		lines.set(1, func.getAddpassAsc16ByString("PASSWORD|fromFile"));
		Files.write(new File(home, ".pscs0").toPath(), lines);
		db.readPscs0();
		assertEquals("fromFile", db.getPasswd());
	}
}
