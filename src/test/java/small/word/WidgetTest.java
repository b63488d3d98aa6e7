/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow: widgets are placed
 * with createWidget, refreshed with Tools.updateAppwidget, and read back from the view the shadow
 * keeps for each id. Each test seeds preferences and files through Tools, then checks the shown
 * text, the stored sentence, the last history record or AWIds. Network cases use a loopback
 * HttpServer, and asynchronous results are awaited with Await.until. The @After method stops that
 * server and destroys a started RefreshService, so neither carries over into the next test.
 */
package small.word;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget: Widget, WidgetService, RefreshService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    private final Tools tools = new Tools(ctx);
    private final AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
    /**
     * Set only by the custom-source test and stopped in stopBackgroundWork.
     */
    private HttpServer server;
    private ServiceController<RefreshService> refresher;

    @After
    public void stopBackgroundWork() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        if (server != null)
            server.stop(0);
        if (refresher != null)
            refresher.destroy();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private int place() {
        // Binds a new widget id and delivers its update; idle lets the posted work finish before
        // the id is used.
        int id = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
        idle();
        return id;
    }

    private void refresh() { tools.updateAppwidget(); idle(); }

    /**
     * pushToWidget holds a one-time sentence that the next refresh shows instead of picking one,
     * then clears.
     */
    private void push(String sentence) { tools.putString("pushToWidget", sentence); refresh(); }

    private TextView tv(int widget, int id) { return shadowOf(awm).getViewFor(widget).findViewById(id); }

    /** The text the widget shows in that TextView, null when it is hidden. */
    private String shown(int widget, int id) {
        TextView v = tv(widget, id);
        // Returning null for hidden views lets a test tell which of the alternative TextViews the
        // layout chose.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private JSONObject lastRecord() throws Exception {
        JSONArray history = new JSONArray(tools.readFile("historySentences"));
        // History is a JSON array appended in order, so its last element is the most recent pick.
        return history.getJSONObject(history.length() - 1);
    }

    private void collection(String text, String source) throws Exception {
        // Replaces the collection file with one object holding hitokoto and source fields.
        tools.writeFile("collection", new JSONArray().put(new JSONObject().put("hitokoto", text).put("source", source)).toString());
    }

    /**
     * setClass makes the broadcast explicit, so only the Widget receiver gets it.
     */
    private void widgetBroadcast(Intent intent) { ctx.sendBroadcast(intent.setClass(ctx, Widget.class)); idle(); }

    /** Offline library format: Base64 of the UTF-8 text XORed with the key "smallword". */
    private static String encode(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        byte[] k = "smallword".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++)
            b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    // with no source enabled and no library file: the built-in list, its pick recorded
    @Test
    public void placingShowsLoadingThenABuiltInSentenceAndRecordsEachIdOnce() throws Exception {
        // No idle here, so the loading text shown before the posted work runs can still be seen.
        int a = shadowOf(awm).createWidget(Widget.class, R.layout.widget);
        assertEquals("一句：获取中……", shown(a, R.id.tvSentence));
        idle();
        assertTrue(ShadowToast.showedToast("一句：长按桌面插件可扩大缩小！"));
        String sentence = tools.getString("sentence");
        // Stored sentences put —— between text and source, and the widget shows only the part
        // before it.
        assertTrue(sentence, sentence.contains("——"));
        assertEquals(sentence.split("——")[0], shown(a, R.id.tvSentence));

        int b = place();
        // AWIds keeps ids in placing order; an update naming both ids in reverse must neither add
        // nor reorder entries.
        assertEquals("[" + a + "," + b + "]", tools.getString("AWIds"));
        widgetBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {b, a}));
        assertEquals("[" + a + "," + b + "]", tools.getString("AWIds"));
        assertTrue("built-in pick recorded", tools.readFile("historySentences").contains(sentence));
    }

    // 一句源 from the offline library, then from its cache
    @Test
    public void libraryPickIsRecordedAndLaterRefreshesReadItsCache() throws Exception {
        List<String> entries = Arrays.asList("晨光熹微——甲", "暮色四合——乙");
        // Library entries are joined with | before encoding.
        tools.writeFile("sentences", encode(String.join("|", entries)));
        tools.putBoolean("senYiju", true);
        int id = place();
        String picked = lastRecord().getString("content");
        assertTrue(picked, entries.contains(picked));
        assertEquals("一句源", lastRecord().getString("api"));
        assertEquals(picked.split("——")[0], shown(id, R.id.tvSentence));

        // The cache is filled in the background; it ends with 10 entries taken from a two-entry
        // library, so entries repeat.
        Await.until(() -> !tools.getString("collCache").equals(""));
        JSONArray cache = new JSONArray(tools.getString("collCache"));
        assertEquals(10, cache.length());
        assertTrue(entries.contains(cache.getString(9)));

        // once the placing's fills are done, a library that Base64 rejects cannot refill the cache,
        // so the shown sentence can only come from it
        Await.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("CollectionCacheFiller"))));
        tools.writeFile("sentences", "a");
        // The cache now holds one known entry, and the refresh must show its text half.
        tools.putString("collCache", "[\"缓存句——丙\"]");
        refresh();
        assertEquals("缓存句", shown(id, R.id.tvSentence));
    }

    // 本地源 (the collection), pushToWidget winning once, empty collection
    @Test
    public void collectionPickIsRecordedAndAPushedSentenceWinsOnce() throws Exception {
        tools.putBoolean("senBendi", true);
        collection("本地句", "本地出处");
        int id = place();
        assertEquals("本地句", shown(id, R.id.tvSentence));
        assertEquals("本地源", lastRecord().getString("api"));
        assertEquals("本地句——本地出处", lastRecord().getString("content"));

        push("推送句——推送源");
        assertEquals("推送句", shown(id, R.id.tvSentence));
        // The pushed sentence is cleared once shown, so the next refresh returns to the
        // collection.
        assertEquals("", tools.getString("pushToWidget"));
        refresh();
        assertEquals("本地句", shown(id, R.id.tvSentence));

        tools.writeFile("collection", "[]");
        refresh();
        // An empty collection produces an error toast instead of a sentence.
        assertEquals("本地句集为空，无法刷新句子！", ShadowToast.getTextOfLatestToast());
    }

    // a custom source (自定源) served on loopback
    @Test
    public void customSourceIsFetchedAndCutByItsRegexes() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/page", "<p>远方的句子</p>\n<i>某书</i>");
        serve("/plain", "整段正文");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The first group of r cuts the sentence from the body and that of sr the source, shown
        // with —— in front because displaySource is on.
        tools.putString("ziding", source(base + "/page", "<p>(.*?)</p>", "<i>(.*?)</i>"));
        tools.putBoolean("displaySource", true);
        int id = place();
        // The fetched text appears later, so it is awaited.
        Await.until(() -> "远方的句子".equals(shown(id, R.id.tvSentence)));
        assertEquals("——某书", shown(id, R.id.tvSource));
        assertEquals("自定源", lastRecord().getString("api"));
        assertEquals("远方的句子——某书", lastRecord().getString("content"));

        // an empty "r" takes the whole body
        tools.putString("ziding", source(base + "/plain", "", ""));
        refresh();
        Await.until(() -> "整段正文".equals(shown(id, R.id.tvSentence)));
    }

    private void serve(String path, String body) {
        // Each path answers 200 with its fixed UTF-8 body and that body's exact length.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private static String source(String url, String r, String sr) throws Exception {
        return new JSONArray().put(new JSONObject().put("n", "源").put("d", "").put("u", url).put("r", r).put("sr", sr)).toString();
    }

    // tradition, autoEnd (Tools.isNeedEnd)
    @Test
    public void traditionConvertsAndAutoEndAddsAFullStopOnlyWhenMissing() throws Exception {
        tools.putBoolean("senBendi", true);
        tools.putBoolean("tradition", true);
        tools.putBoolean("autoEnd", true);
        collection("简体汉字", "书");
        int id = place();
        // Traditional conversion applies to both the shown and the stored sentence, while autoEnd
        // adds the full stop only to the shown text.
        assertEquals("簡體漢字。", shown(id, R.id.tvSentence));
        assertEquals("簡體漢字——書", tools.getString("sentence"));

        collection("这是问句吗？", "");
        refresh();
        // A sentence already ending in a question mark gets no extra stop.
        assertEquals("這是問句嗎？", shown(id, R.id.tvSentence));
    }

    // layout, alignment, shadow, source, colour, alpha, size, bold
    @Test
    public void displaySettingsChooseTheVisibleTextViewsAndTheirLook() {
        int id = place();
        push("春雨，楼头，尺八箫——本事诗");
        assertEquals("春雨，楼头，尺八箫", shown(id, R.id.tvSentence));
        // Defaults: white text and no visible source line.
        assertEquals(Color.WHITE, tv(id, R.id.tvSentence).getCurrentTextColor());
        assertNull(shown(id, R.id.tvSource));

        tools.putBoolean("shadow", true);
        tools.putString("alignment", "左对齐");
        tools.putBoolean("displaySource", true);
        tools.putBoolean("ladder", true);
        push("春雨，楼头，尺八箫——本事诗");
        // Ladder moves the text into tvSentence2L, one comma-separated part per line with seven
        // more leading spaces each time (0, 7, 14), and moves the source into tvSource2.
        assertNull(shown(id, R.id.tvSentence));
        assertEquals("春雨\n       楼头\n              尺八箫", shown(id, R.id.tvSentence2L));
        assertEquals("——本事诗", shown(id, R.id.tvSource2));

        tools.putBoolean("shadow", false);
        tools.putString("alignment", "右对齐");
        tools.putBoolean("vertical", true);
        tools.putBoolean("sourceVR", true);
        push("春雨——《诗》");
        assertNull(shown(id, R.id.tvSentence2L));
        // Vertical with right alignment puts one character per line in tvSentenceR; sourceVR shows
        // the source in tvSourceVR as two ｜ lines, then ︽, the text and ︾ in place of 《 and 》, and
        // hides the other source views.
        assertEquals("春\n雨", shown(id, R.id.tvSentenceR));
        assertEquals("｜\n｜\n︽\n诗\n︾", shown(id, R.id.tvSourceVR));
        assertNull(shown(id, R.id.tvSource));
        assertNull(shown(id, R.id.tvSourceV));

        tools.putBoolean("vertical", false);
        tools.putString("alignment", "");
        tools.putString("widgetFontColor", "#FF0000");
        tools.putInt("widgetAlpha", 128);
        tools.putSizeInt("fontSize", 30);
        tools.putBoolean("fontBold", true);
        push("红字——源");
        TextView sentence = tv(id, R.id.tvSentence);
        // Alpha 128 becomes the top byte of the colour: 0x80 over FF0000 gives 0x80FF0000.
        assertEquals(0x80FF0000, sentence.getCurrentTextColor());
        // fontSize is in sp, so the view's pixel size is compared with the converted value.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, ctx.getResources().getDisplayMetrics()),
                sentence.getTextSize(), 0.01f);
        // Bold is applied as a StyleSpan over the text, not as the view's typeface.
        StyleSpan[] spans = ((Spanned) sentence.getText()).getSpans(0, sentence.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
    }

    @Test
    public void differSenGivesEachWidgetItsOwnSentence() throws Exception {
        tools.putBoolean("senBendi", true);
        collection("本地句", "");
        int a = place();
        int b = place();
        push("同一句");
        assertEquals("同一句", shown(a, R.id.tvSentence));
        assertEquals("同一句", shown(b, R.id.tvSentence));

        // With differSen on, the pushed sentence reaches only the first widget, and the second
        // picks from the collection.
        tools.putBoolean("differSen", true);
        push("只给一个");
        assertEquals("只给一个", shown(a, R.id.tvSentence));
        assertEquals("本地句", shown(b, R.id.tvSentence));
    }

    @Test
    public void trialEndsAnHourAfterTheFirstSentenceUnlessBought() {
        long before = System.currentTimeMillis();
        int id = place();
        long tryTime = tools.getLong("tryTime");
        // Placing the first widget sets tryTime to the current time.
        assertTrue(tryTime >= before && tryTime <= System.currentTimeMillis());

        // At 59 minutes the pushed text still shows; at 61 it is replaced by the expiry message;
        // state 1 lifts the limit.
        tools.putLong("tryTime", System.currentTimeMillis() - 59 * 60 * 1000);
        push("还在试用");
        assertEquals("还在试用", shown(id, R.id.tvSentence));

        tools.putLong("tryTime", System.currentTimeMillis() - 61 * 60 * 1000);
        push("试用已过");
        assertEquals("一句APP完整版体验时间已到，请购买完整版！", shown(id, R.id.tvSentence));

        tools.putInt("state", 1);
        push("已购买");
        assertEquals("已购买", shown(id, R.id.tvSentence));
    }

    @Test
    public void removedWidgetsLeaveAWIdsAndRestoredOnesReplaceThem() {
        // Three widgets created at once are recorded in id order.
        int[] ids = shadowOf(awm).createWidgets(Widget.class, R.layout.widget, 3);
        idle();
        assertEquals("[" + ids[0] + "," + ids[1] + "," + ids[2] + "]", tools.getString("AWIds"));

        // Android sends one APPWIDGET_DELETED (EXTRA_APPWIDGET_ID) per removed widget
        for (int removed : new int[] {ids[0], ids[2]})
            widgetBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
        // Each deletion removes only its own id, leaving the middle one.
        assertEquals("[" + ids[1] + "]", tools.getString("AWIds"));

        widgetBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[] {ids[1]})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {42}));
        // A restore replaces each old id with the new id at the same position, so ids[1] becomes
        // 42.
        assertEquals("[42]", tools.getString("AWIds"));
    }

    /** Starts WidgetService as a tap on the widget does; a second tap comes 150 ms later. */
    private void tap(boolean twice) throws InterruptedException {
        // Each startCommand stands for one tap; both taps go to the same service instance, with
        // start ids 1 and 2.
        var service = Robolectric.buildService(WidgetService.class, new Intent(ctx, WidgetService.class))
                .create().startCommand(0, 1);
        if (twice) {
            Thread.sleep(150);
            service.startCommand(0, 2);
        }
    }

    @Test
    public void oneTapRunsClickAndTwoTapsWithin300msRunTwoClick2() throws Exception {
        int id = place();
        tools.putString("sentence", "复制我——某人");
        tools.putString("click", "复制句子");
        tools.putString("twoClick2", "进入主界面");
        tap(false);
        // The copy toast appears later, so it is awaited; a single copy tap must start no
        // activity.
        Await.until(() -> ShadowToast.showedToast("已复制 \"复制我——某人\""));
        assertEquals("复制我——某人", MainTest.clipboard(ctx));
        assertNull(shadowOf(ctx).getNextStartedActivity());

        tap(true);
        Await.until(() -> shadowOf(ctx).peekNextStartedActivity() != null);
        Intent main = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Started from a service, the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        tools.putString("twoClick2", "刷新句子");
        tools.putString("pushToWidget", "双击刷新");
        // With refresh as the double-tap action, the widget shows the pending pushed sentence.
        tap(true);
        Await.until(() -> "双击刷新".equals(shown(id, R.id.tvSentence)));
    }

    @Test
    public void startedRefreshServiceRefreshesTheWidgetAgainAndAgain() throws Exception {
        int id = place();
        tools.putString("pushToWidget", "第一次");
        // A single start keeps refreshing: each new pushToWidget value shows up without a further
        // call.
        refresher = Robolectric.buildService(RefreshService.class, new Intent(ctx, RefreshService.class))
                .create().startCommand(0, 1);
        Await.until(() -> "第一次".equals(shown(id, R.id.tvSentence)));
        tools.putString("pushToWidget", "第二次");
        Await.until(() -> "第二次".equals(shown(id, R.id.tvSentence)));

        // destroyed, it refreshes no more (its restart is a new instance with its own timer)
        refresher.destroy();
        refresher = null;
        tools.putString("pushToWidget", "停止后");
        // After destroy, 1.5 s pass and the pushed value is still unused, so no refresh ran.
        Thread.sleep(1500);
        idle();
        assertEquals("停止后", tools.getString("pushToWidget"));
    }
}
