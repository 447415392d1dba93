package com.torrovo;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stub.StubServer;

/** Starts the school service stand-in (stubs/server) once per test run, outside Robolectric's sandbox. */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
