package com.velledex.aseandcb;

/**
 * Callback that the host Activity implements to receive a charging outcome:
 * the transaction id, the status, the amount and the vendor, which
 * {@link AdcbHelper#checkPayment(String, String)} judges.
 */
public interface AseandcbResult {
	void AseandcbChargingResult(String transactionId, String status, String amount, String vendor);
}
