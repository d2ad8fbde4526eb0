/*
 * Loads a packaged asset file into a String; getJson simply delegates to parseFileToString, which
 * logs and returns null when the asset cannot be opened or read.
 */
package com.velledex.guesswhat.json;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LoaderHelper {
	
	public static String getJson(Context context, String fileName) {
        return parseFileToString(context, fileName);

    }
	
	public static String parseFileToString(Context context, String filePath)
	{
		try 
		{
			InputStream is = context.getAssets().open(filePath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Bytes are decoded with the platform default charset.
			return new String(buffer);
		} 
		catch (IOException ex) {
			Log.i("GuiFormData", "IOException: " + ex.getMessage());
			return null;
		}
	}

}
