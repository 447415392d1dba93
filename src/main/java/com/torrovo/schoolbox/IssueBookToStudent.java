/*
 * Issues a library book to either a student or an employee by posting the choice to a web service.
 * Class, section, student, employee and book are each picked in separate activities, which hand
 * their result back through the shared SessionManager. onCreate blanks those session values, and
 * onResume copies them into fields and text boxes each time the screen returns. The radio group
 * sets userType and swaps which input block is visible. The issue button checks the required picks
 * in a fixed order, and IssueBookJson sends the request off the main thread, closing the screen
 * when the server reports success.
 */
package com.torrovo.schoolbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrovo.help.CustomProgressDialog;
import com.torrovo.help.SessionManager;
import com.torrovo.select_book.BookCatalogue;
import com.torrovo.temporary_selection.ClassSelection;
import com.torrovo.temporary_selection.EmployeeList;
import com.torrovo.temporary_selection.SectionSelection;
import com.torrovo.temporary_selection.StudentSelection;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueBookToStudent extends AppCompatActivity {
	LinearLayout layoutSelectClassName, layoutSelectSection, layoutSelectStudent, layoutSelectBook, buttonLayout,layoutEmployee,layoutStudent,layoutemployeeCode;
	EditText studentName, employeeCode, SelectBook, className, sectionName;
	TextInputLayout classNameLayout, sectionLayout, studentLayout, SelectBookLayout,employeeCodeLayout;
	/**
	 * An empty string means "not chosen"; every check in this class compares against "" and never
	 * against null.
	 */
	String bookId = "", selectedEmoloyeeName = "", selectedEmployeeId = "";
	@Nullable
	String selectedClassName = "", selectedClassID = "", selectedSection = "", selectedSectionID = "", selectedStudent = "", selectedStudentId = "";
	/**
	 * userType is sent to the server as is; "2" selects the student checks and "4" the employee
	 * checks in the issue button handler.
	 */
	String selectedUserId = "", userType = "2";
	SessionManager sessionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_book_student);
		// Resets both the local copies and the shared session values, so a class, student,
		// employee or book picked on an earlier visit is not prefilled or sent with this issue.
		selectedClassName = "";
		selectedClassID = "";
		selectedSection = "";
		selectedSectionID = "";
		selectedStudent = "";
		selectedStudentId = "";
		selectedEmployeeId = "";
		selectedEmoloyeeName = "";
		sessionManager = SessionManager.getInstance();
		sessionManager.setBOOK_ID("");
		sessionManager.setBOOK_Name("");
		sessionManager.setSubjectName("");
		sessionManager.setSubjectId("");
		sessionManager.setSectionId("");
		sessionManager.setSectionName("");
		sessionManager.setStudentName("");
		sessionManager.setStudentId("");
		sessionManager.setClassId("");
		sessionManager.setClassName("");
		sessionManager.setEMPLOYEE_NAME("");
		sessionManager.setEMPLOYEE_ID("");

		// Both helpers look up views, so they must run after setContentView.
		headerBar();
		iniStuff();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again whenever a picker activity closes, so the pickers' choices
		// reach this screen only through the session values read here.
		selectedClassName = sessionManager.getClassName();
		selectedClassID = sessionManager.getClassId();
		selectedSection = sessionManager.getSectionName();
		selectedSectionID = sessionManager.getSectionId();
		selectedStudent = sessionManager.getStudentName();
		selectedStudentId = sessionManager.getStudentId();
		selectedEmoloyeeName = sessionManager.getEMPLOYEE_NAME();
		selectedEmployeeId = sessionManager.getEMPLOYEE_ID();
		className.setText(selectedClassName);
		sectionName.setText(selectedSection);
		studentName.setText(selectedStudent);
		// The employee box is only overwritten once a name has been picked.
		if (!selectedEmoloyeeName.equals("")) {
			employeeCode.setText(selectedEmoloyeeName);
		}
		bookId = sessionManager.getBOOK_ID();
		SelectBook.setText(sessionManager.getBOOK_Name());
	}


	private void iniStuff() {
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		layoutEmployee = (LinearLayout) findViewById(R.id.layoutEmployee);
		layoutStudent = (LinearLayout) findViewById(R.id.layoutStudent);
		layoutemployeeCode = (LinearLayout) findViewById(R.id.layoutemployeeCode);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSection);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The two choices are told apart by the button label: any checked button whose
				// text is not exactly "Student" takes the employee branch.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				if (rb.getText().equals("Student")) {
					buttonLayout.setVisibility(View.VISIBLE);
					layoutStudent.setVisibility(View.VISIBLE);
					layoutEmployee.setVisibility(View.GONE);
					layoutSelectBook.setVisibility(View.VISIBLE);
					userType = "2";

				} else {
					// Employee branch: class, section and student picks stay in their fields but
					// are not sent, since the issue handler posts empty class and section IDs for
					// userType "4".
					userType = "4";
					buttonLayout.setVisibility(View.VISIBLE);
					layoutStudent.setVisibility(View.GONE);
					layoutSelectBook.setVisibility(View.VISIBLE);

					layoutEmployee.setVisibility(View.VISIBLE);

				}
			}
		});

		classNameLayout = (TextInputLayout) findViewById(R.id.classNameLayout);
		sectionLayout = (TextInputLayout) findViewById(R.id.sectionLayout);
		studentLayout = (TextInputLayout) findViewById(R.id.studentLayout);
		employeeCodeLayout = (TextInputLayout) findViewById(R.id.employeeCodeLayout);
		SelectBookLayout = (TextInputLayout) findViewById(R.id.SelectBookLayout);


		layoutSelectClassName = (LinearLayout) findViewById(R.id.layoutSelectClassName);
		layoutSelectSection = (LinearLayout) findViewById(R.id.layoutSelectSection);
		layoutSelectStudent = (LinearLayout) findViewById(R.id.layoutSelectStudent);
		layoutSelectBook = (LinearLayout) findViewById(R.id.layoutSelectBook);


		studentName = (EditText) findViewById(R.id.student);
		employeeCode = (EditText) findViewById(R.id.employeeCode);
		SelectBook = (EditText) findViewById(R.id.SelectBook);
		className = (EditText) findViewById(R.id.className);
		sectionName = (EditText) findViewById(R.id.sectionName);

		layoutemployeeCode.setOnClickListener(v->{

					startActivity(new Intent(IssueBookToStudent.this, EmployeeList.class));

				}
		);

		layoutSelectClassName.setOnClickListener(v->{

			startActivity(new Intent(IssueBookToStudent.this, ClassSelection.class));
		});
		layoutSelectSection.setOnClickListener(v->{
			// Sections are listed per class, so a class ID must be chosen first; it is passed as
			// the "ID" extra.
			if (!selectedClassID.equals("")) {
				Intent intent = new Intent(IssueBookToStudent.this, SectionSelection.class);
				intent.putExtra("ID", selectedClassID);
				startActivity(intent);
			} else {
				classNameLayout.setError("Class cannot be empty");
			}
		});
		layoutSelectStudent.setOnClickListener(view -> {
			// Only the section is checked here, but the class ID is passed as well, so the student
			// picker receives both.
			if (!selectedSectionID.equals("")) {
				Intent intent = new Intent(IssueBookToStudent.this, StudentSelection.class);
				intent.putExtra("ID", selectedClassID);
				intent.putExtra("section", selectedSectionID);
				startActivity(intent);
			} else {
				sectionLayout.setError("Section cannot be empty");
			}
		});

		Button issueBook = (Button) findViewById(R.id.showStudentAttendance);
		issueBook.setOnClickListener(view -> {
			// The employee branch needs only an employee and a book. The checks run in that order,
			// and only the first missing item gets an error after the other field's error is
			// cleared.
			if (userType.equals("4")) {
				if (selectedEmployeeId.equals("")) {
					SelectBookLayout.setErrorEnabled(false);

					employeeCodeLayout.setError("Employee cannot be empty");
				}
				else if (bookId.equals("")) {
					employeeCodeLayout.setErrorEnabled(false);
					SelectBookLayout.setError("Book cannot be empty");
				}
				else {
					employeeCodeLayout.setErrorEnabled(false);
					SelectBookLayout.setErrorEnabled(false);
					// IssueBookJson reads its arguments by position: book ID, user type, user ID,
					// class ID, section ID; the employee case passes empty strings for the last
					// two.
					new IssueBookJson().execute(bookId, userType, selectedEmployeeId, "", ""
					);
				}
			} else if (selectedClassID.equals("")) {

				// Student branch: class, then section, then student, then book are checked, so
				// with nothing chosen only the class error appears.
				sectionLayout.setErrorEnabled(false);
				studentLayout.setErrorEnabled(false);
				employeeCodeLayout.setErrorEnabled(false);
				classNameLayout.setError("Class cannot be empty");
			} else if (selectedSectionID.equals("")) {
				classNameLayout.setErrorEnabled(false);
				studentLayout.setErrorEnabled(false);
				employeeCodeLayout.setErrorEnabled(false);
				sectionLayout.setError("Section cannot be empty");
			} else if (selectedStudentId.equals("")) {
				classNameLayout.setErrorEnabled(false);
				sectionLayout.setErrorEnabled(false);
				employeeCodeLayout.setErrorEnabled(false);
				studentLayout.setError("Student cannot be empty");
			} else if (bookId.equals("")) {
				classNameLayout.setErrorEnabled(false);
				sectionLayout.setErrorEnabled(false);
				studentLayout.setErrorEnabled(false);
				SelectBookLayout.setError("Book cannot be empty");
			} else {
				employeeCodeLayout.setErrorEnabled(false);
				classNameLayout.setErrorEnabled(false);
				sectionLayout.setErrorEnabled(false);
				studentLayout.setErrorEnabled(false);
				// For students the user ID is the student ID, and the class and section IDs are
				// sent with it.
				new IssueBookJson().execute(
						bookId, userType,
						selectedStudentId,
						selectedClassID,
						selectedSectionID
				);

			}
		});
		// Tapping the book row opens a dialog to choose between scanning a book and browsing the
		// catalogue.
		LinearLayout layoutSelectBookLayout =
				(LinearLayout) findViewById(R.id.layoutSelectBookLayout);
		layoutSelectBookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectBook();
			}
		});

	}

	private void selectBook() {

		// The labels double as keys, because onClick compares the tapped item's text with these
		// strings; renaming one here means changing the matching branch below.
		final CharSequence[] items = {"Scan Book", "Select Book", "Cancel"};
		AlertDialog.Builder builder = new AlertDialog.Builder(IssueBookToStudent.this);
		builder.setTitle("Select Book !");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Scan Book")) {

					dialog.dismiss();
					startActivity(new Intent(IssueBookToStudent.this, ScanBook.class));
				} else if (items[item].equals("Select Book")) {
					dialog.dismiss();
					startActivity(new Intent(IssueBookToStudent.this, BookCatalogue.class));
				} else if (items[item].equals("Cancel")) {

					dialog.dismiss();

				}

			}
		});

		builder.show();
	}

	private void headerBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Tints the stock back arrow white before setting it as the up indicator.
		Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Issue Book");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The toolbar's up arrow just closes this screen.
			case android.R.id.home:
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends one issue request; each button press creates a new instance, since an AsyncTask can
	 * only be executed once.
	 */
	private class IssueBookJson extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The task is a fresh instance each time, so progressDialog is null here and the first
			// branch creates the dialog.
			if (progressDialog == null) {

				progressDialog = CustomProgressDialog.createProgressDialog(IssueBookToStudent.this);
				progressDialog.show();
			} else {
				progressDialog.show();
			}

		}

		@Override
		protected String doInBackground(String... args) {
			// Stays null when the call or the body read throws; onPostExecute treats null as a
			// connection problem.
			String data = null;
			OkHttpClient client = new OkHttpClient();
			// The form field order follows the execute arguments: bookID from args[0] through
			// sectionID from args[4].
			RequestBody formBody = new FormEncodingBuilder()
					.add("bookID", args[0])
					.add("userType", args[1])
					.add("userID", args[2])
					.add("classID", args[3])
					.add("sectionID", args[4])
					.build();
			Request request = new Request.Builder()
					.url("https://api.example/school_portal/webservices/index-teacher.php?act=SA_93")
					.post(formBody)
					.build();

			Response response = null;
			try {
				response = client.newCall(request).execute();
			} catch (IOException ignored) {

			}
			if (response != null) {
				try {
					data = response.body().string();

				} catch (IOException ignored) {
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// The reply must be JSON with "success" and "message". The message is shown in either
			// case, and only success finishes the activity.
			if (data != null) {

				try {
					JSONObject jsonObject = new JSONObject(data);
					boolean success = jsonObject.getBoolean("success");
					String msg = jsonObject.getString("message");
					Toast.makeText(IssueBookToStudent.this, msg, Toast.LENGTH_LONG).show();
					if (success) {

						finish();
					}


				} catch (JSONException ignored) {
				}
			} else {
				Toast.makeText(IssueBookToStudent.this, "Internet Connection Issue", Toast.LENGTH_LONG).show();
			}
			// Reached on every path, so the dialog also closes when the reply is not valid JSON, a
			// case in which no toast appears.
			try {
				progressDialog.dismiss();
			} catch (Exception ignored) {

			}

		}
	}

}
