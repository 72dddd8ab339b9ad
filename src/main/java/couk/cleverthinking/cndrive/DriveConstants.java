package couk.cleverthinking.cndrive;

import com.google.api.services.drive.DriveScopes;

import java.util.Arrays;
import java.util.List;

public class DriveConstants {

	/**
	 * OAuth scopes handed to GoogleAccountCredential.usingOAuth2. drive.file limits the app to the
	 * files it created (on any device), which is what DriveSync's first-sync listing of "every
	 * folder" relies on.
	 */
	public static final List<String> SCOPES = Arrays.asList(DriveScopes.DRIVE_FILE);

}
