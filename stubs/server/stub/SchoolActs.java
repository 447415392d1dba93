// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The school's structure, shared by the pickers: SA_100 and SA_02_1 (classes), SA_101 (sections),
 * SA_112 (subjects), SA_94 (students of a section) and SA_04 (people of one user type).
 */
public class SchoolActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_100", SchoolActs::classes);
        acts.put("SA_02_1", SchoolActs::classTeacherClasses);
        acts.put("SA_101", SchoolActs::sections);
        acts.put("SA_112", SchoolActs::subjects);
        acts.put("SA_94", SchoolActs::students);
        acts.put("SA_04", SchoolActs::people);
    }

    /** SA_100: every class, as {cat_value, cat_id}. */
    static Object classes(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> c : StubServer.DB.all("classes")) {
            list.add(Json.obj("cat_value", c.get("name"), "cat_id", c.get("id")));
        }
        return Json.ok("data", list);
    }

    /** SA_02_1: teacherID, user_type; a class teacher (type 4) gets the own class, others all. */
    static Object classTeacherClasses(Map<String, String> p) {
        Map<String, String> teacher = StubServer.DB.one("users", "id", p.getOrDefault("teacherID", ""));
        if (!"4".equals(p.get("user_type")) || teacher == null) return classes(p);
        Map<String, String> c = StubServer.DB.one("classes", "id", teacher.get("class_id"));
        if (c == null) return Json.obj("success", false, "data", "No class found");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Json.obj("cat_value", c.get("name"), "cat_id", c.get("id")));
        return Json.ok("data", list);
    }

    /** SA_101: class_id holds a JSON array of class ids; their sections as {cat_value, cat_id}. */
    static Object sections(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String classId : ids(p.getOrDefault("class_id", ""))) {
            Map<String, String> c = StubServer.DB.one("classes", "id", classId);
            for (Map<String, String> s : StubServer.DB.where("sections", "class_id", classId)) {
                list.add(Json.obj("cat_value", c.get("name") + " " + s.get("name"), "cat_id", s.get("id")));
            }
        }
        if (list.isEmpty()) return Json.obj("success", false, "data", "No section found");
        return Json.ok("data", list);
    }

    /** SA_112: class_id; that class's subjects as {subject, subject_id}. */
    static Object subjects(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> s : StubServer.DB.where("subjects", "class_id", p.getOrDefault("class_id", ""))) {
            list.add(Json.obj("subject", s.get("name"), "subject_id", s.get("id")));
        }
        if (list.isEmpty()) return Json.fail("No subject found");
        return Json.ok("data", list);
    }

    /** SA_94: classid, sectionid; the students there as {first_name, last_name, admission_no}. */
    static Object students(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> s : StubServer.DB.where("users", "user_type", "2",
                "class_id", p.getOrDefault("classid", ""), "section_id", p.getOrDefault("sectionid", ""))) {
            list.add(Json.obj("first_name", s.get("first_name"), "last_name", s.get("last_name"),
                    "admission_no", s.get("emp_no")));
        }
        if (list.isEmpty()) return Json.obj("success", "false", "data", "No student found");
        return Json.obj("success", "true", "data", list);
    }

    /** SA_04: user_type; the people of that type as {id, emp_no, name}. */
    static Object people(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> u : StubServer.DB.where("users", "user_type", p.getOrDefault("user_type", ""))) {
            list.add(Json.obj("id", u.get("id"), "emp_no", u.get("emp_no"), "name", LoginActs.fullName(u)));
        }
        if (list.isEmpty()) return Json.fail("No one found");
        return Json.ok("data", list);
    }

    /** The ids of a JSON array text such as ["3","4"] (a plain id passes too). */
    static List<String> ids(String jsonArray) {
        List<String> ids = new ArrayList<>();
        for (String id : jsonArray.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }
}
