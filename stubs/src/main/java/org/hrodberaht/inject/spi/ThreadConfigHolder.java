package org.hrodberaht.inject.spi;

/**
 * Stand-in for the thread config holder of the org.hrodberaht inject container (a version that no
 * registry serves). Holds the container config bound to the current thread; threads started
 * from it inherit the binding, and a thread that has none falls back to the config bound last.
 */
public final class ThreadConfigHolder {

	private static final InheritableThreadLocal<Object> THREAD_CONFIG = new InheritableThreadLocal<Object>();

	private static volatile Object globalConfig = null;

	private ThreadConfigHolder() {
	}

	/**
	 * The config bound to the current thread, else the one bound last, else null.
	 */
	public static Object get() {
		Object config = THREAD_CONFIG.get();
		return config != null ? config : globalConfig;
	}

	public static void set(Object config) {
		THREAD_CONFIG.set(config);
		globalConfig = config;
	}

	/**
	 * Unbinds the current thread's config and the fallback, so get returns null until set again.
	 */
	public static void remove() {
		THREAD_CONFIG.remove();
		globalConfig = null;
	}
}
