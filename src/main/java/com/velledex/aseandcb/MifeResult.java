package com.velledex.aseandcb;

/**
 * Callback that receives a MIFE charging outcome as a status and a reference.
 */
interface MifeResult {
	void MifeChargingResult(String status, String reference);
}
