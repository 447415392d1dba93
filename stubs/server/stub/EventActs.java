// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Events, consent forms, achievements and activities: uploads SA_128, SA_133, SA_115, SA_194;
 * answers SA_126, SA_131; lists SA_190 (events), SA_191 (consent forms), SA_192 (achievements),
 * SA_193 (activities); SA_142 (students of sections), SA_195 (achievement categories).
 * Uploaded pictures and signatures are kept as files (UploadActs.saveFile).
 */
public class EventActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_128", p -> sendForm("events", p));
        acts.put("SA_133", p -> sendForm("consent_forms", p));
        acts.put("SA_126", p -> answer("events", p.getOrDefault("event_id", ""), p));
        acts.put("SA_131", p -> answer("consent_forms", p.getOrDefault("consent_form_id", ""), p));
        acts.put("SA_190", p -> forms("events", p));
        acts.put("SA_191", p -> forms("consent_forms", p));
        acts.put("SA_142", EventActs::sectionStudents);
        acts.put("SA_115", EventActs::addAchievement);
        acts.put("SA_192", EventActs::achievements);
        acts.put("SA_194", EventActs::addActivity);
        acts.put("SA_193", EventActs::activities);
        acts.put("SA_195", p -> Json.ok("data", List.of(
                Json.obj("name", "Student", "user_type", "2", "pick", "1"),
                Json.obj("name", "Teacher", "user_type", "4", "pick", "1"),
                Json.obj("name", "Staff", "user_type", "5", "pick", "1"))));
    }

    /** SA_128 / SA_133: class_id (section ids), student_id (admission nos), title, remarks, [date_from, date_to, fee], image_upload. */
    static Object sendForm(String table, Map<String, String> p) throws Exception {
        if (SchoolActs.ids(p.getOrDefault("class_id", "")).isEmpty() || p.getOrDefault("title", "").isEmpty()) {
            return Json.obj("success", false, "data", "Title and class are required");
        }
        Map<String, String> row = StubServer.DB.insert(table, Map.of());
        for (String key : new String[]{"class_id", "student_id", "title", "remarks", "date_from", "date_to", "fee"}) {
            row.put(key, p.getOrDefault(key, ""));
        }
        row.put("image", UploadActs.saveFile(p.getOrDefault("image_upload", ""), table + "-" + row.get("id")));
        return Json.obj("success", true, "data", "events".equals(table) ? "Event added" : "Consent form added");
    }

    /** SA_126 / SA_131: the form's id, action "1" accept / "2" reject, student_id (admission no), signature. */
    static Object answer(String table, String formId, Map<String, String> p) throws Exception {
        String studentId = p.getOrDefault("student_id", "");
        if (StubServer.DB.one(table, "id", formId) == null || studentId.isEmpty()) {
            return Json.obj("success", false, "data", "No such form");
        }
        Map<String, String> answer = StubServer.DB.one("answers", "kind", table, "form_id", formId, "student_id", studentId);
        if (answer == null) {
            answer = StubServer.DB.insert("answers", Map.of("kind", table, "form_id", formId, "student_id", studentId));
        }
        answer.put("action", p.getOrDefault("action", ""));
        answer.put("signature", UploadActs.saveFile(p.getOrDefault("signature", ""), "signature-" + table + "-" + answer.get("id")));
        return Json.obj("success", true, "data", "1".equals(answer.get("action")) ? "Accepted" : "Rejected");
    }

    /**
     * SA_190 / SA_191: student_id, section_id ("" for staff). A student gets the forms sent to
     * him, or to his section when no student was picked, with his answer; staff get all forms.
     */
    static Object forms(String table, Map<String, String> p) {
        String studentId = p.getOrDefault("student_id", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> f : StubServer.DB.all(table)) {
            List<String> students = SchoolActs.ids(f.get("student_id"));
            List<String> sections = SchoolActs.ids(f.get("class_id"));
            Map<String, Object> row = Json.obj("id", f.get("id"), "title", f.get("title"), "remarks", f.get("remarks"), "image", f.get("image"));
            if ("events".equals(table)) {
                row.put("date_from", f.get("date_from"));
                row.put("date_to", f.get("date_to"));
                row.put("fee", f.get("fee"));
            }
            if (studentId.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String s : sections) names.add(sectionName(s));
                int accepted = StubServer.DB.where("answers", "kind", table, "form_id", f.get("id"), "action", "1").size();
                int rejected = StubServer.DB.where("answers", "kind", table, "form_id", f.get("id"), "action", "2").size();
                row.put("class_section", String.join(", ", names));
                row.put("signature", "");
                row.put("status", accepted + " accepted, " + rejected + " rejected");
            } else if (students.contains(studentId) || students.isEmpty() && sections.contains(p.getOrDefault("section_id", ""))) {
                Map<String, String> a = StubServer.DB.one("answers", "kind", table, "form_id", f.get("id"), "student_id", studentId);
                row.put("class_section", "");
                row.put("signature", a == null ? "" : a.get("signature"));
                row.put("status", a == null ? "Awaiting your answer" : "1".equals(a.get("action")) ? "Accepted" : "Rejected");
            } else {
                continue;
            }
            list.add(row);
        }
        if (list.isEmpty()) return Json.fail("events".equals(table) ? "No events" : "No consent forms");
        return Json.ok("data", list);
    }

    /** SA_142: class_id (section ids); the students there as {admission_no, name}. */
    static Object sectionStudents(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String section : SchoolActs.ids(p.getOrDefault("class_id", ""))) {
            for (Map<String, String> s : StubServer.DB.where("users", "user_type", "2", "section_id", section)) {
                list.add(Json.obj("admission_no", s.get("emp_no"), "name", LoginActs.fullName(s)));
            }
        }
        return Json.obj("success", !list.isEmpty(), "data", list);
    }

    /** SA_115: title, description, date, venue, user_type, user (emp/admission nos), image_upload. */
    static Object addAchievement(Map<String, String> p) throws Exception {
        if (p.getOrDefault("title", "").isEmpty() || SchoolActs.ids(p.getOrDefault("user", "")).isEmpty()) {
            return Json.obj("success", false);
        }
        Map<String, String> row = StubServer.DB.insert("achievements", Map.of());
        for (String key : new String[]{"title", "description", "date", "venue", "user_type", "user"}) {
            row.put(key, p.getOrDefault(key, ""));
        }
        row.put("image", UploadActs.saveFile(p.getOrDefault("image_upload", ""), "achievement-" + row.get("id")));
        return Json.obj("success", true);
    }

    /** SA_192: every achievement, newest first. */
    static Object achievements(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> a : StubServer.DB.all("achievements")) {
            list.add(0, Json.obj("id", a.get("id"), "title", a.get("title"), "description", a.get("description"),
                    "date", a.get("date"), "venue", a.get("venue"), "image", a.get("image")));
        }
        if (list.isEmpty()) return Json.fail("No achievements");
        return Json.ok("data", list);
    }

    /** SA_194: title, description, student_id (admission nos), image_upload. */
    static Object addActivity(Map<String, String> p) throws Exception {
        if (p.getOrDefault("title", "").isEmpty() || SchoolActs.ids(p.getOrDefault("student_id", "")).isEmpty()) {
            return Json.obj("success", false, "data", "Title and students are required");
        }
        Map<String, String> row = StubServer.DB.insert("activities", Map.of());
        for (String key : new String[]{"title", "description", "student_id"}) {
            row.put(key, p.getOrDefault(key, ""));
        }
        row.put("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        row.put("image", UploadActs.saveFile(p.getOrDefault("image_upload", ""), "activity-" + row.get("id")));
        return Json.obj("success", true, "data", "Activity added");
    }

    /** SA_193: every activity, newest first, with the names of its students. */
    static Object activities(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> a : StubServer.DB.all("activities")) {
            List<String> names = new ArrayList<>();
            for (String no : SchoolActs.ids(a.get("student_id"))) {
                Map<String, String> s = StubServer.DB.one("users", "emp_no", no);
                names.add(s == null ? no : LoginActs.fullName(s));
            }
            list.add(0, Json.obj("id", a.get("id"), "title", a.get("title"), "date", a.get("date"),
                    "image", a.get("image"), "students", String.join(", ", names)));
        }
        if (list.isEmpty()) return Json.fail("No activities");
        return Json.ok("data", list);
    }

    private static String sectionName(String id) {
        Map<String, String> s = StubServer.DB.one("sections", "id", id);
        Map<String, String> c = s == null ? null : StubServer.DB.one("classes", "id", s.get("class_id"));
        return c == null ? id : c.get("name") + " " + s.get("name");
    }
}
