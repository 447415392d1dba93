/*
 * Stores the session as strings in one private SharedPreferences file named "session", shared
 * through a single lazily created instance. getInstance(Context) must run once before the
 * no-argument getInstance can be used. Every getter and setter then goes through get and set, and
 * each pair uses its own name as the preference key. Logging in means setting these values, with
 * UserTypeCode deciding isLoggedIn, and logging out means clear, which wipes the whole file.
 */
package com.torrovo.help;

import android.content.Context;
import android.content.SharedPreferences;

/*

SessionManager keeps the logged-in user and the choices made on the pickers in SharedPreferences,
so a login survives a restart of the app. Getters never return null: an unset value is "".

*/
public class SessionManager {

    /**
     * Null until the first getInstance(Context); the same object then serves the rest of the
     * process.
     */
    private static SessionManager instance;
    /**
     * Every read and write of the class goes through this one file.
     */
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    // The application hands its context over once at start (SchoolApplication)
    public static synchronized SessionManager getInstance(Context context) {
        // The method is synchronized on the class, so two threads racing on the first call still
        // create only one instance.
        if (instance == null) {
            // Holds the application context, not the caller's, so an Activity passed in is not
            // kept alive by the singleton.
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null until the Context overload has run at least once; this overload never creates
     * the instance itself.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    // A user is logged in once the login has stored a user type
    public boolean isLoggedIn() {
        // Only an empty or missing UserTypeCode counts as logged out; any other stored text, even
        // a single space, counts as logged in.
        return !getUserTypeCode().isEmpty();
    }

    // Logout: forgets the user and every choice made
    public void clear() {
        // Removes every key, LanguageSelection too, so isLoggedIn turns false and
        // getLanguageSelection falls back to "en".
        preferences.edit().clear().apply();
    }

    private String get(String key) {
        // The default "" is what lets isLoggedIn call isEmpty without a null check.
        return preferences.getString(key, "");
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value; each setter opens its own edit, so
        // setting several keys makes several writes.
        preferences.edit().putString(key, value).apply();
    }

    public String getEmpId() { return get("EmpId"); }
    public void setEmpId(String value) { set("EmpId", value); }

    public String getEmpNo() { return get("EmpNo"); }
    public void setEmpNo(String value) { set("EmpNo", value); }

    public String getUserTypeCode() { return get("UserTypeCode"); }
    /**
     * Setting a non-empty value here is what makes isLoggedIn true; setting "" makes it false
     * while leaving all other keys in place.
     */
    public void setUserTypeCode(String value) { set("UserTypeCode", value); }

    public String getFirstName() { return get("FirstName"); }
    public void setFirstName(String value) { set("FirstName", value); }

    public String getLastName() { return get("LastName"); }
    public void setLastName(String value) { set("LastName", value); }

    public String getPARENT_ID() { return get("PARENT_ID"); }
    public void setPARENT_ID(String value) { set("PARENT_ID", value); }

    public String getPARENT_NAME() { return get("PARENT_NAME"); }
    public void setPARENT_NAME(String value) { set("PARENT_NAME", value); }

    /**
     * Uses its own default instead of get, so an unset value reads "en" rather than "".
     */
    public String getLanguageSelection() {
        // English month names unless a language was chosen
        return preferences.getString("LanguageSelection", "en");
    }

    public String getSTUDENT_CLASS_ID() { return get("STUDENT_CLASS_ID"); }
    public void setSTUDENT_CLASS_ID(String value) { set("STUDENT_CLASS_ID", value); }

    public String getSTUDENT_SECTION_ID() { return get("STUDENT_SECTION_ID"); }
    public void setSTUDENT_SECTION_ID(String value) { set("STUDENT_SECTION_ID", value); }

    public String getClassId() { return get("ClassId"); }
    public void setClassId(String value) { set("ClassId", value); }

    public String getClassName() { return get("ClassName"); }
    public void setClassName(String value) { set("ClassName", value); }

    public String getSectionId() { return get("SectionId"); }
    public void setSectionId(String value) { set("SectionId", value); }

    public String getSectionName() { return get("SectionName"); }
    public void setSectionName(String value) { set("SectionName", value); }

    public String getSubjectId() { return get("SubjectId"); }
    public void setSubjectId(String value) { set("SubjectId", value); }

    public String getSubjectName() { return get("SubjectName"); }
    public void setSubjectName(String value) { set("SubjectName", value); }

    public String getStudentId() { return get("StudentId"); }
    public void setStudentId(String value) { set("StudentId", value); }

    public String getStudentName() { return get("StudentName"); }
    public void setStudentName(String value) { set("StudentName", value); }

    public String getStudentId2() { return get("StudentId2"); }
    public void setStudentId2(String value) { set("StudentId2", value); }

    public String getStudentName2() { return get("StudentName2"); }
    public void setStudentName2(String value) { set("StudentName2", value); }

    public String getEMPLOYEE_ID() { return get("EMPLOYEE_ID"); }
    public void setEMPLOYEE_ID(String value) { set("EMPLOYEE_ID", value); }

    public String getEMPLOYEE_NAME() { return get("EMPLOYEE_NAME"); }
    public void setEMPLOYEE_NAME(String value) { set("EMPLOYEE_NAME", value); }

    public String getEMPLOYEE_NAME2() { return get("EMPLOYEE_NAME2"); }
    public void setEMPLOYEE_NAME2(String value) { set("EMPLOYEE_NAME2", value); }

    public String getSelectCategory() { return get("SelectCategory"); }
    public void setSelectCategory(String value) { set("SelectCategory", value); }

    public String getSelectCategoryId() { return get("SelectCategoryId"); }
    public void setSelectCategoryId(String value) { set("SelectCategoryId", value); }

    public String getSelectCategoryId2() { return get("SelectCategoryId2"); }
    public void setSelectCategoryId2(String value) { set("SelectCategoryId2", value); }

    public String getBOOK_ID() { return get("BOOK_ID"); }
    public void setBOOK_ID(String value) { set("BOOK_ID", value); }

    public String getBOOK_Name() { return get("BOOK_Name"); }
    public void setBOOK_Name(String value) { set("BOOK_Name", value); }

    public String getCLASS_ID_PTM() { return get("CLASS_ID_PTM"); }
    public void setCLASS_ID_PTM(String value) { set("CLASS_ID_PTM", value); }

    public String getCLASS_NAME_PTM() { return get("CLASS_NAME_PTM"); }
    public void setCLASS_NAME_PTM(String value) { set("CLASS_NAME_PTM", value); }

    public String getSECTION_ID_PTM() { return get("SECTION_ID_PTM"); }
    public void setSECTION_ID_PTM(String value) { set("SECTION_ID_PTM", value); }

    public String getSECTION_NAME_PTM() { return get("SECTION_NAME_PTM"); }
    public void setSECTION_NAME_PTM(String value) { set("SECTION_NAME_PTM", value); }

    public String getFileImage() { return get("FileImage"); }
    public void setFileImage(String value) { set("FileImage", value); }

    public String getSIGNATURE_IMAGE() { return get("SIGNATURE_IMAGE"); }
    public void setSIGNATURE_IMAGE(String value) { set("SIGNATURE_IMAGE", value); }
}
