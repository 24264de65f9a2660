/*
 * Lists the prizes the server offers for a user and product. It asks PayOrderManager.queryPrize
 * using fields from the PayIntentParams in the launching Intent. Titles go into the adapter and
 * prize ids into a separate list at the same positions, so a tap on row i returns the id at index
 * i. The answer arrives through a listener, and an empty result shows a toast.
 */
package oms.mmc.pay.prize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.PayOrderManager;

/**
 * 一键领奖：列出服务器上可领的奖励，选中后以结果码 88888 和 prize（奖励码）返回
 */
public class MMCPrizeActivity extends Activity {
    /**
     * This list must stay in step with the adapter's rows, because onItemClick looks ids up by row
     * position.
     */
    private final List<String> prizeIds = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.com_mmc_prize_title);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Callers must check for result code 88888 itself, not RESULT_OK, and read the id
                // from the "prize" extra.
                setResult(88888, new Intent().putExtra("prize", prizeIds.get(position)));
                finish();
            }
        });

        // The Intent must carry the params under this key, because the fields below are read from
        // the object directly.
        PayIntentParams params = getIntent().getParcelableExtra("com_mmc_pay_intent_params");
        PayOrderManager.getInstance(this).queryPrize(params.userId, params.productId, params.prizeScheme, 1,
                params.channel, params.appId, new MMCPayController.PayResultListener() {
                    @Override
                    public void onResult(String content, int status) {
                        // Any status other than 1 passes null. Parsing null fails, nothing is
                        // listed and the empty toast appears.
                        showPrizes(status == 1 ? content : null);
                    }
                });
    }

    /**
     * content 为奖励的 JSON 数组：[{"prizeid":..., "title":...}]
     */
    private void showPrizes(String content) {
        // Any exception ends the loop, but entries added before it stay listed. The prize id is
        // read before anything is added, so an entry without an id adds neither a row nor an id,
        // and the two lists stay aligned.
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject prize = array.getJSONObject(i);
                prizeIds.add(prize.getString("prizeid"));
                adapter.add(prize.optString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The screen stays open even when empty, so the user leaves with back, which returns no
        // prize.
        if (adapter.getCount() == 0) {
            Toast.makeText(this, R.string.com_mmc_prize_empty, Toast.LENGTH_SHORT).show();
        }
    }
}
