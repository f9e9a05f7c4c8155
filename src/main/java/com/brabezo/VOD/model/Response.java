/*
 * Gson fills isValidSignature from the reply JSON. If the field is absent, it stays false.
 */
package com.brabezo.VOD.model;

public class Response {
    private boolean isValidSignature;

    public boolean isValidSignature() {

        return isValidSignature;
    }

}
