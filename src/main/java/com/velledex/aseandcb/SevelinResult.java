package com.velledex.aseandcb;

/**
 * Callback that receives a Sevelin voucher result and its amount.
 */
interface SevelinResult {
	void SevelinChargingResult(String result, String amount);
}
