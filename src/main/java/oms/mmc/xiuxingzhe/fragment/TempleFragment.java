package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.RegionAdapter;
import oms.mmc.xiuxingzhe.view.RegionChoiceView;

/**
 * The temple tab (寺院): the provinces on the left ("全部" first) and the temples of the chosen
 * province on the right, in a TempleListFragment of the region type.
 */
public class TempleFragment extends Fragment {
    private TempleListFragment templeListFragment;
    private RegionChoiceView regionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_temple_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        templeListFragment = (TempleListFragment) getChildFragmentManager()
                .findFragmentById(R.id.xiuxing_temple_list_container);
        if (templeListFragment == null) {
            templeListFragment = TempleListFragment.newInstance(TempleListFragment.FragmentType.RegionFragment);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.xiuxing_temple_list_container, templeListFragment).commit();
        }
        regionView = (RegionChoiceView) view.findViewById(R.id.xiuxing_temple_region_list);
        regionView.setLayoutManager(new LinearLayoutManager(getActivity()));
        regionView.setAdapter(new RegionAdapter(getActivity(), this, templeListFragment));
    }

    /**
     * Called by the region list after it has handed the province to the temple list.
     */
    public void onRegionSelected(int position) {
        regionView.scrollToPosition(position);
        MobclickAgent.onEvent(getActivity(), "main", "寺院-地区");
    }
}
