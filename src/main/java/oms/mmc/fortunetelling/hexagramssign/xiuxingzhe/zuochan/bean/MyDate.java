/*
 * Plain data holder for one calendar cell, read by DateGalleryAdapter to pick its text and
 * background.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.bean;

public class MyDate {
    public String date;//当前日期
    public int day;// 表示几号
    public boolean isHaveZuochan;// 当前日期下是否有坐禅记录
    public boolean isSelect;// 当前日期是否被选中了
    public boolean isToday;// 当前日期是否是今天
}
