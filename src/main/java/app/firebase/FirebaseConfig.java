/*
 * Plain holder for the six Firebase connection settings, filled through chainable setters that
 * each store one value and return the same object. FirestoreCatalog.buildFirebaseOptions fills it
 * from platform config keys and then copies its fields into a FirebaseOptions builder.
 */
package app.firebase;

public class FirebaseConfig {

  public String applicationId;
  public String gcmSenderId;
  public String apiKey;
  public String projectId;
  public String databaseUrl;
  public String storageBucket;

  public FirebaseConfig setApplicationId(String value) {
    applicationId = value;
    return this;
  }

  public FirebaseConfig setGcmSenderId(String value) {
    gcmSenderId = value;
    return this;
  }

  public FirebaseConfig setApiKey(String value) {
    apiKey = value;
    return this;
  }

  public FirebaseConfig setProjectId(String value) {
    projectId = value;
    return this;
  }

  public FirebaseConfig setDatabaseUrl(String value) {
    databaseUrl = value;
    return this;
  }

  public FirebaseConfig setStorageBucket(String value) {
    storageBucket = value;
    return this;
  }
}
