/*
 * Scans the download records in the file database and shows, in four categories (conversation,
 * mail, circle, app), the total size of the downloaded files that still exist, and lets the user
 * delete one category's files. onCreate binds the views, then initAllDownloadFiles fills one file
 * list and one size total per category and calls validateView to show them. Tapping a category row
 * calls cleanCacheByItem, which asks for confirmation, shows a progress dialog and calls
 * startCacheFileDelete. That method requests storage write permission and then runs
 * DeleteCacheFileTask, whose result zeroes that category's total and refreshes the screen. Once
 * any deletion finishes, the back button and back key return RESULT_OK with an "isCacheChange"
 * extra.
 */
package com.welbefen.kit.plugin.android.maintain;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.CleaningProgressDialog;
import com.welbefen.kit.internal.common.view.dialog.CleanCacheBottomDialog;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.FileService;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.RootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.PersonCacheManager;

/**
 * Category indexes 0, 1, 2 and 3 stand for conversation, mail, circle and app in onClick,
 * cleanCacheByItem and DeleteCacheFileTask. Each index pairs one file list, one size total and one
 * text view.
 */
public class DownloadFileCacheActivity extends RootActivity implements View.OnClickListener{

    /**
     * Created in onCreate and used before each deletion to ask for external storage write access.
     */
    private PermissionRequest permissionRequest;
    private View btnLeftBack;
    private TextView tvName;
    /**
     * Made visible by initView while the scan runs and hidden by validateView.
     */
    private ProgressBar progressBar;
    // conversation file size
    private long mFileSizeFromConversation;
    // mail file size
    private long mFileSizeFromMail;
    // circle file size
    private long mFileSizeFromCircle;
    // app file size
    private long mFileSizeFromApp = 0;

    /**
     * Filled by initAllDownloadFiles. The delete task copies the chosen list and deletes the files
     * in the copy.
     */
    private List<File> listFromConversation = new ArrayList<>();
    private List<File> listFromMail = new ArrayList<>();
    private List<File> listFromCircle = new ArrayList<>();
    private List<File> listFromApp = new ArrayList<>();

    /**
     * Show the formatted totals. onClick also reads this text to decide whether a category has
     * anything to clean.
     */
    private TextView tvFromConversation;
    private TextView tvFromMail;
    private TextView tvFromCircle;
    private TextView tvFromApp;
    /**
     * Clickable rows; each one starts a clean of its own category.
     */
    private View llFromConversation;
    private View llFromMail;
    private View llFromCircle;
    private View llFromApp;
    private FileService fileService;
    /**
     * Set by DeleteCacheFileTask.onPostExecute and read on leaving the screen to decide whether to
     * return RESULT_OK.
     */
    private boolean isCacheChange = false;
    /**
     * Created on the first confirmed clean and reused after that; validateView dismisses it when a
     * deletion finishes.
     */
    private CleaningProgressDialog progressDialog;

    // deletes the cached files of one category in the background
    class DeleteCacheFileTask extends AsyncTask<Integer, Void, Integer>{
        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * @param integers The category whose cached files are deleted.
         * @return The same category.
         * @see #onPreExecute()
         * @see #onPostExecute
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            // Copies the chosen category's list so the loop below works on its own list. An index
            // outside 0 to 3 leaves the copy empty.
            List<File> cacheFiles = new ArrayList<>();
            switch (integers[0]) {
            case 0:
                cacheFiles.addAll(listFromConversation);
                break;
            case 1:
                cacheFiles.addAll(listFromMail);
                break;
            case 2:
                cacheFiles.addAll(listFromCircle);
                break;
            case 3:
                cacheFiles.addAll(listFromApp);
                break;
            }
            // An empty category returns at once without the pause. onPostExecute still runs, so
            // the total is zeroed and isCacheChange is set.
            if (cacheFiles.isEmpty()) {
                return integers[0];
            }
            // delete actual file
            try {
                // Fixed two second pause before deleting. If it is interrupted, the exception
                // skips the loop, so no file is deleted, but the index is still returned and the
                // total is still zeroed.
                Thread.sleep(2000);
                for (int i = 0; i < cacheFiles.size(); i++) {
                    // Null entries are skipped.
                    if (cacheFiles.get(i) != null) {
                        FileUtil.deleteFile(cacheFiles.get(i));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return integers[0];
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param integer The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Set even when the category had no files, so leaving the screen reports a change.
            isCacheChange  = true;
            // Zeroes only the total of the category returned by doInBackground. The other totals
            // keep their values from the scan.
            switch (integer) {
            case 0:
                mFileSizeFromConversation = 0;
                break;
            case 1:
                mFileSizeFromMail = 0;
                break;
            case 2:
                mFileSizeFromCircle = 0;
                break;
            case 3:
                mFileSizeFromApp = 0;
                break;
            }
            // Refreshes all four labels and, because a clean is in progress, closes the progress
            // dialog.
            validateView();
        }
    }

    /**
     * Shows a bottom confirmation dialog titled with the category name. Confirm opens the progress
     * dialog and starts the deletion; cancel only closes the dialog.
     */
    private void cleanCacheByItem(final int flag) {
        final CleanCacheBottomDialog cleanBottomDialog = new CleanCacheBottomDialog(this, true, true);
        cleanBottomDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
            @Override
            public void setName(TextView name) {
                // A flag outside 0 to 3 leaves the title text unchanged.
                switch (flag) {
                case 0:
                    name.setText(getString(R.string.mx_cache_form_conversaiton));
                    break;
                case 1:
                    name.setText(getString(R.string.mx_cache_form_mail));
                    break;
                case 2:
                    name.setText(getString(R.string.mx_cache_form_circle));
                    break;
                case 3:
                    name.setText(getString(R.string.mx_cache_form_app));
                    break;
                }
            }

            @Override
            public void onCancelClick() {
                cleanBottomDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                // Closes the confirmation dialog before the progress dialog appears, so the two
                // dialogs never show together.
                if (cleanBottomDialog != null && cleanBottomDialog.isShowing()) {
                    cleanBottomDialog.dismiss();
                }
                // clean cache action
                if(progressDialog == null){
                    // Built only on the first confirm; later cleans reuse the same dialog.
                    progressDialog = new CleaningProgressDialog(DownloadFileCacheActivity.this, R.style.MXCustomDialog);
                    progressDialog.setDismissOptions(false,false);
                }
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                // The progress dialog is already showing at this point, so each refusal path in
                // startCacheFileDelete must dismiss it.
                startCacheFileDelete(flag);
            }
        });
        if (!cleanBottomDialog.isShowing()) {
            cleanBottomDialog.show();
        }
    }

    private void startCacheFileDelete(final int flag) {
        // Deletion starts only from onGranted. The two refusal paths delete nothing and leave the
        // totals unchanged.
        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                             new PermissionListener() {
                                                 @Override
                                                 public void onGranted() {
                                                     // A new task is built for each clean because an
                                                     // AsyncTask instance can be executed only once.
                                                     new DeleteCacheFileTask().execute(flag);
                                                 }

                                                 @Override
                                                 public void onDenied(List<String> deniedPermissions) {
                                                     // On denial, the progress dialog is closed and the
                                                     // totals on screen stay as they are.
                                                     if (progressDialog != null && progressDialog.isShowing()) {
                                                         progressDialog.dismiss();
                                                     }
                                                 }

                                                 @Override
                                                 public void onShouldShowRationale(List<String> rationalePermissions) {
                                                     // The progress dialog is closed first, so that the
                                                     // permission explanation dialog is not shown behind
                                                     // it.
                                                     if (progressDialog != null && progressDialog.isShowing()) {
                                                         progressDialog.dismiss();
                                                     }
                                                     PermissionRequest.showDialog(DownloadFileCacheActivity.this,
                                                                                  PermissionRequest.deniedPermissionToMsg(
                                                                                          rationalePermissions));
                                                 }
                                             });

    }

    /**
     * Every label is formatted through this method, so all four use the same size format.
     */
    private String fileSizeForShow(long size){
        return FileUtil.formatSize(size);
    }

    /**
     * Runs on the UI thread from onCreate. It reads every file record, sorts the existing local
     * files into the four lists by original type and adds their lengths to the matching totals.
     */
    private void initAllDownloadFiles(){
        List<FilePO> fileList = FileDbService.getInstance(this).getAllFiles();
        // With no records, all four totals stay at zero and validateView still hides the spinner
        // and fills the labels.
        if(fileList == null || fileList.isEmpty()){
            validateView();
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            FilePO file = fileList.get(i);
            FileStatus fileStatus = DownloaderManager.getInstance(this).getStatus(file);
            String fileType = file.getOriginal_type();
            // A type that is null or not numeric makes parseInt throw; the exception is caught and
            // the type stays 0, which sends the record to the default branch.
            int ty = 0;
            try {
                ty = Integer.parseInt(fileType);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Types 1 and 2 go to conversation, 3 and 5 to app, 4 to circle and 6 to mail; any
            // other type is sorted by creator. For example, a type "4" record that is DOWNLOADED,
            // with a 1024-byte file on disk, adds 1024 to the circle total.
            switch (ty) {
            case 1:
                // A record counts only if it is DOWNLOADED and its local file still exists.
                // Records whose file is gone add nothing.
                if (fileStatus == FileStatus.DOWNLOADED) {
                    File actualFile = new File(file.getLocal_file_path());
                    if (actualFile.exists()) {
                        mFileSizeFromConversation += actualFile.length();
                        listFromConversation.add(actualFile);
                    }
                }
                break;
            case 2:
                if (fileStatus == FileStatus.DOWNLOADED) {
                    File actualFile = new File(file.getLocal_file_path());
                    if (actualFile.exists()) {
                        mFileSizeFromConversation += actualFile.length();
                        listFromConversation.add(actualFile);
                    }
                }
                break;
            case 3:
                if (fileStatus == FileStatus.DOWNLOADED) {
                    File actualFile = new File(file.getLocal_file_path());
                    if (actualFile.exists()) {
                        mFileSizeFromApp += actualFile.length();
                        listFromApp.add(actualFile);
                    }
                }
                break;
            case 4:
                if (fileStatus == FileStatus.DOWNLOADED) {
                    File actualFile = new File(file.getLocal_file_path());
                    if (actualFile.exists()) {
                        mFileSizeFromCircle += actualFile.length();
                        listFromCircle.add(actualFile);
                    }
                }
                break;
            case 5:
                if (fileStatus == FileStatus.DOWNLOADED) {
                    File actualFile = new File(file.getLocal_file_path());
                    if (actualFile.exists()) {
                        mFileSizeFromApp += actualFile.length();
                        listFromApp.add(actualFile);
                    }
                }
                break;
            case 6:
                // Type 6 counts the file whenever it exists, without checking the download status.
                File actualFile = new File(file.getLocal_file_path());
                if (actualFile.exists()) {
                    mFileSizeFromMail += actualFile.length();
                    listFromMail.add(actualFile);
                }
                break;
            default:
                // For other types, a record whose creator id is found by PersonCacheManager goes
                // to conversation. Any other record goes to app. Both branches still require
                // DOWNLOADED status and an existing file.
                if(PersonCacheManager.getInstance().getPerson(this, file.getCreator_id()) != null){
                    if (fileStatus == FileStatus.DOWNLOADED) {
                        File actualFileDooo = new File(file.getLocal_file_path());
                        if (actualFileDooo.exists()) {
                            mFileSizeFromConversation += actualFileDooo.length();
                            listFromConversation.add(actualFileDooo);
                        }
                    }
                }else{
                    if (fileStatus == FileStatus.DOWNLOADED) {
                        File actualFileDooo = new File(file.getLocal_file_path());
                        if (actualFileDooo.exists()) {
                            mFileSizeFromApp += actualFileDooo.length();
                            listFromApp.add(actualFileDooo);
                        }
                    }
                }
                break;
            }
        }
        validateView();
    }


    /**
     * Must run before initAllDownloadFiles, because validateView writes to the views bound here.
     * The back button and the four rows all report to onClick.
     */
    private void initView() {
        btnLeftBack = findViewById(R.id.title_left_button);
        tvName = (TextView) findViewById(R.id.title_name);

        tvFromConversation = (TextView) findViewById(R.id.tv_form_conversation);
        tvFromMail = (TextView) findViewById(R.id.tv_form_mail);
        tvFromCircle = (TextView) findViewById(R.id.tv_form_circle);
        tvFromApp = (TextView) findViewById(R.id.tv_form_app);

        llFromConversation = findViewById(R.id.ll_form_conversation);
        llFromMail = findViewById(R.id.ll_form_mail);
        llFromCircle = findViewById(R.id.ll_form_circle);
        llFromApp = findViewById(R.id.ll_form_app);

        progressBar = (ProgressBar) findViewById(R.id.mx_loading);
        // The spinner stays visible until the scan calls validateView.
        progressBar.setVisibility(View.VISIBLE);

        tvName.setText(getString(R.string.mx_downloadfile_clean_cache));
        btnLeftBack.setOnClickListener(this);
        llFromConversation.setOnClickListener(this);
        llFromMail.setOnClickListener(this);
        llFromCircle.setOnClickListener(this);
        llFromApp.setOnClickListener(this);
    }

    private void validateView(){
        // Hides the spinner and redraws all four totals, so it serves both the first scan and each
        // finished deletion.
        progressBar.setVisibility(View.GONE);

        tvFromConversation.setText(fileSizeForShow(mFileSizeFromConversation));
        tvFromMail.setText(fileSizeForShow(mFileSizeFromMail));
        tvFromCircle.setText(fileSizeForShow(mFileSizeFromCircle));
        tvFromApp.setText(fileSizeForShow(mFileSizeFromApp));
        // Acts only while a clean is in progress. It calls updateState(false, ...) at once, then
        // after 800 ms dismisses the dialog and calls updateState(true, ...). The Handler is
        // created here on the main thread, so the delayed runnable runs there too.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.updateState(false,"","");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    progressDialog.updateState(true,"","");
                }
            },800);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            // The result is set only after some category was cleaned; otherwise the caller gets
            // the default result.
            if(isCacheChange){
                Intent intent = new Intent();
                intent.putExtra("isCacheChange",true);
                setResult(RESULT_OK,intent);
            }
            finish();
        } else if (id == R.id.ll_form_conversation) {
            // A label that begins with the mx_clean_cache_empty_result string counts as nothing to
            // clean, and a toast is shown instead of the dialog. This depends on the text
            // formatSize produces for the total.
            if(tvFromConversation.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))){
                KitCommonUtils.showToast(this,getString(R.string.mx_no_need_for_clean_cache),Toast.LENGTH_SHORT);
                return;
            }
            cleanCacheByItem(0);
        } else if (id == R.id.ll_form_mail) {
            if(tvFromMail.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))){
                KitCommonUtils.showToast(this,getString(R.string.mx_no_need_for_clean_cache),Toast.LENGTH_SHORT);
                return;
            }
            cleanCacheByItem(1);
        } else if (id == R.id.ll_form_circle) {
            if(tvFromCircle.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))){
                KitCommonUtils.showToast(this,getString(R.string.mx_no_need_for_clean_cache),Toast.LENGTH_SHORT);
                return;
            }
            cleanCacheByItem(2);
        } else if (id == R.id.ll_form_app) {
            if(tvFromApp.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))){
                KitCommonUtils.showToast(this,getString(R.string.mx_no_need_for_clean_cache),Toast.LENGTH_SHORT);
                return;
            }
            cleanCacheByItem(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file_cache);
        // The permission helper must exist before any clean starts. The views are bound before the
        // scan because the scan ends by writing to them.
        permissionRequest = new PermissionRequest(this);
        fileService = new FileService();
        initView();
        initAllDownloadFiles();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With no change, the back key gets the default handling.
            if(!isCacheChange){
                return super.onKeyDown(keyCode, event);
            }
            // After a change, the back key sets RESULT_OK with the "isCacheChange" extra before
            // finishing, matching the title back button.
            Intent intent = new Intent();
            intent.putExtra("isCacheChange",true);
            setResult(RESULT_OK,intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
