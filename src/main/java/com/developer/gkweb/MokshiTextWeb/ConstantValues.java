/*
 * Holds the gateway base URL and an ASCII-only test; empty text passes it.
 */
package com.developer.gkweb.MokshiTextWeb;

public class ConstantValues {

    public static final String BASE_URL = "https://login.sms-gateway.example/";

    public static boolean  IS_MESSAGE_ASCII(String text)
    {
        return text.matches("\\A\\p{ASCII}*\\z");
    }
}
