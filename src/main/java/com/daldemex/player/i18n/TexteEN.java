/*
 * Supplies the English interface text for the player as a subclass of Texte whose single
 * constructor assigns an English string to each inherited text field. The class defines no
 * methods, so the text is read back through the fields themselves. The values come in three forms:
 * short labels for buttons and menus, one-line prompts and status messages, and longer view texts.
 * Those view texts break lines either with \n characters or with HTML tags such as <br/> and <b>.
 */
package com.daldemex.player.i18n;

/**
 * public-Attribute in English
 *
 */
public class TexteEN extends Texte {

    /**
     * Java runs the Texte constructor before this body, so any value that constructor or a field
     * initializer gives these fields is replaced by the English text below. A field not assigned
     * here keeps that earlier value. Each assignment stands alone, so their order has no effect on
     * the result.
     */
    public TexteEN() {        
        
        // Headings for the three source kinds: local directories, server directories and internet
        // radio streams.
        MEDIA_DIRS="Local Media Directories";        
        SERVER_DIRS="Obvizo-Server Directories";
                
        RADIO_DIRS="Internet Radios";
        // LANGUAGE names the setting, while LANG_ENGLISH and LANG_GERMAN name the choices in
        // English, since this class holds the English set.
        LANGUAGE="Language";
        LANG_ENGLISH = "English";
        LANG_GERMAN = "German";
        CONFIG_DIR="Recording-Directory";
        
        // The value ends in a space, so text appended straight after it stays separated.
        ONLY_IN_FULLVERSION="This function is only available in the full version ";
        
        
        // Generic action labels. Note that OK holds the word SUCCESS and FINISH holds End, so any
        // control using these keys shows those words.
        ACTION="Action";
        OK="SUCCESS";
        CANCEL="Cancel";
        SAVE="Save";
        DELETE="Delete";
        RENAME="Rename";
        CHOOSE="Choose";
        FINISH="End";
        NEW="New";
        
        
        // Verbs for playback controls and for editing or moving entries.
        START="Start";
        STOP="Stop";
        NEXT="Next";
        PREV="Previous";
        PLAY="Play";
        EDIT="Edit";
        MOVETO="Move to";
        
        
        // Names of the main areas: preferences, playlists, radio, local media, help and the
        // server.
        PREFERENCES="Preferences";
        PLAYLISTS="Playlist";
        NEWPLAYLIST="New playlist";
        INTERNETRADIOS="Radio";
        LOCAL_MEDIA="Local";
        HELP="Help";
        OBVIZO_SERVER="Obvizo Server";
        
        
        CONFIRM="Confirm";        
        DIRECTORY="Directory";
        SAVE_CONFIG_IN="Save in";
        TOPLAYLIST="To Playlist";
        DEFAULT_PLAYLIST_NAME="Example Playlist";
        RECENT_PLAYED="Recent Played";
        LAST_PLAYED="Last Played";
        // LAST_LISTEN and LAST_PLAYED carry the same text, yet they are separate fields, so
        // changing one label does not change the other.
        LAST_LISTEN="Last Played";
        // Quicklist trio: the list name, then the verbs for playing it and for clearing it.
        QUICKLIST="Quicklist";
        PLAY_QUICKLIST="Play Quicklist";
        CLEAR_QUICKLIST="Clear Quicklist";
        RADIOFOLDER="Radio Recordings";
        CHOOSE_CONFIGDIR="Choose Config-Dir";
        ADD_STATION="Add Station";        
        COUNTRIES="Countries";
        
        DESCRIPTION="Description";
        KEYWORDS="Keywords";
        FILENAME="Filename";
        FOLDERNAME="Foldername";
        
        // Colour names are plain words here; nothing in this class maps them to colour values.
        OBVIZO_RESET="Obvizo reset";
        HOME="Home";
        BLACK="Black";
        BLUE="Blue";
        GREEN="Green";
        
        STATIONBUTTON="Station button";
        SAVEON="save on";
        MORE="more";
        
        // Lower-case labels for the station views, plus separate enable and disable texts for the
        // recording toggle rather than one shared template.
        CURRENT_STATIONS="currently playing";
        MY_STATIONS="my stations";
        HOME_SCREEN = "home screen";
        STATION_BUTTON = "station buttons";
        STATION_BUTTON_LIST = "button list";
        STATION_CURRENT="user stations";
        RECORDINGMODE_ENABLE="Activate radiorecording";
        RECORDINGMODE_DISABLE="Deactivate radiorecording";
        FEEDBACK="Feedback & missing stations";
        CUT_MP3="cut mp3";
        SLEEP_SAVE="Sleep Timer and save mp3";
   
        
        // Country names, followed by region names under the short keys AMS and AMC. ALL and OTHER
        // sit beside them as catch-all entries.
        GREAT_BRITAIN="United Kingdom";
	FRANCE="France";
	USA="United States";
	GERMANY="Germany";
	CANADA="Canada";
	NETHERLANDS="Netherlands";
	SPAIN="Spain";
	CHINA="China";
        
        AMS="South-America";
        AMC="Central-America, Caribbean";
        ALL="All";
        OTHER="Other";
        MARK="remark";
        
        // Labels for search and for the two refresh actions, radio stations and local media.
        ADVANCED_SEARCH="Advanced Search";
        REFRESH_OBVIZO_FM="Refresh radio stations";
        REFRESH_LOCAL_MEDIA="Refresh local media";
        RECOMMENDED_STATIONS="Recommended stations";
        
        NEW_FOLDER="New folder";
        
        // Header and footer pairs for the two directory pickers, with each footer ending in a
        // colon and a space. The configuration header begins with the characters -+ as part of its
        // literal text.
        CONFIG_DIRPICKER_HEADER="-+Configuration Directory";
        CONFIG_DIRPICKER_FOOTER="Save in: ";
        
        LOCAL_DIRPICKER_HEADER="Choose Media Directory";
        LOCAL_DIRPICKER_FOOTER="Dir.: ";
        
        // SHOP_NAVIGATOR_DETAIL and MESSAGE_SHOP_NAVIGATOR hold nearly the same sentence; the
        // latter adds a trailing space.
        MORE_APPS="more Apps";
        SHOP_NAVIGATOR="Shop Navigator";
        SHOP_NAVIGATOR_DETAIL="the shopping list with navigation assistance through the supermarket";


        // ACTIVATE and DEACTIVATE are the verbs for a switch, and ACTIVE and DEACTIVE are the
        // matching state words.
        ACTIVATE="aktivate";
        DEACTIVATE="deactivate";
        ACTIVE="active";
        DEACTIVE="deactive";
        UPGRADE_FULLVERSION="Upgrade to full version";

        // These first view texts break lines with \n, which suits a plain text display. Most later
        // TEXT_ entries use <br/> and <b> tags instead; those tags are only ordinary characters in
        // the Java string.
        TEXT_EXPIRED_VIEW="The Obvizo version 1.0 is an early  version. \n It's only valid until 1. january 2011   \n  Please install an actual version from the market. ";
        TEXT_SERVERINTRO_VIEW="The Obvizo-Server is a Media-Server, \nthat allows you, to share your Audio-/Video-Files on your home PC to an Obvizo-Player on an android device. \nI'm still working on this project, but it will be out soon. \nYou can leave an e-mail-address below for getting a notification when there is a downloadable version for a first look. ";

        TEXT_FIRSTRUN_VIEW="Welcome to Simple Music \nTo listen and to save Internet-Radio-Streams, you need some temporary space on your device. I recommend to leave about 100 MB free space on the SD-Card. ";
        
        // The backslash-escaped quotes keep the anchor tag's attribute inside one Java literal, so
        // the whole value is a single line of HTML.
        TEXT_FM_ADDSTATION_VIEW="<b>add station</b><br/><br/>You can add a new station at <br/>   <a href=\"http://radio-portal.example/radiostationlist.seam\">Obvizo FM</a> <br/><br/>Because it's quite inconvenient <br/> to type in long station-url's <br/> on an android device, <br/> I recommend to do this on your home-pc.";        
        TEXT_FM_CORRUPT_STREAM=" This station is currently not   available.  Please try again later. <br/><br/>";        
        TEXT_FIRSTUPDATE_VIEW="<b>Scan for local files</b> <br/><br/> Obvizo will now scan for <br/>local media files. <br/> This can take a few minutes <br/>on larger collections. <br/><br/>";
        // The 50 and 100 megabyte figures are part of the wording only. This class reads them from
        // no setting, so a change to the real limit needs a matching edit here.
        TEXT_NOTENOUGH_SPACE="<b>Not enough space</b> <br/><br/>the recorder needs at least 50 MB <br/>temporary space on the SD-Card. <br/> (Recommended are 100 MB). <br/><br/>Please delete some files from  <br/>your Card and start again. ";
        TEXT_REFRESH_OBVIZO="<b>Refreshing Obvizo-FM</b> <br/><br/>Obvizo-FM will now refreshing <br/>the stationlist.             <br/> Because this is the only way <br/> to get new stations and <br/> rid of not working streams,  <br/> you should do a refresh from <br/>time to time. <br/><br/>";
        TEXT_NOSDCARD_VIEW="the recorder needs some space for temporary files. \nPlease choose a media (for example a SDCARD) with about 100 MB free space ";
        TEXT_CORRUPT_VIDEO_VIEW="This video doesn't work on Android  <br/>Probably you have to convert it  <br/>Have a look at this little <br/>converting tutorial <br/>http://www.youtube.com/watch?v=G7itfBXq6ns <br/>";
        TEXT_RELEASE_NOTES_VIEW="<b>Bugfix: Gingerbread</b> <br/>essential bugfix for all <br/>Gingerbread-Users  <br/>(Samsung Galaxy S2, etc.) <br/>Prevents the recorder from  <br/>stopping after 10 seconds <br/><br/><b>new stations</b> <br/> a lot of new stations <br/> are added to Obvizo FM  <br/>";
        TEXT_FEEDBACK="Feel free to leave missing stations, critics, suggestions, etc ...     <br/>You can find my answers to your comments at<br/><br/>https://twitter.com/exampleplayer/tweets  <br/>";
        TEXT_HELP="<b>     Help </b><br/><br/>a short introduction <br/>http://www.youtube.com/watch?v=KkymeI-Pb3s <br/><br/>how to convert a video <br/>http://www.youtube.com/watch?v=G7itfBXq6ns <br/><br/>frequently asked questions <br/>http://radio-portal.example/faq.seam <br/><br/>Obvizo on Twitter <br/> http://twitter.com/exampleplayer <br/><br/>Or just send your questions / comments <br/>with the feedback button below  <br/>";
        TEXT_NOPREMIUM_HEADLINE="Premium feature";
        TEXT_NOPREMIUM_INTRO="Sorry, this is an Obvizo-Premium feature .. <br/><br/> ";
        TEXT_NOPREMIUM_END="More premium features are: <br/>  - unlimited radio recording";
        TEXT_OBVIZO_UPDATE="a new version is availabe on Google Play.<br/><br/>Please update ...";
        TEXT_BANNER1="Unfortunately, this app is also funding on advertising.   <br/>If this bothers, you can do two things:";
        TEXT_BANNER2="after 5 banner-clicks advertising is automatically switched off Please click only 1 banner per hour";
        TEXT_BANNER3="upgrade to full version  ";
        // The upgrade pitch is split over the numbered fields 1 to 8. Field 1 is the introduction,
        // fields 2 to 7 each state one restriction, and field 8 is the closing line.
        TEXT_UPGRADE_FULL_VERSION1="You are currently using the light version of the recorder. With this release, the following restrictions are associated:";
        TEXT_UPGRADE_FULL_VERSION2="after 3 days of banner advertising appears";
        TEXT_UPGRADE_FULL_VERSION3="you can only use stationbutton 1-4";
        TEXT_UPGRADE_FULL_VERSION4="no timeshift available while listening to the radio. ";
        TEXT_UPGRADE_FULL_VERSION5="no cut-functioniality for mp3-recordings available ";
        TEXT_UPGRADE_FULL_VERSION6="no tv-station (audio-stream) available  ";
        TEXT_UPGRADE_FULL_VERSION7="Sleeptimer: auto mp3-save before shutdown is not available ";
        TEXT_UPGRADE_FULL_VERSION8="Use all features of the full version with an upgrade";
        TEXT_FULL_VERSION="Congratulation, <br/>you are owning Simple-Radio's full version <br/>";
        TEXT_CARFINDER = "Integrate Obvizo's Carfinder <br/>for free. <br/><br/>It easy determs your <br/>last parking position <br/>and shows your remaining <br/>parking time. <br/><br/>";
        
        TEXT_SIMPLERUN = "This app is a useful fitness helper for running or cycling. It tracks and stores your personal workouts.<br/>A live synchronization between multiple devices is possible.<br/>  You can see track-tipps of other 'Simple Run' users around your location <br/><br/>"; 
        // The two literals are joined by + at compile time into one constant string. No separator
        // is added between them.
        TEXT_SHOPPING = "Are you also tired of running, crisscrossing the supermarket, because you just do not know anymore where is the milk, or just the shopping list is sorted incorrectly? <br/>This helps the Shop Navigator, a shopping list with integrated route planner for the supermarket."
        + "Integrate this app with a few clicks <br/><br/>";
        
        // Each help entry has the same shape: a bold question, a line break, then the answer,
        // ending with <br/>.
        TEXT_ADDSTATION = "<b>How do I program a station-button?</b><br/>do a click on the station-button symbol at the station searchlist <br/>";
        TEXT_BANNERHELP = "<b>How to get rid of ad-banner?</b><br/> After 5 bannerclicks they disappear or just do an ugrade to fullversion <br/>";
        TEXT_SEARCH = "<b>How do I find stations? </b><br/>Click on the search-icon <br/>";
        TEXT_ADDFAV = "<b>How do I program station-buttons/favs? </b><br/>directly on the recorder <br/>";
        TEXT_SWIPE = "<b>Where do I find my favs? </b><br/>Swipe left/right on Homescreen <br/>";
        TEXT_RECORDINGS = "<b>How do I record the current song?</b><br/> Click on the recording button at the recorder. After that, you find the mp3 in the recording folder<br/>";
        TEXT_EDIT_RECORDING = "<b>How do I edit a recorded mp3?</b><br/> Click on the 'edit'-button on the file row <br/>";
        TEXT_MISSING_STATION = "<b>My favorite station is missing, what can I do?</b><br/> You can give us a feedback, then we will try to add the station<br/>";
        TEXT_SONG_INFORMATION = "<b>How can I get more information of the current station / song?</b><br/> Just click on the song-text at the recorder<br/>";
        TEXT_CUT_MP3 = "<b>How to cut my recordings?</b><br/> click on 'cut mp3'. You find this at the 'edit'-menu in the file-list<br/>";
        // Unlike the help entries above, this short title carries no markup.
        TEXT_CUT_MP3_EDIT="Howto cut my recordings";
        
        TEXT_TVSTREAM="Attention, audio TV-Stream: <br/>experimental feature, needs a lot of bandwidth and CPU-Power";
        
        
        // Confirmation prompts. QUESTION_CUT_MP3 also names the file name pattern under which the
        // unedited recording is kept.
        QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED="delete selected entries?";
        QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL="delete all playlist-entries?";        
        QUESTION_ENTRY_REMOVED="really delete entry?";
        QUESTION_CUT_MP3="cut MP3? - original saved at '..old.mp3'";        
        QUESTION_CLOSE_PLAYER="close recorder?";                
   
        MEDIA_SEARCHVIEW="Searchview";
                
        // Menu entries for a single file or entry; MESSAGE_MOVEUP and MESSAGE_MOVEDOWN form the
        // reorder pair.
        MESSAGE_REMOVE_FROM_SDCARD="Remove from SDCARD";
        MESSAGE_RENAME_FILE="Rename file";
        MESSAGE_ADD_RADIOFOLDER="new folder";
        MESSAGE_MOVEUP="move up";
        MESSAGE_MOVEDOWN="move down";
        MESSAGE_PLEASE_WAIT="Please wait ...";
        MESSAGE_FILE_SAVED="file has been saved";
        // Validation prompts, with one per input field that must be filled or chosen.
        MESSAGE_FILL_TITLE_FIELD="Please fill title";
        MESSAGE_FILL_EMAIL_FIELD="Please fill e-mail address";
        MESSAGE_FILL_URL_FIELD="Please fill url";
        MESSAGE_FILL_DIRECTORY_FIELD="Please choose directory";
        MESSAGE_FILL_FEEDBACK_FIELD="Please fill feedback-text";
        // All three add-to labels end in a space, so text appended after them stays separated.
        MESSAGE_ADD_TO_PLAYLIST="Add to playlist ";
        MESSAGE_ADD_TO_FAVORITS="Add to favorits ";
        MESSAGE_ADD_TO_QUICKLIST="Add to quicklist ";
        
        MESSAGE_ACTIVATE_TIMER="Activate sleep timer";
        MESSAGE_ACTIVATE_TIMER_SAVE="Timer incl. autosave before shutdown";        
        
        // Outcome messages. Several share a suffix with a QUESTION_ prompt above, for example
        // MESSAGE_ENTRY_REMOVED with QUESTION_ENTRY_REMOVED.
        MESSAGE_ENTRY_REMOVED="Entry has been removed";
        MESSAGE_PLAYLIST_REMOVED_ENTRIES_SELECTED="Selected entries have been removed";
        MESSAGE_PLAYLIST_REMOVED_ENTRIES_ALL="All entries of the playlist have been removed";                
        // Progress texts that end in an ellipsis; most of them also have a trailing space.
        MESSAGE_TO_PLAYLIST_ADDED="Add to playlist ... ";
        MESSAGE_TO_PLAYLIST_ADDED_ENTRIES="Added entries to playlist ... ";
        MESSAGE_TO_PLAYLIST_MOVED_ENTRIES="Entries have been removed ... ";
        MESSAGE_ADD_FAVORIT_FOLDER="Add to favorits ...";
        MESSAGE_NEW_FAVORIT_FOLDER="Create new favorit folder ...";
        MESSAGE_NEW="New ...";        
        MESSAGE_NAME_FAVORIT_FOLDER="Folder name";
        
        MESSAGE_TO_QUICKLIST_ADDED="Added to Quicklist ... ";
        MESSAGE_TO_QUICKLIST_ADDED_ENTRIES="Added entries to Quicklist ... ";
                
        // The refresh texts come in pairs: one for the running step and one for when it is
        // finished.
        MESSAGE_REFRESH_LOCAL_MEDIA="refreshing local media, please wait ....";
        MESSAGE_REFRESH_FM="Synchronizing ...";
        MESSAGE_UPDATE_FM="Updating Obvizo FM ...";
        MESSAGE_REFRESH_LOCAL_MEDIA_FINISHED="local media files successfully refreshed ...";
        MESSAGE_ANTROPIASERVER_EMAIL="You get a notification, when Obvizo-Server is available";
        MESSAGE_OBVIZO_FEEDBACK="Sending feedback ...";
        // The value ends in two spaces.
        MESSAGE_ALWAYS_SHOW_ON="Always show on  ";
        MESSAGE_SELECT_ENTRIES="Please select some entries from the list";
        MESSAGE_OBVIZO_RESET="Attention, all Playlist's will be reset ";
        MESSAGE_SPEAK_NOW="Speak now";
        MESSAGE_PLAYER_STOPPED_UNEXPECTED="The videoplayer seems to die unexpectedly, please try again ,,, ";
        MESSAGE_STOP_PLAYER="stopping recorder ...";
        // The value begins with a space, so it reads apart from any text placed in front of it.
        MESSAGE_BAD_STREAM_1=" recording";
        MESSAGE_BAD_STREAM_2="";
        MESSAGE_EDIT_DELETE="you can edit / delete by an entry-'long-click' ";
        MESSAGE_BANNER_LEFT="xxx Clicks left - only 1 click per hour counts ...";
        // The error for a cut whose chosen end lies before its start.
        MESSAGE_CUT_ERROR="Error: cut-end before cut-start";
        MESSAGE_SHOP_NAVIGATOR="the shopping list with navigation assistance through the supermarket ";
        MESSAGE_SIMPLERUN="a useful run and cycling helper with integrated Internet radio";
        MESSAGE_SWIPE_VIEW="Swipe left/right to change view";
        
        // INPUT-STUFF
        HINT_FM_SEARCHTEXT="station / genre";
        // Search hints: the media hint adds file to the station and genre terms of the radio hint.
        HINT_MEDIA_SEARCHTEXT="station / genre / file";
        // Texts for an empty result list, one for recordings and one for stations.
        HINT_MEDIA_EMPTYLIST="no stored recordings found";
        HINT_STATION_EMPTYLIST="no station found";
    }
}
