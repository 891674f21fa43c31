package elreno.module.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sportinginnovations.elreno.core.R;

/**
 * Stand-in for the sign-in screen: signing in is a service of the full app that this build does
 * not have. It shows the message it was started with ("SpecialMagicalMessage") and cannot sign
 * anyone in.
 */
public class LogInSignInLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("SpecialMagicalMessage");
        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
        text.setPadding(padding, padding, padding, padding);
        text.setText(TextUtils.isEmpty(message) ? getString(R.string.sign_in_unavailable) : message);
        setContentView(text);
    }
}
