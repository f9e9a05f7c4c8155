/*
 * Gson serialises this into the JSON request body as a single signedAttestation field.
 */
package com.brabezo.VOD.model;

public class JWSRequest {
    private String signedAttestation;
    public void setSignedAttestation(String data) {
        this.signedAttestation = data;
    }
}
