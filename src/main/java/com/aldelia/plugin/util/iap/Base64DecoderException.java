package com.aldelia.plugin.util.iap;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */
public class Base64DecoderException extends Exception {

    /**
     * Fixed serialization version; changing it breaks reading back earlier serialized instances.
     */
    private static final long serialVersionUID = 1L;

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

}
