/*
 * Shows a dialog for browsing external storage, starting at its root. The user picks a file and,
 * for an apk, an obb whose name encodes that apk's package and version code; the confirm button
 * passes the pick to the listener. onViewCreated binds the views and creates the adapter before
 * initNavigation loads the root, because loadFiles needs both. Folder taps append a breadcrumb and
 * reload the shared files list, and crumb taps trim later crumbs and reload. The dialog and its
 * inner adapter share files, pendingFile, selectedFile and the adapter's selectedPositions, and
 * every reload resets all of the selection state.
 */
package app.download2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.tool.ApkInfoHelper;
import com.xiawaninstall.tool.R;

import apk.ApkFileUtil;
import app.emulator.DensityUtils;
import app.emulator.FileUtils;
import storage.FileOperations;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class FileSelectDialog extends DialogFragment {

    /**
     * Backing list for the adapter, refilled in place by loadFiles so the adapter keeps the same
     * reference.
     */
    public List<File> files = new ArrayList<>();
    public FileUtils.FileFilter<File> fileFilter;

    public LinearLayout navigationLayout;
    public RecyclerView fileList;
    public FileAdapter adapter;
    public HorizontalScrollView navigationScroll;
    public OnFileSelectListener selectListener;

    /**
     * 当前等待选择的文件
     */
    public File pendingFile = null;
    /**
     * 已经选择的文件
     */
    public File selectedFile = null;

    public FileSelectDialog() {
    }

    public FileSelectDialog setSelectListener(OnFileSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public FileSelectDialog setFileFilter(FileUtils.FileFilter<File> fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is derived from a 300dp target against the screen. Example: width 1000px at
        // density 3 gives 900px, which is above 850 (85%) and below 1000, so the window is 900px
        // wide and 85% of the height. If 300dp reaches the full width, the window uses 95% of the
        // width; if it fits within 85%, it uses 85% of the width and 80% of the height.
        DisplayMetrics metrics = new DisplayMetrics();
        if (getDialog() != null && getActivity() != null) {
            Window window = getDialog().getWindow();
            // Without a window there is nothing to size, so the custom background is skipped too.
            if (window == null)
                return;
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int dialogWidth = (int) DensityUtils.dpToPx(getActivity(), 300);
            if (dialogWidth > 0.85 * metrics.widthPixels) {
                if (dialogWidth < metrics.widthPixels) {
                    window.setLayout(dialogWidth, (int) (0.85 * metrics.heightPixels));
                } else {
                    window.setLayout((int) (0.95 * metrics.widthPixels), (int) (0.8 * metrics.heightPixels));
                }
            } else {
                window.setLayout((int) (0.85 * metrics.widthPixels), (int) (0.8 * metrics.heightPixels));
            }
            window.setBackgroundDrawableResource(R.drawable.download_dialog_bg);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindViews must come first, since initNavigation reaches loadFiles, which uses adapter
        // and fileList.
        bindViews(view);
        initNavigation();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the content is inflated into the dialog.
        if (getDialog() != null) {
            //移除对话框标题
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_select_file, container, false);
    }

    /**
     * 初始化导航
     */
    public final void initNavigation() {
        // The root is loaded before its crumb is added, so the first crumb gets index 0 and no
        // separator.
        File sdDir = Environment.getExternalStorageDirectory();
        loadFiles(sdDir);
        addBreadcrumb(sdDir);
    }

    public final void loadFiles(File dir) {
        // listFiles returns null for an unreadable path or a non-directory; that case becomes an
        // empty list rather than an error.
        File[] children = dir.listFiles();
        List<File> list = FileUtils.filter(children == null ? new ArrayList<File>() : Arrays.asList(children), fileFilter);
        Collections.sort(list, FileSelectDialog::compareFiles);
        files.clear();
        files.addAll(list);
        // Old highlights are repainted while their holders still show the previous folder; then
        // both picks are dropped, so a selection never carries across folders.
        adapter.clearSelection(fileList);
        pendingFile = null;
        selectedFile = null;
        adapter.selectedPositions.clear();
        adapter.notifyDataSetChanged();
    }

    public final void bindViews(View view) {
        navigationScroll = view.findViewById(R.id.sv_navigation);
        navigationLayout = view.findViewById(R.id.ll_navigation);
        fileList = view.findViewById(R.id.rv_select_file);
        adapter = new FileAdapter();
        fileList.setAdapter(adapter);
        fileList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //设置监听器
        view.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
    }

    public final void addBreadcrumb(File dir) {
        // Every crumb after the first is preceded by a ">" separator, so crumbs sit at even child
        // indices: root 0, separator 1, next folder 2.
        if (navigationLayout.getChildCount() > 0) {
            TextView separator = new TextView(getContext());
            separator.setText(">");
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            arrowParams.gravity = Gravity.CENTER;
            navigationLayout.addView(separator);
        }

        // Create breadcrumb item
        TextView breadcrumbItem = new TextView(getContext());
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        breadcrumbItem.setMinWidth((int) DensityUtils.dpToPx(getContext(), 50));
        int padding = (int) DensityUtils.dpToPx(getContext(), 10);
        breadcrumbItem.setPadding(padding, 0, padding, 0);
        itemParams.gravity = Gravity.CENTER;
        // The storage root is recognised by absolute path and shows a fixed label instead of its
        // directory name.
        if (dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            breadcrumbItem.setText(R.string.file_root);
        } else {
            breadcrumbItem.setText(dir.getName());
        }

        navigationLayout.addView(breadcrumbItem);

        // The crumb's own child index is captured here, and navigateToCrumb uses it to cut off
        // everything after this crumb.
        int position = navigationLayout.getChildCount() - 1;
        breadcrumbItem.setOnClickListener(view -> onCrumbClick(position, dir, view));

        // Scroll to end of navigation
        navigationLayout.post(this::scrollNavigationToEnd);
    }

    public static int compareFiles(File o1, File o2) {
        return FileOperations.getInstance().getComparator().compare(o1, o2, false);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        // After an apk/obb pair is matched, pendingFile is the apk and selectedFile the obb; with
        // a single pick, selectedFile is null. The dialog is not dismissed here.
        selectListener.onFilesSelected(this, pendingFile, selectedFile);
    }

    private void onCrumbClick(int position, File dir, View view) {
        navigateToCrumb(position, dir);
    }

    private void scrollNavigationToEnd() {
        navigationScroll.fullScroll(View.FOCUS_RIGHT);
    }

    public final void navigateToCrumb(int position, File dir) {
        // 移除后面的面包屑项
        for (int count = navigationLayout.getChildCount() - 1; count > position; count--) {
            navigationLayout.removeViewAt(count);
        }
        loadFiles(dir);
    }

    public interface OnFileSelectListener {
        /**
         * 选择文件完成后的回调
         *
         * @param fragment  对话框
         * @param apkOrObb 选择的apk与obb文件
         */
        void onFilesSelected(DialogFragment fragment, File... apkOrObb);
    }

    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {

        /**
         * Adapter positions currently highlighted: one for a single pick, two for a matched
         * apk/obb pair. Binding restores colours from this list, and clearSelection empties it.
         */
        public final List<Integer> selectedPositions = new ArrayList<>();
        /**
         * Text turns white on this background while selected. When cleared, the name returns to
         * color_text and the other texts to normalTextColor.
         */
        public final int highlightColor;
        public final int normalTextColor;
        /**
         * Last holder highlighted at each position, used by clearSelection when RecyclerView no
         * longer reports a holder there.
         */
        public SparseArray<FileHolder> viewHolders = new SparseArray<>();

        public FileAdapter() {
            highlightColor = getResources().getColor(R.color.color_main);
            // Grey used for the version, type and size texts when a row is not highlighted.
            normalTextColor = Color.parseColor("#999999");
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_file, parent, false);
            return new FileHolder(view);
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            File file = files.get(position);
            FileHolder.getNameView(holder).setText(file.getName());

            // Folders get no type, version or size, and tapping one navigates instead of selecting
            // it.
            if (file.isDirectory()) {
                //文件夹
                FileHolder.getIconView(holder).setImageResource(R.mipmap.folder);
                FileHolder.getTypeView(holder).setText(null);
                FileHolder.getVersionView(holder).setText(null);
                FileHolder.getSizeView(holder).setText(null);
                holder.itemView.setOnClickListener(view -> onFolderClick(file, holder, view));
                // Holders are recycled between folders and files, so every bind must set the
                // colours explicitly.
                paintRow(holder, false);
            } else {
                // Uses the last dot of the name. A name without a dot gets an empty type.
                int dot = file.getName().lastIndexOf(".");
                String fileType = "";
                if (dot != -1) {
                    fileType = file.getName().substring(dot + 1);
                }
                FileHolder.getTypeView(holder).setText(getString(R.string.file_type, fileType));
                FileHolder.getSizeView(holder).setText(getString(R.string.file_size, formatSize(file.length())));
                holder.itemView.setOnClickListener(null);
                //默认图标
                FileHolder.getIconView(holder).setImageResource(R.mipmap.ic_launcher);
                Context context = holder.itemView.getContext();
                String source = file.getAbsolutePath();
                //解析包信息
                PackageInfo packageInfo = ApkInfoHelper.getPackageInfo(context, file.getAbsolutePath());
                if (packageInfo == null) {
                    FileHolder.getVersionView(holder).setText(getString(R.string.apk_version, "未知"));
                    // For these archive names, the file returned for this path is decoded as the
                    // icon. If it cannot be decoded, decodeFile gives null and the icon is cleared
                    // rather than left as the default.
                    if (source.toLowerCase().endsWith(".xapk") || source.toLowerCase().endsWith(".apks") || source.toLowerCase().endsWith(".zip")) {
                        try {
                            File fileOrNull = DownloadManager.getInstance().getFileOrNull(source);
                            if (fileOrNull != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(fileOrNull + "", null);
                                FileHolder.getIconView(holder).setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //apk图标
                    Drawable drawable = ApkInfoHelper.loadIcon(context, ApkInfoHelper.getApplicationInfo(packageInfo, source));
                    if (drawable != null) {
                        FileHolder.getIconView(holder).setImageDrawable(drawable);
                    }
                    //版本号
                    FileHolder.getVersionView(holder).setText(getString(R.string.apk_version, packageInfo.versionName));
                }
                //设置选择方法
                holder.itemView.setOnClickListener(view -> onFileClick(file, holder, position, view));
                // Highlight is restored from selectedPositions because a recycled holder may still
                // carry another row's colours.
                boolean unselected = true;
                for (Integer selected : selectedPositions) {
                    if (selected == position) {
                        paintRow(holder, true);
                        unselected = false;
                    }
                }
                if (unselected) {
                    paintRow(holder, false);
                }
            }
        }

        private void onFileClick(File file, FileHolder holder, int position, View view) {
            // Case one: an obb tapped while a matching apk is pending. The obb is highlighted
            // alongside the apk without clearing it and becomes selectedFile.
            if (file.getName().toLowerCase().endsWith(".obb")) {
                //选择obb文件时，此时有apk是选择状态
                if (pendingFile != null) {
                    //判断匹配
                    if (matchesObb(pendingFile, file, holder.itemView.getContext())) {
                        highlightItem(holder, position, false);
                        selectedFile = file;
                    }
                }
            }
            //选择apk时，此时有obb在选择状态
            if (pendingFile != null && pendingFile.getName().toLowerCase().endsWith(".obb")) {
                if (file.getName().toLowerCase().endsWith(".apk")) {
                    //判断匹配
                    if (matchesObb(file, pendingFile, holder.itemView.getContext())) {
                        highlightItem(holder, position, false);
                        selectedFile = pendingFile;
                        pendingFile = file;
                    }
                }
            }
            // Case three covers every other tap. Unless the tap just completed a pair, earlier
            // highlights are cleared and this file becomes the single pending pick. Example: an
            // obb tapped with nothing pending skips cases one and two, and matchesObb against a
            // null selectedFile is false, so the obb becomes pendingFile.
            if (selectedFile == null || !selectedFile.equals(file)) {
                if (!matchesObb(file, selectedFile, holder.itemView.getContext())) {
                    //选择这个文件
                    highlightItem(holder, position, true);
                    pendingFile = file;
                    selectedFile = null;
                }
            }
        }

        private void onFolderClick(File file, FileHolder holder, View view) {
            // loadFiles already resets the selection; the breadcrumb is added after the reload so
            // the new crumb is appended for the folder now shown.
            loadFiles(file);
            addBreadcrumb(file);
            clearHolderSelection(holder);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public final String formatSize(long size) {
            // The "#" pattern drops the decimals, rounding half to even. Example: 1536 bytes is
            // 1.5 KB and shows as "2 KB", while 2560 bytes is 2.5 KB and shows as "2 KB" as well.
            // 1024 * 1024 * 1024 still fits in an int, so the thresholds do not overflow.
            DecimalFormat formatter = new DecimalFormat("#");

            if (size < 1024) {
                return size + " B";
            } else if (size < 1024 * 1024) {
                double kb = (double) size / 1024;
                return formatter.format(kb) + " KB";
            } else if (size < 1024 * 1024 * 1024) {
                double mb = (double) size / (1024 * 1024);
                return formatter.format(mb) + " MB";
            } else {
                double gb = (double) size / (1024 * 1024 * 1024);
                return formatter.format(gb) + " GB";
            }
        }

        public final void clearHolderSelection(FileHolder holder) {
            // The holder's view must be attached, because its parent is cast to the RecyclerView.
            clearSelection((RecyclerView) holder.itemView.getParent());
        }

        public final void clearSelection(RecyclerView recyclerView) {
            for (int position : selectedPositions) {
                if (position >= 0) {
                    // Off-screen positions have no attached holder, so the holder cached by
                    // highlightItem is tried before giving up on repainting that row.
                    FileHolder viewHolder = (FileHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    //试图从缓存中获取
                    if (viewHolder == null) {
                        viewHolder = viewHolders.get(position);
                    }
                    if (viewHolder != null) {
                        //回退颜色
                        paintRow(viewHolder, false);
                    }
                }
            }
            selectedPositions.clear();
        }

        /** Paints a row highlighted, or back in the row's own colours. */
        private void paintRow(FileHolder holder, boolean highlighted) {
            // The name uses the theme text colour and the other texts the grey, matching
            // highlightColor's comment.
            int textColor = highlighted ? Color.WHITE : normalTextColor;
            holder.itemView.setBackgroundColor(highlighted ? highlightColor : Color.WHITE);
            FileHolder.getNameView(holder).setTextColor(highlighted ? Color.WHITE : getResources().getColor(R.color.color_text));
            FileHolder.getVersionView(holder).setTextColor(textColor);
            FileHolder.getTypeView(holder).setTextColor(textColor);
            FileHolder.getSizeView(holder).setTextColor(textColor);
        }

        public final void highlightItem(FileHolder holder, int position, boolean clear) {
            // clear=true keeps a single pick by dropping earlier highlights; false adds a row next
            // to the existing one for an apk/obb pair.
            if (clear) {
                clearHolderSelection(holder);
            }
            paintRow(holder, true);
            // Both the cache and the list are updated, so the row can be repainted later even
            // after it scrolls away.
            viewHolders.put(position, holder);
            selectedPositions.add(position);
        }

        public final boolean matchesObb(File apkFile, File obbFile, Context context) {
            // The cheap name checks run before the apk is parsed, so unrelated files never trigger
            // package parsing. A null obbFile is allowed and simply does not match.
            if (obbFile == null) {
                return false;
            }
            if (!obbFile.getName().toLowerCase().endsWith(".obb")) {
                return false;
            }
            if (!apkFile.getName().toLowerCase().endsWith(".apk")) {
                return false;
            }
            PackageInfo info = ApkInfoHelper.getPackageInfo(context, apkFile.getAbsolutePath());
            Matcher matcher = ApkFileUtil.matchObbName(obbFile.getName());
            boolean matches = false;
            if (matcher != null) {
                // Group 1 of the obb-name matcher is the version code and group 2 the package
                // name. Example: if they give 12 and p, the apk must report versionCode 12 and
                // packageName p. An apk that cannot be parsed never matches.
                int versionCode = Integer.parseInt(matcher.group(1));
                String packageName = matcher.group(2);
                if (info != null) {
                    if (TextUtils.equals(packageName, info.packageName)) {
                        if (info.versionCode == versionCode) {
                            matches = true;
                        }
                    }
                }
            }
            return matches;
        }

        public class FileHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public ImageView icon;
            public TextView typeView;
            public TextView versionView;
            public TextView sizeView;

            public FileHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.iv_select_type);
                this.nameView = itemView.findViewById(R.id.tv_file_name);
                this.versionView = itemView.findViewById(R.id.tv_version);
                this.typeView = itemView.findViewById(R.id.tv_file_type);
                this.sizeView = itemView.findViewById(R.id.tv_file_size);
            }

            public static TextView getNameView(FileHolder viewHolder) {
                return viewHolder.nameView;
            }

            public static ImageView getIconView(FileHolder viewHolder) {
                return viewHolder.icon;
            }

            public static TextView getTypeView(FileHolder viewHolder) {
                return viewHolder.typeView;
            }

            public static TextView getVersionView(FileHolder viewHolder) {
                return viewHolder.versionView;
            }

            public static TextView getSizeView(FileHolder viewHolder) {
                return viewHolder.sizeView;
            }
        }
    }
}
