package com.velbero.podcast.addict.v2;

import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Gives each test process host names of its own, so that two builds on one machine do not share the
 * directory stand-in's ports 80 and 443: before the first test, the names of src/test/resources/hosts
 * but localhost are written, to the file -Djdk.net.hosts.file names, with a loopback address taken
 * from the process id (127.x.y.z), or with -Ddirectory.address when given (a stand-in started alone).
 * Surefire starts it as a JUnit listener.
 */
public class LoopbackHosts extends RunListener {

	public LoopbackHosts() throws IOException {
		long pid = ProcessHandle.current().pid();
		String address = System.getProperty("directory.address", "127." + (pid >> 16 & 255) + "." + (pid >> 8 & 255) + "." + (pid & 255));
		try (InputStream template = LoopbackHosts.class.getResourceAsStream("/hosts")) {
			String hosts = new String(template.readAllBytes(), StandardCharsets.UTF_8);
			Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), hosts.replaceAll("(?m)^127\\.0\\.0\\.1 (?!localhost$)", address + " ").getBytes(StandardCharsets.UTF_8));
		}
	}
}
