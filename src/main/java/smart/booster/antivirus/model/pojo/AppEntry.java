package smart.booster.antivirus.model.pojo;

import java.io.Serializable;

public class AppEntry  implements Serializable{

	public String name;
	public boolean selected;
	public long size;
	public long time;

	/**
	 * New entries always start unselected.
	 */
	public AppEntry(String name, long size, long time){
		this.name = name;
		this.size = size;
		this.time = time;
		
		selected = false;
	}
	
	/**
	 * Copy constructor; unlike the other one, it keeps the selected flag.
	 */
	public AppEntry(AppEntry entry){
		this.name = entry.name;
		this.size = entry.size;
		this.time = entry.time;
		
		this.selected = entry.selected;
	}
}
