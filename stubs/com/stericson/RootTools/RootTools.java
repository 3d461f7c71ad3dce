/*
 * Checks PATH for executable su or busybox, and runs su -c id for access.
 */
package com.stericson.RootTools;

import java.io.File;

/**
 * Stand-in for the RootTools library (not served by any reachable registry): only the three checks
 * that the help screen puts in its error mail, done for real on this machine.
 */
public class RootTools {

	public static boolean isRootAvailable() {
		return onPath("su");
	}

	public static boolean isAccessGiven() {
		try {
			return new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isBusyboxAvailable() {
		return onPath("busybox");
	}

	private static boolean onPath(String psBinary) {
		for (String vsDir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			if (new File(vsDir, psBinary).canExecute()) {
				return true;
			}
		}
		return false;
	}
}
