package com.prilaro.mcoin.provider;

import android.net.Uri;

/**
 * The provider's addresses, under the authority com.prilaro.mcoin that Provider matches.
 */
public class Contract {

    public static class Workflow {
        /** The workflows table; ContentUris.withAppendedId gives one row. */
        public static final Uri CONTENT_URI = Uri.parse("content://com.prilaro.mcoin/workflow");
    }
}
