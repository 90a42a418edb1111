package cn.calnevan.thxtb;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens with AppCompat's action bar and support fragments.
 */
public class BaseActivity extends AppCompatActivity {
}
