/*
 * Holds user-facing texts as enum constants, each carrying an English string, a German string and
 * a third string that is empty for every constant declared here. A caller picks the language by
 * calling getEnglisch, getDeutsch or getKoreanisch on a constant and receives the stored string as
 * is, including an empty one. The setters replace a constant's text in place; since each enum
 * constant exists once, every later reader of that constant gets the new text. Identifier prefixes
 * loosely sort the texts into short labels, MESSAGE_ notices, QUESTION_ prompts, TEXT_ paragraphs
 * (many of them HTML fragments) and HINT_ input hints.
 */
package com.obvizo.library.i18n;

/**
 * Each constant is created once, when the enum class initialises, by calling the constructor below
 * with its three literal arguments in declaration order. That order also fixes ordinal() and the
 * sequence that values() returns, so inserting a constant in the middle shifts the ordinal of
 * every later constant. valueOf resolves by the constant's identifier, never by its text, so
 * renaming an identifier changes what valueOf accepts while the displayed text stays the same.
 */
public enum T {
	
	/**
	 * Arguments go in the order English text, German text, then a third text, and the constructor
	 * stores them into englisch, deutsch and koreanisch in that order. Every constant in this enum
	 * passes the empty string as the third argument, so getKoreanisch returns "" for all of them
	 * until setKoreanisch is called. Here getEnglisch gives Foldername and getDeutsch gives
	 * Ordnername.
	 */
	FOLDERNAME("Foldername","Ordnername",""),
	
    /**
     * Of the three *_DIRS labels, only this one has a non-empty German argument; getDeutsch on
     * SERVER_DIRS and RADIO_DIRS returns the empty string.
     */
    MEDIA_DIRS("Local Media Directories","Lokale Medien Verzeichnisse",""),
	
	SERVER_DIRS("Acme-Server Directories","",""),
        
    RADIO_DIRS("Internet Radios","",""),
    
    /**
     * LANGUAGE, LANG_ENGLISH and LANG_GERMAN are plain labels like the rest. They carry no locale
     * code, and nothing in this enum maps them to a getter, so the language a caller gets depends
     * only on which getter it calls.
     */
    LANGUAGE("Language", "Sprache",""),
    
    LANG_ENGLISH("English", "Englisch",""),
    
    LANG_GERMAN("German", "Deutsch",""),
    
    CONFIG_DIR("Recording-Directory",
    				"Verzeichnis für Radio-Aufnahmen",""),
    /**
     * The German text holds a \n with a space on each side. It splits into two lines where
     * newlines are honoured and stays on one line with extra spaces where they are not, as in an
     * HTML rendering. The English text has no break at all, so the two getters can lay out
     * differently for the same notice.
     */
    ONLY_IN_FULLVERSION (
    		"This function is only available in the full version",
    		"Diese Funktion gibt's leider nur \n in der Vollversion",""
    ),
    
    ACTION("Action",
    			"Aktion",""),
    			
   ALARMS("Alarms",
    			"Alarme",""),
    
    /**
     * Both language arguments are the same literal, and identical string literals in Java refer to
     * one interned String instance, so getEnglisch() == getDeutsch() holds here until a setter
     * replaces one of them. START, STOP, PLAY, HOME, USA, CANADA and CHINA, among others, likewise
     * use one literal for both languages.
     */
    OK("OK",
    "OK",
    ""),
    
    CANCEL("Cancel",
    		"Abbrechen",""),
    
     CONFIRM("Confirm",
    		"Bestätigen",""),
    
    SAVE("Save",
    		"Speichern",""),
    
    DELETE("Delete",
    		"Löschen",""),
    
    DELETE_ALL("Delete all",
    		"Alle Einträge löschen",""),
    
    RENAME("Rename",
    		"Umbenennen",""),
    
    CHOOSE("Choose",
    		"Auswählen",""),
    
    FINISH("End","Beenden",""),
    
    NEW("New","Neu",""),
    
    START("Start","Start",""),

	STOP("Stop","Stop",""),
    
    NEXT("Next","Nächster",""),
    
    PREV("Previous","Letzter",""),
    
    PLAY("Play","Play",""),
    
    EDIT("Edit","Bearbeiten",""),
    
    MULTIPLE_CHOICE("multiple choice",
    		"Mehrfachauswahl",""),
    
    MOVETO("Move to",
    		"Verschieben nach",""),
    
    BACK("back",
    				"zurück",""),
    
    DIRECTORY("Directory",
    			"Verzeichnis",""),
    
    SAVE_CONFIG_IN(
    	"Save in",
    		"Speichern in",""),
    
    SAVE_TO("save to",
    			"Speichern unter",""),
    
    PREFERENCES("Preferences",
    "Einstellungen",""),
    
    PLAYLISTS("Playlist",
    "",""),
    
    /**
     * NEWPLAYLIST and NEW_PLAYLIST further down are distinct constants with distinct ordinals and
     * different texts. This one gives New playlist in English and an empty German string; the
     * other gives new playlist and Neue Playlist. valueOf tells them apart only by the underscore
     * in the identifier.
     */
    NEWPLAYLIST("New playlist","","" ),
    
	INTERNETRADIOS("Radio",
    				"Radios",""),
    				
   LOCAL_MEDIA("Local",
    				"Lokal",""),
    				
   LOCAL_MEDIA_FILES("local music",
    				"Lokale MP3",""),
    				
   HELP("Help",
    				"Hilfe",""),
    				
    ADD_APP("add new app",
    		"App hinzufügen",""),
    			   
    PASSWORD("password",
    		"Passwort",""),
    
    PASSWORD_REPEAT("repeat password",
    		"Passwort wiederholen",""),
    
    
    PASSWORD_CHANGE("change password",
    		"Passwort ändern",""),
    
    PASSWORD_SET("set password",
    		"Passwort setzen",""),
    
    /**
     * PASSWORD_INFO carries exactly the same two texts as PASSWORD_SET, yet the constants stay
     * distinct: PASSWORD_SET == PASSWORD_INFO is false while their getEnglisch() values are equal.
     * A lookup by displayed text cannot tell these two apart, and changing one with a setter
     * leaves the other as it was.
     */
    PASSWORD_INFO("set password",
    		"Passwort setzen",""),
    		    				
    EXPIRED("Expired",
    				"",""),
    			
    OBVIZO_SERVER("Acme Server",
    				"",""),
    			
 	MARK("remark",
    				"Merken",""),
    				
 	TOPLAYLIST("To playlist",
    			"",""),
    			
	DEFAULT_PLAYLIST_NAME("Example Playlist",
    			"",""),
    			    			    			    			  			    			   
	LAST_PLAYED("Last Played","Zuletzt gespielt", ""),
	
	LAST_LISTEN("Last Listen","Zuletzt gehört", ""),
	
	RECENT_PLAYED("Recent Played","Am häufigsten gespielt", ""),
	
	SHORTLIST("Shortlist","", ""),
	
	PLAY_SHORTLIST("Play Shortlist","", ""),
	
	/**
	 * In this run of playlist and shortlist actions the English text starts with a lower-case
	 * letter while the German starts with a capital, so the capitalisation a view receives differs
	 * between the two getters.
	 */
	CLEAR_SHORTLIST("clear shortlist","Shortlist leeren", ""),
	
	CLEAR_PLAYLIST("clear playlist","Playlist leeren", ""),
	
	DELETE_PLAYLIST("delete playlist","Playlist löschen", ""),
	
	RENAME_PLAYLIST("rename playlist","Playlist umbenennen", ""),
	
    EDIT_ENTRIES("Edit Entries",
    		"Einträge Bearbeiten",""),
    			
    RADIOFOLDER("Radio Recordings",
    			"Radio Aufnahmen",""),
    			
   COUNTRIES("Countries",
    			"Länder",""),
    			
    ADD_STATION("Add Station",
    			"Station hinzufügen",""),
    			 
    DESCRIPTION("Description",
    			"Beschreibung",""),
    			
    KEYWORDS("Keywords",
    			"Schlagworte",""),
    			
    FILENAME("Filename",
    			"Dateiname",""),
    
    /**
     * TITEL_AUFNAHME and SCHEDULE_TITLE share the English text schedule title but differ in German
     * (Name der Aufnahmeliste versus Titel Aufnahmeliste). Swapping one for the other changes only
     * what getDeutsch returns.
     */
    TITEL_AUFNAHME("schedule title",
    			"Name der Aufnahmeliste",""),
    
    SCHEDULE_RUNNING("schedule running",
    			"Aufnahme läuft",""),
    
    OBVIZO_RESET("Acme reset",
    			"Acme zurücksetzen",""),
    			
    HOME("Home",
    			"Home",""),
    			
    NEW_PLAYLIST("new playlist",
    			"Neue Playlist",""),
    			
   /**
    * All three arguments are empty here and for RECORDINGMODE_DISABLE, so every getter on them
    * returns "" unless a setter has stored something. The constants still exist, take part in
    * values() and have ordinals.
    */
   RECORDINGMODE_ENABLE("",
    				"",""),
    			    			    			    		
   RECORDINGMODE_DISABLE("",
    				"",""),
    				
    ENABLE("Enable",
    				"Freischalten",""),
    				
    BLACK("Black",
    				"Schwarz",""),
    				
    BLUE("Blue",
    				"Blau",""),
    				
    GREEN("Green",
    				"Grün",""),
    				
    FAVORIT("Favorite",
    				"Favorit",""),
    				
    SAVEON("save on",
    				"speichern auf",""),
    
    MORE("more",
    				"mehr",""),
    				
    ACCURACY("accuracy",
    			"Genauigkeit",""),
    			
    DISTANCE("distance",
    			"Entfernung",""),
    			
    TOTAL_SPEED("total speed",
    			"durchschnittliches Tempo",""),
    			
    /**
     * TOTAL_SPEED_SHORT repeats the English text of TOTAL_SPEED and shortens only the German one,
     * from 24 characters (durchschnittliches Tempo) to 16 (durchschn. Tempo). Choosing it over
     * TOTAL_SPEED therefore changes only German output.
     */
    TOTAL_SPEED_SHORT("total speed",
    			"durchschn. Tempo",""),
    			
    LAST_SPEED("current speed",
    			"aktuelles Tempo",""),
    			
    TIME("time",
    			"Zeit",""),
    			
    CONTINUE("continue",
    			"Weiter geht's",""),
    
     /**
      * Same pattern as TOTAL_SPEED_SHORT: CONTINUE and CONTINUE_NEXT both give continue in
      * English, and only the German differs, Weiter geht's against the shorter Weiter.
      */
     CONTINUE_NEXT("continue",
    			"Weiter",""),
    			
    /**
     * METERS, KILOMETERS and KILOMETERS_PER_HOUR hold unit words only, with no number or
     * placeholder inside the text.
     */
    METERS("meters",
    			"Meter",""),
    			
    KILOMETERS("kilometers",
    			"Kilometer",""),
    			
    KILOMETERS_PER_HOUR("kilometers per hour",
    			"Kilometer pro Stunde",""),
    			
    SPEAK_INTERVALL("speak intervall",
    			"Ansage Intervall",""),
    			
    PUBLISH("publish",
    			"Veröffentlichen",""),
    			
    PUBLISH_TRACK("publish track",
    			"Route veröffentlichen",""),
    			
    TRACKING("tracking",
    			"Tracking",""),
    			
    TRACKS_AROUND("tracks around",
    			"Routen in der Umgebung",""),
    			
    MY_TRACKS("my tracks",
    			"Meine Routen",""),
    			
    TRACK("track",
    			"Route",""),
    			
    TRACK_LENGTH("track length",
    			"Streckenlänge",""),
    			
    /**
     * SECTION_SPEED, SECTION_TIME and SECTION_DISTANCE name the same three measures (speed,
     * duration, distance) that the help paragraph TEXT_HELP_SECTION describes for a clicked track
     * section.
     */
    SECTION_SPEED("section speed",
    			"Abschnitts-Tempo",""),
    			
    SECTION_TIME("section time",
    			"Abschnitts-Zeit",""),
    			
    SECTION_DISTANCE("section distance",
    			"Abschnitts-Länge",""),
    			
    ACCEPT("accept",
    			"Akzeptieren",""),
    			
    CURRENT_STATIONS("currently playing",
    			"User hören gerade",""),
    			
   MY_STATIONS("my stations",
    			"Meine Stationen",""),
    
    STATION_BUTTON("station buttons",
    			"Stationstasten",""),
    			
    
    STATION_BUTTON_LIST("button list",
    			"Stationstasten List",""),
    			
    			
   FAVORITS("Favorites",
    			"Favoriten",""),
    			
    /**
     * CORRUPT_TITLE is a short plain-text label. The longer HTML notice for the same situation is
     * TEXT_FM_CORRUPT_STREAM further down, and editing one does not change the other.
     */
    CORRUPT_TITLE("can't play stream",
    			"Abspielen nicht möglich",""),
    			
    SOUND_VOLUME("sound volume",
    			"Lautstärke",""),
    			
    SCHEDULE_TITLE("schedule title",
    			"Titel Aufnahmeliste",""),

	CHOOSE_STATION("choose station",
    			"Station auswählen",""),
    			
	INSTALL_SIMPLERUN("install Simple Run",
    			"Simple Run installieren",""),
    
	HOME_SCREEN("home screen",
    			"Startseite",""),

   CREATE_SCHEDULE("new schedule",
    			"neue Aufnahme",""),
    
   NO_RECORDINGS("no recordings",
    			"keine Aufnahmen",""),
    			
   NO_RECORDINGS_FOUND("no radio recordings found",
    			"keine Aufnahmen gefunden",""),
    			
   /**
    * The German text ends with a space that the English one lacks. The space is part of the stored
    * value, so it counts in length() and in any equals comparison against another text.
    */
   NO_FAVORITS_FOUND("no station favorits found",
    			"keine Favoriten gefunden ",""),
    			
   I_AGREE("I agree",
    			"Ich stimme zu",""),
    			
  I_DISAGREE("I disagree",
    			"Ablehnen",""),
    
   TASK_LIST("task list",
    			"Task-List",""),
    
	GROUP_LIMIT("group limit",
    			"Gruppenlimit",""),
    		
   SINGLE_APP_LIMIT("single app limit",
    			"Einzellimit",""),

  	RESET_CONSUMED_MB("Reset consumed MB",
    			"Reset MB/Monat",""),

  	/**
  	 * The figure about 5 sec is literal text. The same five-second instruction appears again in
  	 * TEXT_CARE4KIDS_ADDALARM, so both have to be edited to keep them consistent.
  	 */
  	MESSAGE_CALL_APP("Switch for about 5 sec to desired app",
    			"Wechseln Sie für ca. 5 sec zur gewünschte App",""),

  	MESSAGE_RESET_CONSUMED_MB("Delete consumed MB for this month",
    			"Löscht die aktuell verbrauchten MB/Monat",""),

 	/**
 	 * Both texts carry the literal words FROM and TO, in the same order, so one substitution on
 	 * those tokens serves either language. Replacing FROM with 30 and TO with 60 yields 30 of 60
 	 * minutes per day consumed in English and 30 von 60 Minuten pro Tag verbraucht in German.
 	 * Neither token occurs anywhere else in either text, so the replacement hits only the intended
 	 * spots.
 	 */
 	MESSAGE_CONSUMED_MINUTES("FROM of TO minutes per day consumed",
    			"FROM von TO Minuten pro Tag verbraucht",""),

 	/**
 	 * Uses the same FROM and TO tokens as MESSAGE_CONSUMED_MINUTES. Replacing them with 250 and
 	 * 1000 gives 250 of 1000 MB per month consumed, or 250 von 1000 MBytes pro Monat verbraucht.
 	 * The German unit MBytes contains no upper-case TO, so a replacement of TO leaves it intact.
 	 */
 	MESSAGE_CONSUMED_BYTES("FROM of TO MB per month consumed",
    			"FROM von TO MBytes pro Monat verbraucht",""),
    			
    /**
     * Gives the same instruction as the FAQ text TEXT_SCHEDULE_ADD, once as a plain one-line
     * notice and once as an HTML question and answer.
     */
    MESSAGE_CREATE_SCHEDULE("Please click 'plus'-symbol on action bar",
    			"Bitte klicken Sie auf das 'Plus'-Symbol in der Action-Bar",""),
    			
    MESSAGE_NETWORK_ERROR("error while connecting server. Please try again later ...",
    			"Es konnte keine Verbindung zum Server hergestellt werden. Bitte versuchen Sie es später nochmal ...",""),
    			
   MESSAGE_SYNC_SERVER("synchronizing with server",
   			"Synchronisiere mit Server",""),
   			
   MESSAGE_MISSING_FIELDS("please fill missing limits",
   			"Bitte geben Sie ein Limit + Alarmtext an",""),
   			
   /**
    * MESSAGE_MISSING_TITLE, MESSAGE_MISSING_STATION and MESSAGE_MISSING_ENTRIES each name one
    * required input and the control to click for it. Together they cover the three items that
    * TEXT_SCHEDULE_INFO lists: a title, a station and a date.
    */
   MESSAGE_MISSING_TITLE("missing title - click on title-button",
   			"Fehlender Titel - bitte klicken Sie auf den 'Titel'-Button",""),
   			
   MESSAGE_MISSING_STATION("missing station - click on station-button",
   			"Fehlende Station - bitte klicken Sie auf den 'Station'-Button",""),
   			
   MESSAGE_MISSING_ENTRIES("missing start-date/time - click on a date field in the calendar",
   			"Fehlende Startzeit - bitte klicken Sie auf ein Datums-Feld im Kalender",""),
   			
   MESSAGE_SCHEDULE_SAVED("schedule saved",
   			"Änderungen wurden gespeichert",""),
   			
   MESSAGE_SCHEDULE_DELETED("delete schedule",
   			"Liste wurde gelöscht",""),
   			
   MESSAGE_SCHEDULE("scheduled recording",
   			"automatische Aufnahme",""),
   			
   MESSAGE_STOP_RECORDING("really stop recording?",
   			"Aufnahme wirklich abbrechen?",""),
   			   			   			
	MESSAGE_START_WITH_PLAY("press 'play' to start station",
   			   "Klicken Sie auf 'Play' zum Starten",""),
   			   			   			   	
   MESSAGE_START_IN_PAST("the start date is in the past",
   			   "Das Startdatum liegt in der Vergangenheit",""),
   			   			   			   				   
   /**
    * The 6-hour figure is literal text in both languages and is tied to no field here. It appears
    * as well in QUICK_SYNC, TEXT_SYNC_DURATION, TEXT_UPGRADE_FULL_VERSION3_TRACKER and
    * TEXT_UPGRADE_FULL_VERSION4_RADIO, so changing the figure means editing each of these strings.
    */
   MESSAGE_START_FULLVERSION("light-version: no start-date > 6 hours allowed",
   			   "Light-Version: kein Start-Termin > 6 Stunden erlaubt",""),
   			   
   MESSAGE_CHROMECAST_FULLVERSION("chromecast mp3 only in full version - click here",
   			   "Chromecast MP3 nur in Vollversion - klicken Sie hier",""),
   			   
   MESSAGE_PASSWORD_MISSING("please enter password",
   			   "Bitte geben Sie ein Passwort an",""),
  
   MESSAGE_PASSWORD_MATCH("password doesn't match",
   			   "Passwörter stimmen nicht überein",""),
   			   
   MESSAGE_PASSWORD_INVALID("invalid password",
   			   "ungültiges Passwort",""),
   			   
   MESSAGE_PASSWORD_CHANGED("password changed",
   			   "Passwort wurde geändert",""),
   			   
   MESSAGE_PASSWORD_LOGIN("please login before change password",
   			   "Bitte melden Sie sich zunächst über 'Login' an",""),
   			   
   			   			   			   			      
   MESSAGE_CANT_SAVE("can't save MP3 file",
   			   "MP3 kann nicht gespeichert werden",""),
   			   
    /**
     * SHARE and RECOMMEND both give share in English but differ in German (Senden an versus
     * Empfehlen), so the two are told apart only through getDeutsch.
     */
    SHARE("share",
    			"Senden an",""),
    
                        
    QUANTITY("quantity",
    			"Anzahl",""),
    
     SYNCHRONIZE("synchronize",
    			"Synchronisieren",""),
   
    MY_SYNCS("my sync's",
    			"Meine Sync's",""),
    			
    VALID_UNTIL("valid until",
    			"gültig bis",""),
    			
    VALID_FROM("valid from",
    			"gültig von",""),
    			
    TRACKS_FROM("tracks from",
    			"alle Ergebnisse ab",""),
    			
    VALIDITY("validity",
    			"Gültigkeit",""),

    HOURS("hours",
    			"Stunden",""),

    DAY("day",
    			"Tag",""),
   
   DAYS("days",
			  "Tage",""),

	UNLIMITED("unlimited",
				"unbegrenzt",""),

  	YEAR("year",
			   "Jahr",""),

	NOW("now",
               "jetzt",""),

    TODAY("today",
			"heute",""),
			    
   YESTERDAY("yesterday",
			"gestern",""),

	LAST_7_DAYS("last 7 days",
			"letzten 7 Tage",""),
			    
	NEW_SYNC("new sync",
			"Neuer Sync",""),
					
	SYNC_REQUEST("sync request",
			"Sync Anfrage",""),
					
	QUICK_SYNC("new 6 hour sync",
			"neuer 6 Stunden Sync",""),

	SIMPLE_TRACKER("Simpe Run",
			"",""),
	

   SCHEDULES("schedules",
    			"Aufnahmelisten",""),

   /**
    * SCHEDULES and SCHEDULES_TITLE repeat one English word and differ in German (Aufnahmelisten
    * versus Aufnahmen), following the same pattern as TOTAL_SPEED and TOTAL_SPEED_SHORT.
    */
   SCHEDULES_TITLE("schedules",
    			"Aufnahmen",""),

   MY_SCHEDULES("my schedules",
    			"Meine Aufnahmelisten",""),
			    
   PUBLIC_SCHEDULES("public schedules",
    		"Öffentliche Aufnahmelisten",""),
                    
   /**
    * The seven S_ weekday constants are declared consecutively from Monday to Sunday, so the
    * difference between two of their ordinals equals the number of days between them. For example,
    * S_SUNDAY.ordinal() minus S_MONDAY.ordinal() is 6. Putting a constant between them would break
    * that arithmetic.
    */
   S_MONDAY("Mo.",
   				"",""),
                    
   S_TUESDAY("Tu.",
    			"Di.",""),
                    
   S_WEDNESDAY("We.",
    			"Mi.",""),
	
	S_THURSDAY("Th.",
    			"Do.",""),

   S_FRIDAY("Fr.",
   		"",""),
                    
   S_SATURDAY("Sa.",
   		"",""),
                    
   S_SUNDAY("Su.",
    			"So.",""),
                  			  				    	   
   /**
    * GREAT_BRITAIN through OTHER form one contiguous run of region labels that ends with ALL and
    * OTHER. A region added before ALL keeps those two entries last among the regions in values()
    * order.
    */
   GREAT_BRITAIN("United Kingdom",
    			"Groß Britannien",""),
   			    	   			    
   FRANCE("France",
    			"Frankreich",""),
    			    
   USA("USA",
    			"USA",""),
    			
   GERMANY("Germany",
    			"Deutschland",""),
    			
   CANADA("Canada",
    			"Canada",""),
    
  	SPAIN("Spain",
    			"Spanien",""),

	NETHERLANDS("Netherlands",
    			"Niederlande",""),
    			    			    			    
	CHINA("China",
			   "China",""),
				  
	AMS("South-America",
	"Südamerika",""),

	AMC("Central-America, Caribbean", 
	"Mittelamerika, Karibik",""),

	ALL("All",
    			"Alle",""),
   
   OTHER("Other",
	   "Andere",""),
   			   			    			    			    			    			    			    	    

   ADVANCED_SEARCH("",
	   "",""),
    			    			    			    			    			   			    
   
   REFRESH_OBVIZO_FM("",
   			           "",""),
   			    			    			    			    			    			    
   REFRESH_LOCAL_MEDIA("",
   			           "",""),
   
    RECOMMEND("share",
   			           "Empfehlen",""),
   RECOMMENDED_STATIONS("",
   			           "",""),
   /**
    * START_TIME through UNTIL label the fields of a timed entry. NO_REPEAT, EVERY_DAY and
    * EVERY_WEEK are the three repetition wordings. DURATION and DURATION_IN_MINUTES differ only in
    * naming the unit, and neither carries a number or placeholder.
    */
   NEW_FOLDER("New Folder",
   			           "",""),
   START_TIME("start time",
			           "Startzeit",""),
   DURATION("duration",
			           "Dauer",""),
   DURATION_IN_MINUTES("duration in minutes",
			           "Dauer in Minuten",""),
   NO_REPEAT("no repetition",
			           "kein Wiederholungstermin",""),
   INTERVAL("interval",
			           "Intervall",""),
   EVERY_DAY("every day",
			           "jeden Tag",""),
   EVERY_WEEK("every week",
			           "jede Woche",""),
   UNTIL("until",
			           "bis",""),
   /**
    * The English footer ends in a colon and a space, the German one in a bare colon. Appending a
    * directory name such as music gives Save in: music in English but Speichern in:music in
    * German.
    */
   CONFIG_DIRPICKER_FOOTER("Save in: ",
                           "Speichern in:",""),
   CONFIG_DIRPICKER_HEADER("-+Configuration Directory",
                           "Konfigurationsverzeichnis",""),
   LOCAL_DIRPICKER_HEADER("Choose Media Directory",
                           "Medienverzeichnis auswählen",""),
   /**
    * Shows the same spacing difference as CONFIG_DIRPICKER_FOOTER: the English Dir.: is followed
    * by a space, while the German Verzeichnis: is not.
    */
   LOCAL_DIRPICKER_FOOTER("Dir.: ",
                           "Verzeichnis:",""),
   CHOOSE_CONFIGDIR("Choose Config Directory",
                           "Konfigurationsverzeichnis auswählen",""),
   INSERT_TO("insert to",
                           "Einfügen in",""),
   MEDIA_SEARCHVIEW("",
                           "",""),
   /**
    * This short label offers the same step that TEXT_BANNER3, TEXT_UPGRADE_FULL_VERSION8_TRACKER
    * and TEXT_UPGRADE_FULL_VERSION10_RADIO describe in sentence form.
    */
   UPGRADE_FULLVERSION("Upgrade to full version",
                           "Aktivieren Vollversion",""),
   COVERART("Cover art",
                           "Album Cover",""),
    
   ADVERTISING("advertising",
                           "Werbung",""),

    MORE_APPS("more apps",
                            "mehr Apps",""),
    
     SHOP_NAVIGATOR("Shop Navigator",
     					"Shop Navigator",""),
     					
  /**
   * Its German text equals that of MESSAGE_SHOP_NAVIGATOR, but the English texts differ by one
   * trailing space, which MESSAGE_SHOP_NAVIGATOR has. As a result, getDeutsch values compare equal
   * while getEnglisch values do not.
   */
  SHOP_NAVIGATOR_DETAIL("the shopping list with navigation assistance through the supermarket",
     					"die Einkaufsliste mit Routenplaner durch den Supermarkt",""),

  ACTIVATE("activate",
   			           "aktivieren",""),
   			           
  SEARCH_FILTER("Search filter",
   			           "Suchfilter",""),
   			    			    			    			    			    			    			    			    			    
   DEACTIVATE("deactivate",
    			           "deaktivieren",""),
  
   ACTIVE("active",
  	 					"aktiv",""),
  	 					
   DEACTIVE("deactive",
  	 					"deaktiv",""),
  
  FEEDBACK("Feedback & missing stations",
  	 		  "Feedback & fehlende Stationen",""),
  	
  MP3_FOLDER("MP3 folder",
  	 		  "MP3 Ordner",""),
  	 		  
   CUT_MP3("cut mp3",
  	 		  "MP3 Schneiden",""),
   
   /**
    * CUT and CUT_MP3 share the English text cut mp3. Only the German distinguishes them, as
    * Schneiden versus MP3 Schneiden.
    */
   CUT("cut mp3",
   	 		  "Schneiden",""),
   
    /**
     * Names the same combined feature (a sleep timer that saves before shutdown) as
     * MESSAGE_ACTIVATE_TIMER_SAVE and TEXT_UPGRADE_FULL_VERSION9_RADIO, each worded differently.
     */
    SLEEP_SAVE("Sleep Timer and save mp3",
    	  "Sleep Timer incl. Speichern",""),
    
     REMOVE_SCHEDULE("remove schedule",
    	  "Aufnahmeliste löschen",""),
   
   SHOW_MP3("show mp3",
    	  "MP3's anzeigen",""),
    	  
    /**
     * MAX_MB and MINUTES_PER_DAY use the same units (MB per month, minutes per day) as
     * MESSAGE_CONSUMED_BYTES and MESSAGE_CONSUMED_MINUTES, which report consumption against such
     * limits.
     */
    MAX_MB("mbytes per month",
    	  "Megabytes pro Monat",""),
    	  
    MINUTES_PER_DAY("minutes per day",
    	  "Minuten pro Tag",""),
    	  
    LIMIT_FOR("limits for",
    	  "Limits für",""),
    		  
    /**
     * The English text ends with a space and the German one does not; START_SCAN below has the
     * same trailing space in English. Both spaces are part of the stored values.
     */
    LIMIT_GROUP("limit for app group ",
    	  "Limit für die App-Gruppe",""),
    		  
   START_SCAN("scan local music files ",
    	  "Scannen nach lokalen Musikdateien",""),
    		  
   ALARM_TEXT("alarm text",
    	  "Alarm Text",""),
   
   ALARM_INTERVAL("alarm interval",
    	  "Alarm Intervall",""),
   
   ALARM_INTERVAL_SEC("alarm interval in seconds",
    	  "Alarm Intervall in Sekunden",""),
    		  
 /**
  * Each non-empty QUESTION_ constant is a yes/no prompt containing a question mark in both
  * languages. QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED and QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL
  * are empty in both.
  */
 QUESTION_ENTRY_REMOVED("really delete entry?",
    	  "Eintrag wirklich löschen?",""),

   QUESTION_ENTRIES_REMOVED("really delete entries?",
    	  "Einträge wirklich löschen?",""),
    		  
 QUESTION_SCHEDULE_REMOVED("really delete schedule?",
    	  "Aufnahmeliste wirklich löschen?",""),
    		  
 QUESTION_FOLDER_REMOVED("really delete folder with content?",
    	  "Ordner incl. Inhalt wirklich löschen?",""),
 QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED("",
    	  "",""),
 QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL("",
    	  "",""),
    		  
 /**
  * The file suffix '..old.mp3' is literal text inside both languages. Nothing here ties it to an
  * actual file name.
  */
 QUESTION_CUT_MP3("cut MP3? - original saved at '..old.mp3'",
    	  "MP3 Schneiden? - Original findet sich unter '..old.mp3'",""),

  QUESTION_CLOSE_PLAYER("close recorder?",
    	  "Player beenden?",""),
    		  
  QUESTION_PUBLISH_TRACK("publish track?",
    	  "Route veröffentlichen?",""),
   
  QUESTION_ACCEPT_SYNC_REQUEST("Do you accept this sync request?",
    	  "Möchten Sie die Synchronisations-Anfrage akzeptieren? ",""),
    
  QUESTION_EXIT_WITHOUT_SAVING("exit without saving?",
    	  "Verlassen ohne zu speichern?",""),
 
  QUESTION_SHOW_COVERART("show cover art in recorder?",
    	  "Anzeige Album Cover im Player?",""),
  /**
   * Although it carries the TEXT_ prefix, this text has no HTML markup, unlike most TEXT_
   * constants that follow, and it repeats the 6-hour limit stated elsewhere.
   */
  TEXT_SYNC_DURATION(
    	"please note: in the light version, the sync-token are valid for a maximum of 6 hours ",
    	    "Bitte berücksichtigen Sie: In der Light-Version beträgt die die maximale Synchronizationsdauer 6 Stunden",""),
    	     
   TEXT_EXPIRED_VIEW(
    	"",
    	    "",""),
    	        	     
   /**
    * Line breaks here are \n characters, not <br/> tags as in most TEXT_ paragraphs. The text
    * breaks only where newlines are honoured, and an HTML rendering would collapse them into
    * spaces.
    */
   TEXT_FIRSTRUN_VIEW(
    	"Welcome \nTo listen and to save Internet-Radio-Streams, you need some temporary space on your device. I recommend to leave about 100 MB free space on the SD-Card. ",
    	    "Herzlich Willkommen \nUm Internet-Radio-Streams hoeren und speichern zu koennen, wird temporaerer Speicherplatz auf der SD-Card benoetigt. \nIch empfehle hier, so um die 100 MB freizuhalten. ",""),
    	    
 /**
  * An HTML fragment: <b> marks the heading and <br/> forces each line break. The 50 MB minimum and
  * 100 MB recommendation are literal numbers, and the 100 MB figure also appears in
  * TEXT_FIRSTRUN_VIEW and TEXT_NOSDCARD_VIEW.
  */
 TEXT_NOTENOUGH_SPACE(
    	"<b>Not enough space</b> <br/><br/>the recorder needs at least 50 MB <br/>temporary space on the SD-Card. <br/> (Recommended are 100 MB). <br/><br/>Please delete some files from  <br/>your Card and start again. ",
    	    "<b>Nicht genügend Speicherplatz</b> <br/><br/>Der Player benötigt mindestens 50 MB <br/>temporären Speicherplatz auf der SD-Karte. <br/> (Empfehlen würde ich 100 MB). <br/><br/>Bitte nicht benötigte Dateien löschen <br/>und erneut starten. ",""),
    	    
        TEXT_FIRSTUPDATE_VIEW(
    	"",
    	    "",""),
    	            	        	    
        TEXT_REFRESH_OBVIZO(
    	"",
    	    "",""),
    	    
        TEXT_SERVERINTRO_VIEW(
    	"",
    	    "",""),
    	    
       /**
        * Uses \n like TEXT_FIRSTRUN_VIEW, not HTML. The German text ends with several spaces that
        * are part of the stored value.
        */
       TEXT_NOSDCARD_VIEW(
    	"the recorder needs some space for temporary files. \nPlease choose a media (for example a SDCARD) with about 100 MB free space ",
    	    "Der Player benötigt einigen Platz für temporäre Dateien. \nBitte wählen Sie ein Medium (z.Bsp. SDCARD) aus, welches über ca. 100 MB freien Speicher verfuegt.   ",""),
    	    
      TEXT_FM_ADDSTATION_VIEW(
    	"",
    	    "",""),
    	    
    	      TEXT_FM_CORRUPT_STREAM(
    	"<b>stream problem</b><br/> This station is currently not   available.  Please try again later. <br/><br/>",
    	    "<b>Stream Problem</b><br/>Die ausgewählte Station ist zurzeit nicht erreichbar. Bitte versuchen Sie es später noch einmal. <br/> <br/> ",""),
    	        	    
     /**
      * The German text contains a paragraph and a web address that the English one does not. The
      * two are separate texts rather than sentence-for-sentence translations, so editing one does
      * not tell you what to change in the other.
      */
     TEXT_DISCLAIMER(
    	"This app allows you to create recordings of radio broadcasts.<br/><br/> This is legal, as long as you are with all applicable copyright and other laws.<br/><br/> You may not redistribute, transmit, assign, sell, broadcast, rent, share, lend,  license or otherwise transfer or use the recorded Content. <br/><br/> ",
    	    "Diese App gestattet es, Aufnahmen von Radiosendungen zu erstellen.<br/><br/>Dies ist legal, solange Sie sich an alle anwendbaren Urheberrechts- und andere Gesetze halten. Für Deutschland gilt <br/><br/><b>http://www.gesetze-im-internet.de/urhg/</b> <br/><br/> Sie stimmen zu, die aufgenommenen Inhalte ausschließlich für den privaten und nicht-gewerblichen Gebrauch zu nutzen.<br/><br/> Sie dürfen die Inhalte nicht weiterverbreiten, übermitteln, abtreten, verkaufen, ausstrahlen, vermieten, teilen, verleihen, lizenzieren oder in sonstiger Weise übertragen oder nutzen   <br/>",""),
            
        TEXT_FM_CORRUPT_NETWORK(
    	"<b>network problem</b><br/>not enough network-bandwidth available. <br/>Like youtube and other streaming-apps, internet radio  needs a lot of bandwidth. If possible, try wifi.",
    	    "<b>Netzwerk Problem</b><br/>nicht genügend Netzwerk-Bandbreite vorhanden. <br/>Ähnlich wie 'Youtube' und andere Streaming-Apps, benötigt Internet Radio leider eine gute Netzverbindung. <br/>Falls möglich, bitte WLAN benutzen. <br/>",""),
 
      /**
       * Both languages point to the same web address. That address appears again in
       * TEXT_FM_CORRUPT_FEEDBACK and TEXT_SCHEDULE_PROBLEM, so changing it means editing five
       * strings.
       */
      TEXT_NO_RECORDING(
    	"no recordings found. <br/> if this message appears after a recording, something went wrong. Have a look at <br/> <br/><b>http://support.example/trouble_en.xhtml</b> <br/><br/>to find more information about the usual problems   <br/>",
    	    "Es sind keine Aufnahmen vorhanden. <br/> Erscheint diese Meldung nach Aufnahmeende, ist etwas schief gelaufen Unter <br/><br/><b>http://support.example/trouble_en.xhtml</b> <br/><br/>finden sich mehr Informationen zu den üblichen Problemen.<br/> ",""),
      
      TEXT_FM_CORRUPT_FEEDBACK(
    	"Have a look at some trouble-shooting hints on <br/> <b>http://support.example/trouble_en.xhtml</b> <br/><br/>If there other problems, feel free to leave a comment.   <br/>You can find my answers to your comments at<br/><b>https://mobile.twitter.com/exampleradio/tweets</b>  <br/>",
    	    "Weitere Hinweise finden sich unter <br/> <b>http://support.example/trouble_en.xhtml</b> <br/><br/>Falls das nicht hilft, könnt ihr hier Fragen stellen. Die Antworten findet ihr auf<br/><b>https://mobile.twitter.com/exampleplayer/tweets</b> <br/>",""),
	
	TEXT_RELEASE_NOTES_VIEW(
    	"",
    	    "",""),
	TEXT_CORRUPT_VIDEO_VIEW(
    	"",
    	    "",""),
	
	/**
	 * TEXT_FEEDBACK, TEXT_FEEDBACK_DALDEMEX and TEXT_FEEDBACK_CARE4KIDS share one sentence
	 * structure and differ in the address they end with; the last also leaves out the mention of
	 * missing stations. The addresses stand as plain text, not inside <a> elements.
	 */
	TEXT_FEEDBACK(
	  "Feel free to leave missing stations, critics, suggestions, etc ...     <br/>You can find my answers to your comments at<br/><br/>https://mobile.twitter.com/exampleradio/tweets  <br/>",
      "Hier könnt ihr alles loswerden <br/> (fehlende Stationen,Lob+Kritik,Fehlerhinweise,  Vorschläge, usw.) <br/>Meine Antworten zu den Feedbacks  findet ihr auf <br/> <br/> https://mobile.twitter.com/exampleplayer/tweets <br/>",""),
    	    
   	TEXT_FEEDBACK_DALDEMEX(
    	"Feel free to leave missing stations, critics, suggestions, etc ...     <br/>You can find my answers to your comments at<br/><br/>https://plus.google.com/u/0/communities/100000000000000000001  <br/>",
    	    "Hier könnt ihr alles loswerden <br/> (fehlende Stationen,Lob+Kritik,Fehlerhinweise,  Vorschläge, usw.) <br/>Meine Antworten zu den Feedbacks  findet ihr auf <br/> <br/> https://plus.google.com/u/0/communities/100000000000000000002 <br/>",""),
	
	TEXT_FEEDBACK_CARE4KIDS(
    	"Feel free to leave critics, suggestions, etc ...     <br/>You can find my answers to your comments at<br/><br/>https://plus.google.com/u/0/communities/100000000000000000003  <br/>",
    	    "Hier könnt ihr alles loswerden <br/> (Lob+Kritik,Fehlerhinweise,  Vorschläge, usw.) <br/>Meine Antworten zu den Feedbacks  findet ihr auf <br/> <br/> https://plus.google.com/u/0/communities/100000000000000000004 <br/>",""),
	
	
	/**
	 * The web addresses inside this HTML are plain text, not <a> elements. The last address
	 * differs between the English and German versions, while the others match.
	 */
	TEXT_HELP(
    	"<b>     Help </b><br/><br/>a short introduction <br/>http://www.youtube.com/watch?v=EXAMPLEVID1 <br/><br/>how to convert a video <br/>http://www.youtube.com/watch?v=EXAMPLEVID2 <br/><br/>frequently asked questions <br/>http://faq.example/faq.seam <br/><br/>Acme on Twitter <br/> https://mobile.twitter.com/exampleradio/tweets <br/><br/>Or just send your questions / comments <br/>with the feedback button below  <br/>",
    	    "<b>     Hilfe </b><br/><br/>Eine kurze Einführung <br/>http://www.youtube.com/watch?v=EXAMPLEVID1 <br/><br/>Wie konvertiere ich ein Video <br/>http://www.youtube.com/watch?v=EXAMPLEVID2 <br/><br/>Häufige Fragen <br/>http://faq.example/faq.seam <br/><br/>Acme auf Twitter <br/> http://social.example/exampleplayer <br/><br/>Oder nutzt für Fragen + Anmerkungen <br/>den Feedback-Knopf weiter unten  <br/>",""),
    	   
   	 TEXT_HELP_PIN(
    	"<b>pin-symbol </b><br/>drag the pin, to change position. This is useful if the GPS position is inaccurate. Distance and speed are automatically adjusted.With a <b>click</b> you get a Streeview of the position, if it is available.  ",
    	    "<b>Pin-Symbol </b><br/>ziehen Sie das Pin-Symbol an eine beliebige Stelle, um die Position zu verändern.Dies ist sinnvoll, wenn die GPS-Position ungenau ist. Entfernung und Geschwindigkeit werden automatisch angepaßt. Mit einem <b>Klick</b> auf das PIN-Symbol erhalten Sie - soweit vorhanden - eine Streetview Ansicht der Position <br/>",""),
		
	  TEXT_HELP_SECTION(
    	"<b>Section-Info</b><br/>Get the distance, duration and speed of the track-section by a click on a section line. <br/>",
		"<b>Abschnitts-Info</b><br/>Mit einem Klick auf einen beliebige Linie der Strecke erhalten Sie eine Information über Länge, Dauer und Geschwindigkeit des Strecken Abschnitts. <br/>",""),
		
	  TEXT_HELP_INFO(
    	    	"<b>Track-Info</b><br/>Get the track distance, duration and speed by a click on the info-icon. <br/>",
    	    	    "<b>Strecken-Info</b><br/>Mit einem Klick auf das Info-Symbol erhalten Sie Informationen über Länge, Dauer und Geschwindigkeit der Gesamtstrecke. <br/>",""),
  	    	   	    	   
    /**
     * Carries nearly the same English text as TEXT_PUBLISH further down, but adds a bold heading;
     * the two are independent constants and must be edited separately.
     */
    TEXT_HELP_PUBLISH(
    	    	"<b>publish track</b><br/>Publish this track as a tip for 'Simple Run' user in your neighborhood <br/>Activation is anonymous and can be reversed in the app.",
    	    	    	"<b>Strecke veröffentlichen</b><br/>Mit einem Klick können Sie diese Route als Tipp für andere 'Simple Run' Benutzer  veröffentlichen. Die Freischaltung erfolgt anonym und kann in der App wieder rückgängig gemacht werden. <br/>",""),
    	    	   				
	 /**
	  * TEXT_NOPREMIUM_HEADLINE, TEXT_NOPREMIUM_INTRO and TEXT_NOPREMIUM_END read as one notice in
	  * that order. The intro ends with two <br/> tags, so the end text can follow it directly. The
	  * headline uses the same English words in both languages.
	  */
	 TEXT_NOPREMIUM_HEADLINE(
			"Premium feature",
    	    "Premium feature",""),
	
    TEXT_NOPREMIUM_INTRO(
			"Sorry, this is a premium feature .. <br/><br/> ",
    	    "Dies ist leider ein Premium Feature .. <br/><br/> ",""),

	TEXT_NOPREMIUM_END(
	    	"More premium features are: <br/>  - unlimited radio recording",
            "Die premium Version enthält: <br/>  - unlimitierte Radio-Aufnahmen",""),
     
	TEXT_OBVIZO_UPDATE(
		"a new version is availabe on Google Play.<br/><br/>Please update ...",
        "Eine neue Version steht auf Google-Play zur Verfügung.<br/><br/>Bitte führen Sie ein Update durch ...",""),
   			
   	 TEXT_SHOPPING(
			"Are you also tired of running, crisscrossing the supermarket, because you just do not know anymore where is the milk, or just the shopping list is sorted incorrectly? <br/>This helps the Shop Navigator, a shopping list with integrated route planner for the supermarket.Integrate this app with a few clicks <br/><br/>",
            "Sind Sie es auch leid, kreuz und quer durch den Supermarkt zu laufen, weil Sie gerade nicht mehr wissen, wo die Milch steht oder einfach der Einkaufzettel falsch sortiert ist? <br/> Hier hilft Acme's Shop Navigator, ein Einkaufszettel mit integriertem Routenplaner für den Supermarkt. <br/><br/> Integrieren Sie mit wenigen Clicks diese App in den Player",""),
  
	 /**
	  * The &nbsp; runs indent the continuation lines of each bullet in an HTML rendering; plain
	  * spaces there would collapse into one. The English and German versions list different
	  * features, so they are two separate texts rather than line-by-line translations.
	  */
	 TEXT_SIMPLE_RADIO(
			"Simple Radio is an internet radio recorder with thousands of radio stations worldwide, including <br/><br/>- record internet radio stream<br/>&nbsp;&nbsp;&nbsp; to your SD Card for<br/>&nbsp;&nbsp;&nbsp; later listening.<br/>- chromecast-Support: cast radio to chromecast<br/>- cut functionality for<br/>&nbsp;&nbsp;&nbsp; recorded mp3's.<br/>- timeshift functionality <br/>- sleeptimer <br/>",
           "Simple Radio ist ein Internet Radio Player mit den folgenden Features: <br/><br/>- große Senderauswahl vor allem an <br/>&nbsp;&nbsp;&nbsp;deutschen Stationen<br/>- Chromecast-Support: Radio-Sendungen<br/>&nbsp;&nbsp;&nbsp;können über Chromecast abgespielt werden<br/>- Radiosendungen können als<br/>&nbsp;&nbsp;&nbsp;mp3 abgespeichert werden.<br/>- zeitgesteuerte Radioaufnahme<br/>- via 'Timeshift' kann man innerhalb<br/>&nbsp;&nbsp;&nbsp;der gerade gehörten Sendung<br/>&nbsp;&nbsp;&nbsp;zurückspringen.<br/>- Speichern der Lieblingssender<br/>&nbsp;&nbsp;&nbsp;über Stationstasten <br/>- Sleeptimer <br/>",""),

         /**
          * The English text is identical, character for character, to that of TEXT_SIMPLE_RADIO.
          * Only the German text differs, adding introductory paragraphs before the same feature
          * list.
          */
         TEXT_SIMPLE_RADIO_CARE4KIDS(
			"Simple Radio is an internet radio recorder with thousands of radio stations worldwide, including <br/><br/>- record internet radio stream<br/>&nbsp;&nbsp;&nbsp; to your SD Card for<br/>&nbsp;&nbsp;&nbsp; later listening.<br/>- chromecast-Support: cast radio to chromecast<br/>- cut functionality for<br/>&nbsp;&nbsp;&nbsp; recorded mp3's.<br/>- timeshift functionality <br/>- sleeptimer <br/>",
           "Simple Radio ist ein Internet Radio Player mit Aufnahmefunktion. <br/><br/>Kinder können damit kostenlos und legal Musik, Hörspiele und Kindersendungen aus dem Radio aufnehmen.<br/><br/> Der Player enthält die folgenden Features: <br/><br/>- große Senderauswahl vor allem an <br/>&nbsp;&nbsp;&nbsp;deutschen Stationen<br/>- Chromecast-Support: Radio-Sendungen<br/>&nbsp;&nbsp;&nbsp;können über Chromecast abgespielt werden<br/>- Radiosendungen können als<br/>&nbsp;&nbsp;&nbsp;mp3 abgespeichert werden.<br/>- zeitgesteuerte Radioaufnahme<br/>- via 'Timeshift' kann man innerhalb<br/>&nbsp;&nbsp;&nbsp;der gerade gehörten Sendung<br/>&nbsp;&nbsp;&nbsp;zurückspringen.<br/>- Speichern der Lieblingssender<br/>&nbsp;&nbsp;&nbsp;über Stationstasten <br/>- Sleeptimer <br/>",""),
	 	
	 TEXT_SIMPLE_RUN(
			"This app is a useful fitness helper for running or cycling. It tracks and stores your personal workouts.<br/>A live synchronization between multiple devices is possible.<br/>  You can see track-tipps of other 'Simple Run' users around your location <br/><br/>",
			"Dieser praktische Fitness-Helfer unterstützt Sie beim Laufen oder Radfahren. Die zurückgelegten Strecken werden gespeichert und auf Google Maps bzw. Streetview dargestellt. <br/>Eine Live-Synchronisierung zwischen mehreren Geräten ist möglich.  Darüberhinaus finden Sie in der App Streckenempfehlungen von 'Simple Run'-Benutzern aus Ihrer Umgebung <br/><br/>",""),

	  /**
	   * TEXT_BANNER1 ends with a colon and announces two options; TEXT_BANNER2 and TEXT_BANNER3
	   * hold those two options. The five-click and one-per-hour figures in TEXT_BANNER2 recur in
	   * TEXT_BANNERHELP and MESSAGE_BANNER_LEFT.
	   */
	  TEXT_BANNER1(
			"Unfortunately, this app is also funding on advertising.   <br/>If this bothers, you can do two things:",
			"Leider finanziert sich auch diese App über Werbung.   <br/>Falls dies stört, können Sie 2 Dinge tun:",""),
	  
	  TEXT_BANNER2(
			"after 5 banner-clicks advertising is automatically switched off Please click only 1 banner per hour",
			"nach 5 Banner-Clicks wird die Werbung automatisch abgeschaltet. Bitte klicken Sie dabei nur einen Banner pro Stunde",""),
	  
	  TEXT_BANNER3(
			"upgrade to full version  ",
			"Nehmen Sie einen Upgrade auf die Vollversion vor. ",""),
	  
	  /**
	   * This shared heading introduces two numbered lists, _TRACKER items 2 to 8 and _RADIO items
	   * 2 to 10. Because they are declared in number order, values() yields each list in its
	   * numbering, with the tracker list first.
	   */
	  TEXT_UPGRADE_FULL_VERSION1(
			"You are currently using the light version of the app. With this release, the following restrictions are associated:",
			"Sie benutzen zurzeit die Light-Version der App. Mit dieser Version sind folgende Einschränkungen verbunden: ",""),

	  TEXT_UPGRADE_FULL_VERSION2_TRACKER(
			"after 2 days of banner advertising appears",
			"ab dem 2. Tag erscheint Bannerwerbung",""),

	  TEXT_UPGRADE_FULL_VERSION3_TRACKER(
			"Sync's between devices are only valid for 6 hours",
			"Sync's zwischen verschiedenen Geräten sind nur 6 Stunden gültig.",""),

	  TEXT_UPGRADE_FULL_VERSION4_TRACKER(
			"you can't increase speak-interval",
			"Das Ansage-Intervall kann nicht erhöht werden",""),

	  TEXT_UPGRADE_FULL_VERSION5_TRACKER(
			"no timeshift available while listening to the radio. ",
			"die 'Timeshift'-Funktion beim Radiohören ist nicht aktiv",""),

	  TEXT_UPGRADE_FULL_VERSION6_TRACKER(
			"no cut-functioniality for mp3-recordings available ",
			"die 'Schneide'-Funktion für aufgenommene MP3's ist nicht aktiv",""),

	  TEXT_UPGRADE_FULL_VERSION7_TRACKER(
			"no tv-station (audio-stream) available  ",
			"Audio-Streams von TV-Sendern werden nicht abgespielt",""),
		
	  TEXT_UPGRADE_FULL_VERSION8_TRACKER(
			"Use all features of the full version with an upgrade",
			"Nutzen Sie alle Features der Vollversion durch ein Upgrade des Players",""),
	  
	  /**
	   * RADIO6, RADIO7 and RADIO8 repeat the English texts of TRACKER5, TRACKER6 and TRACKER7
	   * exactly, while their German texts add one trailing space. equals on getEnglisch matches
	   * these pairs, but equals on getDeutsch does not.
	   */
	  TEXT_UPGRADE_FULL_VERSION2_RADIO(
			"after 3 days of banner advertising appears",
			"ab dem 3. Tag erscheint Bannerwerbung",""),

	  TEXT_UPGRADE_FULL_VERSION3_RADIO(
			"no chromecast support for playing recording",
			"kein Chromecast-Support für Radioaufnahmen",""),
	  	  
	  TEXT_UPGRADE_FULL_VERSION4_RADIO(
			"only schedules within the next 6 hours are allowed. Please be sure to try a shot before buying the app",
			"es können nur Aufnahmelisten erstellt werden, die innerhalb der nächsten 6 Stunden liegen. Bitte vor dem Kauf unbedingt eine Probeaufnahme durchführen. Zeitgesteuerte Aufnahmen funktionieren nur mit ausreichender Bandbreite/Hardware gut.",""),

	  TEXT_UPGRADE_FULL_VERSION5_RADIO(
			"you can only use stationbutton 1-4",
			"es können nur die ersten 4 Stationstasten benutzt werden.",""),

	  TEXT_UPGRADE_FULL_VERSION6_RADIO(
			"no timeshift available while listening to the radio. ",
			"die 'Timeshift'-Funktion beim Radiohören ist nicht aktiv ",""),

	  TEXT_UPGRADE_FULL_VERSION7_RADIO(
			"no cut-functioniality for mp3-recordings available ",
			"die 'Schneide'-Funktion für aufgenommene MP3's ist nicht aktiv ",""),

	  TEXT_UPGRADE_FULL_VERSION8_RADIO(
			"no tv-station (audio-stream) available  ",
			"Audio-Streams von TV-Sendern werden nicht abgespielt ",""),

	  TEXT_UPGRADE_FULL_VERSION9_RADIO(
			"Sleeptimer: auto mp3-save before shutdown is not available ",
			"Sleeptimer: das automatische Abspeichern vor dem Abspeichern ist nicht aktiv ",""),

	  TEXT_UPGRADE_FULL_VERSION10_RADIO(
			"Use all features of the full version with an upgrade",
			"Nutzen Sie alle Features der Vollversion durch ein Upgrade des Players",""),
	  
	  		  
	  TEXT_UPGRADE_FULL_VERSION_CARE4KIDS(
			"the app can no longer be used after 3 days",
			"nach 3 Tagen kann die App nicht mehr genutzt werden",""),
			
	  /**
	   * TEXT_SEARCH and the similar texts that follow put a bold question first and the answer
	   * after a <br/>. Each is one self-contained HTML fragment, so the fragments can be joined in
	   * any order.
	   */
	  TEXT_SEARCH(
			"<b>How do I find stations? </b><br/>Click on the search-icon <br/>",
			"<b>Wie finde ich eine Station? </b><br/>Klicken Sie einfach auf das Lupen-Symbol <br/>",""),
	  
	  TEXT_ADDFAV(
			"<b>How do I program station-buttons/favs? </b><br/>directly on the recorder <br/>",
			"<b>Wie programmiere ich Stationstasten/Favoriten? </b><br/>Dies erfolgt bei laufender Sendung <br/>",""),
	  
	  /**
	   * TEXT_ADDFAV and TEXT_ADDFAVRADIO share the bold question and give different answers, as do
	   * the pairs TEXT_RECORDINGS / TEXT_RECORDINGSRADIO and TEXT_EDIT_RECORDING /
	   * TEXT_EDIT_RECORDINGRADIO.
	   */
	  TEXT_ADDFAVRADIO(
			"<b>How do I program station-buttons/favs? </b><br/>click on the running recorder to launch recorder fullscreen-mode <br/>Add favorit with click on the fav icon <br/>",
			"<b>Wie programmiere ich Stationstasten/Favoriten? </b><br/>Durch Klick auf den laufenden Player wechseln  <br/>Sie in den Vollbildmodus, dort einfach auf das Favorit-Icon klicken <br/>",""),
	  
		TEXT_INSTALL_SIMPLERUN(
		"Sorry, during a recording, you can play no other statio.n <br/>But there is a trick! <br/>Install <b>Simple Run</b>. <br/>The radio recorder is integrated in this sports app. During a recording, you can listen radio there as usual",
		"Sorry, während einer Aufnahme können Sie mit 'Simple Radio' keine weitere Station abspielen. <br/> Aber es gibt einen Trick! <br/> Installieren Sie <b>Simple Run</b>. <br/>Der Radio Player ist auch in dieser Fitness-App integriert.  Läuft gerade eine Aufnahme, können Sie dort (wie gewohnt) Radio hören",""),
		
		TEXT_CHANGE_PASSWORD(
			"Please note: <br/>A forgotten password can only be reset by reinstalling the app <br/>",
			"Bitte beachten Sie: <br/>ein vergessenes Passwort kann nur durch Neuinstallation der App zurückgesetzt werden. <br/>",""),

		/**
		 * Ends with the same sentence about resetting a forgotten password as
		 * TEXT_CHANGE_PASSWORD. TEXT_CARE4KIDS_HINTS repeats it again, so the sentence lives in
		 * three places.
		 */
		TEXT_PASSWORD_INFO(
			"Some features are password protected <br/><br/> Please note: <br/>A forgotten password can only be reset by reinstalling the app <br/>",
			"Einige Funktionen der App werden durch ein Paßwort geschützt. <br/><br/>Bitte beachten Sie: <br/>ein vergessenes Passwort kann nur durch Neuinstallation der App zurückgesetzt werden. <br/>",""),

		TEXT_FULL_VERSION(
			"Congratulation, <br/>you are owning apps's full version <br/>",
			"Herzlichen Glückwunsch, <br/>Sie besitzen die Vollversion der App <br/>",""),

		TEXT_SAMSUNG_INAPP(
				"Looks like Samsung inApp-billing is not installed correctly <br/><br/>Please check and try again.... <br/>",
				"Die Samsung In-App-Bezahlmöglichkeit scheint auf diesem Gerät nicht eingerichtet zu sein. <br/>Bitte überprüfen Sie dies und versuchen es nochmal <br/>",""),
		

		  /**
		   * The <br/> tags here break lines in the middle of sentences, fixing the line layout
		   * when rendered as HTML instead of leaving wrapping to the view.
		   */
		  TEXT_CARFINDER(
				"Integrate Acme's Carfinder <br/>for free. <br/><br/>It easy determs your <br/>last parking position <br/>and shows your remaining <br/>parking time. <br/><br/>",
				"Integrieren Sie kostenlos <br/>Acme's Carfinder in den  <br/>Player. <br/><br/>Mit wenigen Clicks findet diese App <br/>ihr vorher geparktes Auto wieder <br/>und stellt darüberhinaus eine <br/>digitale Parkuhr zur Verfügung. <br/><br/>",""),

		
		TEXT_BANNER(
			"",
			"",""),
		
	  TEXT_ADDSTATION(
		"<b>How do I program a station-button?</b><br/>do a click on the station-button symbol at the station searchlist <br/>",
		"<b>Wie programmiere ich die Stationstasten </b><br/>Klicken Sie hierzu in der Sendersuche das Stationstasten-Symbol. <br/>",""),

		/**
		 * Repeats the five-click figure of TEXT_BANNER2 in FAQ form, as literal text in both
		 * languages.
		 */
		TEXT_BANNERHELP(
		"<b>How to get rid of ad-banner?</b><br/> After 5 bannerclicks they disappear or just do an ugrade to fullversion <br/>",
		"<b>Wie werde ich die Werbebanner los?</b><br/> Nach 5 Banner-Clicks verschwinden die Werbebanner. Oder nehmen Sie einen Upgrade vor und nutzen so alle Vorteile der Vollversion <br/>",""),
		
		TEXT_RECORDINGS(
			"<b>How do I record the current song?</b><br/> Click on the recording button at the recorder. After that, you find the mp3 in the recording folder<br/>",
			"<b>Wie nehme ich die aktuelle Sendung auf?</b><br/> Klicken Sie dazu auf das Plus-Symbol im Player, danach finden Sie die MP3 Datei im Aufnahme-Ordner<br/>",""),

		/**
		 * Contains the same note as TEXT_SAVE_AFTER, that saving takes the end of the recording
		 * rather than its start, embedded in a longer answer.
		 */
		TEXT_RECORDINGSRADIO(
			"<b>How do I record the current song?</b><br/> Go to fullscreen recorder and click on the save icon.<br/>Please note: Saving is always at the end of the recording, not at the beginning<br/>It is recommended to follow the Simple-Radio filename-convention (Artist - Song-Title), this make it easier to find an album art",
			"<b>Wie nehme ich die aktuelle Sendung auf?</b><br/> Gehen Sie auf die Vollansicht des Players und klicken dort das 'Speichern' Symbol.<br/> Bitte beachten Sie: Gespeichert wird immer am Ende der Aufnahme und nicht am Anfang.<br/> Es empfiehlt sich, bei den Dateinamen der Simple Radio Namenskonvention (Interpret - Songtitel) zu folgen, dies erleichtert die Ermittlung eines Album-Covers",""),
		
		TEXT_EDIT_RECORDING(
			"<b>How do I edit a recorded mp3?</b><br/> Click on the 'edit'-button on the file row <br/>",
			"<b>Wie ändere oder lösche ich eine Aufnahme?</b><br/> <br/>",""),

		TEXT_EDIT_RECORDINGRADIO(
			"<b>How do I edit/delete/cut a recorded mp3?</b><br/> On the right hand of every MP3, you find an overflow menu with all actions <br/>",
			"<b>Wie ändere, lösche oder schneide ich eine Aufnahme?</b><br/> In der MP3 Übersicht findet sich rechts neben den einzelnen MP3's ein Optionsmenu  <br/>",""),
		
		TEXT_MISSING_STATION(
			"<b>My favorite station is missing, what can I do?</b><br/> You can give us a feedback, we will try to add the station<br/>",
			"<b>Warum fehlt mein Lieblingssender?</b><br/> Die Senderauswahl ist noch nicht perfekt. Helfen Sie, indem Sie uns ein kurzes Feedback geben. Wir werden dann versuchen, den Sender hinzuzufügen<br/>",""),

		TEXT_SONG_INFORMATION(
			"<b>How can I get more information of the current station / song?</b><br/> Just click on the song-text at the recorder<br/>",
			"",""),
			
		TEXT_NO_BILLING(
			"<b>no fullversion available</b><br/> sorry, no fullversion for this market place available. <br/> Please try amazon or samsung store<br/>",
			"<b>Keine Vollversion verfügbar</b><br/><br/>Leider steht für diesen Marktplatz keine Vollversion zur Verfügung. <br/>Diese finden Sie im Samsung oder Amazon Store<br/>",""),
			
		TEXT_CUT_MP3(
			"<b>How to cut my recordings?</b><br/> click on 'cut mp3'. You find this at the 'edit'-menu in the file-list<br/>",
			"<b>Wie schneide ich meine Aufnahmen?</b><br/> Klicken Sie auf 'MP3 Schneiden'. Diese Funktion finden Sie jeweils unter dem 'Bearbeiten'Symbol in der MP3-Liste<br/>",""),
		
		
		/**
		 * A plain one-line teaser with no markup, pointing to the same topic that TEXT_CUT_MP3
		 * answers in HTML.
		 */
		TEXT_CUT_MP3_EDIT(
				"Hint: howto cut my recordings?",
				"Tipp: Wie schneide ich meine Aufnahmen?",""),
				
		TEXT_SAVE_AFTER(
			"Please note:<br/> Saving is always at the end of the recording, not at the beginning",
			"Bitte beachten Sie:<br/>Gespeichert wird immer am Ende der Aufnahme und nicht am Anfang",""),
		
		TEXT_TVSTREAM(
			"Attention, audio TV-Stream: <br/>experimental feature, needs a lot of bandwidth and CPU-Power",
			"Achtung Audio TV-Stream: <br/>sehr experimentell, braucht viel Bandbreite und Prozessorleistung",""),
		
		TEXT_CARE4KIDS_HOWITSWORK(
			"<b>How it works</b><br/>You can set limits (minutes per day, mobile data per month) for apps. If a corresponding limit is reached, warning pop-ups are displayed in short intervals. <br/> This prevents a 'normal' use of the app.",
			"<b>Wie funktioniert Care4Kids?</b><br/>Sie können für einzelne Apps Begrenzungen (Minuten pro Tag, mobiles Datenvolumen pro Monat) definieren. Ist ein entsprechendes Limit erreicht, werden in kurzen Abständen Warn-Popups eingeblendet.    <br/>Dadurch wird eine 'normale' Nutzung der App verhindert. ",""),
		
		TEXT_CARE4KIDS_ADDALARM(
			"<b>How do I create an App-Alarm?</b><br/>First call the affected app and let it about 5 seconds in the foreground. Then switch back to 'care4kids' and click on the 'apps' tab.<br/>The affected app should appear there now. Click on the entry and create the new alarm. <br/>To create an alarm for a group of apps, please select the 'multiple choice'-option on the 'Apps' tab <br/>",
			"<b>Wie erstelle ich einen App-Alarm?</b><br/> Rufen Sie zunächst die betroffene App auf und lassen diese ca. 5 Sekunden aktiviert.<br/>Danach wechseln Sie wieder zu 'Care4Kids' und rufen dort den 'Apps'-Reiter auf.<br/>Dort sollte jetzt die App in der Liste erscheinen. Mit einem Klick auf den Eintrag können Sie den Alarm erstellen. <br/>Um einen Alarm für eine Gruppe von Apps zu erstellen, waehlen Sie bitte im 'Apps'-Reiter die Option 'Mehrfachauswahl' <br/>",""),

		/**
		 * The German text is longer than the English one and adds reasoning and instructions of
		 * its own. Like TEXT_DISCLAIMER, the two are independent texts.
		 */
		TEXT_CARE4KIDS_HINTS(
				"<b>General hints</b><br/>The monthly data volume always covers the entire mobile data transfer per month and is not limited to the data volume of the respective app. <br/>The used data volume and time quota can be reset. <br/>There's an volume-reset-option in the settings. Reset an app-consumed-time by editing + saving the app-alarm entry. This always reset the consumed mb.<br/> In order to prevent easily disabling an app alarm, some functions are protected with a password. <br/>Please note: Forgotten passwords can not be reset in the app. In this case, you have to reinstall the app.<br/>",
				"<b>Allgemeine Hinweise</b><br/>Das monatliche Datenvolumen umfaßt immer den gesamten mobilen Datentransfer je Monat und beschränkt sich nicht auf das Datenvolumen der jeweiligen App. Da der gesamte Datentransfer immer von mehreren Apps verursacht wird, beugt ein Datenvolumen-Alarm so einer unerwünschten Volumendrosselung durch den Provider vor. <br/><br/>  Das verbrauchte Volumen- bzw. Zeitkontingent kann zurückgesetzt werden. <br/>Für das Datenvolumen gibt es eine Option in den Einstellungen. Für das Zeitkontingent gilt: einfach die App in der Alarmliste aufrufen und in der Detailansicht 'speichern' klicken. Dadurch wird die 'verbrauchte Zeit' wieder auf 0 zurückgesetzt<br/><br/>Um zu verhindern, dass die Alarme einfach deaktiviert werden können, sind einige Funktionen mit einem Paßwort geschützt.<br/>Bitte beachten Sie dabei: Vergessene Paßworte können in der App nicht zurückgesetzt werden. In diesem Fall muß eine Neuinstallation der App erfolgen.  ",""),
		
		/**
		 * Asks the choice that GROUP_LIMIT and SINGLE_APP_LIMIT label: whether a limit applies to
		 * the whole group or to each app on its own.
		 */
		TEXT_CARE4KIDS_MULTI(
				"Do you want to limit for the entire group or for each App?",
				"Soll das Limit für die gesamte Gruppe oder für jede einzelne App gelten? ",""),
		
		/**
		 * TEXT_SCHEDULE_FINDHELP through TEXT_SCHEDULE_INFO form one FAQ series in the same
		 * bold-question-then-answer HTML form as TEXT_SEARCH.
		 */
		TEXT_SCHEDULE_FINDHELP(
				"<b>Where do I find this help?</b><br/> click on the help-symbol at the action-bar<br/>",
				"<b>Wo finde ich diese Hilfe?</b><br/> Klicken Sie einfach auf das Hilfesymbol oben in der Action-Bar.<br/>",""),
		
		TEXT_SCHEDULE_PROBLEM(
				"<b>Why the schedules do not work?</b><br/>There are some reasons, why scheduling does not work on a mobile. Have a look at <br/> <b>http://support.example/trouble_en.xhtml</b> <br/> It needs a lot of bandwidth and good hardware. So, before buying the app, it's strongly recommended, to do some test-recordings. <br/>",
				"<b>Warum funktionieren die Aufnahmen nicht?</b><br/>Dafür kann es mehrere Gründe geben, unter <br/><b>http://support.example/trouble_en.xhtml</b> <br/>finden sich die üblichen Probleme.Insgesamt benötigt die Aufahmefunktionalität gute Bandbreite + Hardware. Es empfiehlt sich daher, vor dem Kauf der App unbedingt einige Probeaufnahmen durchzuführen. <br/>",""),
		
		TEXT_SCHEDULE_ADD(
				"<b>How do I add a new schedule?</b><br/> click on the plus-symbol at the action-bar<br/>",
				"<b>Wie erstelle ich eine neue Aufnahmeliste?</b><br/> Klicken Sie einfach auf das Plus-Symbol oben in der Action-Bar.<br/>",""),

		TEXT_SCHEDULE_FINDRECORDING(
				"<b>Where do I find the recorded mp3's?</b><br/> You find it at the media-section or just click on the right hand menu icon at the schedule list <br/>",
				"<b>Wo finde ich fertigen MP3's?</b><br/>Dort wo sich die 'normalen' Aufnahmen auch befinden. Oder klicken sich einfachauf das Menü-Symbol rechts neben den Aufnahmelisten.<br/>",""),

		TEXT_SCHEDULE_INFO(
				"<b>What information do I need, to create a schedule?</b><br/> a title, a station and a date. Have a look at the image below<br/>",
				"<b>Welche Info's brauche ich zum Anlegen einer Aufnahmeliste?</b><br/> Einen Titel, eine Station und einen Termin. Bitte Klicken Sie einfach auf die entsprechenden Punkte<br/>",""),
		
		
		TEXT_PUBLISH(
				"Publish this track as a tip for 'Simple Run' user ' in your neighborhood <br/>Activation is anonymous and can be reversed in the app.",
				"Veröffentlichen Sie diese Route als Tipp für 'Simple Run' Benutzer in Ihrer Umgebung. <br/> Die Freischaltung  erfolgt anonym und kann in der App wieder rückgängig gemacht werden. ",""),
		
		TEXT_OPEN_WITH_TRACKER(
				"Please open this link with 'Simple Run'",
				"Bitte öffnen Sie diese Link mit der App 'Simple Run'",""),
		
		/**
		 * The English intro states three steps, matching TEXT_TOKEN_HELP_STEP1 to STEP3 below,
		 * while the German intro names no count.
		 */
		TEXT_TOKEN_HELP_INTRO(
				"You can synchronize your results across multiple devices in 3 steps <br/>",
				"Sie können Ihre Ergebnisse über mehrere Geräte synchronisieren. Führen Sie dazu die folgenden Schritte durch  <br/>",""),
		
		TEXT_TOKEN_HELP_STEP1(
				"<b>Step 1: Create a synchronization key </b><br/>This key has a fixed validity period and can be exchanged between different devices <br/>.",
				"<b>Schritt 1: Erstellen Synchronisations-Schlüssel</b> <br/>Dieser Schlüssel besitzt einen festgelegten Gültigkeitszeitraum und kann zwischen verschiedenen Geräten ausgetauscht werden.<br/>",""),
		
		
		TEXT_TOKEN_HELP_STEP2(
				"<b>Step 2: Key exchange </b><br/> The key you created in step 1 will now be found on the synchronization overview. With click on the key, you can send it via email,WhatsApp, etc. You can stop any synchronisation by simply deleting a key.  <br/>",
	 			"<b>Schritt 2: Schlüsselversand</b><br/> Der in Schritt 1 erstellte Schlüssel findet sich jetzt in der Synchronisations-Übersicht. Mit Click auf den Schlüssel können Sie diesen jetzt an den Synchronisationspartner via Mail, WhatsApp, etc. verschicken. Der Schlüssel kann jederzeit von Ihnen gelöscht werden, damit endet sofort jede weitere Synchronisation <br/> ",""),
				
		/**
		 * The German text adds a closing sentence, on how long both devices stay in sync, that the
		 * English text lacks.
		 */
		TEXT_TOKEN_HELP_STEP3(
				"<b>Step 3: accept key on target </b> <br/>On the target device, you can now simply open the message and click on the link. Make sure, that the app is installed on the target device. <br/>",
	 			"<b>Schritt 3: Schlüssel akzeptieren</b><br/> Auf dem Zielgerät können Sie jetzt einfach die Nachricht öffnen und auf den Link klicken. Damit das Ganze klappt, muß die App natürlich  auf dem Zielgerät installiert sein. </br>Nach der Bestätigung werden beide Geräte synchronisiert, bis einer der Schlüssel gelöscht wird oder die Gültigkeit endet <br/> ",""),
/*******************************************************
* MESSAGES 
*
********************************************************/
    MESSAGE_PLEASE_WAIT("please wait",
    					"bitte warten",""),
    /**
     * MESSAGE_MOVEUP and MESSAGE_MOVEDOWN are a pair of direction labels with no position or count
     * inside the text.
     */
    MESSAGE_MOVEUP("move up",
    					"nach oben",""),
    MESSAGE_MOVEDOWN("move down",
    					"nach unten",""),
    MESSAGE_REMOVE_FROM_SDCARD("remove from SDCARD",
    					"Löschen von der SDCARD",""),
    MESSAGE_RENAME_FILE("rename file",
    					"Datei umbenennen",""),
    MESSAGE_RENAME_FOLDER("rename folder",
    					"Ordner umbenennen",""),
    /**
     * Each MESSAGE_FILL_ prompt names the input that is still empty. MESSAGE_FILL_SERVER_FIELD
     * names three inputs at once.
     */
    MESSAGE_FILL_TITLE_FIELD("Please fill title",
    					"Bitte Titel angeben",""),
    MESSAGE_FILL_EMAIL_FIELD("Please fill e-mail address",
    					"Bitte E-Mail angeben",""),
    MESSAGE_FILL_URL_FIELD("Please fill url",
    					"Bitte Url angeben",""),
    MESSAGE_FILL_FEEDBACK_FIELD("Please fill feedback-text",
    					"Bitte Feedback-Text angeben",""),
    					
    MESSAGE_FILL_SERVER_FIELD("Please fill server, username and password",
    					"Bitte Server, Username und Passwort angeben",""),
    
   MESSAGE_FILL_DIRECTORY_FIELD("Please choose directory",
    					"Bitte Verzeichnis auswählen",""),
   					    					
    MESSAGE_FILE_SAVED("file has been saved",
    					"Datei wurde gespeichert",""),
    
   MESSAGE_CHROMECAST_NOTCONNECTED("chromecast not found, please reconnect",
    					"Chromecast nicht gefunden, bitte neu verbinden",""),

	MESSAGE_ADD_TO_PLAYLIST("Add to playlist ",
							"Zur Playlist hinzufügen ",""),

	MESSAGE_ADD_TO_FAVORITS("Add to favorits ",
                            "Zu Favoriten hinzugefügt ",""),

    MESSAGE_ADD_TO_QUICKLIST("Add to shortlist ",
    							"Zur Shortlist hinzufügen ",""),

    /**
     * Here and in the neighbouring ADD/ADDED texts, both the English and German strings end in a
     * space, so a name appended directly after them stays separated. For example, Added to
     * shortlist plus Rock gives Added to shortlist Rock.
     */
    MESSAGE_ADDED_TO_QUICKLIST("Added to shortlist ",
    							"Zur Shortlist hinzugefügt ",""),

    MESSAGE_ADDED_TO_PLAYLIST("Added to playlist ",
    							"Zur Playlist hinzugefügt ",""),

    MESSAGE_ACTIVATE_TIMER("Activate sleep timer",
    							"Sleep Timer aktivieren ",""),
    							
    MESSAGE_ACTIVATE_TIMER_SAVE("Timer incl. autosave before shutdown",
    							"Timer incl. automatischen Speichern vor Abschalten ",""),
    							

	/**
	 * The trailing ... is part of the text, like MESSAGE_NEW_FAVORIT_FOLDER and MESSAGE_NEW, and
	 * sets these apart from the plain MESSAGE_ADD_TO_FAVORITS.
	 */
	MESSAGE_ADD_FAVORIT_FOLDER("Add to favorits ...",
								"Zu Favoriten hinzufügen ...",""),
								
	MESSAGE_NEW_FAVORIT_FOLDER("Create new favorit folder ...",
								"Anlegen Favoriten-Ordner...",""),
	
	MESSAGE_NEW("New ...",
								"Neu ...",""),
	
	/**
	 * Has the same German text, Ordnername, as FOLDERNAME, but a different English one (Folder
	 * name versus Foldername).
	 */
	MESSAGE_NAME_FAVORIT_FOLDER("Folder name",
								"Ordnername",""),
	
	MESSAGE_REFRESH_LOCAL_MEDIA(
 			           "","",""),
 			
 	MESSAGE_ADD_RADIOFOLDER("Add folder",
 			           "Ordner anlegen",""),
 			
   MESSAGE_NEW_RADIOFOLDER("new folder",
 			           "neuer Ordner",""),
 			    			    			    			    			    			    			    			    			    
   
   MESSAGE_REFRESH_LOCAL_MEDIA_FINISHED(
 			           "","",""),
 			    			    
   MESSAGE_REFRESH_FM("",
			           "",""),
	
   MESSAGE_UPDATE_FM("",
		           "",""),
	
   MESSAGE_ANTROPIASERVER_EMAIL("",
		          "",""),
		          
   MESSAGE_OBVIZO_FEEDBACK("",
		          "",""),
		          
   /**
    * MESSAGE_ENTRY_REMOVED and MESSAGE_ENTRIES_REMOVED mirror QUESTION_ENTRY_REMOVED and
    * QUESTION_ENTRIES_REMOVED, once as the question and once as the confirmation.
    */
   MESSAGE_ENTRY_REMOVED("Entry has been removed",
		          "Eintrag wurde gelöscht",""),

	MESSAGE_ENTRIES_REMOVED("Entries have been removed",
		          "Einträge wurden gelöscht",""),
		
	MESSAGE_PLAYLIST_REMOVED_ENTRIES_SELECTED("Selected entries have been removed",
		          "Ausgewählten Einträge wurde gelöscht",""),
		          
	MESSAGE_PLAYLIST_REMOVED_ENTRIES_ALL("",
		          "",""),
		          
	MESSAGE_TO_PLAYLIST_ADDED("",
		          "",""),
	
	MESSAGE_TO_PLAYLIST_ADDED_ENTRIES("",
		          "",""),
		
	MESSAGE_TO_PLAYLIST_MOVED_ENTRIES("",
		          "",""),

	MESSAGE_TO_QUICKLIST_ADDED("",
		          "",""),
		          
	MESSAGE_TO_QUICKLIST_ADDED_ENTRIES("",
		          "",""),

	/**
	 * The English text ends with two spaces and the German one with one. Both are part of the
	 * stored values.
	 */
	MESSAGE_ALWAYS_SHOW_ON("Always show on  ",
		          "Immer anzeigen bei ",""),

	MESSAGE_SELECT_ENTRIES("Please select some entries from the list",
		          "Bitte wählen Sie Einträge aus der Liste aus",""),
		          

	MESSAGE_OBVIZO_RESET("",
		          "",""),
		          
	MESSAGE_SPEAK_NOW("Speak now",
		          "Bitte sprechen Sie jetzt",""),
				                   
	MESSAGE_PLAYER_STOPPED_UNEXPECTED("",
		          "",""),
			                                
	MESSAGE_STOP_PLAYER("stopping recorder",
		          "Stoppe Player ...",""),
			                                
	MESSAGE_BAD_STREAM_1("",
		          "",""),
			                                
	MESSAGE_BAD_STREAM_2("",
		          "",""),
			                                
	MESSAGE_EDIT_DELETE("you can edit / delete by an entry-'long-click' ",
		          "Löschen/Bearbeiten geht via 'Long-Click' ",""),
			                                
	MESSAGE_HELP("",
		          "",""),


	MESSAGE_NOWRITE("sorry, no write permission in this directory",
		          "fehlende Schreibrechte in diesem Verzeichnis",""),
	
   /**
    * The literal xxx marks where a count goes in both languages. Replacing it with 3 gives 3
    * Clicks left - only 1 click per hour counts ... in English. The fixed 1 and the five clicks
    * named in TEXT_BANNER2 are literal text.
    */
   MESSAGE_BANNER_LEFT ("xxx Clicks left - only 1 click per hour counts ...",
		          "noch xxx Clicks übrig  - nur 1 Click pro Stunde zählt ...",""),
	
   /**
    * The cut-end and cut-start wording refers to the cut feature labelled by CUT and CUT_MP3.
    */
   MESSAGE_CUT_ERROR ("Error: cut-end before cut-start",
		          "Fehler: die Cut-Endezeit liegt vor der Startzeit",""),

   MESSAGE_NO_RESULT ("no result",
		          "Kein Ergebnis",""),

   MESSAGE_ENABLE_GPS("Your GPS seems to be disabled, do you want to enable it?",
		          "Die GPS-Unterstützung ist deaktiviert, möchten Sie GPS aktiveren?",""),

   MESSAGE_SYNCHRONIZE_OVER_DEVICES("Synchronize your training results with other users or devices",
		          "Synchronisieren Sie Ihre Trainingsergebnisse mit anderen Nutzern oder Geräten",""),

   MESSAGE_TRACKS("favorite tracks of 'Simple Run' users from around",
		          "Tipp's von 'Simple Run'-Usern aus der Umgebung",""),
   
   MESSAGE_SHOP_NAVIGATOR("the shopping list with navigation assistance through the supermarket ",
		          "die Einkaufsliste mit Routenplaner durch den Supermarkt",""),
    
   /**
    * MESSAGE_SHOP_NAVIGATOR, MESSAGE_SIMPLERADIO and MESSAGE_SIMPLERUN are one-line summaries,
    * while TEXT_SHOPPING, TEXT_SIMPLE_RADIO and TEXT_SIMPLE_RUN hold the longer HTML descriptions
    * of the same apps.
    */
   MESSAGE_SIMPLERADIO("internet-radio-recorder with mp3 recording",
		          "der Internet-Radio-Player mit Recording Funktionalität",""),

   MESSAGE_SIMPLERUN("a useful run and cycling helper with integrated Internet radio",
		          "der praktische Lauf- und Radfahr-Trainer mit integriertem Internet-Radio",""),

   MESSAGE_SWIPE_VIEW("Swipe left/right to change view",
		          "'Wischen' Sie nach rechts oder links um die Ansicht zu ändern",""),

 	MESSAGE_ALARM_REACHED("It is time to stop",
		          "Es ist Zeit aufzuhören",""),

  	MESSAGE_SET_PERMISSION_TITLE("permission request",
		          "Benötigtes Recht ",""),

   /**
    * Uses \n\n as a paragraph break in plain text, like TEXT_FIRSTRUN_VIEW, not HTML tags.
    */
   MESSAGE_SET_PERMISSION_TEXT("to determine the time consumption of other apps, Care4Kids needs the appropriate permission.\n\nPlease enable this in the system settings.",
		          "Um die Nutzungsdauer beliebiger Apps zu ermitteln, benötigt Care4kids den Zugriff auf deren Laufzeit (Nutzungsdatenzugriff).\n\nBitte schalten Sie dies in den Systemeinstellungen frei. ",""),

   /**
    * The three inputs it asks the user to check (url, user, password) match those named by
    * MESSAGE_FILL_SERVER_FIELD.
    */
   MESSAGE_HANDSHAKE_FAILED("handshake failed, please check url, user, password",
		          "Keine Verbindung, bitte prüfen Sie Url, Name und Password",""),
		          
   MESSAGE_SERVER_FAILED("sync error, please check server and network",
		          "Sync fehlgeschlagen, unter Umständen liegen Netzwerkprobleme vor",""),

    MESSAGE_SYNC("Connect to server",
 			           "Verbindung wird hergestellt",""),

    MESSAGE_BACKGROUND_SYNC("start background sync",
 			           "start background sync",""),
    
    /**
     * The time figures here and in MESSAGE_RESYNC (one minute, five minutes) are literal text with
     * no placeholder.
     */
    MESSAGE_LOCALSYNC("search music files, this can take up to 1 minutes",
 			           "Suche nach Musikdateien, kann bis zu einer Minute dauern",""),

    MESSAGE_RESYNC("resync, this can take up to 5 minutes",
					           "Synchronisation mit dem Server, das kann bis zu 5 Minuten dauern ",""),

   MESSAGE_DELETE_ACCOUNT("delete server connection?",
					           "Serververbindung wirklich löschen? ",""),

/**************************************
* hint strings
*
***************************************/
	  HINT_FM_SEARCHTEXT(
	    	    "station / genre",
	    	    "Station / Genre",""),
	  /**
	   * Extends HINT_FM_SEARCHTEXT with one more search term, file, in both languages.
	   */
	  HINT_MEDIA_SEARCHTEXT(
	    	    "station / genre / file",
	    	    "Station / Genre / Datei",""),
   
	  HINT_MEDIA_EMPTYLIST(
	    	"",
	    	    "",""),
   HINT_STATION_EMPTYLIST(
    	    "no entry found",
    	    "keine Station gefunden",""),

   /**
    * Only the German hint includes a sample title in parentheses, so it is considerably longer
    * than the English one.
    */
   HINT_PUBLISH_TITLE(
    	    "track title",
    	    "Titel (Bsp. Runde um die Außenalster)",""),
    	    
   /**
    * The last constant has no trailing comma. A constant added after it needs a comma here, and
    * the semicolon that follows must stay between the constant list and the fields.
    */
   HINT_PUBLISH_DESCRIPTION(
    	    "description",
    	    "Beschreibung","")
	;
	
    /**
     * Declared before englisch but filled from the constructor's second parameter. Field order has
     * no effect, because the constructor assigns each field by name.
     */
    private String deutsch;
    private String englisch;
    /**
     * Every constant passes "" for this field, so it holds the empty string until setKoreanisch
     * replaces it.
     */
    private String koreanisch;
    
    /**
     * Enum constructors are implicitly private and run once per constant, in declaration order,
     * during class initialisation. The parameter order is English, German, third. Every argument
     * shown is a literal, so no field starts out null, and the constructor makes no checks of its
     * own.
     */
    T(String englisch, String deutsch, String koreanisch) {
            this.deutsch=deutsch;
            this.englisch = englisch;
            this.koreanisch = koreanisch;        
    }

	/**
	 * Returns the German text currently held, meaning the constructor's second argument unless
	 * setDeutsch has replaced it. For constants such as SERVER_DIRS, that argument is the empty
	 * string.
	 */
	public String getDeutsch() {
		return deutsch;
	}

	/**
	 * Changes the German text of this single shared constant for every caller from then on. The
	 * parameter is stored unchecked, so passing null makes getDeutsch return null.
	 */
	public void setDeutsch(String deutsch) {
		this.deutsch = deutsch;
	}

	/**
	 * Returns the constructor's first argument, or whatever setEnglisch last stored.
	 */
	public String getEnglisch() {
		return englisch;
	}

	/**
	 * Like setDeutsch, replaces the text on the one shared constant without any check, so null or
	 * "" are stored as given.
	 */
	public void setEnglisch(String englisch) {
		this.englisch = englisch;
	}

	/**
	 * Returns "" for every constant declared here unless setKoreanisch has been called.
	 */
	public String getKoreanisch() {
		return koreanisch;
	}

	/**
	 * Stores the value unchecked on the shared constant, as the other two setters do.
	 */
	public void setKoreanisch(String koreanisch) {
		this.koreanisch = koreanisch;
	}
}
