/*
 * Shows one student's attendance for one month as a calendar grid, with monthly and yearly counts.
 * calendar holds the first day of the shown month. The arrow buttons move it by one month, and
 * showMonth relabels the header and starts LoadStudentRecord for that month. The task clears the
 * three day lists, posts the student id, two-digit month and year, fills the lists from the reply,
 * and then sets a fresh GridCellAdapter. That adapter reads calendar and the lists to draw the
 * grid, so the grid is rebuilt only in onPostExecute, after each reply or failure.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name ShowStudentAttendance shows staff the attendance calendar of the
student given as "studentId" (admission no), month by month, as StudentAttendanceParent does

*/
public class ShowStudentAttendance extends AppCompatActivity implements View.OnClickListener {

    // The first day of the month shown
    Calendar calendar = Calendar.getInstance();
    /**
     * The admission number from the intent, sent as studentid with every month's request.
     */
    String studentId;
    /**
     * Day-of-month numbers for each status in the shown month. They are cleared before each
     * request and refilled from the reply.
     */
    ArrayList<Integer> present = new ArrayList<>(), absent = new ArrayList<>(), leave = new ArrayList<>();
    TextView currentMonth, presentDataText, absentDataText, leaveDataText, presentYear, absentYear, leaveYear;
    ImageView prevMonth, nextMonth;
    GridView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_student_attendance);
        headerBar();
        studentId = getIntent().getStringExtra("studentId");
        currentMonth = (TextView) findViewById(R.id.currentMonth);
        presentDataText = (TextView) findViewById(R.id.presentData);
        absentDataText = (TextView) findViewById(R.id.absentData);
        leaveDataText = (TextView) findViewById(R.id.leaveData);
        presentYear = (TextView) findViewById(R.id.presentDataYear);
        absentYear = (TextView) findViewById(R.id.absentDataYear);
        leaveYear = (TextView) findViewById(R.id.leaveDataYear);
        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        calendarView = (GridView) findViewById(R.id.calendar);
        // Pinning the day to 1 keeps month arithmetic from clamping and gives GridCellAdapter the
        // month's first weekday. For example, 31 January plus one month would give 28 February,
        // and the grid would start on the wrong weekday.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(ShowStudentAttendance.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(ShowStudentAttendance.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Attendance");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Calendar.add carries into the year, so going back from January gives December of the
        // year before, and the year sent drops by one too.
        calendar.add(Calendar.MONTH, v == prevMonth ? -1 : 1);
        showMonth();
    }

    private void showMonth() {
        // Locale.US gives English month names and Western digits whatever the device language is.
        currentMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(calendar.getTime()));
        // The task takes three strings in this order: student id, month as two digits ("MM", so
        // March is "03"), and the four-digit year.
        new LoadStudentRecord().execute(studentId, new SimpleDateFormat("MM", Locale.US).format(calendar.getTime()),
                String.valueOf(calendar.get(Calendar.YEAR)));
    }

    /**
     * Each element is converted through its text, so both JSON numbers and numeric strings such as
     * "5" parse. Days are appended, so the list must be empty beforehand, which onPreExecute
     * ensures.
     */
    private static void days(JSONArray array, ArrayList<Integer> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            into.add(Integer.parseInt(array.get(i).toString()));
        }
    }

    // Blank cells up to the month's first weekday, then one cell per day, with a dot for a marked day
    private class GridCellAdapter extends BaseAdapter {
        /**
         * Computed once, when the adapter is created, from day 1 of calendar. DAY_OF_WEEK runs
         * from Sunday=1 to Saturday=7, so a month starting on a Wednesday (4) gets 3 blank cells
         * before day 1.
         */
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        @Override
        public int getCount() {
            // For example, 3 blanks plus a 30-day month gives 33 cells.
            return blanks + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public Object getItem(int position) {
            // With 3 blanks, positions 0 to 2 map to -2, -1 and 0, and position 3 maps to day 1.
            // Values of 0 or less are blank cells.
            return position - blanks + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // GridView may hand back a used row, so every field below is set on each call,
            // including the empty text and hidden dot for blanks, to clear what an earlier day
            // left.
            if (row == null) {
                row = LayoutInflater.from(ShowStudentAttendance.this).inflate(R.layout.screen_gridcell_attendance, parent, false);
            }
            int day = position - blanks + 1;
            Button gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
            gridcell.setText(day > 0 ? String.valueOf(day) : "");
            TextView dot = (TextView) row.findViewById(R.id.num_events_per_day);
            // Blank cells have a day of 0 or less, which no list holds, so they get no dot. A day
            // found in more than one list takes the first color in the order present, absent,
            // leave.
            dot.setVisibility(present.contains(day) || absent.contains(day) || leave.contains(day) ? View.VISIBLE : View.GONE);
            if (present.contains(day)) {
                dot.setBackgroundResource(R.drawable.round_green);
            } else if (absent.contains(day)) {
                dot.setBackgroundResource(R.drawable.round_grid);
            } else {
                // This branch covers leave days, and also unmarked days, whose dot is already
                // hidden.
                dot.setBackgroundResource(R.color.colorAccent);
            }
            return row;
        }
    }

    private class LoadStudentRecord extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the request means a failed or unsuccessful reply draws a grid with
            // no dots, rather than the previous month's.
            present.clear();
            absent.clear();
            leave.clear();
            progressDialog = CustomProgressDialog.createProgressDialog(ShowStudentAttendance.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String respond = null;
            OkHttpClient loOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder().add("studentid", arg0[0]).add("month", arg0[1])
                    .add("year", arg0[2]).add("user_type", "2").build();
            Request request = new Request.Builder()
                    .url("https://portal.example/school_app/webservices/index-teacher.php?act=SA_77")
                    .post(formBody).build();
            try {
                Response response = loOkHttpClient.newCall(request).execute();
                respond = response.body().string();
            } catch (IOException e) {
            }
            // Stays null when the call throws, which onPostExecute treats as having no data.
            return respond;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Blanked first so that after a failed, unreadable or unsuccessful reply no count from
            // the previous month stays on screen.
            presentDataText.setText("");
            absentDataText.setText("");
            leaveDataText.setText("");
            presentYear.setText("");
            absentYear.setText("");
            leaveYear.setText("");
            if (result != null) {
                try {
                    JSONObject loJsonObject = new JSONObject(result);
                    if (loJsonObject.getBoolean("success")) {
                        days(loJsonObject.getJSONArray("presentdata"), present);
                        days(loJsonObject.getJSONArray("absentdata"), absent);
                        days(loJsonObject.getJSONArray("leavedata"), leave);
                        // Monthly counts are list sizes, so a day repeated in a reply array counts
                        // twice. The yearly figures are shown exactly as the server sends them.
                        presentDataText.setText("" + present.size());
                        absentDataText.setText("" + absent.size());
                        leaveDataText.setText("" + leave.size());
                        JSONObject yeardata = loJsonObject.getJSONObject("yeardata");
                        presentYear.setText(yeardata.getString("present"));
                        absentYear.setText(yeardata.getString("absent"));
                        leaveYear.setText(yeardata.getString("leave"));
                    }
                } catch (JSONException e) {
                }
            }
            // Runs after success and failure alike. A new adapter is needed so that blanks is
            // recomputed for the month now held in calendar.
            calendarView.setAdapter(new GridCellAdapter());
        }
    }
}
