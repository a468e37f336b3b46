/*
 * Maps the game's numeric event ids to named events, whose names become analytics titles.
 */
package platform;

/**
 * The events that the game reports by id.
 */
public enum ReportEventType {
	GAME_STARTED(0),
	LEVEL_STARTED(1),
	LEVEL_COMPLETED(2),
	GAME_HINT_REQUEST(3);

	private final int id;

	ReportEventType(int id) {
		this.id = id;
	}

	/**
	 * Null for an unknown id.
	 */
	public static ReportEventType fromId(int id) {
		// A linear search over the four values; each constant's id is fixed.
		for (ReportEventType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
