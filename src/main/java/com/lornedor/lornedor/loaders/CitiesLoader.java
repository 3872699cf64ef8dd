package com.lornedor.lornedor.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.lornedor.lornedor.service.LornedorLocationService;
import com.lornedor.lornedor.service.data.CitiesResponse;

/**
 * Loads a state's cities from the raw data: _id, city_id, name. An unknown state gives no rows.
 */
public class CitiesLoader extends MemoryCursorLoader {
    private final int mStateId;

    public CitiesLoader(Context context, int stateId) {
        super(context);
        mStateId = stateId;
    }

    @Override
    public Cursor loadInBackground() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "city_id", "name" });
        CitiesResponse cities = LornedorLocationService.getInstance(getContext()).cities(mStateId);
        if (cities != null) {
            for (CitiesResponse.City city : cities.getContent()) {
                cursor.addRow(new Object[] { city.getCityId(), city.getCityId(), city.getName() });
            }
        }
        return cursor;
    }
}
