/*
 * German user interface text. The constructor fills the inherited fields of Texte with German
 * wording for menus, buttons, playlists, station browsing, help pages, upgrade notices, dialog
 * questions, short toast messages and search hints. Because Java runs the Texte constructor first,
 * each assignment here replaces whatever value Texte set. Any field that is not assigned here
 * keeps the value Texte gives it. Some strings are plain text with \n line breaks, and others
 * carry HTML tags such as <b> and <br/>. Each one has to reach a view that handles its format.
 */
package com.daldemex.player.i18n;

/**
 * Holds no state of its own; every value it supplies lives in fields declared by Texte, so code
 * reading a Texte reference gets German wording when it was given an instance of this class.
 */
public class TexteDE extends Texte {
    /**
     * Everything happens in this constructor, so the German values exist only after an instance is
     * built; the fields are reassigned on each construction with the same literals, so building
     * several instances gives identical results.
     */
    public TexteDE() {

    /* Menu */

        MEDIA_DIRS = "Lokale Medien Verzeichnisse";
        // Menu labels for the source directories and language choice; the two language names are
        // spelled in German here, so the language menu itself reads in German when this class is
        // active.
        SERVER_DIRS = "Obvizo-Server Verzeichnisse";
        RADIO_DIRS = "Internet Radios";
        LANGUAGE = "Sprache";
        LANG_ENGLISH = "Englisch";
        LANG_GERMAN = "Deutsch";
        CONFIG_DIR = "Verzeichnis für Radio-Aufnahmen";
        // The embedded \n, with spaces kept on both sides, breaks the message into two lines only
        // where it is shown as plain text; an HTML-rendering view would collapse it.
        ONLY_IN_FULLVERSION = "Diese Funktion gibt's leider nur \n in der Vollversion";

    /* Button */

        ACTION = "Aktion";
        // Button captions; each is a short single word or phrase with no markup, so they can go
        // straight onto a button without any formatting step.
        OK = "SUCCESS";
        CANCEL = "Abbrechen";
        SAVE = "Speichern";
        DELETE = "Löschen";
        RENAME = "Umbenennen";
        CHOOSE = "Auswählen";
        FINISH = "Beenden";
        NEW = "Neu";
        START = "Start";
        STOP = "Stop";
        NEXT = "Nächster";
        PREV = "Letzter";
        // PLAY and the neighbouring START and STOP stay as the English-looking words, which are
        // also used in German, so button widths stay similar between the language classes.
        PLAY = "Play";
        EDIT = "Bearbeiten";

    /* Functions */

        MOVETO = "Verschieben nach";
        MORE = "Mehr";
        // Labels for the station views and the main navigation; several are single nouns so they
        // fit tab or header space.
        CURRENT_STATIONS = "User hören gerade";
        MY_STATIONS = "Meine Favoriten";
        HOME_SCREEN = "Startseite";
        STATION_BUTTON = "Stationstasten";
        STATION_BUTTON_LIST = "Stationstasten Liste";
        STATION_CURRENT = "User Stationen";
        PREFERENCES = "Einstellungen";
        // Single-word labels used to name the top-level areas: playlists, radio, local media and
        // help.
        PLAYLISTS = "Playlist";
        NEWPLAYLIST = "Neue Playlist";
        INTERNETRADIOS = "Radio";
        LOCAL_MEDIA = "Lokal";
        HELP = "Hilfe";
        OBVIZO_SERVER = "Obvizo Server";
        CONFIRM = "Bestätigen";
        // SAVE is assigned a second time with the same literal as in the button block; since both
        // assignments give identical text, the order has no visible effect.
        SAVE = "Speichern";
        DIRECTORY = "Verzeichnis";
        SAVE_CONFIG_IN = "Speichern in";
        TOPLAYLIST = "Zur Playlist";

    /* Playlists */

        DEFAULT_PLAYLIST_NAME = "Beispiel Playlist";
        // Names for the built-in playlist types; they are shown to the user only, and changing a
        // value here changes the label, not which list it refers to.
        RECENT_PLAYED = "Am häufigsten gespielt";
        LAST_PLAYED = "Zuletzt gespielt";
        LAST_LISTEN = "Zuletzt gehört";
        QUICKLIST = "Quicklist";
        PLAY_QUICKLIST = "Quicklist abspielen";
        CLEAR_QUICKLIST = "Quicklist leeren";
        RADIOFOLDER = "Radio Aufnahmen";
        CHOOSE_CONFIGDIR = "Auswahl Konfigurationsverzeichnis";
        // Filled with the same wording the other language may use, so this label does not switch
        // language when the user selects German.
        ADD_STATION = "Add Station";

    /* FM */

        COUNTRIES = "Länder";
        DESCRIPTION = "Beschreibung";
        KEYWORDS = "Schlagworte";
        FILENAME = "Dateiname";
        FOLDERNAME = "Ordnername";

    /* Keyboard Options Menu */

        OBVIZO_RESET = "Obvizo zurücksetzen";
        HOME = "Zur Startseite";
        BLACK = "Schwarz";
        BLUE = "Blau";
        GREEN = "Grün";
        STATIONBUTTON = "Stationstaste";
        SAVEON = "speichern auf";
        RECORDINGMODE_ENABLE = "Radioaufnahme aktivieren";
        RECORDINGMODE_DISABLE = "Radioaufnahme deaktivieren";

        // Label for the action that switches to the full version, kept apart from the section
        // texts that explain the limits.
        UPGRADE_FULLVERSION = "Aktivieren Vollversion";

    /* Own Apps */
        ADVERTISING = "Werbung";

        // Captions for the own-app promotion area; ACTIVATE/DEACTIVATE are action labels, while
        // ACTIVE/DEACTIVE describe the current state.
        MORE_APPS = "mehr Apps";

        SHOP_NAVIGATOR = "Shop Navigator";
        // Ends with a trailing space, so text joined directly after it stays separated by one
        // blank.
        SHOP_NAVIGATOR_DETAIL = "die Einkaufsliste mit Routenplaner durch den Supermarkt ";
        ACTIVATE = "aktivieren";
        DEACTIVATE = "deaktivieren";
        ACTIVE = "aktiv";
        DEACTIVE = "deaktiv";


        // Label for the feedback entry, worded to invite both general feedback and reports of
        // missing stations.
        FEEDBACK = "Feedback & fehlende Stationen";

        CUT_MP3 = "MP3 schneiden";
        SLEEP_SAVE = "Sleep Timer incl. Speichern";

        // Country and region names for filtering stations; ALL and OTHER cover the cases outside
        // the named countries.
        GREAT_BRITAIN = "Groß Britannien";
        FRANCE = "Frankreich";
        USA = "USA";
        GERMANY = "Deutschland";
        CANADA = "Kanada";
        NETHERLANDS = "Niederlande";
        SPAIN = "Spanien";
        CHINA = "China";
        AMS = "Südamerika";
        AMC = "Mittelamerika / Karibik";
        ALL = "Alle";
        OTHER = "Andere";

        // Short action label, kept to one word so it fits next to list entries.
        MARK = "Merken";

        ADVANCED_SEARCH = "Erweiterte Suche";

        // The two refresh labels differ: one names the station list explicitly, the other is a
        // bare verb because its screen already shows local media.
        REFRESH_OBVIZO_FM = "Radio Stationen aktualisieren";
        REFRESH_LOCAL_MEDIA = "Aktualisieren";
        RECOMMENDED_STATIONS = "empfohlene Stationen";

        /*
        *  Dir Picker
         */
        NEW_FOLDER = "Neuer Ordner";
        // Header and footer wording for the two directory pickers.
        CONFIG_DIRPICKER_HEADER = "Konfigurationsverzeichnis";
        // Ends with a colon and a space, so any path written after it is set apart;
        // LOCAL_DIRPICKER_FOOTER below uses a shortened prefix for the same purpose.
        CONFIG_DIRPICKER_FOOTER = "Speichern in: ";
        LOCAL_DIRPICKER_HEADER = "Medienverzeichnis auswählen";
        LOCAL_DIRPICKER_FOOTER = "Verz.: ";

    /*
    *  Texts
     */

        TEXT_EXPIRED_VIEW = "Bei der Obvizo Version 0.9 handelt es sich  um eine experimentelle Version, die nur bis zum 01.01.2011  gueltig ist. \n  Bitte installieren Sie eine aktuelle Version aus dem Market ";

        // Long intro text that breaks lines with \n rather than HTML, and writes umlauts as oe and
        // ue, so it reads correctly even in a plain-text view.
        TEXT_SERVERINTRO_VIEW = "Der Obvizo-Server ist ein Media-Server. \n Dieser ermoeglicht es, Musik- und Videodateien auf dem heimischen Rechner ueber das Internet bzw. WLAN Obvizo zur Verfuegung zu stellen. \nDer Server befindet sich noch in der Entwicklung, daher steht aktuell noch keine Version zur Verfuegung. \nBei Interesse kann aber gerne eine E-Mail-Adresse angegeben werden (s.u.) \nSobald es eine erste Version zum Download und Ausprobieren gibt werde ich dann eine kurze Info schicken. ";

        // First-run message, plain text with \n breaks; the storage amount in it is wording only
        // and is not checked by this class.
        TEXT_FIRSTRUN_VIEW = "Willkommen bei Simple Music \nUm Internet-Radio-Streams hoeren und speichern zu koennen, wird temporaerer Speicherplatz auf der SD-Card benoetigt. \nIch empfehle hier, so um die 100 MB freizuhalten. ";

        // HTML-formatted: the bold heading and <br/> breaks show as intended only in a view that
        // renders markup.
        TEXT_FIRSTUPDATE_VIEW = "<b>Scannen nach Media-Dateien</b> <br/><br/>Obvizo wird jetzt nach lokalen <br/>Media-Dateien scannen. <br/> Dies kann ein paar Minuten dauern. <br/><br/>";

        // HTML notice for low storage; the two megabyte figures are part of the sentence only, and
        // nothing in this class measures free space.
        TEXT_NOTENOUGH_SPACE = "<b>Nicht genügend Speicherplatz</b> <br/><br/>Der Player benötigt mindestens 50 MB <br/>temporären Speicherplatz auf der SD-Karte. <br/> (Empfehlen würde ich 100 MB). <br/><br/>Bitte nicht benötigte Dateien löschen <br/>und erneut starten. ";

        // HTML text with many <br/> tags to set the line breaks by hand rather than relying on
        // word wrap.
        TEXT_REFRESH_OBVIZO = "<b>Aktualisierung Obvizo-FM</b> <br/><br/>Obvizo-FM wird jetzt die  <br/>Stationsliste aktualisieren. <br/> Da nur so neue Stationen ergänzt<br/> und defekte entfernt werden,<br/> sollte dies von Zeit zu Zeit <br/> wiederholt werden. <br/><br/>";

        // Plain-text counterpart to the storage notices, using \n instead of HTML breaks.
        TEXT_NOSDCARD_VIEW = "Der Player benötigt einigen Platz für temporäre Dateien. \nBitte wählen Sie ein Medium (z.Bsp. SDCARD) aus, welches über ca. 100 MB freien Speicher verfuegt.   ";

        // Embeds an HTML anchor, so the link text is only clickable in a view that renders markup
        // and handles links.
        TEXT_FM_ADDSTATION_VIEW = "<b>Station Anlegen</b><br/><br/>Eine neue Station anzulegen, <br/> ist sehr einfach unter <br/> <a href=\"http://radio.example/radiostationlist.seam\">Obvizo FM</a> möglich. <br/><br/>Da das Eintippen von Url's unter <br/> Android sehr umständlich ist, <br/> empfehle ich, dies am PC zu machen ";

        TEXT_FM_CORRUPT_STREAM = "Die ausgewählte Station ist zurzeit nicht erreichbar. Bitte versuchen Sie es später noch einmal. <br/> <br/> ";

        // Contains a web address as plain text, not as an anchor, so it becomes a link only if the
        // displaying view detects URLs.
        TEXT_CORRUPT_VIDEO_VIEW = "Dies Video wird unter Android nicht    <br/>abgespielt und muß vermutlich  <br/>konvertiert werden. Ein Tutorial       <br/>dazu gibt's unter <br/>http://www.youtube.com/watch?v=G7itfBXq6ns <br/>";

        // Release notes written as HTML with bold headings; changing the notes means editing this
        // single string.
        TEXT_RELEASE_NOTES_VIEW = "<b>Bugfix: Gingerbread</b> <br/>Dieser Bugfix ist ein absolutes <br/>'Muss' für aller Gingerbread-User  <br/>(z.Bsp. Samsung Galaxy S2) <br/>Behebt den Fehler, das nach  <br/>10 Sekunden Spieldauer der <br/>Player abbricht <br/><br/><b>Neue Stationen</b> <br/> Obvizo FM wurde um zahlreiche <br/> Stationen erweitert  <br/>";

        // Feedback intro in HTML; the address at the end is plain text like the one in
        // TEXT_CORRUPT_VIDEO_VIEW.
        TEXT_FEEDBACK = "Hier könnt ihr alles loswerden <br/> (fehlende Stationen,Lob+Kritik,Fehlerhinweise,  Vorschläge, usw.) <br/>Meine Antworten zu den Feedbacks  findet ihr auf <br/> <br/> https://mobile.twitter.com/demo_account/tweets <br/>";

        // Help page assembled from several headings and plain-text web addresses separated by
        // double <br/> breaks.
        TEXT_HELP = "<b>     Hilfe </b><br/><br/>Eine kurze Einführung <br/>http://www.youtube.com/watch?v=KkymeI-Pb3s <br/><br/>Wie konvertiere ich ein Video <br/>http://www.youtube.com/watch?v=G7itfBXq6ns <br/><br/>Häufige Fragen <br/>http://radio.example/faq.seam <br/><br/>Obvizo auf Twitter <br/> http://twitter.com/demo_radio <br/><br/>Oder nutzt für Fragen + Anmerkungen <br/>den Feedback-Knopf weiter unten  <br/>";

        // The headline stays the same as in English; the intro and end strings below give the
        // German body of the premium notice.
        TEXT_NOPREMIUM_HEADLINE = "Premium Feature";

        TEXT_NOPREMIUM_INTRO = "Dies ist leider ein Obvizo-Premium <br/> Feature .. <br/><br/> ";

        // Ends with an HTML list-like line built from a dash and spaces, not a real list element.
        TEXT_NOPREMIUM_END = "Die premium Version enthält: <br/>  - unlimitierte Radio-Aufnahmen";

        // Update notice in HTML, with a double break between the two sentences.
        TEXT_OBVIZO_UPDATE = "Eine neue Version steht auf Google-Play zur Verfügung.<br/><br/>Bitte führen Sie ein Update durch ...";

    /*
    * Player App
     */

        // Text to print in downgrade version
        TEXT_BANNER1 = "Leider finanziert sich auch diese App über Werbung.   <br/>Falls dies stört, können Sie 2 Dinge tun:";
        // Banner texts for the advertising version; the click count and the once-per-hour rule are
        // wording only and nothing in this class enforces them.
        TEXT_BANNER2 = "nach 5 Banner-Clicks wird die Werbung automatisch abgeschaltet. Bitte klicken Sie dabei nur einen Banner pro Stunde";
        TEXT_BANNER3 = "Nehmen Sie einen Upgrade auf die Vollversion des Players vor. ";

        // Limits of the light version and the upgrade to the full version
        TEXT_UPGRADE_FULL_VERSION1 = "Sie benutzen zurzeit die Light-Version des Players. Mit dieser Version sind folgende Einschränkungen verbunden: ";
        // Limits of the light version as separate fields, so a view can show each as its own line;
        // the numbers are wording only.
        TEXT_UPGRADE_FULL_VERSION2 = "ab dem 3. Tag erscheint Bannerwerbung";
        TEXT_UPGRADE_FULL_VERSION3 = "es können nur die ersten 4 Stationstasten benutzt werden.";
        TEXT_UPGRADE_FULL_VERSION4 = "die 'Timeshift'-Funktion beim Radiohören ist nicht aktiv ";
        TEXT_UPGRADE_FULL_VERSION5 = "die 'Schneide'-Funktion für aufgenommene MP3's ist nicht aktiv ";
        TEXT_UPGRADE_FULL_VERSION6 = "Audio-Streams von TV-Sendern werden nicht abgespielt ";
        TEXT_UPGRADE_FULL_VERSION7 = "Sleeptimer: das automatische Abspeichern vor dem Abspeichern ist nicht aktiv ";


        // Closing call to upgrade, shown after the list of limits above.
        TEXT_UPGRADE_FULL_VERSION8 = "Nutzen Sie alle Features der Vollversion durch ein Upgrade des Players";
        // Shown instead of the upgrade texts once the full version is present; HTML-formatted.
        TEXT_FULL_VERSION = "Herzlichen Glückwunsch, <br/>Sie besitzen die Vollversion des Player's <br/>";

        // Promotion texts for the companion apps; all use HTML breaks for layout.
        TEXT_CARFINDER = "Integrieren Sie kostenlos <br/>Obvizo's Carfinder in den  <br/>Player. <br/><br/>Mit wenigen Clicks findet diese App <br/>ihr vorher geparktes Auto wieder <br/>und stellt darüberhinaus eine <br/>digitale Parkuhr zur Verfügung. <br/><br/>";

        TEXT_SIMPLERUN = "Dieser praktische Fitness-Helfer unterstützt Sie beim Laufen oder Radfahren. Die zurückgelegten Strecken werden gespeichert und auf Google Maps bzw. Streetview dargestellt. <br/>Eine Live-Synchronisierung zwischen mehreren Geräten ist möglich.  Darüberhinaus finden Sie in der App Streckenempfehlungen von 'Simple Run'-Benutzern aus Ihrer Umgebung <br/><br/>";

        TEXT_SHOPPING = "Sind Sie es auch leid, kreuz und quer durch den Supermarkt zu laufen, weil Sie gerade nicht mehr wissen, wo die Milch steht oder einfach der Einkaufzettel falsch sortiert ist? <br/> Hier hilft Obvizo's Shop Navigator, ein Einkaufszettel mit integriertem Routenplaner für den Supermarkt. <br/><br/> Integrieren Sie mit wenigen Clicks diese App in den Player";

    /*
    * Help Texts
     */
        TEXT_BANNER = "<b>Werbung </b><br/>Leider finanziert sich auch  <br/>diese App über Werbung.       <br/><br/>Falls dies stört, kann über  <br/>5 Banner-Clicks die Werbung  <br/>abgeschaltet werden.  <br/><br/>Bitte klicken Sie nur einen   <br/>Banner pro Stunde <br/><br/>";
        // Help answers in HTML; each starts with a bold question followed by a <br/>, which keeps
        // a uniform question/answer layout.
        TEXT_ADDSTATION = "<b>Wie programmiere ich die Stationstasten </b><br/>Klicken Sie hierzu in der Sendersuche das Stationstasten-Symbol. <br/>";
        TEXT_BANNERHELP = "<b>Wie werde ich die Werbebanner los?</b><br/> Nach 5 Banner-Clicks verschwinden die Werbebanner. Oder nehmen Sie einen Upgrade vor und nutzen so alle Vorteile der Vollversion <br/>";
        TEXT_SEARCH = "<b>Wie finde ich eine Station? </b><br/>Klicken Sie einfach auf das Lupen-Symbol <br/>";
        TEXT_ADDFAV = "<b>Wie programmiere ich Stationstasten/Favoriten? </b><br/>Dies erfolgt bei laufender Sendung <br/>";
        TEXT_SWIPE = "<b>Wo finde ich meine Favoriten? </b><br/>'Wischen' Sie auf dem Homescreen einfach nach links oder rechts <br/>";
        TEXT_RECORDINGS = "<b>Wie nehme ich die aktuelle Sendung auf?</b><br/> Klicken Sie dazu auf das Plus-Symbol im Player, danach finden Sie die MP3 Datei im Aufnahme-Ordner<br/>";
        // Has only the bold question and empty breaks, so no answer text follows it.
        TEXT_EDIT_RECORDING = "<b>Wie ändere oder lösche ich eine Aufnahme?</b><br/> <br/>";
        TEXT_MISSING_STATION = "<b>Warum fehlt mein Lieblingssender?</b><br/> Die Senderauswahl ist noch nicht perfekt. Helfen Sie, indem Sie uns ein kurzes Feedback geben. Wir werden dann versuchen, den Sender hinzuzufügen<br/>";
        TEXT_SONG_INFORMATION = "<b>Wie erfahre ich mehr über die aktuelle Sendung?</b><br/> Klicken Sie bei einer laufenden Sendung einfach auf den Text im Player<br/>";
        TEXT_CUT_MP3 = "<b>Wie schneide ich meine Aufnahmen?</b><br/> Klicken Sie auf 'MP3 Schneiden'. Diese Funktion finden Sie jeweils unter dem 'Bearbeiten'Symbol in der MP3-Liste<br/>";
        // Plain question without markup, unlike TEXT_CUT_MP3, so it fits a title or heading that
        // does not render HTML.
        TEXT_CUT_MP3_EDIT = "Wie schneide ich meine Aufnahmen?";

        // Warning shown for TV audio streams, HTML with one break.
        TEXT_TVSTREAM = "Achtung Audio TV-Stream: <br/>sehr experimentell, braucht viel Bandbreite und Prozessorleistung";

        /* Question */
        QUESTION_PLAYLIST_REMOVED_ENTRIES_SELECTED = "Ausgewählten Einträge löschen?";
        // Confirmation questions for dialogs; each ends with a question mark and carries no
        // markup.
        QUESTION_PLAYLIST_REMOVED_ENTRIES_ALL = "Alle Einträge der Playlist löschen?";
        QUESTION_ENTRY_REMOVED = "Eintrag wirklich löschen?";
        QUESTION_CUT_MP3 = "MP3 Schneiden? - Original findet sich unter '..old.mp3'";
        QUESTION_CLOSE_PLAYER = "Player beenden?";

        /* Media View */
        MEDIA_SEARCHVIEW = "Suchansicht";

        /*
        * Action Messages ( Toast )
         */
        MESSAGE_PLEASE_WAIT = "Bitte warten....";
        // Toast messages; they are plain text and short, since toasts show briefly on one or two
        // lines.
        MESSAGE_FILE_SAVED = "Die Datei wurde gespeichert";
        MESSAGE_FILL_TITLE_FIELD = "Bitte Titel angeben";
        MESSAGE_FILL_EMAIL_FIELD = "Bitte E-Mail angeben";
        MESSAGE_FILL_URL_FIELD = "Bitte URL angeben";
        MESSAGE_FILL_DIRECTORY_FIELD = "Bitte Verzeichnis auswählen";
        MESSAGE_FILL_FEEDBACK_FIELD = "Bitte Feedback-Text angeben";
        MESSAGE_ADD_TO_PLAYLIST = "Zur Playlist hinzufügen ";
        MESSAGE_ADD_TO_QUICKLIST = "Zur Quicklist hinzufügen ";
        MESSAGE_ADD_TO_FAVORITS = "Zu Favoriten hinzugefügt ";
        MESSAGE_ACTIVATE_TIMER = "Sleep Timer aktivieren ";
        // Describes the timer variant that also saves; the other timer message covers the plain
        // variant.
        MESSAGE_ACTIVATE_TIMER_SAVE = "Timer incl. automatischen Speichern vor Abschalten ";
        MESSAGE_REMOVE_FROM_SDCARD = "Löschen von der SDCARD";
        MESSAGE_RENAME_FILE = "Datei umbenennen";
        MESSAGE_ADD_RADIOFOLDER = "Ordner anlegen";


        // Direction labels for moving list entries, written in lower case.
        MESSAGE_MOVEUP = "nach oben";
        MESSAGE_MOVEDOWN = "nach unten";
        MESSAGE_ENTRY_REMOVED = "Eintrag wurde gelöscht";
        MESSAGE_PLAYLIST_REMOVED_ENTRIES_SELECTED = "Ausgewählten Einträge wurden gelöscht";
        MESSAGE_PLAYLIST_REMOVED_ENTRIES_ALL = "Alle Einträge der Playlist wurden gelöscht";

        // Confirmations after adding or moving entries; each ends with an ellipsis and a trailing
        // space.
        MESSAGE_TO_PLAYLIST_ADDED = "Zur Playlist hinzugefügt ... ";
        MESSAGE_TO_PLAYLIST_ADDED_ENTRIES = "Einträge zur Playlist hinzugefügt ... ";
        MESSAGE_TO_PLAYLIST_MOVED_ENTRIES = "Einträge wurden verschoben ... ";

        // Texts for the favourite folder dialog: adding, creating, and the folder name field.
        MESSAGE_ADD_FAVORIT_FOLDER = "Zu Favoriten hinzufügen ...";
        MESSAGE_NEW_FAVORIT_FOLDER = "Anlegen Favoriten-Ordner";
        MESSAGE_NEW = "Neu ...";
        MESSAGE_NAME_FAVORIT_FOLDER = "Ordner Name";

        // Quicklist counterparts to the playlist confirmations above.
        MESSAGE_TO_QUICKLIST_ADDED = "Zur Quicklist hinzugefügt ... ";
        MESSAGE_TO_QUICKLIST_ADDED_ENTRIES = "Einträge zur Quicklist hinzugefügt ... ";
        MESSAGE_REFRESH_LOCAL_MEDIA = "Lokale Medien werden aktualisiert";
        MESSAGE_REFRESH_LOCAL_MEDIA_FINISHED = "Aktualisierung erfolgreich durchgeführt ...";
        MESSAGE_REFRESH_FM = "Synchronization läuft...";
        MESSAGE_UPDATE_FM = "die Radiostationen werden aktualisiert ...";
        MESSAGE_ANTROPIASERVER_EMAIL = "Sie erhalten eine Info beim Start des Obvizo-Servers";
        MESSAGE_OBVIZO_FEEDBACK = "Feedback wird gesendet...";
        MESSAGE_ALWAYS_SHOW_ON = "Immer anzeigen bei ";
        MESSAGE_SELECT_ENTRIES = "Bitte wählen Sie Einträge aus der Liste aus";
        // Warning with a trailing \n, so any text appended after it starts on a new line in
        // plain-text views.
        MESSAGE_OBVIZO_RESET = "Achtung, alle Playlist's werden gelöscht.\n";
        MESSAGE_SPEAK_NOW = "Bitte sprechen Sie jetzt";
        MESSAGE_PLAYER_STOPPED_UNEXPECTED = "Der Video-Player wurde unerwartet gestoppt, bitte versuchen Sie es nochmal";
        MESSAGE_STOP_PLAYER = "Stoppe Player ...";

        // The leading space keeps this word apart from any text placed directly before it; the
        // second part of the pair is the empty string.
        MESSAGE_BAD_STREAM_1 = " Aufnehmen";
        MESSAGE_BAD_STREAM_2 = "";

        // Tells the user that delete and edit are reached by long click rather than a menu.
        MESSAGE_EDIT_DELETE = "Löschen/Bearbeiten geht via 'Long-Click' ";
        // Contains the literal token xxx, which this class leaves unchanged.
        MESSAGE_BANNER_LEFT = "noch xxx Clicks übrig  - nur 1 Click pro Stunde zählt ...";

        // Error message for a cut whose end time comes before its start time.
        MESSAGE_CUT_ERROR = "Fehler: die Cut-Endezeit liegt vor der Startzeit";

        MESSAGE_SHOP_NAVIGATOR = "die Einkaufsliste mit Routenplaner durch den Supermarkt";

        MESSAGE_SIMPLERUN = "der praktische Lauf- und Radfahr-Trainer mit integriertem Internet-Radio";

        // Gesture hint for switching views by swiping.
        MESSAGE_SWIPE_VIEW = "'Wischen' Sie nach rechts oder links um die Ansicht zu ändern";
        /*
        * HINTS
         */
        HINT_FM_SEARCHTEXT = "Station / Genre";
        // Search field hints; the media hint adds the file name to the station hint's fields.
        HINT_MEDIA_SEARCHTEXT = "Station / Genre / Datei";
        // Both empty-list hints are set to the empty string.
        HINT_MEDIA_EMPTYLIST = "";
        HINT_STATION_EMPTYLIST = "";


    }
}
