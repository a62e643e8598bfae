/*
 * Shows the edit screen by inflating its layout when the activity is created; it holds no other
 * logic.
 */
package brivinia.praise;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The Edit activity
 *
 */
public class EditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
    }
}
