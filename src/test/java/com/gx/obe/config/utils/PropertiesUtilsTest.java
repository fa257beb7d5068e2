package com.gx.obe.config.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.evaluation.TestRoot;

/** The local settings file under the product root. */
class PropertiesUtilsTest {

	private File config;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		config = new File(FileConstants.PRODUCT_ROOT + PropertiesUtils.CONFIG_FILE_NAME);
		config.delete();
	}

	@AfterEach
	void tearDown() {
		config.delete();
	}

	/**
	 * MultiRoundsPriceComposite saves the round name template in Chinese; it is in the file as UTF-8 for the
	 * next start, and a hand edit of the file is read on the next call. Missing keys give the caller's default.
	 */
	@Test
	void savedSettingSurvivesAReloadAndHandEditsAreRead() throws IOException {
		assertEquals("第${N}轮报价", PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价"));
		PropertiesUtils.saveProperty("multyPriceName", "第${N}次报价");
		PropertiesUtils.saveProperty("creditSourceFullScore", "5");
		assertEquals("第${N}次报价", PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价"));

		Properties onDisk = new Properties();
		try (Reader reader = Files.newBufferedReader(config.toPath(), StandardCharsets.UTF_8)) {
			onDisk.load(reader);
		}
		assertEquals("第${N}次报价", onDisk.getProperty("multyPriceName"));

		Files.write(config.toPath(), "multyPriceName=第${N}轮二次报价\nenum.billFactor=工程量\n".getBytes(StandardCharsets.UTF_8));
		config.setLastModified(config.lastModified() + 2000);
		assertEquals("第${N}轮二次报价", PropertiesUtils.getProperty("multyPriceName", "第${N}轮报价"));
		assertEquals("工程量", PropertiesUtils.getEnum("billFactor", "清单"));
		assertEquals("", PropertiesUtils.getProperty("creditSourceFullScore", ""));
	}

	/** A hand edit that leaves the file unreadable (a broken unicode escape): saving a setting keeps the file as it is */
	@Test
	void savingASettingKeepsAnUnreadableFile() throws IOException {
		String text = "multyPriceName=第${N}次报价\nenum.billFactor=\\u5dzz\n";
		Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
		config.setLastModified(config.lastModified() + 2000);
		PropertiesUtils.saveProperty("creditSourceFullScore", "5");
		assertEquals(text, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
	}
}
