// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fees and syllabus: SA_135 a student's fee schedule and SA_136 one instalment with its heads
 * (tables fees, fee_heads; the amounts are the sums of the heads), SA_113 a subject's syllabus
 * (table syllabus).
 */
public class FeeSyllabusActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_135", FeeSyllabusActs::schedule);
        acts.put("SA_136", FeeSyllabusActs::instalment);
        acts.put("SA_113", FeeSyllabusActs::syllabus);
    }

    /** SA_135: studentid; student{name, year, totals, class and section}, data[]{period, status, total, id, due_date}. */
    static Object schedule(Map<String, String> p) {
        Db db = StubServer.DB;
        Map<String, String> s = db.one("users", "id", p.getOrDefault("studentid", ""));
        List<Map<String, String>> fees = db.where("fees", "student_id", p.getOrDefault("studentid", ""));
        if (s == null || fees.isEmpty()) return Json.fail("No fee details found");
        long payable = 0, paid = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> f : fees) {
            long total = total(f.get("id"));
            payable += total;
            if ("1".equals(f.get("status"))) paid += total;
            list.add(Json.obj("period", f.get("period"), "status", f.get("status"), "total", String.valueOf(total),
                    "id", f.get("id"), "due_date", f.get("due_date")));
        }
        Map<String, String> c = db.one("classes", "id", s.get("class_id"));
        Map<String, String> sec = db.one("sections", "id", s.get("section_id"));
        Map<String, Object> student = Json.obj("name", LoginActs.fullName(s), "year", fees.get(0).get("year"),
                "total_fee_payable", String.valueOf(payable), "fee_paid", String.valueOf(paid),
                "class_name", c == null ? "" : c.get("name"), "section_name", sec == null ? "" : sec.get("name"));
        return Json.obj("success", true, "student", student, "data", list);
    }

    /** SA_136: studentid, id; fee_head{the instalment}, data[]{cat_name, total_fee}. */
    static Object instalment(Map<String, String> p) {
        Map<String, String> f = StubServer.DB.one("fees", "id", p.getOrDefault("id", ""),
                "student_id", p.getOrDefault("studentid", ""));
        if (f == null) return Json.fail("No fee details found");
        List<Map<String, Object>> heads = new ArrayList<>();
        for (Map<String, String> h : StubServer.DB.where("fee_heads", "fee_id", f.get("id"))) {
            heads.add(Json.obj("cat_name", h.get("cat_name"), "total_fee", h.get("amount")));
        }
        String total = String.valueOf(total(f.get("id")));
        Map<String, Object> head = Json.obj("total_fee_payable", total, "period", f.get("period"),
                "status", f.get("status"), "due_date", f.get("due_date"), "payment_mode", f.get("payment_mode"),
                "payment_date", f.get("payment_date"), "total_fee", total);
        return Json.obj("success", true, "fee_head", head, "data", heads);
    }

    /** SA_113: class_id, section_id, subject_id; data{url, pdf, image, description (HTML)}. */
    static Object syllabus(Map<String, String> p) {
        Map<String, String> s = StubServer.DB.one("syllabus", "subject_id", p.getOrDefault("subject_id", ""));
        if (s == null) return Json.fail("<b>No syllabus</b> has been uploaded for this subject");
        return Json.ok("data", Json.obj("url", s.get("url"), "pdf", s.get("pdf"), "image", s.get("image"),
                "description", s.get("description")));
    }

    /** The sum of an instalment's heads. */
    private static long total(String feeId) {
        long sum = 0;
        for (Map<String, String> h : StubServer.DB.where("fee_heads", "fee_id", feeId)) {
            sum += Long.parseLong(h.get("amount"));
        }
        return sum;
    }
}
