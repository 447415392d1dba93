// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Notice lists, each grouped by date, newest first: SA_07_1 and SA_16_1 (homework), SA_08_1
 * (remarks), SA_72_1 (notifications), SA_74_1 (parent meetings), SA_80_1 (educational links),
 * SA_57_1 (exams); feedback: SA_68 (send), SA_105_1 (list), SA_69 (subjects to pick).
 * Tables homework, remarks, notifications, meetings, links, exams, feedback: the reply keys as
 * columns, plus the ids they are found by; dates as yyyy-MM-dd (iso() also takes d-M-yyyy),
 * attachments as full URLs or "".
 */
public class NoticeActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_07_1", NoticeActs::teacherHomework);
        acts.put("SA_16_1", NoticeActs::studentHomework);
        acts.put("SA_08_1", NoticeActs::remarks);
        acts.put("SA_72_1", NoticeActs::notifications);
        acts.put("SA_74_1", NoticeActs::meetings);
        acts.put("SA_80_1", NoticeActs::links);
        acts.put("SA_57_1", NoticeActs::exams);
        acts.put("SA_105_1", NoticeActs::feedbackList);
        acts.put("SA_68", NoticeActs::sendFeedback);
        acts.put("SA_69", NoticeActs::feedbackSubjects);
    }

    /** SA_07_1: teacherid; the homework that teacher set. */
    static Object teacherHomework(Map<String, String> p) {
        List<Map<String, String>> rows = db().where("homework", "teacher_id", p.getOrDefault("teacherid", ""));
        return grouped(rows, "date", NoticeActs::homework, "data", "No homework found");
    }

    /** SA_16_1: id (the student), date ("" or y-m-d); the homework of the student's section. */
    static Object studentHomework(Map<String, String> p) {
        Map<String, String> s = user("id", p.getOrDefault("id", ""));
        String date = p.getOrDefault("date", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> h : db().where("homework", "class_id", s.get("class_id"), "section_id", s.get("section_id"))) {
            if (date.isEmpty() || iso(date).equals(iso(h.get("date")))) rows.add(h);
        }
        return grouped(rows, "date", NoticeActs::homework, "message", "No homework found");
    }

    static Map<String, Object> homework(Map<String, String> h) {
        return pick(h, "title", "homework_desc", "subject_name", "file_path");
    }

    /** SA_08_1: userId, userType; a student's remarks (by users.id), or those a teacher wrote (the admin: all). */
    static Object remarks(Map<String, String> p) {
        String type = p.getOrDefault("userType", ""), id = p.getOrDefault("userId", "");
        List<Map<String, String>> rows = type.equals("2") || type.equals("3") ? db().where("remarks", "student_id", id)
                : type.equals("1") ? db().all("remarks") : db().where("remarks", "teacher_id", id);
        return grouped(rows, "date", r -> pick(r, "title", "remark", "name", "class_name", "section_name", "student_name"),
                "data", "No remarks found");
    }

    /**
     * SA_72_1: user_id (user number), user_type, class_id, section_id; the notifications meant for
     * that user: for the user's type (a parent also reads those for students), for the class and
     * section if a row names them, for the users.id in the row's user_id (a list; empty: all; a
     * parent is found through the child's number). The admin sees all.
     */
    static Object notifications(Map<String, String> p) {
        String type = p.getOrDefault("user_type", "");
        Map<String, String> u = user("emp_no", p.getOrDefault("user_id", ""));
        String me = type.equals("3") ? u.get("parent_id") : u.get("id");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> n : db().all("notifications")) {
            boolean forType = n.get("user_type").equals(type) || (type.equals("3") && n.get("user_type").equals("2"));
            List<String> to = SchoolActs.ids(n.get("user_id"));
            if (type.equals("1") || (forType && matches(n.get("class_id"), p.get("class_id"))
                    && matches(n.get("section_id"), p.get("section_id"))
                    && (to.isEmpty() || to.contains(me)))) rows.add(n);
        }
        return grouped(rows, "DATE", n -> pick(n, "TITLE", "sentTo"),
                "data", "No notifications found");
    }

    private static boolean matches(String rowValue, String asked) {
        return rowValue.isEmpty() || rowValue.equals(asked);
    }

    /** SA_74_1: user_type, section_id; a student's or parent's section's meetings, staff all. */
    static Object meetings(Map<String, String> p) {
        String type = p.getOrDefault("user_type", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> m : db().all("meetings")) {
            if (!(type.equals("2") || type.equals("3"))
                    || SchoolActs.ids(m.get("section_id")).contains(p.getOrDefault("section_id", ""))) rows.add(m);
        }
        return grouped(rows, "date", m -> pick(m, "meeting_title", "remarks", "time_from", "time_to"), "data", "No meetings found");
    }

    /** SA_80_1: date ("" for all); the educational links. */
    static Object links(Map<String, String> p) {
        String date = p.getOrDefault("date", "");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> l : db().all("links")) {
            if (date.isEmpty() || iso(date).equals(iso(l.get("LINK_DATE")))) rows.add(l);
        }
        return grouped(rows, "LINK_DATE", l -> pick(l, "LINK_TITLE", "LINK_DESCRIPTION", "LINK_UPLOAD"), "data", "No links found");
    }

    /** SA_57_1: studentid; the exams of the student's class. */
    static Object exams(Map<String, String> p) {
        List<Map<String, String>> rows = db().where("exams", "class_id", user("id", p.getOrDefault("studentid", "")).get("class_id"));
        return grouped(rows, "date_from", e -> Json.obj("exam_id", e.get("id"), "exam_name", e.get("exam_name")),
                "message", "No exams scheduled");
    }

    /**
     * SA_105_1: user_type, user_id (the user's id, a parent's child's id); the feedback sent by
     * that user, or by the student's parent (SA_68 stores a parent's id then). The admin sees all.
     */
    static Object feedbackList(Map<String, String> p) {
        String type = p.getOrDefault("user_type", "");
        Map<String, String> u = user("id", p.getOrDefault("user_id", ""));
        List<Map<String, String>> rows = type.equals("1") ? db().all("feedback")
                : db().where("feedback", "user_id", type.equals("2") || type.equals("3") ? u.get("parent_id") : u.get("emp_no"));
        return grouped(rows, "date", f -> pick(f, "subject", "comment", "mobile_no"), "message", "No feedback found");
    }

    /** SA_68: name, subject, comment, user_id (a parent's id, or a staff number), user_type; stores it. */
    static Object sendFeedback(Map<String, String> p) {
        String type = p.getOrDefault("user_type", ""), id = p.getOrDefault("user_id", "");
        Map<String, String> u = type.equals("2") || type.equals("3") ? user("id", id) : user("emp_no", id);
        db().insert("feedback", Map.of("date", LocalDate.now().toString(), "user_type", type, "user_id", id,
                "name", p.getOrDefault("name", ""), "subject", p.getOrDefault("subject", ""),
                "comment", p.getOrDefault("comment", ""), "mobile_no", u.getOrDefault("mobile", "")));
        return Json.obj("success", true, "message", "Thank you for your feedback");
    }

    /** SA_69: the subjects a feedback can be about, as {subject}. */
    static Object feedbackSubjects(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> s : db().all("feedback_subjects")) list.add(Json.obj("subject", s.get("subject")));
        return Json.ok("data", list);
    }

    /**
     * {"success":true,"data":[{dateKey: day, "content":[item...]}...]}, newest day first; no rows:
     * {"success":false, failKey: message}.
     */
    static Object grouped(List<Map<String, String>> rows, String dateKey,
                          Function<Map<String, String>, Map<String, Object>> item, String failKey, String message) {
        if (rows.isEmpty()) return Json.obj("success", false, failKey, message);
        TreeMap<String, List<Object>> days = new TreeMap<>();
        for (Map<String, String> r : rows) days.computeIfAbsent(iso(r.get(dateKey)), d -> new ArrayList<>()).add(item.apply(r));
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> d : days.descendingMap().entrySet()) {
            data.add(Json.obj(dateKey, d.getKey(), "content", d.getValue()));
        }
        return Json.ok("data", data);
    }

    /** A date as yyyy-MM-dd, from yyyy-M-d or d-M-yyyy. */
    static String iso(String date) {
        String[] d = date.trim().split("-");
        if (d.length != 3) return date;
        if (d[0].length() != 4) d = new String[]{d[2], d[1], d[0]};
        return String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    /** The named columns of a row, as a reply item. */
    static Map<String, Object> pick(Map<String, String> row, String... columns) {
        Map<String, Object> item = Json.obj();
        for (String c : columns) item.put(c, row.get(c));
        return item;
    }

    private static Db db() {
        return StubServer.DB;
    }

    /** The user with that column value, or an empty row. */
    private static Map<String, String> user(String column, String value) {
        Map<String, String> u = db().one("users", column, value);
        return u == null ? Map.of() : u;
    }

}
