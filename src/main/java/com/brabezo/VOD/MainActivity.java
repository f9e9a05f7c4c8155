/*
 * Checks on launch whether Google Play will vouch for this device. It builds a time-based nonce,
 * requests a Play Integrity token, logs the token on success, and on failure shows an alert whose
 * advice comes from the numeric code in the exception. A second path posts a signed attestation
 * string through Retrofit. If the reply reports a valid signature, it decodes the payload with
 * Gson and alerts when basic integrity or the CTS profile match is false. All user-facing messages
 * go through alert(), which needs the context field that onCreate sets before the check starts.
 */
package com.brabezo.VOD;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.brabezo.VOD.model.JWS;
import com.brabezo.VOD.model.JWSRequest;
import com.brabezo.VOD.model.Response;
import com.brabezo.VOD.network.RetrofitInterface;
import com.brabezo.VOD.utilities.Util;
import com.getcapacitor.BridgeActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.android.play.core.integrity.model.IntegrityErrorCode;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends BridgeActivity {
    private String jsonResponse;
    private static final String TAG = "SafetyNet";
    /**
     * The title and text below are reused by several failure paths. Each path appends its own "
     * (Error Code:N)" suffix, from 1 to 5, so the source of a failure can be told apart.
     */
    private String safetyCheckErrorTitle = "Error";
    private String safetyCheckErrorText = "Device not recognized as a real android device.";

    private static final String BUNDLE_RESULT = "result";
    private String mResult;
    private String mPendingResult;

    /**
     * SecureRandom supplies the random prefix bytes in getRequestNonce.
     */
    private final Random mRandom = new SecureRandom();
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before CheckPlayIntegrity, because its failure listener calls alert, which
        // reads this field.
        context = this;
        CheckPlayIntegrity();


    }

    private void CheckPlayIntegrity() {

        // The nonce is this prefix plus the current milliseconds. With a 13-digit timestamp that
        // is 23 + 13 = 36 UTF-8 bytes, which Base64 turns into 48 characters with no padding.
        String nonceData = "Integrity Check Nonce: " + System.currentTimeMillis();
        // URL_SAFE, NO_WRAP and NO_PADDING give the web-safe, single-line form that the
        // NONCE_IS_NOT_BASE64 case in getErrorText describes.
        byte[] encodedBytes = Base64.encode(nonceData.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String nonce = new String(encodedBytes);

        // The application context is passed so the manager is not tied to this activity instance.
        IntegrityManager integrityManager = IntegrityManagerFactory.create(getApplicationContext());

        // The request is asynchronous. The three listeners below are attached to the returned Task
        // and fire once it settles.
        Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .build());

        integrityTokenResponse.addOnSuccessListener((IntegrityTokenResponse response) -> {
            Log.d(TAG, "IntegrityService Success");
            Log.d(TAG, "IntegrityService" + response.token());
        });
        // The completion listener runs after both success and failure, so it only logs.
        integrityTokenResponse.addOnCompleteListener(new OnCompleteListener<IntegrityTokenResponse>() {
            @Override
            public void onComplete(@NonNull Task<IntegrityTokenResponse> task) {
                Log.d(TAG, "IntegrityService Completed");
            }
        });

        integrityTokenResponse.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // The user sees advice picked by getErrorText, and the raw message goes to the
                // log.
                alert("error", getErrorText(e));

                Log.d(TAG, "IntegrityService error" + e.getMessage());
            }
        });


    }



    @Override
    public void onResume() {
        super.onResume();
        // Moves a pending result into mResult once, then clears it so a later resume does not
        // apply it again.
        if (mPendingResult != null) {
            mResult = mPendingResult;
            mPendingResult = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mResult is saved under "result" and may be null.
        outState.putString(BUNDLE_RESULT, mResult);
    }

    /**
     * Clears mResult on any failure. Only ApiException gets the detailed log string, while the
     * user sees only the generic text with code 2, or code 3 for any other exception.
     */
    private OnFailureListener mFailureListener =
            new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    mResult = null;

                    if (e instanceof ApiException) {

                        ApiException apiException = (ApiException) e;
                        // Joins the status code name, both messages and the status object,
                        // separated by ": ". The result is logged only.
                        final String errMsg = CommonStatusCodes.getStatusCodeString(
                                apiException.getStatusCode()) + ": "
                                + apiException.getMessage() + ": " + apiException.getLocalizedMessage() + ": " + apiException.getStatus() + ": ";
                        Log.d(TAG, "Error: " + errMsg);
                        alert(safetyCheckErrorTitle, safetyCheckErrorText + " (Error Code:2)");
                    } else {
                        alert(safetyCheckErrorTitle, safetyCheckErrorText + " (Error Code:3)");
                        Log.d(TAG, "ERROR! " + e.getMessage());

                    }
                }
            };




    private void sendSafetyNetRequest() {
    }

    /**
     * Builds a Retrofit client with a Gson converter on each call, then sends jws wrapped in a
     * JWSRequest. enqueue returns at once, and the callbacks run on Android's main thread. An
     * exception while building the call is only printed, so no alert appears in that case.
     */
    private void verifyOnline(String jws) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.googleapis.com/androidcheck/v1/attestations/")
                    .addConverterFactory(GsonConverterFactory.create()).build();

            RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
            JWSRequest jwsRequest = new JWSRequest();
            jwsRequest.setSignedAttestation(jws);
            Call<Response> apiResponse = retrofitInterface.getResult(jwsRequest, "YOUR_API_KEY");

            apiResponse.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    Response apiResponse = response.body();
                    // Retrofit gives a null body for non-success HTTP replies, so those replies
                    // and a false signature flag both lead to code 4. A transport failure leads to
                    // code 5 instead.
                    if (apiResponse != null && apiResponse.isValidSignature())
                        decodeJWS(jws);
                    else
                        alert(safetyCheckErrorTitle, safetyCheckErrorText + " (Error Code:4)");

                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {
                    alert(safetyCheckErrorTitle, safetyCheckErrorText + " (Error Code:5)");
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * split takes a regex, so "[.]" matches a literal dot. Index 1 is the middle part (the
     * payload), which is URL-safe Base64 JSON mapped onto JWS. The input needs at least one dot,
     * or jwsArray[1] throws.
     */
    private void decodeJWS(String jws) {
        String[] jwsArray = jws.split("[.]");
        byte[] decodedBytes = Base64.decode(jwsArray[1], Base64.URL_SAFE);
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
        Gson gson = new Gson();
        JWS jwsObject = gson.fromJson(decodedString, JWS.class);
        displayResults(jwsObject.isBasicIntegrity(), jwsObject.isCtsProfileMatch());
    }

    /**
     * Returns 24 random bytes followed by data in the platform charset; for data "abc" that gives
     * 27 bytes. It returns null only if a write throws IOException.
     */
    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        mRandom.nextBytes(nonce);
        try {
            bytes.write(nonce);
            bytes.write(data.getBytes());
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }

    private void displayResults(boolean basicIntegrity, boolean ctsProfileMatch) {
        // Either flag being false triggers code 1. When both flags are true, nothing is shown.
        if (!basicIntegrity || !ctsProfileMatch) {
            // Device not recognized as a real Android device
            alert(safetyCheckErrorTitle, safetyCheckErrorText + " (Error Code:1)");

        }
    }
    /**
     * The OK listener does nothing because the dialog closes itself on a button click. The key
     * listener returns true and so consumes every key, including Back. Together with the
     * non-cancelable setting, OK is the only way to close the dialog.
     */
    private void alert(String title, String message) {
        Util.showAlert(context,title, message, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                },

                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

    }

    /**
     * Maps the numeric status at the start of the exception message to advice. Example: "-3:
     * Network error" keeps "-3" and returns the network text. A null message gives "Unknown
     * Error", and so does a message that does not start with an integer.
     */
    private String getErrorText(Exception e){


        String message = e.getMessage();
        if (message == null)
            return "Unknown Error";

        // Newlines are removed first because ".*" does not match across lines. Then everything
        // from the first colon on is dropped. For example, "-12: Binding\nfailed" becomes "-12".
        // Without that first step, the text after the line break would remain and parseInt would
        // fail.
        final String errorCode = message.replaceAll("\n", "").replaceAll(":(.*)", "");
        final int errorCodeValue;
        try {
            errorCodeValue = Integer.parseInt(errorCode);
        } catch (NumberFormatException numberFormatException) {
            return "Unknown Error";
        }
        // Codes that are not listed fall through to the default, "Unknown Error".
        switch (errorCodeValue) {
            case IntegrityErrorCode.NO_ERROR:
                return "No error has occurred."
                        + "\n\nIf you ever get this, congrats, I have no idea what it means.";
            case IntegrityErrorCode.API_NOT_AVAILABLE:
                return "Integrity API is not available."
                        + "\n\nThe Play Store version might be old, try updating it.";
            case IntegrityErrorCode.PLAY_STORE_NOT_FOUND:
                return "No Play Store app is found on device or not official version is installed."
                        + "\n\nThis app can\'t work without Play Store.";
            case IntegrityErrorCode.NETWORK_ERROR:
                return "No available network is found.\n\nPlease check your connection.";

            case IntegrityErrorCode.PLAY_STORE_ACCOUNT_NOT_FOUND:
                return "No Play Store account is found on device.\n\nTry logging into Play Store.";
            case IntegrityErrorCode.APP_NOT_INSTALLED:
                return "The calling app is not installed."
                        + "\n\nThis shouldn\'t happen. If it does please open an issue on Github.";
            case IntegrityErrorCode.PLAY_SERVICES_NOT_FOUND:
                return "Play Services is not available or version is too old."
                        + "\n\nTry updating Google Play Services.";
            case IntegrityErrorCode.APP_UID_MISMATCH:
                return "The calling app UID (user id) does not match the one from Package Manager."
                        + "\n\nThis shouldn\'t happen. If it does please open an issue on Github.";
            case IntegrityErrorCode.TOO_MANY_REQUESTS:
                return "The calling app is making too many requests to the API and hence is throttled."
                        + "\n\nThis shouldn\'t happen. If it does please open an issue on Github.";
            case IntegrityErrorCode.CANNOT_BIND_TO_SERVICE:
                return "Binding to the service in the Play Store has failed."
                        + "\n\nThis can be due to having an old Play Store version installed on the device.";
            case IntegrityErrorCode.NONCE_TOO_SHORT:
                return "Nonce length is too short."
                        + "\nThis shouldn\'t happen. If it does please open an issue on Github.";
            case IntegrityErrorCode.NONCE_TOO_LONG:
                return "Nonce length is too long."
                        + "\nThis shouldn\'t happen. If it does please open an issue on Github.";
            case IntegrityErrorCode.GOOGLE_SERVER_UNAVAILABLE:
                return "Unknown internal Google server error.";
            case IntegrityErrorCode.NONCE_IS_NOT_BASE64:
                return "Nonce is not encoded as a base64 web-safe no-wrap string."
                        + "\n\nThis shouldn\'t happen. If it does please open an issue on Github.";

            case IntegrityErrorCode.INTERNAL_ERROR:
                return "Unknown internal error.";

            default:
                return "Unknown Error";
        }



    }





}
