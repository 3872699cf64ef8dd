/*
 * Shows the user's visited places as a pie chart fed by a headless ServiceFragment. On first
 * creation it adds that fragment under the tag "service" with itself as target, so results come
 * back to onSuccess and onFailure here. After recreation it looks up the retained one by tag
 * instead. Each time its view is built, it configures the chart and requests the places after a
 * short delay. A successful response becomes one slice per place; a failure replaces the chart's
 * empty-state text with an error message and logs the error.
 */
package com.lornedor.lornedor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.VisitedPlacesResponse;
import com.lornedor.lornedor.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class VisitedPlacesFragment extends Fragment implements ServiceFragment.ServiceFragmentListener<VisitedPlacesResponse>{

    /**
     * Found again by tag after recreation, so the tag used in onCreate must stay "service".
     */
    private ServiceFragment<VisitedPlacesResponse> mServiceFragment;
    /**
     * Assigned in onCreateView; both listener methods write to it.
     */
    private PieChart mPieChart;

    @Override
    public void onSuccess(int requestCode, VisitedPlacesResponse responseBody) {

        if (responseBody == null) {
            // A null body is only logged, and the chart keeps its no-data text.
            Crashlytics.log("null response body received.");
        } else {
            // The response can arrive after this fragment has left its activity, in which case
            // nothing is drawn.
            if (getActivity() != null) {
                addDataOnChart(responseBody.getContent());
            }
        }

    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError exception) {
        // The text falls back to unknown_error, becomes connection_failed for network errors, and
        // otherwise uses the server's message from the body.
        if (getActivity() != null) {
            String message = getResources().getString(R.string.unknown_error);
            if (exception.getKind() == RetrofitError.Kind.NETWORK) {
                message = getResources().getString(R.string.connection_failed);
            } else {
                if (responseBody != null) {
                    message = responseBody.getMessage();
                }
            }
            mPieChart.setNoDataText(message);
        }

        // Logged whether or not the fragment is still attached.
        ErrorUtils.logRetrofitError(exception, responseBody);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getFragmentManager();
        // A null state means first creation; otherwise the retained service fragment is already in
        // the manager, and adding another would put a second one under the same tag.
        if (savedInstanceState == null) {
            // first run, create the service fragment

            mServiceFragment = new ServiceFragment<VisitedPlacesResponse>();
            // Makes this fragment the listener in place of the activity; see
            // ServiceFragment.onAttach.
            mServiceFragment.setTargetFragment(this, 0);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mServiceFragment, "service");
            // commit is asynchronous, so the service fragment's onCreate, which builds its
            // service, has not necessarily run when this method returns.
            ft.commit();

        } else {
            // find reference to the service fragment
            mServiceFragment =  (ServiceFragment) fm.findFragmentByTag("service");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_visited_places, container, false);
        mPieChart = (PieChart) view.findViewById(R.id.chart_visited_places);
        mPieChart.setDescription(getString(R.string.visited_places));
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColorTransparent(true);
        // Hole and transparent-circle radii are percentages of the chart radius, 7 and 10 here.
        mPieChart.setHoleRadius(7);
        mPieChart.setTransparentCircleRadius(10);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(true);
        // Shown until data arrives; onFailure replaces it with the error message.
        mPieChart.setNoDataText(getString(R.string.visited_places_no_data));

        // Posted with a 500 ms delay on this thread's looper rather than called directly, which
        // gives the pending commit from onCreate time to run. It runs on every view creation, so
        // each recreation fetches again. visitedPlaces skips ServiceFragment's guard, so no wait
        // dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mServiceFragment.visitedPlaces();
            }
        }, 500);

        return view;
    }

    /**
     * Builds one slice per place: entry i holds that place's total at x-index i, and legend label
     * i holds its name, so the two lists must stay in step. For example, [A: 3, B: 5] gives
     * entries (3, 0) and (5, 1) with labels [A, B]. An empty list yields data with no entries.
     */
    private void addDataOnChart(List<VisitedPlacesResponse.VisitedPlace> content) {
        // Prepara a lenda
        Legend l = mPieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(7);
        l.setYEntrySpace(5);

        // Prepara os dados que serão exibidos
        List<Entry> listEntryChart = new ArrayList<>();
        List<String> listLegendValues = new ArrayList<>();

        for (int index = 0; index < content.size(); index++) {
            VisitedPlacesResponse.VisitedPlace currentPlace = content.get(index);
            listEntryChart.add(new Entry(currentPlace.getTotal(), index));
            listLegendValues.add(currentPlace.getPlace());
        }

        // Prepara a o data set
        PieDataSet pieDataSet = new PieDataSet(listEntryChart, null);
        ArrayList<Integer> colors = new ArrayList<>();
        // Slice colors come from the JOYFUL_COLORS template; the library reuses them in turn when
        // there are more slices than colors.
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        pieDataSet.setColors(colors);

        PieData data = new PieData(listLegendValues, pieDataSet);
        data.setValueTextSize(12);
        data.setValueTextColor(Color.BLACK);

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The value is truncated to an int before formatting, so 3.7 is shown as 3
                // followed by the suffix string.
                return String.format("%d %s", (int)value, (getString(R.string.visted_places_time_in)));
            }
        });

        // Atualiza os dados do gráfico
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);
        mPieChart.invalidate();
    }

}
