/*
 * Checks the Retrofit client interface against a local MockWebServer. A call must POST to the
 * verify endpoint, with the key as a query parameter and the attestation as a JSON body. The
 * reply's isValidSignature flag must reach the caller.
 */
package com.brabezo.VOD.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabezo.VOD.model.JWSRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInterfaceTest {
    @Test
    public void verifyPostsAttestationAndReadsSignatureVerdict() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The two queued replies are served in order. The first sets the flag to true. The
            // second is an empty JSON object, so Gson leaves the flag at its default of false.
            server.enqueue(new MockResponse().setBody("{\"isValidSignature\":true}"));
            server.enqueue(new MockResponse().setBody("{}"));
            server.start();
            // Built the way MainActivity.verifyOnline builds it.
            RetrofitInterface api = new Retrofit.Builder()
                    .baseUrl(server.url("/androidcheck/v1/attestations/"))
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(RetrofitInterface.class);
            JWSRequest request = new JWSRequest();
            request.setSignedAttestation("a.b.c");

            assertTrue(api.getResult(request, "K").execute().body().isValidSignature());
            RecordedRequest recorded = server.takeRequest();
            assertEquals("POST", recorded.getMethod());
            // Retrofit requires a base URL ending in a slash and appends the endpoint's relative
            // path after it, which gives this path with the key as a query parameter.
            assertEquals("/androidcheck/v1/attestations/verify?key=K", recorded.getPath());
            assertEquals("{\"signedAttestation\":\"a.b.c\"}", recorded.getBody().readUtf8());

            // A reply without the key reads false, which verifyOnline reports as Error Code 4.
            assertFalse(api.getResult(request, "K").execute().body().isValidSignature());
        }
    }
}
