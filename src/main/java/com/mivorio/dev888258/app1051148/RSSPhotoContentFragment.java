/*
 * Shows one page of the photo screen: it loads the item's image through a shared Volley loader
 * into a zoomable PhotoView, shows the title and summary on a sliding panel, and offers saving to
 * the gallery or setting the image as wallpaper. newInstance packs the arguments, onCreate unpacks
 * them, onCreateView builds the views and onActivityCreated starts the image request. Saving and
 * setting the wallpaper pass a storage permission check first; when the check needs the user, the
 * permission result resumes the same action by its request code. Caption visibility and the image
 * loader are static, so all pages share them.
 */
package com.mivorio.dev888258.app1051148;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;

import java.io.File;

public class RSSPhotoContentFragment extends Fragment implements View.OnClickListener, WallpaperSetTask.Callback {
    /**
     * Shared by all pages; updateCaptions overwrites it and the activity seeds it from the launch
     * extras.
     */
    public static boolean captionsVisible = true;
    /**
     * Replaced on every newInstance call, so all pages use the loader passed last. onCreateView
     * leaves the view fields unset while it is null.
     */
    private static com.android.volley.toolbox.ImageLoader imageLoader;
    private DownloadManager downloadManager;
    private ImageView errorImage = null;
    private String formattedDate = "";
    /**
     * True when the title or the summary is non-empty; the caption panel is shown only when it is
     * true.
     */
    private boolean hasCaptionText = false;
    private String link = "";
    private String mediaUrl = "";
    private int maxHeight = 1024;
    private int maxWidth = 1024;
    private PhotoView photoView = null;
    private MenuItem refreshItem;
    private boolean refreshEnabled = false;
    private String summary = "";
    private String title = "";
    private boolean openLinkInApp = false;
    private int pendingRequest = -1;
    /**
     * Id of the latest enqueued download, which the receiver uses to find the finished file.
     */
    private long downloadId = 0;
    int initialAction = -1;
    /**
     * Action waiting on the permission flow: 1 saves to the gallery, 2 sets the wallpaper.
     */
    private int requestCode;

    // Offers the finished download to apps that can use it as a picture
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any action other than download completion does nothing.
            if (intent != null && context != null) {
                String action = intent.getAction();
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(RSSPhotoContentFragment.this.downloadId);
                    Cursor cursor = downloadManager.query(query);
                    // Only a finished download is offered.
                    if (cursor != null && cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        Uri localUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(localUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The app that receives the image may read and write it.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(attachIntent, "Neither do I"));
                    }
                }
            }
        }
    };

    /**
     * The values travel in the argument bundle so they are restored when the system recreates the
     * fragment; the loader goes into the static field instead of the bundle.
     */
    public static RSSPhotoContentFragment newInstance(String mediaLink, String title, String link, String summary, String formattedDate, boolean openLinkInApp, boolean initialCaptionVisibility, int maxWidth, int maxHeight, com.android.volley.toolbox.ImageLoader loader) {
        RSSPhotoContentFragment fragment = new RSSPhotoContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_link", mediaLink);
        bundle.putString("title", title);
        bundle.putString("link", link);
        bundle.putString("summary", summary);
        bundle.putString("FORMATTED_DATE", formattedDate);
        bundle.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
        bundle.putBoolean("INITIAL_CAPTION_VISIBILITY", initialCaptionVisibility);
        bundle.putInt("PARAM_MAX_WIDTH", maxWidth);
        bundle.putInt("PARAM_MAX_HEIGHT", maxHeight);
        fragment.setArguments(bundle);
        imageLoader = loader;
        return fragment;
    }

    /**
     * An empty media URL does nothing. Below API level 9 the bitmap is fetched through Volley and
     * handed to WallpaperSetTask; from level 9 on, DownloadManager downloads the file as a
     * wallpaper.
     */
    private void setWallpaper() {
        if (this.mediaUrl != null && !this.mediaUrl.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                imageLoader.get(this.mediaUrl, new WallpaperDownloadListener(this));
            } else {
                saveImage(true);
            }
        }
    }

    /**
     * Code 1 means save to the gallery and 2 means set as wallpaper. The code doubles as the
     * permission request code so onRequestPermissionsResult can resume the same action.
     */
    private void runWithStoragePermission(int code) {
        // Stored so that the rationale dialog's button can request the permission with the same
        // code.
        this.requestCode = code;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, a dialog explains the need first; pressing cancel drops the
            // action.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button asks for the permission again
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            RSSPhotoContentFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RSSPhotoContentFragment.this.requestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // The answer arrives in onRequestPermissionsResult under the same code.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        } else {
            // With the permission already held, the action runs at once; any other code does
            // nothing.
            switch (code) {
                case 1:
                    saveImage(false);
                    return;
                case 2:
                    setWallpaper();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shows the error image and hides the spinner and photo. A null fragment or a missing view is
     * ignored.
     */
    public static void showError(RSSPhotoContentFragment fragment) {
        if (fragment != null) {
            System.gc();
            View view = fragment.getView();
            if (view != null) {
                View child = view.findViewById(R.id.photo_error);
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
                child = view.findViewById(R.id.loading_progress);
                if (child != null) {
                    child.setVisibility(View.GONE);
                }
                child = view.findViewById(R.id.photo);
                if (child != null) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches between the spinner and the photo and always hides the error image: true shows the
     * spinner and hides the photo, false does the reverse.
     */
    public static void showLoading(RSSPhotoContentFragment fragment, boolean loading) {
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                View child = view.findViewById(R.id.photo_error);
                if (child != null) {
                    child.setVisibility(View.GONE);
                }
                child = view.findViewById(R.id.loading_progress);
                if (child != null) {
                    child.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
                child = view.findViewById(R.id.photo);
                if (child != null) {
                    child.setVisibility(loading ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reduces a URL path segment to a bare file name. File.getName drops everything up to the last
     * separator, so a/b.jpg gives b.jpg. A segment of . or .. becomes empty, and the callers then
     * use a default name. Null is returned unchanged.
     */
    private static String fileNameOf(String segment) {
        if (segment == null) {
            return null;
        }
        String name = new File(segment).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * For a wallpaper only the original extension is kept: photo.png becomes wallpaper.png, and a
     * name without a dot becomes wallpaper.jpg. A gallery save with no usable name becomes
     * image.jpg.
     */
    private void saveImage(boolean asWallpaper) {
        Uri sourceUri = Uri.parse(this.mediaUrl);
        if (sourceUri != null) {
            String lastPathSegment = fileNameOf(sourceUri.getLastPathSegment());
            String downloadTitle;
            if (asWallpaper) {
                if (lastPathSegment != null && !"".equals(lastPathSegment) && lastPathSegment.lastIndexOf(".") >= 0) {
                    lastPathSegment = "wallpaper" + lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                } else {
                    lastPathSegment = "wallpaper.jpg";
                }
            } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                lastPathSegment = "image.jpg";
            }
            String folderName = "10000 ++ Nature HD Wallpapers";
            File file;
            // getExternalStoragePublicDirectory arrived in API level 8; older devices build the
            // Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);
            }
            // Creates the folder and any missing parents before the download targets it.
            if (!file.exists()) {
                file.mkdirs();
            }
            String destination = "file://" + file.getAbsolutePath() + File.separator + lastPathSegment;
            // A previous wallpaper file is replaced and the media scanner told about it
            if (destination != null && asWallpaper) {
                Uri destinationUri = Uri.parse(destination);
                if (destinationUri != null) {
                    File oldFile = new File(destinationUri.getPath());
                    if (oldFile.exists()) {
                        oldFile.delete();
                        getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destinationUri));
                    }
                }
            }
            this.downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            if (this.downloadManager != null) {
                DownloadManager.Request request = new DownloadManager.Request(sourceUri);
                if (asWallpaper) {
                    // A wallpaper download is titled with the folder name and a gallery save with
                    // the file name.
                    downloadTitle = getString(R.string.set_picture_as_download_manager_title, folderName);
                } else {
                    downloadTitle = getString(R.string.default_download_manager_title, lastPathSegment);
                }
                request.setTitle(downloadTitle);
                if (destination != null) {
                    request.setDestinationUri(Uri.parse(destination));
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, lastPathSegment);
                }
                // Replaces the previous id, so the receiver only looks for the newest download.
                this.downloadId = this.downloadManager.enqueue(request);
                // Passes the id, the wallpaper flag and the completion receiver to
                // PhotoWallpaperReceiver.
                PhotoWallpaperReceiver.registerDownload(getActivity(), this.downloadId, asWallpaper, this.downloadReceiver);
            }
        }
    }

    @Override
    public final void onWallpaperResult(boolean success) {
        // Called by WallpaperSetTask with its outcome, which is shown as a long toast.
        Toast.makeText(getActivity(), success ? R.string.wallpaper_set_successfully : R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }

    /**
     * Also writes the shared static flag, which onCreateView and onActivityCreated read for later
     * pages.
     */
    public final void updateCaptions(boolean visible, boolean animate) {
        captionsVisible = visible;
        View view = getView();
        if (view != null) {
            SlidingPanel slidingPanel = (SlidingPanel) view.findViewById(R.id.textHolder);
            if (slidingPanel != null) {
                // The panel only shows when there is a title or summary to show
                slidingPanel.showPanel(visible && this.hasCaptionText, animate);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the shared caption state now that the view exists.
        updateCaptions(captionsVisible, false);
        // The error state shows when there is no PhotoView (onCreateView skipped setup) or no URL.
        if (this.photoView == null || this.mediaUrl == null || this.mediaUrl.equals("")) {
            showError(this);
        } else {
            // Clears any earlier image before the new request starts.
            this.photoView.setImageDrawable(null);
            this.photoView.setBackgroundDrawable(null);
            showLoading(this, true);
            // The request is capped at the width and height from the arguments, screen pixels by
            // default. PhotoLoadListener fills the view when the bitmap arrives.
            imageLoader.get(this.mediaUrl, new PhotoLoadListener(this, this.photoView), this.maxWidth, this.maxHeight);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent strings become empty, so the equals calls below never meet null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mediaUrl = arguments.getString("media_link");
            if (this.mediaUrl == null) {
                this.mediaUrl = "";
            }
            this.title = arguments.getString("title");
            if (this.title == null) {
                this.title = "";
            }
            this.link = arguments.getString("link");
            if (this.link == null) {
                this.link = "";
            }
            this.openLinkInApp = arguments.getBoolean("OPEN_LINK_IN_APP", false);
            this.summary = arguments.getString("summary");
            if (this.summary == null) {
                this.summary = "";
            }
            this.formattedDate = arguments.getString("FORMATTED_DATE");
            if (this.formattedDate == null) {
                this.formattedDate = "";
            }
            // An empty title with a non-empty summary gives true; an empty title and an empty
            // summary give false.
            this.hasCaptionText = !(this.title.equals("") && this.summary.equals(""));
            this.maxWidth = arguments.getInt("PARAM_MAX_WIDTH", 1024);
            this.maxHeight = arguments.getInt("PARAM_MAX_HEIGHT", 1024);
            // The options menu is requested only when arguments exist.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // While refreshEnabled is set, the refresh item shows a spinner as its action view.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.refreshEnabled && this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, new android.widget.ProgressBar(getActivity()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.photo_feed_details_fragment, viewGroup, false);
        // Without a loader the bare layout is returned with no view fields set, and
        // onActivityCreated then shows the error state.
        if (root != null && imageLoader != null) {
            this.photoView = (PhotoView) root.findViewById(R.id.photo);
            this.errorImage = (ImageView) root.findViewById(R.id.photo_error);
            this.photoView.setOnMatrixChangeListener(new uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public final void onMatrixChanged(android.graphics.RectF rect) {
                    // Let the pager take edge swipes only while the photo is not zoomed
                    if (RSSPhotoContentFragment.this.photoView != null) {
                        RSSPhotoContentFragment.this.photoView.setAllowParentInterceptOnEdge(RSSPhotoContentFragment.this.photoView.getScale() == 1.0f);
                    }
                }
            });
            // The spinner shows from the start, before onActivityCreated sends the request.
            showLoading(this, true);
            TextView textView = (TextView) root.findViewById(R.id.title);
            if (textView != null) {
                textView.setText(this.title);
            }
            textView = (TextView) root.findViewById(R.id.caption);
            if (textView != null) {
                textView.setText(this.summary);
            }
            SlidingPanel slidingPanel = (SlidingPanel) root.findViewById(R.id.textHolder);
            if (slidingPanel != null) {
                // Sets the panel's starting state without animation.
                slidingPanel.showPanel(captionsVisible && this.hasCaptionText, false);
            }
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Drops the image and the view reference so the bitmap is not held after the view is gone.
        if (this.photoView != null) {
            this.photoView.setImageDrawable(null);
            this.photoView.setBackgroundDrawable(null);
            this.photoView = null;
        }
        System.gc();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Caption toggling belongs to the activity; here the item is only consumed.
            case R.id.captions:
                return true;
            case R.id.save_to_gallery:
                runWithStoragePermission(1);
                return true;
            case R.id.set_as_wallpaper:
                runWithStoragePermission(2);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // The codes match those of runWithStoragePermission; any other code goes to the base
        // class.
        switch (code) {
            case 1:
                // An empty result array, as from a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(false);
                    return;
                }
                return;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper();
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(code, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
