/*
 * Shows a certificate screen by inflating a single layout and doing nothing else.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class CertificateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
    }
}
