package com.lornedor.lornedor.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.lornedor.lornedor.service.LornedorLocationService;
import com.lornedor.lornedor.service.data.StatesResponse;

/**
 * Loads the states from the raw data: _id, state_id, shortname, name.
 */
public class StatesLoader extends MemoryCursorLoader {

    public StatesLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "state_id", "shortname", "name" });
        for (StatesResponse.State state : LornedorLocationService.getInstance(getContext()).states().getContent()) {
            cursor.addRow(new Object[] { state.getStateId(), state.getStateId(), state.getShortname(), state.getName() });
        }
        return cursor;
    }
}
