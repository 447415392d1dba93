// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads, stored for the lists to read back: SA_06 (homework), SA_09 (remark), SA_99
 * (notification), SA_102 (parent meeting), SA_160 (educational link); SA_161 (the categories a
 * notification can be sent to).
 */
public class UploadActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_06", UploadActs::homework);
        acts.put("SA_09", UploadActs::remark);
        acts.put("SA_99", UploadActs::notification);
        acts.put("SA_102", UploadActs::meeting);
        acts.put("SA_160", UploadActs::link);
        acts.put("SA_161", UploadActs::categories);
    }

    /** SA_06: class_id, section_id, subject_id, teacher_id, date (d-M-yyyy), title, homework_desc, status, file_path (Base64 or ""). */
    static Object homework(Map<String, String> p) throws Exception {
        Map<String, String> subject = StubServer.DB.one("subjects", "id", p.getOrDefault("subject_id", ""));
        Map<String, String> row = StubServer.DB.insert("homework", row(
                "class_id", p.get("class_id"), "section_id", p.get("section_id"), "subject_id", p.get("subject_id"),
                "subject_name", subject == null ? "" : subject.get("name"), "teacher_id", p.get("teacher_id"),
                "date", NoticeActs.iso(p.get("date")), "title", p.get("title"), "homework_desc", p.get("homework_desc"),
                "status", p.get("status"), "file_path", ""));
        row.put("file_path", saveFile(p.getOrDefault("file_path", ""), "homework-" + row.get("id")));
        return Json.ok("data", "Homework uploaded");
    }

    /** SA_09: class_id, section_id, subject_id, teacher_id, student_id (admission no), remark. */
    static Object remark(Map<String, String> p) {
        Db db = StubServer.DB;
        Map<String, String> teacher = db.one("users", "id", p.getOrDefault("teacher_id", ""));
        Map<String, String> student = db.one("users", "user_type", "2", "emp_no", p.getOrDefault("student_id", ""));
        if (teacher == null || student == null) return Json.fail("Unknown teacher or student");
        Map<String, String> subject = db.one("subjects", "id", p.getOrDefault("subject_id", ""));
        Map<String, String> section = db.one("sections", "id", p.getOrDefault("section_id", ""));
        db.insert("remarks", row(
                "teacher_id", teacher.get("id"), "student_id", student.get("id"),
                "class_id", p.get("class_id"), "section_id", p.get("section_id"), "subject_id", p.get("subject_id"),
                "date", LocalDate.now().toString(), "remark", p.get("remark"),
                "name", LoginActs.fullName(teacher), "title", subject == null ? "" : subject.get("name"),
                "class_name", name(db.one("classes", "id", p.getOrDefault("class_id", ""))),
                "section_name", section == null ? "" : section.get("name"),
                "student_name", LoginActs.fullName(student)));
        return Json.obj("success", true, "message", "Remark uploaded");
    }

    /** SA_99: user_type, class_id, section_id (students of one section), user_id (JSON array of user ids, or "" for all of the type), title. */
    static Object notification(Map<String, String> p) {
        Db db = StubServer.DB;
        String type = p.getOrDefault("user_type", "");
        List<String> ids = SchoolActs.ids(p.getOrDefault("user_id", ""));
        String sentTo;
        if ("2".equals(type)) {
            Map<String, String> section = db.one("sections", "id", p.getOrDefault("section_id", ""));
            sentTo = "Students of " + name(db.one("classes", "id", p.getOrDefault("class_id", "")))
                    + " " + (section == null ? "" : section.get("name"));
        } else {
            List<String> names = new ArrayList<>();
            for (String id : ids) {
                Map<String, String> u = db.one("users", "id", id);
                if (u != null) names.add(LoginActs.fullName(u));
            }
            sentTo = names.isEmpty() ? "All" : String.join(", ", names);
        }
        db.insert("notifications", row(
                "user_type", type, "user_id", String.join(",", ids),
                "class_id", p.get("class_id"), "section_id", p.get("section_id"),
                "DATE", LocalDate.now().toString(), "TITLE", p.get("title"), "sentTo", sentTo));
        return Json.ok("data", "Notification sent");
    }

    /** SA_102: class_id (JSON array of section ids), title, remarks, date (d-M-yyyy), time_from, time_to. */
    static Object meeting(Map<String, String> p) {
        StubServer.DB.insert("meetings", row(
                "section_id", p.get("class_id"),
                "meeting_title", p.get("title"), "remarks", p.get("remarks"), "date", NoticeActs.iso(p.get("date")),
                "time_from", p.get("time_from"), "time_to", p.get("time_to")));
        return Json.ok("data", "Parent meeting added");
    }

    /** SA_160: title, description, link. */
    static Object link(Map<String, String> p) {
        StubServer.DB.insert("links", row(
                "LINK_DATE", LocalDate.now().toString(),
                "LINK_TITLE", p.get("title"), "LINK_DESCRIPTION", p.get("description"), "LINK_UPLOAD", p.get("link")));
        return Json.ok("data", "Link uploaded");
    }

    /** SA_161: the categories of recipients: user types (people picked next), and the students of each section. */
    static Object categories(Map<String, String> p) {
        Db db = StubServer.DB;
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Json.obj("cat_value", "Teacher", "cat_id", "4", "cat_id2", "1"));
        list.add(Json.obj("cat_value", "Staff", "cat_id", "5", "cat_id2", "1"));
        list.add(Json.obj("cat_value", "Parent", "cat_id", "3", "cat_id2", "1"));
        for (Map<String, String> s : db.all("sections")) {
            list.add(Json.obj("cat_value", "Student", "cat_id", "2", "cat_id2", "0",
                    "class_id", s.get("class_id"), "class_name", name(db.one("classes", "id", s.get("class_id"))),
                    "section_id", s.get("id"), "section_name", s.get("name")));
        }
        return Json.ok("data", list);
    }

    /** Stores a Base64 image in stubs/server/files (served as http://api.example/files/<name>); "" for none. */
    static String saveFile(String base64, String name) throws Exception {
        if (base64.isEmpty()) return "";
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        name = "upload-" + name + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        Path dir = Paths.get(System.getProperty("stub.data", "stubs/server/data")).resolveSibling("files");
        Files.write(dir.resolve(name), bytes);
        return "http://api.example/files/" + name;
    }

    /** A row from column, value, column, value, ... (null values as ""). */
    static Map<String, String> row(String... columnValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < columnValues.length; i += 2) {
            row.put(columnValues[i], columnValues[i + 1] == null ? "" : columnValues[i + 1]);
        }
        return row;
    }

    private static String name(Map<String, String> row) {
        return row == null ? "" : row.get("name");
    }
}
