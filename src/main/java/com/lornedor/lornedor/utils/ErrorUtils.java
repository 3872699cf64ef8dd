/*
 * Reports a failed Retrofit call to Crashlytics. It attaches the request URL, the message, the
 * HTTP status, the raw response body and the parsed API error as custom keys, then logs the
 * exception itself. Network-kind failures are skipped entirely.
 */
package com.lornedor.lornedor.utils;

import com.crashlytics.android.Crashlytics;
import com.lornedor.lornedor.service.data.FailResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class ErrorUtils {

    public static void logRetrofitError(final RetrofitError error, final FailResponse failResponse) {
        if (error.getKind() != RetrofitError.Kind.NETWORK) {
            String responseBody = null;
            // Status and body come only from a response that has a body; the body is read line by
            // line and joined without line breaks, and a read error leaves it unset.
            if (error.getResponse() != null && error.getResponse().getBody() != null) {
                StringBuilder totalResponse = new StringBuilder();
                BufferedReader bf = null;
                try {
                    bf = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                    String responseLine;
                    while ((responseLine = bf.readLine()) != null) {
                        totalResponse.append(responseLine);
                    }
                    responseBody = totalResponse.toString();
                } catch (IOException e) {
                } finally {
                    if (bf != null) {
                        try {
                            bf.close();
                        } catch (IOException e) {
                        }
                    }
                }
                Crashlytics.setInt("HTTP Status", error.getResponse().getStatus());
            }

            Crashlytics.setString("Request Url", error.getUrl());
            Crashlytics.setString("Error Message", error.getMessage());
            if (responseBody != null) {
                Crashlytics.setString("Response Body", responseBody);
            }

            // failResponse is optional; null skips the API error keys.
            if (failResponse != null) {
                Crashlytics.setString("API Error Message", failResponse.getMessage());
                Crashlytics.setInt("API Error Id", failResponse.getErrorId());
            }

            // Keys are set first so they are attached to this logged exception.
            Crashlytics.logException(error);
        }
    }
}
