package com.velledex.guesswhat.data;

import java.util.ArrayList;
import java.util.List;

/** A level file: whether hints are offered, how many levels play before the additional ones are unlocked, and the levels. */
public class ConfigData {
	private boolean showHints;
	private int additionalLevels;
	private List<Level> levels = new ArrayList<>();

	public boolean isShowHints() {
		return showHints;
	}

	public int getAdditionalLevels() {
		return additionalLevels;
	}

	public List<Level> getLevels() {
		return levels;
	}
}
