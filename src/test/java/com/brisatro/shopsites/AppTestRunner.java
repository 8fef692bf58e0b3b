/*
 * Robolectric runner that starts StubServer inside each test's sandbox before the usual per-test
 * setup. It also keeps the JVM's System.out reachable as a system property.
 */
package com.brisatro.shopsites;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import stubserver.StubServer;

/**
 * Robolectric with the stand-in server running before the app is created: ShopSitesApp.onCreate
 * starts the update check at once, and the proxy setting must already point at the server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // ShopSitesApp silences System.out; the start command prints through the stream kept here.
        System.getProperties().putIfAbsent("shopsites.stdout", System.out);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // StubServer is loaded through the sandbox so the instance started is the one the app's
        // code sees. It is started before super.beforeTest so the server is up before the app is
        // set up.
        sandbox.bootstrappedClass(StubServer.class).getMethod("start").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
