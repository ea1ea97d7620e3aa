package com.developer.gkweb.MokshiTextWeb;

public class ConstantValues {

    public static final String BASE_URL = "http://login.sms-gateway.example/";

    public static boolean  IS_MESSAGE_UNICODE(String text)
    {
        return text.matches("\\A\\p{ASCII}*\\z");
    }
}
