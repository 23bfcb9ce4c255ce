/*
 * Holds one entry for HistoryAdapter: a name, a time string ready for display and a whole number
 * of points.
 */
package cash.app.art.history;

/**
 * One history row: time is an already formatted display string, sum the points.
 */
class HistoryItem {

	String name;
	String time;
	int sum;

	HistoryItem(String name, String time, int sum) {
		this.name = name;
		this.time = time;
		this.sum = sum;
	}
}
