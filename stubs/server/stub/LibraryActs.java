// Part of the stand-in for the school web service, which can't be had here.
package stub;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library: SA_180 (catalogue), SA_181 (kinds of borrower), SA_93 (issue), SA_103 (books a
 * borrower holds), SA_107 (return), SA_138 (a book and its issues), SA_81 (a user's issues).
 * Borrowers are known by their number (users.emp_no: admission no or employee no). A book is lent
 * for 14 days; an open issue's fine is 1 a day late, a returned one keeps the fine paid.
 */
public class LibraryActs {

    static void register(Map<String, Act> acts) {
        acts.put("SA_180", LibraryActs::catalogue);
        acts.put("SA_181", LibraryActs::categories);
        acts.put("SA_93", LibraryActs::issue);
        acts.put("SA_103", LibraryActs::held);
        acts.put("SA_107", LibraryActs::giveBack);
        acts.put("SA_138", LibraryActs::book);
        acts.put("SA_81", LibraryActs::issuedTo);
    }

    /** SA_180: every book as {book_id, title}. */
    static Object catalogue(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> b : StubServer.DB.all("books")) {
            list.add(Json.obj("book_id", b.get("id"), "title", b.get("title")));
        }
        return Json.ok("data", list);
    }

    /** SA_181: the kinds of borrower as {cat_value, cat_id}; "2" is a student, others user types. */
    static Object categories(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(Json.obj("cat_value", "Student", "cat_id", "2"));
        list.add(Json.obj("cat_value", "Teacher", "cat_id", "4"));
        list.add(Json.obj("cat_value", "Staff", "cat_id", "5"));
        list.add(Json.obj("cat_value", "Admin", "cat_id", "1"));
        return Json.ok("data", list);
    }

    /** SA_93: bookID, userType, userID, classID, sectionID; lends the book if it is in. */
    static Object issue(Map<String, String> p) {
        Db db = StubServer.DB;
        String bookId = p.getOrDefault("bookID", "");
        String userId = p.getOrDefault("userID", "");
        if (db.one("books", "id", bookId) == null) return Json.fail("Book not found");
        if (userId.isEmpty()) return Json.fail("Select a borrower");
        if (db.one("book_issues", "book_id", bookId, "returned", "0") != null) return Json.fail("Book already issued");
        LocalDate today = LocalDate.now();
        db.insert("book_issues", row("book_id", bookId, "user_type", p.getOrDefault("userType", ""),
                "user_id", userId, "class_id", p.getOrDefault("classID", ""), "section_id", p.getOrDefault("sectionID", ""),
                "issue_date", today.toString(), "expiry_date", today.plusDays(14).toString(),
                "return_date", "", "fine", "", "returned", "0"));
        return Json.obj("success", true, "message", "Book issued");
    }

    /** SA_103: user_id, user_type; the books the borrower holds, oldest issue first. */
    static Object held(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> i : StubServer.DB.where("book_issues", "user_id", p.getOrDefault("user_id", ""), "returned", "0")) {
            list.add(Json.obj("expiry_date", i.get("expiry_date"), "book_title", title(i), "fine", fine(i),
                    "issue_date", i.get("issue_date"), "issue_id", i.get("id")));
        }
        if (list.isEmpty()) return Json.obj("success", false, "data", "No book issued");
        return Json.ok("data", list);
    }

    /** SA_107: issue_id, fine; takes the book back and records the fine paid. */
    static Object giveBack(Map<String, String> p) {
        Map<String, String> i = StubServer.DB.one("book_issues", "id", p.getOrDefault("issue_id", ""), "returned", "0");
        if (i == null) return Json.obj("success", false);
        synchronized (StubServer.DB) {
            i.put("returned", "1");
            i.put("return_date", LocalDate.now().toString());
            i.put("fine", p.getOrDefault("fine", "0"));
        }
        return Json.obj("success", true);
    }

    /** SA_138: book_id; the book and all its issues, oldest first (so the last is the open one). */
    static Object book(Map<String, String> p) {
        Db db = StubServer.DB;
        Map<String, String> b = db.one("books", "id", p.getOrDefault("book_id", ""));
        if (b == null) return Json.obj("success", false, "data", "Book not found");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> i : db.where("book_issues", "book_id", b.get("id"))) {
            Map<String, String> u = db.one("users", "emp_no", i.get("user_id"));
            list.add(Json.obj("issue_id", i.get("id"), "fine", fine(i), "expiry_date", i.get("expiry_date"),
                    "name", u == null ? i.get("user_id") : LoginActs.fullName(u), "issue_date", i.get("issue_date")));
        }
        Map<String, Object> book = Json.obj("cover_image", b.get("cover_image"), "title", b.get("title"),
                "book_id", b.get("id"), "isbn", b.get("isbn"), "publisher", b.get("publisher"),
                "year_of_publication", b.get("year_of_publication"));
        return Json.obj("success", true, "book", book, "data", list);
    }

    /** SA_81: idcode (the user's number); every book issued to them, newest first. */
    static Object issuedTo(Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> i : StubServer.DB.where("book_issues", "user_id", p.getOrDefault("idcode", ""))) {
            list.add(Json.obj("expiry_date", i.get("expiry_date"), "title", title(i), "fine", fine(i),
                    "issue_date", i.get("issue_date"), "exact_return_date", i.get("return_date"),
                    "issue_return", i.get("returned")));
        }
        if (list.isEmpty()) return Json.fail("No book issued");
        Collections.reverse(list);
        return Json.ok("data", list);
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String title(Map<String, String> issue) {
        return StubServer.DB.one("books", "id", issue.get("book_id")).get("title");
    }

    /** A returned issue's fine as paid; an open one's, 1 a day past its return date. */
    private static String fine(Map<String, String> issue) {
        if ("1".equals(issue.get("returned"))) return issue.get("fine");
        long late = ChronoUnit.DAYS.between(LocalDate.parse(issue.get("expiry_date")), LocalDate.now());
        return String.valueOf(Math.max(0, late));
    }
}
