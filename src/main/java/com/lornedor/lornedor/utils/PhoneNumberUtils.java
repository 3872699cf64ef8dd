/*
 * Splits a phone number into a two-digit area code and the remaining digits, and reassembles them
 * in a parenthesised, hyphenated form. Both extractors first drop a "+country " prefix up to the
 * first space and one leading 0, then strip separators, so formatNumber can combine their results.
 * toInternationalFormat writes that prefix.
 */
package com.lornedor.lornedor.utils;

/**
 * Utilitário para manipular números de telefones
 */
public final class PhoneNumberUtils {

    /**
     * Construtor privado
     */
    private PhoneNumberUtils() {

    }

	/**
	 * Extrai o DDD de um número de telefone.
	 */
	public static String extractDDDPortion(final String phoneNumber) {
        String ret = null;

        // Null or empty input returns null.
        if (phoneNumber != null && phoneNumber.length() != 0) {
            String numbers = phoneNumber;

            // For example, "+55 11 98765-4321" keeps "11 98765-4321"; a "+" without a space is
            // left as it is.
            if (phoneNumber.startsWith("+")) {
                try {
                    if (phoneNumber.indexOf(' ') > -1) {
                        numbers = phoneNumber.substring(phoneNumber.indexOf(' ') + 1);
                    }
                } catch (Exception e) {}
            }

            numbers = stripSeparators(numbers.startsWith("0") ? numbers.substring(1) : numbers);
            // The first two remaining characters are the area code.
            ret = numbers.substring(0, 2);
        }

        return ret;
    }

    /**
     * Extrai o número principal de um número de telefone.
     */
    public static String extractNumberPortion(final String phoneNumber) {
        String ret = null;

        if (phoneNumber != null) {
            String numbers = phoneNumber;

            if (numbers.startsWith("+")) {
                try {
                    if (phoneNumber.indexOf(' ') > -1) {
                        numbers = phoneNumber.substring(phoneNumber.indexOf(' ') + 1);
                    }
                } catch (Exception e) {}
            }
            numbers = numbers.startsWith("0") ? numbers.substring(1) : numbers;
            numbers = stripSeparators(numbers);

            // Everything after those two characters is the number; null input returns null.
            ret = numbers.substring(2);
        }

        return ret;
    }

    /**
     * Formata um número de telefone.
     */
    public static String formatNumber(final String phoneNumber) {
        String ret = null;

        if (phoneNumber != null) {
        
            final String ddd = extractDDDPortion(phoneNumber);
            final String number = extractNumberPortion(phoneNumber);

            final StringBuilder buff = new StringBuilder();
            buff.append("(").append(ddd).append(") ");
            // More than 8 digits split 5-4, otherwise 4-4: "011987654321" gives "(11) 98765-4321".
            if (number.length() > 8) {
                buff.append(number.substring(0, 5)).append("-").append(number.substring(5));
            } else {
                buff.append(number.substring(0, 4)).append("-").append(number.substring(4));
            }

            ret = buff.toString();
        }

        return ret;
    }

    public static String toInternationalFormat(final int ddi, final String phoneNumber) {
        String ret;

        // Numbers already starting with "+" are returned unchanged; otherwise ddi 55 and "11
        // 98765-4321" give "+55 11 98765-4321".
        if (phoneNumber.startsWith("+")) {
            ret = phoneNumber;
        } else {
            ret = "+" +  String.valueOf(ddi) + " " + phoneNumber;
        }

        return ret;
    }

    /**
     * Remove separadores de um número de telefone.
     */
    public static String stripSeparators(final String phoneNumber) {
        // Delegates to the Android framework helper of the same name.
        return android.telephony.PhoneNumberUtils.stripSeparators(phoneNumber);
    }

}
