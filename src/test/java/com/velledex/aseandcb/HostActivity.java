package com.velledex.aseandcb;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** A host as the game's store is: an Activity that receives the charging results. */
public class HostActivity extends Activity implements AseandcbResult {
    final List<String[]> results = new ArrayList<>();

    @Override
    public void AseandcbChargingResult(String transactionId, String status, String amount, String vendor) {
        results.add(new String[] { transactionId, status, amount, vendor });
    }
}
