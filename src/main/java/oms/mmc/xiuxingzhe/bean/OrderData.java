package oms.mmc.xiuxingzhe.bean;

import com.google.gson.a.c;

public class OrderData {

    @c(a = "apptype")
    private String picUrl;

}
