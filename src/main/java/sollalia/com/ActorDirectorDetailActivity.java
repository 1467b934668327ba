/*
 * Detail screen that inflates its layout and shows, in the tvName view, the adName extra of the
 * intent that started it.
 */
package sollalia.com;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened with adId, adName and isActor; shows the name.
 */
public class ActorDirectorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_director_detail);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(getIntent().getStringExtra("adName"));
    }
}
