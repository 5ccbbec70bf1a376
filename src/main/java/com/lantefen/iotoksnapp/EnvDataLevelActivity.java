/*
 * Charts one collection point's readings and lets the user edit its upper and lower limits.
 * onCreate takes the point's ids, name, unit and current limits from the launching intent.
 * initEnvData then posts a request whose type parameter comes from flag, the index of the chosen
 * period. The response is checked against qysbcjbm and turned into EnvInfo and EnvTime lists, then
 * into the shared mAxisXValues and mPointValues lists that initLineChart draws. Picking a period
 * clears those shared lists and reloads, and the commit button validates the limits and sends them
 * as a multipart request.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantefen.iotoksnapp.info.EnvInfo;
import com.lantefen.iotoksnapp.info.EnvTime;
import com.lantefen.iotoksnapp.utils.AnimationUtils;
import com.lantefen.iotoksnapp.utils.ChartUtils.ShowUtils;
import com.lantefen.iotoksnapp.utils.LoginSupport;
import com.lantefen.iotoksnapp.utils.Multipart.MultipartEntity;
import com.lantefen.iotoksnapp.utils.Multipart.MultipartRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvDataLevelActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "EnvData";
    private Context mContext;
    private ArrayList<EnvInfo> envDataList;
    private ArrayList<EnvTime> envTimeList;
    /**
     * cjid is the key sent with both the chart request and the limit upload; qysbcjbm is compared
     * with the code in each response so that only data for this point is drawn.
     */
    private String cjid, qysbId, qysbcjbm, qysbcjmc, unit, rangeUp, rangeLow;
    private EditText editUp, editLow;
    private Button commitBtn;
    private TextView envType, textPeriod;
    private LineChartView lineChart;
    private ImageView imgPeriod;
    /**
     * Order matters: an index into periods is stored in flag and becomes type index+1 in the chart
     * request, e.g. 日数据 at index 2 sends type 3.
     */
    private String[] periods = {"24小时", "最新实时", "日数据", "月数据"};
    private List<String> periodList = Arrays.asList(periods);

    /**
     * Shared by the chart helpers: getAxisXLables and getAxisPoints only append, so these lists
     * must be cleared before each reload or the old points would stay on the chart.
     */
    private List<PointValue> mPointValues = new ArrayList<>();
    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private String enVDataUrl = LoginSupport.ServerUrl+"mobile/login/getZxSingle";
    private int Up, Low;
    /**
     * Selected period index, 0 to 3; it starts at 0, so the first request sends type 1.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_chartline);
        // Extras are read before initView because initView copies rangeUp and rangeLow into the
        // edit fields.
        Intent intent = getIntent();
        qysbId = intent.getStringExtra("qysbid");
        qysbcjbm = intent.getStringExtra("qysbcjbm");
        qysbcjmc = intent.getStringExtra("qysbcjmc");
        rangeUp = intent.getStringExtra("rangeUp");
        rangeLow = intent.getStringExtra("rangeLow");
        unit = intent.getStringExtra("unit");
        cjid = intent.getStringExtra("cjid");
        initView();
        envType.setText(qysbcjmc + unit);
        initEnvData();
    }

    private void initView() {
        mContext = this;
        lineChart = (LineChartView) findViewById(R.id.line_chart);
        envType = (TextView) findViewById(R.id.chart_name);
        editUp = (EditText) findViewById(R.id.edit_up);
        editUp.setText(rangeUp);
        editLow = (EditText) findViewById(R.id.edit_low);
        editLow.setText(rangeLow);
        commitBtn = (Button) findViewById(R.id.commit_button);

        textPeriod = (TextView) findViewById(R.id.choice_period_text);
        imgPeriod = (ImageView) findViewById(R.id.choice_period_image);
        imgPeriod.setColorFilter(Color.DKGRAY);
        commitBtn.setOnClickListener(this);
        textPeriod.setOnClickListener(this);
        imgPeriod.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commit_button:
                // Both fields are re-read on each tap, and an empty one stops with a toast before
                // any number is parsed.
                rangeUp = editUp.getText().toString();
                rangeLow = editLow.getText().toString();
                if (rangeUp.equals("") || rangeLow.equals("")) {
                    Toast.makeText(mContext, "上下限不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Limits are compared as numbers, so equal values are rejected too: low 10
                    // with up 10 shows the warning, while low 5 with up 10 uploads. Text that is
                    // no number, such as a lone "-" or ".", is refused with a toast.
                    try {
                        if (Double.parseDouble(rangeLow) >= Double.parseDouble(rangeUp)) {
                            Toast.makeText(mContext, "请注意上限需大于下限", Toast.LENGTH_SHORT).show();
                        } else {
                            uploadRange();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, "上下限需为数字", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.choice_period_text:
            case R.id.choice_period_image:
                // Captured before the popup changes anything, so it holds the period currently
                // shown.
                String str = textPeriod.getText().toString();
                // The same tap toggles the popup: it opens with the arrow animated one way, or, if
                // already open, animates back and dismisses.
                if (!ShowUtils.isPopupWindowShowing()) {
                    AnimationUtils.startModeSelectAnimation(imgPeriod, true);
                    ShowUtils.showPopupWindow(EnvDataLevelActivity.this, textPeriod, 90, 222, periodList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            ShowUtils.updatePopupWindow(i);
                            AnimationUtils.startModeSelectAnimation(imgPeriod, false);
                            ShowUtils.popupWindowDismiss();
                            textPeriod.setText(periodList.get(i));
                            // getParams reads flag later, so it must be set before initEnvData;
                            // clearing both shared lists first keeps the new period's points from
                            // being appended after the old ones.
                            flag = i;
                            mAxisXValues.clear();
                            mPointValues.clear();
                            initEnvData();
                        }
                    });
                } else {
                    AnimationUtils.startModeSelectAnimation(imgPeriod, false);
                    ShowUtils.popupWindowDismiss();
                }
                // On both opening and closing, passes ShowUtils.updatePopupWindow the index whose
                // label matches the shown text; text that matches no label makes no call.
                if (periodList.get(0).equals(str)) {
                    ShowUtils.updatePopupWindow(0);
                } else if (periodList.get(1).equals(str)) {
                    ShowUtils.updatePopupWindow(1);
                } else if (periodList.get(2).equals(str)) {
                    ShowUtils.updatePopupWindow(2);
                } else if (periodList.get(3).equals(str)) {
                    ShowUtils.updatePopupWindow(3);
                }
                break;
            default:
                break;
        }

    }

    private void uploadRange() {
        String uploadRangeUrl = LoginSupport.ServerUrl+"mobile/login/updateSxx";
        // Volley calls one of these listeners with the outcome; neither touches the chart, and the
        // only feedback is a toast.
        MultipartRequest uploadRequest = new MultipartRequest(
                uploadRangeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Volley error:" + volleyError);
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MultipartEntity multiPartEntity = uploadRequest.getMultiPartEntity();
        // Sends the edit-field text, which matches the rangeUp and rangeLow just validated in
        // onClick, under the keys sx and xx, plus cjid to name the point.
        multiPartEntity.addStringPart("sx", editUp.getText().toString());
        multiPartEntity.addStringPart("xx", editLow.getText().toString());
        multiPartEntity.addStringPart("cjid",cjid);
        MyApplication.getHttpQueue().add(uploadRequest);
    }

    private void initEnvData() {
        // The thread only builds the request and adds it to the shared queue; Volley then performs
        // it and calls the listener.
        new Thread() {
            @Override
            public void run() {
                StringRequest showEnvRequest = new StringRequest(Request.Method.POST, enVDataUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            Log.d(TAG, "EnvData---response---" + s);
                            // Fresh lists are made for each response, so when the code check below
                            // fails both stay empty and the helpers below append nothing.
                            envDataList = new ArrayList<EnvInfo>();
                            envTimeList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(s);
                            String cjbm = jsonObject.getString("qysbcjbm");
                            String cjData = jsonObject.getString("dataArray");
                            String cjTime = jsonObject.getString("timeArray");
                            // Draws only when the response's code matches this point's qysbcjbm
                            // and neither array is the literal empty list [].
                            if (qysbcjbm.equals(cjbm)&&!cjData.equals("[]")&&!cjTime.equals("[]")) {
                                Log.d(TAG, "env dataArray===" + jsonObject.getString("dataArray"));
                                JSONArray envDataArray = new JSONArray(jsonObject.getString("dataArray"));
                                JSONArray envTimeArray = new JSONArray(jsonObject.getString("timeArray"));
                                for (int i = 0; i < envDataArray.length(); i++) {
                                    // Each entry goes through toString before parsing, so both
                                    // JSON numbers and numeric strings such as "12.5" become a
                                    // Double.
                                    Double envData = Double.parseDouble(envDataArray.get(i).toString());
                                    EnvInfo envInfo = new EnvInfo();
                                    envInfo.setEnvData(envData);
                                    envDataList.add(envInfo);
                                }
                                // Runs before the time loop, so envTimeList is still empty and
                                // isSame compares the data values alone.
                                isSame();
                                for (int j = 0; j < envTimeArray.length(); j++) {
                                    // A non-string time entry makes this cast throw; like any
                                    // parse error, it lands in the catch below and the chart is
                                    // not redrawn.
                                    String mEnvTime = (String) envTimeArray.get(j);
                                    EnvTime envTime = new EnvTime();
                                    envTime.setEnvTime(mEnvTime);
                                    envTimeList.add(envTime);
                                }
                            }
                            // Index i becomes the x position of both the i-th label and the i-th
                            // point, so each reading sits above its time.
                            getAxisXLables();
                            getAxisPoints();
                            initLineChart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A failed request is ignored: no message appears, and the chart keeps what it
                    // last showed.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cjid", cjid);
                        // Read when Volley builds the request body, so it reflects the period
                        // chosen before the request was queued; a flag outside 0 to 3 would send
                        // no type.
                        switch (flag) {
                            case 0:
                                params.put("type", "1");
                                break;
                            case 1:
                                params.put("type", "2");
                                break;
                            case 2:
                                params.put("type", "3");
                                break;
                            case 3:
                                params.put("type", "4");
                                break;
                            default:
                                break;
                        }
                        return params;
                    }
                };
                MyApplication.getHttpQueue().add(showEnvRequest);
            }
        }.start();

    }

    private void initLineChart() {
        Line line = new Line(mPointValues).setColor(Color.parseColor("#FFCD41"));
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        // Labels above each point carry two decimal digits.
        line.setFormatter(new SimpleLineChartValueFormatter(2));
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(true);
        axisX.setTextColor(Color.parseColor("#0faffe"));
        axisX.setTextSize(10);
        axisX.setMaxLabelChars(7);
        axisX.setValues(mAxisXValues);
        data.setAxisXBottom(axisX);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setName("数据");
        axisY.setTextSize(14);

        axisY.setTextColor(Color.parseColor("#0faffe"));
        data.setAxisYLeft(axisY);
        lineChart.setInteractive(true);

        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom(3f);
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);
        // Starts from the full data range and narrows x to 0 through 7, so the first eight
        // readings show; the rest are reached by horizontal scrolling or by zooming, up to 3x.
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChart.setCurrentViewport(v);
    }

    private void getAxisXLables() {
        for (int i = 0; i < envTimeList.size(); i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(envTimeList.get(i).getEnvTime()));
        }
    }

    private void getAxisPoints() {
        for (int i = 0; i < envDataList.size(); i++) {
            // floatValue narrows each Double to the float coordinates the chart library takes.
            mPointValues.add(new PointValue(i, envDataList.get(i).getEnvData().floatValue()));
        }
    }

    // Shows a hint when all collected values are identical
    private void isSame() {
        // A single set holds both kinds of value; because the times are still empty at call time,
        // data 3.0, 3.0, 3.0 gives size 1 and the toast 所有值都为3.0, while 3.0, 4.0 gives size 2 and
        // no toast.
        Set<Object> allValues = new HashSet<Object>();
        for (EnvInfo a : envDataList) {
            allValues.add(a.getEnvData());
            Log.d(TAG, "a.getEnvData()值" + a.getEnvData());
        }
        for (EnvTime b : envTimeList) {
            allValues.add(b.getEnvTime());
            Log.d(TAG, "b.getEnvTime()值" + b.getEnvTime());
        }
        if (allValues.size() == 1) {
            // get(0) is reached only when there is exactly one distinct value, so the list has at
            // least one entry here.
            Toast.makeText(EnvDataLevelActivity.this, "所有值都为" + envDataList.get(0).getEnvData(), Toast.LENGTH_SHORT).show();
        }
    }

}
