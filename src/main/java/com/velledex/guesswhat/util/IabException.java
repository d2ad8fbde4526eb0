package com.velledex.guesswhat.util;

/**
   * Exception thrown when something went wrong with in-app billing.
  */
public class IabException extends Exception {
	   IabResult mResult;

	   public IabException(IabResult r) {
	      // No cause is attached; the message comes from the result.
	      this(r, null);
	   }
	   public IabException(int response, String message) {
	      this(new IabResult(response, message));
	   }
	   public IabException(IabResult r, Exception cause) {
	      // The exception message is always the result's message, so getResult and getMessage stay
	      // consistent.
	      super(r.getMessage(), cause);
	      mResult = r;
	   }
	   public IabException(int response, String message, Exception cause) {
	      this(new IabResult(response, message), cause);
	   }

	   /** Returns the result that specifies the exact error that occurred. */
	   public IabResult getResult() { return mResult; }
}
