/*
 * Displays the static privacy policy layout and has no other behavior.
 */
package obvivio.savefrom.savemp4music.FrontViewActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import obvivio.savefrom.savemp4music.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }

}
