/*
 * Mutable holder of one library issue's strings, filled through setters. IssuedBookStudentAdaptor
 * shows Title, IssueDate, ReturnDate and Fine, and its subclasses add the return state or a Return
 * button.
 */
package com.torrovo.modal;

/*

One issue of a library book: the title (or, in a book's own list, the borrower), its dates and fine

*/
public class IssuedBookModal {

    private String ReturnDate, Title, Fine, IssueDate, Exact_return_date, Issue_return, Issue_id;

    public IssuedBookModal() {
    }

    public String getReturnDate() {
        return ReturnDate;
    }

    public void setReturnDate(String returnDate) {
        ReturnDate = returnDate;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getFine() {
        return Fine;
    }

    public void setFine(String fine) {
        Fine = fine;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(String issueDate) {
        IssueDate = issueDate;
    }

    public String getExact_return_date() {
        return Exact_return_date;
    }

    public void setExact_return_date(String exact_return_date) {
        Exact_return_date = exact_return_date;
    }

    /**
     * IssuedBookAdapter treats "1" as returned and then shows Exact_return_date; any other value
     * shows "Not returned".
     */
    public String getIssue_return() {
        return Issue_return;
    }

    public void setIssue_return(String issue_return) {
        Issue_return = issue_return;
    }

    /**
     * BookIssueReturnAdaptor passes this id with getFine to BookIssueReturn.returnBookMethod when
     * Return is tapped.
     */
    public String getIssue_id() {
        return Issue_id;
    }

    public void setIssue_id(String issue_id) {
        Issue_id = issue_id;
    }
}
