/*
 * Shows a month calendar of attendance for the logged-in user and fills it from a web service.
 * onCreateView sets up the views for the current month and starts one of two AsyncTasks, chosen by
 * the session user type. The prev and next arrows move month and year and start a new request.
 * Each task clears and refills the fragment's shared collections (map, presentdataMap,
 * absentdataMap, integers), then builds a new GridCellAdapter. That adapter reads integers while
 * building its cell list and reads the maps each time a cell is drawn, so it must be created after
 * the collections are filled.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment and click listener for the two month arrows; month and year hold the calendar position
 * that both the adapter and the requests use.
 */
public class StudentAttendanceParent extends Fragment implements View.OnClickListener {
    Context context;
    /**
     * Zero-based month from Calendar, kept beside the one-based month field; the shown code only
     * ever sets it.
     */
    int monthIndex;
    SessionManager sessionManager;
    SimpleDateFormat dateDigit;
    SimpleDateFormat getCurrentMonthFormat;
    /**
     * Day numbers of the month that have any attendance record (present, absent or leave);
     * printMonth tags these cells WHITE2 so their text is drawn white.
     */
    ArrayList<Integer> integers = new ArrayList<>();
    /**
     * Pads a month number to two digits, e.g. 3 becomes "03", to match the "MM" format used for
     * the first request.
     */
    DecimalFormat twodigits = new DecimalFormat("00");

    /**
     * Day-of-month strings without a leading zero, such as "5", for every recorded day; getView
     * shows the marker only for days found here.
     */
    HashMap<String, Integer> map = new HashMap<>();

    /**
     * Days marked present; the values are loop indices and only the keys are read.
     */
    HashMap<String, Integer> presentdataMap = new HashMap<>();
    /**
     * Days marked absent; getView checks this after presentdataMap, so a day in both maps gets the
     * absent background.
     */
    HashMap<String, Integer> absentdataMap = new HashMap<>();
    String date_month_year = "";
    /**
     * Overwritten with the current month before any request is sent.
     */
    String selectedDate = "0";
    Date today = new Date();

    TextView menuItem;
    /**
     * US-locale month and year patterns, so the values sent to the server are ASCII digits
     * whatever the UI language is.
     */
    SimpleDateFormat currentMonthFormat = new SimpleDateFormat("MM", Locale.US);
    SimpleDateFormat currentYearFormat = new SimpleDateFormat("yyyy", Locale.US);
    /**
     * Shared calendar whose time feeds the month header; setGridCellAdapterToDate moves it to the
     * first day of the chosen month.
     */
    private Calendar _calendar;
    /**
     * month is one-based (1 to 12); onClick keeps it in that range and carries any overflow into
     * year.
     */
    private int month, year;
    private GridCellAdapter adapter;
    private TextView currentMonth;
    private ImageView prevMonth;
    private ImageView nextMonth;
    private GridView calendarView;
    TextView presentDataText, absentDataText, leaveDataText;
    TextView presentYear, absentYear, leaveYear;
    String selectedMonth = "";
    String selectedYear = "";
    String studentId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A StrictMode policy with every check permitted; it is applied to the calling thread a
        // few lines below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        sessionManager = SessionManager.getInstance();
        // The header ("MMMM yyyy") and the cell digits ("dd") are formatted in the language stored
        // in the session, so month names follow the user's choice.
        getCurrentMonthFormat = new SimpleDateFormat("MMMM yyyy",
                new Locale(sessionManager.getLanguageSelection()));
        dateDigit = new SimpleDateFormat("dd",
                new Locale(sessionManager.getLanguageSelection()));
        StrictMode.setThreadPolicy(policy);
        View rootView = inflater.inflate(R.layout.fragment_attendance_parent, container, false);
        context = getActivity();
        // The date-picker text view sits in the hosting activity, not in this layout; it is
        // cleared and hidden while this screen is shown, and hidden again in onDestroy.
        menuItem = (TextView) getActivity().findViewById(R.id.txtDatePic);
        menuItem.setText("");
        menuItem.setBackgroundResource(R.drawable.ic_action_overflow);
        menuItem.setVisibility(View.GONE);
        iniStuff(rootView);
        // Gives two-digit month and four-digit year strings for today, e.g. "03", matching what
        // setGridCellAdapterToDate sends later.
        try {
            selectedMonth = currentMonthFormat.format(today);
            selectedYear = currentYearFormat.format(today);
        } catch (Exception e) {
        }
        studentId = sessionManager.getEmpId();
        // User type codes "2" and "3" go to the request that posts a studentid field; any other
        // code posts employeeid. Both send the id from getEmpId.
        if (sessionManager.getUserTypeCode().equals("2")
                ||
                sessionManager.getUserTypeCode().equals("3")) {
            // Runs asynchronously; the grid is first filled by onResume with empty data and
            // rebuilt when the response arrives.
            new LoadStudentRecord().execute(studentId, selectedMonth, selectedYear, sessionManager.getUserTypeCode());
        } else {
            new LoadEmpAtterdance().execute(studentId, selectedMonth, selectedYear, sessionManager.getUserTypeCode());
        }
        return rootView;
    }

    /**
     * Builds an adapter for the current month and year on every resume, so the grid shows cells
     * even before the first request finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter = new GridCellAdapter(getActivity().getApplicationContext(), R.id.calendar_day_gridcell, month, year);
        calendarView.setAdapter(adapter);
    }

    /**
     * Turns "yyyy-MM-dd" text into "yyyy-MMM-dd" with an English short month, so a month part of
     * 03 becomes "Mar". If parsing fails, date stays null, formatting then throws too, both are
     * ignored and null is returned.
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "yyyy-MMM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
        } catch (Exception e) {
        }
        try {
            str = outputFormat.format(date);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Binds the summary text views and arrows and sets month and year from the device's current
     * date; it must run before anything reads month, year or calendarView.
     */
    private void iniStuff(View rootView) {
        presentDataText = (TextView) rootView.findViewById(R.id.presentData);
        absentDataText = (TextView) rootView.findViewById(R.id.absentData);
        leaveDataText = (TextView) rootView.findViewById(R.id.leaveData);
        presentYear = (TextView) rootView.findViewById(R.id.presentDataYear);
        absentYear = (TextView) rootView.findViewById(R.id.absentDataYear);
        leaveYear = (TextView) rootView.findViewById(R.id.leaveDataYear);
        _calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH is zero-based, so 1 is added to get the one-based month the adapter and
        // the requests expect.
        month = _calendar.get(Calendar.MONTH) + 1;
        monthIndex = _calendar.get(Calendar.MONTH);
        year = _calendar.get(Calendar.YEAR);
        prevMonth = (ImageView) rootView.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        currentMonth = (TextView) rootView.findViewById(R.id.currentMonth);
        currentMonth.setText(getCurrentMonthFormat.format(_calendar.getTime()));
        nextMonth = (ImageView) rootView.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        calendarView = (GridView) rootView.findViewById(R.id.calendar);
    }

    /**
     * Called after onClick has already changed month and year. It updates the request strings and
     * header, then starts a new load; the grid itself is rebuilt only in the task's onPostExecute.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        // E.g. month 7 gives "07" and year stays as its decimal string.
        selectedMonth = twodigits.format(month);
        selectedYear = String.valueOf(year);
        // Calendar months are zero-based, so month - 1; day 1 keeps the header from rolling into
        // the next month, as it could on the 31st.
        _calendar.set(year, month - 1, 1);
        currentMonth.setText(getCurrentMonthFormat.format(_calendar.getTime()));
        studentId = sessionManager.getEmpId();
        if (sessionManager.getUserTypeCode().equals("2")
                ||
                sessionManager.getUserTypeCode().equals("3")) {
            new LoadStudentRecord().execute(studentId, selectedMonth, selectedYear, sessionManager.getUserTypeCode());

        } else {
            new LoadEmpAtterdance().execute(studentId, selectedMonth, selectedYear, sessionManager.getUserTypeCode());

        }
    }

    /**
     * Moves one month back or forward with year wrap: from month 1 back goes to 12 of the previous
     * year, and from 12 forward goes to 1 of the next year.
     */
    @Override
    public void onClick(View v) {
        if (v == prevMonth) {
            // The test is month <= 1, not == 1, so any month at or below 1 wraps to December.
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setGridCellAdapterToDate(month, year);
        }
        if (v == nextMonth) {
            // Only month 12 can pass this test while month stays within 1 to 12.
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setGridCellAdapterToDate(month, year);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Adapter for the month grid; each list entry is a string "day-TAG-MonthName-year" that
     * getView splits on hyphens.
     */
    public class GridCellAdapter extends BaseAdapter {
        /**
         * Added when the day numbers of the trailing previous-month cells are computed, so the
         * last padding cell equals the last day of that month.
         */
        private static final int DAY_OFFSET = 1;
        String day_color[];
        /**
         * Indexed by the zero-based month; these English names only go into the cell strings and
         * tags and are not shown as text.
         */
        private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        /**
         * Day counts for a common year by zero-based month; printMonth adds the 29th of February
         * for leap years.
         */
        private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        private final Context _context;

        @NonNull
        private final List<String> list;
        private int daysInMonth;
        private int currentDayOfMonth;
        private int currentWeekDay;
        private TextView num_events_per_day;
        private Button gridcell;
        /**
         * Same object as the fragment's map field, as returned by findNumberOfEventsPerMonth.
         */
        @NonNull
        private final HashMap<String, Integer> eventsPerMonthMap;

        /**
         * textViewResourceId is not read. The cell list is built at once from the month and year
         * given, and the current day and weekday are stored for the getters.
         */
        public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
            _context = context;
            list = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
            // Print Month
            printMonth(month, year);
            // Find Number of Events
            eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
        }

        /**
         * i must be 0 to 11, or the array access throws.
         */
        private String getMonthAsString(int i) {
            return months[i];
        }

        private int getNumberOfDaysOfMonth(int i) {
            return daysOfMonth[i];
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Fills the cell list for the given month (1-based) and year, padded
         * with greyed days of the neighbouring months.
         */
        private void printMonth(int mm, int yy) {
            // The number of days to leave blank at
            // the start of this month.
            int trailingSpaces;
            // The block below picks the neighbouring months and years so the padding cells carry
            // the right month name and year.
            int daysInPrevMonth;
            int prevMonth;
            int prevYear;
            int nextMonth;
            int nextYear;
            // The caller passes a one-based month; the arrays and GregorianCalendar use a
            // zero-based one.
            int currentMonth = mm - 1;
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
            // December: the month before is November of the same year and the month after is
            // January of yy + 1.
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0) {
                // January: the month before is December of yy - 1.
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
            } else {
                prevMonth = currentMonth - 1;
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            }
            // Compute how much to leave before before the first day of the
            // month.
            // getDay() returns 0 for Sunday.
            trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // Only February gains a day, e.g. 28 becomes 29 in a leap year.
            if (cal.isLeapYear(cal.get(Calendar.YEAR)) && currentMonth == 1) {
                ++daysInMonth;
            }
            // Trailing Month days
            for (int i = 0; i < trailingSpaces; i++) {
                // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets 3 padding
                // cells. With a 30-day previous month they show 30 + 0 - 3 + 1 = 28, then 29 and
                // 30.
                list.add(String.valueOf(daysInPrevMonth + i - trailingSpaces
                        + DAY_OFFSET) + "-GREY-" + getMonthAsString(prevMonth) + "-" + prevYear);
            }
            // Current Month Days
            for (int i = 1; i <= daysInMonth; i++) {
                // Days with any attendance record get the WHITE2 tag; integers must already be
                // filled before the adapter is constructed.
                if (integers.contains(i)) {
                    list.add(String.valueOf(i) + "-WHITE2-" + getMonthAsString(currentMonth) + "-"
                            + yy);
                } else
                        list.add(String.valueOf(i) + "-WHITE-" + getMonthAsString(currentMonth) + "-"
                                + yy);
            }
            // Leading Month days
            for (int i = 0; i < list.size() % 7; i++) {
                // list.size() is read again on every pass, and the loop adds 7 - r cells when r =
                // size % 7 is not 0. E.g. 31 cells give r = 3, then 4 cells are added to reach 35,
                // a full last row. If size is already a multiple of 7, nothing is added.
                list.add(String.valueOf(i + 1) + "-GREY-" + getMonthAsString(nextMonth) + "-" + nextYear);
            }
        }

        /**
         * Adds a "0" entry to the attendance maps and returns the shared day map.
         */
        @NonNull
        private HashMap<String, Integer> findNumberOfEventsPerMonth(int year, int month) {
            // Puts a "0" key in all three maps, so eventsPerMonthMap is never empty and the marker
            // check in getView always runs. Real day keys never match "0", since day cells start
            // at 1.
            map.put("0", 0);
            presentdataMap.put("0", 0);
            absentdataMap.put("0", 0);
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given one. It splits the entry into day, tag, month name and
         * year, sets marker visibility and colour from the shared maps, then sets text and text
         * colour by tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.screen_gridcell_attendance, parent, false);
            }
            // Get a reference to the Day gridcell
            gridcell = (Button) row.findViewById(R.id.calendar_day_gridcell);
            // The split needs exactly four parts, which holds because month names and year contain
            // no hyphen.
            day_color = list.get(position).split("-");
            String theday = day_color[0];
            String themonth = day_color[2];
            String theyear = day_color[3];
            Date date = new Date();
            SimpleDateFormat day = new SimpleDateFormat("MMMM yyyy", Locale.UK);
            // Set the Day GridCell
            num_events_per_day = (TextView) row.findViewById(R.id.num_events_per_day);
            // The marker is shown only if the day string is a key of map, e.g. "5" matches a
            // server day "05" once its leading zero is stripped.
            if ((eventsPerMonthMap != null) && (eventsPerMonthMap.isEmpty() == false)) {
                if (map.containsKey(theday)) {
                    num_events_per_day.setVisibility(View.VISIBLE);
                } else {
                    num_events_per_day.setVisibility(View.GONE);
                }
                // Green for present. The absent check below runs afterwards and replaces it if a
                // day is in both maps.
                if (presentdataMap.containsKey(theday)) {
                    num_events_per_day.setBackgroundResource(R.drawable.round_green);
                }
                if (absentdataMap.containsKey(theday)) {
                    num_events_per_day.setBackgroundResource(R.drawable.round_grid);
                }
            }
            try {
                // Parses the bare day number and formats it back as two digits, so "5" is shown as
                // "05" in the session language.
                Date date1 = dateDigit.parse(theday);
                gridcell.setText(dateDigit.format(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The tag keeps the day, month name and year of the cell, e.g. "5-March-" plus the
            // year.
            gridcell.setTag(theday + "-" + themonth + "-" + theyear);
            // Text colour by cell type
            if (day_color[1].equals("GREY")) {
                num_events_per_day.setVisibility(View.GONE);
                gridcell.setTextColor(Color.TRANSPARENT);
            }
            // Plain days of the current month get black text, and recorded days get white text.
            if (day_color[1].equals("WHITE")) {
                gridcell.setTextColor(Color.BLACK);
            }
            if (day_color[1].equals("WHITE2")) {
                gridcell.setTextColor(Color.WHITE);
            }
            if (day_color[1].equals("BLUE")) {

            }
            return row;
        }

        public int getCurrentDayOfMonth() {
            return currentDayOfMonth;
        }

        private void setCurrentDayOfMonth(int currentDayOfMonth) {
            this.currentDayOfMonth = currentDayOfMonth;
        }

        public void setCurrentWeekDay(int currentWeekDay) {
            this.currentWeekDay = currentWeekDay;
        }

        public int getCurrentWeekDay() {
            return currentWeekDay;
        }
    }

    /**
     * Loads one month of attendance by posting employeeid, month, year and user_type; the server's
     * present, absent and leave days then fill the shared collections.
     */
    private class LoadEmpAtterdance extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the collections the adapter reads before the new request, so days from the
            // month shown before cannot carry over.
            integers.clear();
            absentdataMap.clear();
            presentdataMap.clear();
            map.clear();
            // Each execute uses a new task object, so a dialog is created from the current
            // activity and shown.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String respond = null;
            Response response = null;
            OkHttpClient loOkHttpClient = new OkHttpClient();
            // arg0 must hold, in this order, id, two-digit month, four-digit year and user type,
            // as passed by execute.
            RequestBody formBody = new FormEncodingBuilder().add("employeeid", arg0[0]).add("month", arg0[1])
                    .add("year", arg0[2]).add("user_type", arg0[3]).build();
            Request request = new Request.Builder()
                    .url("https://portal.example/school_app/webservices/index-teacher.php?act=SA_77_1")
                    .post(formBody).build();
            try {
                // A blocking call is allowed because doInBackground runs off the main thread. On
                // an IOException response stays null and null is returned.
                response = loOkHttpClient.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    respond = response.body().string();

                } catch (IOException e) {
                }
            }
            return respond;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any exception from dismissing the dialog is ignored so the result is still
                // handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // If the fragment is no longer attached to an activity, the views are not updated.
            if (getActivity() == null) {
                return;
            }
            // Null means the request or body read failed, and only then is the toast shown.
            // Malformed JSON is caught below and leaves the screen unchanged.
            if (result != null) {
                try {
                    JSONObject loJsonObject = new JSONObject(result);
                    // getBoolean throws JSONException if "success" is missing, which skips every
                    // update below.
                    success = loJsonObject.getBoolean("success");
                    if (success == true) {
                        JSONArray presentdata = loJsonObject.getJSONArray("presentdata");
                        ArrayList<String> presentdataArrayList = new ArrayList<>();
                        if (presentdata != null) {
                            for (int i = 0; i < presentdata.length(); i++) {
                                presentdataArrayList.add(presentdata.get(i).toString());
                            }
                        }
                        for (int i = 0; i < presentdataArrayList.size(); i++) {
                            String day = "";
                            // Strips only one leading zero, so "05" becomes "5" and "10" stays as
                            // it is, matching the adapter's day strings. Parsing a non-numeric day
                            // throws NumberFormatException, which is not caught here.
                            if (presentdataArrayList.get(i).startsWith("0")) {
                                day = presentdataArrayList.get(i).substring(1);
                            } else {
                                day = presentdataArrayList.get(i);
                            }
                            // The stored value is the array index; only key presence matters to
                            // the adapter.
                            map.put(day, i);
                            presentdataMap.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }
                        JSONArray absentdata = loJsonObject.getJSONArray("absentdata");
                        ArrayList<String> absentdataArrayList = new ArrayList<>();
                        if (absentdata != null) {
                            for (int i = 0; i < absentdata.length(); i++) {
                                absentdataArrayList.add(absentdata.get(i).toString());
                            }
                        }
                        for (int i = 0; i < absentdataArrayList.size(); i++) {
                            String day = "";
                            if (absentdataArrayList.get(i).startsWith("0")) {
                                day = absentdataArrayList.get(i).substring(1);
                            } else {
                                day = absentdataArrayList.get(i);
                            }
                            map.put(day, i);
                            absentdataMap.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }
                        // Leave days go into map and integers only, so their marker is shown
                        // without the present or absent background.
                        JSONArray leavedata = loJsonObject.getJSONArray("leavedata");
                        ArrayList<String> leavedataArrayList = new ArrayList<>();
                        if (leavedata != null) {
                            for (int i = 0; i < leavedata.length(); i++) {
                                leavedataArrayList.add(leavedata.get(i).toString());
                            }
                        }
                        for (int i = 0; i < leavedataArrayList.size(); i++) {
                            String day = "";
                            if (leavedataArrayList.get(i).startsWith("0")) {
                                day = leavedataArrayList.get(i).substring(1);
                            } else {
                                day = leavedataArrayList.get(i);
                            }
                            map.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }

                        // The adapter is built only now, after integers and the maps are filled,
                        // because printMonth reads integers in the constructor.
                        adapter = new GridCellAdapter(getActivity().getApplicationContext(),
                                R.id.calendar_day_gridcell, month, year);
                        calendarView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Monthly totals are the array lengths, so a day the server repeats is
                        // counted twice even though it is one key in the maps.
                        presentDataText.setText("" + presentdata.length());
                        absentDataText.setText("" + absentdata.length());
                        leaveDataText.setText("" + leavedata.length());
                        // Yearly totals are shown as the server sends them.
                        JSONObject yeardata = loJsonObject.getJSONObject("yeardata");
                        presentYear.setText(yeardata.getString("present"));
                        absentYear.setText(yeardata.getString("absent"));
                        leaveYear.setText(yeardata.getString("leave"));
                    } else {
                        // An unsuccessful reply still rebuilds the grid from the cleared
                        // collections and blanks all six summary fields.
                        adapter = new GridCellAdapter(getActivity().getApplicationContext(),
                                R.id.calendar_day_gridcell, month, year);
                        calendarView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        presentYear.setText("");
                        absentYear.setText("");
                        leaveYear.setText("");
                        presentDataText.setText("");
                        absentDataText.setText("");
                        leaveDataText.setText("");
                    }

                } catch (JSONException e) {
                }
            } else {
                // Shown only when no response body was read.
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same flow as LoadEmpAtterdance, but it posts the id as studentid with a different act value
     * on the same script.
     */
    private class LoadStudentRecord extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            integers.clear();
            absentdataMap.clear();
            presentdataMap.clear();
            map.clear();
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createProgressDialog(getActivity());
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String respond = null;
            Response response = null;
            OkHttpClient loOkHttpClient = new OkHttpClient();
            // Parameter order matches LoadEmpAtterdance: id, month, year, user type.
            RequestBody formBody = new FormEncodingBuilder().add("studentid", arg0[0]).add("month", arg0[1])
                    .add("year", arg0[2]).add("user_type", arg0[3]).build();
            Request request = new Request.Builder()
                    .url("https://portal.example/school_app/webservices/index-teacher.php?act=SA_77")
                    .post(formBody).build();
            try {
                response = loOkHttpClient.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    respond = response.body().string();

                } catch (IOException e) {
                }
            }
            return respond;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                try {
                    JSONObject loJsonObject = new JSONObject(result);
                    success = loJsonObject.getBoolean("success");
                    if (success == true) {
                        JSONArray presentdata = loJsonObject.getJSONArray("presentdata");
                        ArrayList<String> presentdataArrayList = new ArrayList<>();
                        if (presentdata != null) {
                            for (int i = 0; i < presentdata.length(); i++) {
                                presentdataArrayList.add(presentdata.get(i).toString());
                            }
                        }
                        // Present days are normalised and stored exactly as in LoadEmpAtterdance:
                        // one leading zero is stripped and the day is added to map, presentdataMap
                        // and integers.
                        for (int i = 0; i < presentdataArrayList.size(); i++) {
                            String day = "";
                            if (presentdataArrayList.get(i).startsWith("0")) {
                                day = presentdataArrayList.get(i).substring(1);
                            } else {
                                day = presentdataArrayList.get(i);
                            }
                            map.put(day, i);
                            presentdataMap.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }
                        JSONArray absentdata = loJsonObject.getJSONArray("absentdata");
                        ArrayList<String> absentdataArrayList = new ArrayList<>();
                        if (absentdata != null) {
                            for (int i = 0; i < absentdata.length(); i++) {
                                absentdataArrayList.add(absentdata.get(i).toString());
                            }
                        }
                        for (int i = 0; i < absentdataArrayList.size(); i++) {
                            String day = "";
                            if (absentdataArrayList.get(i).startsWith("0")) {
                                day = absentdataArrayList.get(i).substring(1);
                            } else {
                                day = absentdataArrayList.get(i);
                            }
                            map.put(day, i);
                            absentdataMap.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }
                        JSONArray leavedata = loJsonObject.getJSONArray("leavedata");
                        ArrayList<String> leavedataArrayList = new ArrayList<>();
                        if (leavedata != null) {
                            for (int i = 0; i < leavedata.length(); i++) {
                                leavedataArrayList.add(leavedata.get(i).toString());
                            }
                        }
                        for (int i = 0; i < leavedataArrayList.size(); i++) {
                            String day = "";
                            if (leavedataArrayList.get(i).startsWith("0")) {
                                day = leavedataArrayList.get(i).substring(1);
                            } else {
                                day = leavedataArrayList.get(i);
                            }
                            map.put(day, i);
                            integers.add(Integer.parseInt(day));
                        }

                        // Rebuilt after the data is filled, using the month and year fields, which
                        // onClick updated before the request started.
                        adapter = new GridCellAdapter(getActivity().getApplicationContext(),
                                R.id.calendar_day_gridcell, month, year);
                        calendarView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        presentDataText.setText("" + presentdata.length());
                        absentDataText.setText("" + absentdata.length());
                        leaveDataText.setText("" + leavedata.length());
                        JSONObject yeardata = loJsonObject.getJSONObject("yeardata");
                        presentYear.setText(yeardata.getString("present"));
                        absentYear.setText(yeardata.getString("absent"));
                        leaveYear.setText(yeardata.getString("leave"));
                    } else {
                        adapter = new GridCellAdapter(getActivity().getApplicationContext(),
                                R.id.calendar_day_gridcell, month, year);
                        calendarView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        presentYear.setText("");
                        absentYear.setText("");
                        leaveYear.setText("");
                        presentDataText.setText("");
                        absentDataText.setText("");
                        leaveDataText.setText("");
                    }

                } catch (JSONException e) {
                }
            } else {
                Toast.makeText(getActivity(), "Internet Connection Issue", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * True only when there is an active network that is connected or connecting. getActivity()
     * must be non-null when this is called.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the activity's date-picker view again as the fragment is destroyed.
        menuItem.setVisibility(View.GONE);
    }
}
