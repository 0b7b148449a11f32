/*
 * Each test starts the home network and Main itself; photoGrid() switches the content from the
 * list to the grid through the type filter dialog. The path line tracks the folders entered. The
 * grid tests long-press Photo.jpg, and the rename leaves Picture.jpg on disk for tearDown to
 * delete.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.row;
import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** This phone's folders in the list with the path line, up again, and the photo grid under the photo filter. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBrowseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
        new File(AppDriver.PHONE, "Picture.jpg").delete();
    }

    /** Switches Main's content to the photo grid with the type filter. */
    private static GridView photoGrid(HuMediaPlayerMainActivity main) {
        main.findViewById(R.id.mp_media_toolbar_filetype_filter_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_media_type_photo).performClick();
        GridView grid = main.findViewById(R.id.contents_grid_view);
        // isShown needs the grid and its parents visible; at least two entries fit the sample
        // media's two images, Photo.jpg and Holiday/Beach.png.
        waitFor("the photo grid", () -> grid.isShown() && grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        return grid;
    }

    @Test
    public void browsesFoldersThenShowsPhotosInTheGrid() throws Exception {
        home = AppDriver.startHome(tmp);
        HuMediaPlayerMainActivity main = AppDriver.launch();
        ListView files = main.findViewById(R.id.contents_list_view);
        TextView path = main.findViewById(R.id.contents_path_txt);
        waitFor("this phone's files", () -> shows(files, "Holiday") && shows(files, "Song.mp3"));
        // The path starts with the phone's name, "robolectric", and each level adds its name and "
        // / ", trailing separator included, so Holiday gives "robolectric / Holiday / ".
        assertEquals("robolectric / ", path.getText().toString());

        AppDriver.tap(files, "Holiday");
        waitFor("the subfolder", () -> shows(files, "Beach.png") && shows(files, "Sea Walk.mp4"));
        assertEquals("robolectric / Holiday / ", path.getText().toString());
        // The "Upper folder" row goes back one level, here to the root.
        AppDriver.tap(files, "Upper folder");
        waitFor("the root again", () -> shows(files, "Song.mp3") && path.getText().toString().equals("robolectric / "));

        photoGrid(main);
        // While the grid shows, the list layout is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.activity_content_list_layout).getVisibility());
    }

    @Test
    public void longPressOnAPhotoOpensOnlyItsMenu() throws Exception {
        home = AppDriver.startHome(tmp);
        HuMediaPlayerMainActivity main = AppDriver.launch();
        AppDriver.longPress(photoGrid(main), "Photo.jpg");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HuFileMenuDialog);
        // No activity may have been started: the long press must not also fire the item's click
        // and open a photo viewer.
        assertNull("no photo player on top of the menu", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void renameFromTheGridMenuShowsTheNewName() throws Exception {
        home = AppDriver.startHome(tmp);
        GridView grid = photoGrid(AppDriver.launch());
        int pos = row(grid, "Photo.jpg");
        // The long-click listener is called directly, with a fresh view and pos passed as both
        // position and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(pos, null, grid), pos, pos);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_bip_input)).setText("Picture");
        rename.findViewById(R.id.dialog_ok_btn).performClick();
        // The grid must refresh with the new name, the extension kept.
        waitFor("the new name in the grid", () -> shows(grid, "Picture.jpg") && !shows(grid, "Photo.jpg"));
    }
}
