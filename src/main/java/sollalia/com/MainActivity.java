/*
 * Entry screen that inflates its layout and places a CelebrityFragment in its container.
 */
package sollalia.com;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.fragment.CelebrityFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped on recreation, because the fragment manager restores the earlier fragment and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CelebrityFragment()).commit();
        }
    }
}
