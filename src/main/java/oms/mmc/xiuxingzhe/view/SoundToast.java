/*
 * Builds a toast pinned to the top of the screen and stretched to the display width, and can play
 * a short sound each time it is shown. makeText supplies the custom view; a toast made with the
 * constructor alone has no view.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class SoundToast extends Toast {

    private MediaPlayer player;

    private boolean playSound;

    private Context context;

    public SoundToast(Context context, boolean playSound)
    {
        super(context);
        this.playSound = playSound;
        this.context = context;
    }

    public static SoundToast makeText(Context context, CharSequence text, boolean playSound) {
        SoundToast result = new SoundToast(context, playSound);

        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        View v = inflate.inflate(R.layout.xiuxing_new_data_toast, null);
        // Setting the minimum width to the screen width makes the banner span the full display.
        v.setMinimumWidth(metrics.widthPixels);
        TextView tv = (TextView) v.findViewById(R.id.xiuxing_new_data_toast_message);
        tv.setText(text);

        result.setView(v);
        result.setDuration(Toast.LENGTH_SHORT);
        // Zero offsets keep the toast flush with the top edge.
        result.setGravity(Gravity.TOP, 0, 0);

        return result;
    }

    @Override
    public void show() {
        super.show();
        // The flag is fixed at construction, so whether the sound plays cannot change later.
        if (playSound) {
            // A new player is created for each show; it is released when playback completes.
            player = MediaPlayer.create(context, R.raw.newdatatoast);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
