/*
 * Charges through the Maxis page with the same query fields as M1; the int amount needs no
 * encoding and becomes the reported amount as text.
 */
package com.velledex.aseandcb;

import android.content.Context;

class Maxis extends CarrierPayment {
	Maxis() {
		super("Maxis");
	}

	public void MaxisPay(Context context, String item, String code, String appsName, int amount, String appId, AdcbHelper helperobj) {
		charge(context, String.valueOf(amount), "Maxis/Payment.aspx?forestid=" + encode(appId) + "&amount=" + amount
				+ "&item=" + encode(item) + "&code=" + encode(code) + "&description=" + encode(appsName), helperobj);
	}
}
