package com.lorrivia.config;

public class Config {

	/**
	 * This is the debug build: request URLs in toasts, the test screen, debug-only requests.
	 */
	public static final boolean DEBUG = true;

	public static class Request {
		/**
		 * Base URL of the API, ending in "/". Taken from the Java system property lorrivia.api so
		 * a run can point it at its own server.
		 */
		public static final String API_DOMAIN = System.getProperty("lorrivia.api", "https://api.webapp.example/");
	}
}
