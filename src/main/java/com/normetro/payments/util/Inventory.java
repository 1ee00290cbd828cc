package com.normetro.payments.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as queried from the billing service.
 */
public class Inventory {
    List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>( mPurchases ); }
}
