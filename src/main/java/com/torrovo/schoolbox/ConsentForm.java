package com.torrovo.schoolbox;

/**
 * <h1>Consent Forms</h1>
 * This fragment lists the consent forms: staff see every form they sent, students and parents
 * the forms sent to the student, with the answer given. A row opens the form; staff add one
 * with the "+".
 */
public class ConsentForm extends EventList {

    // Set by UploadConsent and ConsentFormDetailParent when the list must be read again
    public static boolean isOk = false;

    @Override
    String act() {
        return "SA_191";
    }

    @Override
    Class<?> detail() {
        return ConsentFormDetailParent.class;
    }

    @Override
    Class<?> upload() {
        return UploadConsent.class;
    }

    @Override
    boolean takeOk() {
        boolean ok = isOk;
        isOk = false;
        return ok;
    }
}
