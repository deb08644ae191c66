/*
 * Defines paired start and end marker strings, one pair each for bank, credit card and website
 * entries, as public static final constants.
 */
package net.dranelix.dontforgetpassword.constant;

public class CommonConstants {
    public static final String BANK_START_STRING = "#BANK_START#";
    public static final String BANK_END_STRING = "#BANK_END#";
    public static final String CREDITCARD_START_STRING = "#CREDITCARD_START#";
    public static final String CREDITCARD_END_STRING = "#CREDITCARD_END#";
    public static final String WEB_START_STRING = "#WEBSITE_START#";
    public static final String WEB_END_STRING = "#WEBSITE_END#";
}
