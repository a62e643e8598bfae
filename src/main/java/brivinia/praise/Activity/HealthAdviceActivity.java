/*
 * Shows the health risk for a level passed in the intent: a number label coloured by band, a band
 * image, a percentage and four lines of advice. The level arrives as text, with "10+" read as 11,
 * and the percentage as a double. onCreate fills every view once, then sizes and places some of
 * them from the screen width in pixels, with one extra placement on tablets. The close button
 * leaves by injecting a back key press from a background thread.
 */
package brivinia.praise.Activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivinia.praise.R;
import brivinia.praise.util.Utils;

public class HealthAdviceActivity extends AppCompatActivity {

    private TextView riskDescription;
    /**
     * Whole-number level; 11 stands for the "10+" level.
     */
    private int healthRisk;
    /**
     * Shown as a percentage with no rounding, so 12.5 becomes "12.5%" and a missing extra shows
     * "0.0%".
     */
    private double riskNumEvaluation;
    private TextView riskPercentage;
    private boolean tabletSize;
    private ImageView riskImage;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health);
        // Read from a boolean resource and used only to add the tablet placement of the risk image
        // at the end.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        riskDescription = findViewById(R.id.risk_description);
        riskImage = findViewById(R.id.risk_image);

        //get screen
        riskPercentage = findViewById(R.id.percentage);
        DisplayMetrics dm1 = getApplicationContext().getResources().getDisplayMetrics();
        int screenHeight = dm1.heightPixels;
        int screenWidth = dm1.widthPixels;
        // Receives two fifths of the screen width in pixels, 432 on a 1080-pixel-wide screen.
        Utils.changeScale(riskDescription,-1,screenWidth*2/5);

        Intent intent = getIntent();
        ImageView closeHealth = (ImageView) findViewById(R.id.health_close);
        closeHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One back key only, however often the button is tapped.
                view.setEnabled(false);
                // sendKeyDownUpSync waits for the key to be handled and cannot run on the main
                // thread, hence the new thread; the back press closes this activity.
                new Thread() {
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        //get healthRisk and riskNumEvaluation from the intent
        if (intent.getStringExtra("HEALTHRISK").equals("10+")) {
            healthRisk = 11;
        }
        else {
            healthRisk = Integer.parseInt(intent.getStringExtra("HEALTHRISK"));
        }
        riskNumEvaluation = intent.getDoubleExtra("ER", 0);

        //based on the risk value, assign the corresponding resources
        if (healthRisk < 4) {
            TextView risk_num = findViewById(R.id.risk_num);
            risk_num.setText(String.valueOf(healthRisk));
            risk_num.setTextColor(getResources().getColor(R.color.labelGreen));
            ImageView risk_image = findViewById(R.id.risk_image);
            risk_image.setBackground(getResources().getDrawable(R.drawable.aqhi_low));
            riskPercentage.setText(String.valueOf(riskNumEvaluation)+"%");
            TextView people1_advice = findViewById(R.id.people1_advice);
            people1_advice.setText(getResources().getString(R.string.people_advice1_low));
            TextView people2_advice = findViewById(R.id.people2_advice);
            people2_advice.setText(getResources().getString(R.string.people_advice2_low));
            TextView people3_advice = findViewById(R.id.people3_advice);
            people3_advice.setText(getResources().getString(R.string.people_advice3_low));
            TextView people4_advice = findViewById(R.id.people4_advice);
            people4_advice.setText(getResources().getString(R.string.people_advice4_low));
        }
        else {
            // Levels 4 to 6 take the moderate band.
            if (healthRisk < 7) {
                TextView risk_num = findViewById(R.id.risk_num);
                risk_num.setText(String.valueOf(healthRisk));
                risk_num.setTextColor(getResources().getColor(R.color.labelOrange));
                ImageView risk_image = findViewById(R.id.risk_image);
                risk_image.setBackground(getResources().getDrawable(R.drawable.aqhi_moderate));
                riskPercentage.setText(String.valueOf(riskNumEvaluation)+"%");
                TextView people1_advice = findViewById(R.id.people1_advice);
                people1_advice.setText(getResources().getString(R.string.people_advice1_moderate));
                TextView people2_advice = findViewById(R.id.people2_advice);
                people2_advice.setText(getResources().getString(R.string.people_advice2_moderate));
                TextView people3_advice = findViewById(R.id.people3_advice);
                people3_advice.setText(getResources().getString(R.string.people_advice3_moderate));
                TextView people4_advice = findViewById(R.id.people4_advice);
                people4_advice.setText(getResources().getString(R.string.people_advice4_moderate));
            }
            else {
                // Only level 7 takes the high band.
                if (healthRisk < 8) {
                    TextView risk_num = findViewById(R.id.risk_num);
                    risk_num.setText(String.valueOf(healthRisk));
                    risk_num.setTextColor(getResources().getColor(R.color.labelRed));
                    ImageView risk_image = findViewById(R.id.risk_image);
                    risk_image.setBackground(getResources().getDrawable(R.drawable.aqhi_high));
                    riskPercentage.setText(String.valueOf(riskNumEvaluation)+"%");
                    TextView people1_advice = findViewById(R.id.people1_advice);
                    people1_advice.setText(getResources().getString(R.string.people_advice1_high));
                    TextView people2_advice = findViewById(R.id.people2_advice);
                    people2_advice.setText(getResources().getString(R.string.people_advice2_high));
                    TextView people3_advice = findViewById(R.id.people3_advice);
                    people3_advice.setText(getResources().getString(R.string.people_advice3_high));
                    TextView people4_advice = findViewById(R.id.people4_advice);
                    people4_advice.setText(getResources().getString(R.string.people_advice4_high));
                }
                else {
                    // Levels 8 to 10 take the very high band.
                    if (healthRisk <= 10) {
                        TextView risk_num = findViewById(R.id.risk_num);
                        risk_num.setText(String.valueOf(healthRisk));
                        risk_num.setTextColor(getResources().getColor(R.color.labelBrown));
                        ImageView risk_image = findViewById(R.id.risk_image);
                        risk_image.setBackground(getResources().getDrawable(R.drawable.aqhi_very_high));
                        riskPercentage.setText(String.valueOf(riskNumEvaluation)+"%");
                        TextView people1_advice = findViewById(R.id.people1_advice);
                        people1_advice.setText(getResources().getString(R.string.people_advice1_very_high));
                        TextView people2_advice = findViewById(R.id.people2_advice);
                        people2_advice.setText(getResources().getString(R.string.people_advice2_very_high));
                        TextView people3_advice = findViewById(R.id.people3_advice);
                        people3_advice.setText(getResources().getString(R.string.people_advice3_very_high));
                        TextView people4_advice = findViewById(R.id.people4_advice);
                        people4_advice.setText(getResources().getString(R.string.people_advice4_very_high));
                    }
                    else {
                        // Any level above 10, including 11 from "10+", shows the text "10+" rather
                        // than the number.
                        TextView risk_num = findViewById(R.id.risk_num);
                        risk_num.setText("10+");
                        risk_num.setTextColor(getResources().getColor(R.color.labelBlack));
                        ImageView risk_image = findViewById(R.id.risk_image);
                        risk_image.setBackground(getResources().getDrawable(R.drawable.aqhi_serious));
                        riskPercentage.setText(String.valueOf(riskNumEvaluation)+"%");
                        TextView people1_advice = findViewById(R.id.people1_advice);
                        people1_advice.setText(getResources().getString(R.string.people_advice1_serious));
                        TextView people2_advice = findViewById(R.id.people2_advice);
                        people2_advice.setText(getResources().getString(R.string.people_advice2_serious));
                        TextView people3_advice = findViewById(R.id.people3_advice);
                        people3_advice.setText(getResources().getString(R.string.people_advice3_serious));
                        TextView people4_advice = findViewById(R.id.people4_advice);
                        people4_advice.setText(getResources().getString(R.string.people_advice4_serious));
                    }
                }
            }
        }
        if (tabletSize) {
            // On a 1080-pixel-wide tablet the image receives 180, one sixth of the width.
            Utils.changeScaleAndMargin(riskImage,-1,-1,-1,screenWidth/6,-1,-1);
        }
        // The percentage label receives 432 and 108 on a 1080-pixel-wide screen, two fifths and
        // one tenth of the width.
        Utils.changeScaleAndMargin(riskPercentage,-1,screenWidth*2/5,-1,screenWidth/10,-1,-1);
    }

}
