/*
 * Launch screen that starts MainMenuActivity at once and calls finish, so Back from the menu does
 * not return here.
 */
package com.dravador.tridoku;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this,MainMenuActivity.class);
        startActivity(intent);
        finish();
    }


}
