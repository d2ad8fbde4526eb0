package com.prilaro.mcoin.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Caches typefaces loaded from raw font resources so they are not recreated
 * every time a view needs them.
 */
public class FontUtils {

	/**
	 * Simple static cache, maps raw resource ids of font files to Typeface
	 */
	private static final Hashtable<Integer, android.graphics.Typeface> sCache = new Hashtable<Integer, Typeface>();

	/**
	 * Returns a Typeface matching the passed in input, using cache if possible
	 * 
	 * @param context
	 *            Context
	 * @param resourceId
	 *            Id of font resource in /raw
	 * @return Generated/Cached typeface
	 */
	public static Typeface getTypeface(final Context context,
			final int resourceId) {
		// The load runs inside the lock, so only one thread at a time writes the shared temp.ttf
		// file in the cache dir.
		synchronized (FontUtils.sCache) {
			if (!FontUtils.sCache.containsKey(resourceId)) {
				final Typeface typeface = getTypefaceFromResourceId(context,
						resourceId);
				// A null from a failed load is cached too, so later calls return null without
				// reading the resource again.
				FontUtils.sCache.put(resourceId, typeface);
			}

			return FontUtils.sCache.get(resourceId);
		}

	}

	/**
	 * Creates a Typeface based off of the input
	 * 
	 * @param context
	 *            Context
	 * @param resourceId
	 *            Id of font resource in /raw
	 * @return the created typeface, or null if the resource could not be read
	 */
	private static Typeface getTypefaceFromResourceId(final Context context,
			final int resourceId) {
		// Use resource to open and read in bytes
		final InputStream resourceStream = context.getResources()
				.openRawResource(resourceId);

		// Typeface can only be created from a file, so copy the resource into
		// a temporary file in the cache dir and delete it afterwards
		final File tempFile = new File(context.getCacheDir(), "temp.ttf");
		try {
			// The copy loop runs until read() stops returning bytes, so a first read shorter than
			// the resource does not cut the file short.
			final byte[] buffer = new byte[resourceStream.available()];
			final BufferedOutputStream outStream = new BufferedOutputStream(
					new FileOutputStream(tempFile));
			int l = 0;
			while ((l = resourceStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, l);
			}
			outStream.close();
			resourceStream.close();

			// Create Typeface off real file
			return Typeface.createFromFile(tempFile);

		} catch (final IOException ioe) {
			return null;

		} finally {

			// Runs after createFromFile has returned, so the file only has to exist while the
			// typeface is being created.
			tempFile.delete();
		}
	}

}
