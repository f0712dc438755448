package com.jaldatia.ndlourdes;

import com.jaldatia.ndlourdes.domain.Constant;
import com.obrinia.core.domain.ConstantCore;

import com.obrinia.core.requests.ObriniaClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/** Test support: the web service stand-in on a free loopback port, and a wait for its replies. */
public class TestWebService {

    /** Starts the stand-in and points the app's web service settings at it; stop it with stub.stop(). */
    public static WebServiceStub start() throws IOException {
        WebServiceStub stub = WebServiceStub.start(0);
        Constant.API_HOST = ConstantCore.API_HOST = stub.url();
        Constant.API_HOST_UPLOAD = ConstantCore.API_HOST_UPLOAD = stub.url() + "/upload";
        return stub;
    }

    /** Idles the main looper until done holds, for replies that come back through it; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Nothing came within 10 s");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the requests already under way: the app's client runs its tasks one after another. */
    public static void settle() {
        boolean[] done = {false};
        new ObriniaClient(reply -> done[0] = true, RuntimeEnvironment.getApplication()).execute((String) null);
        idleUntil(() -> done[0]);
    }
}
