// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attendance and profiles: SA_77 / SA_77_1 (a student's / a staff member's month), SA_170 (staff
 * mark a section's attendance), SA_109 / SA_124 (student / staff profile), SA_171 (student search).
 * Seed attendance dates are "months/day" relative to the current month ("0/3", "-1/15"), so the
 * current and the previous month always hold records; marks are stored as yyyy-MM-dd.
 */
public class ProfileActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_77", p -> month(student(p.getOrDefault("studentid", "")), p));
        acts.put("SA_77_1", p -> month(StubServer.DB.one("users", "id", p.getOrDefault("employeeid", "")), p));
        acts.put("SA_170", ProfileActs::mark);
        acts.put("SA_109", ProfileActs::studentProfile);
        acts.put("SA_124", ProfileActs::staffProfile);
        acts.put("SA_171", ProfileActs::search);
    }

    /** A student by internal id or admission number. */
    static Map<String, String> student(String id) {
        Map<String, String> u = StubServer.DB.one("users", "user_type", "2", "id", id);
        return u != null ? u : StubServer.DB.one("users", "user_type", "2", "emp_no", id);
    }

    /** The yyyy-MM-dd date of an attendance row. */
    static String date(Map<String, String> row) {
        String d = row.get("date");
        if (!d.contains("/")) return d;
        String[] md = d.split("/");
        LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(Integer.parseInt(md[0]));
        return first.withDayOfMonth(Math.min(Integer.parseInt(md[1]), first.lengthOfMonth())).toString();
    }

    /** month "MM", year "yyyy": the days present, absent and on leave, and the year's totals. */
    static Object month(Map<String, String> u, Map<String, String> p) {
        if (u == null) return Json.fail("No record found");
        String month = p.getOrDefault("year", "") + "-" + p.getOrDefault("month", "");
        List<String> present = new ArrayList<>(), absent = new ArrayList<>(), leave = new ArrayList<>();
        int[] year = new int[3];
        for (Map<String, String> row : StubServer.DB.where("attendance", "user_id", u.get("id"))) {
            String date = date(row);
            int kind = "P".equals(row.get("status")) ? 0 : "A".equals(row.get("status")) ? 1 : 2;
            if (date.startsWith(p.getOrDefault("year", "") + "-")) year[kind]++;
            if (date.startsWith(month + "-")) (kind == 0 ? present : kind == 1 ? absent : leave).add(date.substring(8));
        }
        present.sort(null);
        absent.sort(null);
        leave.sort(null);
        return Json.obj("success", true, "presentdata", present, "absentdata", absent, "leavedata", leave,
                "yeardata", Json.obj("present", year[0], "absent", year[1], "leave", year[2]));
    }

    /** SA_170: date, present and absent (JSON arrays of admission numbers); replaces earlier marks of that day. */
    static Object mark(Map<String, String> p) {
        String date = p.getOrDefault("date", "");
        int marked = 0;
        for (String status : new String[]{"P", "A"}) {
            for (String no : SchoolActs.ids(p.getOrDefault(status.equals("P") ? "present" : "absent", ""))) {
                Map<String, String> u = student(no);
                if (u == null) continue;
                StubServer.DB.all("attendance").removeIf(r -> r.get("user_id").equals(u.get("id")) && date(r).equals(date));
                Map<String, String> row = new HashMap<>();
                row.put("user_id", u.get("id"));
                row.put("date", date);
                row.put("status", status);
                StubServer.DB.insert("attendance", row);
                marked++;
            }
        }
        if (marked == 0) return Json.fail("No student marked");
        return Json.obj("success", true, "message", "Attendance saved");
    }

    /** SA_109: admission_no; the student's profile and medical records. */
    static Object studentProfile(Map<String, String> p) {
        Map<String, String> u = StubServer.DB.one("users", "user_type", "2", "emp_no", p.getOrDefault("admission_no", ""));
        if (u == null) return Json.fail("No student found");
        Map<String, String> pr = profile(u);
        Map<String, String> c = StubServer.DB.one("classes", "id", u.get("class_id"));
        Map<String, String> s = StubServer.DB.one("sections", "id", u.get("section_id"));
        return Json.obj("success", true, "data", Json.obj(
                "admission_no", u.get("emp_no"), "name", LoginActs.fullName(u), "email", u.get("email"),
                "class_name", c.get("name"), "section_name", s.get("name"),
                "class_id", u.get("class_id"), "section_id", u.get("section_id"),
                "dob", pr.get("dob"), "gender", pr.get("gender"), "student_type", pr.get("student_type"),
                "picture", pr.get("picture"), "blood_group", pr.get("blood_group"), "allergies", pr.get("allergies"),
                "emergency_contact", pr.get("emergency_contact"), "emergency_medication", pr.get("emergency_medication")),
                "medical_records", records(u));
    }

    /** SA_124: user_type, user_id (employee number); the staff member's profile and medical records. */
    static Object staffProfile(Map<String, String> p) {
        Map<String, String> u = StubServer.DB.one("users", "emp_no", p.getOrDefault("user_id", ""));
        if (u == null || u.get("emp_no").isEmpty()) return Json.fail("No employee found");
        Map<String, String> pr = profile(u);
        Map<String, String> c = StubServer.DB.one("classes", "id", u.get("class_id"));
        Map<String, String> s = StubServer.DB.one("sections", "id", u.get("section_id"));
        return Json.obj("success", true, "data", Json.obj(
                "employee_no", u.get("emp_no"), "name", LoginActs.fullName(u), "email", u.get("email"),
                "mobile", u.get("mobile"), "designation", pr.get("designation"),
                "class_teacher", c == null || s == null ? "" : c.get("name") + " " + s.get("name"),
                "date_of_join", pr.get("date_of_join"), "gender", pr.get("gender"), "photo", pr.get("picture"),
                "blood_group", pr.get("blood_group"), "allergies", pr.get("allergies"),
                "emergency_contact", pr.get("emergency_contact"), "emergency_medication", pr.get("emergency_medication")),
                "medical_records", records(u));
    }

    /** SA_171: search; students whose name or admission number holds it. */
    static Object search(Map<String, String> p) {
        String q = p.getOrDefault("search", "").trim().toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> u : StubServer.DB.where("users", "user_type", "2")) {
            if (q.isEmpty() || !(LoginActs.fullName(u) + " " + u.get("emp_no")).toLowerCase().contains(q)) continue;
            list.add(Json.obj("name", LoginActs.fullName(u), "admission_no", u.get("emp_no"),
                    "class_name", StubServer.DB.one("classes", "id", u.get("class_id")).get("name"),
                    "section_name", StubServer.DB.one("sections", "id", u.get("section_id")).get("name")));
        }
        if (list.isEmpty()) return Json.fail("No student found");
        return Json.ok("data", list);
    }

    private static Map<String, String> profile(Map<String, String> u) {
        Map<String, String> pr = StubServer.DB.one("profiles", "user_id", u.get("id"));
        return pr != null ? pr : new HashMap<>();
    }

    private static List<Map<String, Object>> records(Map<String, String> u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> r : StubServer.DB.where("medical_records", "user_id", u.get("id"))) {
            list.add(Json.obj("attended_by", r.get("attended_by"), "date", r.get("date"),
                    "illness", r.get("illness"), "medication", r.get("medication")));
        }
        return list;
    }
}
