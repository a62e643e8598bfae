/*
 * Shows one forecast, passed in through the Intent as a JSON string, as an AQHI bar chart, a
 * stacked health-risk area chart and five pollutant line charts. Each chart has a header giving
 * today's and tomorrow's low to high range. onCreate finds and styles the views, then decoder
 * splits each comma-separated array in Forecast_info, writes the headers and hands each series to
 * showAQHIData, showRiskData or showData. Every chart's x value is an hour index counted from the
 * current hour in GMT+8. reset, resetAQHI, decoder and MyValueFormatter each read that hour from
 * the clock to place the noon and midnight lines, the labels and the day boundary. The toggle
 * buttons only flip a chart's visibility and its flag.
 */
package brivinia.praise.Activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import brivinia.praise.R;
import brivinia.praise.util.MyBarDataSet;
import brivinia.praise.util.Utils;
import brivinia.praise.util.libraryModificaiton.CustomXAxisRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views found in setLayout, the parsed forecast and start index read in onCreate, and
 * one visibility flag per chart that its toggle button flips.
 */
public class SelectedForecastActivity extends AppCompatActivity {

    private TextView streetName, time;

    private Button info;
    private RelativeLayout background;

    /**
     * Parsed from the FORECAST_INFO extra. decoder reads from it the "BN" array, one array for
     * each entry of notations, and a "contribution" string that itself holds JSON; every array
     * arrives as bracketed comma-separated numbers.
     */
    private JSONObject Forecast_info;
    /**
     * First hour index drawn in every chart, from the START_TIME extra (0 if it is absent);
     * earlier values are still read and still count toward the today and tomorrow ranges in the
     * headers.
     */
    private int start_index;

    private LineChart riskchart, no2chart, o3chart, pm25chart, pm10chart, so2chart;
    private BarChart aqhichart;
    private ArrayList<LineChart> lineCharts;
    private TextView aqhi, risk, no2, o3, pm25, pm10, so2;
    /**
     * True means the chart is visible and its button shows inset_up. Only AQHI and risk start
     * true, so the first tap hides those two and shows any of the others.
     */
    private Boolean aqhi_f = true, risk_f = true, no2_f = false, o3_f = false, pm25_f = false, pm10_f = false, so2_f = false;

    /**
     * Keep this order in step with lineCharts in onCreate and with the s == n branches in decoder.
     * showData looks up the chart for notations[s] by position.
     */
    private String[] notations = {"ER", "NO2", "O3", "PM25", "PM10", "SO2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_forecast);

        // setLayout must run first: setListener and adjustLayout use the views it finds, and reset
        // and resetAQHI give every chart empty data and styled axes before decoder fills them.
        setLayout();
        setListener();
        adjustLayout(); //resize string, change background (for Dark theme)

        // Built after setLayout, so it holds the found charts rather than nulls; decoder picks a
        // chart by the position s of its notation.
        lineCharts = new ArrayList<LineChart>(Arrays.asList(riskchart, no2chart, o3chart, pm25chart, pm10chart, so2chart));

        Intent intent = getIntent();

        try {
            start_index = intent.getIntExtra("START_TIME", 0);
            // If the extra is not valid JSON, the JSONException skips the street name, the time
            // and decoder, and the charts keep the empty data from reset.
            Forecast_info = new JSONObject(intent.getStringExtra("FORECAST_INFO"));

            streetName.setText(intent.getStringExtra("STREET_NAME"));
            String _time = intent.getStringExtra("TIME");
            time.setText(_time.toUpperCase());


            // decoder reads start_index and Forecast_info, so both must be set before this call.
            decoder();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One back key only, however often the button is tapped.
                v.setEnabled(false);
                new Thread(){
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            // sendKeyDownUpSync waits for the event to be handled and cannot be
                            // called on the main thread, hence the worker thread; the injected key
                            // is handled like a hardware back press.
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        });
    }

    /**
     * Finds every view by id and puts each chart into its blank, styled state; the charts get data
     * only later, from decoder.
     */
    private void setLayout() {
        background = (RelativeLayout) findViewById(R.id.forecast_background);
        info = (Button) findViewById(R.id.info);
        streetName = (TextView) findViewById(R.id.street_name);
        time = (TextView) findViewById(R.id.forecast_time);

        aqhichart = (BarChart) findViewById(R.id.AQHIChart);
        riskchart = (LineChart) findViewById(R.id.RiskChart);
        no2chart = (LineChart) findViewById(R.id.NO2Chart);
        o3chart = (LineChart) findViewById(R.id.O3Chart);
        pm25chart = (LineChart) findViewById(R.id.PM25Chart);
        pm10chart = (LineChart) findViewById(R.id.PM10Chart);
        so2chart = (LineChart) findViewById(R.id.SO2Chart);

        aqhi = (TextView) findViewById(R.id.AQHI);
        risk = (TextView) findViewById(R.id.Risk);
        no2 = (TextView) findViewById(R.id.NO2);
        o3 = (TextView) findViewById(R.id.O3);
        pm25 = (TextView) findViewById(R.id.PM25);
        pm10 = (TextView) findViewById(R.id.PM10);
        so2 = (TextView) findViewById(R.id.SO2);

        resetAQHI(aqhichart);
        reset(riskchart);
        reset(no2chart);
        reset(o3chart);
        reset(pm25chart);
        reset(pm10chart);
        reset(so2chart);
    }

    /**
     * Scales the seven header labels, passing each three quarters of the screen width in pixels
     * (810 on a screen 1080 pixels wide), then picks the background drawable from the stored
     * theme.
     */
    private void adjustLayout(){
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels; // screen height (Absolute pixel)
        int screenWidth = metrics.widthPixels; // screen width (Absolute pixel)
        Utils.changeScale(aqhi, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(risk, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(no2, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(o3, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(pm25, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(pm10, View.NO_ID, screenWidth*3/4);
        Utils.changeScale(so2, View.NO_ID, screenWidth*3/4);

        // Any theme value other than "dark" gets the default background.
        if (Utils.getTheme(getApplicationContext()).equals("dark"))
            background.setBackground(getResources().getDrawable(R.drawable.background_dark));
        else
            background.setBackground(getResources().getDrawable(R.drawable.background));
    }

    /**
     * Wires the info button and the seven chart toggles; every toggle listener repeats one pattern
     * on its own chart, flag and button.
     */
    private void setListener() {
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about page in whichever app handles ACTION_VIEW for this web address.
                Uri uri = Uri.parse("http://praise.ust.hk/index.php/about-praise/");
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(uri);
                startActivity(it);
            }
        });

        final Button aqhi_button = (Button) findViewById(R.id.AQHI_b);
        aqhi_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag and visibility change together, so the flag tells the chart's current state
                // for the next tap.
                if(aqhi_f){
                    aqhichart.setVisibility(View.GONE);
                    aqhi_f = false;
                    aqhi_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    aqhichart.setVisibility(View.VISIBLE);
                    aqhi_f = true;
                    aqhi_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button risk_button = (Button) findViewById(R.id.Risk_b);
        risk_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(risk_f){
                    riskchart.setVisibility(View.GONE);
                    risk_f = false;
                    risk_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    riskchart.setVisibility(View.VISIBLE);
                    risk_f = true;
                    risk_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button no2_button = (Button) findViewById(R.id.NO2_b);
        no2_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(no2_f){
                    no2chart.setVisibility(View.GONE);
                    no2_f = false;
                    no2_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    no2chart.setVisibility(View.VISIBLE);
                    no2_f = true;
                    no2_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button o3_button = (Button) findViewById(R.id.O3_b);
        o3_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(o3_f){
                    o3chart.setVisibility(View.GONE);
                    o3_f = false;
                    o3_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    o3chart.setVisibility(View.VISIBLE);
                    o3_f = true;
                    o3_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button pm25_button = (Button) findViewById(R.id.PM25_b);
        pm25_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pm25_f){
                    pm25chart.setVisibility(View.GONE);
                    pm25_f = false;
                    pm25_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    pm25chart.setVisibility(View.VISIBLE);
                    pm25_f = true;
                    pm25_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button pm10_button = (Button) findViewById(R.id.PM10_b);
        pm10_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pm10_f){
                    pm10chart.setVisibility(View.GONE);
                    pm10_f = false;
                    pm10_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    pm10chart.setVisibility(View.VISIBLE);
                    pm10_f = true;
                    pm10_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

        final Button so2_button = (Button) findViewById(R.id.SO2_b);
        so2_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(so2_f){
                    so2chart.setVisibility(View.GONE);
                    so2_f = false;
                    so2_button.setBackground(getResources().getDrawable(R.drawable.inset_down));
                }else{
                    so2chart.setVisibility(View.VISIBLE);
                    so2_f = true;
                    so2_button.setBackground(getResources().getDrawable(R.drawable.inset_up));
                }
            }
        });

    }


    /**
     * Sets a line chart for static display: no touch, no description, a left axis starting at 0,
     * hour labels from MyValueFormatter and five vertical lines at noon and midnight.
     */
    private void reset(LineChart chart){

        chart.setTouchEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();
        YAxis rAxis = chart.getAxisRight();

        rAxis.setEnabled(false);
        // The y axis has a floor of 0 and no maximum, so its top follows the data; resetAQHI
        // instead fixes it to 0 to 11.
        yAxis.setAxisMinimum(0f);
        xAxis.setAxisMinimum(0f);
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new MyValueFormatter());

        xAxis.setDrawLimitLinesBehindData(true);
        // An empty LineData lets the chart draw before decoder supplies a series.
        chart.setData(new LineData());
        chart.invalidate();

        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(null),48));

        Date myDate = new Date();
        long now = myDate.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String hour= dateFormat.format(now);
        // Offset in hour indices from now to the next noon. At 15:00 it is -3, so the lines fall
        // at -3, 9, 21, 33 and 45; index 9 is midnight and 21 is noon, as MyValueFormatter labels
        // them. At 03:00 it is 9, giving 9 (noon), 21, 33, 45 and 57.
        int hour_reference = 12-Integer.parseInt(hour);

        // vertical lines every 12 hours, aligned to noon/midnight
        for(int i = 0;i < 5; i++){
            LimitLine line = new LimitLine(hour_reference+i*12, "");
            line.setLineColor(getResources().getColor(R.color.black));
            line.setLineWidth(0.5f);
            line.setTextColor(Color.BLACK);
            // An empty label with text size 0 leaves only the line.
            line.setTextSize(0);
            xAxis.addLimitLine(line);
        }
    }

    /**
     * Same setup as reset for the bar chart, except the y axis is fixed to 0 to 11, so the scale
     * does not change with the data.
     */
    private void resetAQHI(BarChart chart){

        chart.setTouchEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();
        YAxis rAxis = chart.getAxisRight();

        rAxis.setEnabled(false);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(11f);
        xAxis.setAxisMinimum(0f);
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new MyValueFormatter());

        xAxis.setDrawLimitLinesBehindData(true);
        chart.setData(new BarData());
        chart.invalidate();

        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), xAxis, chart.getTransformer(null),48));

        Date myDate = new Date();
        long now = myDate.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String hour= dateFormat.format(now);
        int hour_reference = 12-Integer.parseInt(hour);

        // vertical lines every 12 hours, aligned to noon/midnight
        for(int i = 0;i < 5; i++){
            LimitLine line = new LimitLine(hour_reference+i*12, "");
            line.setLineColor(getResources().getColor(R.color.black));
            line.setLineWidth(0.5f);
            line.setTextColor(Color.BLACK);
            line.setTextSize(0);
            xAxis.addLimitLine(line);
        }
    }



    /**
     * Plots data from index limit onward, keeping each value's own index as x so points line up
     * with the hour labels and limit lines; a limit at or past the list size gives an empty data
     * set. name only selects the colour, and a name matching no branch keeps the library's default
     * colours.
     */
    public void showData(LineChart chart, List<Double> data, int limit, String name){

        List<Entry> entries = new ArrayList<>();
        for (int i = limit;i < data.size(); i++) {
            entries.add(new Entry(i, data.get(i).floatValue()));
        }


        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setCircleRadius(1F);
        dataSet.setDrawFilled(true);

        if(name.equals("ER")){
            dataSet.setCircleColor(getResources().getColor(R.color.black_overlay));
            dataSet.setColor(getResources().getColor(R.color.black_overlay));
            dataSet.setFillColor(getResources().getColor(R.color.black_overlay));
        }else if(name.equals("NO2")){
            dataSet.setCircleColor(getResources().getColor(R.color.linechart_risk_no2_fill));
            dataSet.setColor(getResources().getColor(R.color.linechart_risk_no2_fill));
            dataSet.setFillColor(getResources().getColor(R.color.linechart_risk_no2_fill));
        }else if(name.equals("O3")){
            dataSet.setCircleColor(getResources().getColor(R.color.linechart_risk_o3_fill));
            dataSet.setColor(getResources().getColor(R.color.linechart_risk_o3_fill));
            dataSet.setFillColor(getResources().getColor(R.color.linechart_risk_o3_fill));
        }else if(name.equals("PM25")){
            dataSet.setCircleColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
            dataSet.setColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
            dataSet.setFillColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
        }else if(name.equals("PM10")){
            dataSet.setCircleColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
            dataSet.setColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
            dataSet.setFillColor(getResources().getColor(R.color.linechart_risk_pm10_fill));
        }else if(name.equals("SO2")){
            dataSet.setCircleColor(getResources().getColor(R.color.linechart_risk_so2_fill));
            dataSet.setColor(getResources().getColor(R.color.linechart_risk_so2_fill));
            dataSet.setFillColor(getResources().getColor(R.color.linechart_risk_so2_fill));
        }

        dataSet.setFillAlpha(150);
        dataSet.setDrawValues(false);

        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        Legend l = chart.getLegend();
        // A custom legend with no entries shows nothing for the unlabeled data set.
        LegendEntry[] newArray = new LegendEntry[0];
        l.setCustom(newArray);

        chart.invalidate();

        System.out.println("UI updated!");
    }

    /**
     * Draws the AQHI bars from index limit onward, with x as each value's own hour index, then
     * labels the legend by position.
     */
    public void showAQHIData(BarChart chart, List<Double> data, int limit, String name){

        List<BarEntry> entries = new ArrayList<>();
        for (int i = limit;i < data.size(); i++) {
            entries.add(new BarEntry(i, data.get(i).floatValue()));
        }

        MyBarDataSet dataSet = new MyBarDataSet(entries,null);
        dataSet.setDrawValues(false);


        // Order matters: legend entries 0 to 4 are relabelled Low to Serious below, so the nth
        // colour here appears beside the nth label.
        dataSet.setColors(
                getResources().getColor(R.color.barGreen),
                getResources().getColor(R.color.barOrange),
                getResources().getColor(R.color.barRed),
                getResources().getColor(R.color.barBrown),
                getResources().getColor(R.color.barBlack) );

        BarData barData = new BarData(dataSet);
        chart.setData(barData);
        Legend l = chart.getLegend();
        // setData has just computed the legend from the data set, so these are the entries for its
        // colours, in the same order.
        LegendEntry[] entry = l.getEntries();
        entry[0].label = "Low";
        entry[1].label = "Moderate";
        entry[2].label = "High";
        entry[3].label = "Very high";
        entry[4].label = "Serious";
        l.setCustom(entry);

        chart.invalidate();
    }


    /**
     * Draws the health-risk chart as stacked areas of four pollutant contributions read from the
     * "contribution" JSON. On a parse error, such as a missing pollutant, the exception is logged
     * and the chart is left without data.
     */
    public void showRiskData(LineChart chart, String contributionJson, int limit){

        String[] pollutants = new String[]{"SO2", "PM", "O3", "NO2"};  // bottom to top
        // colors and border are indexed like pollutants, so position i gives the fill and the line
        // colour for pollutants[i].
        int[] colors = new int[]{R.color.linechart_risk_so2_fill, R.color.linechart_risk_pm10_fill, R.color.linechart_risk_o3_fill, R.color.linechart_risk_no2_fill};
        int[] border = new int[]{R.color.linechart_risk_so2_border, R.color.linechart_risk_pm10_border, R.color.linechart_risk_o3_border, R.color.linechart_risk_no2_border};

        Map<String, float[]> contributions = new HashMap<>();

        try {
            JSONObject json = new JSONObject(contributionJson);

            for (int i=0;i<pollutants.length;i++) {
                float[] values;

                if(pollutants[i].equals("PM")){
                    // The PM values array is sized by the AQHIPM10 list and the AQHIPM25 values
                    // are added onto it element by element, so a longer PM25 list throws inside
                    // the try and the method returns without data.
                    String[] list_pm10 = json.getString("AQHIPM10").replace("[", "").replace("]", "").split(",");
                    // add risk from PM10 and PM25
                    values = new float[list_pm10.length];
                    for(int j = 0; j <list_pm10.length;j++){values[j] = Float.parseFloat(list_pm10[j]);}
                    String[] list_pm25 = json.getString("AQHIPM25").replace("[", "").replace("]", "").split(",");
                    for(int j = 0; j <list_pm25.length;j++){values[j] +=  Float.parseFloat(list_pm25[j]);}
                }else {
                    // The keys read here are AQHISO2, AQHIO3 and AQHINO2. An empty element, as
                    // "[]" yields, fails Float.parseFloat and ends the method through the catch.
                    String[] list = json.getString("AQHI" + pollutants[i]).replace("[", "").replace("]", "").split(",");
                    values = new float[list.length];
                    for(int j = 0; j <list.length;j++){values[j] =  Float.parseFloat(list[j]);}
                }

                contributions.put(pollutants[i], values);
            }
        } catch (Exception e) {
            Log.e("linechart", "json error: ");
            e.printStackTrace();
            return;
        }

        // stacked total of all contributions
        float[] base = new float[contributions.get("SO2").length];
        for(float[] series : contributions.values()){
            for(int i = limit; i < series.length; i++)
                base[i] += series[i];
        }


        LineData lineData = new LineData();


        //add data from top to bottom
        for(int i=pollutants.length - 1; i >= 0; i--){
            // Each series is plotted at the running total, which then drops by that series, so its
            // line marks the top of its band. With SO2 1, PM 2, O3 3 and NO2 4 at one hour, base
            // starts at 10: NO2 is drawn at 10, O3 at 6, PM at 3 and SO2 at 1, leaving 0.
            float[] y = contributions.get(pollutants[i]);

            List<Entry> entries = new ArrayList<>();
            for(int f = limit; f < y.length; f++){
                entries.add(new Entry(f, base[f]));
                base[f] -= y[f];
            }

            LineDataSet dataSet = new LineDataSet(entries, pollutants[i]);
            dataSet.setCircleRadius(1F);
            dataSet.setDrawFilled(true);
            dataSet.setCircleColor(getResources().getColor(border[i]));
            dataSet.setColor(getResources().getColor(border[i]));
            // The fill takes the lighter colours array and the line and circles take border, both
            // at position i.
            dataSet.setFillColor(getResources().getColor(colors[i]));
            dataSet.setFillAlpha(150+28);
            dataSet.setDrawValues(false);

            // Data sets are added tallest first, so each lower area is painted over the one before
            // it and the strip between two lines shows that pollutant's share.
            lineData.addDataSet(dataSet);
        }

        // Unlike showData, the legend is left to the library and is labelled with the pollutant
        // names given to each data set.
        chart.setData(lineData);
        chart.invalidate();

        System.out.println("UI updated!");
    }


    /**
     * Reads the "BN" array and then each array named in notations. For each it tracks the low and
     * high over today's and tomorrow's hour indices for the header text, and it passes the full
     * list to a chart method. A JSONException from a missing key stops the loop, so the headers
     * and charts for that key and every later one keep their reset state.
     */
    private void decoder(){
        try {

            Date myDate = new Date();
            long now = myDate.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String hour= dateFormat.format(now);

            // Index 0 is the current hour in GMT+8, as on the x axis. At 15:00 this gives 9, so
            // indices 0 to 8 count as today and 9 to 32 as tomorrow.
            int hour_remaining = 24 - Integer.parseInt(hour);
            Log.e("hour_test", "hour " + Integer.parseInt(hour));

            String string_today = getResources().getString(R.string.bookmark_today);
            String string_tomorrow = getResources().getString(R.string.bookmark_tomorrow);
            String string_hour = getResources().getString(R.string.hour);

            JSONObject object = Forecast_info;
/////////////////////////////////////////////////////aqhi/////////////////////////////////////////////////////////
            final int MAX_TIME = 48;
            String notations_aqhi = "BN";
            ArrayList<Double> aqhi_values = new ArrayList<>(MAX_TIME);
            // Text such as "[1,2,3]" loses its brackets and is split on commas, so "[]" gives one
            // empty string, which the isEmpty check skips.
            String[] list_aqhi = object.getString(notations_aqhi).replace("[", "").replace("]", "").split(",");
            int i = 0;
            // -1 and 99 stay in the header when a window has no values, for example tomorrow when
            // the array holds no more than hour_remaining values.
            int today_high_aqhi = -1, today_low_aqhi = 99, tomorrow_high_aqhi = -1, tomorrow_low_aqhi = 99;
            for (String o : list_aqhi) {
                if (!o.isEmpty()) {

                    aqhi_values.add(Double.valueOf(o));


                    // AQHI ranges use intValue, which truncates (3.7 counts as 3), while the other
                    // series round (3.7 counts as 4). i counts only non-empty elements, so it
                    // equals the index the value gets in aqhi_values.
                    if (Double.valueOf(o).intValue() >= today_high_aqhi && i < hour_remaining)
                        today_high_aqhi = Double.valueOf(o).intValue();
                    if (Double.valueOf(o).intValue() >= tomorrow_high_aqhi && i < hour_remaining + 24 && i >= hour_remaining)
                        tomorrow_high_aqhi = Double.valueOf(o).intValue();

                    if (Double.valueOf(o).intValue() <= today_low_aqhi && i < hour_remaining)
                        today_low_aqhi = Double.valueOf(o).intValue();
                    if (Double.valueOf(o).intValue() <= tomorrow_low_aqhi && i < hour_remaining + 24 && i >= hour_remaining)
                        tomorrow_low_aqhi = Double.valueOf(o).intValue();


                    i += 1;
                }
            }



            aqhi.setText(Html.fromHtml("AQHI " + string_today + " (" + String.valueOf(today_low_aqhi) + " - " + String.valueOf(today_high_aqhi) +
                    ") " + string_tomorrow + " (" + String.valueOf(tomorrow_low_aqhi) + " - " + String.valueOf(tomorrow_high_aqhi) + ")"));
            showAQHIData(aqhichart, aqhi_values, start_index, notations_aqhi);

////////////////////////////////////////////others/////////////////////////////////////////////////////////////

            for(int s = 0; s < notations.length; s++) {

                // values and the four range counters start fresh on each pass.
                ArrayList<Double> values = new ArrayList<>(MAX_TIME);
                String[] list = object.getString(notations[s]).replace("[", "").replace("]", "").split(",");
                int j = 0; //hour
                // Integer.MAX_VALUE as the starting low means a window with no values shows
                // 2147483647 in the header, just as -1 is shown for the high.
                int today_high = -1, today_low = Integer.MAX_VALUE, tomorrow_high = -1, tomorrow_low = Integer.MAX_VALUE;
                Log.e("hour_test",notations[s]);


                for (String o : list) {
                    Log.e("hour_test", o);
                    if (!o.isEmpty()){

                        values.add(Double.valueOf(o));
                        aqhi_values.add(Double.valueOf(o));

                        // j below hour_remaining counts as today and the next 24 indices as
                        // tomorrow; later indices count toward neither. Math.round sends 12.5 to
                        // 13.
                        if ((int) Math.round(Double.valueOf(o)) >= today_high && j < hour_remaining)
                            today_high = (int) Math.round(Double.valueOf(o));
                        if ((int) Math.round(Double.valueOf(o)) >= tomorrow_high && j < hour_remaining + 24 && j >= hour_remaining)
                            tomorrow_high = (int) Math.round(Double.valueOf(o));

                        if ((int) Math.round(Double.valueOf(o)) <= today_low && j < hour_remaining)
                            today_low = (int) Math.round(Double.valueOf(o));
                        if ((int) Math.round(Double.valueOf(o)) <= tomorrow_low && j < hour_remaining + 24 && j >= hour_remaining)
                            tomorrow_low = (int) Math.round(Double.valueOf(o));

                        j += 1;
                        if(j == hour_remaining || j == 24 + hour_remaining)
                            Log.e("hour_test", "hour num " + j + "------------------------------------------------------");
                    }

                }

                Log.e("hour_test", "hour num " + j);

                // s 0 is the ER health-risk percentage; s 1 to 5 add the pollutant's formula, with
                // sub- and superscripts written as HTML, and the µg/m³ unit.
                if(s == 0) {
                    String health = getResources().getString(R.string.health_risk);
                    risk.setText(Html.fromHtml(health + "(%) " + string_today + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +
                            ") " + string_tomorrow + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high)+ ")"));
                }
                else if(s == 1){
                    no2.setText(Html.fromHtml("NO<sub><small>2</small></sub> (<small>"+"\u00B5"+"g/m<sup><small>3</small></sup></small>) "+string_today
                            + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +") "+string_tomorrow
                            + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high) +")"));
                }
                else if(s == 2){
                    o3.setText(Html.fromHtml("O<sub><small>3</small></sub> (<small>"+"\u00B5"+"g/m<sup><small>3</small></sup></small>) "+string_today
                            + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +") "+string_tomorrow
                            + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high) +")"));
                }
                else if(s == 3){
                    pm25.setText(Html.fromHtml("PM<sub><small>2.5</small></sub> (<small>"+"\u00B5"+"g/m<sup><small>3</small></sup></small>) "+string_today
                            + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +") "+string_tomorrow
                            + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high) +")"));
                }
                else if(s == 4){
                    pm10.setText(Html.fromHtml("PM<sub><small>10</small></sub> (<small>"+"\u00B5"+"g/m<sup><small>3</small></sup></small>) "+string_today
                            + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +") "+string_tomorrow
                            + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high) +")"));
                }
                else if(s == 5){
                    so2.setText(Html.fromHtml("SO<sub><small>2</small></sub> (<small>"+"\u00B5"+"g/m<sup><small>3</small></sup></small>) "+string_today
                            + " (" + String.valueOf(today_low) + " - " + String.valueOf(today_high) +") "+string_tomorrow
                            + " (" + String.valueOf(tomorrow_low) + " - " + String.valueOf(tomorrow_high) +")"));
                }



                // The ER chart is built from the "contribution" string rather than from values, so
                // the ER array feeds only the header range.
                if(notations[s].equals("ER")){
                    showRiskData(riskchart, object.getString("contribution"), start_index);
                }else
                    showData(lineCharts.get(s), values, start_index, notations[s]);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Axis label formatter for both chart types: only indices that land on midnight or noon get a
     * label, counted from the GMT+8 hour read when the formatter is built.
     */
    public class MyValueFormatter implements IAxisValueFormatter {

        private DecimalFormat mFormat;
        /**
         * Fixed when reset or resetAQHI builds the formatter, so labels stay in those positions
         * while the activity shows.
         */
        private int hour_remaining;
        public MyValueFormatter() {
            Date myDate = new Date();
            long now = myDate.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String hour= dateFormat.format(now);

            hour_remaining = 24 - Integer.parseInt(hour);
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Indices past 47 get no label, which keeps labels inside the two-day window.
            if(value > 47)
                return "";
            else {
                // At 15:00 hour_remaining is 9: 9 and 33 give midnight, and 21 and 45 give noon,
                // since 45 minus 9 is 36, a multiple of 12 but not of 24. Indices below 9 give a
                // negative remainder and no label.
                if ((value - hour_remaining) % 24 == 0)
                    return getResources().getString(R.string.midnight);
                else if ((value - hour_remaining) % 12 == 0)
                    return getResources().getString(R.string.noon);
                else
                    return "";
            }

        }

    }
}
