package oms.mmc.xiuxingzhe.model;

import oms.mmc.xiuxingzhe.bean.ScheduleVo;

/**
 * The older calendar's name for a reminder; the same record as bean.ScheduleVo.
 */
public class ScheduleVO extends ScheduleVo {

    private static final long serialVersionUID = 3419504723358112870L;
}
