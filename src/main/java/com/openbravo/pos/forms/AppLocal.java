package com.openbravo.pos.forms;

public class AppLocal {

    // name of the logged-in user, set at log-in; null while nobody is logged in
    public static String user = null;
}
