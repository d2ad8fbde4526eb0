package com.prilaro.mcoin.provider;

import android.net.Uri;

/**
 * The provider's addresses: authority com.prilaro.mcoin, as matched in Provider.
 */
public class Contract {

    public static final String AUTHORITY = "com.prilaro.mcoin";

    public static class Workflow {
        /** The workflows table; ContentUris.withAppendedId gives one row. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/workflow");
    }
}
