package com.velledex.aseandcb;

/**
 * Callback that receives the last ATM BCA result message.
 */
interface ATMBCAResult {
	void ATMBCAChargingResult(String message);
}
