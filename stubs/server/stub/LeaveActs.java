// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Leave: SA_82 (apply), SA_83 (the applicant's leaves), SA_84 (approve "2", reject "3" or
 * cancel "4") and SA_85 (the leaves of others, for those who approve them). Status "1" is
 * requested. Leaves are kept in the leaves table; appliedby is the applicant's emp_no.
 */
public class LeaveActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_82", LeaveActs::apply);
        acts.put("SA_83", LeaveActs::own);
        acts.put("SA_84", LeaveActs::decide);
        acts.put("SA_85", LeaveActs::others);
    }

    /** SA_82: startdate, enddate, appliedby, reason, contact, userType; stored as requested. */
    static Object apply(Map<String, String> p) {
        for (String key : new String[]{"startdate", "enddate", "appliedby", "reason", "contact"}) {
            if (p.getOrDefault(key, "").isEmpty()) return Json.fail("Missing " + key);
        }
        Map<String, String> l = new LinkedHashMap<>();
        for (String key : new String[]{"appliedby", "startdate", "enddate", "reason", "contact"}) {
            l.put(key, p.get(key));
        }
        l.put("user_type", p.getOrDefault("userType", ""));
        l.put("applied_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        l.put("status", "1");
        l.put("action_reason", "");
        l.put("action_by", "");
        StubServer.DB.insert("leaves", l);
        return Json.obj("success", true, "message", "Leave applied successfully");
    }

    /** SA_83: appliedby; that applicant's leaves. */
    static Object own(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> l : StubServer.DB.where("leaves", "appliedby", p.getOrDefault("appliedby", ""))) {
            list.add(row(l));
        }
        if (list.isEmpty()) return Json.fail("No leave applied");
        return Json.ok("data", list);
    }

    /** SA_84: approveid, leaveid, leavestatus, action_reason; a requested leave changes status. */
    static Object decide(Map<String, String> p) {
        Map<String, String> l = StubServer.DB.one("leaves", "id", p.getOrDefault("leaveid", ""));
        if (l == null) return Json.fail("No such leave");
        if (!"1".equals(l.get("status"))) return Json.fail("Leave is no longer requested");
        String status = p.getOrDefault("leavestatus", "");
        String message = status.equals("2") ? "Leave approved" : status.equals("3") ? "Leave rejected"
                : status.equals("4") ? "Leave cancelled" : null;
        if (message == null) return Json.fail("Unknown leave status");
        l.put("status", status);
        l.put("action_reason", p.getOrDefault("action_reason", ""));
        l.put("action_by", p.getOrDefault("approveid", ""));
        return Json.obj("success", true, "message", message);
    }

    /** SA_85: user_type_code, userid; the leaves of everyone but the approver, with names. */
    static Object others(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> l : StubServer.DB.all("leaves")) {
            if (l.get("appliedby").equals(p.getOrDefault("userid", ""))) continue;
            Map<String, String> u = StubServer.DB.one("users", "emp_no", l.get("appliedby"));
            Map<String, Object> r = row(l);
            r.put("first_name", u == null ? "" : u.get("first_name"));
            r.put("last_name", u == null ? "" : u.get("last_name"));
            list.add(r);
        }
        if (list.isEmpty()) return Json.fail("No leave requests");
        return Json.ok("data", list);
    }

    private static Map<String, Object> row(Map<String, String> l) {
        return Json.obj("reason", l.get("reason"), "applied_date", l.get("applied_date"),
                "startdate", l.get("startdate"), "enddate", l.get("enddate"), "status", l.get("status"),
                "leave_id", l.get("id"), "appliedby", l.get("appliedby"), "action_reason", l.get("action_reason"));
    }
}
