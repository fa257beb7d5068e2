package com.gx.obe.evaluation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * A temporary product root for the tests: -Dobe.root points at it before any class reads FileConstants, and
 * reset() lays the fixture store (src/test/resources/obe-root) anew. Tender T1 has users U1 (leader), U2 and PM1,
 * suppliers S1 and S2, and steps ST1 (01), ST4 (04), ST5 (05), ST6 (06), ST10 (10), ST7 (07).
 */
public final class TestRoot {

	public static final File ROOT;
	private static long stamp = System.currentTimeMillis() - 3_600_000L;

	static {
		try {
			ROOT = Files.createTempDirectory("obe-root").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("obe.root", ROOT.getAbsolutePath() + File.separator);
	}

	private TestRoot() {
	}

	/** Lays the fixture store anew under the product root, drops the settings, and returns the data folder. */
	public static synchronized File reset() {
		try {
			Path data = ROOT.toPath().resolve("data");
			if (Files.exists(data)) {
				try (Stream<Path> walk = Files.walk(data)) {
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(data);
			// settings saved by an earlier test are dropped too
			Files.deleteIfExists(ROOT.toPath().resolve("config.properties"));
			URL url = TestRoot.class.getResource("/obe-root/data");
			try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Path target = data.resolve(file.getFileName().toString());
					try (InputStream in = Files.newInputStream(file)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
					// the store re-reads a file whose time stamp changed
					target.toFile().setLastModified(stamp += 1000);
				}
			}
			return data.toFile();
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
