/*
 * Parses a successful lesson reply as a JSON array and appends each element that Mp3Vo.parse
 * accepts to the activity's mp3List, creating the list on first use. Songs are appended, never
 * replaced, so several replies build up one list.
 */
package oms.mmc.xiuxingzhe;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import oms.mmc.xiuxing.api.ResponseData;
import oms.mmc.xiuxing.api.ResultListener;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;

/**
 * Collects the lesson songs a subscribed service channel sends ([{"musicInfo":{…}}…]) into the
 * entry screen's song list.
 */
class PlayResultListener implements ResultListener<ResponseData> {
    private final XiuXingListActivity activity;

    PlayResultListener(XiuXingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ResponseData data) {
        // A null reply or any status other than 1 leaves mp3List untouched, and also uncreated.
        if (data == null || data.getStatus() != 1) {
            return;
        }
        if (activity.mp3List == null) {
            activity.mp3List = new ArrayList<Mp3Vo>();
        }
        try {
            JSONArray songs = new JSONArray(data.getContent());
            for (int i = 0; i < songs.length(); i++) {
                // Each element is turned back into a string for Mp3Vo.parse, and a null result is
                // skipped.
                Mp3Vo song = Mp3Vo.parse(songs.getJSONObject(i).toString());
                if (song != null) {
                    activity.mp3List.add(song);
                }
            }
        } catch (JSONException e) {
            // A malformed array stops parsing, and songs added before the error stay in the list.
            e.printStackTrace();
        }
    }
}
