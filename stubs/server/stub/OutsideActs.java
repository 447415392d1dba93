// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Before-login pages: SA_150 about us, SA_151 admission, SA_152 social, SA_153 infrastructure,
 * SA_154 facilities, SA_155 team, SA_156 videos (rows of table pages); SA_75 and SA_118 the
 * school's contact details (table schools: row 1 the school, the others its group schools).
 */
public class OutsideActs {

    static void register(Map<String, Act> acts) {
        for (int n = 150; n <= 156; n++) {
            final String act = "SA_" + n;
            acts.put(act, p -> page(act));
        }
        acts.put("SA_75", OutsideActs::contact);
        acts.put("SA_118", OutsideActs::contactGroup);
    }

    /** The rows of one page: data[]{title, description, image, link}. */
    static Object page(String act) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> r : StubServer.DB.where("pages", "act", act)) {
            list.add(Json.obj("title", r.get("title"), "description", r.get("description"),
                    "image", r.get("image"), "link", r.get("link")));
        }
        if (list.isEmpty()) return Json.fail("No data found");
        return Json.ok("data", list);
    }

    /** SA_75: data{the school's contact details, lat and long as numbers}. */
    static Object contact(Map<String, String> p) {
        return Json.ok("data", school(StubServer.DB.one("schools", "id", "1")));
    }

    /** SA_118: the school in contact_us, its description in data, the group schools in list. */
    static Object contactGroup(Map<String, String> p) {
        Map<String, String> main = StubServer.DB.one("schools", "id", "1");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> r : StubServer.DB.all("schools")) {
            if (r != main) list.add(Json.obj("lat", r.get("lat"), "lng", r.get("long"), "address", r.get("school_address2")));
        }
        return Json.obj("success", true, "data", Json.obj("description", main.get("description")),
                "contact_us", school(main), "list", list);
    }

    private static Map<String, Object> school(Map<String, String> r) {
        return Json.obj("school_name", r.get("school_name"), "school_address2", r.get("school_address2"),
                "school_phone1", r.get("school_phone1"), "school_phone2", r.get("school_phone2"),
                "school_fax", r.get("school_fax"), "school_email", r.get("school_email"),
                "school_website", r.get("school_website"), "school_mobile", r.get("school_mobile"),
                "lat", Double.parseDouble(r.get("lat")), "long", Double.parseDouble(r.get("long")));
    }
}
