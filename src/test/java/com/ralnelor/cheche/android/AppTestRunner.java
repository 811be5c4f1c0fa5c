package com.ralnelor.cheche.android;

import com.ralnelor.cheche.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests against the stand-in server. The constructor starts the server
 * (once per JVM) before any sandbox loads the app, so util/Constants reads RootApiUrl, RootWebUrl
 * and WebSocketUri pointing at it. The stand-in's package is left to the JVM's class loader, so a
 * test inside the sandbox sees the same server object (its SMS codes and state).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralnelor.cheche.standin")
                .build();
    }
}
