package oms.mmc.xiuxingzhe.view;

import oms.mmc.xiuxingzhe.bean.ChanyuVo;

/**
 * The actions of one Zen-saying page: delete it or share it.
 */
public interface ChanyuActionListener {

    void deleteItem(ChanyuVo vo);

    void shareItem(ChanyuVo vo);
}
