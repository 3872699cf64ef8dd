/*
 * Opens the visited places screen before and after sign-in, and checks that its pie chart shows
 * the server's error text or the user's visits.
 */
package com.lornedor.lornedor;

import com.github.mikephil.charting.charts.PieChart;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.RouterService;
import com.lornedor.lornedor.ui.VisitedPlacesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Executors;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Job 16: the visited places chart. */
public class VisitedPlacesTest extends AppTestCase {

    private static PieChart openChart() {
        return (PieChart) Robolectric.buildActivity(VisitedPlacesActivity.class).setup().get()
                .findViewById(R.id.chart_visited_places);
    }

    @Test
    public void chartShowsTheVisitsOfTheUserOrTheServersError() throws Exception {
        // With no signed-in session, the chart shows the server's error as its no-data text.
        PieChart expired = openChart();
        waitFor(() -> "Sessão expirada".equals(expired.getNoDataText()));

        StandInServer.User user = signIn();
        // checkLiberation runs on another thread, and get() blocks until it returns, so the visit
        // is recorded before the chart is opened.
        Executors.newSingleThreadExecutor().submit(() -> {
            new RouterService(new AppHelper(app()).createService()).checkLiberation();
            return null;
        }).get();
        assertEquals(1, server.visits(user.user_id, 1));
        PieChart chart = openChart();
        waitFor(() -> chart.getData() != null);
        // One visit to one store gives a single slice labelled "Loja Centro" with value 1.
        assertEquals(Collections.singletonList("Loja Centro"), chart.getData().getXVals());
        assertEquals(1, chart.getData().getDataSet().getEntryCount());
        assertEquals(1f, chart.getData().getDataSet().getYVals().get(0).getVal(), 0f);
    }
}
