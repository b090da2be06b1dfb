/*
 * Callback that receives each new traffic snapshot through updateData.
 */
package smart.booster.antivirus.listener;

import smart.booster.antivirus.model.pojo.TrafficSnapshot;

/**
 * 流量监听
 */
public interface DataListener {
	public void updateData(TrafficSnapshot ts);
}
