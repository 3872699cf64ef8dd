/*
 * Checks that ValidateResponse, with its nested UserInfo, survives a Parcel round trip, and that
 * UserInfo formats CPF and birthday for display or gives null.
 */
package com.lornedor.lornedor;

import android.os.Parcel;

import com.google.gson.Gson;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.service.data.ValidateResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 3-6 and 15: the user info passed between the sign-in screens and shown in the form. */
public class UserInfoTest extends AppTestCase {

    /**
     * Every field is filled, so any field lost while parcelling changes the Gson output compared
     * below.
     */
    private static final String VALIDATE = "{\"status\":\"ok\",\"content\":{\"access_token\":\"tok\","
            + "\"versions\":{\"messages\":\"m1\",\"user_info\":\"u1\"},\"user_info\":{\"user_id\":7,"
            + "\"name\":\"Ana\",\"email\":\"ana@mail.example\",\"cpf\":\"12345678901\",\"birthday\":"
            + "\"1990-05-21\",\"gender\":\"f\",\"city_id\":9668,\"state_id\":26,\"phone\":\"+55 (11) "
            + "98765-4321\",\"timeversion\":\"t1\",\"photo_url\":\"http://p/a.jpg\",\"social_token\":"
            + "\"stok\",\"social_type\":\"facebook\"}}}";

    /** A validation result, its user info nested, comes back whole from a parcel. */
    @Test
    public void parcelRoundTripKeepsEveryField() {
        Gson gson = new Gson();
        Parcel parcel = Parcel.obtain();
        gson.fromJson(VALIDATE, ValidateResponse.class).writeToParcel(parcel, 0);
        // Rewinds the parcel, because writing left its position at the end.
        parcel.setDataPosition(0);
        ValidateResponse back = ValidateResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Comparing Gson serialisations checks every field without relying on equals.
        assertEquals(gson.toJson(gson.fromJson(VALIDATE, ValidateResponse.class)), gson.toJson(back));
    }

    /** CPF shown only with 11 digits; birthday yyyy-mm-dd shown as dd/mm/yyyy, else none. */
    @Test
    public void formattedCpfAndBirthday() {
        UserInfo info = new UserInfo();
        assertNull(info.getFormattedCpf());
        assertNull(info.getLocalizedBirthday());
        // An already formatted CPF is kept as it is. Eleven bare digits gain dots and a dash,
        // while ten digits give null.
        info.setCpf("123.456.789-01");
        assertEquals("123.456.789-01", info.getFormattedCpf());
        info.setCpf("12345678901");
        assertEquals("123.456.789-01", info.getFormattedCpf());
        info.setCpf("1234567890");
        assertNull(info.getFormattedCpf());
        info.setBirthday("1990-05-21");
        assertEquals("21/05/1990", info.getLocalizedBirthday());
        // A one-digit month does not match yyyy-mm-dd, so no birthday is shown.
        info.setBirthday("1990-5-21");
        assertNull(info.getLocalizedBirthday());
    }
}
