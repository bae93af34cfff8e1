/*
 * Loads app settings from a private SharedPreferences store into fields when it is constructed,
 * then serves them through getters and writes changes back through setPreference, which commits
 * each key at once. The constructor resolves, in order, the theme, the update flag, the config
 * directory (created via setConfigpath and initConfigpath), the first-run marker, the language and
 * its text table, the sync preference and the banner state. When a stored value fails to parse, it
 * falls back to a default and reports through Helper.sendException. Because getInstance builds a
 * fresh object on every call, each instance keeps its own snapshot of the fields. Only LASTRADIO
 * and ROTATECOUNTRY are read from storage again after construction.
 */
package com.daldemex.player.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.obvizo.library.i18n.TexteDE;
import com.obvizo.library.i18n.TexteEN;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldemex.player.R;
import com.daldemex.player.entities.Banner;
import com.daldemex.player.entities.SyncPreference;
import com.daldemex.player.fm.entities.Country;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.json.JSONAction;
import com.daldemex.player.json.JSONBaseAdapter;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.entities.Folder;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ObvizoPreferences {

    private static final String GERMAN = "de";

    private static final String ENGLISH = "en";

    private static final boolean isPremium = true;

    /**
     * Appended directly to the server base from the sync preference to build every request URL, so
     * that base has to end with a separator.
     */
    private static final String ObvizoHomeExt = "apps/controller/justmusic.jsp";

    public static final int VERSION = 10;

    private Texte texte;
    private String language;

    private SyncPreference syncPreference;

    private Context context;

    private SharedPreferences settings;

    private String configPath;
    /**
     * Fixed at 600 in the constructor and only read back through getMaxCacheSizeInMB.
     */
    private int maxCacheSizeInMB;

    /**
     * Raw stored strings: an empty firstRun means first run, and an empty or "true" radiorecording
     * counts as enabled.
     */
    private String firstRun;
    private String radiorecording;

    /**
     * Becomes false when external storage is missing or a stored config path no longer exists;
     * getSdcardMediaDir then returns an empty string.
     */
    private boolean hasSdcard;
    private int theme;
    /**
     * Defaults to -1; getUpdateFromJSON stores -1 when the server reports an update and 0
     * otherwise.
     */
    private int update;
    private boolean fullVersion;

    private Banner banner;

    /**
     * Constant names double as SharedPreferences keys through toString(), so renaming a constant
     * loses the value stored under the old name.
     */
    private enum Preference {

        LANGUAGE, CONFIGPATH, FIRSTRUN, HASSDCARD, LASTRADIO, ROTATECOUNTRY, RADIORECORDING, THEME, UPDATE, BANNER, SYNCPREFERENCE
    }

    /**
     * Rotation order for getRotateCountry; the stored ROTATECOUNTRY index points into this array,
     * so reordering it changes which country comes next.
     */
    private Country[] FMRotateCountries = {Country.OTH, Country.USA, Country.DEU,
            Country.GBR, Country.FRA, Country.ESP};

    public ObvizoPreferences(Context context) {
        this.context = context;

        maxCacheSizeInMB = 600;

        // obvizoReset clears every key in this file.
        SharedPreferences settings = context.getSharedPreferences(
                "simpleradio.cfg", Context.MODE_PRIVATE);

        fullVersion = false;
        this.settings = settings;
        try {
            // The theme is stored as the string form of a style resource id. A missing key yields
            // Theme_Blue, while unparsable text yields Theme_WhiteOnBlack.
            theme = Integer.valueOf(this.settings.getString(Preference.THEME.toString(),
                    String.valueOf(R.style.Theme_Blue)));
        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.e("error", "Fehler", e);
            theme = R.style.Theme_WhiteOnBlack;
        }

        // Creating this object therefore changes the theme of the passed context as a side effect.
        context.setTheme(theme);

        try {
            update = Integer.valueOf(this.settings.getString(Preference.UPDATE.toString(),
                    String.valueOf(-1)));
        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.e("error", "Fehler", e);
            update = -1;
        }

        String configPath = this.settings.getString(Preference.CONFIGPATH
                .toString(), "");

        // A stored "/" is treated the same as no path.
        if (configPath.equals("/")) {
            configPath = "";
        }

        firstRun = this.settings.getString(Preference.FIRSTRUN
                .toString(), "");

        radiorecording = this.settings.getString(Preference.RADIORECORDING
                .toString(), "");

        // Set to false when a stored path has vanished. Example: a stored "/mnt/x/.simpleradio"
        // that is gone leaves configPath empty and the flag false, so no default path is set,
        // hasSdcard becomes false, and the configPath field stays null.
        boolean checkExistingConfigpath = true;
        // check if configPath exists
        File _configPath;

        if (!configPath.equals("")) {
            _configPath = new File(configPath);
            if (!_configPath.exists()) {
                configPath = "";
                checkExistingConfigpath = false;
            }
        }

        hasSdcard = true;

        if (configPath.equals("")) {
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard.exists() && checkExistingConfigpath) {
                // The default config directory is a hidden ".simpleradio" folder on external
                // storage, created if missing.
                setConfigpath(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/.simpleradio");
            } else {
                hasSdcard = false;
                firstRun = "";
            }
        } else {
            setConfigpath(configPath);
        }

        // Only storage gets "false"; the field keeps "", so this instance still reports isFirstRun
        // true while later instances report false.
        if (firstRun.equals("")) {
            setPreference(Preference.FIRSTRUN, "false");
        }

        language = this.settings.getString(Preference.LANGUAGE.toString(), "");

        // With no stored language, the device locale decides: German yields "de" and anything else
        // "en". The derived value is not persisted until setLanguage runs.
        if (language.equals("")) {
            if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
                language = ObvizoPreferences.GERMAN;
            } else {
                language = ObvizoPreferences.ENGLISH;
            }
        }

        if (language.equals(ObvizoPreferences.GERMAN)) {
            texte = new TexteDE();
        } else {
            texte = new TexteEN();
        }

        try {
            syncPreference = new SyncPreference();
            // The getString default is a fresh SyncPreference's own JSON, so a missing key
            // deserializes to defaults. After a parse failure, the defaults are written back so
            // the next start does not fail on the same value.
            Gson gson = new GsonBuilder().setDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ").create();
            syncPreference = gson.fromJson(this.settings.getString(
                    Preference.SYNCPREFERENCE.toString(),
                    syncPreference.toJson()), SyncPreference.class);
        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.e("error", "Fehler", e);
            syncPreference = new SyncPreference();
            setPreference(Preference.SYNCPREFERENCE, syncPreference.toJson());
        }

        try {
            banner = new Banner();

            // Uses the same default-JSON pattern as the sync preference, except that a parse
            // failure is not written back.
            JSONObject jso = new JSONObject(
                    this.settings.getString(
                            Preference.BANNER.toString(),
                            banner.toJSON().toString())
            );
            banner = new Banner(jso);

        } catch (Exception e) {
            Helper.sendException(context, e);
            Log.e("error", "Fehler", e);
            banner = new Banner();
        }

        // The banner state advances once per construction: FIRSTCALL becomes INITIAL and records
        // the start time in milliseconds, and HIDE with isShow becomes SHOW_AGAIN with the counter
        // reset to 0. Each change is persisted through setBanner.
        if (banner.getBannerState() == Banner.BannerState.FIRSTCALL) {
            banner.setInitialStart(Calendar.getInstance().getTimeInMillis());
            banner.setBannerState(Banner.BannerState.INITIAL);
            setBanner(banner);
        } else if (banner.getBannerState() == Banner.BannerState.HIDE
                && banner.isShow()) {
            banner.setBannerCounter(0);
            banner.setBannerState(Banner.BannerState.SHOW_AGAIN);
            setBanner(banner);
        }

    }

    /**
     * Every call reruns the whole constructor, including theme changes, preference writes and
     * directory creation.
     */
    public static ObvizoPreferences getInstance(Context context) {
        return new ObvizoPreferences(context);
    }

    /**
     * Creates the config directory with a dummy config file if it does not
     * exist yet.
     */
    private void initConfigpath(String configPath) {
        // Acts only when the directory is missing: it creates the tree, then an empty start.conf.
        // An IOException is only logged.
        File file = new File(configPath);
        if (!file.exists()) {
            file.mkdirs();

            // create a dummy config file
            File start = new File(file, "start.conf");
            try {
                start.createNewFile();
            } catch (IOException e) {
                Log.e("error", "Fehler", e);
            }
        }
    }

    public static boolean isPremium() {
        return isPremium;
    }

    /**
     * Opens the folder database on every call and closes it before using the looked-up radio
     * folder.
     */
    public String getCacheDir() {
        Folder folder = null;

        // FIND CACHE LOCATION

        FolderDbAdapter folderDb = new FolderDbAdapter();
        folderDb.open(context);

        folder = folderDb.getLocalFolder(folderDb.getRadioFolderId(context));
        folderDb.close();

        String cacheDir;

        // Without a usable radio folder, the cache goes under the config path, or under the app's
        // own cache directory when no config path is set. The slash check
        // gives "/sdcard/.cache/" for both "/sdcard" and "/sdcard/".
        if (folder == null || folder.getDirectory() == null
                || folder.getDirectory().length() <= 0) {
            cacheDir = configPath != null ? configPath
                    : context.getCacheDir().getAbsolutePath();
        } else {
            cacheDir = folder.getDirectory();
        }

        File file;

        if (cacheDir.endsWith("/")) {
            file = new File(cacheDir + ".cache/");
        } else {
            file = new File(cacheDir + "/.cache/");
        }

        // The directory is created on demand, so callers always get the path of an existing
        // directory.
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    // SERVER CALLS

    public String getObvizoHome() {
        return syncPreference.getServername();
    }

    /**
     * Secondary server, which ServerCallTask contacts when the primary returns no result.
     */
    public String getObvizoHome1() {
        return syncPreference.getServername1();
    }

    public String getObvizoHomeExt() {
        return ObvizoPreferences.ObvizoHomeExt;
    }

    // END - SERVER CALLS

    public String getLanguage() {
        return language;
    }

    public Texte getTexte() {
        return texte;
    }

    /**
     * Looks up the table chosen in the constructor; setLanguage does not swap it, so a language
     * change applies only to new instances.
     */
    public String getText(T te) {
        return texte.get(te);
    }


    public boolean isFullVersion() {
        return fullVersion;
    }

    public void setLanguage(String language) {
        this.language = language;

        setPreference(Preference.LANGUAGE, language);
    }

    /**
     * Returns true at most once per two-day window and stores the current time in milliseconds
     * when it does. Example: a stored value from three days ago predates now minus two days, so it
     * is overwritten and true is returned; one day ago returns false. A non-numeric value resets
     * the timestamp and returns false.
     */
    public boolean sentLastRadio() {
        try {

            boolean sendMails = false;

            String lastRadio = settings.getString(Preference.LASTRADIO
                    .toString(), "");

            if ("".equals(lastRadio)) {
                setPreference(Preference.LASTRADIO, String.valueOf(Calendar
                        .getInstance().getTimeInMillis()));
                sendMails = true;

            } else {
                Date dateLastRadio = new Date(Long.parseLong(lastRadio));

                Calendar compareDate = Calendar.getInstance();

                compareDate.add(Calendar.DAY_OF_MONTH, -2);

                if (dateLastRadio.before(compareDate.getTime())) {
                    setPreference(Preference.LASTRADIO, String.valueOf(Calendar
                            .getInstance().getTimeInMillis()));
                    sendMails = true;
                }

            }

            return sendMails;

        } catch (Exception e) {
            Helper.sendException(context, e);
            setPreference(Preference.LASTRADIO, String.valueOf(Calendar
                    .getInstance().getTimeInMillis()));
        }

        return false;
    }

    public SyncPreference getSyncPreference() {
        return syncPreference;
    }

    /**
     * Persisted as JSON immediately, and server addresses switch for this instance at once.
     */
    public void setSyncPreference(SyncPreference syncPreference) {
        this.syncPreference = syncPreference;
        setPreference(Preference.SYNCPREFERENCE, syncPreference.toJson());
    }

    /**
     * Only persists the value; the theme field and the context keep the old theme until a new
     * instance is created.
     */
    public void setTheme(int theme) {
        setPreference(Preference.THEME, String.valueOf(theme));
    }

    public int getTheme() {
        return theme;
    }

    public boolean isUpdate() {
        return false;
    }

    /**
     * Asks the primary server for CHECK_UPDATE with a 2000 ms timeout and one reconnect. On an
     * exception, the passed-in value is kept and still stored as -1 or 0.
     */
    private boolean getUpdateFromJSON(boolean isUpdate) {
        JSONBaseAdapter adapter = new JSONBaseAdapter();
        try {
            adapter.setActionId(JSONAction.CHECK_UPDATE.getAction());
            adapter.put("country", Country.DEU.name());
            adapter.setTimeout(2000);
            adapter.setMaxReconnect(1);

            isUpdate = adapter.getFromUrl(this.getObvizoHome()
                    + this.getObvizoHomeExt(), this.getConfigPath(),
                    JSONBaseAdapter.ResultType.NO_CACHE).optBoolean("isupdate", false);

        } catch (Exception e) {
            Helper.sendException(context, e);
        }

        if (isUpdate) {
            setPreference(Preference.UPDATE, String.valueOf(-1));
        } else {
            setPreference(Preference.UPDATE, String.valueOf(0));
        }

        return isUpdate;
    }

    public void resetTheme() {
        context.setTheme(getTheme());
    }

    /**
     * Creates the directory before persisting it and updating the field.
     */
    public void setConfigpath(String configPath) {

        initConfigpath(configPath);
        setPreference(Preference.CONFIGPATH, configPath);
        this.configPath = configPath;

    }

    /**
     * commit writes synchronously, so a value is visible to other instances reading the store
     * right after this returns.
     */
    private void setPreference(Preference pref, String configSetting) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pref.toString(), configSetting);
        editor.commit();
    }

    // ADS BANNER

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
        setPreference(Preference.BANNER, banner.toJSON().toString());
    }

    /**
     * Sends the BANNERCLICK request off the calling thread through ServerCallTask.
     */
    public void bannerClicked() {
        ServerCallTask ad = new ServerCallTask(this.context,
                JSONAction.BANNERCLICK, this);
        com.obvizo.library.helper.Helper.executeTask(ad);

    }

    /**
     * As an inner class, it calls the outer instance's getObvizoHome, getObvizoHomeExt and
     * getConfigPath to build its URLs. Each action catches its own exceptions and reports them, so
     * the task always returns null.
     */
    private class ServerCallTask extends AsyncTask {

        private Context context;
        private JSONAction jsonAction;
        private ObvizoPreferences finderPreferences;

        public ServerCallTask(Context context, JSONAction jsonAction,
                              ObvizoPreferences finderPreferences) {
            this.context = context;
            this.jsonAction = jsonAction;
            this.finderPreferences = finderPreferences;
        }

        @Override
        protected Object doInBackground(Object... params) {

            JSONBaseAdapter baseAdapter = new JSONBaseAdapter(context);

            switch (jsonAction) {
                case CHECK_UPDATE:

                    try {

                        Banner banner = finderPreferences.getBanner();
                        baseAdapter.setActionId(JSONAction.CHECK_UPDATE.getAction());
                        baseAdapter.setTimeout(2000);
                        baseAdapter.setMaxReconnect(1);
                        baseAdapter.setExpireHours(1);
                        JSONBaseAdapter obj = baseAdapter.getFromUrl(getObvizoHome()
                                + getObvizoHomeExt(), getConfigPath(),
                                JSONBaseAdapter.ResultType.NO_CACHE);
                        if (obj != null) {
                            // The flag is persisted only when it differs from the stored banner,
                            // which avoids a write on every check.
                            boolean bannerIsActivated = obj.optBoolean("adallow", false);
                            if (bannerIsActivated != banner.isActivated()) {
                                banner.setActivated(bannerIsActivated);
                                finderPreferences.setBanner(banner);
                            }
                        } else {
                            // With no response from the primary, the same request goes to the
                            // secondary server, and its result is discarded.
                            baseAdapter.getFromUrl(getObvizoHome1()
                                    + getObvizoHomeExt(), getConfigPath(),
                                    JSONBaseAdapter.ResultType.NO_CACHE);
                        }


                    } catch (Exception e) {
                        Helper.sendException(context, e);
                        Log.e("error", "Fehler", e);
                    }
                    break;
                case BANNERCLICK:

                    try {
                        baseAdapter.setActionId(JSONAction.BANNERCLICK.getAction());
                        baseAdapter.setTimeout(2000);
                        baseAdapter.setMaxReconnect(1);
                        baseAdapter.setExpireHours(1);
                        baseAdapter.getFromUrl(getObvizoHome()
                                + getObvizoHomeExt(), getConfigPath(),
                                JSONBaseAdapter.ResultType.NO_CACHE);
                    } catch (Exception e) {
                        Helper.sendException(context, e);
                        Log.e("error", "Fehler", e);
                    }
                    break;
                case ERROR:

                    try {
                        baseAdapter.setActionId(JSONAction.ERROR.getAction());
                        baseAdapter.setTimeout(2000);
                        baseAdapter.setMaxReconnect(1);
                        baseAdapter.getFromUrl(getObvizoHome()
                                + getObvizoHomeExt(), getConfigPath(),
                                JSONBaseAdapter.ResultType.NO_CACHE);

                    } catch (Exception e) {
                        Helper.sendException(context, e);
                        Log.e("error", "Fehler", e);
                    }

                    break;

            }

            return null;
        }

    }

    public String getConfigPath() {
        return configPath;
    }

    /**
     * Normally returns the external storage path. If that is not a directory, the path is derived
     * by cutting configPath at "/.simpleradio", so "/mnt/ext/.simpleradio" gives "/mnt/ext". It
     * returns "/" when that directory is missing or when the cut throws, for example when the
     * marker is absent.
     */
    public String getSdcardMediaDir() {

        if (!hasSdcard) {
            return "";
        }

        String sdcardDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        File sdcard = new File(sdcardDir);

        if (sdcard == null || !sdcard.exists() || !sdcard.isDirectory()) {
            try {
                sdcardDir = configPath.substring(0, configPath
                        .indexOf("/.simpleradio"));

                File sdcard_new = new File(sdcardDir);

                if (sdcard_new == null || !sdcard_new.exists()
                        || !sdcard_new.isDirectory()) {
                    sdcardDir = "/";
                }
            } catch (Exception e) {
                Helper.sendException(context, e);
                sdcardDir = "/";
            }

        }

        return sdcardDir;
    }

    public int getMaxCacheSizeInMB() {
        return maxCacheSizeInMB;
    }

    public static int getVersion() {
        return VERSION;
    }

    public boolean hasSdcard() {
        return hasSdcard;
    }

    public boolean hasEnoughSpace() {
        boolean hasEnoughSpace = false;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());

            // The block count is cast to float before multiplying so the product cannot overflow
            // int. Example: 12,000 blocks × 4096 bytes = 49,152,000, which is below the
            // 50,000,000-byte threshold, so the result is false.
            float sdAvailSize = (float) stat.getAvailableBlocks()
                    * stat.getBlockSize();
            if (sdAvailSize > 50000000f) {
                hasEnoughSpace = true;
            }

        } catch (Exception e) {
            Helper.sendException(context, e);
        }

        return hasEnoughSpace;
    }

    public boolean isFirstRun() {
        return !(firstRun != null && !firstRun.equals(""));
    }

    public boolean isRadiorecording() {
        // Recording counts as enabled until false is explicitly stored.
        return radiorecording == null || radiorecording.equals("")
                || radiorecording.equals("true");
    }

    public void setRadiorecording(boolean radiorecording) {
        if (radiorecording) {
            setPreference(Preference.RADIORECORDING, "true");
            this.radiorecording = "true";
        } else {
            setPreference(Preference.RADIORECORDING, "false");
            this.radiorecording = "false";
        }
    }

    /**
     * Deletes the database file in the config directory and clears every stored key, but leaves
     * this instance's fields unchanged.
     */
    public void obvizoReset() {
        File file = new File(getConfigPath() + "/simpleradio.sqlite");

        if (file.exists()) {
            file.delete();
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Advances the stored index before reading, so a stored "0" or a missing key returns USA, and
     * a stored 5 wraps to 0 and returns OTH.
     */
    public Country getRotateCountry() {
        int i = Integer.parseInt(settings.getString(Preference.ROTATECOUNTRY
                .toString(), "0"));

        if (i < FMRotateCountries.length - 1) {
            i = i + 1;
        } else {
            i = 0;
        }

        setPreference(Preference.ROTATECOUNTRY, String.valueOf(i));

        Country country;
        try {
            // An out-of-range stored value, such as -3 (which becomes -2), lands here; the index
            // is reset to 0 and OTH is returned.
            country = FMRotateCountries[i];
        } catch (Exception e) {
            Helper.sendException(context, e);
            setPreference(Preference.ROTATECOUNTRY, "0");
            country = FMRotateCountries[0];

        }
        return country;
    }
}
