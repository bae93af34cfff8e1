/*
 * Holds one public, non-final String field per text key, with no constructor logic and no
 * initializers. Every field therefore starts as null and only gets a value when code outside this
 * class assigns it. Anyone holding an instance can read or overwrite any text directly, without
 * accessors. Callers that read a field before it is filled get null, not an empty string.
 */
package com.daldemex.player.i18n;

/**
 * Container für Texte.
 */
public class Texte {
	 /**
	  * The fields have no initializers, so each one below stays null until it is assigned.
	  */
	 public String OK;
	 public String HELP;
	 public String NEXT;
	 /**
	  * TEXT_HELP is a separate field from HELP and MESSAGE_HELP, so each needs its own value.
	  */
	 public String TEXT_HELP;
	 public String TEXT_BANNERHELP;
	 public String REFRESH_OBVIZO_FM;
	 public String TEXT_REFRESH_OBVIZO;
	 public String RENAME;
	 public String FEEDBACK;
	 public String TEXT_FEEDBACK;
	 public String TEXT_OBVIZO_UPDATE;
	 /**
	  * The MESSAGE_FILL_*_FIELD group has one field per input: email, directory, feedback, title
	  * and URL. Adding a new input needs a new field here.
	  */
	 public String MESSAGE_FILL_EMAIL_FIELD;
	 public String MESSAGE_FILL_DIRECTORY_FIELD;
	 public String MESSAGE_FILL_FEEDBACK_FIELD;
	 public String MESSAGE_FILL_TITLE_FIELD;
	 public String MESSAGE_FILL_URL_FIELD;
	 public String MESSAGE_PLEASE_WAIT;
	 public String MESSAGE_ANTROPIASERVER_EMAIL;
	 public String MESSAGE_OBVIZO_FEEDBACK;
	 public String MESSAGE_SHOP_NAVIGATOR;
	 public String SHOP_NAVIGATOR;
	 public String MEDIA_SEARCHVIEW;
	 public String FINISH;
	 public String DELETE;
	 public String MESSAGE_RENAME_FILE;
	 public String ONLY_IN_FULLVERSION;
	 public String STOP;
	 public String START;
	 public String MESSAGE_SELECT_ENTRIES;
	public String MOVETO; 
	/**
	 * The single-entry and _ENTRIES variants are distinct fields and must be filled separately.
	 */
	public String MESSAGE_TO_PLAYLIST_ADDED;
	public String MESSAGE_TO_PLAYLIST_ADDED_ENTRIES;
	/**
	 * Each QUESTION_* field has a MESSAGE_* counterpart further down, for example
	 * QUESTION_ENTRY_REMOVED and MESSAGE_ENTRY_REMOVED. Both of the pair are independent values.
	 */
	public String QUESTION_ENTRY_REMOVED;
	public String QUESTION_CLOSE_PLAYER;
	public String QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL;
	public String QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED;
	public String QUESTION_CUT_MP3;
	public String TEXT_CUT_MP3_EDIT;
	public String TEXT_CUT_MP3;
	public String CUT_MP3;
	public String MESSAGE_CUT_ERROR;
	public String MESSAGE_FILE_SAVED;
	public String MESSAGE_ENTRY_REMOVED;
	public String MESSAGE_PLAYLIST_REMOVED_ENTRIES_ALL;
	public String MESSAGE_PLAYLIST_REMOVED_ENTRIES_SELECTED;
	public String MESSAGE_ACTIVATE_TIMER;
	public String MESSAGE_ACTIVATE_TIMER_SAVE;
	public String MESSAGE_ALWAYS_SHOW_ON;
	public String MESSAGE_SPEAK_NOW;
	public String MESSAGE_SWIPE_VIEW;
    public String OBVIZO_RESET;
    public String OBVIZO_SERVER;
    public String MESSAGE_OBVIZO_RESET;
	public String MESSAGE_BANNER_LEFT;
	public String ADVERTISING;
	/**
	 * TEXT_BANNER1 to TEXT_BANNER3 are separate numbered fields rather than an array. Adding a
	 * fourth banner text therefore means adding a field.
	 */
	public String TEXT_BANNER1;
	public String TEXT_BANNER2;
	public String TEXT_BANNER3;
	public String TEXT_BANNER;
	public String MESSAGE_SIMPLERUN;
	public String UPGRADE_FULLVERSION;	
	public String TEXT_FULL_VERSION;
	/**
	 * The upgrade text is split over eight numbered fields, from 1 to 8. Code that joins them has
	 * to name each one.
	 */
	public String TEXT_UPGRADE_FULL_VERSION1;
	public String TEXT_UPGRADE_FULL_VERSION2;
	public String TEXT_UPGRADE_FULL_VERSION3;
	public String TEXT_UPGRADE_FULL_VERSION4;
	public String TEXT_UPGRADE_FULL_VERSION5;
	public String TEXT_UPGRADE_FULL_VERSION6;
	public String TEXT_UPGRADE_FULL_VERSION7;
	public String TEXT_UPGRADE_FULL_VERSION8;
	public String MESSAGE_EDIT_DELETE;
	/**
	 * ACTIVE and DEACTIVE are distinct from ACTIVATE and DEACTIVATE declared below. Four separate
	 * values exist.
	 */
	public String ACTIVE;
	public String DEACTIVE;
	public String LAST_LISTEN;
	public String SAVE_CONFIG_IN;		
	public String EDIT;
	public String MESSAGE_TO_PLAYLIST_MOVED_ENTRIES;
	public String MESSAGE_TO_QUICKLIST_ADDED;
	public String MESSAGE_TO_QUICKLIST_ADDED_ENTRIES;
	public String MESSAGE_ADD_TO_QUICKLIST;
	public String MESSAGE_ADD_TO_PLAYLIST;
	public String MESSAGE_ADD_RADIOFOLDER;
	public String SHOP_NAVIGATOR_DETAIL;
	public String MESSAGE_PLAYER_STOPPED_UNEXPECTED;
	/**
	 * The bad-stream text is split into parts _1 and _2, which are held and assigned separately.
	 */
	public String MESSAGE_BAD_STREAM_1;
	public String MESSAGE_BAD_STREAM_2;
	public String MESSAGE_REFRESH_FM;
	public String SLEEP_SAVE;
	public String MESSAGE_UPDATE_FM;
	public String TEXT_FIRSTUPDATE_VIEW;
	public String TEXT_EXPIRED_VIEW;
	public String RADIO_DIRS;
	public String MEDIA_DIRS;
	public String CONFIG_DIR;
	public String TEXT_FIRSTRUN_VIEW;
	public String TEXT_NOSDCARD_VIEW;
	public String TEXT_NOTENOUGH_SPACE;
	public String TEXT_MISSING_STATION;
	public String TEXT_TVSTREAM;
	public String TEXT_SERVERINTRO_VIEW;
	public String TEXT_RELEASE_NOTES_VIEW;
	public String TEXT_FM_ADDSTATION_VIEW;
	public String TEXT_FM_CORRUPT_STREAM;
	public String TEXT_SIMPLERUN;
	public String LANGUAGE;
	/**
	 * The language entries mix prefixes: LANG_GERMAN and LANG_ENGLISH beside NETHERLANDS. Lookups
	 * have to use these exact names.
	 */
	public String LANG_GERMAN;
	public String LANG_ENGLISH;
	public String NETHERLANDS;
	public String HOME_SCREEN;
	public String LAST_PLAYED;
	public String RECENT_PLAYED;
	public String LOCAL_MEDIA;
	public String REFRESH_LOCAL_MEDIA;
	public String CHOOSE_CONFIGDIR;
	public String SAVE;
	public String CLEAR_QUICKLIST;
	public String NEW;	
	public String ADD_STATION;
	public String TEXT_SONG_INFORMATION;
	public String TEXT_RECORDINGS;
	public String TEXT_EDIT_RECORDING;
	public String MESSAGE_REFRESH_LOCAL_MEDIA;
	public String PLAYLISTS;
	public String QUICKLIST;
	public String RECORDINGMODE_ENABLE;
	public String RECORDINGMODE_DISABLE;
	public String SAVEON;
	public String PLAY_QUICKLIST;
	public String ACTION;
	public String CANCEL;
	public String CONFIRM;
	public String DESCRIPTION;
	/**
	 * The country names are spread over several places in the list: CHINA and CANADA here, and
	 * GREAT_BRITAIN to USA further down.
	 */
	public String CHINA;
	public String CANADA;
	public String ALL;
	public String COUNTRIES;
	public String RECOMMENDED_STATIONS;
	public String INTERNETRADIOS;
	public String PREFERENCES;
	public String STATION_CURRENT;
	/**
	 * AMS and AMC are taken as they stand. Like every other field they start as null.
	 */
	public String AMS;
	public String AMC;
	public String TEXT_NOPREMIUM_HEADLINE;
	public String TEXT_NOPREMIUM_INTRO;
	public String TEXT_NOPREMIUM_END;
	public String MARK;
	public String FILENAME;
	public String FOLDERNAME;
	public String TEXT_CARFINDER;
	public String GREAT_BRITAIN;
	public String SPAIN;
	public String FRANCE;
	public String GERMANY;
	public String USA;
	public String HINT_STATION_EMPTYLIST;
	public String HINT_MEDIA_SEARCHTEXT;
	public String HINT_MEDIA_EMPTYLIST;
	public String HINT_FM_SEARCHTEXT;
	/**
	 * NEWPLAYLIST and DEFAULT_PLAYLIST_NAME are separate fields, as is NEW, so each can be given
	 * its own value.
	 */
	public String NEWPLAYLIST;
	public String DEFAULT_PLAYLIST_NAME;
	/**
	 * The dir-picker header and footer come as CONFIG_ and LOCAL_ pairs, four fields in all.
	 */
	public String CONFIG_DIRPICKER_FOOTER;
	public String LOCAL_DIRPICKER_FOOTER;
	public String CONFIG_DIRPICKER_HEADER;
	public String LOCAL_DIRPICKER_HEADER;
	public String DIRECTORY;
	public String OTHER;
	public String SERVER_DIRS;
	public String MESSAGE_HELP;
	public String PREV;
	public String TEXT_CORRUPT_VIDEO_VIEW;
	public String CHOOSE;
	public String MORE;
	public String PLAY;
	public String MORE_APPS;
	public String RADIOFOLDER;
	public String MESSAGE_NEW;
	public String NEW_FOLDER;
	public String EXPIRED;
	public String TOPLAYLIST;
	public String ADVANCED_SEARCH;
	public String HOME;
	public String MESSAGE_REFRESH_LOCAL_MEDIA_FINISHED;
	public String MESSAGE_REMOVE_FROM_SDCARD;
	public String MESSAGE_STOP_PLAYER;
	public String MY_STATIONS;
	public String KEYWORDS;
	public String ACTIVATE;
	public String DEACTIVATE;
	public String BLUE;
	public String BLACK;
	public String GREEN;
	/**
	 * The FAVORIT spelling is part of the field names. Any reference must match it exactly.
	 */
	public String MESSAGE_NEW_FAVORIT_FOLDER;
	public String MESSAGE_NAME_FAVORIT_FOLDER;
	public String TEXT_ADDSTATION;
	public String TEXT_ADDFAV;
	public String MESSAGE_MOVEUP;
	public String MESSAGE_MOVEDOWN;
	public String MESSAGE_ADD_FAVORIT_FOLDER;
	public String MESSAGE_ADD_TO_FAVORITS;
	public String CURRENT_STATIONS;
	/**
	 * STATION_BUTTON and STATIONBUTTON differ only by an underscore. They are still two
	 * independent fields with separate values.
	 */
	public String STATION_BUTTON_LIST;
	public String STATION_BUTTON;
	public String STATIONBUTTON;
	public String TEXT_SEARCH;
	public String TEXT_SHOPPING;
	/**
	 * TEXT_SWIPE is a separate field from MESSAGE_SWIPE_VIEW. It also starts as null.
	 */
	public String TEXT_SWIPE;
}
