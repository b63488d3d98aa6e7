/*
 * Drives the Backup screen through its buttons and checks the collection file afterwards. The JSON
 * and text imports are tested for merge, replace and rejected input. The JSON and text exports are
 * checked in the export view, the clipboard and a share intent. A cloud upload and download runs
 * against the Server. Each test starts from a new activity and a collection holding one entry, 旧.
 * The cloud buttons work in the background, so their results are awaited through a new toast.
 */
package small.word;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import host.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collection backup on the Backup screen; the collection is file `collection`. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The second entry has an empty source. This checks that empty sources survive import, the
     * text export and the cloud round trip.
     */
    private static final String TWO = "[{\"hitokoto\":\"一\",\"source\":\"甲\"},{\"hitokoto\":\"二\",\"source\":\"\"}]";

    private Backup backup;
    private Tools tools;

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    @Before
    public void setUp() {
        Server.reset();
        backup = Robolectric.buildActivity(Backup.class).setup().get();
        tools = new Tools(backup);
        // Seeding one entry makes a merge, which keeps 旧, distinguishable from a replace, which
        // drops it.
        tools.writeFile("collection", "[{\"hitokoto\":\"旧\",\"source\":\"\"}]");
    }

    /** The collection as "text/source;" per entry (each entry must have both keys). */
    private String collection() throws Exception {
        // Throws if the file is not a JSON array or if an entry lacks a key. This makes a
        // malformed collection fail the test.
        JSONArray all = new JSONArray(tools.readFile("collection"));
        String s = "";
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            s += o.getString("hitokoto") + "/" + o.getString("source") + ";";
        }
        return s;
    }

    private Intent click(int id) {
        return MainTest.click(backup, id);
    }

    private String importInput(String input, boolean replace, int button) {
        ((EditText) backup.findViewById(R.id.etCollBackupImportInput)).setText(input);
        ((CheckBox) backup.findViewById(R.id.cbCollBackupEmpty)).setChecked(replace);
        click(button);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a cloud button and returns the toast its background work ends with. */
    private String cloud(int id) {
        // Waits on the toast count rather than its text, so a result toast repeating an earlier
        // text still ends the wait.
        int before = ShadowToast.shownToastCount();
        click(id);
        Await.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void importJsonMergesOrReplacesAndRejectsEntriesWithoutSource() throws Exception {
        assertEquals("成功导入2个句子", importInput(TWO, false, R.id.btCollBackupImportJson));
        // Merge mode appends the imported entries after the existing one.
        assertEquals("旧/;一/甲;二/;", collection());

        importInput(TWO, true, R.id.btCollBackupImportJson);
        assertEquals("一/甲;二/;", collection());

        // An entry without source is rejected as a whole, and the earlier collection stays
        // untouched.
        String toast = importInput("[{\"hitokoto\":\"三\"}]", false, R.id.btCollBackupImportJson);
        assertTrue(toast, toast.startsWith("您输入的JSON数据有误！"));
        assertEquals("一/甲;二/;", collection());
    }

    @Test
    public void importTextSkipsEmptyLinesMergesOrReplacesAndRejectsEmptyInput() throws Exception {
        // Each line is split at ——, blank lines are skipped, and a line without —— gets an empty
        // source. "一——甲\n\n二" therefore yields 2 entries.
        assertEquals("成功导入2个句子", importInput("一——甲\n\n二", false, R.id.btCollBackupImportTxt));
        assertEquals("旧/;一/甲;二/;", collection());

        importInput("三——丙", true, R.id.btCollBackupImportTxt);
        assertEquals("三/丙;", collection());

        // Empty input is refused before anything is written.
        assertEquals("输入的内容为空！", importInput("", false, R.id.btCollBackupImportTxt));
        assertEquals("三/丙;", collection());
    }

    @Test
    public void exportJsonAndTextAreShownCopiedAndShared() {
        tools.writeFile("collection", TWO);
        // The share button stays hidden until an export has produced something to share.
        assertEquals(View.GONE, backup.findViewById(R.id.btCollBackupExportShare).getVisibility());

        click(R.id.btCollBackupExportJson);
        assertExported(TWO);
        click(R.id.btCollBackupExportTxt);
        // The text export writes one entry per line, joined by —— only when a source exists, so 二
        // appears alone.
        assertExported("一——甲\n二");
    }

    private void assertExported(String data) {
        assertEquals(data, ((TextView) backup.findViewById(R.id.tvCollBackupExport)).getText().toString());
        assertEquals(data, MainTest.clipboard(backup));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.btCollBackupExportShare).getVisibility());
        Intent send = click(R.id.btCollBackupExportShare);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(data, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uploadThenDownloadRestoresTheCollectionAndWrongAccountToastsTheReason() throws Exception {
        // Registers account a directly with the Server, which answers "1" on success, so the
        // upload has valid credentials.
        assertEquals("1", tools.sendGet("https://dynamic-service.example/api/login/login.php", "m=new&name=a&psw=p"));
        tools.putString("userName", "a");
        tools.putString("psw", "p");
        tools.writeFile("collection", TWO);
        assertEquals("已上传到云端", cloud(R.id.btBackupUp));

        // Emptying the file first shows that the entries really come back from the download.
        tools.writeFile("collection", "");
        assertEquals("从云端下载了2个句子", cloud(R.id.btBackupDown));
        assertEquals("一/甲;二/;", collection());

        tools.putString("psw", "wrong");
        // A failed download only toasts the reason and leaves the local collection as it was.
        assertEquals("用户名或密码错误", cloud(R.id.btBackupDown));
        assertEquals("一/甲;二/;", collection());
    }

    @Test
    public void helpMenuOpensTheHelpDialog() {
        MainTest.selectMenuItem(backup, R.id.menuBackupHelp);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("帮助", shadowOf(dialog).getTitle().toString());
    }
}
