package com.velledex.aseandcb;

/**
 * Callback that receives a Celcom charging outcome as a status and a reference.
 */
interface CelcomResult {
	void CelcomChargingResult(String status, String reference);
}
