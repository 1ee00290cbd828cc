package com.meldelix.uawrap;

public final class R {

    /** Private constructor to prevent instantiation */
    private R() { }

}
