/*
 * Stand-in for the Noah SDK's NoahAlertInfo: one alert that the SDK gathered, as the plug-in reads
 * it. The Noah SDK is an ad and reward service and is not rebuilt here; the game ships the real one.
 */
package jp.noahapps.sdk;

public class NoahAlertInfo {

	private final String title;
	private final String message;
	private final String button;

	public NoahAlertInfo(String title, String message, String button) {
		this.title = title;
		this.message = message;
		this.button = button;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getButton() {
		return button;
	}
}
