/*
 * Lets the user pick an address level by level from a tree of address nodes, each with a name,
 * code, type and child list. onCreate takes the list to show from the launching intent's
 * "address_data" extra, or else the top-level list from AddressUtil, and hands it to the inner
 * adapter. A tap writes the node's name and code into a copy of the incoming intent and skips
 * through levels that have only one child. It then either returns the result or opens another
 * instance of this activity for the next level. Each instance passes a successful result from its
 * child back to its own caller, so the collected extras reach the first caller.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.util.AddressUtil;

public class LocalSelectActivity extends BaseXXZMMCActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AddressAdapter adapter;

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        super.onSetupTopBar(topBar);
        View titleView = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.xiuxing_app_title_text);
        titleText.setText(getString(R.string.xiuxing_select_address));
        topBar.getLeftLayout().addView(titleView);
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        super.onSetupRightButton(rightButton);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed selection is passed up; a cancelled child leaves this level open so the
        // user can pick another entry.
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(resultCode, data);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        List addresses = null;
        // A nested instance gets its list through this extra from onItemClick; the first instance
        // has none and loads the top-level list.
        if (intent.hasExtra("address_data")) {
            addresses = (List) intent.getSerializableExtra("address_data");
        } else {
            addresses = AddressUtil.getAddresses(this);
        }

        // With nothing to show, the activity closes without setting a result, so its caller sees
        // the default cancelled result.
        if (addresses == null || addresses.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.xiuxing_activity_localselect);

            listView = (ListView) findViewById(android.R.id.list);
            listView.setOnItemClickListener(this);

            adapter = new AddressAdapter(addresses);
            listView.setAdapter(adapter);
        }
    }

    /** Puts the address's name and code under the extras of its level. */
    private static void putAddress(Intent data, AddressUtil.Address pAddress) {
        // 类型：0 国家，1 省份，2 城市
        if (pAddress.getType() == 0) {
            // A type other than 0, 1 or 2 matches no branch and adds no extras.
            data.putExtra("country_name", pAddress.getName());
            data.putExtra("country_code", pAddress.getCode());
        } else if (pAddress.getType() == 1) {
            data.putExtra("provice_name", pAddress.getName());
            data.putExtra("provice_code", pAddress.getCode());
        } else if (pAddress.getType() == 2) {
            data.putExtra("city_name", pAddress.getName());
            data.putExtra("city_code", pAddress.getCode());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressUtil.Address pAddress = adapter.getAddress(position);

        List<AddressUtil.Address> addresses = pAddress.getChild();
        // Copying the incoming intent keeps the extras written by earlier levels, so the final
        // result holds every level chosen so far.
        Intent data = new Intent(getIntent());

        putAddress(data, pAddress);

        // Walks down while a node has exactly one child, recording each one as if it had been
        // picked. Example: a country whose only province has three cities records the country and
        // the province, then stops at the three-city list.
        while (true) {
            // A node with no children ends the selection; the intent then carries every extra
            // recorded along the way.
            if (addresses == null || addresses.size() == 0) {
                // 地址选择完毕
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            }

            if (addresses.size() == 1) {
                pAddress = addresses.get(0);
                addresses = pAddress.getChild();
                putAddress(data, pAddress);
            } else {
                // Re-targeting the copied intent at this class carries all extras to the next
                // level. The request code is the type of the last recorded node, for example 1
                // after a province, and onActivityResult does not check it.
                data.setClass(this, LocalSelectActivity.class);
                data.putExtra("address_data", (Serializable) addresses);
                startActivityForResult(data, pAddress.getType());
                return;
            }
        }
    }

    /**
     * Adapter over one level's node list; each row shows only the node's name.
     */
    class AddressAdapter extends BaseAdapter {

        private List<AddressUtil.Address> addresses;
        private LayoutInflater inflater = getLayoutInflater();

        public AddressAdapter(List<AddressUtil.Address> addresses) {
            this.addresses = addresses;
        }

        public AddressUtil.Address getAddress(int position) {
            return addresses.get(position);
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return getAddress(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xiuxing_localselect_item, null);
            }

            // The cast requires the item layout's root view to be a TextView; a reused convertView
            // only gets its text replaced.
            TextView textView = (TextView) convertView;
            AddressUtil.Address pAddress = getAddress(position);
            textView.setText(pAddress.getName());

            return convertView;
        }
    }
}
