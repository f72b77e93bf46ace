// Stand-in for PictureSelector 2.x's picker screen, built in code: a list of the image files (and
// video files, when the mime type allows) under the device's Pictures folder (and Movies, for
// videos), newest first. In SINGLE mode a tap returns the file at once; otherwise the user ticks
// up to maxSelectNum files and 完成 returns them. The result intent carries a LocalMedia list.
// No compression, crop, camera or preview is done: with compression asked for, the compressed path is
// the file's own, except for a GIF, which is not compressed and has none.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_MIN_SELECT_NUM = "minSelectNum";
    static final String EXTRA_SELECTION_MODE = "selectionMode";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_GIF = "gif";

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private Button doneButton;
    private int maxSelectNum;
    private int minSelectNum;
    private boolean compress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        int mimeType = intent.getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        boolean single = intent.getIntExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        maxSelectNum = single ? 1 : intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        minSelectNum = intent.getIntExtra(EXTRA_MIN_SELECT_NUM, 0);
        compress = intent.getBooleanExtra(EXTRA_COMPRESS, false);
        boolean images = mimeType != PictureMimeType.ofVideo();
        boolean videos = mimeType != PictureMimeType.ofImage();
        boolean gif = intent.getBooleanExtra(EXTRA_GIF, false);

        List<File> found = new ArrayList<>();
        // Only the public Pictures folder (and Movies, for videos) is walked in this stub, so
        // photos under DCIM and media elsewhere never show, while the library lists what the
        // system media store holds across the device's albums.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        if (videos) {
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), found);
        }
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File file : found) {
            String type = typeOf(file.getName());
            if (type == null || (!images && !PictureMimeType.isVideo(type)) || (!videos && PictureMimeType.isVideo(type))
                    || (!gif && PictureMimeType.isGif(type))) {
                continue;
            }
            files.add(file);
            names.add(file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(videos && !images ? "选择视频" : "选择图片");
        title.setTextSize(18);
        title.setPadding(24, 0, 24, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> finishWithSelection());
        if (!single) {
            bar.addView(doneButton);
        }
        root.addView(bar);

        listView = new ListView(this);
        listView.setChoiceMode(single ? AbsListView.CHOICE_MODE_NONE : AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (single) {
                finishWith(Collections.singletonList(position));
                return;
            }
            if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxSelectNum) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + maxSelectNum + "个", Toast.LENGTH_SHORT).show();
            }
            showCount();
        });
        TextView empty = new TextView(this);
        empty.setText(videos && !images ? "没有找到视频" : "没有找到图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(empty);
        setContentView(root);
        showCount();
    }

    private void showCount() {
        doneButton.setText("完成(" + listView.getCheckedItemCount() + "/" + maxSelectNum + ")");
    }

    private void finishWithSelection() {
        List<Integer> positions = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                positions.add(checked.keyAt(i));
            }
        }
        if (positions.size() < minSelectNum) {
            Toast.makeText(this, "至少选择" + minSelectNum + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sorting the positions returns the files in list order, newest first, and not in the
        // order the user ticked them, as the library's result list does.
        Collections.sort(positions);
        finishWith(positions);
    }

    private void finishWith(List<Integer> positions) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int position : positions) {
            String path = files.get(position).getAbsolutePath();
            String type = typeOf(files.get(position).getName());
            result.add(new LocalMedia(path, compress && !PictureMimeType.isGif(type) ? path : null, type));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_SELECTION, result));
        finish();
    }

    /**
     * Every file in every subfolder is taken, including folders that hold a .nomedia marker, which
     * the media store the library reads leaves out; only typeOf's extension test then decides
     * which files stay.
     */
    private static void collect(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found);
            } else {
                found.add(child);
            }
        }
    }

    /** The MIME type for a picture or video file name, or null for other files. */
    private static String typeOf(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "image/" + extension;
            case "mp4":
            case "webm":
                return "video/" + extension;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            default:
                return null;
        }
    }
}
