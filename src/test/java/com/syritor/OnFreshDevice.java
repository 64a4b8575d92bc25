package com.syritor;

import org.junit.After;
import org.junit.Before;

import standin.server.StandInServer;

/**
 * The set-up of the tests that take a new user through the app's screens: for each test the
 * stand-in server and prosody running and a fresh {@link Host#device()}; after it,
 * {@link Host#shutDown()}.
 */
public abstract class OnFreshDevice {

    protected StandInServer server;

    @Before
    public void setUpDevice() throws Exception {
        server = StandIns.server();
        StandIns.prosody();
        Host.device();
    }

    @After
    public void shutDownDevice() {
        Host.shutDown();
    }
}
