/*
 * Settings screen that mirrors three stored on/off preferences in switches and writes each change
 * back through Functions. It also offers actions that clear WebView cookies and empty the saved
 * web-history list. onCreate stores the activity in context before wiring listeners, and the
 * click, toggle and dialog handlers all rely on that field.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvivio.savefrom.savemp4music.R;
import obvivio.savefrom.savemp4music.Utils.Functions;

public class SettingsActivty extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvVersion, tvClearCache, tvClearCookies, tvClearHistory, tvpolicy, tvlegal;
    private Switch sNotification, sAlert, sCacheOnExit;
    private Context context;

    /**
     * Confirmation is needed before the history is wiped; "cancel" just closes the dialog.
     */
    private void showConfirmationDialog() {

        new AlertDialog.Builder(context)
                .setMessage("Sure you want to remove Web history ?")
                .setPositiveButton("sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        SharedPreferences prefs = context.getSharedPreferences("webhistory", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        Gson gson = new Gson();
                        ArrayList<String> emptyList = new ArrayList<>();
                        // The key is overwritten with Gson's JSON for an empty list, "[]", rather
                        // than removed. Code that reads "historylist" back as a JSON list
                        // therefore gets an empty list.
                        String json = gson.toJson(emptyList);
                        editor.putString("historylist",json);
                        // apply() writes the change in the background, so the toast can show
                        // before it reaches storage.
                        editor.apply();
                        Toast.makeText(context,"History Removed",Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Reads the stored values so the switches open showing the current settings.
     */
    private void syncSwitchswithPrefs() {
        sCacheOnExit.setChecked(Functions.getWebCacheSetting(this));
        sNotification.setChecked(Functions.getNotificationSetting(this));
        sAlert.setChecked(Functions.getAlertSetting(this));
    }

    /**
     * Both "clear cache" and "clear cookies" run the same cookie removal; clearCookie only picks
     * which toast appears. Any failure is printed and no toast is shown.
     */
    public void clearCookies(Context context,boolean clearCookie) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On API 22 and above, cookies are removed without a completion callback. flush()
                // then writes the change to storage.
                android.webkit.CookieManager.getInstance().removeAllCookies(null);
                android.webkit.CookieManager.getInstance().flush();
            } else {
                // Older releases need CookieSyncManager to push the removal to persistent storage.
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }

            if(clearCookie){
                Toast.makeText(context, "Cookies Removed!", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "Cache Removed!", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each switch id saves to its own preference; unknown ids are ignored.
        switch (buttonView.getId()) {

            case R.id.switchnotification:
                Functions.saveNotificationSetting(context, isChecked);
                break;

            case R.id.switchalert:
                Functions.saveAlertSetting(context, isChecked);
                break;
            case R.id.cacheswitch:
                Functions.saveWebCacheSetting(context, isChecked);
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvclearcache:
               clearCookies(context,false);
                break;

            case R.id.tvclearcookies:
                clearCookies(context,true);
                break;

            case R.id.tvclearhistory:
                showConfirmationDialog();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_activty);
        try {
            // getSupportActionBar() can return null when the theme has no action bar; the catch
            // keeps the screen opening then.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        tvVersion = findViewById(R.id.tvversion);
        tvVersion.setText("1.1.1A");
        tvClearCache = findViewById(R.id.tvclearcache);
        tvClearCache.setOnClickListener(this);
        tvClearCookies = findViewById(R.id.tvclearcookies);
        tvClearCookies.setOnClickListener(this);
        tvClearHistory = findViewById(R.id.tvclearhistory);
        tvClearHistory.setOnClickListener(this);
        sNotification = findViewById(R.id.switchnotification);
        sAlert = findViewById(R.id.switchalert);
        sCacheOnExit = findViewById(R.id.cacheswitch);
        // The switches are set before their listeners are attached, so these initial values are
        // not saved back as if the user changed them.
        syncSwitchswithPrefs();
        sNotification.setOnCheckedChangeListener(this);
        sAlert.setOnCheckedChangeListener(this);
        sCacheOnExit.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
