/*
 * Runs the app's remote service calls from a retained, UI-less fragment and reports each result to
 * one listener: the target fragment when one is set, otherwise the host activity. Guarded calls go
 * through initRequest, which sets the running flag and shows a wait dialog, and then hand the
 * service a callback built by newCallback. That callback clears the flag and dismisses the dialog,
 * and only then calls onSuccess or onFailure with the request code. Because the instance is
 * retained, the flag and pending callbacks outlive activity recreation. onDetach closes the old
 * dialog and onActivityCreated shows a new one while a request is still in flight.
 */
package com.lornedor.lornedor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.LornedorService;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.ListSpotsResponse;
import com.lornedor.lornedor.service.data.OkResponse;
import com.lornedor.lornedor.service.data.PrizeCampaignsResponse;
import com.lornedor.lornedor.service.data.PrizeRedeemResponse;
import com.lornedor.lornedor.service.data.PrizeResetResponse;
import com.lornedor.lornedor.service.data.PrizeStoreResponse;
import com.lornedor.lornedor.service.data.RegStatusResponse;
import com.lornedor.lornedor.service.data.UserInfoResponse;
import com.lornedor.lornedor.service.data.ValidateResponse;
import com.lornedor.lornedor.service.data.VisitedPlacesResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment for handling the service and executing its requests. Once a request is complete - success or fail - the <code>ServiceFragmentListener</code> is
 * notified. A wait dialog is shown while the request is running, and it's dismissed upon callback before notifying the listener.
 */
public class ServiceFragment<T> extends Fragment {

    /**
     * The listener that receives notifications from our service.
     * 
     * @param <T>
     *            the type of expected response body for the success callback
     */
    public interface ServiceFragmentListener<T> {
        /**
         * Called when a request successfully completes.
         * 
         * @param requestCode
         *            the request code given on the service call, or -1 if none was given
         * @param responseBody
         *            the response body
         */
        void onSuccess(int requestCode, T responseBody);

        /**
         * Called when a request fails.
         * 
         * @param requestCode
         *            the request code given on the service call, or -1 if none was given
         * @param responseBody
         *            the body of the http response
         * @param exception
         *            the exception
         */
        void onFailure(int requestCode, FailResponse responseBody, RetrofitError exception);
    }

    /**
     * The wait dialog now on screen, or null when none is shown; dismiss resets it to null so the
     * same dialog is never dismissed twice.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True from a successful initRequest until a callback method runs; while it is true,
     * initRequest refuses further guarded requests.
     */
    private boolean mRunning;

    /**
     * Created once in onCreate, and every service method below uses it, so none of them may be
     * called before this fragment's onCreate has run.
     */
    private LornedorService mService;
    /**
     * Reassigned on each attach, so callbacks that finish after activity recreation reach the
     * listener belonging to the new host.
     */
    private ServiceFragmentListener<T> mListener;

    public ServiceFragment() {
        mProgressDialog = null;
        mRunning = false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A target fragment takes precedence; the host activity becomes the listener only when no
        // target was set.
        final Fragment fragment = getTargetFragment();
        if (fragment != null) {
            try {
                // Because of erasure this cast checks only that the object implements
                // ServiceFragmentListener, not its type argument; a mismatch in T shows up only
                // when onSuccess is called.
                mListener = (ServiceFragmentListener<T>) fragment;
            } catch (final ClassCastException e) {
                // Rethrown with a message naming the object that lacks the interface, so the
                // failing host is easy to identify.
                throw new ClassCastException(fragment.toString() + " must implement ServiceFragmentListener");
            }

        } else {
            try {
                mListener = (ServiceFragmentListener<T>) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement ServiceFragmentListener");
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The previous dialog was closed in onDetach together with the old activity, so the new
        // activity needs a dialog of its own.
        if (mRunning) {
            // the request was running when it died, show the progress dialog again
            show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with mRunning, mService and the pending callbacks, alive across
        // activity recreation; onCreate therefore runs only once and the service is built once.
        setRetainInstance(true);
        
        mService = new AppHelper(getActivity()).createService();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The dialog belongs to the activity being left, so it is closed here; onActivityCreated
        // reopens one if the request is still running.
        dismiss();
    }

    /**
     * Checks whether a request is running or not.
     * 
     * @return <code>true</code> if running, <code>false</code> otherwise
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Shows the progress dialog.
     */
    private void show() {
        // Needs an attached activity as the dialog's owner, and the field is overwritten with the
        // new dialog.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
    }

    /**
     * Dismisses the progress dialog.
     */
    private void dismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Used by calls that take no request code; the listener then receives -1.
     */
    private Callback<T> newCallback() {
        return newCallback(-1);
    }
    

    /**
     * Both outcomes clear mRunning and close the dialog before notifying the listener, so the
     * listener can start another guarded request from inside onSuccess or onFailure without
     * initRequest refusing it.
     */
    private Callback<T> newCallback(final int requestCode) {
        return new Callback<T>() {
            @Override
            public void success(T responseBody, Response response) {
                mRunning = false;
                dismiss();
                mListener.onSuccess(requestCode, responseBody);
            }

            @Override
            public void failure(RetrofitError exception) {
                mRunning = false;
                dismiss();
                // The listener always gets a non-null body: the server's error body parsed as
                // FailResponse when that works, otherwise a generic one with error id 0 and the
                // message "Unknown Error".
                FailResponse errorBody = null;
                try {
                    // getBodyAs returns null when there is no HTTP response, as with a network
                    // failure, and can throw when the body does not convert; the null check and
                    // the catch both take the generic path.
                    errorBody = (FailResponse) exception.getBodyAs(FailResponse.class);
                    if (errorBody == null) {
                        errorBody = new FailResponse();
                        errorBody.setErrorId(0);
                        errorBody.setStatus("");
                        errorBody.setMessage("Unknown Error");
                    }
                } catch (Exception e) {
                    errorBody = new FailResponse();
                    errorBody.setErrorId(0);
                    errorBody.setStatus("");
                    errorBody.setMessage("Unknown Error");
                }
                mListener.onFailure(requestCode, errorBody, exception);
            }
        };

    }


    /**
     * Checks if a new request is allowed and shows the progress dialog.
     * 
     * @return <code>true</code> when the request is allowed, <code>false</code> when a request is already running
     */
    private boolean initRequest() {
        // A guarded call made while another is running is dropped without a dialog or any listener
        // call; callers can check isRunning first.
        boolean newRequest = true;
        if (mRunning) {
            newRequest = false;
        } else {
            mRunning = true;
            show();
        }

        return newRequest;
    }

    /**
     * Services
     */

    public void register(String name, String email, String cpf, String birthday, String gender, String mobile, int stateId, int cityId, String photoUrl, String socialNetwork, String socialToken) {
        if (initRequest()) {
        	// The generic callback is cast to the type the service method expects, so the listener
        	// must expect UserInfoResponse for this call.
        	Callback<UserInfoResponse> futureCallback = (Callback<UserInfoResponse>) newCallback();
            mService.register(name, email, cpf, birthday, gender, mobile, stateId, cityId, photoUrl, socialNetwork, socialToken, futureCallback);
        }
    }


    /**
     * Same guard and response type as register.
     */
    public void update(String name, String email, String cpf, String birthday, String gender, int stateId, int cityId) {
        if (initRequest()) {
        	Callback<UserInfoResponse> futureCallback = (Callback<UserInfoResponse>) newCallback();
            mService.update(name, email, cpf, birthday, gender, stateId, cityId, futureCallback);
        }
    }

    /**
     * Guarded like register; the listener must expect RegStatusResponse.
     */
    public void regStatus(String mobile) {
        if (initRequest()) {
        	Callback<RegStatusResponse> futureCallback = (Callback<RegStatusResponse>) newCallback();
            mService.regStatus(mobile, futureCallback);
        }

    }

    /**
     * Overload that reports request code -1 to the listener.
     */
    public void validate(String mobile, String token, String regId) {
        this.validate(mobile, token, regId, -1);
    }

    /**
     * Guarded; the request code comes back in the listener call so the caller can tell this
     * request apart from others.
     */
    public void validate(String mobile, String token, String regId, int requestCode) {
        if (initRequest()) {
        	Callback<ValidateResponse> futureCallback = (Callback<ValidateResponse>) newCallback(requestCode);
            mService.validate(mobile, token, regId, futureCallback);
        }
    }

    /**
     * Overload that reports request code -1 to the listener.
     */
    public void resendToken(String mobile) {
        this.resendToken(mobile, -1);
    }

    public void resendToken(String mobile, int requestCode) {
        if (initRequest()) {
        	Callback<OkResponse> futureCallback = (Callback<OkResponse>) newCallback(requestCode);
            mService.resendToken(mobile, futureCallback);
        }
    }

    /**
     * Unguarded: it skips initRequest, so it shows no wait dialog and is not blocked by a running
     * request. Points are sent as "latitude,longitude" text, so LatLng(-23.5, -46.6) becomes
     * "-23.5,-46.6", and the northeast corner is passed before the southwest one.
     */
    public void listSpots(LatLng latlon, LatLng sw, LatLng ne) {
        Callback<ListSpotsResponse> futureCallback = (Callback<ListSpotsResponse>) newCallback();
        mService.listSpots(latlon.latitude + "," + latlon.longitude, ne.latitude + "," + ne.longitude, sw.latitude + "," + sw.longitude, futureCallback);


    }

    /**
     * Unguarded like listSpots; the prize calls below follow the same pattern and all report
     * request code -1.
     */
    public void visitedPlaces() {

        Callback<VisitedPlacesResponse> futureCallback = (Callback<VisitedPlacesResponse>) newCallback();
        mService.visitedPlaces(futureCallback);
    }

    public void prizeStores() {
        Callback<PrizeStoreResponse> futureCallback = (Callback<PrizeStoreResponse>) newCallback();
        mService.prizeStores(futureCallback);

    }

    public void prizeCampaigns(String storeId) {

        Callback<PrizeCampaignsResponse> futureCallback = (Callback<PrizeCampaignsResponse>) newCallback();
        mService.prizeCampaigns(storeId, futureCallback);
    }

    public void prizeScoreToken(String token, int campaign) {

        Callback<OkResponse> futureCallback = (Callback<OkResponse>) newCallback();
        mService.prizeScoreToken(token, campaign, futureCallback);
    }

    public void prizeReset(int campaign) {

        Callback<PrizeResetResponse> futureCallback = (Callback<PrizeResetResponse>) newCallback();
        mService.prizeReset(campaign, futureCallback);

    }

    public void prizeRedeem(int pin, int campaign) {

        Callback<PrizeRedeemResponse> futureCallback = (Callback<PrizeRedeemResponse>) newCallback();
        mService.prizeRedeem(pin, campaign, futureCallback);

    }

}
