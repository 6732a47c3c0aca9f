package org.melleno.client.preferences;

/**
 * The prefs constant strings.
 * 
 */
public class PGPreferencesConstants
{
	/** Principal node for preferences */
	public static final String PrefsQualifier = "org.melleno.client"; 
	
	/** Path for the thumbnail cache */
	public static final String ThumbnailCache = "GeneralPreferences_ThumbnailCachePath";

	/** The connection URL for the database */
	public static final String JdbcUrl = "DatabasePreferences_JdbcUrl";

	/** The base temp directory where we can place files we use for a while to do things */
	public static final String TempBaseDir = "GeneralPreferences_TempBaseDir";
	
	/** Path for the rendered image cache */
	public static final String RenderedImageCachePath = "GeneralPreferences_RenderedImageCachePathPref";
	
	/** A flag that indicates if this is the first time PG has been run. */
	public static final String FirstRunSinceInstall = "org.melleno.client.FirstRunSinceInstall";	

	/**
	 * Written out in full rather than built from PrefsQualifier, so changing PrefsQualifier leaves
	 * this key unchanged.
	 */
	public static final String ConfirmQuitting = "org.melleno.client.ConfirmQuitting";
	
	
	
	//Window
	private static final String WindowPrefsQualifier = "org.melleno.client.window.";
	//ShellPosition
	private static final String MainWindowPrefsQualifier = WindowPrefsQualifier + "main.";
	/**
	 * Keys are built by plain concatenation, so each group qualifier must end with a dot; here
	 * this yields "org.melleno.client.window.main.ShellX". Changing any segment renames every key
	 * in the group.
	 */
	public static final String MainWindow_ShellX = MainWindowPrefsQualifier + "ShellX";
	public static final String MainWindow_ShellY = MainWindowPrefsQualifier + "ShellY";
	public static final String MainWindow_ShellWidth = MainWindowPrefsQualifier + "ShellWidth";
	public static final String MainWindow_ShellHeight = MainWindowPrefsQualifier + "ShellHeight";
	public static final String MainWindow_ShellMaximized = MainWindowPrefsQualifier + "ShellMaximized";
	
	
	//Publishing
	private static final String PublishingPrefsQualifier = "org.melleno.client.publishing.";
	/**
	 * These keys share the publishing prefix, so renaming PublishingPrefsQualifier changes all
	 * three stored key names together.
	 */
	public static final String Publishing_Accounts = PublishingPrefsQualifier + "Accounts";
	public static final String Publishing_LastUsedAccountName = PublishingPrefsQualifier + "LastUsedAccountName";
	public static final String Publishing_UseOriginal = PublishingPrefsQualifier + "UseOriginal";
	
	//Import
	private static final String ImportPrefsQualifier = "org.melleno.client.import.";
	public static final String Import_DoNotShowImportOnJobLaunch = ImportPrefsQualifier + "DoNotShowImportOnJobLaunch";
	/** Path where image files were last imported from */
	public static final String Import_LastImportFromPath = ImportPrefsQualifier + "LastImportFromPath";
	/** Do/do-not process raw images immediately after import */
	public static final String Import_DoNotProcessRawsAfterImport = ImportPrefsQualifier + "DoNotProcessRawsAfterImport";
	
	//Export
	private static final String ExportPrefsQualifier = "org.melleno.client.export.";
	/** Path where images were last exported to */
	public static final String Export_LastExportToPath = ExportPrefsQualifier + "LastExportToPath";
	
	//Library
	private static final String LibraryPrefsQualifier = "org.melleno.client.library.";
	/**
	 * Built from LibraryPrefsQualifier like the other grouped keys, so this becomes
	 * "org.melleno.client.library.NavSpec".
	 */
	public static final String Library_NavSpec = LibraryPrefsQualifier + "NavSpec";
	public static final String Library_QuickFilterText = LibraryPrefsQualifier + "QuickFilterText";
	public static final String Library_ThumbnailSizeTick = LibraryPrefsQualifier + "ThumbnailSizeTick";
	
	//Imaging
	private static final String ImagingPrefsQualifier = "org.melleno.client.imaging.";
	public static final String Imaging_JpegOutputQuality = ImagingPrefsQualifier + "JpegOutputQuality";
	
	//Welcome Screen
	private static final String WelcomePrefsQualifier = "org.melleno.client.welcome.";
	//Do not prompt again for welcome notification dialog
	public static final String WelcomeNotificationDialog_DoNotPromptAgain = WelcomePrefsQualifier + "DoNotPromptAgain";

	
	/**
	 * This key has no qualifier prefix, like the GeneralPreferences_ and DatabasePreferences_
	 * keys, so renaming a qualifier never moves it.
	 */
	public static final String OpenExternalEditor_CommandArray = "OpenExternalEditor_CommandArray";

}
