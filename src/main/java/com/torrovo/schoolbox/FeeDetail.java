/*
 * Loads one fee record and shows its summary plus a list of fee categories. onCreate reads the
 * "id" extra, sets up the toolbar, gets the SessionManager, then iniStuff binds the views and, if
 * online, runs LoadFee with the session's getEmpId value and that id. LoadFee posts both as form
 * fields; onPostExecute fills name_map and the fee rows from the JSON reply, switches between a
 * paid and a pending layout based on the status field, and attaches a FeesAdapterDetail to the
 * list. A null reply, a false success or a parse error leaves the screen unfilled with no message.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.holder.FeesAdapterDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeDetail extends AppCompatActivity {
    ListView feeListView;
    /**
     * These views are only filled in LoadFee.onPostExecute.
     */
    TextView period, totalFee, total, paymentDate, payment_mode, dueDateText,status;
    LinearLayout layoutdueDate, layoutpaymentDate, layoutpayment_mode;
    Button payOnline,viewFeeReceipt;
    Context context;
    @NonNull
    FeesAdapterDetail adapter;
    /**
     * Category rows for the list, each map holding cat_name and total_fee; cleared before each
     * refill.
     */
    ArrayList<HashMap<String, String>> fee;
    /**
     * Summary values from the reply's fee_head, stored under the keys that onPostExecute reads
     * back.
     */
    HashMap<String, String> name_map = new HashMap<>();
    SessionManager session;
    /**
     * GrandTotal holds fee_head's total_fee; idString is the fee record id from the "id" extra,
     * sent as the "id" form field.
     */
    String GrandTotal,idString="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee_detail);
        Intent intent= getIntent();
        idString = intent.getStringExtra("id");
        headerBar();
        // Must run before iniStuff, which reads the session to get the student id.
        progressStuff();

        iniStuff();
    }

    private void progressStuff() {
        session = SessionManager.getInstance();
    }

    private void iniStuff() {
        layoutpaymentDate = (LinearLayout) findViewById(R.id.layoutpaymentDate);
        layoutdueDate = (LinearLayout) findViewById(R.id.layoutdueDate);
        layoutpayment_mode = (LinearLayout) findViewById(R.id.layoutpayment_mode);
        feeListView = (ListView) findViewById(R.id.feesList);
        payOnline = (Button) findViewById(R.id.payOnline);
        viewFeeReceipt = (Button) findViewById(R.id.viewFeeReceipt);
        period = (TextView) findViewById(R.id.period);
        totalFee = (TextView) findViewById(R.id.totalFee);
        total = (TextView) findViewById(R.id.total);
        paymentDate = (TextView) findViewById(R.id.paymentDate);
        payment_mode = (TextView) findViewById(R.id.payment_mode);
        dueDateText = (TextView) findViewById(R.id.dueDate);
        status= (TextView) findViewById(R.id.status);
        // The list must exist before LoadFee's callback clears and refills it.
        fee = new ArrayList<>();
        // When offline a toast is shown and no request is made, so the screen stays blank.
        if(isOnline() == false){
            Toast.makeText(this,"Network Problem",Toast.LENGTH_LONG).show();
        }else{
            // The session's getEmpId value is what the server receives as studentid.
            String studentId = session.getEmpId();
            new LoadFee().execute(studentId,idString);
        }
    }
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    /**
     * Sets the toolbar as the action bar with a white-tinted back arrow and a fixed title string;
     * the arrow is handled in onOptionsItemSelected.
     */
    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.FeePaymentDetails);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private class LoadFee extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog belongs to this task and is shown before the request starts.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog
                        .createProgressDialog(FeeDetail.this);
                progressDialog.show();
            } else {
                progressDialog.show();
            }

        }
        @Override
        protected String doInBackground(String... arg0) {
            // Runs on a background thread with a new client per call; arg0[0] is sent as studentid
            // and arg0[1] as id.
            OkHttpClient client = new OkHttpClient();
            String responseString = null;
            RequestBody formBody = new FormEncodingBuilder()

                    .add("studentid",arg0[0])
                    .add("id",arg0[1])
                    .build();
            Request request = null;
            request = new Request.Builder().url("https://sites.campus-portal.example/school_portal/webservices/index-teacher.php?act=SA_136")
                    .post(formBody).build();

            Response response = null;
            try {
                // An IOException leaves response null, and a failed body read leaves
                // responseString null; either makes onPostExecute skip all updates.
                response = client.newCall(request).execute();
            } catch (IOException e) {
            }
            if (response != null)
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                }
            return responseString;
        }
        @Override
        protected void onPostExecute(@Nullable String result) {

            try {
                // Exceptions from dismissing the dialog are ignored so the reply is still
                // processed.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
            try {
                // Parsing and view updates share one try block. A missing key in fee_head or in
                // any data item throws before any view changes, and the exception is swallowed, so
                // the screen stays empty.
                if (result != null) {
                    JSONObject resultObject = new JSONObject(result);
                    boolean success = resultObject.getBoolean("success");
                    if (success) {
                        JSONObject feeHead = resultObject.getJSONObject("fee_head");
                        name_map.put("total_fee_payable", feeHead.getString("total_fee_payable"));
                        name_map.put("period", feeHead.getString("period"));
                        name_map.put("status", feeHead.getString("status"));
                        name_map.put("dueDate", feeHead.getString("due_date"));
                        name_map.put("payment_mode", feeHead.getString("payment_mode"));
                        name_map.put("paymentDate", feeHead.getString("payment_date"));
                        // total_fee is kept apart from total_fee_payable: it feeds the total
                        // label, while total_fee_payable feeds totalFee.
                        GrandTotal  = feeHead.getString("total_fee");
                        JSONArray feeItems = resultObject.getJSONArray("data");
                        fee.clear();
                        HashMap<String, String> feeRow;
                        // Each item in the data array becomes one list row; an empty array gives
                        // an empty list.
                        for (int i = 0; i < feeItems.length(); i++) {
                            JSONObject feeItem = feeItems.getJSONObject(i);
                            feeRow = new HashMap<>();
                            feeRow.put("cat_name", feeItem.getString("cat_name"));
                            feeRow.put("total_fee", feeItem.getString("total_fee"));
                            fee.add(feeRow);

                        }

                        // This text is replaced further down, so the label that stays on screen
                        // uses the "Total : Rs.  " form, for example "Total : Rs.  1500" for
                        // total_fee "1500".
                        total.setText(getString(R.string.TotalFeePaid) + GrandTotal);
                        period.setText(name_map.get("period"));
                        dueDateText.setText(name_map.get("dueDate"));
                        // Status "1" selects the paid layout: the due date and pay button are
                        // hidden, payment mode, payment date and the receipt button are shown, and
                        // the text turns green. Any other value, for example "0", selects the
                        // pending layout in orange with the pay button shown.
                        if (name_map.get("status") != null) {
                            if (name_map.get("status").equals("1")) {
                                status.setText("Paid");
                                layoutdueDate.setVisibility(View.GONE);
                                layoutpayment_mode.setVisibility(View.VISIBLE);
                                layoutpaymentDate.setVisibility(View.VISIBLE);
                                payOnline.setVisibility(View.GONE);
                                viewFeeReceipt.setVisibility(View.VISIBLE);
                                status.setTextColor(Color.parseColor("#098509"));
                            } else {
                                layoutdueDate.setVisibility(View.VISIBLE);
                                layoutpayment_mode.setVisibility(View.GONE);
                                layoutpaymentDate.setVisibility(View.GONE);
                                payOnline.setVisibility(View.VISIBLE);
                                viewFeeReceipt.setVisibility(View.GONE);
                                status.setText("Pending");
                                status.setTextColor(Color.parseColor("#f58220"));
                            }
                        }

                        // For total_fee_payable "2000" this shows "Rs. 2000".
                        totalFee.setText("Rs. " + name_map.get("total_fee_payable"));
                        payment_mode.setText(name_map.get("payment_mode"));
                        paymentDate.setText(name_map.get("paymentDate"));
                        total.setText("Total : Rs.  " + GrandTotal);
                        // A new adapter over the refilled fee list is attached on each successful
                        // load.
                        adapter = new FeesAdapterDetail(
                                FeeDetail.this, fee);
                        feeListView.setAdapter(adapter);
                    }
                }
            }
            catch (Exception e){

            }
        }
    }
}
