/*
 * Record of one security problem found in an app, built from a cloud scan result and stored
 * through ActiveAndroid in table security_problem. Only subType, packageName and virusName carry
 * @Column, so the other fields go with the in-memory object and Java serialization only.
 */
package smart.booster.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.cloudscan.sdk.model.LegitState;
import com.cloudscan.sdk.model.ScanResult2;

import java.io.Serializable;

@Table(name = "security_problem")
public class SecurityProblemInfo extends Model implements Serializable {

	public String summaryLines[];
	public boolean fromCloud;
	public int score;
	public int notifyType;
	public boolean ignored;

	@Column(name = "subType")
	public int subType;

	@Column(name = "packageName", notNull = true)
	public String packageName = "";
	@Column(name = "virusName")
	public String virusName = "";

	public String apkPath = "";
	public String appName = "";
	public String appVersion = "";
	public String md5 = "";
	public String category = "";

	public LegitState legitState;

	/**
	 * Copies package, path, cloud virus name, score, legit state, summary, category and MD5 from
	 * the result; appName and appVersion keep their empty defaults, and ignored and fromCloud stay
	 * false.
	 */
	public static SecurityProblemInfo createFromAppInfo(ScanResult2 result, int type, int subType) {
		SecurityProblemInfo info = new SecurityProblemInfo();

		info.packageName = result.getPackageName();
		info.apkPath = result.getApkPath();
		info.virusName = result.getVirusNameInCloud();
		info.score = result.getScore();
		info.notifyType = type;
		info.subType = subType;
		info.legitState = result.getLegitState();
		info.summaryLines = result.getSummary();
		info.category = result.getCategory();
		info.md5 = result.getMd5();

		return info;
	}
}
