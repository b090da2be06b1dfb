/*
 * ActiveAndroid row in table illegal_access recording a package name, which may not be null, and a
 * long timestamp.
 */
package smart.booster.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "illegal_access")
public class IllegalAccessInfo extends Model {

	@Column(name = "packageName", notNull = true)
	public String packageName;
	
	@Column(name = "timeStamp")
	public long timeStamp;

}
