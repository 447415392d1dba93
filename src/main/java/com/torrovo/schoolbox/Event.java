package com.torrovo.schoolbox;

/**
 * <h1>Events</h1>
 * This fragment lists the school's events: staff see every event they sent, students and parents
 * the events sent to the student, with the answer given. A row opens the event; staff add one
 * with the "+".
 */
public class Event extends EventList {

    // Set by UploadEvents and EventDetailParent when the list must be read again
    public static boolean isOk = false;

    @Override
    String act() {
        return "SA_190";
    }

    @Override
    Class<?> detail() {
        return EventDetailParent.class;
    }

    @Override
    Class<?> upload() {
        return UploadEvents.class;
    }

    @Override
    boolean takeOk() {
        boolean ok = isOk;
        isOk = false;
        return ok;
    }
}
