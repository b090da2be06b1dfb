/*
 * Serializable outcome of one check: its action type, an ok flag defaulting to true that
 * hasProblem inverts, plus code, name, payload and time.
 */
package smart.booster.antivirus.model.pojo;

import java.io.Serializable;

import smart.booster.antivirus.scan.ScanAction.ActionType;

public class CheckResult implements Serializable {
	public ActionType checkType;
	public boolean ok = true;
	public int resultCode;
	public String resultName;
	public Object resultData;
	public long checkTime;

	public boolean hasProblem() {
		return !ok;
	}
}
