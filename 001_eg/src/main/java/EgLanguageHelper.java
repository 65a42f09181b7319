/*
 * Works out a character encoding name from two settings files in the install's lib directory, then
 * publishes it through the static encoding field, with isDone marking success.
 */
import com.eg.IniFile;

public class EgLanguageHelper {

	public static boolean isDone = false;
	public static String encoding = null;

	/**
	 * Uses the Primary Language Code, replaced by the UI Language code when it is ENU. If the code
	 * is still ENU and the User Locale differs, the encoding is looked up by locale; FRA reads the
	 * query key of the FRA section; any other code is looked up under ENCODING_FORMAT. A blank
	 * result leaves both fields unchanged, and an exception sets isDone false but keeps encoding.
	 */
	public static synchronized void getEncodingFormat() {
		try {
			IniFile iniHeader1 = new IniFile(EgInstallInfo.getInstallDir()
					+ "/lib/eg_lang_info.ini", false);
			IniFile iniHeader2 = new IniFile(EgInstallInfo.getInstallDir()
					+ "/lib/eg_encode.ini", false);
			String primaryLanguageCode = iniHeader1.getValue("OS_INFO",
					"Primary Language Code");
			String localeName = iniHeader1.getValue("OS_INFO", "User Locale");
			String languageCode = iniHeader1.getValue("OS_INFO",
					"UI Language code");
			if (localeName.equalsIgnoreCase("-")) {
				localeName = "";
			}
			if (primaryLanguageCode != null
					&& primaryLanguageCode.length() > 0) {
				String primaryL = primaryLanguageCode.trim();
				if (localeName != null && localeName.length() > 0) {
					localeName = localeName.trim();
				}
				String encodingFormat = "";
				if (primaryL.equalsIgnoreCase("ENU")) {
					primaryL = languageCode;
				}
				if (primaryL.equalsIgnoreCase("ENU")
						&& !localeName.equalsIgnoreCase("ENU")) {
					encodingFormat = iniHeader2.getValue("ENCODING_FORMAT",
							localeName);
				} else {
					if (primaryL.equalsIgnoreCase("FRA")) {
						encodingFormat = iniHeader2.getValue("FRA", "query");
					} else {
						encodingFormat = iniHeader2.getValue("ENCODING_FORMAT",
								primaryL);
					}
				}
				if (encodingFormat != null && encodingFormat.length() > 0) {
					encodingFormat = encodingFormat.trim();
					encoding = encodingFormat;
					isDone = true;
				}
			}

		}// end try
		catch (Exception e) {
			System.out
					.println("[EgLanguageHelper] Exception occured while find the Primary Language Code : "
							+ e);
			isDone = false;
		}
	}

}// end EgLanguageHelper
