package com.stream.murotal.alquran;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): launches the app as a phone does, performs the actions given in
 * -Dactions (separated by ";"), and after each one prints the screen's texts and saves its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		final Host host = new Host();
		host.launch();
		host.waitFor(0.5);
		show(host, "start");
		for (final String action : System.getProperty("actions", "").split(";")) {
			if (!action.trim().isEmpty()) {
				System.out.println("> " + action.trim());
				host.perform(action.trim());
				show(host, action.trim());
			}
		}
	}

	private static void show(final Host host, final String name) throws Exception {
		System.out.print(host.texts());
		if (host.current() != null) {
			System.out.println("(screen: " + host.screenshot(name) + ")");
		}
	}
}
