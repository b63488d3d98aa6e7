/*
 * Exercises the Dynamic feed screen end to end against the Server. Helpers create accounts and
 * posts by calling Tools.sendGet and sendPost directly, and log in by writing userName and psw
 * into the shared preferences. The tests then open Dynamic and wait with Await for the background
 * requests to finish. The tests cover sign-up and login, paging, sending, per-user lists,
 * long-press actions, sharing, the recommended post, shared-text input, scrolling and links that
 * open Browser. Waits poll the main looper, since results arrive as posted toasts and view
 * updates.
 */
package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import host.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The community feed: Dynamic and Browser against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    /**
     * This is the same suffix postShare adds when sign is true. Tests expect it on outgoing shares
     * and expect it removed from incoming shared text.
     */
    private static final String SIGN = "\n\n分享自一句APP http://coolapk.com/apk/small.word";
    private Tools t;

    @Before
    public void setUp() {
        Server.start();
        Server.reset();
        // A Tools on the application context uses the same preferences file as the screens, so
        // logIn's values are what Dynamic reads.
        t = new Tools(RuntimeEnvironment.getApplication());
    }

    // ---- setup through the stand-in (passwords over HTTPS only) ----

    private void account(String name) throws Exception {
        assertEquals("1", t.sendGet("https://dynamic-service.example/api/login/login.php", "m=new&name=" + name + "&psw=p"));
    }

    private void post(String name, String msg) throws Exception {
        // The message is URL-encoded because it travels in a form body. Texts containing ——,
        // spaces, ? or = would otherwise corrupt the parameters.
        t.sendPost("https://dynamic-service.example/api/dynsend.php", "m=send&name=" + name + "&psw=p&msg=" + t.urlEncode(msg));
    }

    /**
     * Writing the credentials skips the login form. Dynamic then opens straight to the feed
     * instead of the login buttons.
     */
    private void logIn(String name) {
        t.putString("userName", name);
        t.putString("psw", "p");
    }

    // ---- driving the screen ----

    private static Dynamic open(Intent in) {
        // setup runs the activity through create, start and resume, so its first feed request has
        // already been started.
        return Robolectric.buildActivity(Dynamic.class, in).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Idling after the click runs anything the click posted to the main looper, such as a toast.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(String s) {
        Await.until(() -> s.equals(toast()));
    }

    /** Texts of the posts shown in llDynMain / llDynList, top first. */
    private static List<String> posts(Activity a, int list) {
        // Children without tvDynItemMsg, such as the load-more TextView, are skipped, so only
        // posts are listed.
        List<String> l = new ArrayList<>();
        LinearLayout ll = a.findViewById(list);
        for (int i = 0; i < ll.getChildCount(); i++) {
            TextView m = ll.getChildAt(i).findViewById(R.id.tvDynItemMsg);
            if (m != null)
                l.add(m.getText().toString());
        }
        return l;
    }

    private static View item(Activity a, int list, int i) {
        return ((LinearLayout) a.findViewById(list)).getChildAt(i);
    }

    /** The "点击加载更多" button: the last TextView added to llDynMain. */
    private static TextView loadMore(Activity a) {
        LinearLayout ll = a.findViewById(R.id.llDynMain);
        // Returns null while the last child is not a TextView, so awaitFeed keeps polling until
        // the load-more row is there.
        View v = ll.getChildAt(ll.getChildCount() - 1);
        return v instanceof TextView ? (TextView) v : null;
    }

    private static void awaitFeed(Activity a, String... expected) {
        // The wait needs both the load-more row and the exact post list. awaitFeed(a) with no
        // texts therefore waits for a feed with no posts.
        Await.until(() -> loadMore(a) != null && "点击加载更多".equals(loadMore(a).getText().toString())
                && posts(a, R.id.llDynMain).equals(Arrays.asList(expected)));
    }

    /** Account "a" with posts p1..pN, logged in, its feed open with the first page loaded. */
    private Dynamic feed(int n) throws Exception {
        account("a");
        for (int i = 1; i <= n; i++)
            post("a", "p" + i);
        logIn("a");
        Dynamic a = open(new Intent());
        // The first page shows up to ten posts, newest first. feed(11) expects p11 down to p2, and
        // feed(3) expects p3 to p1, because max keeps the lower bound at 1.
        awaitFeed(a, range(n, Math.max(1, n - 9)));
        return a;
    }

    private static String[] range(int hi, int lo) {
        // Fills from newest down: range(11, 2) has 10 slots, with s[0] = "p11" and s[9] = "p2".
        String[] s = new String[hi - lo + 1];
        for (int i = hi; i >= lo; i--)
            s[hi - i] = "p" + i;
        return s;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // Presses a button on the most recent dialog, then idles so the next dialog or toast is in
        // place.
        dialog().getButton(button).performClick();
        idle();
    }

    // ---- sign-up and login ----

    @Test
    public void registerThenLogIn() {
        Dynamic a = open(new Intent());
        click(a, R.id.btDynLoginForgetPsw);
        assertEquals("请通过邮箱或QQ联系开发者取回密码。", toast());

        click(a, R.id.btDynLoginNewuser);
        assertEquals("注册", ((TextView) a.findViewById(R.id.btDynLoginOk)).getText().toString());
        type(a, R.id.etDynLoginUsername, "小明");
        type(a, R.id.etDynLoginPsw, "pw");
        type(a, R.id.etRepeatPsw, "px");
        // The mismatched repeat password is caught without a request, so the toast is checked at
        // once without waiting.
        click(a, R.id.btDynLoginOk);
        assertEquals("两次输入的密码不一致", toast());
        type(a, R.id.etRepeatPsw, "pw");
        click(a, R.id.btDynLoginOk);
        // Registration goes over the network, so the test waits for its toast. Success switches
        // the button back to 登录.
        awaitToast("注册成功！请登录");
        assertEquals("登录", ((TextView) a.findViewById(R.id.btDynLoginOk)).getText().toString());

        type(a, R.id.etDynLoginPsw, "wrong");
        click(a, R.id.btDynLoginOk);
        awaitToast("用户名或密码错误");
        // A failed login stores nothing in preferences.
        assertEquals("", t.getString("userName"));

        type(a, R.id.etDynLoginPsw, "pw");
        click(a, R.id.btDynLoginOk);
        awaitToast("登录成功");
        assertEquals("小明", t.getString("userName"));
        assertEquals("pw", t.getString("psw"));
        assertEquals("10001", t.getString("id"));
        // A successful login finishes this instance and starts a new Dynamic, which then opens on
        // the feed.
        assertTrue(a.isFinishing());
        assertEquals(Dynamic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginNetworkErrorOnlyToasts() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // try-with-resources closes the socket, so the free port it found has nothing
            // listening on it.
            closed = s.getLocalPort();
        }
        Dynamic a = open(new Intent());
        type(a, R.id.etDynLoginUsername, "a");
        type(a, R.id.etDynLoginPsw, "p");
        String tunnel = System.getProperty("https.proxyPort");
        // Pointing the HTTPS proxy at that dead port makes the login request fail to connect.
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            click(a, R.id.btDynLoginOk);
            Await.until(() -> toast() != null && toast().startsWith("异常"));
        } finally {
            // Restoring the property in finally lets later tests reach the Server again.
            System.setProperty("https.proxyPort", tunnel);
        }
        // A network error only toasts. The activity stays open on the login form.
        assertFalse(a.isFinishing());
        assertNotNull(a.findViewById(R.id.btDynLoginOk));
    }

    // ---- feed pages and sending ----

    @Test
    public void feedShowsNewestFirstAndLoadsNextPage() throws Exception {
        Dynamic a = feed(11);
        // The click is not followed by idle here, because awaitFeed polls the looper itself.
        loadMore(a).performClick();
        awaitFeed(a, range(11, 1));
    }

    @Test
    public void sendPostsAndReloadStartsAtPageZero() throws Exception {
        Dynamic a = feed(10);

        click(a, R.id.btDynSend);
        // Empty input is refused locally with a toast.
        assertEquals("什么都没输入呢", toast());

        type(a, R.id.etDynInput, "p11");
        click(a, R.id.btDynSend);
        // After sending, the feed reloads from page 0, so the newest ten are p11 to p2.
        awaitFeed(a, range(11, 2));
        assertEquals("发送成功", toast());
        assertEquals("", ((EditText) a.findViewById(R.id.etDynInput)).getText().toString());
        // "load more" now fetches page 1, not page 0 again
        loadMore(a).performClick();
        awaitFeed(a, range(11, 1));
    }

    // ---- one user's posts ----

    @Test
    public void userPostsByNameMenuAndExtra() throws Exception {
        account("a");
        account("b");
        post("b", "b1");
        post("b", "b2");
        post("a", "a1");
        logIn("a");
        Dynamic a = open(new Intent());
        awaitFeed(a, "a1", "b2", "b1");

        // Child 1 is b2, so tapping its title opens b's own list.
        click(item(a, R.id.llDynMain, 1), R.id.tvDynItemTitle);
        Await.until(() -> a.findViewById(R.id.svDynList).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("b2", "b1"), posts(a, R.id.llDynList));
        assertEquals("b", a.getActionBar().getTitle());
        // The user list replaces the main feed rather than opening a new screen.
        assertEquals(View.GONE, a.findViewById(R.id.svDynMain).getVisibility());

        // Back on the user list returns true and restores the main feed and its title instead of
        // leaving the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("一句·动态", a.getActionBar().getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.svDynMain).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.svDynList).getVisibility());

        // The menuMy item lists the logged-in user's posts, here only a1.
        shadowOf(a).clickMenuItem(R.id.menuMy);
        Await.until(() -> "a".equals(a.getActionBar().getTitle()));
        assertEquals(Arrays.asList("a1"), posts(a, R.id.llDynList));

        // A name extra opens the screen directly on that user's list. Back then finishes the
        // activity.
        Dynamic b = open(new Intent().putExtra("name", "b"));
        Await.until(() -> "b".equals(b.getActionBar().getTitle()));
        assertEquals(Arrays.asList("b2", "b1"), posts(b, R.id.llDynList));
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
    }

    // ---- long-press: delete, block ----

    @Test
    public void longPressDeletesOwnPostAndBlocksAuthor() throws Exception {
        account("a");
        account("b");
        post("b", "by b");
        post("a", "mine");
        logIn("a");
        Dynamic a = open(new Intent());
        awaitFeed(a, "mine", "by b");

        // Long-pressing one's own post offers delete as the positive button. A confirming dialog
        // follows before anything is sent.
        item(a, R.id.llDynMain, 0).performLongClick();
        press(AlertDialog.BUTTON_POSITIVE); // 删除动态
        press(AlertDialog.BUTTON_POSITIVE); // 确定
        awaitFeed(a, "by b");
        assertEquals("删除成功", toast());

        item(a, R.id.llDynMain, 0).performLongClick();
        // The negative button of the long-press dialog blocks the post's author, again after a
        // confirmation.
        press(AlertDialog.BUTTON_NEGATIVE); // 屏蔽用户
        press(AlertDialog.BUTTON_POSITIVE); // 确定
        // With a's post deleted and b blocked, no posts remain, and only the load-more row is
        // left.
        awaitFeed(a);
        assertEquals("已屏蔽用户 b", toast());
    }

    // ---- share, add to collection ----

    @Test
    public void sharePostAndAddToCollection() throws Exception {
        account("a");
        post("a", "人生如梦——苏轼");
        logIn("a");
        Dynamic a = open(new Intent());
        awaitFeed(a, "人生如梦——苏轼");
        View item = item(a, R.id.llDynMain, 0);

        click(item, R.id.btDynItemShare);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text puts the author's name in a fixed prefix, then the post, then the
        // signature.
        assertEquals("分享a的动态：\n人生如梦——苏轼" + SIGN, share.getStringExtra(Intent.EXTRA_TEXT));

        click(item, R.id.btDynItemAdd);
        AlertDialog d = dialog();
        // The post is split at ——, so the dialog is prefilled with the sentence and its source
        // separately.
        assertEquals("人生如梦", ((EditText) d.findViewById(R.id.etDynItemAddSen)).getText().toString());
        assertEquals("苏轼", ((EditText) d.findViewById(R.id.etDynItemAddSource)).getText().toString());
        // Confirming goes through Tools.AddToCollListener. The collection file did not exist yet,
        // so it ends up with exactly this one entry.
        press(AlertDialog.BUTTON_POSITIVE);
        JSONArray coll = new JSONArray(t.readFile("collection"));
        assertEquals(1, coll.length());
        JSONObject o = coll.getJSONObject(0);
        assertEquals("人生如梦", o.getString("hitokoto"));
        assertEquals("苏轼", o.getString("source"));
    }

    // ---- recommended post ----

    @Test
    public void recommendedPostChanges() throws Exception {
        account("a");
        post("a", "old");
        logIn("a");
        Dynamic a = open(new Intent());
        awaitFeed(a, "old");
        View item = item(a, R.id.llDynMain, 0);
        // Item 0 is the recommended post, which carries the visible change control.
        assertEquals(View.VISIBLE, item.findViewById(R.id.flDynItemChange).getVisibility());

        post("a", " 删除1"); // the stand-in now recommends only "fresh"
        post("a", "fresh");
        click(item, R.id.btDynItemChange);
        Await.until(() -> posts(a, R.id.llDynMain).equals(Arrays.asList("fresh")));
        // The new text appears in the same item view, and the change control stays available.
        assertEquals(View.VISIBLE, item.findViewById(R.id.flDynItemChange).getVisibility());
    }

    // ---- shared text, back to top ----

    @Test
    public void sharedTextPrefillsInput() throws Exception {
        account("a");
        logIn("a");
        // The signature is removed from text shared into the app, leaving only 好句 in the input.
        Dynamic a = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "好句" + SIGN));
        assertEquals("好句", ((EditText) a.findViewById(R.id.etDynInput)).getText().toString());
    }

    @Test
    public void menuToTopScrollsFeed() throws Exception {
        Dynamic a = feed(10);
        ScrollView sv = a.findViewById(R.id.svDynMain);
        // The ScrollView gets a real 480 by 200 size before scrolling. The assertion on 300
        // confirms the offset was applied before the menu resets it.
        sv.layout(0, 0, 480, 200);
        sv.scrollTo(0, 300);
        assertEquals(300, sv.getScrollY());
        shadowOf(a).clickMenuItem(R.id.menuToTop);
        // The menuToTop item scrolls synchronously, so no wait is needed.
        assertEquals(0, sv.getScrollY());
    }

    // ---- links in posts ----

    @Test
    public void linkInPostOpensBrowser() throws Exception {
        String url = "http://example.org/page?x=1";
        account("a");
        post("a", "看 " + url + " 吧");
        logIn("a");
        Dynamic a = open(new Intent());
        awaitFeed(a, "看 " + url + " 吧");
        TextView msg = item(a, R.id.llDynMain, 0).findViewById(R.id.tvDynItemMsg);
        // The URL inside the post text becomes exactly one clickable span.
        ClickableSpan[] spans = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(msg);
        Intent in = shadowOf(a).getNextStartedActivity();
        // The span opens the app's own Browser screen with the URL as the url extra, not an
        // external viewer.
        assertEquals(Browser.class.getName(), in.getComponent().getClassName());
        assertEquals(url, in.getStringExtra("url"));

        Browser b = Robolectric.buildActivity(Browser.class, in).setup().get();
        // Browser's WebView is looked up under the id btAboutShare.
        WebView wv = b.findViewById(R.id.btAboutShare);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "示例页");
        // The page title reported to the WebChromeClient becomes the action bar title.
        assertEquals("示例页", b.getActionBar().getTitle());
    }
}
