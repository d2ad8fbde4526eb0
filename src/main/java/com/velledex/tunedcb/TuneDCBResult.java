/*
 * Callback interface that receives a result code and message for a charging request.
 */
package com.velledex.tunedcb;

public interface TuneDCBResult {
	void TuneDCBChargingResult(String code, String msg);
}
