package small.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity
{
  private Tools t;

  // Opens the dialog for choosing and managing sentence sources
  class ShowSourceSettings
    implements View.OnClickListener
  {
    public void onClick(View v)
    {
      View view = Settings.this.getLayoutInflater().inflate(R.layout.settings_refresh, null);
      CheckBox cbSenYiju = (CheckBox)view.findViewById(R.id.tvPayPromoteState);
      CheckBox cbSenBendi = (CheckBox)view.findViewById(R.id.tvPayPromoteUrl);
      cbSenYiju.setChecked(Settings.this.t.getBoolean("senYiju"));
      cbSenBendi.setChecked(Settings.this.t.getBoolean("senBendi"));
      cbSenYiju.setOnClickListener(new ToggleYijuSource());
      cbSenBendi.setOnClickListener(new ToggleLocalSourceCheck());

      AlertDialog dialog = Settings.this.t.getDialog(view, "", "", "确定", new ValidateSourceChoice(cbSenYiju, cbSenBendi), "取消", null, "添加句源", new OpenSourceSiteListener());

      LinearLayout ll = (LinearLayout)view.findViewById(R.id.llPayPromoteMsg);
      ll.setOnClickListener(new ShowAddSourceDialog(dialog));
      // From here on, ll is the container for custom source rows. The add-source row already has
      // its listener.
      ll = (LinearLayout)view.findViewById(R.id.tvPayPromote);
      try
      {
        // List the custom sources saved as a JSON array
        JSONArray jsonArray = new JSONArray(Settings.this.t.getString("ziding"));
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject json = jsonArray.getJSONObject(i);
          // Reusing view for each row is harmless, because the dialog and the container were taken
          // from the first inflated layout before the loop.
          view = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen, null);
          Settings.this.t.findTv(view, R.id.llSettingsSenMain).setText(json.getString("n"));
          Settings.this.t.findTv(view, R.id.llSettingsSenYiju).setText(json.getString("d"));
          ((LinearLayout)Settings.this.t.findV(view, R.id.tvPayPromoteMsg)).setOnClickListener(new ToastSourceIndex(i));
          ll.addView(view);
        }
      }
      catch(JSONException ignored)
      {
      }
    }

    class ToggleYijuSource
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        // This flips the stored flag instead of reading the checkbox. It stays in step with the
        // box only because both started from the same value when the dialog opened.
        if (Settings.this.t.getBoolean("senYiju"))
          Settings.this.t.putBoolean("senYiju", false);
        else
          Settings.this.t.putBoolean("senYiju", true);
      }
    }

    class ToggleLocalSourceOption
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        if (Settings.this.t.getBoolean("senBendi"))
          Settings.this.t.putBoolean("senBendi", false);
        else
          Settings.this.t.putBoolean("senBendi", true);
      }
    }

    class ToggleLocalSourceCheck
      implements View.OnClickListener
    {
      public void onClick(View v)
      {
        // This flips the stored flag the same way, relying on the initial sync of the checkbox.
        if (Settings.this.t.getBoolean("senBendi"))
          Settings.this.t.putBoolean("senBendi", false);
        else
          Settings.this.t.putBoolean("senBendi", true);
      }
    }

    class ValidateSourceChoice
      implements DialogInterface.OnClickListener
    {
      private final CheckBox cbSenYiju;
      private final CheckBox cbSenBendi;

      ValidateSourceChoice(CheckBox cbSenYiju, CheckBox cbSenBendi)
      {
        this.cbSenYiju = cbSenYiju;
        this.cbSenBendi = cbSenBendi;
      }

      public void onClick(DialogInterface dialog, int which)
      {
        // This only warns. Both stored flags are left unchanged.
        if ((!this.cbSenYiju.isChecked()) && (!this.cbSenBendi.isChecked()))
          Settings.this.t.toast("您没有选择源，默认使用一句源！");
      }
    }

    class OpenSourceSiteListener
      implements DialogInterface.OnClickListener
    {
      public void onClick(DialogInterface dialog, int which)
      {
        Settings.this.t.postUrl("http://quotes.example/source/");
      }
    }

    class ShowAddSourceDialog
      implements View.OnClickListener
    {
      private final AlertDialog d;

      ShowAddSourceDialog(AlertDialog dialog)
      {
        this.d = dialog;
      }

      public void onClick(View v)
      {
        // The first dialog closes before the add dialog opens, so only one is shown at a time.
        this.d.dismiss();
        View view = Settings.this.getLayoutInflater().inflate(R.layout.settings_sen_item, null);
        EditText etSZN = (EditText)view.findViewById(R.id.cbSenYiju);
        EditText etSZD = (EditText)view.findViewById(R.id.llSettingsSenBendi);
        EditText etSZU = (EditText)view.findViewById(R.id.cbSenBendi);
        EditText etSZR = (EditText)view.findViewById(R.id.llSettingsSenItem);
        EditText etSZSR = (EditText)view.findViewById(R.id.tvSettingsSenZidingItemName);
        Settings.this.t.getDialog(view, "", "", "确定", new SaveCloudSourceListener(etSZN, etSZD, etSZU, etSZR, etSZSR), "取消", null, "云端句源", new OpenSourceSiteAndFinish());
      }

      class OpenSourceSiteAndFinish
        implements DialogInterface.OnClickListener
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Settings.this.t.postUrl("http://quotes.example/source/");
          // After opening the site, the whole Settings screen closes, not just the dialog.
          Settings.this.finish();
        }
      }

      // Appends the entered source to the saved JSON array
      class SaveCloudSourceListener
        implements DialogInterface.OnClickListener
      {
        private final EditText etSZN;
        private final EditText etSZD;
        private final EditText etSZU;
        private final EditText etSZR;
        private final EditText etSZSR;

        SaveCloudSourceListener(EditText etSZN, EditText etSZD, EditText etSZU, EditText etSZR, EditText etSZSR)
        {
          this.etSZN = etSZN;
          this.etSZD = etSZD;
          this.etSZU = etSZU;
          this.etSZR = etSZR;
          this.etSZSR = etSZSR;
        }

        public void onClick(DialogInterface dialog, int which)
        {
          JSONArray arr = null;
          try
          {
            arr = new JSONArray(Settings.this.t.getString("ziding"));
          }
          catch (JSONException e)
          {
            // A missing or unreadable "ziding" value starts a fresh array, so saving here replaces
            // whatever text was stored before with a list holding only the new entry.
            arr = new JSONArray();
            
          }
          finally
          {
        	  // This runs after either the parse or the fallback above, so the new entry is always
        	  // appended to some array. No duplicate check is made, and empty fields are saved as
        	  // empty strings.
        	  JSONObject json = new JSONObject();
              try
              {
            	json.put("n", this.etSZN.getText().toString());
                json.put("d", this.etSZD.getText().toString());
                json.put("u", this.etSZU.getText().toString());
                json.put("r", this.etSZR.getText().toString());
                json.put("sr", this.etSZSR.getText().toString());
                arr.put(json);
                // The whole array is written back as one string. Only "n" and "d" are read again
                // by the source list.
                Settings.this.t.putString("ziding", arr.toString());
              }
              catch (JSONException e)
              {
            	  // On failure nothing is written, so the stored list stays as it was.
            	  Settings.this.t.toast("添加句源时异常");
              }
          }
        }
      }
    }

    // Shows the position of the tapped custom source
    class ToastSourceIndex
      implements View.OnClickListener
    {
      private final int id;

      ToastSourceIndex(int id)
      {
        this.id = id;
      }

      public void onClick(View v)
      {
        // The position is shown as decimal text, so 2 gives "2".
        Settings.this.t.toast(new StringBuffer().append("").append(this.id).toString());
      }

      class VisitSourceSiteAndFinish
        implements DialogInterface.OnClickListener
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Settings.this.t.postUrl("http://quotes.example/source/");
          Settings.this.finish();
        }
      }

      class SaveCustomSourceRules
        implements DialogInterface.OnClickListener
      {
        private final EditText u;
        private final EditText r;
        private final EditText sr;

        SaveCustomSourceRules(EditText u, EditText r, EditText sr)
        {
          this.u = u;
          this.r = r;
          this.sr = sr;
        }

        public void onClick(DialogInterface dialog, int which)
        {
          // These values are stored under their own keys, separate from the "ziding" array.
          Settings.this.t.putString("zidingUrl", this.u.getText().toString());
          Settings.this.t.putString("zidingRegex", this.r.getText().toString());
          Settings.this.t.putString("zidingSourceRegex", this.sr.getText().toString());
        }
      }
    }
  }
}
