/*
 * Shows a dialog for browsing device storage down to a writable folder, then asks for a new file
 * name and returns the full path to MainActivity through the callback chosen by action.
 * newInstance stores action in the arguments and onCreate reads it back. On each start the
 * fragment requests storage permissions, gathers the storage roots and lists them; listDir and
 * listRoot then refill the shared fileList and currentDirFile as the user moves between folders.
 * The floating button opens getFileNameDialog for the current folder. That prompt checks each name
 * with validateFileName and reopens after a refusal.
 */
package gr.torbetro.fasteditor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.torbetro.fasteditor.R;
import gr.torbetro.fasteditor.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FolderDialogFragment extends DialogFragment {

    public File currentDirFile;
    public List<String> fileList = new ArrayList<>();

    /**
     * Selects which MainActivity callback receives the new path; it is read from the arguments in
     * onCreate.
     */
    public String action;

    public File rootDirFile;
    public List<String> storagesList;
    public ListView dialogListView;
    public LayoutInflater layoutInflater;
    public final int REQUEST_WRITE_STORAGE = 100;
    public final int REQUEST_READ_STORAGE = 100;

    TextView currentDirTextView;
    Button parentDirButton;

    public FloatingActionButton fabSelectFolder;

    public static FolderDialogFragment newInstance(String action) {
        FolderDialogFragment f = new FolderDialogFragment();
        // Kept in the arguments, which the system hands back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment being built through newInstance, since the arguments bundle is
        // only set there.
        action = getArguments().getString("action");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.folder_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        layoutInflater = (LayoutInflater)getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Request permissions if they are not already granted
        requestPermissionReadExternalStorage(getActivity());
        requestPermissionWriteExternalStorage(getActivity());

        //Get external storages
        storagesList = getStorages();

        setCancelable(true);

        // Cleared on each start, so the dialog reopens on the storage list rather than at the last
        // folder visited.
        rootDirFile = null;

        dialogListView = getView().findViewById(R.id.dialog_list);
        currentDirTextView = getView().findViewById(R.id.current_dir_text_view);
        currentDirTextView.setText((rootDirFile != null)?rootDirFile.getAbsolutePath():"Select storage");

        parentDirButton = getView().findViewById(R.id.parent_dir_button);
        fabSelectFolder = getView().findViewById(R.id.fab_folder_dialog);

        //Select folder button
        fabSelectFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Naming a file needs a concrete directory. At the storage list currentDirFile is
                // null and the user is told to pick a storage first, and a directory the app
                // cannot write to is refused before any name is asked.
                if(currentDirFile != null) {
                    if (currentDirFile.canWrite()) {
                        getFileNameDialog(currentDirFile.getAbsolutePath());
                    } else {
                        Toast.makeText(getView().getContext(), "Can't write to the specified directory...", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getView().getContext(), "Select storage", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //Parent dir Button
        parentDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the current folder is one of the storage roots, going up returns to the
                // storage list; otherwise the parent folder is listed. The check is an exact
                // string match on the absolute path.
                if(storagesList.contains(currentDirFile.getAbsolutePath())) {
                    listRoot();
                }else {
                    listDir(currentDirFile.getParentFile());
                }
            }
        });
        //List item
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                File selectedDirFile = null;
                // Entries are bare names inside a folder and full storage paths at the root level,
                // so only the former are joined to the current directory.
                if(currentDirFile != null){
                    selectedDirFile = new File(currentDirFile.getAbsolutePath()+"/"+fileList.get(index));
                }else{
                    selectedDirFile = new File(fileList.get(index));
                }
                // Only directories react to a tap; files are shown for orientation, and the folder
                // is chosen through the floating button.
                if(selectedDirFile.isDirectory()){
                    listDir(new File(selectedDirFile.getPath()));
                }
            }
        });
        if(rootDirFile != null) {
            listDir(rootDirFile);
        }else{
            listRoot();
        }
    }
    //List Available storages
    public void listRoot(){
        parentDirButton.setEnabled(false);
        currentDirTextView.setText("Select storage");
        // Null is the root-level marker that the floating button, the item handler and
        // CustomAdapter all test; it must be set before the adapter below is built.
        currentDirFile = null;

        fileList.clear();

        // A null storagesList makes the loop throw; the exception is swallowed and the list stays
        // empty.
        try{
            //Put storages in the file list
            for (String line : storagesList) {
                fileList.add(line);
            }
        }catch(NullPointerException e){

        }

        // A fresh adapter is needed because CustomAdapter fixes each entry's Folder or File label
        // when it is built.
        CustomAdapter adapter = new CustomAdapter(getActivity(), fileList);
        dialogListView.setAdapter(adapter);
    }
    //List dir's content
    public void listDir(File dirFile){
        parentDirButton.setEnabled(true);
        currentDirFile = dirFile;
        currentDirTextView.setText(currentDirFile.getAbsolutePath());

        // listFiles returns null for an unreadable path; iterating it throws NullPointerException,
        // which is caught, so the folder simply shows no entries.
        File[] listedDir= currentDirFile.listFiles();
        fileList.clear();

        List<String> files = new ArrayList<>();
        List<String> dirs = new ArrayList<>();
        try{
            for (File file : listedDir) {
                if (file.isDirectory()){
                    // Takes the text after the last "/", e.g. /storage/emulated/0/Music gives
                    // Music.
                    dirs.add(file.getPath().split("/")[file.getPath().split("/").length -1]);
                }else{
                    files.add(file.getPath().split("/")[file.getPath().split("/").length -1]);
                }
            }
        }catch(NullPointerException e){

        }

        //Sort files and dirs
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        // Folders and files are sorted separately without regard to case, then folders come first:
        // Zeta/, alpha/, b.txt, A.txt become alpha, Zeta, A.txt, b.txt.
        Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);

        //Put dirs first
        for (String line : dirs) {
            fileList.add(line);
        }
        for (String line : files) {
            fileList.add(line);
        }

        CustomAdapter adapter = new CustomAdapter(getActivity(), fileList);
        dialogListView.setAdapter(adapter);
    }
    public List<String> getStorages(){
        List<String> storages = new ArrayList<>();
        try {
            // Unavailable storages can appear as null entries; they are skipped.
            File[] externalStorageFiles = ContextCompat.getExternalFilesDirs(getActivity(), null);
            for (File externalFilesDir : externalStorageFiles) {
                if (externalFilesDir == null) continue;
                // Strips the app-specific suffix from each volume's private files folder to get
                // the volume root, e.g. /storage/emulated/0/Android/data/<package>/files gives
                // /storage/emulated/0. Any exception stops the loop and returns whatever roots
                // were gathered.
                storages.add(externalFilesDir.getPath().replaceAll("/Android/data/" + getActivity().getPackageName() + "/files", ""));
                Log.i("BBS", externalFilesDir.getAbsolutePath());
            }
        }catch(Exception e){
        }

        return storages;
    }
    class CustomAdapter extends ArrayAdapter<String> {
        List<String> namesList = null;
        /**
         * Labels matched to namesList by position and computed only once, in the constructor.
         */
        List<String> typesList = new ArrayList<>();

        public CustomAdapter(Context context, List<String> namesList) {
            super(context, R.layout.custom_file_adapter_layout, namesList);
            this.namesList = namesList;

            for(String item : namesList){
                if(currentDirFile != null){
                    // The test uses the directory shown when the adapter is made; at the storage
                    // list every entry is a root path and is marked Folder.
                    if(new File(currentDirFile.getPath()+"/"+item).isDirectory()){
                        typesList.add("Folder");
                    }else{
                        typesList.add("File");
                    }
                }else{
                    typesList.add("Folder");
                }
            }
        }

        @Override
        public int getCount() {
            return namesList.size();
        }


        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position instead.
            return 0;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call without reusing convertView, through the inflater
            // saved in onStart.
            View view = layoutInflater.inflate(R.layout.custom_file_adapter_layout, null);

            ImageView imageView = view.findViewById(R.id.item_image_view);
            TextView nameTextView = view.findViewById(R.id.item_name_text_view);
            TextView typeTextView = view.findViewById(R.id.item_type_text_view);

            nameTextView.setText(namesList.get(position));
            typeTextView.setText(typesList.get(position));

            if(typesList.get(position).equals("Folder")){
                imageView.setImageResource(R.drawable.folder_icon);
            }else{
                imageView.setImageResource(R.drawable.file_icon);
            }

            return view;
        }

    }
    //Ask for permissions
    private void requestPermissionWriteExternalStorage(Activity context) {
        if (!checkPermissionWriteExternalStorage(context)) {
            // Asks only when the permission is missing; the answer is delivered to the host
            // activity.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    private Boolean checkPermissionWriteExternalStorage(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionReadExternalStorage(Activity context) {
        if (!checkPermissionReadExternalStorage(context)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    private Boolean checkPermissionReadExternalStorage(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //Request new file name
    private void getFileNameDialog(final String responseDir){

        // Builds the name prompt in code: a single-line EditText centred inside a RelativeLayout.
        RelativeLayout fileNameLayout = new RelativeLayout(getView().getContext());
        final EditText newFileNameEditText = new EditText(getView().getContext());
        newFileNameEditText.setSingleLine();
        newFileNameEditText.setLines(1);
        RelativeLayout.LayoutParams fileNameLayoutParams = new RelativeLayout.LayoutParams(50, 50);
        RelativeLayout.LayoutParams fileNameEditTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fileNameEditTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        fileNameLayout.setLayoutParams(fileNameLayoutParams);
        fileNameLayout.addView(newFileNameEditText, fileNameEditTextParams);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

        alertDialogBuilder.setTitle(R.string.file_name);
        alertDialogBuilder.setView(fileNameLayout);
        // With cancel disabled, the back key and outside taps do not close the prompt; only Ok or
        // Cancel do.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        try {
                            String fileName = newFileNameEditText.getText().toString();
                            // The returned map has one entry, whose key tells whether the name
                            // passed and whose value carries the message to show.
                            HashMap<Boolean, String> validateFileNameResponse = validateFileName(fileName);
                            if (validateFileNameResponse.containsKey(true)) {
                                // A name that already exists in the folder is refused, so no file
                                // is overwritten from here; the user gets a toast and a new
                                // prompt.
                                if (!new File(responseDir + "/" + fileName).exists()) {
                                    // Example: responseDir /storage/emulated/0/Docs and the name
                                    // notes.txt give /storage/emulated/0/Docs/notes.txt.
                                    String response = responseDir + "/" + fileName;
                                    //Check action
                                    if(action.equals("createNewFileForSaveAsAction")){
                                        ((MainActivity) getActivity()).folderDialogCreateNewForSaveAsFragmentResponse(response);
                                    }else if(action.equals("createNewFileForCloseNotSavedNewFileAction")){
                                        ((MainActivity) getActivity()).folderDialogCreateNewForCloseNotSavedFragmentResponse(response);
                                    }
                                    // Runs whatever the action is, so an action matching neither
                                    // branch closes the dialog without any callback.
                                    dismiss();
                                } else {
                                    Toast.makeText(getActivity(), "File already exists...Try again.", Toast.LENGTH_SHORT).show();
                                    //Try again
                                    getFileNameDialog(currentDirFile.getAbsolutePath());
                                }
                            } else {
                                // Shows the reason from validateFileName, then reopens a fresh
                                // prompt; the loop ends only with a valid new name or Cancel.
                                Toast.makeText(getActivity(), validateFileNameResponse.get(false), Toast.LENGTH_SHORT).show();
                                //Try again
                                getFileNameDialog(currentDirFile.getAbsolutePath());
                            }
                        }catch(Exception e){
                            // Any exception here, including one from a null action, becomes a
                            // toast and leaves the folder dialog open.
                            Toast.makeText(getActivity(), "Can't create file->" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Asks for the soft keyboard to appear as soon as the prompt is shown.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show it
        alertDialog.show();
    }

    //Validate file name
    private HashMap<Boolean, String> validateFileName(String fileNameLocal) {
        // Checks run in order: a slash first, then an empty name. Examples: "a/b" gives {false:
        // slash message}, "" gives {false: "Please give a valid file name..."}, and "notes.txt"
        // gives {true: "Success"}.
        HashMap<Boolean, String> response = new HashMap<>();
        // A slash would make the name a subpath once it is joined to responseDir with "/".
        if (fileNameLocal.contains("/")) {
            response.put(false, "File name cannot contain \"/\"");
            //Important characters /
        } else if ("".equals(fileNameLocal) || fileNameLocal == null) {
            response.put(false, "Please give a valid file name...");
            //Disable empty names
        } else {
            response.put(true, "Success");
        }
        return response;
    }
}
