package com.gx.obe.evaluation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The stand-in trading platform (stubs: standin.StandInServer) in its own process on a free loopback port */
final class StandIn {

	private StandIn() {
	}

	/** Starts the server on a free port over the data folder and waits until it listens */
	static Process start(Path dataFolder) throws IOException {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// the server's own classes and Gson, wherever this JVM loaded them from
		String classPath = location(standin.StandInServer.class) + File.pathSeparator + location(com.google.gson.Gson.class);
		Process process = new ProcessBuilder(java, "-cp", classPath, "standin.StandInServer",
				String.valueOf(port), dataFolder.toString()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line = out.readLine();
		if (line == null || !line.contains("127.0.0.1:" + port)) {
			process.destroy();
			throw new IOException("stand-in server did not start: " + line);
		}
		ports.put(process, port);
		return process;
	}

	private static String location(Class<?> type) {
		try {
			return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final java.util.Map<Process, Integer> ports = new java.util.concurrent.ConcurrentHashMap<Process, Integer>();

	/** The server's base URL, as a TransactionServer record holds it */
	static String url(Process server) {
		return "http://127.0.0.1:" + ports.get(server) + "/";
	}

	/** A supplier's re-bid file: a ZIP holding BidPrice.xml with the total price item BP1 */
	static void rebidZip(Path zip, String total) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><bidPriceList><bidPrice><priceItem><unit>元</unit><unitType>00</unitType>"
				+ "<currencyCode>CNY</currencyCode><currencyName/><id>BP1</id><name>投标总价</name><value>" + total
				+ "</value></priceItem></bidPrice></bidPriceList>";
		Path part = zip.resolveSibling(zip.getFileName() + ".part");
		try (OutputStream file = Files.newOutputStream(part); ZipOutputStream out = new ZipOutputStream(file)) {
			out.putNextEntry(new ZipEntry("BidPrice.xml"));
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		Files.move(part, zip);
	}
}
