/*
 * Serializable per-app network entry holding a name, download and upload speeds, and a selection
 * flag that starts false; the copy constructor duplicates all four fields.
 */
package smart.booster.antivirus.model.pojo;

import java.io.Serializable;

public class AppEntry  implements Serializable{

	public String name;
	public boolean selected;
	public long downSpeed;
	public long upSpeed;

	public AppEntry(String name, long downSpeed, long upSpeed){
		this.name = name;
		this.downSpeed = downSpeed;
		this.upSpeed = upSpeed;
		
		selected = false;
	}
	
	public AppEntry(AppEntry entry){
		this.name = entry.name;
		this.downSpeed = entry.downSpeed;
		this.upSpeed = entry.upSpeed;
		
		this.selected = entry.selected;
	}
}
