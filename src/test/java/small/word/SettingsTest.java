/*
 * Exercises the Settings activity end to end: each test seeds preferences through Tools, launches
 * Settings with or without a deep-link intent, taps its rows and dialogs, and then reads back
 * stored preferences, toasts, dialogs and started intents. Every action helper drains the main
 * looper afterwards, so listener work is finished before the assertions run. dialog() returns
 * whichever AlertDialog was shown last, so a test reads a row's dialog right after tapping the
 * row. Server.start runs once per class and Server.reset before each test, together with a fresh
 * Tools over the application.
 */
package small.word;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import host.Server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen, launched by its intent and driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Tests seed state with it before launching and read the activity's stored values through it
     * afterwards.
     */
    private Tools t;

    @BeforeClass
    public static void server() { Server.start(); }

    @Before
    public void setUp() {
        Server.reset();
        app = RuntimeEnvironment.getApplication();
        t = new Tools(app);
    }

    private Settings launch(Intent intent) {
        // launch(null) passes no intent, so Robolectric supplies a default one; the deep-link
        // tests pass ACTION_VIEW intents instead.
        Settings a = Robolectric.buildActivity(Settings.class, intent).setup().get();
        // Drains work posted during creation, such as the first-run warning, before the test
        // inspects the screen.
        idle();
        return a;
    }

    /** Launches with the first-run warning already read, so its dialog does not show. */
    private Settings launch() {
        // With lookedWarning already set, no warning dialog appears, so a later dialog() call
        // returns the dialog the row opened and not the warning.
        t.putBoolean("lookedWarning", true);
        return launch(null);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void tap(View v) { v.performClick(); idle(); }

    /**
     * An earlier dialog stays the latest until a new one is shown, and the assertSame checks
     * depend on that.
     */
    private static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * If the tap opens no dialog, this returns the one shown before it.
     */
    private static AlertDialog open(Settings a, int row) { tap(a.findViewById(row)); return dialog(); }

    private static void press(AlertDialog d, int which) { tap(d.getButton(which)); }

    private static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Acts on the newest dialog, so call it only while the dialog being filled in is the latest
     * one.
     */
    private static void type(int id, String text) { ((EditText) dialog().findViewById(id)).setText(text); }

    /**
     * Consumes the intent it returns, so each started activity is checked once.
     */
    private Intent started() { return shadowOf(app).getNextStartedActivity(); }

    private void assertOpened(String url) {
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    @Test
    public void screenShowsNoticeAndTogglesFlipPrefAndBox() {
        // Seeding shadow as true shows that the boxes mirror the stored values, not just defaults.
        t.putBoolean("shadow", true);
        Settings a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSettingsNotice).getVisibility());
        // Pairs of row id and checkbox id, in the same order as the preference keys below.
        int[][] rows = {{R.id.rlStopRefresh, R.id.cbStopRefresh}, {R.id.rlAutoEnd, R.id.cbAutoEnd},
                {R.id.rlShadow, R.id.cbShadow}, {R.id.rlTra, R.id.cbTra}, {R.id.rlSaveTraffic, R.id.cbSaveTraffic}};
        String[] keys = {"stopRefresh", "autoEnd", "shadow", "tradition", "saveTraffic"};
        for (int i = 0; i < keys.length; i++) {
            CheckBox cb = a.findViewById(rows[i][1]);
            boolean before = t.getBoolean(keys[i]);
            // Before the tap the box must match the stored value; tapping the row, not the box,
            // must flip both the preference and the box.
            assertEquals(keys[i], before, cb.isChecked());
            tap(a.findViewById(rows[i][0]));
            assertEquals(keys[i], !before, t.getBoolean(keys[i]));
            assertEquals(keys[i], !before, cb.isChecked());
        }

        // With an id recorded in AWIds the notice is hidden on a fresh launch, while with none it
        // showed.
        t.putString("AWIds", "[7]");
        assertEquals(View.GONE, launch().findViewById(R.id.tvSettingsNotice).getVisibility());
    }

    private String payLine(long minutesAgo) {
        // Moves the trial start back by minutesAgo times 60000 ms, then launches so the purchase
        // line is computed from it.
        t.putLong("tryTime", System.currentTimeMillis() - minutesAgo * 60000);
        return ((TextView) launch().findViewById(R.id.tvPayMsg)).getText().toString();
    }

    @Test
    public void purchaseLineCountsDownTheHourTrial() {
        // At 45 minutes into the one-hour trial, 15 remain; at 61 minutes the trial is over and
        // the line changes to its final form.
        assertEquals("完整版状态：未购买！(完整版体验时间剩余：15分钟)", payLine(45));
        assertEquals("完整版状态：未购买！(您无法使用桌面插件)", payLine(61));
    }

    @Test
    public void sourceAndDifferSenTogglesOpenTheirDialogsWhenSwitchedOn() {
        Settings a = launch();
        // Turning source display on stores the flag, checks the box and opens a font size dialog
        // for the source.
        tap(a.findViewById(R.id.rlSource));
        assertTrue(t.getBoolean("displaySource") && ((CheckBox) a.findViewById(R.id.cbSource)).isChecked());
        ((NumberPicker) dialog().findViewById(R.id.npSourceFontSize)).setValue(24);
        press(dialog(), BUTTON_POSITIVE);
        // The picked value reaches the preference through the positive button, and getSizeInt
        // reads it back as 24.
        assertEquals(24, t.getSizeInt("sourceFontSize"));

        tap(a.findViewById(R.id.rlDifferSen));
        assertTrue(t.getBoolean("differSen"));
        AlertDialog warning = dialog();
        assertEquals("异句刷新", shadowOf(warning).getTitle().toString());

        tap(a.findViewById(R.id.rlDifferSen));
        assertFalse(t.getBoolean("differSen"));
        // Turning the option off shows no new dialog, so the latest dialog is still the warning.
        assertSame("switching off shows no dialog", warning, dialog());
    }

    @Test
    public void buyNeedsAnAccountThenCopiesIdOpensPayPageSubmitsAndPromotes() {
        Settings a = launch();
        // With no stored id, the pay row only toasts and starts Dynamic instead of opening the pay
        // dialog.
        tap(a.findViewById(R.id.rlPay));
        assertEquals("请先登录一句帐号！", toast());
        assertEquals(Dynamic.class.getName(), started().getComponent().getClassName());

        t.putString("id", "10001");
        AlertDialog pay = open(a, R.id.rlPay);
        assertEquals("用户ID：10001  未购买", ((TextView) pay.findViewById(R.id.tvPayId)).getText().toString());

        tap(pay.findViewById(R.id.tvPayPromote));
        AlertDialog promote = dialog();
        TextView state = promote.findViewById(R.id.tvPayPromoteState);
        // The promotion state text is filled in later, so the test waits for it instead of
        // asserting at once.
        Await.until(() -> state.getText().toString().equals("已推广0人，未激活完整版"));
        tap(promote.findViewById(R.id.tvPayPromoteUrl));
        // The URL view copies an invite link built from the user id; the message row copies a
        // longer text ending with the same link.
        assertEquals("https://app.wordapp.example/?i=10001", MainTest.clipboard(app));
        tap(promote.findViewById(R.id.llPayPromoteMsg));
        assertTrue(MainTest.clipboard(app).endsWith("下载链接： https://app.wordapp.example/?i=10001"));
        press(promote, BUTTON_NEUTRAL);
        Await.until(() -> "推广人数不足，未能激活完整版".equals(toast()));

        press(pay, BUTTON_NEUTRAL); // 提交付费
        // The result of the submit arrives later as a toast, so it is awaited.
        Await.until(() -> "未查询到付款记录，尚未购买完整版".equals(toast()));

        // A fresh pay dialog; its positive button opens a second dialog showing the id, and that
        // dialog's positive button copies the id and opens the pay page.
        press(open(a, R.id.rlPay), BUTTON_POSITIVE); // 购买完整版
        AlertDialog id = dialog();
        assertTrue(message(id).contains("您的用户ID为：10001"));
        press(id, BUTTON_POSITIVE); // 复制ID继续购买
        assertEquals("10001", MainTest.clipboard(app));
        assertOpened("http://wordapp.example/help/pay.html");
        // No purchase took place, so state stays 0.
        assertEquals(0, t.getInt("state"));
    }

    @Test
    public void alignmentAndTapActionDialogsStoreLabels() {
        Settings a = launch();
        tap(a.findViewById(R.id.rlAlignment));
        // Centre is the button checked when no alignment is stored.
        assertTrue(((RadioButton) dialog().findViewById(R.id.rbZhong)).isChecked());
        tap(dialog().findViewById(R.id.rbZuo));
        // Alignment is saved as the label of the tapped radio button at the moment of the tap; the
        // dialog has no confirm step.
        assertEquals("左对齐", t.getString("alignment"));
        tap(dialog().findViewById(R.id.rbZhong));
        assertEquals("居中", t.getString("alignment"));

        tap(a.findViewById(R.id.rlClick));
        tap(dialog().findViewById(R.id.rbJinru));
        // Single-tap and double-tap actions are chosen in one dialog and saved under click and
        // twoClick2; reopening must restore both choices from the stored labels.
        tap(dialog().findViewById(R.id.rbTwoCopySen));
        assertEquals("进入主界面", t.getString("click"));
        assertEquals("复制句子", t.getString("twoClick2"));
        tap(a.findViewById(R.id.rlClick));
        assertTrue(((RadioButton) dialog().findViewById(R.id.rbJinru)).isChecked());
        assertTrue(((RadioButton) dialog().findViewById(R.id.rbTwoCopySen)).isChecked());
    }

    @Test
    public void faqDialogLinksToHelp() {
        tap(launch().findViewById(R.id.RlSolveProblem));
        assertTrue(message(dialog()).contains("桌面插件列表中没有“一句”？"));
        // The negative button is the help button and opens the help page.
        press(dialog(), BUTTON_NEGATIVE); // 查看帮助
        assertOpened("http://static.wordapp.example/help/");
    }

    @Test
    public void layoutDialogKeepsVerticalAndLadderApart() {
        Settings a = launch();
        AlertDialog d = open(a, R.id.rlLayout);
        CheckBox vertical = d.findViewById(R.id.cbVertical), ladder = d.findViewById(R.id.cbLadder);
        CheckBox sourceVR = d.findViewById(R.id.cbSourceVR);
        // Checking vertical makes the sourceVR box visible; unchecking it hides the box again.
        tap(vertical);
        assertTrue(t.getBoolean("vertical"));
        assertEquals(View.VISIBLE, sourceVR.getVisibility());
        tap(sourceVR);
        assertTrue(t.getBoolean("sourceVR"));
        // Ladder and vertical exclude each other: while one is on, tapping the other only toasts
        // and leaves both its preference and its box off.
        tap(ladder);
        assertEquals("竖向排版模式下不能使用阶梯式排版", toast());
        assertFalse(t.getBoolean("ladder") || ladder.isChecked());

        tap(vertical);
        assertFalse(t.getBoolean("vertical"));
        assertEquals(View.GONE, sourceVR.getVisibility());
        tap(ladder);
        assertTrue(t.getBoolean("ladder"));
        tap(vertical);
        assertEquals("阶梯式排版模式下不能使用竖向排版", toast());
        assertFalse(t.getBoolean("vertical") || vertical.isChecked());
    }

    @Test
    public void fontDialogStoresSizeColourTransparencyAndStyles() {
        Settings a = launch();
        AlertDialog d = open(a, R.id.rlFont);
        ((NumberPicker) d.findViewById(R.id.npFontSize)).setValue(30);
        type(R.id.etFontColor, "#FF8800");
        SeekBar transp = d.findViewById(R.id.sbSettingsTransp);
        // setProgress alone stores nothing; the stop-tracking callback saves the alpha, 155 here
        // for progress 100, which is 255 minus the progress.
        transp.setProgress(100);
        shadowOf(transp).getOnSeekBarChangeListener().onStopTrackingTouch(transp);
        assertEquals(155, t.getInt("widgetAlpha"));
        // The style boxes save when tapped, before the dialog's positive button is pressed.
        tap(d.findViewById(R.id.cbFontBold));
        tap(d.findViewById(R.id.cbFontItalicContent));
        tap(d.findViewById(R.id.cbFontItalicSource));
        assertTrue(t.getBoolean("fontBold") && t.getBoolean("italicContent") && t.getBoolean("italicSource"));
        press(d, BUTTON_POSITIVE);
        assertEquals(30, t.getSizeInt("fontSize"));
        assertEquals("#FF8800", t.getString("widgetFontColor"));

        open(a, R.id.rlFont);
        // An eight-digit code is refused with a toast and the previous colour is kept, while an
        // empty field is accepted and stored as empty.
        type(R.id.etFontColor, "#80FF8800");
        press(dialog(), BUTTON_POSITIVE);
        assertEquals("输入的颜色代码有误！", toast());
        assertEquals("#FF8800", t.getString("widgetFontColor"));
        open(a, R.id.rlFont);
        type(R.id.etFontColor, "");
        press(dialog(), BUTTON_POSITIVE);
        assertEquals("", t.getString("widgetFontColor"));

        // The colour help button opens a page and also finishes Settings.
        tap(open(a, R.id.rlFont).findViewById(R.id.btFontColorGet));
        assertOpened("http://static.app.example/colors.html");
        assertTrue(a.isFinishing());
    }

    /**
     * One custom source record under the keys n, d, u, r and sr, as stored in the ziding array.
     */
    private static JSONObject source(String n, String d, String u, String r, String sr) throws Exception {
        return new JSONObject().put("n", n).put("d", d).put("u", u).put("r", r).put("sr", sr);
    }

    // Rows: 0 一句源, 1 本地源, then one per custom source, then the add row.
    private static LinearLayout sourceRows() {
        return dialog().findViewById(R.id.llSettingsSenMain);
    }

    @Test
    public void sourcesDialogListsAddsEditsAndDeletesCustomSources() throws Exception {
        // Two custom sources, so A is row 2 and B is row 3 of the dialog list.
        t.putString("ziding", new JSONArray().put(source("A", "a", "http://a.example/", "(.*)", ""))
                .put(source("B", "b", "http://b.example/", "b(.*)", "s")).toString());
        Settings a = launch();
        tap(a.findViewById(R.id.rlSen));
        LinearLayout rows = sourceRows();
        assertEquals("B", ((TextView) rows.getChildAt(3).findViewById(R.id.tvSettingsSenZidingItemName)).getText().toString());
        tap(rows.findViewById(R.id.cbSenYiju));
        tap(rows.findViewById(R.id.cbSenBendi));
        assertTrue(t.getBoolean("senYiju") && t.getBoolean("senBendi"));

        // Tapping a custom row opens its editor prefilled; saving with a new name replaces B in
        // place.
        tap(rows.getChildAt(3)); // edit B
        assertEquals("http://b.example/", ((EditText) dialog().findViewById(R.id.etSenZidingUrl)).getText().toString());
        type(R.id.etSenZidingName, "B2");
        press(dialog(), BUTTON_POSITIVE);

        tap(a.findViewById(R.id.rlSen));
        // The add row opens an empty editor; only the url and the regex are typed, so the name and
        // description take the defaults seen in the final check.
        tap(sourceRows().findViewById(R.id.llSettingsSenMore));
        type(R.id.etSenZidingUrl, "http://c.example/");
        type(R.id.etSenZidingRegex, "c(.*)");
        press(dialog(), BUTTON_POSITIVE);

        tap(a.findViewById(R.id.rlSen));
        // The neutral button asks for confirmation naming the source, and the positive button of
        // that prompt deletes it.
        tap(sourceRows().getChildAt(2)); // A
        press(dialog(), BUTTON_NEUTRAL); // 删除句源
        assertTrue(message(dialog()).contains("确定要删除句源 A 吗？"));
        press(dialog(), BUTTON_POSITIVE);

        // B keeps its slot as B2, A is gone, and the new source is appended last with the default
        // name and description and an empty sr.
        assertEquals(new JSONArray().put(source("B2", "b", "http://b.example/", "b(.*)", "s"))
                .put(source("自定义句源", "这是一个自定义句源～", "http://c.example/", "c(.*)", "")).toString(),
                t.getString("ziding"));
    }

    @Test
    public void sourcesDialogWarnsWhenNoSourceIsEnabledAndOpensCloudSources() throws Exception {
        Settings a = launch();
        // With neither built-in source on and no custom source, saving warns that the default
        // source will be used.
        press(open(a, R.id.rlSen), BUTTON_POSITIVE);
        assertEquals("您没有启用句源，默认使用一句源！", toast());

        t.putString("ziding", new JSONArray().put(source("Z", "", "", "", "")).toString());
        // The toast count before the press; if it has not changed afterwards, no warning was
        // shown.
        int toasts = ShadowToast.shownToastCount();
        press(open(a, R.id.rlSen), BUTTON_POSITIVE);
        assertEquals("a custom source counts as enabled", toasts, ShadowToast.shownToastCount());

        press(open(a, R.id.rlSen), BUTTON_NEUTRAL); // 云端句源
        assertOpened("http://sentences.example/source/");
    }

    @Test
    public void firstRunWarningShowsUntilDismissedForGood() {
        // lookedWarning is unset here, so the launch shows the warning dialog.
        launch(null);
        AlertDialog first = dialog();
        assertEquals("重要提示", shadowOf(first).getTitle().toString());
        press(first, BUTTON_NEGATIVE); // 查看帮助
        assertOpened("http://static.sentences.example/help/");
        // The help button does not set lookedWarning, so the next launch shows the warning again
        // as a new dialog.
        assertFalse(t.getBoolean("lookedWarning"));

        launch(null);
        AlertDialog second = dialog();
        assertNotSame(first, second);
        press(second, BUTTON_POSITIVE); // 不再提示
        assertTrue(t.getBoolean("lookedWarning"));
        launch(null);
        // After the positive button, launching shows no new dialog, so the latest is still the
        // second warning.
        assertSame(second, dialog());
    }

    private Settings link(String url) {
        // Deep-link launches skip the warning so that dialog() finds the dialog the link opened.
        t.putBoolean("lookedWarning", true);
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Test
    public void deepLinksSetFontColourAndAddSource() throws Exception {
        // The colour link stores the code with a # prefix; a four-digit code is refused and the
        // stored colour stays as it was.
        link("smallword://settings/fontcolor?msg=FF8800");
        assertEquals("#FF8800", t.getString("widgetFontColor"));
        assertEquals("一句：字体颜色已设置！", toast());
        link("smallword://settings/fontcolor?msg=FF88");
        assertEquals("一句：字体颜色代码有误！", toast());
        assertEquals("#FF8800", t.getString("widgetFontColor"));

        t.putString("ziding", new JSONArray().put(source("A", "a", "", "", "")).toString());
        // The link's JSON uses the long names name, desc, url, senRegex and sourceRegex, which are
        // stored under n, d, u, r and sr.
        String json = "{\"name\":\"诗\",\"desc\":\"古诗\",\"url\":\"u\",\"senRegex\":\"r\",\"sourceRegex\":\"sr\"}";
        // URL-encoded so the JSON, with its quotes and braces, survives as a query parameter.
        link("smallword://settings/source?msg=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        assertEquals("诗：古诗", message(dialog()));
        press(dialog(), BUTTON_POSITIVE);
        assertEquals("已添加该句源 诗", toast());
        // The linked source is appended after the existing A.
        assertEquals(new JSONArray().put(source("A", "a", "", "", ""))
                .put(source("诗", "古诗", "u", "r", "sr")).toString(),
                t.getString("ziding"));

        // Invalid JSON and a missing msg end in the same error toast; the reset in between keeps
        // the second check from passing on the first toast.
        link("smallword://settings/source?msg=%7Boops");
        assertEquals("添加句源异常！", toast());
        ShadowToast.reset();
        link("smallword://settings/source"); // no msg
        assertEquals("添加句源异常！", toast());
    }

    @Test
    public void menuRefreshesOpensAboutAndSaves() {
        Settings a = launch();
        // Refresh toasts and sends the widget update broadcast; Save sends that broadcast again as
        // the second one and finishes the activity.
        shadowOf(a).clickMenuItem(R.id.menuRefresh);
        idle();
        assertEquals("桌面插件句子已刷新！", toast());
        assertEquals("small.word.updateappwidget", shadowOf(app).getBroadcastIntents().get(0).getAction());
        shadowOf(a).clickMenuItem(R.id.menuAbout);
        assertEquals(About.class.getName(), started().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menuSave);
        assertEquals("small.word.updateappwidget", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertTrue(a.isFinishing());
    }
}
