/*
 * Lets the user pick a document from external storage and returns its path. setupViews walks the
 * whole storage tree once through collectDocuments, which fills the fileList field, and hands the
 * result to a DocumentAdapter. Every search query then narrows or restores that list.
 * returnFilePath ends the screen with the chosen path.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.DocumentAdapter;
import com.syritor.filter.ChatSearch;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public class SelectFileActivity extends AppCompatActivity {

    private DocumentAdapter fileAdapter;

    private SearchView searchView;
    private ImageButton searchButton;
    private LinearLayout searchLayout;
    private ImageView imageview_crossSearch;
    /**
     * Accumulator shared by every level of the collectDocuments recursion. setupViews must create
     * it before the walk starts.
     */
    private ArrayList<File> fileList;


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de"))
                overrideConfiguration.setLocale(Locale.GERMAN);
            else
                overrideConfiguration.setLocale(Locale.ENGLISH);
        }


        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onBackPressed() {

        // Leaves the screen only when ChatUtility.onBackSearchView returns true; its other result
        // keeps the screen open.
        if (ChatUtility.onBackSearchView(searchView, searchButton, searchLayout))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectfile);

        setupViews();
    }


    /**
     * Recursion adds matches straight into fileList, so nested calls' return values are ignored
     * and only the outermost result matters. Returns null instead of an empty list when nothing
     * matched.
     */
    private ArrayList<File> collectDocuments(File dir) throws PatternSyntaxException {
        // listFiles yields null for folders it cannot read, and these are skipped like empty ones.
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    collectDocuments(file);

                } else {
                    // This is a case-sensitive substring match on the whole name, not an extension
                    // check. "report.docx", "slides.pptx" and "notes.txt.bak" all match, while
                    // "REPORT.PDF" does not.
                    if (file.getName().contains(".pdf") || file.getName().contains(".ppt") || file.getName().contains(".doc") || file.getName().contains(".xls") || file.getName().contains(".txt")) {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList.size() == 0 ? null : fileList;
    }

    private void setupViews() {
        fileList = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.rvListFile);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The scan runs synchronously inside onCreate, before the list is shown.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // null means no documents were found, and the adapter then gets an empty list instead.
        final ArrayList<File> collectedFiles = collectDocuments(root);

        //set the new list of files on the adapter
        fileAdapter = new DocumentAdapter(collectedFiles != null ? collectedFiles : new ArrayList<>(), this);
        recyclerView.setAdapter(fileAdapter);

        ImageButton imageViewBack = findViewById(R.id.toolbar_back);
        TextView tvCenter = findViewById(R.id.action_bar_title);
        tvCenter.setText(getResources().getString(R.string.documents));
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchButton = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        // Returns the clear icon, whose visibility onQueryTextChange toggles with the query text.
        imageview_crossSearch = ChatUtility.setSearchView(this, searchView, searchButton, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Each query filters the full collected list, not the previous result, so deleting
                // characters widens the results again.
                if (!TextUtils.isEmpty(s)) {
                    fileAdapter.setFiles(ChatSearch.filterFiles(s, collectedFiles != null ? collectedFiles : new ArrayList<>()));
                } else {
                    fileAdapter.setFiles(collectedFiles);
                }
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                imageview_crossSearch.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);

                if (!TextUtils.isEmpty(newText)) {
                    fileAdapter.setFiles(ChatSearch.filterFiles(newText, collectedFiles != null ? collectedFiles : new ArrayList<>()));
                } else {
                    fileAdapter.setFiles(collectedFiles);
                }

                return false;
            }
        });
    }

    /**
     * Sends the chosen path back under the "filePath" key with RESULT_OK and closes the screen.
     */
    public void returnFilePath(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
