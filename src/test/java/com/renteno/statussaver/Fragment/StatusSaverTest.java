/*
 * Drives MainActivity under Robolectric with real files in the folder that both fragments read,
 * then checks the grids, selection, action mode, save, delete and refresh through views and
 * shadows. Each test writes its videos with chosen ages through video(), starts the activity with
 * launch(), and reaches each fragment through the fragment manager by its layout id. Touches go
 * through tap, longPress and touch, which dispatch real MotionEvents so that
 * RecyclerTouchListener's gesture detector sees them. The static VideoAdapter.VedioitemModel list
 * outlives each activity, so setUp empties it; shown() reads an adapter's private file list by
 * reflection.
 */
package com.renteno.statussaver.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renteno.statussaver.Adpater.VideoAdapter;
import com.renteno.statussaver.MainActivity;
import com.renteno.statussaver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The jobs as a user meets them: MainActivity started, videos in the fragments' own statuses
 * folder, long presses and taps on the grid, the action mode's Save and Delete, and a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    /**
     * Milliseconds in one day; video() subtracts daysAgo times this from now, so daysAgo 1
     * backdates a file by 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private File statuses;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // video() writes into this single folder, so the next line checks that both fragments read
        // the same path.
        statuses = new File(location(VedioFragment.class));
        assertEquals(statuses.getPath(), location(RecentVedioFragment.class));
        statuses.mkdirs();
        // Removes files left by earlier tests, since every count asserted below assumes only that
        // test's own videos.
        for (File file : statuses.listFiles())
            file.delete();
        // The static selection list survives across tests and activities, so a leftover entry
        // would break the isEmpty and size checks.
        VideoAdapter.VedioitemModel.clear();
    }

    /**
     * Each fragment must show the one mp4 in a visible two-column grid, and onCreate's request
     * must carry code 111 with read, then write, storage.
     */
    @Test
    public void startShowsBothGridsAndAsksForStorage() throws Exception {
        video("a.mp4", 0);
        launch();

        for (Object fragment : new Object[]{recent(), all()}) {
            RecyclerView grid = ((androidx.fragment.app.Fragment) fragment).getView().findViewById(R.id.recyclerViewMedia);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(1, grid.getAdapter().getItemCount());
        }
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * The all-videos grid ignores age and filters on the .mp4 ending, so the 30-day-old file is
     * listed and the .txt is not; sets are compared because order isn't asserted.
     */
    @Test
    public void allVideosGridHoldsEveryMp4AndNothingElse() throws Exception {
        video("a.mp4", 0);
        video("old.mp4", 30);
        video("note.txt", 0);
        launch();

        assertEquals(files("a.mp4", "old.mp4"), new HashSet<>(shown(all().mRecyclerView)));
    }

    @Test
    public void missingFolderGivesEmptyGrids() throws Exception {
        // setUp left the folder empty, so this delete removes it entirely.
        statuses.delete();
        launch();

        assertEquals(0, all().mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recent().videolayout.getVisibility());
    }

    /**
     * Ages 0 and 1 count as recent and age 2 doesn't; today's .txt is left out too, and with items
     * present the grid shows and videolayout is gone.
     */
    @Test
    public void recentGridHoldsTodayAndYesterdayOnly() throws Exception {
        video("today.mp4", 0);
        video("yesterday.mp4", 1);
        video("before.mp4", 2);
        video("today.txt", 0);
        launch();

        assertEquals(files("today.mp4", "yesterday.mp4"), new HashSet<>(shown(recent().mRecyclerView)));
        assertEquals(View.VISIBLE, recent().mRecyclerView.getVisibility());
        assertEquals(View.GONE, recent().videolayout.getVisibility());
    }

    /**
     * With nothing from the last day, the recent grid is hidden and videolayout takes its place.
     */
    @Test
    public void recentGridGivesWayToVideolayoutWhenNoneIsRecent() throws Exception {
        video("before.mp4", 2);
        launch();

        assertEquals(View.GONE, recent().mRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, recent().videolayout.getVisibility());
    }

    /**
     * Trace: the long press selects {0}, titled 1 selected; tap 1 gives {0,1} and two list
     * entries; tap 0 gives {1}; tap 1 gives {} and the mode ends with the list empty.
     */
    @Test
    public void longPressStartsSelectionAndTapsToggleIt() throws Exception {
        video("a.mp4", 0);
        video("b.mp4", 0);
        launch();
        RecyclerView grid = all().mRecyclerView;

        longPress(grid, 0);
        assertEquals("1 selected", all().mActionMode.getTitle());
        assertEquals(colour(R.color.selected), background(grid, 0));
        assertEquals(colour(R.color.placeholder), background(grid, 1));

        tap(grid, 1);
        assertEquals("2 selected", all().mActionMode.getTitle());
        assertEquals(2, VideoAdapter.VedioitemModel.size());

        tap(grid, 0);
        assertEquals("1 selected", all().mActionMode.getTitle());
        assertEquals(colour(R.color.placeholder), background(grid, 0));
        tap(grid, 1);
        assertNull(all().mActionMode);
        assertTrue(VideoAdapter.VedioitemModel.isEmpty());
    }

    /**
     * A tap with no action mode running starts no mode and adds nothing to the shared list.
     */
    @Test
    public void tapsOutsideActionModeSelectNothing() throws Exception {
        video("a.mp4", 0);
        launch();

        tap(all().mRecyclerView, 0);
        assertNull(all().mActionMode);
        assertTrue(VideoAdapter.VedioitemModel.isEmpty());
    }

    /**
     * Ending the mode from outside runs SelectionCallback.onDestroyActionMode, so the selection
     * clears; the next long press then counts 1, not 3.
     */
    @Test
    public void closingActionModeClearsSelectionForTheNextLongPress() throws Exception {
        video("a.mp4", 0);
        video("b.mp4", 0);
        launch();
        RecyclerView grid = recent().mRecyclerView;
        longPress(grid, 0);
        tap(grid, 1);

        recent().mActionMode.finish();
        // Runs whatever the main looper has queued before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recent().mActionMode);
        assertTrue(VideoAdapter.VedioitemModel.isEmpty());
        assertEquals(colour(R.color.placeholder), background(grid, 0));

        longPress(grid, 1);
        assertEquals("1 selected", recent().mActionMode.getTitle());
    }

    /**
     * Two selected videos must be copied into renteno under external storage as Video-N.mp4 with
     * their bytes, each inserted into MediaStore with its path in DATA, then scanned and toasted,
     * with the sources kept.
     */
    @Test
    public void saveCopiesSelectedVideosAndRegistersThem() throws Exception {
        File a = video("a.mp4", 0);
        File b = video("b.mp4", 0);
        launch();
        longPress(all().mRecyclerView, 0);
        tap(all().mRecyclerView, 1);

        all().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);

        // listFiles order isn't fixed, so names are matched one at a time and contents are
        // compared as sets.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "renteno").listFiles();
        assertEquals(2, saved.length);
        for (File file : saved)
            assertTrue(file.getName().matches("Video-\\d{1,4}\\.mp4"));
        assertEquals(contentsOf(a, b), contentsOf(saved));
        Set<String> inserted = new HashSet<>();
        // Gathers the DATA path of every insert, which must equal the two copies' paths.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            inserted.add(insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        }
        assertEquals(new HashSet<>(Arrays.asList(saved[0].getPath(), saved[1].getPath())), inserted);
        // Only the first broadcast is checked, for the scan action and a non-null URI.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertNotNull(scan.getData());
        assertEquals("Video Saved Successfully.....", ShadowToast.getTextOfLatestToast());
        assertNull(all().mActionMode);
        assertTrue(VideoAdapter.VedioitemModel.isEmpty());
        assertTrue(a.exists() && b.exists());
    }

    @Test
    public void saveOfAVideoGoneMeanwhileIsNeitherRegisteredNorReportedSaved() throws Exception {
        File a = video("a.mp4", 0);
        File b = video("b.mp4", 0);
        launch();
        longPress(recent().mRecyclerView, 0);
        tap(recent().mRecyclerView, 1);
        // Deleted after it was selected, so its path is already in the shared list when Save runs.
        a.delete();

        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);

        File[] saved = new File(Environment.getExternalStorageDirectory(), "renteno").listFiles();
        assertEquals(contentsOf(b), contentsOf(saved));
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // One copy failing turns the toast into the failure message even though b was saved, and
        // the mode still ends.
        assertEquals("Video Not Saved.....", ShadowToast.getTextOfLatestToast());
        assertNull(recent().mActionMode);
    }

    /**
     * Save must take a Video-N.mp4 name not yet used and leave earlier saves untouched.
     */
    @Test
    public void saveTakesAFreeNameAndKeepsEarlierSaves() throws Exception {
        File a = video("a.mp4", 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "renteno");
        folder.mkdirs();
        // Creates 9,999 empty files, Video-0 through Video-9999 except Video-5000, so that is the
        // only free four-digit name.
        for (int n = 0; n < 10000; n++)
            if (n != 5000)
                new File(folder, "Video-" + n + ".mp4").createNewFile();
        launch();
        longPress(all().mRecyclerView, 0);

        all().mActionMode.getMenu().performIdentifierAction(R.id.action_save, 0);

        assertEquals(contentsOf(a), contentsOf(new File(folder, "Video-5000.mp4")));
        // All other files must still be empty, proving none was overwritten.
        for (File file : folder.listFiles())
            assertTrue(file.getName().equals("Video-5000.mp4") || file.length() == 0);
    }

    /**
     * c.mp4 is five days old, so only the all-videos grid lists it.
     */
    @Test
    public void deleteRemovesSelectedVideosAndReloadsGrid() throws Exception {
        File a = video("a.mp4", 0);
        File b = video("b.mp4", 0);
        video("c.mp4", 5);
        launch();
        // Positions come from the adapter's own list because the grid's file order isn't fixed.
        longPress(all().mRecyclerView, shown(all().mRecyclerView).indexOf(a));
        tap(all().mRecyclerView, shown(all().mRecyclerView).indexOf(b));

        // After the delete the grid must be reloaded from disk, leaving only c.mp4, with a toast,
        // the mode ended and the list emptied.
        all().mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);

        assertFalse(a.exists() || b.exists());
        assertEquals(files("c.mp4"), new HashSet<>(shown(all().mRecyclerView)));
        assertEquals("Delete Successfully.....", ShadowToast.getTextOfLatestToast());
        assertNull(all().mActionMode);
        assertTrue(VideoAdapter.VedioitemModel.isEmpty());
    }

    /**
     * Deleting the only recent video empties that grid, so it hides and videolayout shows.
     */
    @Test
    public void deletingTheLastRecentVideoShowsVideolayout() throws Exception {
        File a = video("a.mp4", 0);
        launch();
        longPress(recent().mRecyclerView, 0);

        recent().mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);

        assertFalse(a.exists());
        assertEquals(View.GONE, recent().mRecyclerView.getVisibility());
        assertEquals(View.VISIBLE, recent().videolayout.getVisibility());
        assertNull(recent().mActionMode);
    }

    @Test
    public void swipeRescansAfterThreeSeconds() throws Exception {
        video("a.mp4", 30);
        launch();
        // Written after launch, so only a rescan can make it appear.
        video("b.mp4", 0);

        all().onRefresh();
        recent().onRefresh();
        assertTrue(all().swipeRefreshLayout.isRefreshing());
        // At 2900 ms the spinner still runs and the grid still holds only a.mp4; 200 ms more
        // passes 3000 ms and the rescan has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, shown(all().mRecyclerView).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(all().swipeRefreshLayout.isRefreshing());
        assertEquals(files("a.mp4", "b.mp4"), new HashSet<>(shown(all().mRecyclerView)));
        // b.mp4 is new, so the rescan also fills the recent grid and makes it visible.
        assertEquals(files("b.mp4"), new HashSet<>(shown(recent().mRecyclerView)));
        assertEquals(View.VISIBLE, recent().mRecyclerView.getVisibility());
        assertEquals(View.GONE, recent().videolayout.getVisibility());
    }

    /** Presses the item at position and holds it past the long-press timeout. */
    private static void longPress(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        touch(grid, item, MotionEvent.ACTION_DOWN);
        // Holds 50 ms past the long-press timeout so GestureDetector's long press fires before the
        // UP, and the UP is then not taken as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(grid, item, MotionEvent.ACTION_UP);
    }

    /**
     * DOWN and UP with no time between, inside the tap timeout, so onSingleTapUp returns true and
     * RecyclerTouchListener calls onClick.
     */
    private static void tap(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        touch(grid, item, MotionEvent.ACTION_DOWN);
        touch(grid, item, MotionEvent.ACTION_UP);
    }

    private static void touch(RecyclerView grid, View item, int action) {
        long now = SystemClock.uptimeMillis();
        // The item's edges are relative to the grid, so this centre is in the grid's coordinates,
        // where findChildViewUnder looks.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f, 0);
        // Sent to the grid, not the item, so RecyclerView's item touch listeners intercept it.
        grid.dispatchTouchEvent(event);
        event.recycle();
        // Lets handlers queued by the gesture run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int colour(int id) {
        // Resolves a colour resource to the int that background() reads back.
        return ContextCompat.getColor(activity, id);
    }

    private static int background(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        // onBindViewHolder sets the thumbnail's background with setBackgroundColor, so it is a
        // ColorDrawable.
        return ((ColorDrawable) item.findViewById(R.id.thumbnail).getBackground()).getColor();
    }

    private static String location(Class<?> fragment) throws Exception {
        Field field = fragment.getDeclaredField("WHATSAPP_STATUSES_LOCATION");
        field.setAccessible(true);
        // get(null) works because the folder field is static.
        return (String) field.get(null);
    }

    private File video(String name, int daysAgo) throws Exception {
        File file = new File(statuses, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Distinct text per name lets contentsOf tell the copies apart.
            out.write(("bytes of " + name).getBytes());
        }
        // Backdates the modified time by daysAgo days, which decides whether the recent grid lists
        // it.
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }

    private void launch() {
        // setup() runs create, start and resume; idling lets fragment work queued on the main
        // looper finish.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VedioFragment all() {
        // The activity must have been launched first.
        return (VedioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.vedio_fragment);
    }

    private RecentVedioFragment recent() {
        return (RecentVedioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recent_fragment);
    }

    private Set<File> files(String... names) {
        Set<File> files = new HashSet<>();
        for (String name : names)
            files.add(new File(statuses, name));
        return files;
    }

    private static Set<String> contentsOf(File... files) throws Exception {
        Set<String> contents = new HashSet<>();
        for (File file : files)
            contents.add(new String(Files.readAllBytes(file.toPath())));
        return contents;
    }

    /** The files the grid shows, in its order: its adapter's list. */
    @SuppressWarnings("unchecked")
    private static List<File> shown(RecyclerView grid) throws Exception {
        Field files = VideoAdapter.class.getDeclaredField("files");
        files.setAccessible(true);
        // Returns the adapter's own list object, so it shows the items the adapter holds right
        // now.
        return (List<File>) files.get(grid.getAdapter());
    }
}
