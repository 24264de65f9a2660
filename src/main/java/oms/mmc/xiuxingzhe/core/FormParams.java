/*
 * Subclasses `RequestParams`, but its `getParams` override returns the parent's list unchanged.
 */
package oms.mmc.xiuxingzhe.core;

import java.util.List;

import oms.mmc.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;

/**
 * 封装请求参数的类
 *
 */
public class FormParams extends RequestParams {

    @Override
    public List<BasicNameValuePair> getParams() {
        List<BasicNameValuePair> lstBnv = super.getParams();
        return lstBnv;
    }
}
