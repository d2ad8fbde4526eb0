package com.prilaro.mcoin.fragment.base;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.prilaro.mcoin.request.ServerRequestCode;
import com.prilaro.mcoin.request.response.ApiResponseErrorCode;

/**
 * Base <code>Fragment</code> for processing the {@link ServerRequestCode}
 * results. It forwards the results, both for success requests and
 * unsuccessful ones to the parent <code>Activity</code>, so the latter
 * can make the proper action, depending on the result.
 * <p/>
 */
public abstract class BaseRequestFragment extends CustomAnimationFragment {

    /**
     * Kept for log calls; the annotation silences the warning while no such call exists.
     */
    @SuppressWarnings("unused")
    private static final String TAG = BaseRequestFragment.class
            .getSimpleName();

    /**
     * Represents the interface to be implemented by users of this Fragment so
     * that it can communicate the results of the server request, if the users
     * of this Fragment need it.
     */
    public interface OnServerRequestListener {

        /**
         * Method executed when a server request has ended with success.
         * 
         * @param requestCode
         *            type of request processed
         * @param result
         *            server response
         */
        public void onServerRequestEndedWithSuccess(
                ServerRequestCode requestCode,
                String result);

        /**
         * Method executed when a server request has ended with error. The error
         * inflected by the server request can be one listed in the
         * {@link ApiResponseErrorCode} class.
         * 
         * @param requestCode
         *            type of request processed
         * @param errorCode
         *            <code>ApiResponseErrorCode</code> error returned by the
         *            server
         */
        public void onServerRequestEndedWithError(ServerRequestCode requestCode,
                ApiResponseErrorCode errorCode);

        /**
         * Method executed when a server request has ended with error. The
         * error thrown is not coming from server-based error, but from other
         * reason.
         * 
         * @param requestCode
         *            type of request processed
         * @param error
         *            <code>VolleyError</code> object, containing the exception
         *            thrown and the additional information
         */
        public void onServerRequestEndedWithError(ServerRequestCode requestCode,
                VolleyError error);
    }

    /**
     * Set only in onAttach. The three forwarding methods below assume the fragment is attached;
     * before onAttach this field is null and they throw NullPointerException.
     */
    private OnServerRequestListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast checks the host when the fragment attaches, so a host that lacks the listener
        // fails right away instead of at the first server result.
        try {
            mCallback = (OnServerRequestListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the host's toString so the message names the Activity that must
            // implement the interface. The original exception is not chained.
            throw new ClassCastException(activity.toString()
                    + " must implement OnServerRequestListener");
        }
    }

    /**
     * Forwards the results of the server request to the parent
     * <code>Activity</code>
     * for further processing
     * 
     * @param serverRequestCode
     *            the type of server request processed
     * @param result
     *            server response
     */
    protected void serverRequestEndedWithSuccess(ServerRequestCode serverRequestCode,
            String result) {
        // The raw response string is passed on unchanged, and parsing is left to the host.
        mCallback.onServerRequestEndedWithSuccess(serverRequestCode, result);
    }

    /**
     * Forwards the results of the server request to the parent
     * <code>Activity</code>, so it can make the proper actions based on the
     * error.
     * 
     * @param serverRequestCode
     *            the type of server request executed
     * @param errorCode
     *            the <code>ApiResponseErrorCode</code> returned by the server
     *            request
     */
    protected void serverRequestEndedWithError(ServerRequestCode serverRequestCode,
            ApiResponseErrorCode errorCode) {
        // A call with a literal null as the second argument does not compile, because both
        // overloads accept it. Such a call must cast to ApiResponseErrorCode or VolleyError.
        mCallback.onServerRequestEndedWithError(serverRequestCode, errorCode);
    }

    /**
     * Forwards the results of the server request to the parent
     * <code>Activity</code>, so it can make the proper actions based on the
     * error.
     * 
     * @param serverRequestCode
     *            the type of server request executed
     * @param error
     *            the <code>VolleyError</code> returned by the server
     *            request
     */
    protected void serverRequestEndedWithError(ServerRequestCode serverRequestCode,
            VolleyError error) {
        // This is the overload for transport failures, where there is no server error code to
        // report.
        mCallback.onServerRequestEndedWithError(serverRequestCode, error);
    }
}
