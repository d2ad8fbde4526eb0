package com.velledex.guesswhat.data;

public class LevelSpecific {
	/** -1: the level before this one; above 0: that level's id; else no prerequisite. */
	private int dependsOn;
	private String answer;
	/** Asset path of the level's picture. */
	private String picture;
	private String hint;

	public int getDependsOn() {
		return dependsOn;
	}

	public String getAnswer() {
		return answer;
	}

	public String getPicture() {
		return picture;
	}

	public String getHint() {
		return hint;
	}
}
