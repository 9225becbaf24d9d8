/*
 * Holds a single address string as a plain public-field response object.
 */
package com.melmezo.girlstask.api.response;

public class AddressResponse {

    public String address;
}
