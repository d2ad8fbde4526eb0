/*
 * One level of a ConfigData list: its id and LevelSpecific settings.
 */
package com.velledex.guesswhat.data;

public class Level {
	private int id;
	private LevelSpecific levelSpecific;

	public int getId() {
		return id;
	}

	public LevelSpecific getLevelSpecific() {
		return levelSpecific;
	}
}
