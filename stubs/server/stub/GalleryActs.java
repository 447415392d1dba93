// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Gallery: SA_70, the school's pictures (table gallery), the same for everybody. */
public class GalleryActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_70", GalleryActs::gallery);
    }

    /** SA_70: student_id (any); data[]{gallery_name, gallery_image_url, gallery_id}. */
    static Object gallery(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> r : StubServer.DB.all("gallery")) {
            list.add(Json.obj("gallery_name", r.get("name"), "gallery_image_url", r.get("image_url"), "gallery_id", r.get("id")));
        }
        if (list.isEmpty()) return Json.fail("No images found");
        return Json.ok("data", list);
    }
}
