/*
 * Reads the host's relevant-variables extra from an edit activity's extras and accepts a null
 * bundle.
 */
package com.ralrezo.whatsapp.floating.tasker;

import android.os.Bundle;

/**
 * What the Tasker host tells a plug-in's edit activity: the variables relevant to this action.
 */
public class TaskerPlugin {

	private static final String EXTRA_HOST_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

	public static boolean hostSupportsRelevantVariables(Bundle poExtras) {
		return poExtras != null && poExtras.containsKey(EXTRA_HOST_RELEVANT_VARIABLES);
	}

	public static String[] getRelevantVariableList(Bundle poExtras) {
		String[] vsNames = poExtras == null ? null : poExtras.getStringArray(EXTRA_HOST_RELEVANT_VARIABLES);
		// A null bundle and a missing key both give an empty array, never null.
		return vsNames == null ? new String[0] : vsNames;
	}
}
