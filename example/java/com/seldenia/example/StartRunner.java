package com.seldenia.example;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the start needs it: the host activity (whose static block loads the native
 * library AzureMobile) and ZLUtility (whose native methods it implements) stay uninstrumented,
 * so System.loadLibrary and the native calls are real and reach the AzureMobile stand-in.
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.seldenia.ZLPlayerActivity")
                .doNotInstrumentClass("com.fennolor.ZLUtility.ZLUtility")
                .build();
    }
}
