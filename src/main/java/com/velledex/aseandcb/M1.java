/*
 * Charges through the M1 page; the int amount goes into the query unencoded and is passed on as
 * text for the host's result.
 */
package com.velledex.aseandcb;

import android.content.Context;

class M1 extends CarrierPayment {
	M1() {
		super("M1");
	}

	public void M1Pay(Context context, String item, String code, String appsName, int amount, String appId, AdcbHelper helperobj) {
		charge(context, String.valueOf(amount), "M1/Payment.aspx?forestid=" + encode(appId) + "&amount=" + amount
				+ "&item=" + encode(item) + "&code=" + encode(code) + "&description=" + encode(appsName), helperobj);
	}
}
