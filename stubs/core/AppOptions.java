package core;

/**
 * Stand-in for Firebase's app options (Firebase is not served).
 */
public class AppOptions {
	private String applicationId;
	private String gcmSenderId;
	private String apiKey;
	private String projectId;
	private String databaseUrl;
	private String storageBucket;

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public static class Builder {
		private final AppOptions options = new AppOptions();

		public Builder setApplicationId(String value) {
			options.applicationId = value;
			return this;
		}

		public Builder setGcmSenderId(String value) {
			options.gcmSenderId = value;
			return this;
		}

		public Builder setApiKey(String value) {
			options.apiKey = value;
			return this;
		}

		public Builder setProjectId(String value) {
			options.projectId = value;
			return this;
		}

		public Builder setDatabaseUrl(String value) {
			options.databaseUrl = value;
			return this;
		}

		public Builder setStorageBucket(String value) {
			options.storageBucket = value;
			return this;
		}

		public AppOptions build() {
			return options;
		}
	}
}
