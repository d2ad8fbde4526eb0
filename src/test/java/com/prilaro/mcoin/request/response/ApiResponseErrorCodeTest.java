/*
 * Checks that the mechanic response code -2 is read as the invalid-operator error and described
 * with its own string resource.
 */
package com.prilaro.mcoin.request.response;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prilaro.mcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseErrorCodeTest {

    @Test
    public void invalidOperatorHasItsOwnText() {
        Context context = RuntimeEnvironment.getApplication();
        // Built straight from the raw code string, with no server involved.
        ApiResponseErrorCode code = new TransactionMechanicResponseWrapper("-2").getErrorCode();

        assertEquals(context.getString(R.string.mcoin_error_code_invalid_operator), code.getDescription(context));
    }
}
