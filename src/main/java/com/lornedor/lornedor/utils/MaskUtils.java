/*
 * Formats digit strings against masks where each '#' takes one input character and every other
 * mask character is copied, and checks whether input fills a mask. It also validates emails and
 * phones typed into EditText fields. "PHONE" and "CPF" are keywords that formatWithMask resolves
 * to concrete masks. The watcher factories reformat a field while the user types; their setText
 * fires onTextChanged again, and per-watcher state lets that nested call pass without
 * reformatting.
 */
package com.lornedor.lornedor.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import java.util.Calendar;

public final class MaskUtils {
    private static final String CPF_MASK = "###.###.###-##";

    private MaskUtils() {}

    /**
     * Keeps only the digits, so mask characters are removed; null gives an empty string.
     */
    public static String unmask(String s) {
        return (s == null) ? "" : s.replaceAll("[^\\d]", "");
    }

    public static String formatWithMask(String mask, String str) {
        String ret;

        // PHONE picks a mask by length: a leading 0 adds an area-code digit, and beyond 10 digits
        // (11 with the 0) the number part grows to five. For example, "11987654321" uses "(##)
        // #####-####" and yields "(11) 98765-4321".
        if (mask.equals("PHONE")) {
            if (str.startsWith("0")) {
                if (str.length() <= 11) {
                    ret = formatWithMask("(###) ####-####", str);
                } else {
                    ret = formatWithMask("(###) #####-####", str);
                }
            } else {
                if (str.length() <= 10) {
                    ret = formatWithMask("(##) ####-####", str);
                } else {
                    ret = formatWithMask("(##) #####-####", str);
                }
            }
        } else {
            if ("CPF".equals(mask)) {
                mask = CPF_MASK;
            }

            final char[] maskArr = mask.toCharArray();
            String tmpRet = "";
            int index = 0;

            for (char maskAtPos : maskArr) {
                if (maskAtPos != '#') {
                    tmpRet += maskAtPos;
                } else {
                    // When str runs out, charAt throws and the loop stops, so output ends at the
                    // first unfilled '#' and extra input is dropped. With "(##) ####-####" and
                    // "1198", the result is "(11) 98".
                    try {
                        tmpRet += str.charAt(index);
                        ++index;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            ret = tmpRet;
        }

        return ret;
    }

    public static String validateWithMask(String mask, EditText editText) {
        final String str = unmask(editText.getText().toString());
        final String res = formatWithMask(mask, str);
        // Counts as valid only when the input fills the whole mask. "PHONE" fills its shorter mask
        // with 10 digits, 11 with a leading zero; "CPF" stands for its mask.
        if (mask.equals("PHONE")) {
            return (str.length() >= (str.startsWith("0") ? 11 : 10)) ? res : null;
        }
        // For "CPF", 11 digits fill the 14-character mask; 10 digits leave it one short, so null
        // is returned.
        return (res.length() == ("CPF".equals(mask) ? CPF_MASK : mask).length()) ? res : null;
    }

    public static boolean isValidEmail(CharSequence emailStr) {
        // Null or empty input fails before the pattern is tried.
        return !TextUtils.isEmpty(emailStr) && Patterns.EMAIL_ADDRESS.matcher(emailStr).matches();
    }

    public static String validateEmail(EditText editText) {
        final String emailStr = editText.getText().toString();
        return isValidEmail(emailStr) ? emailStr : null;
    }

    public static String validatePhone(EditText editText) {
        String str = unmask(editText.getText().toString());
        // One leading 0 is dropped before the 10–11 digit check, so the zero-free PHONE mask
        // applies: "011987654321" becomes "(11) 98765-4321".
        if (str.startsWith("0")) {
            str = str.substring(1);
        }
        if (str.length() < 10 || str.length() > 11) {
            return null;
        }
        return formatWithMask("PHONE", str);
    }

    public static TextWatcher newTextWatcher(final String mask, EditText editText) {
        return new TextWatcher() {

            // isUpdating marks the next onTextChanged as the echo of this watcher's own setText;
            // old holds the digits last seen, so growth can be detected.
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String newText;

                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }

                // Only added digits trigger reformatting; on deletion the typed text is set back
                // unchanged, so mask characters can be erased.
                if (str.length() > old.length()) {
                    newText = formatWithMask(mask, str);
                } else {
                    newText = s.toString();
                }

                isUpdating = true;
                editText.setText(newText);
                editText.setSelection(newText.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    public static TextWatcher newPhoneTextWatcher(EditText editText) {
        return newTextWatcher("PHONE", editText);
    }

    public static TextWatcher newDateTextWatcher(EditText editText) {
        return new TextWatcher() {

            // current is the text this watcher last set; an incoming text equal to it is the echo
            // of that setText and is skipped.
            private String current = "";
            private String ddmmyyyy = "ddmmaaaa";
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence newSequence, int start, int before, int count) {
                String cleanC;
                int cl;
                if (!newSequence.toString().equals(current)) {
                    String clean = unmask(newSequence.toString());
                    cleanC = unmask(current);

                    cl = clean.length();
                    int sel = cl;
                    // One position is added for each slash before the cursor: 3 digits give 4, and
                    // 5 digits give 7 ("dd/mm/y").
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) {
                        sel--;
                    }

                    // Below 8 digits the rest of the placeholder fills the gaps, e.g. "12" shows
                    // as "12/mm/aaaa"; at 8 or more, only the first 8 digits are parsed, so extra
                    // digits are dropped.
                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day = Integer.parseInt(clean.substring(0,2));
                        int mon = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));

                        // At 8 digits, the month is kept within 1–12, the year is clamped to the
                        // range 1900–2100, and the day is capped at that month's length in that
                        // year. For example, "31132050" becomes "31/12/2050".
                        if (mon > 12) mon = 12;
                        else if (mon < 1) mon = 1;
                        if (year < 1900) year = 1900;
                        else if (year > 2100) year = 2100;
                        // Day 1 first, so today's day cannot roll the month over.
                        cal.set(Calendar.DATE, 1);
                        cal.set(Calendar.YEAR, year);
                        // Calendar months count from 0.
                        cal.set(Calendar.MONTH, mon - 1);
                        if (day > cal.getActualMaximum(Calendar.DATE))
                            day = cal.getActualMaximum(Calendar.DATE);

                        // %02d keeps day and month at two digits; the clamped year always has
                        // four.
                        clean = String.format("%02d%02d%02d", day, mon, year);
                    }

                    clean = String.format("%s/%s/%s", clean.substring(0,2), clean.substring(2,4),
                            clean.substring(4,8));

                    // The cursor is kept between 0 and the text length.
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    editText.setText(current);
                    editText.setSelection(sel < current.length() ? sel : current.length());
            }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }
}
