/*
 * Sets up the sandbox for the game's tests. For each test it takes Robolectric's own class-loader
 * configuration, copies it, and changes one rule: classes under javax.microedition are loaded by
 * the sandbox. Everything else Robolectric decides stays as it was.
 */
package com.dorvinor.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the JVM's own class loader, outside its sandbox, where
 * the Android classes are not shadowed and the project's runtime (J2MEProxy) is a second copy. This
 * runner has the sandbox load the project's own javax.microedition layer too.
 */
public class GameTestRunner extends RobolectricTestRunner {

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new SandboxConfiguration(new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method)));
	}

	private static final class SandboxConfiguration extends InstrumentationConfiguration {

		SandboxConfiguration(Builder b) {
			// Passes each of the builder's lists to the parent constructor in the order declared.
			// A list left out or swapped would change what the sandbox loads or instruments.
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
					b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
					b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// This only adds to what the parent already acquires and never takes anything away.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}
	}
}
