/*
 * Charges through the Codapay page with the country fixed to PH; the base rule, status "0",
 * decides whether it was paid.
 */
package com.velledex.aseandcb;

import android.content.Context;

class CodapayPhilippines extends CarrierPayment {
	CodapayPhilippines() {
		super("CodapayPhilippines");
	}

	public void CodapayPhilippinesPay(Context context, String appId, String amount, String item, AdcbHelper helperobj) {
		charge(context, amount, "Codapay/Payment.aspx?forestid=" + encode(appId) + "&amount=" + encode(amount)
				+ "&item=" + encode(item) + "&country=PH", helperobj);
	}
}
