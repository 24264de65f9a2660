/*
 * Displays the activity_order_information layout in an AppCompatActivity; nothing else is set up,
 * read or returned.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class OrderInformationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_information);
    }
}
