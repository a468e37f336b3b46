package core;

/**
 * Stand-in for Firebase's app options (Firebase is not served). The stand-in's data is local, so
 * of the options it keeps the database URL alone, which a database reference reports.
 */
public class AppOptions {
	private String databaseUrl;

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public static class Builder {
		private final AppOptions options = new AppOptions();

		public Builder setApplicationId(String value) {
			return this;
		}

		public Builder setGcmSenderId(String value) {
			return this;
		}

		public Builder setApiKey(String value) {
			return this;
		}

		public Builder setProjectId(String value) {
			return this;
		}

		public Builder setDatabaseUrl(String value) {
			options.databaseUrl = value;
			return this;
		}

		public Builder setStorageBucket(String value) {
			return this;
		}

		public AppOptions build() {
			return options;
		}
	}
}
