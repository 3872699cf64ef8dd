package com.lornedor.lornedor;

import android.widget.EditText;

import com.lornedor.lornedor.utils.MaskUtils;
import com.lornedor.lornedor.utils.PhoneNumberUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2, 5 and 15: the phone, CPF, date and e-mail formats of the sign-in and register forms. */
public class MaskUtilsTest extends AppTestCase {

    private static EditText field(String text) {
        EditText editText = new EditText(app());
        editText.setText(text);
        return editText;
    }

    /** Masks: PHONE by digit count and leading zero, CPF, literal masks cut at the input's end. */
    @Test
    public void formatWithMask() {
        assertEquals("(11) 9876-5432", MaskUtils.formatWithMask("PHONE", "1198765432"));
        assertEquals("(11) 98765-4321", MaskUtils.formatWithMask("PHONE", "11987654321"));
        assertEquals("(011) 9876-5432", MaskUtils.formatWithMask("PHONE", "01198765432"));
        assertEquals("(011) 98765-4321", MaskUtils.formatWithMask("PHONE", "011987654321"));
        assertEquals("123.456.789-01", MaskUtils.formatWithMask("CPF", "12345678901"));
        assertEquals("12/03/", MaskUtils.formatWithMask("##/##/####", "1203"));
    }

    /** Field validation: phone of 10-11 digits after one leading zero, full masks, e-mails. */
    @Test
    public void validateFields() {
        assertEquals("(11) 98765-4321", MaskUtils.validatePhone(field("(011) 98765-4321")));
        assertEquals("(11) 9876-5432", MaskUtils.validatePhone(field("1198765432")));
        assertNull(MaskUtils.validatePhone(field("0119876543")));
        assertNull(MaskUtils.validatePhone(field("119876543210")));
        assertEquals("21/05/1990", MaskUtils.validateWithMask("##/##/####", field("21/05/1990")));
        assertNull(MaskUtils.validateWithMask("##/##/####", field("21/05/19")));
        assertEquals("(11) 98765-4321", MaskUtils.validateWithMask("PHONE", field("11987654321")));
        assertNull(MaskUtils.validateWithMask("PHONE", field("119876543")));
        assertEquals("123.456.789-01", MaskUtils.validateWithMask("CPF", field("12345678901")));
        assertTrue(MaskUtils.isValidEmail("ana@mail.example"));
        assertFalse(MaskUtils.isValidEmail("ana@"));
        assertFalse(MaskUtils.isValidEmail(""));
    }

    /** Birthday field: placeholder fills untyped places; at 8 digits month, day (in the typed year) and year are clamped. */
    @Test
    public void dateWatcher() {
        EditText editText = field("");
        editText.addTextChangedListener(MaskUtils.newDateTextWatcher(editText));
        editText.setText("1203");
        assertEquals("12/03/aaaa", editText.getText().toString());
        assertEquals(6, editText.getSelectionStart());
        editText.setText("31132050");
        assertEquals("31/12/2050", editText.getText().toString());
        editText.setText("35121850");
        assertEquals("31/12/1900", editText.getText().toString());
        editText.setText("01012200");
        assertEquals("01/01/2100", editText.getText().toString());
        editText.setText("29022000");
        assertEquals("29/02/2000", editText.getText().toString());
    }

    /** Phone field: reformatted as digits are added, kept as typed when erasing. */
    @Test
    public void phoneWatcher() {
        EditText editText = field("");
        editText.addTextChangedListener(MaskUtils.newPhoneTextWatcher(editText));
        editText.setText("1198765432");
        assertEquals("(11) 9876-5432", editText.getText().toString());
        editText.append("1");
        assertEquals("(11) 98765-4321", editText.getText().toString());
        editText.setText("(11) 98765-432");
        assertEquals("(11) 98765-432", editText.getText().toString());
    }

    /** Phone numbers: international form sent to the server, DDD and number read back from it. */
    @Test
    public void phoneNumberParts() {
        String phone = PhoneNumberUtils.toInternationalFormat(55, "(11) 98765-4321");
        assertEquals("+55 (11) 98765-4321", phone);
        assertEquals(phone, PhoneNumberUtils.toInternationalFormat(1, phone));
        assertEquals("11", PhoneNumberUtils.extractDDDPortion(phone));
        assertEquals("987654321", PhoneNumberUtils.extractNumberPortion(phone));
        assertEquals("(11) 98765-4321", PhoneNumberUtils.formatNumber(phone));
        assertEquals("(11) 9876-5432", PhoneNumberUtils.formatNumber("+55 1198765432"));
        assertEquals("(11) 98765-4321", PhoneNumberUtils.formatNumber("+55 011 98765-4321"));
        assertEquals("11", PhoneNumberUtils.extractDDDPortion("011987654321"));
        assertNull(PhoneNumberUtils.extractDDDPortion(""));
        assertNull(PhoneNumberUtils.formatNumber(null));
    }
}
