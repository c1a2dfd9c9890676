package br.com.vallavel.socialplace.app;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small text helpers: password hash, money format, trimming.
 */
public class HelpfullTools {

    /**
     * SHA-256 of the UTF-8 bytes, as 64 lowercase hex digits.
     */
    public static String computeSha256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Brazilian currency without a space, e.g. 1234.5 -> "R$1.234,50", 0 -> "R$0,00".
     */
    public static String getFormatedStringToCurrencyStandard(double value) {
        DecimalFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        String text = format.format(Math.abs(value));
        return (value < 0 && !"0,00".equals(text) ? "-" : "") + "R$" + text;
    }

    /**
     * Removes the blanks at both ends; null gives "".
     */
    public static String eliminateEdgeEmptySpaces(String text) {
        return text == null ? "" : text.trim();
    }
}
