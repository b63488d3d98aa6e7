/*
 * Drives the launcher screen, About and its links list under Robolectric, each test building a
 * real activity and acting on its views. Every click goes through click, which performs the click,
 * drains the main looper, then takes the next started intent from the activity's shadow.
 * selectMenuItem builds the options menu the way a window would before selecting an item, and
 * clipboard reads the text of the first clip item. These helpers are package-level statics that
 * the other test classes also call.
 */
package small.word;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and About: the launcher screen, About's buttons and menu, the links list. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Clicks the view and returns the activity it started (null when none). */
    static Intent click(Activity activity, View view) {
        // performClick returns false when the view has no click listener, so a view that does
        // nothing on a click fails here.
        assertTrue(view.performClick());
        // Runs the tasks posted to the main looper, so toasts and activity starts queued by the
        // click happen before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each click sees only what it
        // started itself, and gets null when it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    /** Builds the options menu as the window does and selects the item (it must be there). */
    static void selectMenuItem(Activity activity, int id) {
        // RoboMenu is an empty standalone menu; onCreatePanelMenu with FEATURE_OPTIONS_PANEL makes
        // the activity inflate its options menu into it.
        Menu menu = new RoboMenu(activity);
        // The activity must report the menu as shown, or the item lookup would run against a menu
        // it refused.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        // For the options panel, onMenuItemSelected forwards to onOptionsItemSelected, which
        // handles the item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String clipboard(Context context) {
        // Reads only the first item of the primary clip; with nothing copied this throws, so
        // callers use it only after a copy they expect.
        return context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void launcherIntentShowsMainWhoseEntriesOpenSettingsFeedAndBackup() {
        // Resolved from the manifest, so this also checks that Main is the package's launch entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage("small.word");
        assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();

        assertEquals(Settings.class.getName(), click(main, R.id.llSettings).getComponent().getClassName());
        assertEquals(Dynamic.class.getName(), click(main, R.id.llDynamic).getComponent().getClassName());
        assertEquals(Backup.class.getName(), click(main, R.id.llCollection).getComponent().getClassName());
    }

    @Test
    public void aboutButtonsCopyOpenLinksShareAndMenuOpensDonatePage() {
        About about = Robolectric.buildActivity(About.class).setup().get();

        // A null intent shows the button copies instead of opening a page; its toast and the
        // clipboard are checked next.
        assertNull(click(about, R.id.btAboutQQ));
        assertEquals("QQ号 已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", clipboard(context));

        assertView("http://quotes.example", click(about, R.id.btAboutSite));

        Intent share = click(about, R.id.btAboutShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://coolapk.com/apk/small.word"));

        // The donate page is checked by prefix only, so anything appended after that path still
        // passes.
        selectMenuItem(about, R.id.menuDonate);
        Intent donate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertTrue(donate.getDataString().startsWith("http://quotes.example/donate"));
    }

    @Test
    public void aboutLinksListsOneRowPerLinkAndEachRowOpensItsPage() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The intent Aboutlinks was started with is reused to build it, so any extras it carries
        // reach the new activity.
        Intent open = click(about, R.id.btAboutLinks);
        assertEquals(Aboutlinks.class.getName(), open.getComponent().getClassName());
        Aboutlinks links = Robolectric.buildActivity(Aboutlinks.class, open).setup().get();

        Resources res = links.getResources();
        // The three arrays must run in parallel: row i shows titles[i] and msgs[i] and opens
        // urls[i].
        String[] titles = res.getStringArray(R.array.links_title);
        String[] msgs = res.getStringArray(R.array.links_msg);
        String[] urls = res.getStringArray(R.array.links_url);
        ViewGroup list = links.findViewById(R.id.llAboutlinks);
        // With more than one row, the loop shows that rows are matched by index and not merely
        // present.
        assertTrue(titles.length > 1);
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvAboutLinksTitle)).getText().toString());
            assertEquals(msgs[i], ((TextView) row.findViewById(R.id.tvAboutLinksMsg)).getText().toString());
            // click gets the row itself, so the whole row, not a view inside it, must carry the
            // click listener.
            assertView(urls[i], click(links, row));
        }
    }
}
