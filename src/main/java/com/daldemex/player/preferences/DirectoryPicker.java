/*
 * Lets the user browse directories from a start path and save one as the media directory. Each
 * list shows a ".. up ..." row at position 0, then the subdirectories of the shown directory.
 * Tapping a row makes it the current choice and, for a directory, descends into it. On save, the
 * choice is checked for write access and stored in the radio folder record. All other local
 * directory folders are then deleted, one folder is added per subdirectory not starting with
 * ".cache", media is refreshed for every local folder, and the home screen opens.
 */
package com.daldemex.player.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.library.i18n.T;
import com.obvizo.library.i18n.Texte;
import com.daldemex.player.R;
import com.daldemex.player.helper.Helper;
import com.daldemex.player.media.db.FolderDbAdapter;
import com.daldemex.player.media.db.MediaDbAdapter;
import com.daldemex.player.media.entities.Folder;
import com.daldemex.player.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryPicker extends ListActivity {

	private static final int START_ACTIVITY = 1;
	/**
	 * Path the save button acts on; set from the start directory, then from each tapped row.
	 */
	private String currentDirname;
	private ObvizoPreferences pref;
	private TextView textFooter;
	private String headerText;
	private String footerText;
	/**
	 * Directory whose parent the "up" row moves to.
	 */
	private File ancestorFile;

	/**
	 * Paths backing the list rows, indexed by row position; index 0 holds the "up" placeholder.
	 */
	private List<String> fileList = null;
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		pref = ObvizoPreferences.getInstance(this);
		setContentView(R.layout.directory_list);
		final Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; "startdir" may be absent, which fillWithRoot
		// treats as root.
		String startDir = extras.getString("startdir");
		headerText = extras.getString("headertext");
		footerText = ">:";
		
		Texte t = pref.getTexte();

		Button buttonOK = (Button) findViewById(R.id.button_ok);
		buttonOK.setText(t.get(T.SAVE));

		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null or empty choice makes the save click do nothing.
				if (currentDirname != null && currentDirname.length() > 0){
					/* Test si le répertoire sélectionné est accessible en écriture */
					boolean hasWritePermission = false;
					// The directory counts as writable if a probe file can be created and then
					// deleted, or, where a file of that name is already there, if the directory
					// can be written. Any exception leaves it marked as not writable.
					File checkFile = new File(currentDirname);
					if (checkFile != null ){
						if (checkFile.exists()) {
							File f = new File(checkFile, "empty.txt");			
							try {
								if (f.createNewFile()) {
									f.delete();
									hasWritePermission = true;
								} else {
									hasWritePermission = checkFile.canWrite();
								}
							}
							catch (Exception e){
								// Do nothing
							}
						}
					}
					
					if (hasWritePermission){
						// Mettre à jour le répertoire directory sélectionné et vider les autres
						FolderDbAdapter fdbAdapter = new FolderDbAdapter();
						fdbAdapter.open(DirectoryPicker.this);
						// The radio folder is updated in place, so its id is the one the deletion
						// loop below keeps.
						Folder radioFolder = fdbAdapter.getLocalFolder(fdbAdapter.getRadioFolderId(DirectoryPicker.this));
						radioFolder.setDirectory(currentDirname);
						fdbAdapter.updateFolder(radioFolder);
						List<Folder> localFolders = fdbAdapter.getLocalFolders(Folder.Type.LOCALDIR);
						for (Folder folder : localFolders){
							if(folder.getId() != radioFolder.getId()){
								fdbAdapter.deleteFolder(folder);
							}
						}
						//Lire les sous repertoires de ce répertoire et les ajouter
						File directory = new File(currentDirname);
						File[] subdirs = directory.listFiles();
						if (subdirs != null) {
							for (int i = 0 ; i < subdirs.length ; i++){
								File file = subdirs[i];
								if (file.isDirectory()) {
									// Ignorer les répertoires cache
									String filename = file.getName();
									if (!filename.startsWith(".cache")){
										Folder folder  = new Folder();
										folder.setDirectory(file.getAbsolutePath());
										folder.setName(file.getName());
										// Each new folder carries only its path and name.
										fdbAdapter.updateFolder(folder);
									}
								}
							}
						}
						// Read again after the inserts, so the media refresh covers the radio
						// folder and the new subfolders.
						List<Folder> localFolders1= fdbAdapter.getLocalFolders(Folder.Type.LOCALDIR);
						fdbAdapter.close();

						MediaDbAdapter mDbAdapter = new MediaDbAdapter();
						mDbAdapter.open(DirectoryPicker.this);
						for (Folder folder : localFolders1) {
							mDbAdapter.updateLocalMedia(folder, pref.getTexte());
						}
						mDbAdapter.close();

						/* Se rediriger automatiquement vers la page d'accueil */
						Intent i = new Intent(DirectoryPicker.this, HomeActivity.class);;
						i.putExtra("showmedia", true);
						startActivity(i);
						// Finishing removes the picker, so back from the home screen does not
						// return here.
						finish();
					}
					else {
						
                        // The dialog theme is set before the dialog is built and reset right after
                        // it is shown.
                        Helper.setDialogTheme(DirectoryPicker.this);
						new AlertDialog.Builder(DirectoryPicker.this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(pref.getText(T.MESSAGE_NOWRITE))
						.setPositiveButton("SUCCESS", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
						pref.resetTheme();
					}
				}
			}
		});
		
		Button buttonCancel = (Button) findViewById(R.id.button_close);
		buttonCancel.setText(t.get(T.CANCEL));
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		textFooter = (TextView) findViewById(R.id.text_footer);
		TextView textHeadline = (TextView) findViewById(R.id.text_headline);
		textHeadline.setText(headerText);
		fillWithRoot(startDir);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is always the "up" row, since fill adds it first.
		if(position == 0){
			/* Cas "..", parent */
			fillWithAncestor();
		}
		else {
			// Row positions match fileList indexes because the adapter is built from the same
			// list.
			File file = new File(fileList.get(position));
			currentDirname = file.getPath();
			textFooter.setText(footerText + file.getPath());
			// When the shown directory has no subdirectories, its own path is the only other row,
			// so tapping it selects it and refills the same list.
			if (file.isDirectory()) {
				ancestorFile = file;
				fill(file);
			}
		}
	}

	private void fillWithRoot(String filename){
		File file = null;
		// Null, empty and "/" all open the root, but currentDirname keeps the given value, so a
		// null or empty start leaves save inactive until a row is tapped.
		if(filename == null || filename.equals("") || filename.equals("/")){
			file = new File("/");
			ancestorFile = new File("/");
		} else {
			file = new File(filename);

			// ancestorFile holds the shown directory, so "up" goes to its parent. Any
			// exception falls back to "/".
			try{
				ancestorFile = file;
			} catch (Exception e){
				ancestorFile = new File("/");
			}
		}
		currentDirname = filename;
		textFooter.setText(footerText + filename);
		fill(file);
	}

	private void fillWithAncestor(){
		// At the root getParent is null, so "up" simply refills the root.
		if(ancestorFile.getParent() != null){
			ancestorFile = new File(ancestorFile.getParent());
		}

		fill(ancestorFile);
	}

	private void fill(File inFile) {
		// listFiles returns null for an unreadable path or a non-directory; the list then holds
		// only the "up" row.
		File[] files = inFile.listFiles();
		fileList = new ArrayList<String>();

		fileList.add(".. up ...");

		if (files != null) {
			for (File file: files) {
				if (file.isDirectory()) {
					fileList.add(file.getPath());
				}
			}
			// A size of 1 means only the "up" row was added.
			if (fileList.size() == 1){
				/* aucun répetoire */
				fileList.add(inFile.getPath());
			}
		}

		String[] fileArray =  fileList.toArray(new String[0]);
		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, fileArray);
		setListAdapter(fileList);
	}
}
