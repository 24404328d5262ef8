/*
 * Shows a settings screen whose title and only content are the word "Settings", in a TextView
 * built in code.
 */
package jalritec.sales.notifications;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        TextView name = new TextView(this);
        name.setText("Settings");
        // The TextView is the whole content view; no layout resource is inflated.
        setContentView(name);
    }
}
