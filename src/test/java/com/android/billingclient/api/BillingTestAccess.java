package com.android.billingclient.api;

/** Lets tests switch the billing stand-in's purchase flows to paid. */
public class BillingTestAccess {
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
