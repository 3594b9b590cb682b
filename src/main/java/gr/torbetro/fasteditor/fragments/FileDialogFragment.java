/*
 * Shows a dialog that lets the user browse device storage and pick a file, then hands the chosen
 * path to the hosting MainActivity. On each start it asks for storage read and write permission,
 * collects the storage root paths into storagesList and lists them as the first level. Tapping a
 * directory calls listDir, which refills the shared fileList, sets currentDirFile and attaches a
 * fresh CustomAdapter. The parent button climbs one level, or returns to listRoot once a storage
 * root is reached. A null currentDirFile marks the storage-root view, and the click handlers and
 * the adapter all branch on it.
 */
package gr.torbetro.fasteditor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gr.torbetro.fasteditor.R;
import gr.torbetro.fasteditor.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDialogFragment extends DialogFragment {

    public File currentDirFile;
    /**
     * Names now listed, read by index by the adapter and the item click handler: full storage
     * paths at the root level, bare entry names inside a directory. listRoot and listDir clear and
     * refill it in place.
     */
    public List<String> fileList = new ArrayList<>();

    public File rootDirFile;
    public List<String> storagesList;
    public ListView dialogListView;
    public LayoutInflater layoutInflater;
    public final int REQUEST_WRITE_STORAGE = 100;
    public final int REQUEST_READ_STORAGE = 100;

    TextView currentDirTextView;
    Button parentDirButton;

    public static FileDialogFragment newInstance() {
        return new FileDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.file_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kept for CustomAdapter.getView, which inflates every row with it; listRoot and listDir
        // attach adapters only further down, so it is set before any row is drawn.
        layoutInflater = (LayoutInflater)getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Request permissions if they are not already granted
        requestPermissionReadExternalStorage(getActivity());
        // Permission requests are asynchronous, so the listing below runs at once, before the user
        // answers; without the permission, listings may simply come out empty.
        requestPermissionWriteExternalStorage(getActivity());

        //Get external storages
        storagesList = getStorages();

        setCancelable(true);

        // Reset on every start, so both the heading and the first listing below take the
        // storage-list branch.
        rootDirFile = null;

        dialogListView = getView().findViewById(R.id.dialog_list);
        currentDirTextView = getView().findViewById(R.id.current_dir_text_view);
        currentDirTextView.setText((rootDirFile != null)?rootDirFile.getAbsolutePath():"Select storage");

        parentDirButton = getView().findViewById(R.id.parent_dir_button);

        parentDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a storage root the parent lies outside the listed storages, so the storage
                // list is shown again. Example: /storage/emulated/0 is in storagesList and goes to
                // listRoot, while /storage/emulated/0/Download goes to its parent. The match is an
                // exact string comparison with the absolute path.
                if(storagesList.contains(currentDirFile.getAbsolutePath())) {
                    listRoot();
                }else {
                    listDir(currentDirFile.getParentFile());
                }
            }
        });

        //If we have an item click on list
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                File selectedDirFile = null;
                // Inside a directory the list holds bare names, so the path is rebuilt as current
                // directory + "/" + name; at the root level the entry is already a full storage
                // path.
                if(currentDirFile != null){
                    selectedDirFile = new File(currentDirFile.getAbsolutePath()+"/"+fileList.get(index));
                }else{
                    selectedDirFile = new File(fileList.get(index));
                }
                if(selectedDirFile.isDirectory()){
                    listDir(new File(selectedDirFile.getPath()));
                }else{
                    ((MainActivity)getActivity()).fileDialogFragmentResponse(selectedDirFile.getPath());
                    dismiss();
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
        // With the button disabled here, its handler does not run while currentDirFile is null.
        parentDirButton.setEnabled(false);
        currentDirTextView.setText("Select storage");
        // Must be null before the adapter is built, because CustomAdapter reads it to label
        // entries, and at this level every entry is labelled Folder.
        currentDirFile = null;

        fileList.clear();

        try{
            //Put storages in the file list
            for (String line : storagesList) {
                fileList.add(line);
            }
        }catch(NullPointerException e){

        }

        CustomAdapter adapter = new CustomAdapter(getActivity(), fileList);
        dialogListView.setAdapter(adapter);
    }
    //List dir's content
    public void listDir(File dirFile){
        parentDirButton.setEnabled(true);
        currentDirFile = dirFile;
        currentDirTextView.setText(currentDirFile.getAbsolutePath());

        // listFiles returns null when the path is not a readable directory; the loop then throws
        // NullPointerException, which is caught, so the folder shows as empty.
        File[] listedDir= currentDirFile.listFiles();
        fileList.clear();

        List<String> files = new ArrayList<>();
        List<String> dirs = new ArrayList<>();
        try{
            for (File file : listedDir) {
                if (file.isDirectory()){
                    // Keeps only the last path segment: /storage/emulated/0/Download gives
                    // Download.
                    dirs.add(file.getPath().split("/")[file.getPath().split("/").length -1]);
                }else{
                    files.add(file.getPath().split("/")[file.getPath().split("/").length -1]);
                }
            }
        }catch(NullPointerException e){

        }

        //Sort files and dirs
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        // Each group is sorted ignoring case, and directories are added before files. Example:
        // Notes/, apps/, b.txt and A.md list as apps, Notes, A.md, b.txt.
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
                // getExternalFilesDirs gives the app's private folder on each volume; cutting off
                // the package suffix leaves the volume root, so
                // /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0.
                // replaceAll treats its pattern as a regular expression, so dots in the package
                // name match any character.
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
         * Parallel to namesList by index and filled once in the constructor from the
         * currentDirFile of that moment, which is why a new adapter is built after every change of
         * directory.
         */
        List<String> typesList = new ArrayList<>();

        public CustomAdapter(Context context, List<String> namesList) {
            super(context, R.layout.custom_file_adapter_layout, namesList);
            this.namesList = namesList;

            for(String item : namesList){
                if(currentDirFile != null){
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
            return 0;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call instead of reusing convertView, using the inflater
            // stored in onStart.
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
}
