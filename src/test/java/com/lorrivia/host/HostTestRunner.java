package com.lorrivia.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test in a sandbox of its own, so that every test starts as a new process would (the
 * app's and its libraries' static state is new). The API server stand-in stays outside the
 * sandboxes: one per JVM.
 */
public class HostTestRunner extends RobolectricTestRunner {

	private static final AtomicInteger PROCESS = new AtomicInteger();

	public HostTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.lorrivia.stub.server")
				.doNotAcquireClass("com.lorrivia.host.Process" + PROCESS.incrementAndGet())
				.build();
	}
}
