/*
 * Scans every Java source under src/main/java for quoted literals beginning with Lang_ and
 * requires each to be a key of the language_en bundle, collecting the missing keys in sorted order
 * so that a failure lists all of them at once.
 */
package com.beltato;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** Every Lang_ key that the code reads stands in the English bundle. */
public class LanguageBundleTest {

	@Test
	public void everyKeyReadIsInTheBundle() throws Exception {
		ResourceBundle lang = ResourceBundle.getBundle("language_en");
		TreeSet<String> missing = new TreeSet<String>();
		// Captures everything between the quotes, so "Lang_Foo" gives Lang_Foo; keys built by
		// joining strings at run time are not matched.
		Pattern key = Pattern.compile("\"(Lang_[^\"]+)\"");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The method reference turns the stream into an Iterable so a plain for-each can walk
			// it; try-with-resources closes the directory walk.
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = key.matcher(new String(Files.readAllBytes(p), "UTF-8"));
				while (m.find()) {
					if (!lang.containsKey(m.group(1)))
						missing.add(m.group(1));
				}
			}
		}
		assertTrue("missing: " + missing, missing.isEmpty());
		// The power-limit message must keep its % placeholder, since the code fills the wattage in
		// there.
		assertTrue(lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid").indexOf('%') >= 0);
	}
}
