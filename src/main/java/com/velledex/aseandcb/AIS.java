/*
 * Charges through the AIS page of the shared CarrierPayment flow.
 */
package com.velledex.aseandcb;

import android.content.Context;

class AIS extends CarrierPayment {
	AIS() {
		super("AIS");
	}

	public void AISPay(Context context, String item, String appsName, String amount, String appId, AdcbHelper helperobj) {
		charge(context, amount, "AIS/Payment.aspx?forestid=" + encode(appId) + "&amount=" + encode(amount)
				+ "&item=" + encode(item) + "&description=" + encode(appsName), helperobj);
	}

	@Override
	protected boolean isPaid(String status) {
		// AIS treats any status containing "Completed" as paid, instead of the base rule of "0".
		return status.contains("Completed");
	}
}
