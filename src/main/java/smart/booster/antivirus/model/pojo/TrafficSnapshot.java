/*
 * Collects per-name traffic samples along with overall received and sent byte totals and the span
 * they cover, which stays 1000 ms until setDuration changes it.
 */
package smart.booster.antivirus.model.pojo;

import java.util.ArrayList;

public class TrafficSnapshot {
	public long totalRxBytes = 0;
	public long totalTxBytes = 0;
	public long durationMillis = 1000;
	public ArrayList<TrafficSample> samples = new ArrayList<TrafficSample>();

	public void setTotalBytes(long total_rx, long total_tx) {
		totalRxBytes = total_rx;
		totalTxBytes = total_tx;
	}

	public void add(TrafficSample sample) {
		samples.add(sample);
	}

	public void setDuration(long millis) {
		durationMillis = millis;
	}
}
