// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login area: SA_01 (login) and SA_03 (a parent's children). */
public class LoginActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_01", LoginActs::login);
        acts.put("SA_03", LoginActs::children);
    }

    /** SA_01: user_id + password; returns who logged in. */
    static Object login(Map<String, String> p) {
        String userId = p.getOrDefault("user_id", "");
        String password = p.getOrDefault("password", "");
        Db db = StubServer.DB;
        Map<String, String> u = userId.isEmpty() || password.isEmpty() ? null
                : db.one("users", "user_id", userId, "password", password);
        if (u == null) return Json.fail("Invalid user id or password");

        String parentId = "", parentName = "", classId = "", sectionId = "";
        String type = u.get("user_type");
        if ("2".equals(type)) { // student: own class, parent's details
            classId = u.get("class_id");
            sectionId = u.get("section_id");
            Map<String, String> parent = db.one("users", "id", u.get("parent_id"));
            if (parent != null) {
                parentId = parent.get("id");
                parentName = fullName(parent);
            }
        } else if ("3".equals(type)) { // parent: picks a child next
            parentId = u.get("id");
            parentName = fullName(u);
        }
        Map<String, Object> data = Json.obj(
                "emp_id", u.get("id"),
                "emp_no", u.get("emp_no"),
                "user_type_code", type,
                "first_name", u.get("first_name"),
                "last_name", u.get("last_name"),
                "parent_id", parentId,
                "parent_name", parentName,
                "class_id", classId,
                "section_id", sectionId);
        return Json.obj("success", true, "message", "Login successful", "data", data);
    }

    /** SA_03: parent_id; returns that parent's students. */
    static Object children(Map<String, String> p) {
        Db db = StubServer.DB;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> s : db.where("users", "user_type", "2", "parent_id", p.getOrDefault("parent_id", ""))) {
            list.add(Json.obj(
                    "student_id", s.get("id"),
                    "admission_no", s.get("emp_no"),
                    "name", fullName(s),
                    "class_id", s.get("class_id"),
                    "section_id", s.get("section_id"),
                    "class_name", name(db.one("classes", "id", s.get("class_id"))),
                    "section_name", name(db.one("sections", "id", s.get("section_id")))));
        }
        if (list.isEmpty()) return Json.fail("No students found");
        return Json.ok("data", list);
    }

    static String fullName(Map<String, String> u) {
        return (u.get("first_name") + " " + u.get("last_name")).trim();
    }

    private static String name(Map<String, String> row) {
        return row == null ? "" : row.get("name");
    }
}
