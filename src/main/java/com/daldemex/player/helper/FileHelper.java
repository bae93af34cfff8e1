/*
 * Manages numbered download segments named rpdl<n>.mp3 in a cache directory and turns them into
 * saved files. getNextDownload creates the next numbered segment and getCurrentDownload finds the
 * highest one. saveRadioFile joins all segments in numeric order into one .mp3 in the radio
 * folder, then rescans that folder's media. checkDownloadSpace and deleteDownload empty the cache,
 * and the static updateLocalMedia rebuilds the local folder records from the radio folder's
 * subdirectories.
 */
package com.daldemex.player.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.preferences.ObvizoPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileHelper {

	private final String prefix = "rpdl";

	/**
	 * Looks up the radio folder and closes the folder adapter before saving into it.
	 */
	public void saveRadioFile(Context context, String artist) {
		FolderDbAdapter adapter = new FolderDbAdapter();
		adapter.open(context);
		Folder radioFolder = adapter.getLocalFolder(adapter.getRadioFolderId(context));
		adapter.close();
		saveRadioFile(context, artist, radioFolder);
	}

	public void saveRadioFile(Context context, String artist, Folder radioFolder){
		try {
			// After Helper.replaceFilename, each of these characters becomes '_' and .mp3 is added
			// if missing, so a name "a/b:c" coming out of it becomes "a_b_c.mp3".
			char[] toReplace = {'/','\n','\r','\t','\0','\f','`','?','*','\\','<','>','|','\"',':'};
			String newArtist  = Helper.replaceFilename(artist);
			for(int i = 0; i < toReplace.length; i++){
				newArtist = newArtist.replace(toReplace[i], '_');      
			}
			if(!newArtist.toLowerCase().endsWith(".mp3")){
				newArtist += ".mp3";
			}
			ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
			saveFile(radioFolder.getDirectory()+"/"+newArtist,pref.getCacheDir());		
			MediaDbAdapter mediaAdapter = new MediaDbAdapter();
			mediaAdapter.open(context);
			// The rescan runs only after the file is written. Failures anywhere in this method are
			// reported through Helper.sendException rather than thrown.
			mediaAdapter.updateLocalMedia(radioFolder, pref.getTexte());	
			mediaAdapter.close();
		} catch (Exception e) {
			Helper.sendException(context, e);		
		}
	}
	
	// Speichern einer Datei unter Angabe des Pfads
	private void saveFile(String file,String cacheDir){
		   try{
		      if(!file.toLowerCase().endsWith(".mp3")){
		         file += ".mp3";
		      }
		      // An existing file at the target is deleted first, then the segments are copied into
		      // it in the order getDownloadFiles gives. Errors are only logged.
		      File newFile = new File(file);
		      if(newFile.exists()){
		         newFile.delete();
		      }
		      Helper.copyFileList(getDownloadFiles(cacheDir),newFile);
		   }catch (Exception e) {
		      Log.e("error", "Fehler beim Abspeichern", e);

		   }
		}	
	
	/**
	 * Returns the prefixed file with the highest number. Returns null if there is none, or if
	 * cacheDir is not a readable directory.
	 */
	public File getCurrentDownload(String cacheDir){
		File currentFile = null;
		try{
			 
			File dir = new File(cacheDir);
			if(dir != null){
				if(dir.isDirectory()){
					File[] files = dir.listFiles();
					if(files != null){
						for(int i=0;i<files.length;i++){
							// Compares by segment number, not by name, so rpdl10.mp3 beats
							// rpdl9.mp3. Names without a number get -1 and lose to any numbered
							// file.
							if(files[i].getName().startsWith(prefix)
									&& (currentFile == null || segmentNumber(files[i]) > segmentNumber(currentFile))){
								currentFile = files[i];
							}
						}
					}
				}
			}
			
		}catch(Exception e){
			currentFile = null;
			Log.e("error", "Fehler", e);
		}

		return currentFile;
	}

	/**
	 * With no current segment the result is rpdl1.mp3. createNewFile makes the empty file exist at
	 * once, so the next getCurrentDownload returns it.
	 */
	public File getNextDownload(String cacheDir){
		File currentFile = getCurrentDownload(cacheDir);
		File returnFile = null;
		try{
			int currentNumber = 1;
			if(currentFile != null){
				String nextName = currentFile.getName();
				nextName = nextName.substring(prefix.length());
				// Takes the text between the prefix and the first dot and adds one, so rpdl7.mp3
				// gives rpdl8.mp3. A name with no dot or no number throws here, and null is
				// returned.
				nextName = nextName.substring(0,nextName.indexOf("."));
				currentNumber = Integer.valueOf(nextName).intValue();
				currentNumber++;
			}			
			returnFile = new File(cacheDir,prefix+String.valueOf(currentNumber)+".mp3");
			returnFile.createNewFile();
		}catch(Exception e){
			Log.e("error", "Fehler", e);
		}
		return returnFile;
	}

	public void checkDownloadSpace(String cacheDir){
		boolean notEnough = false;
		try{
			// Free space is measured on external storage, not on cacheDir. The cache is kept only
			// when more than 100,000,000 bytes are free. Otherwise, or if StatFs fails, every file
			// in cacheDir is deleted, not only segments.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			float freespace = (float)stat.getAvailableBlocks() *  (float)stat.getBlockSize();
			if(freespace>100000000){
				notEnough = true;
			}else{
				notEnough = false;
			}
		}catch(Exception e){
			notEnough = false;
		}
		if(!notEnough){
			try{
				File dir = new File(cacheDir);
				if(dir != null){
					if(dir.isDirectory()){
						File[] files = dir.listFiles();
						if(files != null){
							for(int i=0;i<files.length;i++){
								files[i].delete();
							}
						}
					}
				}
			}catch(Exception e){ 
				Log.e("error", "Fehler", e);
			}
		}
	}

	/**
	 * Deletes only segment files and leaves other files in cacheDir.
	 */
	public void deleteDownload(String cacheDir){
		try{
			File dir = new File(cacheDir);
			if(dir != null){
				if(dir.isDirectory()){
					File[] files = dir.listFiles();
					if(files != null){
						for(int i=0;i<files.length;i++){
							if(files[i].getName().startsWith(prefix)){
								files[i].delete();
							}
						}
					}
				}
			}
		}catch(Exception e){ 
			Log.e("error", "Fehler", e);
		}
	}

	private List<File> getDownloadFiles(String cacheDir){
		List<File> list = new ArrayList<File>();
		try{
			File dir = new File(cacheDir);
			if(dir != null){
				if(dir.isDirectory()){
					File[] files = dir.listFiles();
					if(files != null){
						for(int i=0;i<files.length;i++){
							if(files[i].getName().startsWith(prefix)){
								list.add(files[i]);
							}
						}
					}
				}
			}
		}catch(Exception e){ 
			Log.e("error", "Fehler", e);
		}
		// Sorting by number joins segments as rpdl1, rpdl2, rpdl10, whereas name order would put
		// rpdl10 before rpdl2.
		Collections.sort(list, new Comparator<File>() {
			public int compare(File a, File b) {
				return Integer.compare(segmentNumber(a), segmentNumber(b));
			}
		});
		return list;
	}

	/**
	 * Reads the text after the prefix up to the first dot, so rpdl12.mp3 gives 12, and returns -1
	 * when that text is not a number. The name must be at least as long as the prefix, and callers
	 * pass only names that start with it.
	 */
	private int segmentNumber(File f){
		String name = f.getName().substring(prefix.length());
		int dot = name.indexOf('.');
		try{
			return Integer.parseInt(dot < 0 ? name : name.substring(0, dot));
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	/**
	 * Deletes every LOCALDIR folder record except the radio folder, then adds one record for each
	 * subdirectory of the radio folder whose name does not start with .cache. It then reloads the
	 * LOCALDIR list and rescans each folder's media, closing the folder adapter before the media
	 * adapter opens.
	 */
	public static void updateLocalMedia(Context context){
		FolderDbAdapter adapter = new FolderDbAdapter();
		adapter.open(context);
		ObvizoPreferences pref = ObvizoPreferences.getInstance(context);
		Folder radioFolder = adapter.getLocalFolder(adapter.getRadioFolderId(context));
		List<Folder> folders = adapter.getLocalFolders(Folder.Type.LOCALDIR);
		for (Folder folder : folders) {
			if(folder.getId() != radioFolder.getId()){
				adapter.deleteFolder(folder);
			}
		}
		File file = new File(radioFolder.getDirectory());
		File listFile[] = file.listFiles();
		Folder uFolder =null;
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if(listFile[i].isDirectory() && !(listFile[i].getName().startsWith(".cache"))){
					uFolder = new Folder();
					uFolder.setDirectory(listFile[i].getAbsolutePath());
					uFolder.setName(listFile[i].getName());
					adapter.updateFolder(uFolder);
				}
			}
		}
		folders = adapter.getLocalFolders(Folder.Type.LOCALDIR);
		adapter.close();
		MediaDbAdapter mediaAdapter = new MediaDbAdapter();
		mediaAdapter.open(context);
		for (Folder folder : folders) {
			mediaAdapter.updateLocalMedia(folder, pref.getTexte());
		}
		mediaAdapter.close();
	}
}
