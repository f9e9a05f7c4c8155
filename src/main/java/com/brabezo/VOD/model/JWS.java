package com.brabezo.VOD.model;

public class JWS {
    /**
     * Gson fills these from the attestation payload's JSON keys basicIntegrity and
     * ctsProfileMatch; each stays false when its key is absent.
     */
    private boolean basicIntegrity;
    private boolean ctsProfileMatch;

    public boolean isBasicIntegrity() {

        return basicIntegrity;
    }

    public boolean isCtsProfileMatch() {

        return ctsProfileMatch;
    }

}
