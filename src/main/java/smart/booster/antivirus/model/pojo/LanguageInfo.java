package smart.booster.antivirus.model.pojo;

public class LanguageInfo {
	private String languageName;
	private String shortName;
	/**
	 * The first argument is the language name, the second the short name.
	 */
	public LanguageInfo(String s1, String s2) {
		languageName = s1;
		shortName = s2;
	}
	
	public String getLanguageName() {
		return languageName;
	}
	
	public String getShortName() {
		return shortName;
	}
}
