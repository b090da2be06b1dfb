/*
 * Received and transmitted byte counts for one name, all set together in the constructor.
 */
package smart.booster.antivirus.model.pojo;

public class TrafficSample {
	public String name;
	public long rxBytes;
	public long txBytes;

	public TrafficSample(String name, long rxBytes, long txBytes) {
		this.name = name;
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}
}
