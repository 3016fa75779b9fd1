/*
 * Asks whether to leave: yes only finishes this screen, while no starts Adfirst and then finishes,
 * so this screen does not stay in the back stack.
 */
package obmevio.looprang.effectphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import obmevio.looprang.effectphoto.R;

/**
 * Shown when back leaves the landing screen: yes closes the app, no goes back to Adfirst.
 */
public class AdExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adexit_activity);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing here ends only this activity; screens below it in the task stay as
                // they are.
                finish();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(AdExitActivity.this, Adfirst.class));
                finish();
            }
        });
    }
}
