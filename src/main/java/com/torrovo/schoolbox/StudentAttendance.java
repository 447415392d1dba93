/*
 * Lets the user choose a class, then a section, then a student, and opens that student's
 * attendance screen. The choices come back through the shared SessionManager: onCreateView clears
 * them there, and onResume copies them into this fragment's fields and the three text boxes each
 * time the fragment returns to view. The pickers and the show button check the earlier levels
 * first, which enforces the order class, section, student. The icon that opens the attendance
 * upload screen appears only when the "modify_allowed" argument is "1".
 */
package com.torrovo.schoolbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.ClassSelectionClassTeacher;
import com.torrovo.temporary_selection.SectionSelectionClassTeacher;

public class StudentAttendance extends Fragment {
    SessionManager sessionManager;


    /**
     * An empty string marks a level as not chosen yet, and that is exactly what the click handlers
     * test for.
     */
    @Nullable
    String selectedClassName = "", selectedClassID = "", selectedSection = "", selectedSectionID = "", selectedStudent = "", selectedStudentId = "";

    LinearLayout layoutSelectClassName, layoutSelectSection, layoutSelectStudent;
    EditText studentName, className, sectionName;
    /**
     * Keeps "0" until onCreateView replaces it from the fragment arguments; only the value "1"
     * shows the update icon.
     */
    String modify_allowed = "0";

    TextInputLayout classNameLayout, sectionLayout, studentLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the local selection and, below, the session's copy, so that a newly created view
        // starts with nothing chosen rather than showing values still held by the singleton
        // session from an earlier visit.
        selectedClassName = "";
        selectedClassID = "";
        selectedSection = "";
        selectedSectionID = "";
        selectedStudent = "";
        selectedStudentId = "";
        // StrictMode thread policy is set per thread, so this lifts every check on the calling
        // thread and nothing here restores it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        View rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        // The fragment must be created with a "modify_allowed" argument, because iniStuff calls
        // equals on this value.
        modify_allowed = getArguments().getString("modify_allowed");
        sessionManager = SessionManager.getInstance();
        sessionManager.setSubjectName("");
        sessionManager.setSubjectId("");
        sessionManager.setSectionId("");
        sessionManager.setSectionName("");
        sessionManager.setStudentName("");
        sessionManager.setStudentId("");
        sessionManager.setClassId("");
        sessionManager.setClassName("");
        // Must run after modify_allowed is read, since iniStuff decides the update icon's
        // visibility from it.
        iniStuff(rootView);

        return rootView;
    }

    /**
     * Picks up the class, section and student chosen in the selection screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreateView, so on a new view these reads return the
        // empty strings written there.
        selectedClassName = sessionManager.getClassName();
        selectedClassID = sessionManager.getClassId();
        selectedSection = sessionManager.getSectionName();
        selectedSectionID = sessionManager.getSectionId();
        selectedStudent = sessionManager.getStudentName();
        selectedStudentId = sessionManager.getStudentId();

        className.setText(selectedClassName);
        sectionName.setText(selectedSection);
        studentName.setText(selectedStudent);
    }


    /**
     * The listeners set here read the selection fields when clicked, so they always see the values
     * that onResume last copied from the session.
     */
    private void iniStuff(@NonNull View rootView) {

        classNameLayout = (TextInputLayout) rootView.findViewById(R.id.classNameLayout);
        sectionLayout = (TextInputLayout) rootView.findViewById(R.id.sectionLayout);
        studentLayout = (TextInputLayout) rootView.findViewById(R.id.studentLayout);
        // The view is looked up in the host activity rather than in this fragment's layout, and is
        // hidden while this screen shows.
        TextView txtDatePic = (TextView) getActivity().findViewById(R.id.txtDatePic);
        txtDatePic.setVisibility(View.GONE);
        ImageView updateAttendance = (ImageView) rootView.findViewById(R.id.updateAttendance);
        if (modify_allowed.equals("1")) {
            updateAttendance.setVisibility(View.VISIBLE);
        } else {
            updateAttendance.setVisibility(View.GONE);
        }
        // The listener is attached even when the icon is hidden; a view that is GONE receives no
        // clicks.
        updateAttendance.setOnClickListener(view -> {
            Intent intent1 = new Intent(getActivity(), UploadAttendance.class);
            startActivity(intent1);
        });
        layoutSelectClassName = (LinearLayout) rootView.findViewById(R.id.layoutSelectClassName);
        layoutSelectSection = (LinearLayout) rootView.findViewById(R.id.layoutSelectSection);
        layoutSelectStudent = (LinearLayout) rootView.findViewById(R.id.layoutSelectStudent);

        studentName = (EditText) rootView.findViewById(R.id.student);
        className = (EditText) rootView.findViewById(R.id.className);
        sectionName = (EditText) rootView.findViewById(R.id.sectionName);

        layoutSelectClassName.setOnClickListener(v -> {
            Intent intent1 = new Intent(getActivity(), ClassSelectionClassTeacher.class);
            startActivity(intent1);
        });
        layoutSelectSection.setOnClickListener(v -> {
            // The section picker needs a class ID. For example, with no class chosen the error
            // shows on the class field and nothing is started.
            if (!selectedClassID.equals("")) {
                Intent intent1 = new Intent(getActivity(), SectionSelectionClassTeacher.class);
                intent1.putExtra("ID", selectedClassID);
                startActivity(intent1);
            } else {
                classNameLayout.setError(getString(R.string.SelectClass2));
            }
        });
        layoutSelectStudent.setOnClickListener(view -> {
            // The student picker needs a section ID and receives both the class and the section
            // IDs.
            if (!selectedSectionID.equals("")) {
                Intent intent1 = new Intent(getActivity(), com.torrovo.temporary_selection.StudentSelection.class);
                intent1.putExtra("ID", selectedClassID);
                intent1.putExtra("section", selectedSectionID);
                startActivity(intent1);
            } else {
                sectionLayout.setError(getString(R.string.Selectsection));
            }
        });
        Button showStudentAttendance = (Button) rootView.findViewById(R.id.showStudentAttendance);

        showStudentAttendance.setOnClickListener(view -> {


            // Checks the levels in order and flags only the first missing one, turning the other
            // two errors off. For example, with a class chosen but no section, the class and
            // student errors are disabled and the section field shows its error.
            if (selectedClassID.equals("")) {
                sectionLayout.setErrorEnabled(false);
                studentLayout.setErrorEnabled(false);
                classNameLayout.setError(getString(R.string.SelectClass2));
            } else if (selectedSectionID.equals("")) {
                classNameLayout.setErrorEnabled(false);
                studentLayout.setErrorEnabled(false);
                sectionLayout.setError(getString(R.string.Selectsection));
            } else if (selectedStudentId.equals("")) {
                classNameLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                studentLayout.setError(getString(R.string.select_student));
            } else {
                classNameLayout.setErrorEnabled(false);
                sectionLayout.setErrorEnabled(false);
                studentLayout.setErrorEnabled(false);

                // Only the student ID is passed on; the class and section are not.
                Intent intent1 = new Intent(getActivity(), ShowStudentAttendance.class);
                intent1.putExtra("studentId", selectedStudentId);
                startActivity(intent1);
            }

        });

    }


}
