/*
 * Keeps a SQLite index of local media files in step with folders on disk, and answers the app's
 * search and browse queries over that index and the station and playlist tables. A folder refresh
 * first writes the scanned files into the staging table mediafolder_import. It then copies
 * searchtext from rows already indexed under the same url, and finally replaces the folder's rows
 * in mediafolder in one transaction. Rename and delete change the file on disk together with its
 * url in mediafolder, playlistentry and playhistory. Search methods tag each result column with a
 * one-letter prefix, so a single union query can return mixed kinds that are decoded into
 * MediaEntry objects.
 */
package com.daldemex.player.media.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.fm.db.FmPlaylistDbAdapter;
import com.daldemex.player.fm.entities.StreamFormat;
import com.daldemex.player.helper.FileListing;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.media.entities.Media;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry;
import com.daldemex.player.media.entities.MediaEntryView.MediaEntry.EntryTyp;
import com.daldemex.player.media.entities.RadioRecordingFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Works through the inherited obvizoDB connection and context, and uses the inherited quoteSql and
 * getLocalFolder; obvizoDB must be open before any method here is called. Helper adapters such as
 * FolderDbAdapter and FmPlaylistDbAdapter are opened and closed locally where another view is
 * needed.
 */
public class MediaDbAdapter extends FolderDbAdapter {
	

	/**
	 * Rebuilds the mediafolder rows of one folder from the files currently on disk; folders with
	 * an id of zero or less are left alone. The steps run in a fixed order: clear staging, scan
	 * and insert into staging, carry over searchtext from existing rows, then delete and re-insert
	 * the folder's rows. The staging table lets the old rows be read after the scan and replaced
	 * in a single step.
	 */
	public void updateLocalMedia(Folder folder, Texte t) {
		if (folder.getId() > 0) {
			// Makes sure the keywords column exists before updateKeywords selects it further down.
			checkMediafolderKeywords();
		
			String sqlString;
			// Staging is emptied first because the final insert-select copies the whole table;
			// leftovers from an earlier folder would otherwise be filed under the wrong folder.
			sqlString = "delete from mediafolder_import ";
			obvizoDB.execSQL(sqlString);
			File startFile = new File(folder.getDirectory());
			ArrayList<Media> mediaList = new ArrayList<Media>();

			List<File> fileList = new ArrayList<File>();
			// The radio recording folder is read one level deep with File.list, keeping only plain
			// files. Every other folder goes through FileListing.getFileListing, whose
			// FileNotFoundException is reported and leaves fileList as the empty list it started
			// as.
			if (!folder.getName().equals(
					RadioRecordingFolder.getNameInDb())) {
				try {
					fileList = FileListing.getFileListing(startFile);
				} catch (FileNotFoundException e) {
					Helper.sendException(context, e);
				}
			} else {
				try {
					// File.list returns null when the path is not a readable directory; the
					// NullPointerException that follows is caught below and reported, and fileList
					// keeps whatever was added before the failure.
					String[] fileArray = startFile.list();
					for (int i = 0; i < fileArray.length; i++) {
						File file = new File(folder.getDirectory() + "/"
								+ fileArray[i]);
						if (!file.isDirectory())
							fileList.add(file);
					}
				} catch (Exception e) {
					Helper.sendException(context, e);
				}

			}

			// Only a null return from getFileListing can make this false; an empty list still runs
			// both transactions, which clears the folder's rows.
			if (fileList != null) {
				// All staging inserts share one transaction so a failure part way rolls them all
				// back, and the many single-row inserts are not committed one by one.
				obvizoDB.beginTransaction();
				try {
					for (File file : fileList) {
						String filename = file.getName().toLowerCase();
						// The name was lowercased above, so the suffix test is case-insensitive:
						// for example "Song.MP3" matches ".mp3". Directories are skipped even when
						// their name ends with a listed suffix.
						if (!file.isDirectory()
								&& (
								// Video
								filename.endsWith(".m4b")
										|| filename.endsWith(".3g2")
										|| filename.endsWith(".3g2")
										|| filename.endsWith(".3gp")
										|| filename.endsWith(".3gp2")
										|| filename.endsWith(".3gpp")
										|| filename.endsWith(".3mm")
										|| filename.endsWith(".60d")
										|| filename.endsWith(".aep")
										|| filename.endsWith(".ajp")
										|| filename.endsWith(".amv")
										|| filename.endsWith(".amx")
										|| filename.endsWith(".arf")
										|| filename.endsWith(".asf")
										|| filename.endsWith(".asx")
										|| filename.endsWith(".divx")
										|| filename.endsWith(".dmb")
										|| filename.endsWith(".dpg")
										|| filename.endsWith(".dsy")
										|| filename.endsWith(".dv")
										|| filename.endsWith(".dvr-ms")
										|| filename.endsWith(".dvx")
										|| filename.endsWith(".dxr")
										|| filename.endsWith(".evo")
										|| filename.endsWith(".eye")
										|| filename.endsWith(".f4v")
										|| filename.endsWith(".fbr")
										|| filename.endsWith(".fbz")
										|| filename.endsWith(".fcp")
										|| filename.endsWith(".flc")
										|| filename.endsWith(".flh")
										|| filename.endsWith(".fli")
										|| filename.endsWith(".flv")
										|| filename.endsWith(".flx")
										|| filename.endsWith(".gl")
										|| filename.endsWith(".grasp")
										|| filename.endsWith(".gvi")
										|| filename.endsWith(".gvp")
										|| filename.endsWith(".hkm")
										|| filename.endsWith(".ifo")
										|| filename.endsWith(".imovieproj")
										|| filename.endsWith(".imovieproject")
										|| filename.endsWith(".ivf")
										|| filename.endsWith(".ivr")
										|| filename.endsWith(".ivs")
										|| filename.endsWith(".izz")
										|| filename.endsWith(".izzy")
										|| filename.endsWith(".lsf")
										|| filename.endsWith(".lsx")
										|| filename.endsWith(".m1pg")
										|| filename.endsWith(".m1v")
										|| filename.endsWith(".m21")
										|| filename.endsWith(".m21")
										|| filename.endsWith(".m2a")
										|| filename.endsWith(".m2t")
										|| filename.endsWith(".m2ts")
										|| filename.endsWith(".m2v")
										|| filename.endsWith(".m4e")
										|| filename.endsWith(".m4u")
										|| filename.endsWith(".m4v")
										|| filename.endsWith(".meta")
										|| filename.endsWith(".mgv")
										|| filename.endsWith(".mj2")
										|| filename.endsWith(".mjp")
										|| filename.endsWith(".mjpg")
										|| filename.endsWith(".mkv")
										|| filename.endsWith(".mnv")
										|| filename.endsWith(".mod")
										|| filename.endsWith(".modd")
										|| filename.endsWith(".moov")
										|| filename.endsWith(".mov")
										|| filename.endsWith(".movie")
										|| filename.endsWith(".mp21")
										|| filename.endsWith(".mp21")
										|| filename.endsWith(".mp2v")
										|| filename.endsWith(".mp4")
										|| filename.endsWith(".mp4v")
										|| filename.endsWith(".mpe")
										|| filename.endsWith(".mpeg")
										|| filename.endsWith(".mpg")
										|| filename.endsWith(".mpg2")
										|| filename.endsWith(".mpv2")
										|| filename.endsWith(".mqv")
										|| filename.endsWith(".msdvd")
										|| filename.endsWith(".msh")
										|| filename.endsWith(".mswmm")
										|| filename.endsWith(".mts")
										|| filename.endsWith(".mtv")
										|| filename.endsWith(".mvb")
										|| filename.endsWith(".mvc")
										|| filename.endsWith(".mvd")
										|| filename.endsWith(".nsv")
										|| filename.endsWith(".nvc")
										|| filename.endsWith(".ogm")
										|| filename.endsWith(".ogv")
										|| filename.endsWith(".par")
										|| filename.endsWith(".pds")
										|| filename.endsWith(".piv")
										|| filename.endsWith(".playlist")
										|| filename.endsWith(".pmf")
										|| filename.endsWith(".prel")
										|| filename.endsWith(".pro")
										|| filename.endsWith(".prproj")
										|| filename.endsWith(".pva")
										|| filename.endsWith(".pxv")
										|| filename.endsWith(".qt")
										|| filename.endsWith(".qtch")
										|| filename.endsWith(".qtl")
										|| filename.endsWith(".qtz")
										|| filename.endsWith(".rcproject")
										|| filename.endsWith(".rdb")
										|| filename.endsWith(".rec")
										|| filename.endsWith(".rm")
										|| filename.endsWith(".rmvb")
										|| filename.endsWith(".roq")
										|| filename.endsWith(".rp")
										|| filename.endsWith(".rts")
										|| filename.endsWith(".rts")
										|| filename.endsWith(".rum")
										|| filename.endsWith(".rv")
										|| filename.endsWith(".sbk")
										|| filename.endsWith(".sbt")
										|| filename.endsWith(".scm")
										|| filename.endsWith(".scm")
										|| filename.endsWith(".scn")
										|| filename.endsWith(".sfvidcap")
										|| filename.endsWith(".smi")
										|| filename.endsWith(".smil")
										|| filename.endsWith(".smk")
										|| filename.endsWith(".smv")
										|| filename.endsWith(".spl")
										|| filename.endsWith(".srt")
										|| filename.endsWith(".ssm")
										|| filename.endsWith(".str")
										|| filename.endsWith(".stx")
										|| filename.endsWith(".svi")
										|| filename.endsWith(".swf")
										|| filename.endsWith(".swi")
										|| filename.endsWith(".swt")
										|| filename.endsWith(".tda3mt")
										|| filename.endsWith(".tivo")
										|| filename.endsWith(".tod")
										|| filename.endsWith(".tp")
										|| filename.endsWith(".tpr")
										|| filename.endsWith(".trp")
										|| filename.endsWith(".ts")
										|| filename.endsWith(".vc1")
										|| filename.endsWith(".vdo")
										|| filename.endsWith(".veg")
										|| filename.endsWith(".vem")
										|| filename.endsWith(".vf")
										|| filename.endsWith(".vfw")
										|| filename.endsWith(".vgz")
										|| filename.endsWith(".vid")
										|| filename.endsWith(".viewlet")
										|| filename.endsWith(".viv")
										|| filename.endsWith(".vivo")
										|| filename.endsWith(".vlab")
										|| filename.endsWith(".vob")
										|| filename.endsWith(".vp6")
										|| filename.endsWith(".vp7")
										|| filename.endsWith(".vro")
										|| filename.endsWith(".w32")
										|| filename.endsWith(".wcp")
										|| filename.endsWith(".wm")
										|| filename.endsWith(".wmd")
										|| filename.endsWith(".wmmp")
										|| filename.endsWith(".wmv")
										|| filename.endsWith(".wmx")
										|| filename.endsWith(".wvx")
										|| filename.endsWith(".xvid")
										|| filename.endsWith(".yuv")
										|| filename.endsWith(".zm1")
										|| filename.endsWith(".zm2")
										|| filename.endsWith(".zm3")
										|| filename.endsWith(".zmv")
										|| filename.endsWith(".3g2")
										|| filename.endsWith(".4mp") || filename
											.endsWith(".669")

										|| filename.endsWith(".6cm")
										|| filename.endsWith(".8cm")
										|| filename.endsWith(".8med")
										|| filename.endsWith(".8svx")
										|| filename.endsWith(".a2m")
										|| filename.endsWith(".aa")
										|| filename.endsWith(".aa3")
										|| filename.endsWith(".aac")
										|| filename.endsWith(".aax")
										|| filename.endsWith(".abc")
										|| filename.endsWith(".abm")
										|| filename.endsWith(".ac3")
										|| filename.endsWith(".acd")
										|| filename.endsWith(".act")
										|| filename.endsWith(".adg")
										|| filename.endsWith(".ahx")
										|| filename.endsWith(".aif")
										|| filename.endsWith(".aifc")
										|| filename.endsWith(".aiff")
										|| filename.endsWith(".ais")
										|| filename.endsWith(".akp")
										|| filename.endsWith(".al")
										|| filename.endsWith(".alaw")
										|| filename.endsWith(".all")
										|| filename.endsWith(".amf")
										|| filename.endsWith(".amr")
										|| filename.endsWith(".ams")
										|| filename.endsWith(".ams")
										|| filename.endsWith(".aob")
										|| filename.endsWith(".ape")
										|| filename.endsWith(".ase")
										|| filename.endsWith(".atrac")
										|| filename.endsWith(".au")
										|| filename.endsWith(".aud")
										|| filename.endsWith(".aup")
										|| filename.endsWith(".avr")
										|| filename.endsWith(".awb")
										|| filename.endsWith(".band")
										|| filename.endsWith(".bap")
										|| filename.endsWith(".bdd")
										|| filename.endsWith(".box")
										|| filename.endsWith(".bun")
										|| filename.endsWith(".bwf")
										|| filename.endsWith(".c01")
										|| filename.endsWith(".caf")
										|| filename.endsWith(".cda")
										|| filename.endsWith(".cdr")
										|| filename.endsWith(".cel")
										|| filename.endsWith(".cidb")
										|| filename.endsWith(".cmf")
										|| filename.endsWith(".copy")
										|| filename.endsWith(".cpr")
										|| filename.endsWith(".csh")
										|| filename.endsWith(".cwp")
										|| filename.endsWith(".d00")
										|| filename.endsWith(".d01")
										|| filename.endsWith(".dcf")
										|| filename.endsWith(".dcm")
										|| filename.endsWith(".dct")
										|| filename.endsWith(".dewf")
										|| filename.endsWith(".df2")
										|| filename.endsWith(".dfc")
										|| filename.endsWith(".dig")
										|| filename.endsWith(".dig")
										|| filename.endsWith(".dls")
										|| filename.endsWith(".dm")
										|| filename.endsWith(".dmf")
										|| filename.endsWith(".dsf")
										|| filename.endsWith(".dsm")
										|| filename.endsWith(".dsp")
										|| filename.endsWith(".dss")
										|| filename.endsWith(".dtm")
										|| filename.endsWith(".dts")
										|| filename.endsWith(".dvf")
										|| filename.endsWith(".dwd")
										|| filename.endsWith(".ear")
										|| filename.endsWith(".efa")
										|| filename.endsWith(".efe")
										|| filename.endsWith(".efk")
										|| filename.endsWith(".efq")
										|| filename.endsWith(".efs")
										|| filename.endsWith(".efv")
										|| filename.endsWith(".emd")
										|| filename.endsWith(".esps")
										|| filename.endsWith(".f2r")
										|| filename.endsWith(".f32")
										|| filename.endsWith(".f3r")
										|| filename.endsWith(".f64")
										|| filename.endsWith(".far")
										|| filename.endsWith(".fff")
										|| filename.endsWith(".flac")

										|| filename.endsWith(".flp")
										|| filename.endsWith(".fls")
										|| filename.endsWith(".fsm")
										|| filename.endsWith(".fzb")
										|| filename.endsWith(".fzf")
										|| filename.endsWith(".fzv")
										|| filename.endsWith(".g721")
										|| filename.endsWith(".g723")
										|| filename.endsWith(".g726")
										|| filename.endsWith(".gig")
										|| filename.endsWith(".gp5")
										|| filename.endsWith(".gpk")
										|| filename.endsWith(".gsm")
										|| filename.endsWith(".gsm")
										|| filename.endsWith(".ics")
										|| filename.endsWith(".iff")
										|| filename.endsWith(".ins")
										|| filename.endsWith(".ins")
										|| filename.endsWith(".it")
										|| filename.endsWith(".iti")
										|| filename.endsWith(".its")
										|| filename.endsWith(".jam")
										|| filename.endsWith(".k25")
										|| filename.endsWith(".k26")
										|| filename.endsWith(".kar")
										|| filename.endsWith(".kin")
										|| filename.endsWith(".kmp")
										|| filename.endsWith(".koz")
										|| filename.endsWith(".koz")
										|| filename.endsWith(".krz")
										|| filename.endsWith(".ksc")
										|| filename.endsWith(".ksf")
										|| filename.endsWith(".ktp")
										|| filename.endsWith(".l")
										|| filename.endsWith(".la")
										|| filename.endsWith(".lqt")
										|| filename.endsWith(".lso")
										|| filename.endsWith(".lvp")
										|| filename.endsWith(".lwv")
										|| filename.endsWith(".m1a")
										|| filename.endsWith(".m3u")
										|| filename.endsWith(".m4a")
										|| filename.endsWith(".m4b")
										|| filename.endsWith(".m4p")
										|| filename.endsWith(".m4r")
										|| filename.endsWith(".ma1")
										|| filename.endsWith(".mdl")
										|| filename.endsWith(".med")
										|| filename.endsWith(".mgv")
										|| filename.endsWith(".mid")
										|| filename.endsWith(".midi")
										|| filename.endsWith(".miniusf")
										|| filename.endsWith(".mka")
										|| filename.endsWith(".mmf")
										|| filename.endsWith(".mo3")
										|| filename.endsWith(".mod")
										|| filename.endsWith(".mp1")
										|| filename.endsWith(".mp2")
										|| filename.endsWith(".mp3")
										|| filename.endsWith(".mpa")
										|| filename.endsWith(".mpc")
										|| filename.endsWith(".mpd")
										|| filename.endsWith(".mpga")
										|| filename.endsWith(".mpu")
										|| filename.endsWith(".mp_")
										|| filename.endsWith(".msv")
										|| filename.endsWith(".mt2")
										|| filename.endsWith(".mte")
										|| filename.endsWith(".mti")
										|| filename.endsWith(".mtm")
										|| filename.endsWith(".mtp")
										|| filename.endsWith(".mts")
										|| filename.endsWith(".mus")
										|| filename.endsWith(".mws")
										|| filename.endsWith(".mzp")
										|| filename.endsWith(".nap")
										|| filename.endsWith(".nki")
										|| filename.endsWith(".nrt")
										|| filename.endsWith(".nsa")
										|| filename.endsWith(".nsf")
										|| filename.endsWith(".nst")
										|| filename.endsWith(".ntn")
										|| filename.endsWith(".nwc")
										|| filename.endsWith(".odm")
										|| filename.endsWith(".oga")
										|| filename.endsWith(".ogg")
										|| filename.endsWith(".okt")
										|| filename.endsWith(".oma")
										|| filename.endsWith(".omf")
										|| filename.endsWith(".omg")
										|| filename.endsWith(".omx")
										|| filename.endsWith(".ots")
										|| filename.endsWith(".ove")
										|| filename.endsWith(".pac")
										|| filename.endsWith(".pat")
										|| filename.endsWith(".pbf")
										|| filename.endsWith(".pca")
										|| filename.endsWith(".pcg")
										|| filename.endsWith(".pcm")
										|| filename.endsWith(".peak")
										|| filename.endsWith(".phy")
										|| filename.endsWith(".pk")
										|| filename.endsWith(".pla")
										|| filename.endsWith(".pls")
										|| filename.endsWith(".pna")
										|| filename.endsWith(".prg")
										|| filename.endsWith(".prg")
										|| filename.endsWith(".psf")
										|| filename.endsWith(".psm")
										|| filename.endsWith(".ptf")
										|| filename.endsWith(".ptm")
										|| filename.endsWith(".pts")
										|| filename.endsWith(".pvc")
										|| filename.endsWith(".qcp")
										|| filename.endsWith(".r")
										|| filename.endsWith(".r1m")
										|| filename.endsWith(".ra")
										|| filename.endsWith(".ram")
										|| filename.endsWith(".raw")
										|| filename.endsWith(".rbs")
										|| filename.endsWith(".rex")
										|| filename.endsWith(".rfl")
										|| filename.endsWith(".rmf")
										|| filename.endsWith(".rmi")
										|| filename.endsWith(".rmj")
										|| filename.endsWith(".rmm")
										|| filename.endsWith(".rmx")
										|| filename.endsWith(".rng")
										|| filename.endsWith(".rns")
										|| filename.endsWith(".rol")
										|| filename.endsWith(".rsn")
										|| filename.endsWith(".rso")
										|| filename.endsWith(".rti")
										|| filename.endsWith(".rtm")
										|| filename.endsWith(".rts")
										|| filename.endsWith(".s3i")
										|| filename.endsWith(".s3m")
										|| filename.endsWith(".saf")
										|| filename.endsWith(".sam")
										|| filename.endsWith(".sb")
										|| filename.endsWith(".sbi")
										|| filename.endsWith(".sbk")
										|| filename.endsWith(".sc2")
										|| filename.endsWith(".sd")
										|| filename.endsWith(".sd")
										|| filename.endsWith(".sd2")
										|| filename.endsWith(".sds")
										|| filename.endsWith(".sdx")
										|| filename.endsWith(".ses")
										|| filename.endsWith(".sf")
										|| filename.endsWith(".sf2")
										|| filename.endsWith(".sfk")
										|| filename.endsWith(".sfl")
										|| filename.endsWith(".shn")
										|| filename.endsWith(".sib")
										|| filename.endsWith(".sid")
										|| filename.endsWith(".sid")
										|| filename.endsWith(".smf")
										|| filename.endsWith(".smp")
										|| filename.endsWith(".snd")
										|| filename.endsWith(".snd")
										|| filename.endsWith(".snd")
										|| filename.endsWith(".sng")
										|| filename.endsWith(".sou")
										|| filename.endsWith(".sppack")
										|| filename.endsWith(".sprg")
										|| filename.endsWith(".sseq")
										|| filename.endsWith(".ssnd")
										|| filename.endsWith(".stm")
										|| filename.endsWith(".stx")
										|| filename.endsWith(".sty")
										|| filename.endsWith(".svx")
										|| filename.endsWith(".sw")
										|| filename.endsWith(".swa")
										|| filename.endsWith(".syh")
										|| filename.endsWith(".syw")
										|| filename.endsWith(".syx")
										|| filename.endsWith(".td0")
										|| filename.endsWith(".tfmx")
										|| filename.endsWith(".thx")
										|| filename.endsWith(".toc")
										|| filename.endsWith(".tsp")
										|| filename.endsWith(".txw")
										|| filename.endsWith(".u")
										|| filename.endsWith(".ub")
										|| filename.endsWith(".ulaw")
										|| filename.endsWith(".ult")
										|| filename.endsWith(".ulw")
										|| filename.endsWith(".uni")
										|| filename.endsWith(".usf")
										|| filename.endsWith(".usflib")
										|| filename.endsWith(".uw")
										|| filename.endsWith(".uwf")
										|| filename.endsWith(".vag")
										|| filename.endsWith(".val")
										|| filename.endsWith(".vc3")
										|| filename.endsWith(".vmd")
										|| filename.endsWith(".vmf")
										|| filename.endsWith(".vmf")
										|| filename.endsWith(".voc")
										|| filename.endsWith(".voi")
										|| filename.endsWith(".vox")
										|| filename.endsWith(".vpl")
										|| filename.endsWith(".vqf")
										|| filename.endsWith(".vrf")
										|| filename.endsWith(".vyf")
										|| filename.endsWith(".w01")
										|| filename.endsWith(".wav")
										|| filename.endsWith(".wave")
										|| filename.endsWith(".wax")
										|| filename.endsWith(".wfb")
										|| filename.endsWith(".wfd")
										|| filename.endsWith(".wfp")
										|| filename.endsWith(".wma")
										|| filename.endsWith(".wow")
										|| filename.endsWith(".wpk")
										|| filename.endsWith(".wproj")
										|| filename.endsWith(".wrk")
										|| filename.endsWith(".wus")
										|| filename.endsWith(".wut")
										|| filename.endsWith(".wv")
										|| filename.endsWith(".wvc")
										|| filename.endsWith(".wwu")
										|| filename.endsWith(".xfs")
										|| filename.endsWith(".xi")
										|| filename.endsWith(".xm")
										|| filename.endsWith(".xmf")
										|| filename.endsWith(".xmi")
										|| filename.endsWith(".xp")
										|| filename.endsWith(".xrns")
										|| filename.endsWith(".xsb")
										|| filename.endsWith(".xspf")
										|| filename.endsWith(".xt")
										|| filename.endsWith(".xwb")
										|| filename.endsWith(".zvd")

								)) {
							// Each accepted file becomes a Media whose url, folder id, path and
							// name feed the staging insert.
							Media media = new Media();
							media.setName(file.getName());
							try {
								// The path is the part of the file path between the folder
								// directory and the last slash. With directory "/sdcard/Music"
								// (length 13) and file "/sdcard/Music/Rock/a.mp3",
								// lastIndexOf("/") is 18 and substring(13, 18) gives "/Rock". A
								// file directly in the folder gives substring(13, 13), which is
								// "". Out-of-order or out-of-range indices throw, are logged, and
								// leave the path empty.
								media.setPath(file.getPath().substring(
										folder.getDirectory().length(),
										file.getPath().lastIndexOf("/")));
							} catch (Exception e) {
								Log.e("error", "Fehler", e);
								media.setPath("");
							}
							// Drops the leading slash left by the substring, so "/Rock" becomes
							// "Rock".
							if (media.getPath().startsWith("/")) {
								media.setPath(media.getPath().substring(1));
							}

							// Files at the folder's top level, or whose path could not be cut, are
							// grouped under the label "<Home>".
							if (media.getPath().length() == 0) {
								media.setPath("<Home>");
							}
							// The absolute path is the key that updateKeywords, rename, delete and
							// the lookup methods match rows on.
							media.setUrl(file.getAbsolutePath());
							media.setFolderid(folder.getId());
							media.setType(0);
							media.setId(0);
							mediaList.add(media);

							// Builds the first-letter index: the first character of each
							// slash-separated part of searchtext except the last, each mapped
							// through getSearchLetter. If getSearchtext returned
							// "rock/live/a.mp3", the parts "rock" and "live" give "rl" and the
							// file part is skipped. A part starting with "1" adds "0", empty parts
							// add nothing, and text without a slash gives "".
							String searchletter = "";
							String[] searchtextArray = media.getSearchtext().split(
									"/");
							if (searchtextArray.length > 1) {
								for (int i = 0; i < searchtextArray.length - 1; i++) {
									if (searchtextArray[i] != null
											&& searchtextArray[i].length() > 0) {
										searchletter += getSearchLetter(searchtextArray[i]
												.substring(0, 1));
									}
								}
							}
							String searchText = media.getSearchtext();
							// String values pass through quoteSql before being embedded; folderid
							// and type are numbers and are appended as they are. No _id is given,
							// so the table supplies it.
							sqlString = "insert into mediafolder_import (url,folderid, path,name,searchtext,searchletter,type)"
									+ "values ('"
									+ quoteSql(media.getUrl())
									+ "', "
									+ media.getFolderid()
									+ ", '"
									+ quoteSql(media.getPath())
									+ "','"
									+ quoteSql(media.getName())
									+ "','"
									+ quoteSql(searchText)
									+ "','"
									+ quoteSql(searchletter)
									+ "'," + media.getType() + ")";

							obvizoDB.execSQL(sqlString);

						}

					}
					// Marks the transaction as successful; endTransaction in the finally block
					// commits only when this was reached, and rolls back on any exception thrown
					// in the loop.
					obvizoDB.setTransactionSuccessful();
				} finally {
					obvizoDB.endTransaction();
				}

				// Must run before the delete below, because it reads the folder's old rows in
				// mediafolder to recompute searchtext for staging rows with the same url.
				updateKeywords();

				// Delete and re-insert share one transaction, so the folder is never left empty in
				// mediafolder if the insert fails; a rollback keeps the old rows.
				obvizoDB.beginTransaction();
				try {
					sqlString = " delete from mediafolder  where folderid = "
							+ folder.getId();
					obvizoDB.execSQL(sqlString);

					// Copies only the listed columns from staging; the new rows get fresh _id
					// values from the table.
					sqlString = " insert into mediafolder   (url,folderid, path,name,searchtext,searchletter,type)"
							+ "   select url,folderid, path,name,searchtext,searchletter,type from mediafolder_import ";
					obvizoDB.execSQL(sqlString);
					obvizoDB.setTransactionSuccessful();
				} finally {
					obvizoDB.endTransaction();
				}

			}
		}

	}

	/**
	 * Refreshes every folder of type LOCALDIR, one after another, through updateLocalMedia. A
	 * separate FolderDbAdapter supplies the folder cursor, so this adapter's own connection is
	 * free for the refresh work.
	 */
	public void updateAllLocalMedia(Texte t, ContentResolver cr) {

		FolderDbAdapter dbAdapter = new FolderDbAdapter();
		Cursor cursor = null;
		try {
			dbAdapter.open(context);
			cursor = dbAdapter.getFolders(Folder.Type.LOCALDIR);
			while (cursor.moveToNext()) {
				// Column 0 of the folder cursor is the folder id. Each refresh clears
				// mediafolder_import itself, so folders do not mix in staging.
				updateLocalMedia(dbAdapter.getLocalFolder(cursor.getInt(0)), t);
			}
		} finally {
			// Both closes are guarded because open or getFolders may have failed, leaving cursor
			// null; any exception from closing is swallowed so the second close still runs.
			try {
				cursor.close();
			} catch (Exception e) {

			}
			try {
				dbAdapter.close();

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Renames the file behind media and updates every row that points at its old url. The old url
	 * is read by media's id, so that row must exist; reading an empty cursor throws before
	 * anything on disk changes. Nothing happens when the target already exists or the rename on
	 * disk fails.
	 */
	public void updateLocalMedia(Media media) {
		String sqlString;
		Cursor cursor;

		sqlString = "select url from  mediafolder  where _id = "
				+ media.getId();
		cursor = obvizoDB.rawQuery(sqlString, null);
		cursor.moveToFirst();
		String oldUrl = cursor.getString(0);
		cursor.close();

		File oldFile = new File(oldUrl);
		File newFile = new File(media.getUrl());
		if (!newFile.exists()) {
			if (oldFile.renameTo(newFile)) {
				try {

					// One transaction covers mediafolder, playlistentry and playhistory, so either
					// all references follow the new url or none do.
					obvizoDB.beginTransaction();
					// Several mediafolder rows can share the old url. Each keeps its own _id and
					// path but takes name, url, keywords and folder id from media.
					sqlString = "select _id,path from  mediafolder  where url = '"
							+ quoteSql(oldUrl) + "' ";
					cursor = obvizoDB.rawQuery(sqlString, null);

					// One Media object is reused; every loop pass overwrites id, path, name, url
					// and keywords before searchtext is read.
					Media tmpMedia = new Media();
					while (cursor.moveToNext()) {
						tmpMedia.setId(cursor.getInt(0));
						tmpMedia.setPath(cursor.getString(1));
						tmpMedia.setName(media.getName());
						tmpMedia.setUrl(media.getUrl());
						tmpMedia.setKeywords(media.getKeywords());
						// Same first-letter derivation as in the folder scan, so renamed entries
						// stay findable through the FIRSTLETTER search.
						String searchletter = "";
						String[] searchtextArray = tmpMedia.getSearchtext()
								.split("/");
						if (searchtextArray.length > 1) {
							for (int i = 0; i < searchtextArray.length - 1; i++) {
								if (searchtextArray[i] != null
										&& searchtextArray[i].length() > 0) {
									searchletter += getSearchLetter(searchtextArray[i]
											.substring(0, 1));
								}
							}
						}

						obvizoDB.execSQL("update  mediafolder "
								+ "set url = '" + quoteSql(tmpMedia.getUrl())
								+ "',    name = '"
								+ quoteSql(tmpMedia.getName())
								+ "',     folderid = " + media.getFolderid()
								+ ",     keywords = '"
								+ quoteSql(tmpMedia.getKeywords())
								+ "',     searchtext = '"
								+ quoteSql(tmpMedia.getSearchtext())
								+ "',     searchletter = '"
								+ quoteSql(searchletter) + "'  where _id = "
								+ tmpMedia.getId());
					}
					// Playlist entries and history are matched by the old url, so they are renamed
					// too and keep pointing at an existing file.
					sqlString = "update  playlistentry set url = '"
							+ quoteSql(media.getUrl()) + "',    name = '"
							+ quoteSql(media.getName()) + "'  where url = '"
							+ quoteSql(oldUrl) + "' ";
					obvizoDB.execSQL(sqlString);

					sqlString = "update  playhistory set url = '"
							+ quoteSql(media.getUrl()) + "',    name = '"
							+ quoteSql(media.getName()) + "'  where url = '"
							+ quoteSql(oldUrl) + "' ";
					obvizoDB.execSQL(sqlString);

					// Committed here, inside the try; the catch path ends the transaction without
					// success, which rolls it back.
					obvizoDB.setTransactionSuccessful();
					obvizoDB.endTransaction();

				} catch (Exception e) {
					// On any failure the database changes are rolled back and the file is renamed
					// back, so disk and index agree again; the result of that reverse rename is
					// not checked.
					Helper.sendException(context, e);
					Log.e("error", "Fehler beim Umbenennen", e);
					try {
						obvizoDB.endTransaction();
					} catch (Exception e1) {

					}
					File oldFile1 = new File(oldUrl);
					File newFile1 = new File(media.getUrl());
					newFile1.renameTo(oldFile1);

				} finally {
					// Closes the cursor over the rows with the old url; the first cursor was
					// already closed after reading oldUrl.
					try {
						cursor.close();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Removes every row referring to media's url from mediafolder, playlistentry and playhistory,
	 * then deletes the file. The file is deleted only after the commit, so a failed transaction is
	 * rolled back and leaves the file in place. A failed File.delete is not reported, and the rows
	 * are already gone.
	 */
	public void deleteLocalMedia(Media media) {
		try {
			obvizoDB.beginTransaction();
			String sqlString = "delete from  mediafolder  where url = '"
					+ quoteSql(media.getUrl()) + "' ";
			obvizoDB.execSQL(sqlString);

			sqlString = "delete from  playlistentry  where url = '"
					+ quoteSql(media.getUrl()) + "' ";
			obvizoDB.execSQL(sqlString);

			sqlString = "delete from playhistory  where url = '"
					+ quoteSql(media.getUrl()) + "' ";
			obvizoDB.execSQL(sqlString);

			obvizoDB.setTransactionSuccessful();
			obvizoDB.endTransaction();

			File file = new File(media.getUrl());
			file.delete();
		} catch (Exception e) {
			Helper.sendException(context, e);
			try {
				obvizoDB.endTransaction();
			} catch (Exception e1) {

			}
		}
	}

	/**
	 * Lists the folder's distinct paths with no filter; with a null filter the search type has no
	 * effect.
	 */
	public Cursor getDirList(Folder folder) {
		return getDirList(folder, SearchType.FULLTEXT, null);
	}

	/**
	 * Returns the stored display name for a url, or "" when no row matches, since the failed read
	 * is caught and reported.
	 */
	public String getMediaName(String url) {
		Cursor cursor = null;
		String name = "";
		String sqlString = "select name from  mediafolder  where url = '"
				+ quoteSql(url) + "'";
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			name = cursor.getString(0);
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "error", e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
		return name;
	}

	/**
	 * Loads id, name, url, path and keywords by url. With no matching row the returned Media keeps
	 * its default values and the error is reported. Unlike the id lookup, folderid is not filled
	 * in.
	 */
	public Media getMedia(String url) {
		checkMediafolderKeywords();
		Cursor cursor = null;
		Media media = new Media();
		String sqlString = "select _id, name, url,path,keywords from  mediafolder  where url = '"
				+ quoteSql(url) + "'";
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			media.setId(cursor.getInt(0));
			media.setName(cursor.getString(1));
			media.setUrl(cursor.getString(2));
			media.setPath(cursor.getString(3));
			media.setKeywords(cursor.getString(4));
		} catch (Exception e) {
			Helper.sendException(context, e, sqlString);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
		return media;
	}
	
	

	/**
	 * Loads a row by _id and also fills in folderid; a missing id yields a Media with default
	 * values after the error is reported.
	 */
	public Media getMedia(long id) {
		checkMediafolderKeywords();
		Cursor cursor = null;
		Media media = new Media();
		String sqlString = "select _id, name, url,path,keywords,folderid from  mediafolder  where _id = "
				+ id;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			media.setId(cursor.getInt(0));
			media.setName(cursor.getString(1));
			media.setUrl(cursor.getString(2));
			media.setPath(cursor.getString(3));
			media.setKeywords(cursor.getString(4));
			media.setFolderid(cursor.getInt(5));
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", sqlString, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}
		return media;
	}
	

	/**
	 * Searches all folders and returns null when the filter is null or empty, so callers must
	 * handle a null cursor. Rows whose term starts with 'A' are distinct paths, one per path with
	 * the highest matching _id. Rows starting with 'B' are single files. The union is not ordered.
	 */
	public Cursor getDirAndNameList(String filter) {
		Cursor cursor = null;
		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString = "select (max(_id)) as _id, ('A' || path) as term, max(folderid) as folderid from  mediafolder ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%'";
			sqlString += " group by term ";
			sqlString += " union all ";
			sqlString += " select _id, ('B' ||  name) as term, folderid as folderid from  mediafolder ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			cursor = obvizoDB.rawQuery(sqlString, null);

		}
		return cursor;
	}

	/**
	 * Same as the all-folder search, but limited to one folder and without the folderid column; it
	 * returns null for an empty filter.
	 */
	public Cursor getDirAndNameList(Folder folder, String filter) {
		Cursor cursor = null;
		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString = "select (max(_id)) as _id, ('A' || path) as term from  mediafolder  where folderid = "
					+ folder.getId();
			sqlString += " and searchtext like '%" + quoteSql(filter) + "%'";
			sqlString += " group by term ";
			sqlString += " union all ";
			sqlString += " select _id, ('B' ||  name) as term from  mediafolder  where folderid = "
					+ folder.getId();
			sqlString += " and searchtext like '%" + quoteSql(filter) + "%'";
			cursor = obvizoDB.rawQuery(sqlString, null);

		}
		return cursor;
	}

	/**
	 * Builds the root browse list. Every folder except the radio recording folder is listed as a
	 * FOLDER entry, and the files stored directly under the radio folder as FILE entries. The
	 * radio folder is looked up through a separately opened FolderDbAdapter. Sorting by term
	 * places all 'A' folders before 'B' files, each group in name order.
	 */
	public List<MediaEntry> getRootDirAndNameList() {
		FolderDbAdapter folderDb = new FolderDbAdapter();
		folderDb.open(context);
		Folder folder = folderDb
				.getLocalFolder(folderDb.getRadioFolderId(context));
		folderDb.close();
		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		String sqlString = "select _id , ('A' || name) as term from  folder  where _id <> "
				+ folder.getId();

		// Grouping by term merges folders with the same name into one row; SQLite then takes _id
		// from one of the merged rows.
		sqlString += " group by term ";
		sqlString += " union all ";
		sqlString += " select _id, ('B' ||  name) as term from  mediafolder  where folderid = "
				+ folder.getId();
		sqlString += "  order by term";
		Cursor cursor = null;
		try {
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				MediaEntry entry = new MediaEntry();
				entry.setId(cursor.getInt(0));
				// Rows with an id of zero or less are dropped from the list.
				if (entry.getId() > 0) {
					// The first character is only the type tag, so it is cut off before display:
					// "ARock" shows as "Rock".
					entry.setText(cursor.getString(1).substring(1));
					if (cursor.getString(1).startsWith("A")) {
						entry.setEntryTyp(EntryTyp.FOLDER);
					} else {
						if (cursor.getString(1).startsWith("B")) {
							entry.setEntryTyp(EntryTyp.FILE);
						}

					}

					entryList.add(entry);
				}
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "error", e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "error", e);
			}
		}
		return entryList;
	}

	/**
	 * Unified search across stations (A), media playlists (B), media folder paths (C), media file
	 * names (D) and radio playlists (E). The playlist tables are first prepared through
	 * FmPlaylistDbAdapter.initPlaylist on its own connection. The literal LAST_PLAYED in playlist
	 * names is replaced by the localized text T.LAST_LISTEN, both for matching and for display.
	 * Returns an empty list for an empty filter.
	 */
	public List<MediaEntry> getDirNameStationPlayList(String filter, Texte t) {
		FmPlaylistDbAdapter playlistDb = new FmPlaylistDbAdapter();
		playlistDb.open(context);
		playlistDb.initPlaylist();
		playlistDb.close();

		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString = " Select _id,term,country,description from (select _id, ('A' ||  name) as term, country, description from  stationlist ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			sqlString += " union all  ";
			sqlString += " select _id, ('B' ||  replace(name,'LAST_PLAYED','"
					+ t.get(T.LAST_LISTEN)
					+ "')) as term, '' as country, '' as description from  playlist ";
			sqlString += " where lower(replace(name,'LAST_PLAYED','"
					+ t.get(T.LAST_LISTEN) + "')) like '%" + quoteSql(filter)
					+ "%'";

			sqlString += " union all ";
			sqlString += " select (max(_id)) as _id, ('C' || path) as term, '' as country, '' as description from  mediafolder ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%'";
			// Grouping by path, with max(_id) as the id, gives one row per distinct folder path
			// among the matches.
			sqlString += " group by term,description,country ";
			sqlString += " union all ";
			sqlString += " select (max(_id)) as _id, ('D' ||  name) as term, '' as country, '' as description from  mediafolder ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			// Grouping by name gives one row per distinct file name, carrying the highest matching
			// _id.
			sqlString += " group by term,description,country ";

			sqlString += " union all  ";
			sqlString += " select _id, ('E' ||  replace(name,'LAST_PLAYED','"
					+ t.get(T.LAST_LISTEN)
					+ "')) as term, '' as country, '' as description from  radioplaylist ";
			sqlString += " where lower(replace(name,'LAST_PLAYED','"
					+ t.get(T.LAST_LISTEN) + "')) like '%" + quoteSql(filter)
					+ "%'";

			// This group by belongs to the last select of the union; the limit applies to the
			// whole union. At most 30 rows return, in no set order, so later kinds can be crowded
			// out by earlier ones.
			sqlString += " group by term,description,country ) limit 30 ";

			Cursor cursor = null;
			try {
				cursor = obvizoDB.rawQuery(sqlString, null);
				while (cursor.moveToNext()) {
					MediaEntry entry = new MediaEntry();
					entry.setId(cursor.getInt(0));
					if (entry.getId() > 0) {
						entry.setText(cursor.getString(1).substring(1));
						// Decodes the type tag. Stations get HTML text with the name in bold and,
						// when present, the description on a second line, for example
						// "<b>Name</b><br/>News".
						if (cursor.getString(1).startsWith("A")) {
							entry.setEntryTyp(EntryTyp.STATION);
							entry.setCountry(cursor.getString(2));
							String description = cursor.getString(3);
							String text = "<b>" + cursor.getString(1).substring(1) + "</b>";
							if (description != null && description.length() > 0) {
								text += "<br/>" + description;
							}

							entry.setText(text);

						} else {

							if (cursor.getString(1).startsWith("B")) {
								entry.setEntryTyp(EntryTyp.MEDIA_PLAYLIST);
							} else {
								if (cursor.getString(1).startsWith("C")) {
									entry.setEntryTyp(EntryTyp.FOLDER);
								} else {
									if (cursor.getString(1).startsWith("D")) {
										entry.setEntryTyp(EntryTyp.FILE);
									} else {
										if (cursor.getString(1).startsWith("E"))
											entry.setEntryTyp(EntryTyp.RADIO_PLAYLIST);
									}
								}

							}

						}

						entryList.add(entry);
					}
				}
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.e("error", "error", e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("error", "error", e);
				}
			}
		}

		return entryList;
	}

	/**
	 * Search over stations (A), media server songs (B) and local file names (D), capped at limit
	 * rows for the whole union. Playlists are prepared through FmPlaylistDbAdapter first, as in
	 * the unified search. A server song's displayed text is its searchtext, since that is what the
	 * query tags.
	 */
	public List<MediaEntry> getNameStation(String filter, Texte t, int limit) {
		FmPlaylistDbAdapter playlistDb = new FmPlaylistDbAdapter();
		playlistDb.open(context);
		playlistDb.initPlaylist();
		playlistDb.close();

		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString = " Select _id,term,country,description, format from (select _id, ('A' ||  name) as term, country, description, format from  stationlist ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			sqlString += " union all ";
			sqlString += " select _id, ('B' ||  searchtext) as term, '' as country, '' as description, '' as format from  mediaserver ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			sqlString += " union all ";
			sqlString += " select (max(_id)) as _id, ('D' ||  name) as term, '' as country, '' as description, '' as format from  mediafolder ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";

			// The group by applies to the mediafolder select, so each distinct file name appears
			// once with its highest _id.
			sqlString += " group by term,description,country ) limit  "
					+ limit;

			Cursor cursor = null;
			try {

				cursor = obvizoDB.rawQuery(sqlString, null);
				while (cursor.moveToNext()) {
					MediaEntry entry = new MediaEntry();
					entry.setId(cursor.getInt(0));
					if (entry.getId() > 0) {
						entry.setText(cursor.getString(1).substring(1));
						if (cursor.getString(1).startsWith("A")) {
							entry.setEntryTyp(EntryTyp.STATION);
							entry.setCountry(cursor.getString(2));
							String description = cursor.getString(3);
							String text = "<b>" + cursor.getString(1).substring(1) + "</b>";
							String format = cursor.getString(4);
							// For TV streams the localized TEXT_TVSTREAM line replaces the
							// description, so a TV station shows "<b>Name</b><br/>" plus that text
							// even when it has a description.
							if (StreamFormat.TV.name().equals(format)) {
								text += "<br/>"
										+ t.get(T.TEXT_TVSTREAM);
							} else {
								if (description != null
										&& description.length() > 0) {
									text += "<br/>" + description;
								}
							}

							entry.setText(text);

						} else {

							if (cursor.getString(1).startsWith("B")) {
								entry.setEntryTyp(EntryTyp.SERVER_SONG);
							} else {
								if (cursor.getString(1).startsWith("F")) {
									entry.setEntryTyp(EntryTyp.MEDIA_PLAYLIST);
								} else {

									if (cursor.getString(1).startsWith("C")) {
										entry.setEntryTyp(EntryTyp.FOLDER);
									} else {
										if (cursor.getString(1).startsWith("D")) {
											entry.setEntryTyp(EntryTyp.FILE);
										} else {
											if (cursor.getString(1)
													.startsWith("E"))
												entry.setEntryTyp(EntryTyp.RADIO_PLAYLIST);
										}
									}
								}

							}

						}

						entryList.add(entry);
					}
				}
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.e("error", "error", e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("error", "error", e);
				}
			}
		}

		return entryList;
	}
	
	/**
	 * Station-only search that returns at most 20 rows unless showAll is true. Grouping by name,
	 * description and country merges stations that match on all three into one row. It shares the
	 * bold-name and TV-or-description formatting of getNameStation.
	 */
	public List<MediaEntry> getStationList(String filter, Texte t, boolean showAll) {
		FmPlaylistDbAdapter playlistDb = new FmPlaylistDbAdapter();
		playlistDb.open(context);
		playlistDb.initPlaylist();
		playlistDb.close();

		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString = " Select _id,term,country,description, format from (select _id, ('A' ||  name) as term, country, description, format from  stationlist ";
			sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			sqlString += " group by term,description,country )  ";
			if (!showAll) {
				sqlString += " limit 20 ";
			}
			Cursor cursor = null;
			try {

				cursor = obvizoDB.rawQuery(sqlString, null);
				while (cursor.moveToNext()) {
					MediaEntry entry = new MediaEntry();
					entry.setId(cursor.getInt(0));
					if (entry.getId() > 0) {
						entry.setText(cursor.getString(1).substring(1));
						if (cursor.getString(1).startsWith("A")) {
							entry.setEntryTyp(EntryTyp.STATION);
							entry.setCountry(cursor.getString(2));
							String description = cursor.getString(3);
							String text = "<b>" + cursor.getString(1).substring(1) + "</b>";
							String format = cursor.getString(4);
							if (StreamFormat.TV.name().equals(format)) {
								text += "<br/>"
										+ t.get(T.TEXT_TVSTREAM);
							} else {
								if (description != null
										&& description.length() > 0) {
									text += "<br/>" + description;
								}
							}

							entry.setText(text);

						} 
						entryList.add(entry);
				
					}
				}
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.e("error", "error", e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("error", "error", e);
				}
			}
		}

		return entryList;
	}

	/**
	 * Keeps only FILE and FOLDER entries from the unified search. The 30-row limit is applied
	 * before this filtering, so the result can be short or empty when stations and playlists fill
	 * those rows.
	 */
	public List<MediaEntry> getDirNameList(String filter, Texte t) {
		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		List<MediaEntry> baseList = getDirNameStationPlayList(filter, t);
		for (MediaEntry mediaEntry : baseList) {
			if (mediaEntry.getEntryTyp() == EntryTyp.FILE
					|| mediaEntry.getEntryTyp() == EntryTyp.FOLDER) {
				entryList.add(mediaEntry);
			}
		}
		return entryList;
	}

	/**
	 * Keeps only STATION entries from the unified search, after its 30-row limit; unlike the
	 * three-argument overload it never includes TV-format text.
	 */
	public List<MediaEntry> getStationList(String filter, Texte t) {
		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		List<MediaEntry> baseList = getDirNameStationPlayList(filter, t);
		for (MediaEntry mediaEntry : baseList) {
			if (mediaEntry.getEntryTyp() == EntryTyp.STATION) {
				entryList.add(mediaEntry);
			}
		}
		return entryList;
	}

	/**
	 * Keeps only MEDIA_PLAYLIST entries from the unified search; radio playlists are dropped.
	 */
	public List<MediaEntry> getPlaylistList(String filter, Texte t) {
		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		List<MediaEntry> baseList = getDirNameStationPlayList(filter, t);
		for (MediaEntry mediaEntry : baseList) {
			if (mediaEntry.getEntryTyp() == EntryTyp.MEDIA_PLAYLIST) {
				entryList.add(mediaEntry);
			}
		}
		return entryList;
	}

	/**
	 * Finds the folder holding a match: a path prefix match when isPath is true, otherwise a
	 * substring match on searchtext. Returns null for an empty filter. If no row matches, folderId
	 * stays 0 and whatever getLocalFolder(0) returns is passed back.
	 */
	public Folder getFolderIdFromFilter(String filter, boolean isPath) {
		Folder folder = null;

		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			String sqlString;
			if (isPath) {
				sqlString = " select folderid from  mediafolder ";
				sqlString += " where path like '" + quoteSql(filter) + "%' ";
			} else {
				sqlString = " select folderid from  mediafolder ";
				sqlString += " where searchtext like '%" + quoteSql(filter) + "%' ";
			}

			Cursor cursor = null;
			int folderId = 0;

			try {
				cursor = obvizoDB.rawQuery(sqlString, null);
				// The loop keeps the folderid of the last row read; with no order by, the row that
				// comes last is up to SQLite.
				while (cursor.moveToNext()) {
					folderId = cursor.getInt(0);
				}
			} catch (Exception e) {
				Helper.sendException(context, e);
				Log.e("error", "error", e);
			} finally {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("error", "error", e);
				}
			}
			folder = this.getLocalFolder(folderId);
		}
		return folder;
	}

	/**
	 * Turns the first-letter search over a folder's paths into FOLDER entries, using the path as
	 * the text. Errors are reported and yield the entries read so far.
	 */
	public List<MediaEntry> getDirList(Folder folder, String filter) {
		List<MediaEntry> entryList = new ArrayList<MediaEntry>();
		Cursor cursor = null;
		try {
			cursor = getDirList(folder, SearchType.FIRSTLETTER, filter);

			while (cursor.moveToNext()) {
				MediaEntry entry = new MediaEntry();
				entry.setId(cursor.getInt(0));
				entry.setEntryTyp(EntryTyp.FOLDER);
				entry.setText(cursor.getString(1));
				entryList.add(entry);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "error", e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("error", "error", e);
			}
		}
		return entryList;
	}

	/**
	 * Returns one row of _id and path per distinct path in the folder; the caller closes the
	 * cursor. STARTSWITH and FULLTEXT match searchtext as prefix or substring. FIRSTLETTER matches
	 * searchletter as a substring, so the filter "rl" finds entries under "rock/live/...".
	 */
	public Cursor getDirList(Folder folder, SearchType searchType, String filter) {
		String sqlString = "select _id,path from  mediafolder  where folderid = "
				+ folder.getId();

		if (filter != null && filter.length() > 0) {
			filter = Media.normalizeSearch(filter.toLowerCase());
			switch (searchType) {
			case STARTSWITH:
				sqlString += " and searchtext like '" + quoteSql(filter) + "%'";
				break;
			case FULLTEXT:
				sqlString += " and searchtext like '%" + quoteSql(filter) + "%'";
				break;
			case FIRSTLETTER:
				sqlString += " and searchletter like '%" + quoteSql(filter) + "%'";
				break;
			}

		}
		sqlString += " group by path ";
		return obvizoDB.rawQuery(sqlString, null);
	}

	/**
	 * The cursor variant defaults to unordered results.
	 */
	public Cursor getNameCursor(Folder folder, SearchType searchType,
			String filter) {
		return getNameCursor(folder, searchType, filter, false);
	}

	/**
	 * The list variant defaults to results ordered by name.
	 */
	public List<Media> getNameList(Folder folder, SearchType searchType,
			String filter) {
		return getNameList(folder, searchType, filter, true);
	}

	/**
	 * Maps the name cursor to Media objects, taking folderid from the folder argument rather than
	 * from the row. With a null or empty filter the cursor is null; the resulting exception is
	 * reported and an empty list is returned.
	 */
	public List<Media> getNameList(Folder folder, SearchType searchType,
			String filter, boolean ordered) {
		Cursor cursor = null;
		ArrayList<Media> mediaList = new ArrayList<Media>();
		try {
			cursor = getNameCursor(folder, searchType, filter, ordered);

			while (cursor.moveToNext()) {
				Media media = new Media();
				media.setId(cursor.getInt(0));
				media.setName(cursor.getString(1));
				media.setUrl(cursor.getString(2));
				media.setPath(cursor.getString(3));
				media.setKeywords(cursor.getString(4));
				media.setFolderid(folder.getId());
				mediaList.add(media);
			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.e("error", "Fehler", e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}

		}

		return mediaList;
	}

	/**
	 * Returns matching files of one folder, or null when the filter is empty. FULLTEXT splits the
	 * filter on spaces and requires every word: "live rock" adds two LIKE conditions joined by
	 * "and". Each word is lowercased and normalized separately. The other types use the whole
	 * filter as one term.
	 */
	public Cursor getNameCursor(Folder folder, SearchType searchType,
			String filter, boolean ordered) {
		Cursor cursor = null;
		if (filter != null && filter.length() != 0) {
			String sqlString = "select _id, name, url,path,keywords from  mediafolder  where folderid = "
					+ folder.getId();

			String[] filterArray;
			if (searchType == SearchType.FULLTEXT) {
				filterArray = filter.split(" ");
			} else {
				filterArray = new String[1];
				filterArray[0] = filter;
			}
			for (String subFilter : filterArray) {
				subFilter = Media.normalizeSearch(subFilter.toLowerCase());
				switch (searchType) {
				case STARTSWITH:
					sqlString += " and searchtext like '" + quoteSql(subFilter) + "%'";
					break;
				case FULLTEXT:
					sqlString += " and searchtext like '%" + quoteSql(subFilter) + "%'";
					break;
				case FIRSTLETTER:
					sqlString += " and searchletter like '%" + quoteSql(subFilter) + "%'";
					break;
				}
			}
			// the order clause must follow all filter conditions
			if (ordered) {
				sqlString += " order by name ";
			}
			cursor = obvizoDB.rawQuery(sqlString, null);
		}

		return cursor;
	}

	/**
	 * Builds the sorted set of index characters offered for a folder from all its searchletter
	 * values. Values "rl", "ra" and "0" give ['0', 'a', 'l', 'r'], since '0' sorts before the
	 * letters. A failure is reported and leaves the list empty.
	 */
	public List<Character> getAlphaIndexList(Folder folder) {
		List<Character> letterList = new ArrayList<Character>();
		Set<Character> letterSet = new HashSet<Character>();
		Cursor cursor = null;
		try {
			cursor = getSearchLetters(folder);

			while (cursor.moveToNext()) {
				char[] cursorArray = cursor.getString(0).toCharArray();
				for (int i = 0; i < cursorArray.length; i++) {
					letterSet.add(cursorArray[i]);
				}
			}
			for (Character c : letterSet) {
				letterList.add(c);
			}
			Collections.sort(letterList);
		} catch (Exception e) {
			Helper.sendException(context, e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}

		}

		return letterList;
	}

	/**
	 * One row per distinct searchletter string of the folder; the caller closes the cursor.
	 */
	public Cursor getSearchLetters(Folder folder) {

		String sqlString = "select searchletter from mediafolder  where folderid = "
				+ folder.getId() + " group by searchletter";
		return obvizoDB.rawQuery(sqlString, null);
	}

	/**
	 * Maps a one-character string to itself when it is a lowercase a to z letter, otherwise to
	 * "0": "r" stays "r", while "7" and "R" both become "0".
	 */
	private String getSearchLetter(String aLetter) {
		String letters = "abcdefghijklmnopqrstuvwxyz";
		if (letters.indexOf(aLetter) < 0) {
			return "0";
		} else {
			return aLetter;
		}

	}

	/**
	 * Probes the keywords column with a throwaway count query. If the query fails, the error is
	 * reported and the column is added with ALTER TABLE. A failing ALTER, for example when the
	 * table itself is missing, is only logged.
	 */
	public void checkMediafolderKeywords() {
		String sqlString;
		Cursor cursor = null;

		try {
			sqlString = "select count(*) from  (select keywords from mediafolder) ";
			cursor = obvizoDB.rawQuery(sqlString, null);
			cursor.moveToFirst();
			// The count itself is not used; only whether the query runs without an exception
			// matters.
			cursor.getInt(0);
		} catch (Exception e) {
			Helper.sendException(context, e);
			try {
				obvizoDB
						.execSQL("alter table mediafolder add column keywords text");
			} catch (Exception e1) {
				try {
					Log.i("info", e1.getMessage());
				} catch (Exception e2) {
					Log.i("info", e2.getMessage());
				}
			}

		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * For every indexed row that has keywords, rebuilds its searchtext through Media from url,
	 * keywords, path and name. It writes keywords and searchtext onto the staging row with the
	 * same url. Rows from other folders match no staging url and change nothing, and staging rows
	 * without a match keep the searchtext set during the scan.
	 */
	private void updateKeywords() {
		String sqlString;
		Cursor cursor = null;

		try {
			sqlString = "select url, keywords, path, name from mediafolder where keywords is not null ";
			cursor = obvizoDB.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				Media media = new Media();
				media.setUrl(cursor.getString(0));
				media.setKeywords(cursor.getString(1));
				media.setPath(cursor.getString(2));
				media.setName(cursor.getString(3));
				obvizoDB.execSQL("update mediafolder_import  set keywords = '"
						+ quoteSql(media.getKeywords()) + "', "
						+ "     searchtext = '"
						+ quoteSql(media.getSearchtext()) + "'  where url = '"
						+ quoteSql(media.getUrl()) + "' ");

			}
		} catch (Exception e) {
			Helper.sendException(context, e);
			Log.i("info", e.getMessage());

		} finally {
			try {
				cursor.close();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Chooses the LIKE pattern used by getDirList and getNameCursor: FIRSTLETTER is a substring
	 * match on searchletter, STARTSWITH a prefix match on searchtext, and FULLTEXT a substring
	 * match on searchtext.
	 */
	public enum SearchType {
		FIRSTLETTER, STARTSWITH, FULLTEXT
	}

}
