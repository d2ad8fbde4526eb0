package com.velledex.guesswhat.json;

import android.content.Context;

import com.google.gson.Gson;
import com.velledex.guesswhat.data.ConfigData;

public class JsonProcessor {

	/**
	 * Reads the level file of that name from the assets. A missing or empty file gives a config
	 * with no levels, never null, as the callers use the result at once.
	 */
	public static ConfigData readConfig(Context context, String name) {
		String json = LoaderHelper.getJson(context, name);
		ConfigData config = json == null ? null : new Gson().fromJson(json, ConfigData.class);
		return config != null ? config : new ConfigData();
	}
}
